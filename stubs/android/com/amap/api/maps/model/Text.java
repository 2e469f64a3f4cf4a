/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): handle of a text label on the
 * map. The map that adds the label supplies remove; a bare handle does nothing. */
package com.amap.api.maps.model;

public class Text {

    protected Text() {
    }

    public void remove() {
    }
}
