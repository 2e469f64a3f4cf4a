/* Stand-in for the AMap search SDK (served jar needs AMap's servers): one input tip. */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Name, address and point only, while the SDK's tip also has district and place id.
 */
public class Tip {

    private final String name;
    private final String address;
    private final LatLonPoint point;

    Tip(String name, String address, LatLonPoint point) {
        this.name = name;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
