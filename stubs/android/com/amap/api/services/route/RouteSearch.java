/* Stand-in for the AMap route search (served jar asks AMap's servers). A drive route is worked out from
 * the query: the straight segments from the start through any pass-by points to the target, its
 * length the sum of their haversine distances in metres, its duration that length at an assumed
 * average urban speed of 30 km/h, no taxi fare estimate (0). Avoid areas and roads are ignored. The
 * answer is delivered on the main looper to the listener set at delivery time with code 1000, or code
 * 1901 (invalid parameter) and no result when the start or target is missing. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    /**
     * Only the default strategy is defined here, while the SDK names several driving strategies.
     */
    public static final int DrivingDefault = 0;

    private static final int CODE_INVALID_PARAMETER = 1901;
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double AVERAGE_SPEED_M_PER_S = 30.0 / 3.6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored here, since routes are worked out locally rather than asked of AMap's
     * servers.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint from = query == null || query.fromAndTo == null ? null : query.fromAndTo.from;
        final LatLonPoint to = query == null || query.fromAndTo == null ? null : query.fromAndTo.to;
        final List<LatLonPoint> passedBy = query == null || query.passedByPoints == null
                ? new ArrayList<LatLonPoint>() : new ArrayList<LatLonPoint>(query.passedByPoints);
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnRouteSearchListener l = listener;
                if (l == null) {
                    return;
                }
                if (from == null || to == null) {
                    l.onDriveRouteSearched(null, CODE_INVALID_PARAMETER);
                    return;
                }
                List<LatLonPoint> points = new ArrayList<LatLonPoint>();
                points.add(from);
                for (LatLonPoint p : passedBy) {
                    if (p != null) {
                        points.add(p);
                    }
                }
                points.add(to);
                double metres = 0;
                for (int i = 1; i < points.size(); i++) {
                    metres += haversine(points.get(i - 1), points.get(i));
                }
                List<DrivePath> paths = new ArrayList<DrivePath>();
                // Always one path with no steps, tolls or strategy, unlike the SDK, which may
                // return several road-following paths.
                paths.add(new DrivePath((float) metres, Math.round(metres / AVERAGE_SPEED_M_PER_S)));
                l.onDriveRouteSearched(new DriveRouteResult(
                        new LatLonPoint(from.getLatitude(), from.getLongitude()),
                        new LatLonPoint(to.getLatitude(), to.getLongitude()), paths, 0f),
                        AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static double haversine(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        /**
         * The mode is stored but never read, so every route is the same straight-line estimate
         * whatever strategy is asked for.
         */
        final int mode;
        final List<LatLonPoint> passedByPoints;
        final List<List<LatLonPoint>> avoidPolygons;
        final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }
}
