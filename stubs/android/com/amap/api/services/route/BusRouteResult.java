/* Stand-in for the AMap search SDK (served jar needs AMap's servers): bus route answer (the app asks
 * for drive routes only). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Has no paths here, unlike the SDK's bus answer.
 */
public class BusRouteResult extends RouteResult {

    BusRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        super(startPos, targetPos);
    }
}
