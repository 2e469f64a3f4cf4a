/*
 * Holds one name cell, read back unchanged and null until setName runs.
 */
package com.peltelio.yidaocar.entity;

/**
 * One cell of the place picker grid.
 */
public class SearchComPlace {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
