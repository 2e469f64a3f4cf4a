/* Stand-in for the AMap location SDK (served jar needs AMap's servers): one location result, a copy of
 * an Android Location plus an error code (0 on a fix) and address fields. With no address service
 * the address, description and the AOI and POI names are the fix's coordinates (as the search stand-ins
 * name points), and the city comes from the stand-in's own city table. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String city = "";
    private String address = "";
    private String aoiName = "";
    private String poiName = "";
    private String description = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setCity(String city) {
        this.city = city;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#provider=" + getProvider()
                + "#city=" + city + "#address=" + address + "#aoiName=" + aoiName + "#poiName=" + poiName
                + "#description=" + description + "#errorCode=" + errorCode;
    }
}
