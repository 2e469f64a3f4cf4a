/* Stand-in for the AMap search SDK (served jar needs AMap's servers): walk route answer (the app asks
 * for drive routes only). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class WalkRouteResult extends RouteResult {

    WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        super(startPos, targetPos);
    }
}
