/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): handle of a text label on the
 * map (the app only adds labels; the map keeps them until clear()). */
package com.amap.api.maps.model;

public class Text {

    protected Text() {
    }
}
