// Stand-in for the handmark Android-PullToRefresh library's PullToRefreshBase
// (com.handmark.pulltorefresh.library), which no registry serves: a small working replacement with
// just the members the app calls. It wraps a refreshable view (XML children go into it); a drag
// down at its top (or, in Mode.BOTH, up at its bottom) shows an indicator text, and a release past
// the threshold turns it into 正在刷新.../正在加载... and calls onRefresh. The indicator stays until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Pull down at the top only (the default). */
        PULL_FROM_START,
        /** Pull down at the top and up at the bottom. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String PULL_FROM_START_LABEL = "下拉刷新";
    private static final String RELEASE_FROM_START_LABEL = "松开刷新";
    private static final String REFRESHING_FROM_START_LABEL = "正在刷新...";
    private static final String PULL_FROM_END_LABEL = "上拉加载更多";
    private static final String RELEASE_FROM_END_LABEL = "松开加载";
    private static final String REFRESHING_FROM_END_LABEL = "正在加载...";

    private final TextView mHeaderIndicator;
    private final FrameLayout mRefreshableViewWrapper;
    private final T mRefreshableView;
    private final TextView mFooterIndicator;
    private final int mTouchSlop;
    private final int mThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mDraggingFromStart;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());

        mHeaderIndicator = createIndicator(context);
        mFooterIndicator = createIndicator(context);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The XML attributes are shared with the refreshable view (divider, fillViewport, ...);
        // the id, the visibility and the padding stay with this wrapper.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableViewWrapper.addView(mRefreshableView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        super.addView(mHeaderIndicator, -1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableViewWrapper, -1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterIndicator, -1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that is refreshed; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its start, so a drag down starts a pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its end, so a drag up starts a pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final boolean isHeaderShown() {
        return mHeaderIndicator.getVisibility() == View.VISIBLE;
    }

    public final boolean isFooterShown() {
        return mFooterIndicator.getVisibility() == View.VISIBLE;
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderIndicator.setVisibility(View.GONE);
            mFooterIndicator.setVisibility(View.GONE);
        }
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Children declared in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkForPull(event.getY() - mInitialY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch (e.g. over an empty view): keep the
                // gesture, so a pull works there too.
                mInitialY = event.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkForPull(event.getY() - mInitialY);
                }
                if (mBeingDragged) {
                    showPull(event.getY() - mInitialY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    float distance = mDraggingFromStart ? event.getY() - mInitialY : mInitialY - event.getY();
                    if (distance >= mThreshold) {
                        startRefreshing();
                    } else {
                        mHeaderIndicator.setVisibility(View.GONE);
                        mFooterIndicator.setVisibility(View.GONE);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    mHeaderIndicator.setVisibility(View.GONE);
                    mFooterIndicator.setVisibility(View.GONE);
                }
                return true;
            default:
                return true;
        }
    }

    private void checkForPull(float dy) {
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mBeingDragged = true;
            mDraggingFromStart = true;
        } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mBeingDragged = true;
            mDraggingFromStart = false;
        }
    }

    private void showPull(float dy) {
        float distance = mDraggingFromStart ? dy : -dy;
        TextView indicator = mDraggingFromStart ? mHeaderIndicator : mFooterIndicator;
        if (mDraggingFromStart) {
            indicator.setText(distance >= mThreshold ? RELEASE_FROM_START_LABEL : PULL_FROM_START_LABEL);
        } else {
            indicator.setText(distance >= mThreshold ? RELEASE_FROM_END_LABEL : PULL_FROM_END_LABEL);
        }
        indicator.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
    }

    private void startRefreshing() {
        mRefreshing = true;
        if (mDraggingFromStart) {
            mHeaderIndicator.setText(REFRESHING_FROM_START_LABEL);
            mHeaderIndicator.setVisibility(View.VISIBLE);
            mFooterIndicator.setVisibility(View.GONE);
        } else {
            mFooterIndicator.setText(REFRESHING_FROM_END_LABEL);
            mFooterIndicator.setVisibility(View.VISIBLE);
            mHeaderIndicator.setVisibility(View.GONE);
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        indicator.setPadding(padding, padding, padding, padding);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicator.setTextColor(Color.DKGRAY);
        indicator.setVisibility(View.GONE);
        return indicator;
    }
}
