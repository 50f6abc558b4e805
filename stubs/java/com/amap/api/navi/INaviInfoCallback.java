/*
 * Stand-in for the AMap navigation SDK's callback (see AmapNaviPage): gets the text to speak.
 */
package com.amap.api.navi;

public interface INaviInfoCallback {
    void onGetNavigationText(String text);
}
