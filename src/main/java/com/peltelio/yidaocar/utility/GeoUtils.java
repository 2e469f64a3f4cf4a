/*
 * Converts between the two AMap coordinate types and parses comma-separated strings into either
 * type, with latitude first and longitude second.
 */
package com.peltelio.yidaocar.utility;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 生成地理位置的相关实体类
 */
public class GeoUtils {

    /**
     * 字符串转换成LatLonPoint
     */
    public static LatLonPoint parseLatLonPoint(String latlonString) {
        // An input of 39.9,116.4 gives latitude 39.9 and longitude 116.4; a string without a comma
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        Double latiLoc = Double.valueOf(latlonString.split(",")[0]);
        Double longiLoc = Double.valueOf(latlonString.split(",")[1]);
        LatLonPoint latLonPoint = new LatLonPoint(latiLoc, longiLoc);
        return latLonPoint;
    }

    /**
     * 字符串转换成LatLng
     */
    public static LatLng parseLatLng(String latlonString) {
        // Parses the string the same way as parseLatLonPoint.
        Double latiLoc = Double.valueOf(latlonString.split(",")[0]);
        Double longiLoc = Double.valueOf(latlonString.split(",")[1]);
        LatLng latLng = new LatLng(latiLoc, longiLoc);
        return latLng;
    }

    /**
     * LatLng转换成LatLonPoint
     */
    public static LatLonPoint toLatLonPoint(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        return latLonPoint;
    }

    /**
     * LatLonPoint转换成LatLng
     */
    public static LatLng toLatLng(LatLonPoint latLonPoint) {
        LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        return latLng;
    }

}
