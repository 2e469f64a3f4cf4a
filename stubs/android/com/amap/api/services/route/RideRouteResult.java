/* Stand-in for the AMap search SDK (served jar needs AMap's servers): ride route answer (the app asks
 * for drive routes only). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Has no paths here, unlike the SDK's ride answer.
 */
public class RideRouteResult extends RouteResult {

    RideRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        super(startPos, targetPos);
    }
}
