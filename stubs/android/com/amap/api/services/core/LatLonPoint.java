/* Stand-in for the AMap search SDK (served jar needs AMap's servers): a point in degrees. toString gives
 * "latitude,longitude", the form the app sends to its server and parses back. */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * There is no equals or hashCode here, so two points with the same coordinates are different
 * objects to collections, unlike the SDK's point, which compares by latitude and longitude.
 */
public class LatLonPoint implements Parcelable {

    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLonPoint> CREATOR = new Parcelable.Creator<LatLonPoint>() {
        @Override
        public LatLonPoint createFromParcel(Parcel source) {
            double lat = source.readDouble();
            double lon = source.readDouble();
            return new LatLonPoint(lat, lon);
        }

        @Override
        public LatLonPoint[] newArray(int size) {
            return new LatLonPoint[size];
        }
    };
}
