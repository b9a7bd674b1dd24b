/*
 * Shows one clothing item's image, name, current price and struck-through original price, and
 * turns touches on its root view into requests to the host. Item data arrives in newInstance's
 * arguments and is copied into fields in onCreate. showData draws it once onCreateView has found
 * the views, and updateDisplayData later swaps in another item in place. A tap reports a close,
 * and a horizontal fling reports the current position so the host can supply a neighbour and
 * answer through setLastOrFirstPosition. Nothing is reported until setListener has been called.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

/**
 * 衣物详情浮层：显示一件衣物的大图、名称和价格
 *
 * A tap closes it, a swipe to the right asks the host for the previous item and a swipe to the
 * left for the next one (onFragmentSwipeLeft / onFragmentSwipeRight with the current position).
 */
public class ShowClothDetailDialogFragment extends Fragment {

    /**
     * Minimum horizontal travel of a fling, in raw pixels rather than dp, so the finger distance
     * needed is physically shorter on denser screens.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;

    private int mPosition;
    private int mClothId;
    private String mClothName;
    private float mCurPrice;
    private float mOriPrice;
    private String mUrl;

    private ImageView clothImage;
    private TextView clothNameText, curPriceText, oriPriceText;
    private OnFragmentInteractionListener mListener;

    /**
     * The values go into the arguments bundle rather than into fields so that the framework can
     * restore them when it recreates the fragment through the empty constructor.
     */
    public static ShowClothDetailDialogFragment newInstance(int position, int clothId, String clothName,
                                                            float curPrice, float oriPrice, String url) {
        ShowClothDetailDialogFragment fragment = new ShowClothDetailDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("clothId", clothId);
        args.putString("clothName", clothName);
        args.putFloat("curPrice", curPrice);
        args.putFloat("oriPrice", oriPrice);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowClothDetailDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field keeps its default: zero position and prices, and null name
        // and url. If updateDisplayData ran before this point, these values replace what it set.
        if (args != null) {
            mPosition = args.getInt("position");
            mClothId = args.getInt("clothId");
            mClothName = args.getString("clothName");
            mCurPrice = args.getFloat("curPrice");
            mOriPrice = args.getFloat("oriPrice");
            mUrl = args.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_cloth_detail_dialog, container, false);
        clothImage = (ImageView) view.findViewById(R.id.cloth_detail_image);
        clothNameText = (TextView) view.findViewById(R.id.cloth_detail_name);
        curPriceText = (TextView) view.findViewById(R.id.cloth_detail_cur_price);
        oriPriceText = (TextView) view.findViewById(R.id.cloth_detail_ori_price);
        // setFlags replaces all paint flags, so anti-aliasing has to be set again along with the
        // strike-through.
        oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the detector's result true, so the touch
                // listener keeps receiving the rest of the gesture; otherwise taps and flings
                // would never be seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    // false is passed for exitApp, so the host is asked only to close this view.
                    mListener.onFragmentInteraction(false);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // A fling counts only when it travels more than 100 pixels sideways and more
                // sideways than vertically. Example: dx = 150 and dy = 40 is a rightward swipe and
                // calls onFragmentSwipeLeft, while dx = -80 is ignored.
                if (mListener != null && Math.abs(dx) > SWIPE_MIN_DISTANCE
                        && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    if (dx > 0) {
                        mListener.onFragmentSwipeLeft(mPosition);
                    } else {
                        mListener.onFragmentSwipeRight(mPosition);
                    }
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        showData();
        return view;
    }

    private void showData() {
        clothNameText.setText(mClothName);
        // The prices are joined as floats, so 40f shows as ￥40.0 and 39.9f as ￥39.9.
        curPriceText.setText("￥" + mCurPrice);
        oriPriceText.setText("￥" + mOriPrice);
        ApplicationUtil.loadImageView(mUrl, clothImage);
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The host calls this after a swipe: true means there is no item further in that direction.
     */
    public void setLastOrFirstPosition(boolean atEnd) {
        // getActivity() is null once the fragment is detached, so a late answer from the host
        // shows nothing.
        if (atEnd && getActivity() != null) {
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateDisplayData(int position, int clothId, String name, float curPrice, float oriPrice, String url) {
        mPosition = position;
        mClothId = clothId;
        mClothName = name;
        mCurPrice = curPrice;
        mOriPrice = oriPrice;
        mUrl = url;
        // Before onCreateView the views have not been found; the stored values are drawn when the
        // view is created.
        if (getView() != null) {
            showData();
        }
    }

    /**
     * This interface must be implemented by the host that shows this fragment.
     */
    public interface OnFragmentInteractionListener {
        /** Asks the host to close the detail view. */
        void onFragmentInteraction(boolean exitApp);

        /** Asks for the item before index. */
        void onFragmentSwipeLeft(int index);

        /** Asks for the item after index. */
        void onFragmentSwipeRight(int index);
    }
}
