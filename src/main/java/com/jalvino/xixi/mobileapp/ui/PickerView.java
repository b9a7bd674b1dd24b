package com.jalvino.xixi.mobileapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 *
 * The chosen item sits in the middle row, larger and darker; its neighbours shrink and fade
 * towards the edges. Dragging moves the wheel; on release it settles on the nearest item and then
 * calls OnSelectListener with that item's text and its index in the list given to setData.
 * setData shows the first item as chosen and does not call the listener.
 */
public class PickerView extends View {

    /** Rows shown when the height is wrap_content. */
    private static final int VISIBLE_ROWS = 5;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected = 0;
    /** How far the wheel is dragged from the chosen item's resting place, in pixels. */
    private float mMoveLen = 0;
    private float mLastY;
    private float mItemHeight;
    private float mMaxTextSize;
    private float mMinTextSize;
    private Paint mPaint;
    private ValueAnimator mSettleAnimator;
    private OnSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnSelectListener {
        void onSelect(String text, int position);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * 设置数据，null或空列表时不显示内容
     */
    public void setData(List<String> data) {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        // A copy, because callers refill their own list later.
        mDataList = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            float y = centerY + (i - mCurrentSelected) * mItemHeight + mMoveLen;
            float distance = Math.abs(y - centerY);
            if (distance > centerY + mItemHeight) {
                continue;
            }
            // 1 in the middle row, falling to 0 at the top and bottom edges.
            float scale = Math.max(0f, 1f - distance / centerY);
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(i == mCurrentSelected ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            mPaint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mDataList.get(i), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSettleAnimator != null) {
                    mSettleAnimator.cancel();
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // Moving down by more than half a row brings the previous item to the middle, and
                // moving up brings the next one; the wheel stops half a row past either end.
                while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                mMoveLen = Math.max(-mItemHeight / 2, Math.min(mMoveLen, mItemHeight / 2));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    /**
     * Slides the wheel back so the middle item rests in place, then reports it.
     */
    private void settle() {
        mSettleAnimator = ValueAnimator.ofFloat(mMoveLen, 0f);
        mSettleAnimator.setDuration(150);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    performSelect();
                }
            }
        });
        mSettleAnimator.start();
    }

    private void performSelect() {
        if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected), mCurrentSelected);
        }
    }
}
