/* Stand-in for the AMap geocoding search (served jar asks AMap's servers). Answers are worked out from
 * the query and delivered on the main looper to the listener set at delivery time, with code 1000:
 * - point to address: the address is the point's coordinates rounded to 6 decimals ("lat,lon"); the
 *   province and city come from the stand-in's own city table (core.Cities), district, township and
 *   street are empty; one POI sits at the point (distance 0), titled and addressed with those
 *   coordinates.
 * - name to point: a name holding "lat,lon" coordinates (as the addresses above do) resolves to that
 *   point, addressed with the query's city and the coordinates; a name holding a city of the table
 *   resolves to its centre; any other name has no match (empty list).
 * A query without a point or name gets code 1901 (invalid parameter) and no result. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Cities;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored here, since answers are worked out locally rather than asked of
     * AMap's servers.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final LatLonPoint point = query == null ? null : query.getPoint();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener l = listener;
                if (l == null) {
                    return;
                }
                if (point == null) {
                    l.onRegeocodeSearched(null, CODE_INVALID_PARAMETER);
                    return;
                }
                LatLonPoint at = new LatLonPoint(point.getLatitude(), point.getLongitude());
                String formatted = format(null, at);
                PoiItem poi = new PoiItem(formatted, at, formatted, formatted);
                poi.setDistance(0);
                List<PoiItem> pois = new ArrayList<PoiItem>();
                pois.add(poi);
                String[] city = Cities.near(at.getLatitude(), at.getLongitude());
                poi.setCityName(city[0]);
                poi.setProvinceName(city[1]);
                RegeocodeAddress address = new RegeocodeAddress(city[1], city[0], "", "", new StreetNumber(""), pois);
                l.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final String name = query == null ? null : query.getLocationName();
        final String city = query == null ? null : query.getCity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener l = listener;
                if (l == null) {
                    return;
                }
                if (name == null || name.trim().isEmpty()) {
                    l.onGeocodeSearched(null, CODE_INVALID_PARAMETER);
                    return;
                }
                List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                LatLonPoint point = Cities.pointIn(name);
                if (point == null) {
                    point = Cities.centreOf(name);
                }
                if (point != null) {
                    addresses.add(new GeocodeAddress(format(city, point), point));
                }
                l.onGeocodeSearched(new GeocodeResult(addresses), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static String format(String city, LatLonPoint point) {
        String coordinates = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        return city == null || city.isEmpty() ? coordinates : city + " " + coordinates;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
