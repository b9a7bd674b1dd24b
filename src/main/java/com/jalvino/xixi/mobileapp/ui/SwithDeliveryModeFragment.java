/*
 * Shows a delivery-mode picker with up to four options, built from a list of WashModeToTransmit
 * entries passed in the fragment arguments. newInstance stores the list in a Bundle, onCreate
 * reads it back, and onCreateView shows one row for each entry whose id is 1 to 4, filling in its
 * title, description and discount. The four check boxes act as a single choice: checking one
 * clears the other three and reports the matching entry to the host through selectDeliveryType.
 * The host must implement OnFragmentInteractionListener, which onAttach checks, and must be a
 * ConfirmOrderActivity whose type field preselects a box after every listener is attached.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.Model.WashModeToTransmit;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SwithDeliveryModeFragment #newInstance} factory method to
 * create an instance of this fragment.
 */
public class SwithDeliveryModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ImageView backImage = null;
    private CheckBox cabinetCheckBox = null;
    private CheckBox visitCheckBox = null;
    private CheckBox expressCheckBox = null;
    private CheckBox shopCheckBox = null;
    /**
     * Starts as an empty list, so if the fragment is created without arguments, the loop in
     * onCreateView runs zero times and no option rows are shown.
     */
    private List<WashModeToTransmit> washModeToTransmitList = new ArrayList<>();
    private String mParam1;
    private String mParam2;
    private RelativeLayout cabinetRelative = null;
    private RelativeLayout visitRelative = null;
    private RelativeLayout expressRelative = null;
    private RelativeLayout shopRelative = null;
    private TextView cabinetTipText = null;
    private TextView visitTipText = null;
    private TextView expressTipText = null;
    private TextView shopTipText = null;
    private TextView cabinetTitleText = null;
    private TextView visitTitleText = null;
    private TextView expressTitleText = null;
    private TextView shopTitleText = null;
    private TextView cabinetDiscountText;
    private TextView visitDiscountText;
    private TextView expressDiscountText;

    /**
     * Set in onAttach and cleared in onDetach; every selection and close event goes through it.
     */
    private OnFragmentInteractionListener mListener;
    private FrameLayout backgroundLayout;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1_list
     * @param param2
     * @return A new instance of fragment SwithDeliveryModeFragment.
     */
    public static SwithDeliveryModeFragment newInstance(List<WashModeToTransmit> param1_list, String param2) {
        SwithDeliveryModeFragment fragment = new SwithDeliveryModeFragment();
        Bundle args = new Bundle();
        // The list is cast to ArrayList before it is stored, so the caller must pass an ArrayList
        // whose elements are Parcelable, or this line throws ClassCastException.
        args.putParcelableArrayList(ARG_PARAM1, (ArrayList<? extends Parcelable>) param1_list);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SwithDeliveryModeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Replaces the empty default list with the one stored by newInstance.
            washModeToTransmitList = getArguments().getParcelableArrayList(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_swith_delivery_mode, container, false);

        backImage = (ImageView) view.findViewById(R.id.switch_back);
        cabinetCheckBox = (CheckBox) view.findViewById(R.id.cabinet_check_box);
        visitCheckBox = (CheckBox) view.findViewById(R.id.visit_check_box);
        expressCheckBox = (CheckBox) view.findViewById(R.id.express_check_box);
        shopCheckBox = (CheckBox) view.findViewById(R.id.shop_check_box);

        cabinetRelative = (RelativeLayout) view.findViewById(R.id.cabinet_mode_relative);
        visitRelative = (RelativeLayout) view.findViewById(R.id.visit_mode_relative);
        expressRelative = (RelativeLayout) view.findViewById(R.id.express_mode_relative);
        shopRelative = (RelativeLayout) view.findViewById(R.id.shop_mode_relative);

        cabinetDiscountText = (TextView) view.findViewById(R.id.cabinetDiscountText);
        visitDiscountText = (TextView) view.findViewById(R.id.visitDiscountText);
        expressDiscountText = (TextView) view.findViewById(R.id.expressDiscountText);

        cabinetTipText = (TextView) view.findViewById(R.id.cabinet_tip_text);
        visitTipText = (TextView) view.findViewById(R.id.visit_tip_text);
        expressTipText = (TextView) view.findViewById(R.id.express_tip_text);
        shopTipText = (TextView) view.findViewById(R.id.shop_tip_text);

        cabinetTitleText = (TextView) view.findViewById(R.id.cabinet_title_text);
        visitTitleText = (TextView) view.findViewById(R.id.visit_title_text);
        expressTitleText = (TextView) view.findViewById(R.id.express_title_text);
        shopTitleText = (TextView) view.findViewById(R.id.shop_title_text);

        backgroundLayout = (FrameLayout) view.findViewById(R.id.backgroundLayout);

        backgroundLayout.setOnClickListener(this);

        // The cabinet, visit and express rows start hidden, and only rows that have a matching
        // entry are shown again. The shop row is not hidden here, so it keeps the visibility set
        // in the layout.
        cabinetRelative.setVisibility(View.GONE);
        visitRelative.setVisibility(View.GONE);
        expressRelative.setVisibility(View.GONE);

        // Entries are matched by id: 1 is cabinet, 2 is visit, 3 is express and 4 is shop. Any
        // other id is ignored. If two entries share an id, the later one overwrites the texts of
        // the earlier one.
        for (WashModeToTransmit washMode: washModeToTransmitList) {
            if (washMode.id==1) {
                cabinetRelative.setVisibility(View.VISIBLE);
                cabinetTitleText.setText(washMode.deliveryName);
                // The tip is set only when a description is present. For a description "2 hours"
                // the label reads "(2 hours)". With no description, the label keeps its layout
                // text.
                if(washMode.deliveryDesc != null && !washMode.deliveryDesc.equals("")) {
                    cabinetTipText.setText("("+ washMode.deliveryDesc +")");
                }
                // A discount label is shown only for a positive amount, written between 立减 and 元.
                // A zero or negative amount hides the label. The shop row has no discount label,
                // so its discount is never shown.
                if (washMode.discountMoney > 0) {
                    cabinetDiscountText.setVisibility(View.VISIBLE);
                    cabinetDiscountText.setText("立减"+ washMode.discountMoney + "元");
                } else {
                    cabinetDiscountText.setVisibility(View.GONE);
                }
            } else if (washMode.id==2) {
                visitRelative.setVisibility(View.VISIBLE);
                visitTitleText.setText(washMode.deliveryName);
                if(washMode.deliveryDesc != null && !washMode.deliveryDesc.equals("")) {
                    visitTipText.setText("("+ washMode.deliveryDesc +")");
                }
                if (washMode.discountMoney > 0) {
                    visitDiscountText.setVisibility(View.VISIBLE);
                    visitDiscountText.setText("立减"+ washMode.discountMoney + "元");
                } else {
                    visitDiscountText.setVisibility(View.GONE);
                }
            } else if (washMode.id==3) {
                expressRelative.setVisibility(View.VISIBLE);
                expressTitleText.setText(washMode.deliveryName);
                if(washMode.deliveryDesc != null && !washMode.deliveryDesc.equals("")) {
                    expressTipText.setText("("+ washMode.deliveryDesc +")");
                }
                if (washMode.discountMoney > 0) {
                    expressDiscountText.setVisibility(View.VISIBLE);
                    expressDiscountText.setText("立减"+ washMode.discountMoney + "元");
                } else {
                    expressDiscountText.setVisibility(View.GONE);
                }
            } else if (washMode.id==4) {
                shopRelative.setVisibility(View.VISIBLE);
                shopTitleText.setText(washMode.deliveryName);
                if(washMode.deliveryDesc != null && !washMode.deliveryDesc.equals("")) {
                    shopTipText.setText("("+ washMode.deliveryDesc +")");
                }
            }
        }

        // Tapping a row selects its box through performClick, which does not go through the box's
        // touch listener. Tapping a row whose box is already checked does nothing, so the row can
        // never uncheck its box. The shop row gets no such listener, so shop is chosen only
        // through its own box.
        cabinetRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cabinetCheckBox.isChecked()) {
                    cabinetCheckBox.performClick();
                }
            }
        });

        visitRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!visitCheckBox.isChecked()) {
                    visitCheckBox.performClick();
                }
            }
        });

        expressRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expressCheckBox.isChecked()) {
                    expressCheckBox.performClick();
                }
            }
        });

        // Returning true while checked consumes the touch, so the user cannot uncheck the selected
        // box by tapping it. An unchecked box returns false and toggles on normally. Together with
        // the checked-change listeners, this makes the four boxes behave like radio buttons.
        cabinetCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return cabinetCheckBox.isChecked();
            }
        });

        // Only a change to checked does any work. Each setChecked(false) below calls that box's
        // own listener with false, which returns at once, so the calls do not loop.
        cabinetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置选中为自取模式
                    visitCheckBox.setChecked(false);
                    expressCheckBox.setChecked(false);
                    shopCheckBox.setChecked(false);
                    // The host is notified once for each entry with id 1. If there is no such
                    // entry, the box stays checked but nothing is sent.
                    for (WashModeToTransmit washMode:washModeToTransmitList) {
                        if (washMode.id==1) {
                            mListener.selectDeliveryType(1,washMode.deliveryName,washMode.deliveryDesc,washMode.limitedPrice,washMode.discountMoney,washMode.tips);
                        }
                    }
                }
            }
        });

        visitCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return visitCheckBox.isChecked();
            }
        });

        // Same pattern as the cabinet box: clears the other three boxes and reports each entry
        // with id 2.
        visitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置选中为上门模式
                    cabinetCheckBox.setChecked(false);
                    expressCheckBox.setChecked(false);
                    shopCheckBox.setChecked(false);
                    for (WashModeToTransmit washMode:washModeToTransmitList) {
                        if (washMode.id==2) {
                            mListener.selectDeliveryType(2,washMode.deliveryName,washMode.deliveryDesc,washMode.limitedPrice,washMode.discountMoney,washMode.tips);
                        }
                    }
                }
            }
        });

        // Consumes touches while checked, as for the cabinet box, so the express choice cannot be
        // cleared by tapping it.
        expressCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return expressCheckBox.isChecked();
            }
        });

        // Clears the other three boxes and reports each entry with id 3 through
        // selectDeliveryType.
        expressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置选中为快递模式
                    cabinetCheckBox.setChecked(false);
                    visitCheckBox.setChecked(false);
                    shopCheckBox.setChecked(false);
                    for (WashModeToTransmit washMode:washModeToTransmitList) {
                        if (washMode.id==3) {
                            mListener.selectDeliveryType(3,washMode.deliveryName,washMode.deliveryDesc,washMode.limitedPrice,washMode.discountMoney,washMode.tips);
                        }
                    }
                }
            }
        });

        shopCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return shopCheckBox.isChecked();
            }
        });

        // Clears the other three boxes and reports each entry with id 4. Shop entries carry the
        // same limitedPrice, discountMoney and tips fields to the host, even though this row shows
        // no discount label.
        shopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置选中为店铺自取模式
                    cabinetCheckBox.setChecked(false);
                    visitCheckBox.setChecked(false);
                    expressCheckBox.setChecked(false);
                    for (WashModeToTransmit washMode:washModeToTransmitList) {
                        if (washMode.id==4) {
                            mListener.selectDeliveryType(4,washMode.deliveryName,washMode.deliveryDesc,washMode.limitedPrice,washMode.discountMoney,washMode.tips);
                        }
                    }
                }
            }
        });

        // The back image and the background layout both use this fragment's onClick.
        backImage.setOnClickListener(this);

        // This runs after every listener is attached on purpose: the setChecked call fires the
        // matching checked-change listener, so the activity hears its current type through
        // selectDeliveryType as soon as the view is built. Types outside 1 to 4 leave every box
        // unchecked and send nothing.
        int type = ((ConfirmOrderActivity) getActivity()).type;
        switch (type) {
            case 1:
                cabinetCheckBox.setChecked(true);
                break;
            case 2:
                visitCheckBox.setChecked(true);
                break;
            case 3:
                expressCheckBox.setChecked(true);
                break;
            case 4:
                shopCheckBox.setChecked(true);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * The back image and the background layout lead to the same callback. Clicks from any other
     * view id fall through the switch and are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_back:
                mListener.onFragmentInteraction();
                break;
            case R.id.backgroundLayout:
                mListener.onFragmentInteraction();
                break;
        }

    }

    /**
     * Fails early with a message naming the activity if the host does not implement the listener,
     * so the later calls through mListener can rely on the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment no longer holds on to the activity.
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
         * Called when the user taps the back image or the background outside the picker.
         */
        void onFragmentInteraction();
        /**
         * Receives the chosen mode number, 1 to 4, together with the name, description, limited
         * price, discount and tips of the matching list entry. It is called once for each matching
         * entry, both when the user selects a mode and when the view is first built.
         */
        void selectDeliveryType(int type, String deliveryName, String deliveryDesc, float limitedPrice, float discountMoney, String tips);
    }

}
