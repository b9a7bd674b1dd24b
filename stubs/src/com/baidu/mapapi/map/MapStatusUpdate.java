// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of centre or
// zoom, made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mTarget != null ? mTarget : status.target, mZoom != null ? mZoom : status.zoom);
    }
}
