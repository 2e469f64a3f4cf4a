/* Stand-in for the AMap search SDK (served jar needs AMap's servers): a point-to-address query. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    /** radius in metres; latLonType GeocodeSearch.AMAP. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    LatLonPoint getPoint() {
        return point;
    }
}
