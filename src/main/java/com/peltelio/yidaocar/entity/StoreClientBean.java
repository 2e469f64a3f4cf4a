/*
 * Getters only; the doubles default to 0.0 when never set, so an unset distance reads as 0 km.
 */
package com.peltelio.yidaocar.entity;

/**
 * votes is a fraction (0.875 shows as 87.5%); distance is in kilometres.
 */
public class StoreClientBean {
    private String image;
    private String name;
    private double votes;
    private double distance;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public double getVotes() {
        return votes;
    }

    public double getDistance() {
        return distance;
    }
}
