/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): map option constants. */
package com.amap.api.maps;

public final class AMapOptions {

    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    private AMapOptions() {
    }
}
