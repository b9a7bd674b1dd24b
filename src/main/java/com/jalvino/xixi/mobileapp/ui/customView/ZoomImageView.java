/*
 * Shows one image through a single Matrix that starts as a fit-and-centre transform and is then
 * changed in place by pinch and drag gestures. fitCenter sets the starting scale, which is also
 * the zoom floor. onScale multiplies the scale within the range from that floor to four times it,
 * and onScroll translates the image. After each change, keepInView corrects the position and
 * applies the matrix.
 */
package com.jalvino.xixi.mobileapp.ui.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片控件
 *
 * The image starts fitted and centred. Two fingers zoom it up to four times that size, one finger
 * drags a zoomed image, and a tap counts as a click.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scaling is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float target = current * detector.getScaleFactor();
                // Example: with a fit scale of 0.5, a current scale of 1.8 and a factor of 1.25,
                // the target 2.25 is capped at 2.0, so the applied factor is 2.0 / 1.8 ≈ 1.11.
                target = Math.max(mFitScale, Math.min(target, mFitScale * MAX_ZOOM));
                float factor = target / current;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is running, moves belong to the pinch and are not also applied as
                // a pan.
                if (!mScaleDetector.isInProgress()) {
                    // distanceX and distanceY are the previous point minus the current one, so
                    // they are negated to move the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInView();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only this setter re-fits; a drawable set another way keeps the current matrix until the
        // view's size changes.
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change also resets any zoom back to the fit.
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every touch is consumed so that the rest of each gesture reaches the detectors.
        return true;
    }

    /**
     * Scales the image to fit the view and centres it; this is also the smallest zoom.
     */
    private void fitCenter() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, and a drawable without an intrinsic size may report -1, so
        // nothing can be fitted yet.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Example: a 2000×1000 image in a 1080×1920 view gets min(0.54, 1.92) = 0.54, shows as
        // 1080×540 and is moved down by 690.
        mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2f, (getHeight() - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Every postScale here uses the same factor on both axes, so the x scale stands for both.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
     * edges from moving inside the view.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Examples for a 1080 px wide view: an 800 px wide image with its left edge at 100 moves
        // by 40 to centre; a 2000 px wide one with its left edge at 50 moves by -50; a wide one
        // with its right edge at 900 moves by 180.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
