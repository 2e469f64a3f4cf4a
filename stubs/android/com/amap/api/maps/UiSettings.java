/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): map control settings (kept;
 * the stand-in view draws no controls). */
package com.amap.api.maps;

public final class UiSettings {

    boolean myLocationButtonEnabled;
    boolean scaleControlsEnabled;
    boolean zoomControlsEnabled = true;
    boolean gestureScaleByMapCenter;
    int logoPosition;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        gestureScaleByMapCenter = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
