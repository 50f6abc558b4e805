/*
 * Stand-in for the AMap location SDK's fix (the SDK needs its own service and is served by no registry
 * here): an android.location.Location plus an error code (0 = ok), error info and detail.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;

    /** A good fix copied from the device's location. */
    public AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    /** A failed fix. */
    public AMapLocation(int errorCode, String errorInfo) {
        super("gps");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return errorCode == 0 ? "" : errorInfo + " #" + errorCode;
    }
}
