/*
 * Shows the confirmation screen after an order is placed. onCreate reads the wash type, order id,
 * paid amount and order number from the launching intent's extras, fills in the tip, number and
 * price views, and registers the activity in the application-wide stack. The header back image,
 * the back-to-first-page button and the hardware Back key all go through backToMain, while the
 * query button opens OrderDetailActivity for this order. Resume and pause are forwarded to
 * MobclickAgent.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.events.RefreshOrderEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

//洗衣篮下单完成后的页面

public class OrderCompleteActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Log tag for the lifecycle debug messages in onResume and onPause.
     */
    private static final String TAG = "OrderCompleteActivity";

    private ImageView titleComeBack = null;
    private ImageView titleMessage = null;
    private TextView deliveryTipText = null;
    private TextView orderSn = null;
    private TextView orderPayType = null;
    private TextView orderTotalPrice = null;
    private Button goToFirstPageBtn = null;
    private Button viewOrderDetailBtn = null;
    /**
     * Chooses the delivery tip in onCreate; it is 1 when the extra is absent.
     */
    private int washType;
    /**
     * Passed on to OrderDetailActivity; it is 0 when the extra is absent.
     */
    private int orderId;
    private String tipStr = "";
    private float totalPrice = 0;
    private String orderSnn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        //取消actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        //获取intent携带的信息
        washType = getIntent().getExtras().getInt("washType", 1);
        orderId = getIntent().getExtras().getInt("orderId", 0);
        totalPrice = getIntent().getExtras().getFloat("payPrice", 0);
        orderSnn = getIntent().getExtras().getString("orderSn");

        //获取控件
        titleComeBack = (ImageView)findViewById(R.id.order_complete_back);
        titleMessage = (ImageView)findViewById(R.id.order_complete_message);
        deliveryTipText = (TextView)findViewById(R.id.delivery_mode_tip_text);
        orderSn = (TextView)findViewById(R.id.order_complete_sn);
        orderPayType = (TextView)findViewById(R.id.order_complete_pay_type);
        orderTotalPrice = (TextView)findViewById(R.id.order_complete_total_price);
        goToFirstPageBtn = (Button)findViewById(R.id.order_complete_back_first);
        viewOrderDetailBtn = (Button)findViewById(R.id.query_order_btn);

        //绑定监听器
        titleComeBack.setOnClickListener(this);
        titleMessage.setOnClickListener(this);
        goToFirstPageBtn.setOnClickListener(this);
        viewOrderDetailBtn.setOnClickListener(this);

        // Only values 1 to 3 set a tip. For 4 or any other value, tipStr keeps its empty initial
        // value, so the tip view shows nothing.
        switch (washType){
            case 1:
                tipStr = "请在2小时内将您的衣物放入收衣柜";
                break;
            case 2:
                tipStr = "请在约定的时间等待我们的上门人员";
                break;
            case 3:
                tipStr = "我们已经为您预约了顺丰快递，请耐心等待快递员上门收衣";
                break;
            case 4:
                break;
        }

        //设置页面上的值
        deliveryTipText.setText(tipStr);
        orderSn.setText(orderSnn);                          //设置订单号
        // The float is concatenated with its default string form, so 25.5f shows as "￥25.5" and
        // 30f shows as "￥30.0".
        orderTotalPrice.setText("￥" + totalPrice);     //设置付款金额

        //加入返回栈中
        ApplicationUtil.getApplication().addToActivityStack("BASKET_SET_ORDER_STACK", this);

        //打开homeAsUp选项
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // A tap on titleMessage has no case of its own, so it reaches default and is ignored.
        switch (v.getId()){
            case R.id.order_complete_back:
                backToMain();
                break;

            case R.id.order_complete_back_first:
                backToMain();
                break;

            case R.id.query_order_btn:
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("flag", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session tracking needs onResume and onPause to be called in pairs.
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // KEYCODE_MENU is not KEYCODE_BACK, so this test reduces to keyCode != KEYCODE_BACK. Every
        // key except Back goes to super, and flag is always false on the line below.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode != KeyEvent.KEYCODE_BACK) {
            if (!flag) {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            //返回键回到首页
            backToMain();
            // Returning true consumes Back, so the default back navigation does not also run.
            flag = true;
        }
        return flag;
    }


    private void backToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The event is posted after MainActivity is started so that subscribers on the default bus
        // can reload orders. This activity is not finished here.
        EventBus.getDefault().post(new RefreshOrderEvent());
    }
}
