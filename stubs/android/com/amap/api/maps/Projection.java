/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): screen pixel to map point, for
 * the map's current camera and view size (Web Mercator, 256-pixel world at zoom 0). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Only fromScreenLocation is provided in this stub, whereas AMap's Projection also converts the
 * other way with toScreenLocation.
 */
public final class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y);
    }
}
