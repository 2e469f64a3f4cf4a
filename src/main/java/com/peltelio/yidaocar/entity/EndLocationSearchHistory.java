/*
 * Holds one saved end-point search in public fields. Getters cover only title, point, snippet and
 * city, so id and time are read as fields, with time comparable to System.currentTimeMillis().
 */
package com.peltelio.yidaocar.entity;

/**
 * One row of table end_search_history. latLonPoint is the point's "lat,lng" string; time is in
 * milliseconds.
 */
public class EndLocationSearchHistory {
    public String id;
    public String title;
    public String latLonPoint;
    public String snippet;
    public String city;
    public long time;

    public String getTitle() {
        return title;
    }

    public String getLatLonPoint() {
        return latLonPoint;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCity() {
        return city;
    }
}
