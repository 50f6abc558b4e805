/*
 * Stand-in for the AMap navigation SDK's route request (see AmapNaviPage): only the end point is used.
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {

    private final Poi end;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
        this.end = end;
    }

    public Poi getEnd() {
        return end;
    }
}
