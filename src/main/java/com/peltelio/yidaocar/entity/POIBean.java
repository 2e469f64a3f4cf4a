/*
 * Plain getters and setters with no logic, so each value reads back exactly as set, null included.
 */
package com.peltelio.yidaocar.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * One row of a place search list. Every field is null until set.
 */
public class POIBean {
    private String title;
    private String snippet;
    private String city;
    private String province;
    /**
     * An AMap LatLonPoint object rather than a "lat,lng" string. To store it the way the other
     * beans do, join getLatitude() and getLongitude() with a comma.
     */
    private LatLonPoint latLonPoint;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }
}
