/*
 * Shows the user's account page (nickname, balance and VIP badge) and routes taps to orders,
 * coupons, addresses, charging, settings, feedback and customer service. Signed-in state is kept
 * in userSignedIn, set from a uid saved in the "userInfo" preferences and from the GET_INFO
 * response. onResume, a login event and a tap on the Me tab each call getLeftMoney to refresh the
 * view, while a sign-out event clears it. The fragment registers with EventBus in onCreateView and
 * unregisters in onDetach, and onEvent receives the posted Event objects.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.LoginResponse;
import com.jalvino.xixi.mobileapp.ui.events.ClickTabMeEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.ui.events.UserSignedOutEvent;
import com.umeng.fb.FeedbackAgent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class GeRenZhongXingFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = GeRenZhongXingFragment.class.getSimpleName();
    FeedbackAgent fb;
    private int uid;
    private String account;
    private String level;
    private float moneyLeft;
    private int mark;

    private Activity ctx;

    private TextView txtShowAccount = null;
    private TextView txtShowMoneyLeft;
    private ImageView imageProfilePicture;
    private ImageView settingImage = null;
    private ImageView imageLevelIcon;

    /**
     * Read by onClick to choose between opening the target screen and sending the user to
     * LoginActivity.
     */
    private AtomicBoolean userSignedIn = new AtomicBoolean(false);

    private RelativeLayout promoteLayout;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Stores the two strings in the arguments Bundle; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static GeRenZhongXingFragment newInstance(String param1, String param2) {
        GeRenZhongXingFragment fragment = new GeRenZhongXingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public GeRenZhongXingFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance and used by the opinions entry in onClick.
        fb = new FeedbackAgent(getActivity());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ge_ren_zhong_xing, container, false);

        // Returning true consumes every touch that reaches the root, so touches on empty areas do
        // not pass through to views beneath the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Kept for building the intents in onClick.
        this.ctx = getActivity();

        txtShowAccount = (TextView) rootView.findViewById(R.id.txt_show_user_nick_name);
        txtShowMoneyLeft = (TextView) rootView.findViewById(R.id.txt_show_overage_money);
        imageProfilePicture = (ImageView) rootView.findViewById(R.id.image_show_user_profile_picture);
        imageProfilePicture.setOnClickListener(this);
        imageLevelIcon = (ImageView) rootView.findViewById(R.id.image_show_user_level_icon);
        settingImage = (ImageView) rootView.findViewById(R.id.personal_setting_btn);

        rootView.findViewById(R.id.item_my_orders).setOnClickListener(this);
        rootView.findViewById(R.id.container_my_coupons).setOnClickListener(this);
        rootView.findViewById(R.id.container_my_addresses).setOnClickListener(this);
        rootView.findViewById(R.id.container_contact_us).setOnClickListener(this);
        rootView.findViewById(R.id.container_opinions).setOnClickListener(this);
        rootView.findViewById(R.id.btn_charge).setOnClickListener(this);
        settingImage.setOnClickListener(this);

        // onDetach is the only place the fragment unregisters, so this check avoids a second
        // registration if the view is created again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        promoteLayout = (RelativeLayout)rootView.findViewById(R.id.promoteLayout);
        promoteLayout.setOnClickListener(this);
        return rootView;
    }


    //get account & money left

    public void getLeftMoney() {

        // A value of -1 means no saved user; nothing is requested and the view keeps whatever it
        // showed. This local hides the uid field.
        int uid = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);

        if (uid != -1) {
            // Set before the request, so a saved uid counts as signed in even if the request then
            // fails.
            userSignedIn.set(true);
            // Shows the last known account name while the request is in flight.
            txtShowAccount.setText(account);
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("type", 0);

            HttpUtil.jsonRequest(getActivity(), ApiCommand.GET_INFO.commandId + "", params, new VolleyRequestListener() {

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(getActivity(), error);
                }

                @Override
                public void onSuccess(String response) {

                    // A response that cannot be parsed or has no result leaves the screen as it
                    // is, as a network error does.
                    LoginResponse resp = JsonMapper.fromJson(response, LoginResponse.class);
                    // An unparseable response or one without a result returns early, leaving the
                    // view and flag as they were.
                    if (resp == null || resp.getResult() == null) {
                        return;
                    }
                    LoginResponse.LoginResult result = resp.getResult();
                    LoginResponse.UserInfo user = result.getInfo();
                    if (user != null) {
                        // The balance is shown as its string form with no formatting.
                        txtShowMoneyLeft.setText("" + user.getOverageMoney());
                        account = user.getAccount();
                        // A null account also passes this check, because "".equals(null) is false;
                        // an empty account leaves the badge and nickname unchanged.
                        if (!"".equals(account)) {
                            userSignedIn.set(true);
                            level = user.getVipLevel();
                            imageLevelIcon.setVisibility(View.VISIBLE);

                            // Levels vip1 to vip4 are matched ignoring case, so "VIP2" shows
                            // person_vip2; any other value hides the badge.
                            if ("vip1".equalsIgnoreCase(level)) {
                                imageLevelIcon.setImageResource(R.drawable.person_vip1);
                            } else if ("vip2".equalsIgnoreCase(level)) {
                                imageLevelIcon.setImageResource(R.drawable.person_vip2);
                            } else if ("vip3".equalsIgnoreCase(level)) {
                                imageLevelIcon.setImageResource(R.drawable.person_vip3);
                            } else if (("vip4".equalsIgnoreCase(level))) {
                                imageLevelIcon.setImageResource(R.drawable.person_vip4);
                            } else {
                                imageLevelIcon.setVisibility(View.INVISIBLE);
                            }
                            mark = user.getMark();
                            txtShowAccount.setText(account);
                        }
                    } else {
                        // A result without user info is treated as signed out.
                        clearUserInfo();
                        userSignedIn.set(false);
                    }
                }
            });
        }

    }

    /**
     * Resets the cached fields and shows the signed-out placeholders; it leaves the saved
     * preferences and userSignedIn alone, so callers set the flag themselves.
     */
    private void clearUserInfo() {
        uid = 0;
        account = "";
        level = "";
        moneyLeft = 0;
        mark = 0;
        imageLevelIcon.setVisibility(View.INVISIBLE);
        txtShowAccount.setText("请登录");
        txtShowMoneyLeft.setText("- -");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the account data each time the fragment comes back to the foreground.
        getLeftMoney();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus calls this for posted Event objects; subtypes other than the three handled here are
     * ignored.
     */
    public void onEvent(Event event) {

        if (event instanceof LoginSuccessEvent) {
            userSignedIn.set(true);
            getLeftMoney();
        } else if (event instanceof UserSignedOutEvent) {
            userSignedIn.set(false);
            clearUserInfo();
        } else if (event instanceof ClickTabMeEvent) {
            getLeftMoney();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onCreateView, so a detached fragment stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_charge:
                // Passes the balance exactly as displayed, under the "accountMoney" extra.
                if (userSignedIn.get()) {
                    Intent intent = new Intent(ctx, ChargeActivity.class);
                    intent.putExtra("accountMoney", txtShowMoneyLeft.getText().toString());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(ctx, LoginActivity.class));
                }
                break;

            case R.id.personal_setting_btn:
                startActivity(new Intent(ctx, AccountManagementActivity.class));
                break;

            case R.id.image_show_user_profile_picture:

                // When signed in, tapping the picture does nothing.
                if (!userSignedIn.get()) {
                    startActivity(new Intent(ctx, LoginActivity.class));
                }
                break;

            case R.id.container_my_coupons:
                if (userSignedIn.get()) {
                    startActivity(new Intent(ctx, MyCouponsActivity.class));
                } else {
                    startActivity(new Intent(ctx, LoginActivity.class));
                }
                break;
            case R.id.container_my_addresses:

                if (userSignedIn.get()) {
                    getAddresses();
                } else {
                    startActivity(new Intent(ctx, LoginActivity.class));
                }


                break;
            case R.id.promoteLayout:
                startActivity(new Intent(ctx, PromoteActivity.class));
                break;

            case R.id.container_bind_accouts:
                startActivity(new Intent(ctx, BindAccountActivity.class));
                break;

            case R.id.container_opinions:
                // Opens the feedback screen and sets a welcome message that includes the hotline
                // number.
                fb.startFeedbackActivity();
                fb.setWelcomeInfo("您好!欢迎给我们意见和建议。如果遇到订单问题，请联系"+ Constant.HOT_LINE);
                break;
            case R.id.container_contact_us:
                startActivity(new Intent(ctx, CustomerServiceActivity.class));
                break;
            case R.id.item_my_orders:
                // The orders tab applies its own login gate.
                ((MainActivity) ctx).switchToOrderFragment();
                break;
        }

    }

    /**
     * Reads the uid fresh from preferences into the field and passes it on; it would be -1 if none
     * were saved, but onClick only calls this while signed in.
     */
    public void getAddresses() {

        uid = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);

        Intent intent = new Intent(ctx, NewMyAddressesActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

}
