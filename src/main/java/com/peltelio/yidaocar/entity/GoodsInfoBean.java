/*
 * Describes one goods item (name, integer type, weight, length, width, height and price) through
 * plain getters and setters, and is Serializable so it can be passed as a whole.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

public class GoodsInfoBean implements Serializable{
    private String name;
    private int type;
    /**
     * Weight and the three dimensions are kept as text with no units or checks, so callers parse
     * and validate them.
     */
    private String gweight;
    private String glong;
    private String gwide;
    private String ghigh;
    /**
     * Price is likewise a string, not a number.
     */
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGweight() {
        return gweight;
    }

    public void setGweight(String gweight) {
        this.gweight = gweight;
    }

    public String getGlong() {
        return glong;
    }

    public void setGlong(String glong) {
        this.glong = glong;
    }

    public String getGwide() {
        return gwide;
    }

    public void setGwide(String gwide) {
        this.gwide = gwide;
    }

    public String getGhigh() {
        return ghigh;
    }

    public void setGhigh(String ghigh) {
        this.ghigh = ghigh;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
