/* Stand-in for the AMap location client (served jar needs AMap's servers and a device): it reports
 * what Android's LocationManager reports. startLocation delivers the newest last-known fix of the GPS
 * and network providers at once (posted to the main looper) and asks both providers for updates at the
 * option's interval; a once-only client stops after its first result. Results reach the listener on
 * the main looper: error code 0 with the fix, 12 when location permission is missing, 13 when no
 * provider is enabled and no fix is known, 15 for a mock fix when mocks are not allowed. A fix with an
 * address names its address, description, AOI and POI after its coordinates, as the search stand-ins
 * name points. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static final int ERROR_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;
    private static final int ERROR_MOCK = 15;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliverFix(location);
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

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Takes a copy; a started client restarts with it. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option.copy();
        if (started) {
            startLocation();
        }
    }

    public void startLocation() {
        stopLocation();
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            post(new AMapLocation("", ERROR_NO_PROVIDER));
            return;
        }
        Location last = null;
        boolean permissionMissing = false;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (SecurityException e) {
                permissionMissing = true;
            } catch (IllegalArgumentException e) {
                // no such provider
            }
        }
        if (last != null) {
            post(fix(last));
            // A once-only client answers with this stored fix, however old, and never asks for a
            // fresh one, whereas the SDK performs a new location for a once-only request.
            if (option.isOnceLocation()) {
                return;
            }
        }
        boolean anyEnabled = false;
        List<String> providers = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (providers == null || !providers.contains(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
                anyEnabled |= manager.isProviderEnabled(provider);
            } catch (SecurityException e) {
                permissionMissing = true;
            } catch (IllegalArgumentException e) {
                // no such provider
            }
        }
        if (last == null) {
            if (permissionMissing) {
                post(new AMapLocation("", ERROR_PERMISSION));
            } else if (!anyEnabled) {
                post(new AMapLocation("", ERROR_NO_PROVIDER));
            }
        }
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                manager.removeUpdates(platformListener);
            } catch (SecurityException e) {
                // nothing registered
            }
        }
    }

    /** Stops locating and drops the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliverFix(Location location) {
        if (started && location != null) {
            deliver(fix(location));
        }
    }

    private AMapLocation fix(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (!option.isMockEnable() && location.isFromMockProvider()) {
            result.setErrorCode(ERROR_MOCK);
        } else if (option.isNeedAddress()) {
            String coordinates = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
            result.setCity(com.amap.api.services.core.Cities.near(location.getLatitude(), location.getLongitude())[0]);
            result.setAddress(coordinates);
            result.setDescription(coordinates);
            result.setAoiName(coordinates);
            result.setPoiName(coordinates);
        }
        return result;
    }

    private void post(final AMapLocation result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(result);
            }
        });
    }

    private void deliver(AMapLocation result) {
        if (!started) {
            return;
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }
}
