/*
 * Custom View that draws one horizontal line segment per page of a bound ViewPager and uses a
 * separate paint for the current page. Binding through setViewPaper makes this view the pager's
 * page-change listener. onPageSelected stores the new index and requests a redraw, and all three
 * pager callbacks are passed on to the wrapper listener when one is set. Nothing is drawn until a
 * pager with an adapter is bound, or while the adapter holds fewer than two pages.
 */
package com.jalvino.xixi.mobileapp.ui.ViewPaper.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvino.xixi.mobileapp.R;

/**
 * Draws a line for each page. The current page line is colored differently
 * than the unselected page lines.
 */
public class LinePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPaper;
    private ViewPager.OnPageChangeListener mListener;

    private int mCurrentItem;

    private Paint mSelectedPaint;
    private Paint mUnSelectedPaint;
    private float mGapWidth;
    private float mLineWidth;
    private float mStrokeWidth;

    /**
     * Reads no attributes, so with this constructor the paints stay null and all three widths stay
     * 0.
     */
    public LinePageIndicator(Context context) {
        super(context);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator);
        mLineWidth = t.getDimension(R.styleable.LinePageIndicator_lineWidth, getResources().getDimension(R.dimen.default_line_width));
        mGapWidth = t.getDimension(R.styleable.LinePageIndicator_gapWidth, getResources().getDimension(R.dimen.default_line_gap_width));
        mStrokeWidth = t.getDimension(R.styleable.LinePageIndicator_strokeWidth, getResources().getDimension(R.dimen.default_line_stroke_width));

        mSelectedPaint = new Paint();
        mUnSelectedPaint = new Paint();

        // Both paints share this stroke width, which sets the thickness of every line; the length
        // of each line comes from mLineWidth instead.
        mSelectedPaint.setStrokeWidth(mStrokeWidth);
        mUnSelectedPaint.setStrokeWidth(mStrokeWidth);

        mSelectedPaint.setColor(t.getColor(R.styleable.LinePageIndicator_selectedColor, getResources().getColor(R.color.default_line_selected_color)));
        mUnSelectedPaint.setColor(t.getColor(R.styleable.LinePageIndicator_unselectedColor, getResources().getColor(R.color.default_line_unselected_color)));
        t.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPaper != null && mViewPaper.getAdapter() != null) {
            int count = mViewPaper.getAdapter().getCount();
            if (count >= 2) {
                float startX = (this.getMeasuredWidth() - count * (mGapWidth + mLineWidth) - mGapWidth * 2) / 2;
                for (int i = 0; i < count; i++) {
                    // Each segment starts i whole steps after startX and runs mLineWidth further;
                    // the page that matches mCurrentItem gets mSelectedPaint.
                    canvas.drawLine(startX + i * (mGapWidth + mLineWidth), 0, startX + i * (mGapWidth + mLineWidth) + mLineWidth, 0, (mCurrentItem == i ? mSelectedPaint : mUnSelectedPaint));
                }
            }
        }
    }

    /**
     * Set bind of ViewPager and set its listener of wrapper class.
     *
     * @param viewPaper
     * @param listener
     */
    @Override
    public void setViewPaperAndListener(ViewPager viewPaper, ViewPager.OnPageChangeListener listener) {
        setViewPaper(viewPaper);
        setOnPageChangeListener(listener);
    }

    @Override
    public void resetCurrentItem() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setViewPaper(ViewPager viewPaper) {
        // Both checks run before any field is assigned, so a rejected pager leaves the earlier
        // binding in place.
        if (viewPaper == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        if (viewPaper.getAdapter() == null) {
            throw new IllegalStateException("ViewPaper does not has adapter instance.");
        }
        mViewPaper = viewPaper;
        // Replaces the pager's previous listener with this view; the wrapper listener receives
        // events only through the forwarding callbacks.
        mViewPaper.setOnPageChangeListener(this);
    }


    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(i, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // The index is saved before forwarding, so the redraw request and the wrapper see the new
        // page together.
        mCurrentItem = i;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(i);
        }
    }
}
