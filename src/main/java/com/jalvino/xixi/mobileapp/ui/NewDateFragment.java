/*
 * Shows one or two wheel pickers for choosing a day and a two-hour time slot, then fades the view
 * out and hands the chosen text to the host activity. The type given to newInstance travels
 * through the fragment arguments and is read in initData. initData builds every picker list before
 * findView binds the lists to the views. In receive mode the first picker lists today and the next
 * two days, and choosing today swaps the second picker to the slots still open; in send mode only
 * the slot picker is shown. The two select listeners store the current texts in shared fields,
 * which the OK button reads once its animation ends.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jalvino.xixi.mobileapp.R;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NewDateFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NewDateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewDateFragment extends Fragment {
    /**
     * Set to the host activity in onAttach and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private PickerView picker1;
    private PickerView picker2;
    private Button btnOk;
    private ArrayList<String> mMonthData;
    private ArrayList<String> mDayData;
    /**
     * Starts as the same six slots as mDayData; initData removes the ones that have already begun
     * today, so it can end up with no real slot and only the OUT_TIME entry.
     */
    private ArrayList<String> mTodayData;
    private ArrayList<String> mSendDayData;
    private PickerView.OnSelectListener pickerListener1;
    private PickerView.OnSelectListener pickerListener2;
    /**
     * Latest picker texts. Only the select listeners assign them, so they stay empty until a
     * selection is reported, and the result then lacks that part.
     */
    private String monthString = "";
    private String dayString = "";
    private static final String OUT_TIME = "当前已超过工作时间";
    /**
     * Read from the arguments in initData. findView uses the send layout for any value other than
     * TYPE_RECEIVE, while onAnimationEnd treats any value other than TYPE_SEND as receive.
     */
    private int mType;
    public static final int TYPE_RECEIVE = 0;
    public static final int TYPE_SEND = 1;

    /**
     * Returns a new instance of this fragment for the given type.
     */
    public static NewDateFragment newInstance(int type) {
        // The type goes into the arguments bundle under "type" so initData can read it back; a
        // fragment built with the bare constructor has no arguments bundle for initData to read.
        NewDateFragment fragment = new NewDateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NewDateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_date, container, false);
    }

    /**
     * Zero-pads single-digit values to two digits, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String formatTime(int t) {
        if (t >= 10) {
            return "" + t;
        } else
            return "0" + t;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first: findView reads mType and passes the lists it builds to the
        // pickers.
        initData();

        findView(view);
    }

    private void findView(final View view) {
        picker1 = (PickerView) view.findViewById(R.id.month_pv);
        picker2 = (PickerView) view.findViewById(R.id.day_pv);
        btnOk = (Button) view.findViewById(R.id.btn_end_select_date);
        pickerListener1 = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // Position 0 of mMonthData is today, so only that entry gets the trimmed slot
                // list; the other two days offer all six slots.
                if (pos == 0) {
                    picker2.setData(mTodayData);
                } else {
                    picker2.setData(mDayData);
                }
                monthString = text;
            }
        };
        pickerListener2 = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                dayString = text;
            }
        };

        if (mType == TYPE_RECEIVE) {
            picker1.setVisibility(View.VISIBLE);
            picker2.setVisibility(View.VISIBLE);
            picker1.setData(mMonthData);
            picker2.setData(mDayData);

            picker1.setOnSelectListener(pickerListener1);
            picker2.setOnSelectListener(pickerListener2);
        } else {
            // Send mode hides the day picker entirely, so the result is just the slot text.
            picker1.setVisibility(View.GONE);
            picker2.setVisibility(View.VISIBLE);
            picker2.setData(mSendDayData);
            picker2.setOnSelectListener(pickerListener2);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view != null) {
                    // The fade-out plays on the fragment's root view, and the result is reported
                    // only when the 400 ms animation ends, not on the click itself.
                    YoYo.with(Techniques.FadeOutDown)
                            .duration(400)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    String s;
                                    if (mType == TYPE_SEND) {
                                        s = dayString;
                                    } else {
                                        // The receive result joins the two picker texts with a
                                        // slash, e.g. the day label, "/", then "14:00-16:00".
                                        s = monthString + "/" + dayString;
                                    }
                                    // mListener is cleared in onDetach; a fragment that detaches
                                    // during the 400 ms animation reports nothing.
                                    if (mListener != null) {
                                        mListener.onFragmentInteraction(s, mType);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).playOn(view);
                }
            }
        });
    }

    private void initData() {
        mType = getArguments().getInt("type");
        mMonthData = new ArrayList<>();
        // Double-brace initialisation creates anonymous ArrayList subclasses, each holding the six
        // two-hour slots from 08:00 to 20:00.
        mDayData = new ArrayList<String>() {
            {
                add("08:00-10:00");
                add("10:00-12:00");
                add("12:00-14:00");
                add("14:00-16:00");
                add("16:00-18:00");
                add("18:00-20:00");
            }
        };
        mTodayData = new ArrayList<String>() {
            {
                add("08:00-10:00");
                add("10:00-12:00");
                add("12:00-14:00");
                add("14:00-16:00");
                add("16:00-18:00");
                add("18:00-20:00");
            }
        };
        // Send mode offers one extra option ahead of the same six slots.
        mSendDayData = new ArrayList<String>() {
            {
                add("到达即送");
                add("08:00-10:00");
                add("10:00-12:00");
                add("12:00-14:00");
                add("14:00-16:00");
                add("16:00-18:00");
                add("18:00-20:00");
            }
        };

        // Drop today's time slots that have already started
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Before 08:00 nothing is removed. Each later branch removes one slot from the front for
        // every slot that has started, e.g. at hour 13 three removals leave 14:00-16:00,
        // 16:00-18:00 and 18:00-20:00.
        if (hour >= 8) {
            if (hour < 10) {
                mTodayData.remove(0);
            } else if (hour < 12) {
                for (int j = 0; j < 2; j++) {
                    mTodayData.remove(0);
                }
            } else if (hour < 14) {
                for (int j = 0; j < 3; j++) {
                    mTodayData.remove(0);
                }
            } else if (hour < 16) {
                for (int j = 0; j < 4; j++) {
                    mTodayData.remove(0);
                }
            } else if (hour < 18) {
                for (int j = 0; j < 5; j++) {
                    mTodayData.remove(0);
                }
            } else {
                // From 18:00 on every slot has started, so all six are removed and OUT_TIME
                // becomes the only entry for today.
                for (int j = 0; j < 6; j++)
                    mTodayData.remove(0);
                mTodayData.add(OUT_TIME);
            }
        }

        String week = "";
        // Builds three day entries: today, tomorrow and the day after.
        for (int k = 0; k < 3; k++) {
            calendar.add(Calendar.DATE, k);
            String month = formatTime(calendar.get(Calendar.MONTH) + 1) + "月"
                    + formatTime(calendar.get(Calendar.DAY_OF_MONTH)) + "日";
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Resetting to the current time after reading means each pass adds k to today rather
            // than to the previous date; without the reset the offsets would add up to 0, 1 and 3
            // days.
            calendar = Calendar.getInstance();
            if (dayOfWeek == Calendar.SUNDAY) {
                week = "星期天";
            } else if (dayOfWeek == Calendar.MONDAY) {
                week = "星期一";
            } else if (dayOfWeek == Calendar.TUESDAY) {
                week = "星期二";
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                week = "星期三";
            } else if (dayOfWeek == Calendar.THURSDAY) {
                week = "星期四";
            } else if (dayOfWeek == Calendar.FRIDAY) {
                week = "星期五";
            } else if (dayOfWeek == Calendar.SATURDAY) {
                week = "星期六";
            } else if (dayOfWeek == 8) {
                week = "星期天";
            } else if (dayOfWeek == 9) {
                week = "星期一";
            }
            // Each entry is the zero-padded month and day label, two spaces, then the weekday
            // name.
            mMonthData.add(month + "  " + week);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise the cast fails and is rethrown with
            // the activity named in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops a detached fragment from calling into its old activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * date is the text built in onAnimationEnd, and type echoes mType so one host can tell the
         * two modes apart.
         */
        void onFragmentInteraction(String date,int type);
    }

}
