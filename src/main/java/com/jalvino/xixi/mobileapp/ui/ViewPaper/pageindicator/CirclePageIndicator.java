/*
 * Custom View that draws one filled dot per page of a bound ViewPager and colours the current
 * page's dot with its own paint. setViewPaper makes this view the pager's page-change listener, so
 * pager events arrive here first. onPageSelected records the index and requests a redraw, and
 * every callback is then passed on to the optional wrapper listener. Nothing is drawn until a
 * pager with an adapter is bound, or while that adapter holds fewer than two pages.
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
 * Draws a filled circle for each page. The current page circle is colored
 * differently than the unselected page circles.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPaper;
    private ViewPager.OnPageChangeListener mListener;

    /**
     * Index of the page whose dot uses mSelectedPaint; it is 0 until onPageSelected or
     * resetCurrentItem changes it.
     */
    private int mCurrentItem;

    private Paint mSelectedPaint;
    private Paint mUnSelectedPaint;
    private float mRadius;
    private float mGapWidth;

    /**
     * Reads no attributes, so with this constructor the paints stay null and the radius and gap
     * stay 0.
     */
    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator);

        // Attributes are read from the LinePageIndicator styleable; the radius and the gap fall
        // back to resource dimensions when the layout leaves them out.
        mRadius = t.getDimension(R.styleable.LinePageIndicator_radius, getResources().getDimension(R.dimen.default_circle_radius));
        mGapWidth = t.getDimension(R.styleable.LinePageIndicator_gapWidth, getResources().getDimension(R.dimen.default_line_gap_width));
        mSelectedPaint = new Paint();
        mUnSelectedPaint = new Paint();
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mUnSelectedPaint.setStyle(Paint.Style.FILL);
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
                // startX is the centre of the first dot: take the width left after count steps of
                // diameter plus gap and two more gaps, then halve it. For example, width 200,
                // radius 5, gap 10 and count 3 give (200 - 3*20 - 20) / 2 = 60, so the centres
                // fall at 60, 80 and 100.
                float startX = (this.getMeasuredWidth() - count * (mGapWidth + mRadius * 2) - mGapWidth * 2) / 2;
                for (int i = 0; i < count; i++) {
                    // Each centre sits one radius below the top, so the row of dots touches y 0.
                    canvas.drawCircle(startX + (mRadius * 2 + mGapWidth) * i, 0 + mRadius, mRadius, (mCurrentItem == i ? mSelectedPaint : mUnSelectedPaint));
                }
            }
        }
    }


    @Override
    public void setViewPaperAndListener(ViewPager viewPaper, ViewPager.OnPageChangeListener listener) {
        setViewPaper(viewPaper);
        setOnPageChangeListener(listener);
    }

    @Override
    public void resetCurrentItem() {
        // Changes only the index; the highlight moves on whatever draw comes next.
        mCurrentItem = 0;
    }


    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setViewPaper(ViewPager viewPaper) {
        if (viewPaper == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        if (viewPaper.getAdapter() == null) {
            throw new IllegalStateException("ViewPaper does not has adapter instance.");
        }
        mViewPaper = viewPaper;
        // Replaces any listener the pager had and makes this view the single receiver. The wrapper
        // listener gets events only through the three forwarding callbacks below.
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
        // The index is stored before forwarding, so the redraw request and the wrapper both see
        // the new page.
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
