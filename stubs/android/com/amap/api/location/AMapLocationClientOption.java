/* Stand-in for the AMap location SDK (served jar needs AMap's servers): location request settings. */
package com.amap.api.location;

public class AMapLocationClientOption {

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean wifiActiveScan = true;
    private boolean mockEnable;
    private long interval = 2000;

    public AMapLocationClientOption() {
    }

    /** Hight_Accuracy uses both the GPS and the network provider. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** Kept; the platform providers decide how they scan. */
    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    /** When false, fixes from a mock provider are reported as error 15. */
    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    /** Milliseconds between fixes when not locating once. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption copy = new AMapLocationClientOption();
        copy.locationMode = locationMode;
        copy.needAddress = needAddress;
        copy.onceLocation = onceLocation;
        copy.wifiActiveScan = wifiActiveScan;
        copy.mockEnable = mockEnable;
        copy.interval = interval;
        return copy;
    }

    /**
     * These getters are package-private here, so app code cannot read an option back, whereas the
     * SDK makes them public.
     */
    boolean isNeedAddress() {
        return needAddress;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    boolean isMockEnable() {
        return mockEnable;
    }

    long getInterval() {
        return interval;
    }

    /**
     * Only Hight_Accuracy exists in this stub, whereas the SDK also has Battery_Saving (network
     * only) and Device_Sensors (GPS only).
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
