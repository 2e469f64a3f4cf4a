/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): a marker icon, kept as the app
 * resource it comes from; the map view shows it in an ImageView. */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id (read by the map view, which has the Context to load it). */
    public int getResourceId() {
        return resourceId;
    }
}
