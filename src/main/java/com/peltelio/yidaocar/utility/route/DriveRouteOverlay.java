/*
 * Draws a driving route on an AMap as one polyline from the start point through each
 * through-point, in list order, to the target, with markers at those points, and can move the
 * camera so all of them fit. addToMap creates the line and markers and keeps their handles in
 * routeLine and markers. removeFromMap takes them off the map again and clears that state. The
 * visibility and width setters only change fields, so the map shows a change after refreshRoute,
 * which redraws only while the overlay is on the map, or after the next addToMap.
 */
package com.peltelio.yidaocar.utility.route;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.peltelio.yidaocar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：把一条驾车路线（起点、途经点、终点）画到地图上，并可把镜头移到整条路线
 */
public class DriveRouteOverlay {

    private final Context context;
    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLonPoint startPoint;
    private final LatLonPoint targetPoint;
    /**
     * Never null after construction, because a null list passed in is replaced with an empty one,
     * so the loops below need no null check.
     */
    private final List<LatLonPoint> throughPoints;

    /** 已加到地图上的标记，移除或刷新时用 */
    private final List<Marker> markers = new ArrayList<Marker>();
    /** 已画到地图上的路线 */
    private Polyline routeLine;
    /**
     * Set by a completed addToMap and cleared by removeFromMap; refreshRoute redraws only while it
     * is true.
     */
    private boolean added;

    /** 路段节点图标（路线各分段的起点）是否显示 */
    private boolean nodeIconVisible = true;
    /** 途经点图标是否显示 */
    private boolean throughPointIconVisible = true;
    /** 路线上的方向箭头是否显示 */
    private boolean arrowVisible = true;
    /** 路线宽度（像素） */
    private int lineWidth = 18;

    public DriveRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start,
                             LatLonPoint target, List<LatLonPoint> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        this.drivePath = drivePath;
        this.startPoint = start;
        this.targetPoint = target;
        // With no through-points the route line is a single segment from start straight to target.
        this.throughPoints = throughPoints == null ? new ArrayList<LatLonPoint>() : throughPoints;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void setThroughPointIconVisibility(boolean visible) {
        throughPointIconVisible = visible;
    }

    public void setArrowVisible(boolean visible) {
        arrowVisible = visible;
    }

    public void setLineWidth(int width) {
        // Takes effect the next time addToMap builds the line, for example through refreshRoute.
        lineWidth = width;
    }

    /**
     * 路线（起点经途经点到终点），起点、终点标记，以及（显示时）途经点标记
     */
    public void addToMap() {
        // Returns before anything is drawn, so added stays false and a later refreshRoute also
        // does nothing.
        if (aMap == null || startPoint == null || targetPoint == null) {
            return;
        }
        PolylineOptions line = new PolylineOptions().width(lineWidth).color(Color.parseColor("#4dbbaa"));
        line.add(toLatLng(startPoint));
        for (LatLonPoint point : throughPoints) {
            line.add(toLatLng(point));
        }
        // The target is appended last, giving the order start, through-points, target; the
        // returned handle is kept so removeFromMap can take the line off.
        routeLine = aMap.addPolyline(line.add(toLatLng(targetPoint)));
        addMarker(startPoint, R.mipmap.start);
        // Start and target markers are always added; through-point markers only while
        // throughPointIconVisible is true.
        if (throughPointIconVisible) {
            for (LatLonPoint point : throughPoints) {
                addMarker(point, R.mipmap.small_circle_point1);
            }
        }
        addMarker(targetPoint, R.mipmap.end);
        added = true;
    }

    /**
     * Also works when nothing was drawn, because the list is then empty and routeLine is null.
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        added = false;
    }

    /**
     * 镜头移到能看到整条路线的位置
     */
    public void zoomToSpan() {
        if (aMap == null || startPoint == null || targetPoint == null) {
            return;
        }
        // The bounds are built from the same points as the line, so the camera frames every vertex
        // of the drawn route.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(toLatLng(startPoint));
        for (LatLonPoint point : throughPoints) {
            builder.include(toLatLng(point));
        }
        builder.include(toLatLng(targetPoint));
        // The 50 is the padding in pixels kept between the bounds and the map's edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * 按当前的显示设置重画已加到地图上的路线
     */
    public void refreshRoute() {
        if (added) {
            removeFromMap();
            // Removing first keeps the old line and markers from staying on the map next to the
            // new ones.
            addToMap();
        }
    }

    private void addMarker(LatLonPoint point, int iconRes) {
        // A null point gets no marker and no entry in markers.
        if (point == null) {
            return;
        }
        markers.add(aMap.addMarker(new MarkerOptions()
                .position(toLatLng(point))
                .icon(BitmapDescriptorFactory.fromResource(iconRes))
                .anchor(0.5f, 1f)));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
