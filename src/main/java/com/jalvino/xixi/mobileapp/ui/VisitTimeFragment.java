/*
 * Lets the user pick a visit date and a time section from two linked PickerViews, then reports the
 * choice to the host activity. The JSON reply given to newInstance is parsed in onViewCreated.
 * Each date's name fills the first picker, and the first date's sections fill the second. Choosing
 * a date rebuilds the section list and resets the section to that date's first one; choosing a
 * section records its time and name. The confirm button fades the view out, then calls the host,
 * which onAttach requires to implement OnFragmentInteractionListener.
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
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.net.responses.VisitTimeResponse;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * 求上门时间选择时间碎片类
 *
 */
public class VisitTimeFragment extends Fragment {

    // 求上门时间请求接口响应对象
    private String visitTimeResponse;
    /**
     * Parsed entities in the same order as the picker texts, so a picker position indexes them
     * directly. mSectionEntityList is replaced by initSectionList each time a date is chosen.
     */
    private List<VisitTimeResponse.DateEntity> mDateEntityList;
    private List<VisitTimeResponse.SectionsEntity> mSectionEntityList;

    private PickerView.OnSelectListener sectionPickerListener;
    private PickerView.OnSelectListener datePickerListener;
    private PickerView datePicker, sectionPicker;  //时间选择控件
    private Button confirmBtn;  //按钮

    /**
     * date and section are joined as "date section" for the value sent to the host, and dateDesc
     * and sectionDesc are joined for the display text. All start empty, so a confirm with nothing
     * loaded sends a single space for each.
     */
    private String date = "", section = "";   //设置界面上面的文字
    private String dateDesc = "", sectionDesc = "";   //传递到界面上的文字

    private OnFragmentInteractionListener mListener;

    /**
     * Texts handed to the pickers; initData and initSectionList clear these lists and refill them
     * in place.
     */
    private ArrayList<String> mDateList = new ArrayList<String>();   //初始化数据
    private ArrayList<String> mSectionList = new ArrayList<String>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param visitTimeResponse 请求时间的字符串
     * @return A new instance of fragment VisitTimeFragment.
     */
    public static VisitTimeFragment newInstance(String visitTimeResponse) {
        // The raw JSON travels in the arguments under "visitTimeResponse" and is read back in
        // initData.
        VisitTimeFragment fragment = new VisitTimeFragment();
        Bundle args = new Bundle();
        args.putString("visitTimeResponse", visitTimeResponse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A public no-argument constructor is needed for the system to recreate the fragment;
     * newInstance is the way to pass data.
     */
    public VisitTimeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_visit_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs first so the pickers receive filled lists and the starting date and
        // section are already chosen.
        initData();
        initView(view);
    }

    private void initView(final View view) {
        //初始化控件
        datePicker = (PickerView)view.findViewById(R.id.datePicker);
        sectionPicker = (PickerView)view.findViewById(R.id.sectionPicker);
        confirmBtn = (Button)view.findViewById(R.id.confirmBtn);
        //一级条目的监听
        datePickerListener = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                // Picker positions line up with mDateEntityList because mDateList was built in the
                // same order. Example: choosing position 1 takes the second date's value and name,
                // then refills the second picker with that date's sections.
                if (position < mDateEntityList.size()) {
                    VisitTimeResponse.DateEntity dateEntity = mDateEntityList.get(position);
                    if (dateEntity != null) {
                        date = dateEntity.date;
                        dateDesc = dateEntity.dateName;
                        initSectionList(position);
                        // The second picker is given the list that initSectionList just refilled.
                        sectionPicker.setData(mSectionList);
                    }
                }
            }
        };
        //二级条目的监听
        sectionPickerListener = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                // Records the chosen section's time and name only when the position falls within
                // the current date's sections.
                if (position < mSectionEntityList.size()) {
                    VisitTimeResponse.SectionsEntity sectionsEntity = mSectionEntityList.get(position);
                    if (sectionsEntity != null) {
                        section = sectionsEntity.sectionTime;
                        sectionDesc = sectionsEntity.sectionName;
                    }
                }
            }
        };
        datePicker.setData(mDateList);
        sectionPicker.setData(mSectionList);
        datePicker.setOnSelectListener(datePickerListener);
        sectionPicker.setOnSelectListener(sectionPickerListener);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (view != null) {   //动画效果以及用于回调主界面操作
                    // A 400 ms fade-out; the host is called only when the animation ends, with the
                    // values chosen at that moment.
                    YoYo.with(Techniques.FadeOutDown)
                            .duration(400)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Example: date value D with section value S gives "D S" as
                                    // the value, and the two names joined by a space give the
                                    // display text.
                                    String dataTime = date + " " + section;
                                    // A fragment detached during the fade has no listener left to
                                    // tell.
                                    if (mListener != null) {
                                        mListener.onFragmentInteraction(dataTime, dateDesc + " " + sectionDesc);
                                    }

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).playOn(view);
                } else {
                    // Without a root view the host gets two empty strings and no animation.
                    mListener.onFragmentInteraction("", "");
                }
            }
        });
    }

    private void initData() {
        // Clearing first keeps a re-created view from adding every date a second time, since these
        // lists outlive the view.
        mDateList.clear();
        mSectionList.clear();
        // Relies on the arguments that newInstance sets; a null string skips parsing and leaves
        // both pickers empty.
        visitTimeResponse = getArguments().getString("visitTimeResponse");
        if (visitTimeResponse != null) {
            VisitTimeResponse visitTimeResp = JsonMapper.fromJson(visitTimeResponse, VisitTimeResponse.class);
            initDateList(visitTimeResp);
        }
    }

    /**
     * 初始化日期List
     *
     */
    public void initDateList(VisitTimeResponse visitTimeResp) {
        if (visitTimeResp != null && visitTimeResp.result != null) {
            // Also kept for the date listener, which looks up the entity by picker position.
            mDateEntityList = visitTimeResp.result.date;
            if (mDateEntityList != null) {
                for (int i = 0; i < mDateEntityList.size(); i++) {
                    VisitTimeResponse.DateEntity dateEntity = mDateEntityList.get(i);
                    mDateList.add(dateEntity.dateName);
                    // Only the first date fills the section list at start, so the second picker
                    // opens with that date's sections. The first picker shows this date as chosen,
                    // so it stands until the picker moves.
                    if (i == 0) {
                        date = dateEntity.date;
                        dateDesc = dateEntity.dateName;
                        initSectionList(i);
                    }
                }
            }
        }
    }

    /**
     * 初始化小时段
     */
    private void initSectionList(int position) {
        // Cleared so that only the chosen date's sections remain in the second picker.
        mSectionList.clear();
        // The second picker shows the first section of the list as chosen, so that section stands
        // until the picker moves; a date without sections leaves none.
        section = "";
        sectionDesc = "";
        VisitTimeResponse.DateEntity dateEntity = mDateEntityList.get(position);
        // Replaced so the section listener indexes the current date's sections; it is null when
        // the date has none.
        mSectionEntityList = dateEntity.sections;
        if (dateEntity != null && dateEntity.sections != null) {
            for (int j = 0; j < dateEntity.sections.size(); j++) {
                mSectionList.add(dateEntity.sections.get(j).sectionName);
                if (j == 0) {
                    section = dateEntity.sections.get(j).sectionTime;
                    sectionDesc = dateEntity.sections.get(j).sectionName;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the listener fails here, with its name in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a fade that ends after detaching finds no listener.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * dateTime is the "date section" value and desc the matching display text.
         */
        public void onFragmentInteraction(String dateTime, String desc);
    }

}
