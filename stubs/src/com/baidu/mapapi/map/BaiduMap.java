// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), a renderer no registry serves:
// the controller of the stand-in MapView. It holds the map status (centre and zoom), applies
// updates to it at once (no animation), pans the centre when the view is dragged, hands every touch
// to the OnMapTouchListener, and keeps the overlays it is given.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    // Baidu's equator length in its mercator metres; at zoom 18 one pixel is one such metre.
    private static final double EQUATOR_METRES = 40075016.686;

    private final MapView mMapView;
    // Baidu's default view: Tian'anmen, Beijing, zoom 12.
    private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapTouchListener mOnMapTouchListener;
    private boolean mMyLocationEnabled;
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.applyTo(mMapStatus);
        mMapView.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    /**
     * Kept for the caller; the stand-in map draws no location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mOnMapTouchListener = listener;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
    }

    /**
     * Moves the centre against a drag of dx, dy pixels, so the map follows the finger.
     */
    void panBy(float dx, float dy) {
        LatLng target = mMapStatus.target;
        double lngPerPixel = Math.pow(2, 18 - mMapStatus.zoom) * 360.0 / EQUATOR_METRES;
        double latPerPixel = lngPerPixel * Math.cos(Math.toRadians(target.latitude));
        LatLng centre = new LatLng(target.latitude + dy * latPerPixel, target.longitude - dx * lngPerPixel);
        mMapStatus = new MapStatus(centre, mMapStatus.zoom);
        mMapView.invalidate();
    }

    void dispatchTouch(MotionEvent event) {
        if (mOnMapTouchListener != null) {
            mOnMapTouchListener.onTouch(event);
        }
    }
}
