/*
 * Lays out the adapter's rows in one horizontal strip and scrolls it by changing its own scroll
 * offset. setAdapter and the adapter's data observer set a rebuild flag, which makes the next
 * onMeasure ask the adapter for every row. onLayout then places the rows left to right and records
 * how far the strip can scroll. Touches go to a GestureDetector that drags, flings through a
 * Scroller stepped by computeScroll, and maps taps to rows. Every scroll position passes through
 * scrollWithin, which keeps it between 0 and mMaxScrollX.
 */
package com.jalvino.xixi.mobileapp.ui.customView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的列表控件
 *
 * Every adapter row is laid out side by side and the view scrolls itself horizontally. Rows are
 * rebuilt when the adapter's data changes; the lists shown here are short, so rows are not
 * recycled. A tap on a row calls the OnItemClickListener with that row's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts true so that the first measure builds the rows.
     */
    private boolean mRebuildChildren = true;
    /**
     * Furthest scrollX allowed, recomputed on every layout; it is 0 when all rows fit.
     */
    private int mMaxScrollX = 0;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rows are rebuilt on the next measure rather than here, so several changes before the
            // next layout cost one rebuild.
            mRebuildChildren = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mRebuildChildren = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Without this, the old adapter would keep triggering rebuilds of this view.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Rows are removed before rebuilding, so the new adapter is never handed the old adapter's
        // rows as convertView.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mRebuildChildren = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // This list has no selection, only clicks.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // This list has no selection, only clicks.
    }

    /**
     * Asks the adapter for every row again, handing back the old row of the same position for
     * reuse.
     */
    private void rebuildChildren() {
        // The rows are copied first because removeAllViewsInLayout empties the child list.
        List<View> oldChildren = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            oldChildren.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Row i gets back the old row at i, and old rows past the new count are dropped.
            // Example: with 5 old rows and a count of 3, rows 0 to 2 are reused.
            View convertView = i < oldChildren.size() ? oldChildren.get(i) : null;
            View child = mAdapter.getView(i, convertView, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds the row without requesting another layout, which matters
            // because this runs inside onMeasure.
            addViewInLayout(child, -1, params, true);
        }
        mRebuildChildren = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRebuildChildren) {
            rebuildChildren();
        }
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is enforced. wrap_content and match_parent both measure unbounded, so
            // each of those rows takes its natural width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Example: rows 100, 120 and 80 wide with 10 px padding on each side want 320; under an
        // exact 300 spec the view is 300 wide and the rest scrolls.
        setMeasuredDimension(resolveSize(totalWidth + paddingH, widthMeasureSpec),
                resolveSize(maxHeight + paddingV, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        // Example: rows ending at x = 310, plus 10 px of right padding, in a 300 px wide view give
        // mMaxScrollX = 20.
        mMaxScrollX = Math.max(0, childLeft + getPaddingRight() - (right - left));
        // When the rows shrink, the current offset may lie past the new end, so it is pulled back.
        if (getScrollX() > mMaxScrollX) {
            scrollTo(mMaxScrollX, 0);
        }
    }

    private void scrollWithin(int x) {
        scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
    }

    @Override
    public void computeScroll() {
        // Runs while drawing. Each step of a fling moves the strip and asks for another frame
        // until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollWithin(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch, even those a row consumes, so drags over a row
        // still scroll the list.
        boolean handled = mGestureDetector.onTouchEvent(ev);
        // The event counts as handled when either the rows or the detector used it.
        return super.dispatchTouchEvent(ev) | handled;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling, and returning true lets the detector follow the
            // gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // A horizontal drag belongs to this list, not to a scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current x, so moving the finger left raises
            // scrollX and the rows follow the finger.
            scrollWithin(getScrollX() + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated for the same reason as in onScroll; the fling is bounded to
            // 0..mMaxScrollX, with y fixed at 0.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Child bounds are in content coordinates, so the tap's x gets the scroll offset
            // added; y needs nothing because scrollY stays 0.
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    // The child index equals the adapter position because rows are added in
                    // adapter order.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            // A tap in the padding or below the rows selects nothing.
            return false;
        }
    };
}
