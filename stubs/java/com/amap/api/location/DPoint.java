/*
 * Stand-in for the AMap location SDK's point (see AMapLocationClient): a latitude and longitude.
 */
package com.amap.api.location;

public class DPoint {

    private double latitude, longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
