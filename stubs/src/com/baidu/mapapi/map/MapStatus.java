// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map): the state of the stand-in map,
// its centre (target) and zoom level. Immutable; BaiduMap replaces it on each change.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
