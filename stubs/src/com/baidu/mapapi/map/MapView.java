// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), a renderer no registry serves:
// a plain view that keeps the map centre through its BaiduMap. It draws a plain background and a
// dot at the centre; a drag pans the centre and every touch goes to the OnMapTouchListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

    private final BaiduMap mBaiduMap = new BaiduMap(this);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.rgb(0x33, 0x85, 0xFF));
    }

    public BaiduMap getMap() {
        return mBaiduMap;
    }

    /** The SDK's lifecycle calls; the stand-in holds no renderer, so there is nothing to pause or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        float radius = 6 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mDotPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mBaiduMap.panBy(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        mBaiduMap.dispatchTouch(event);
        return true;
    }
}
