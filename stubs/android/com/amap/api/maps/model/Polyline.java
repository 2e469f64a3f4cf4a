/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): handle of a line on the map. The map
 * that adds the line supplies remove; a bare handle does nothing. */
package com.amap.api.maps.model;

public class Polyline {

    protected Polyline() {
    }

    public void remove() {
    }
}
