/*
 * Stand-in for the AMap location SDK's client (the SDK needs its own service and a device, and no
 * registry here serves it): hands on the fixes of Android's GPS provider. Without the fine location
 * permission it reports error 12, without an enabled GPS provider error 13. The last known fix, if
 * any, comes at once, then each new one at the option's interval; a single-fix option stops after one.
 * Every fix or error is posted to the main looper, never delivered inside startLocation().
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        public void onLocationChanged(Location fix) {
            if (option.isOnceLocation()) stop();
            deliver(new AMapLocation(fix));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
        if (started && !option.isOnceLocation()) {
            manager.removeUpdates(gps);
            request();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stop();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(12, "缺少定位权限"));
            return;
        }
        if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            deliver(new AMapLocation(13, "定位失败，设备没有GPS定位"));
            return;
        }
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            deliver(new AMapLocation(13, "定位失败，GPS定位未开启"));
            return;
        }
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            deliver(new AMapLocation(last));
            if (option.isOnceLocation()) return;
        }
        started = true;
        request();
    }

    public void onDestroy() {
        stop();
        listener = null;
    }

    private void request() {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f, gps,
                Looper.getMainLooper());
    }

    private void stop() {
        if (started) manager.removeUpdates(gps);
        started = false;
    }

    private void deliver(final AMapLocation fix) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onLocationChanged(fix);
            }
        });
    }
}
