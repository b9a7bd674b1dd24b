/*
 * Hosts the app's three bottom tabs (hot, orders, personal) as fragments in one container and
 * switches between them by hiding one and showing another inside a single transaction. The hot and
 * personal fragments are created once and reused. The order fragment is replaced with a fresh one
 * every time its tab is entered, and that tab first checks for a stored uid, sending the user to
 * LoginActivity if there is none. Tab selection is tracked in the static
 * currentVisibleFragmentIndex, which onDestroy resets. onCreate also starts the push and update
 * services and registers with EventBus.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.events.ClickTabMeEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class MainActivity extends ActionBarActivity {

    private static final String TAG = "MainActivity";
    private FragmentManager fragmentManager = null;
    private ActionBar actionBar;
    /**
     * -1 means no tab is shown, so the first tab tap always gets past the index check. Because the
     * field is static, its value outlives this instance unless onDestroy resets it.
     */
    private static int currentVisibleFragmentIndex = -1;
    private Boolean basketEventFlag = false;
    TextView hotPageTextView = null;
    TextView orderPageTextView = null;
    TextView personalPageTextView = null;
    Fragment currentShowingFragment = null;
    HotPageFragment hotPage = null;
    OrderPageFragment orderPage = null;
    GeRenZhongXingFragment geRenZhongXingFg = null;
    /**
     * Tab icons come in pairs: 1 and 5 are hot selected and normal, 2 and 6 are orders, 4 and 8
     * are personal.
     */
    Drawable topImage1;
    Drawable topImage2;
    Drawable topImage3;
    Drawable topImage4;
    Drawable topImage5;
    Drawable topImage6;
    Drawable topImage7;
    Drawable topImage8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        ApplicationUtil.addNewlyCreatedActivity(this);
        PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
        setContentView(R.layout.activity_main);
        fragmentManager = getFragmentManager();
        actionBar = getSupportActionBar();
        actionBar.hide();
        // With this set to false, the update check also runs on mobile data, not only on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        hotPageTextView = (TextView)findViewById(R.id.hot_page_text);
        orderPageTextView = (TextView)findViewById(R.id.order_page_text);
        personalPageTextView = (TextView)findViewById(R.id.personal_page_text);
        topImage2 = getResources().getDrawable(R.drawable.order_select_44);
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is given a 24dp
        // square here before changeColor uses it.
        topImage2.setBounds(0,0,ApplicationUtil.dpToPx(this, 24),ApplicationUtil.dpToPx(this,24));
        topImage6= getResources().getDrawable(R.drawable.order_nomal_44);
        topImage6.setBounds(0,0,ApplicationUtil.dpToPx(this, 24),ApplicationUtil.dpToPx(this,24));
        topImage1 = getResources().getDrawable(R.drawable.tab_hot_selected);
        topImage1.setBounds(0,0,ApplicationUtil.dpToPx(this, 24),ApplicationUtil.dpToPx(this,24));
        topImage5 = getResources().getDrawable(R.drawable.tab_hot_normal);
        topImage5.setBounds(0,0,ApplicationUtil.dpToPx(this, 24),ApplicationUtil.dpToPx(this,24));
        topImage4 = getResources().getDrawable(R.drawable.geren_select);
        topImage4.setBounds(0,0,ApplicationUtil.dpToPx(this, 24),ApplicationUtil.dpToPx(this,24));
        topImage8 = getResources().getDrawable(R.drawable.geren_noraml);
        topImage8.setBounds(0,0,ApplicationUtil.dpToPx(this, 24),ApplicationUtil.dpToPx(this,24));

        // Keeps the same activity from being registered with EventBus twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Simulates a tap on the hot tab so the first screen is built the same way a user tap
        // would build it.
        hotPageTextView.performClick();
    }

    // 底部三个导航事件
    public void titleClickedBtn(View v) {
        // If the tapped tab is already current, this transaction is never committed and only the
        // icon colours are refreshed.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.hot_page_text: // 热门页面
                changeColor(true,false,false);
                if (currentVisibleFragmentIndex != 0) {
                    currentVisibleFragmentIndex = 0;
                    if (hotPage == null) {
                        hotPage = HotPageFragment.newInstance();
                        ft.add(R.id.main_activity_fregment, hotPage, "hotPage");
                        Log.d(TAG, "new 热门首页");
                    }
                    if (currentShowingFragment != null) {
                        ft.hide(currentShowingFragment);
                    }
                    currentShowingFragment = hotPage;
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.show(currentShowingFragment).commit();
                }
                break;
            case R.id.order_page_text: // 我的订单

                //登录验证
                SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // A uid of -1 means LoginActivity has not stored a user. The break leaves the
                // colours, fragments and index unchanged while the login screen opens.
                int uid = sp.getInt("uid",-1);
                if(uid==-1){
                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                changeColor(false,true,false);
                if (currentVisibleFragmentIndex != 1) {
                    currentVisibleFragmentIndex = 1;
                    // Unlike the other tabs, a fresh order fragment is added every time this tab
                    // becomes current, so its content reloads; the earlier instance is removed.
                    if (orderPage != null) {
                        ft.remove(orderPage);
                    }
                    orderPage = OrderPageFragment.newInstance();
                    Log.d(TAG, "new 我的订单");
                    ft.add(R.id.main_activity_fregment, orderPage, "orderPage");
                    if (currentShowingFragment != null) {
                        ft.hide(currentShowingFragment);
                    }
                    currentShowingFragment = orderPage;
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.show(orderPage).commit();
                }
                break;
            case R.id.personal_page_text: // 个人页面
                changeColor(false,false,true);
                if (currentVisibleFragmentIndex != 2) {
                    currentVisibleFragmentIndex = 2;
                    if (geRenZhongXingFg == null) {
                        // Both "1" arguments are passed as they stand; this fragment is created
                        // only on the first visit to the tab.
                        geRenZhongXingFg = GeRenZhongXingFragment.newInstance("1", "1");
                        ft.add(R.id.main_activity_fregment, geRenZhongXingFg, "geRenZhongXingFg");
                        Log.d(TAG, "new 个人中心");
                    }
                    if (currentShowingFragment != null) {
                        ft.hide(currentShowingFragment);
                    }
                    currentShowingFragment = geRenZhongXingFg;
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.show(currentShowingFragment).commit();
                    //点击个人中心栏，更新显示界面
                    EventBus.getDefault().post(new ClickTabMeEvent());
                }

                break;
        }
    }

    // 切换界面
    private void showFregment(Boolean hotFlag, Boolean orderFlag,
                               Boolean personalFlag) {

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (hotFlag) {
            hotPage = HotPageFragment.newInstance();
            ft.replace(R.id.main_activity_fregment, hotPage, "HotPageFragment");
            Log.d(TAG, "new 热门首页");
            ft.commit();
        } else {
            hotPage = null;
        }
        if (orderFlag) {
            orderPage = OrderPageFragment.newInstance();
            Log.d(TAG, "new 我的订单");
            ft.replace(R.id.main_activity_fregment, orderPage,
                    "OrderPageFragment");
            ft.commit();
        } else {
            orderPage = null;
        }
        if (personalFlag) {
            geRenZhongXingFg = GeRenZhongXingFragment.newInstance("1", "1");
            ft.replace(R.id.main_activity_fregment, geRenZhongXingFg,
                    "geRenZhongXingFragment");
            Log.d(TAG, "new 个人中心");
            ft.commit();
        } else {
            geRenZhongXingFg = null;
        }
    }

    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 事件处理
    public void onEvent(Event e) {
    }

    //切换底部三个button的颜色
    public void changeColor(boolean hotFlag,boolean orderFlag,boolean personalFlag){
        if (hotFlag) {
            hotPageTextView.setCompoundDrawables(null,topImage1,null,null);
            hotPageTextView.setTextColor(Color.parseColor("#019AEA"));
        } else {
            hotPageTextView.setCompoundDrawables(null,topImage5,null,null);
            hotPageTextView.setTextColor(Color.parseColor("#000000"));
        }
        if (orderFlag) {
            orderPageTextView.setCompoundDrawables(null,topImage2,null,null);
            orderPageTextView.setTextColor(Color.parseColor("#019AEA"));
        } else {
            orderPageTextView.setCompoundDrawables(null,topImage6,null,null);
            orderPageTextView.setTextColor(Color.parseColor("#000000"));
        }

        if (personalFlag) {
            personalPageTextView.setCompoundDrawables(null,topImage4,null,null);
            personalPageTextView.setTextColor(Color.parseColor("#019AEA"));

        } else {
            personalPageTextView.setCompoundDrawables(null,topImage8,null,null);
            personalPageTextView.setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.d(TAG, "OnResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(TAG, "onPause");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        // Without this reset, a new MainActivity would inherit the old index. For example, if it
        // were left at 0, the startup tap on the hot tab would skip the index check and no
        // fragment would be added.
        currentVisibleFragmentIndex = -1;
        Log.d(TAG, "onDestroy");
    }

    // 在其他界面返回这个界面
    public static void comeBackHere(String currentActivityClassname) {

        // Passes the class name straight to the application's clearActivityStack; this method does
        // no other work.
        ApplicationUtil.getApplication().clearActivityStack(
                currentActivityClassname);
    }

    public void switchToOrderFragment(){
        // Goes through the same tap handling, including the login check, so a user with no stored
        // uid is sent to LoginActivity instead.
        orderPageTextView.performClick();
    }

    public void switchToPersonFragment(){
        personalPageTextView.performClick();
    }

}
