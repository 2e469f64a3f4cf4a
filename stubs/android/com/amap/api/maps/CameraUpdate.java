/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): a pending camera change, applied
 * by AMap.moveCamera/animateCamera. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** New centre, or null to keep the current one. */
    final LatLng target;
    /** New zoom, or NaN to keep the current one. */
    final float zoom;
    /** Box to fit, or null. */
    final LatLngBounds bounds;
    /** Pixels kept free around the box on each side. */
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
