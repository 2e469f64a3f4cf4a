/* Stand-in for the AMap 3D map SDK (served jar needs native libraries and AMap's servers): the map
 * controller behind a MapView. It keeps the camera, markers, texts, lines and the shown info window, calls
 * the listeners the app sets when that state changes, and takes its own-position fixes from Android's
 * LocationManager. Nothing is rendered from tiles; MapView shows markers and texts as child views. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    private static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final String STATE_KEY = "com.amap.api.maps.camera";

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Camera: before any move the map looks at 0,0 at zoom 10.
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10f;

    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
    private final List<TextOptions> texts = new ArrayList<TextOptions>();
    private final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<Polyline, PolylineOptions>();
    private Marker infoWindowMarker;
    private View infoWindowView;
    private int nextMarkerId = 1;

    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean locating;
    private boolean onceDone;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocationFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable deliverLastKnown = new Runnable() {
        @Override
        public void run() {
            LocationManager manager = locationManager();
            Location last = manager == null ? null : lastKnownLocation(manager);
            if (last != null) {
                onMyLocationFix(last);
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    // ---------------------------------------------------------------- markers and texts

    public Marker addMarker(MarkerOptions options) {
        MarkerOptions copy = new MarkerOptions()
                .position(options.getPosition())
                .icon(options.getIcon())
                .anchor(options.getAnchorU(), options.getAnchorV())
                .visible(options.isVisible());
        Marker marker = new Marker("Marker" + (nextMarkerId++)) {
            @Override
            public void remove() {
                removeMarker(this);
            }

            @Override
            public void showInfoWindow() {
                AMap.this.showInfoWindow(this);
            }

            @Override
            public void hideInfoWindow() {
                AMap.this.hideInfoWindow(this);
            }
        };
        markers.put(marker, copy);
        view.overlaysChanged();
        return marker;
    }

    public Text addText(TextOptions options) {
        TextOptions copy = new TextOptions()
                .position(options.getPosition())
                .text(options.getText())
                .fontColor(options.getFontColor())
                .backgroundColor(options.getBackgroundColor())
                .fontSize(options.getFontSize())
                .align(options.getAlignX(), options.getAlignY())
                .typeface(options.getTypeface());
        texts.add(copy);
        view.overlaysChanged();
        return new Text() {
            @Override
            public void remove() {
                if (texts.remove(copy)) {
                    view.overlaysChanged();
                }
            }
        };
    }

    public Polyline addPolyline(PolylineOptions options) {
        PolylineOptions copy = new PolylineOptions()
                .addAll(options.getPoints())
                .width(options.getWidth())
                .color(options.getColor());
        Polyline polyline = new Polyline() {
            @Override
            public void remove() {
                if (polylines.remove(this) != null) {
                    view.overlaysChanged();
                }
            }
        };
        polylines.put(polyline, copy);
        view.overlaysChanged();
        return polyline;
    }

    /** Removes every marker, text, line and the info window. */
    public void clear() {
        markers.clear();
        texts.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
        view.overlaysChanged();
    }

    private void removeMarker(Marker marker) {
        if (markers.remove(marker) != null) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            view.overlaysChanged();
        }
    }

    /** Asks the adapter for the window (then for its contents); without a view nothing is shown. */
    private void showInfoWindow(Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        View window = null;
        // The SDK falls back to its own default window showing the marker's title and snippet, but
        // this stub has no such default.
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = window == null ? null : marker;
        infoWindowView = window;
        view.overlaysChanged();
    }

    private void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
            view.overlaysChanged();
        }
    }

    Map<Marker, MarkerOptions> markers() {
        return markers;
    }

    List<TextOptions> texts() {
        return texts;
    }

    Collection<PolylineOptions> polylines() {
        return polylines.values();
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    View infoWindowView() {
        return infoWindowView;
    }

    // ---------------------------------------------------------------- camera

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Same end state as moveCamera; the change is applied at once instead of animated. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0f, 0f);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void applyCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        LatLng newTarget = target;
        float newZoom = zoom;
        if (update.bounds != null) {
            double westX = lonToX(update.bounds.southwest.longitude, TILE_SIZE);
            double eastX = lonToX(update.bounds.northeast.longitude, TILE_SIZE);
            double southY = latToY(update.bounds.southwest.latitude, TILE_SIZE);
            double northY = latToY(update.bounds.northeast.latitude, TILE_SIZE);
            newTarget = new LatLng(yToLat((southY + northY) / 2, TILE_SIZE), xToLon((westX + eastX) / 2, TILE_SIZE));
            int width = view.getWidth() - 2 * update.padding;
            int height = view.getHeight() - 2 * update.padding;
            // A view not laid out yet (or padding larger than it) cannot fit the box: only centre it.
            if (width > 0 && height > 0) {
                double zoomX = eastX > westX ? log2(width / (eastX - westX)) : MAX_ZOOM;
                double zoomY = southY > northY ? log2(height / (southY - northY)) : MAX_ZOOM;
                newZoom = clampZoom((float) Math.min(zoomX, zoomY));
            }
        } else {
            if (update.target != null) {
                newTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                newZoom = clampZoom(update.zoom);
            }
        }
        setCamera(newTarget, newZoom);
        // Both callbacks fire once, before moveCamera or animateCamera returns, whereas the SDK
        // reports camera changes as frames are drawn, so an animated move calls onCameraChange
        // many times.
        notifyCameraChange(true);
    }

    private void setCamera(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = newZoom;
        view.requestLayout();
    }

    private void notifyCameraChange(boolean finished) {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            CameraPosition position = getCameraPosition();
            listener.onCameraChange(position);
            if (finished) {
                listener.onCameraChangeFinish(position);
            }
        }
    }

    /** A drag moved the map content by (dx, dy) pixels, so the centre moves the opposite way. */
    void panBy(float dx, float dy) {
        setCamera(fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy), zoom);
        notifyCameraChange(false);
    }

    void finishPan() {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChangeFinish(getCameraPosition());
        }
    }

    LatLng fromScreen(float x, float y) {
        double world = TILE_SIZE * Math.pow(2, zoom);
        double px = lonToX(target.longitude, world) + (x - view.getWidth() / 2.0);
        double py = latToY(target.latitude, world) + (y - view.getHeight() / 2.0);
        return new LatLng(yToLat(py, world), xToLon(px, world));
    }

    PointF toScreen(LatLng point) {
        double world = TILE_SIZE * Math.pow(2, zoom);
        double dx = lonToX(point.longitude, world) - lonToX(target.longitude, world);
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        double dy = latToY(point.latitude, world) - latToY(target.latitude, world);
        return new PointF((float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy));
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double lonToX(double lon, double world) {
        return (lon + 180.0) / 360.0 * world;
    }

    private static double latToY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static double xToLon(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    private static double yToLat(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    void saveState(Bundle out) {
        out.putDoubleArray(STATE_KEY, new double[]{target.latitude, target.longitude, zoom});
    }

    void restoreState(Bundle in) {
        double[] camera = in.getDoubleArray(STATE_KEY);
        if (camera != null && camera.length == 3) {
            target = new LatLng(camera[0], camera[1]);
            zoom = (float) camera[2];
        }
    }

    // ---------------------------------------------------------------- view events

    void mapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    void touched(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    void tapped(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** The listener may consume the click; otherwise the marker's info window is shown. */
    void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
    }

    void infoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---------------------------------------------------------------- own position

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        restartMyLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        restartMyLocation();
    }

    private void restartMyLocation() {
        onceDone = false;
        stopMyLocation();
        updateMyLocation();
    }

    /** Locates while enabled and the view is created, not paused and not destroyed. */
    void updateMyLocation() {
        boolean wanted = myLocationEnabled && !onceDone && view.isCreated() && !view.isPaused() && !view.isDestroyed();
        if (wanted && !locating) {
            startMyLocation();
        } else if (!wanted && locating) {
            stopMyLocation();
        }
    }

    private boolean isOnceType() {
        int type = myLocationStyle.getMyLocationType();
        return type == 0 || type == MyLocationStyle.LOCATION_TYPE_LOCATE;
    }

    private void startMyLocation() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        locating = true;
        handler.post(deliverLastKnown);
        long interval = isOnceType() ? 1000L : myLocationStyle.getInterval();
        List<String> providers = manager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers != null && providers.contains(provider)) {
                try {
                    manager.requestLocationUpdates(provider, interval, 0f, platformListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // No location permission: no fixes.
                } catch (IllegalArgumentException e) {
                    // Provider not available.
                }
            }
        }
    }

    private void stopMyLocation() {
        handler.removeCallbacks(deliverLastKnown);
        if (!locating) {
            return;
        }
        locating = false;
        LocationManager manager = locationManager();
        if (manager != null) {
            try {
                manager.removeUpdates(platformListener);
            } catch (SecurityException e) {
                // nothing registered
            }
        }
    }

    private void onMyLocationFix(Location location) {
        if (!locating || location == null) {
            return;
        }
        int type = myLocationStyle.getMyLocationType();
        if (isOnceType()) {
            onceDone = true;
            stopMyLocation();
        }
        // Only the camera target changes here and the bearing stays 0 for every type, whereas in
        // the SDK the map-rotate type also turns the map with the device heading.
        if (type >= MyLocationStyle.LOCATION_TYPE_LOCATE && type <= 4) {
            setCamera(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
            notifyCameraChange(true);
        }
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location lastKnownLocation(LocationManager manager) {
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
        return best;
    }

    void destroy() {
        stopMyLocation();
        handler.removeCallbacksAndMessages(null);
    }

    // ---------------------------------------------------------------- listeners

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
