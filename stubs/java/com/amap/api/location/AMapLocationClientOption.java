/*
 * Stand-in for the AMap location SDK's options (see AMapLocationClient). Only the interval (2000 ms
 * unless set) and the single-fix flag change what the stand-in does; the other settings are accepted
 * and have no effect, as the stand-in always uses the device's GPS provider.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private long interval = 2000;
    private boolean onceLocation;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean cacheEnable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    long getInterval() {
        return interval;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
