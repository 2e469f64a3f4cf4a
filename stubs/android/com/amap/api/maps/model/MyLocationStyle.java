/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): how the map follows the
 * device's own position. Types 0 and 1 locate once, the others keep locating; types 1-4 centre the
 * camera on each fix, 0 and 5-7 do not. */
package com.amap.api.maps.model;

public final class MyLocationStyle {

    public static final int LOCATION_TYPE_LOCATE = 1;

    private int myLocationType = 4;
    private long interval = 2000;
    private boolean showMyLocation = true;

    public MyLocationStyle() {
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    /** Milliseconds between fixes for the continuous types. */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
