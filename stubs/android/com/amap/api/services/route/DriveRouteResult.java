/* Stand-in for the AMap search SDK (served jar needs AMap's servers): drive route answer. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult extends RouteResult {

    private final List<DrivePath> paths;
    private final float taxiCost;

    DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths, float taxiCost) {
        super(startPos, targetPos);
        this.paths = paths;
        this.taxiCost = taxiCost;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    /** Estimated taxi fare in yuan; 0 here, as no fare tables are known. */
    public float getTaxiCost() {
        return taxiCost;
    }
}
