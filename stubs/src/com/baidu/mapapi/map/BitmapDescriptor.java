// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): names the drawable
// resource of a marker icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
