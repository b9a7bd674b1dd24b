package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.utils.AESUtils;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.jalvino.xixi.mobileapp.zxing.activity.CaptureActivity;

/**
 * A simple {@link android.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AddCouponFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AddCouponFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddCouponFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag kept as in the layout name fragment_plus_one.
     */
    private static final String TAG = "PlusOneFragment";

    private OnFragmentInteractionListener mListener;

    private int uid = -1;

    EditText edit;

    Activity activity = null;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddCouponFragment.
     */
    public static AddCouponFragment newInstance(int userId) {
        AddCouponFragment fragment = new AddCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }
    public AddCouponFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The fragment needs a user id, so it must be created through newInstance.
        if(bundle == null) {
            throw new IllegalArgumentException("no data to be shown!");
        }
        // -1 when the key is missing; it is sent to the server unchanged.
        uid = bundle.getInt("userId", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_plus_one, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnAdd = (Button)view.findViewById(R.id.btn_add_coupon);
        ImageButton btnScan = (ImageButton)view.findViewById(R.id.btn_scan);

        edit = (EditText) view.findViewById(R.id.edit_input_you_validation_code);

        // Cached here and used in later callbacks; it can be stale once the fragment is detached.
        activity = getActivity();
        btnAdd.setOnClickListener(this);
        btnScan.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from outside to fill in a code, typically a scanned one; edit is null before
     * onViewCreated.
     */
    public void showCode(String code) {
        edit.setText(code);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time so onFragmentInteraction can be called without a type
            // check.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_scan:
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Started on the host activity, so the scan result for request code 110 comes back
                // to the activity, not this fragment.
                activity.startActivityForResult(intent, 110);
                break;
            case R.id.btn_add_coupon:
                String code = edit.getText().toString().trim();

                // The code is trimmed first, so whitespace-only input is rejected.
                if(StringUtils.isNotBlank(code)) {
                    addCoupon(code);
                } else {
                    ApplicationUtil.showToast("请输入激活码或扫描二维码");
                }
                break;
        }
    }

    private void addCoupon(String code) {
         // The code is encrypted before sending and added without the parameter filter, so the
         // encoded text is passed through as is.
         String couponCode = AESUtils.encode(code);

        RequestParams request = new RequestParams();
        request.put("uid", uid);
        request.putWithoutFilter("couponCode", couponCode);

        HttpUtil.jsonRequest(activity, ApiCommand.ADD_COUPON.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, response);
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                if(resp != null && resp.result != null && resp.result.optStatus == 0) {
                    ApplicationUtil.showToast("添加成功");
                    // mListener is null after onDetach; a reply arriving later has no screen to
                    // refresh.
                    if (mListener != null) {
                        mListener.onFragmentInteraction(null);
                    }
                } else {
                    // Any non-zero status or unparsable reply is shown as an invalid coupon.
                    ApplicationUtil.showToast("优惠/代金券无效");
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.d(TAG, error.getMessage() + "");
                HttpUtil.showErrorToast(activity, error);
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
