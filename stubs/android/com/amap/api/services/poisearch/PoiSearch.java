/* Stand-in for the AMap POI search (served jar asks AMap's servers). The answer is worked out from the
 * query and delivered on the main looper to the listener set at delivery time, with code 1000: one
 * place named after the keyword, on the first page only (page number 0 or 1). The query carries no
 * centre or bound, so the place is at the coordinates the keyword holds ("lat,lon", as reverse
 * geocoding names places), else at the device's newest last-known GPS or network fix; with neither
 * there is no place. Its address is the query's city (if any) and the coordinates rounded to 6
 * decimals; its city is the query's city (null when empty); its distance is -1 (no centre). A blank
 * keyword finds nothing. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Cities;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {


    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final String keyword = query == null ? null : query.keyword;
        final String city = query == null ? null : query.city;
        final int pageNum = query == null ? 0 : query.pageNum;
        final int pageSize = query == null ? 0 : query.pageSize;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPoiSearchListener l = listener;
                if (l == null) {
                    return;
                }
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                if (keyword != null && !keyword.trim().isEmpty() && pageNum <= 1 && pageSize > 0) {
                    LatLonPoint point = Cities.pointIn(keyword);
                    if (point == null) {
                        point = lastKnown();
                    }
                    if (point != null) {
                        String coordinates = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
                        boolean hasCity = city != null && !city.isEmpty();
                        PoiItem poi = new PoiItem(keyword + "@" + coordinates, point, keyword,
                                hasCity ? city + " " + coordinates : coordinates);
                        poi.setCityName(hasCity ? city : null);
                        pois.add(poi);
                    }
                }
                l.onPoiSearched(new PoiResult(pois), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private LatLonPoint lastKnown() {
        LocationManager manager = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no permission
            } catch (IllegalArgumentException e) {
                // no such provider
            }
        }
        return best == null ? null : new LatLonPoint(best.getLatitude(), best.getLongitude());
    }

    public static class Query {

        private final String keyword;
        /**
         * The type is kept but never read, so, unlike the SDK, it does not narrow the search by
         * category.
         */
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;
        private boolean requireSubPois;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /** Kept; the one place found is in the query's city anyway. */
        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        /** Kept; places found have no sub-POIs. */
        public void requireSubPois(boolean requireSubPois) {
            this.requireSubPois = requireSubPois;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
