/*
 * Stand-in for the AMap navigation SDK's route page (the SDK is a map renderer served by no registry
 * here, and is not rebuilt): it hands the end point to the device's map app through a geo: view
 * Intent and gives the callback the text to speak for it.
 */
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Poi end = params.getEnd();
        LatLng p = end.getCoordinate();
        String at = p.latitude + "," + p.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + at + "?q=" + at + "(" + end.getName() + ")"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (callback != null) callback.onGetNavigationText("开始导航，前往" + end.getName());
    }
}
