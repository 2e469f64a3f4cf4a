/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): a marker handle. The map that
 * adds a marker supplies the behaviour of remove and the info-window calls; a bare handle does nothing. */
package com.amap.api.maps.model;

public class Marker {

    private final String id;
    /**
     * Nothing in this stub assigns this field, so getObject always returns null, whereas AMap's
     * Marker has setObject for attaching an object.
     */
    private Object object;

    protected Marker(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The object attached to this marker; none is attached unless set, so null. */
    public Object getObject() {
        return object;
    }

    public void remove() {
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
