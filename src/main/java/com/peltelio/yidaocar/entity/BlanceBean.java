/*
 * Wraps a single string value, resum, behind a getter and setter.
 */
package com.peltelio.yidaocar.entity;

public class BlanceBean {

    private String resum;

    public String getResum() {
        return resum;
    }

    public void setResum(String resum) {
        this.resum = resum;
    }
}
