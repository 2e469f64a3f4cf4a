/* Stand-in for the AMap location SDK (served jar needs AMap's servers): fix callback. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
