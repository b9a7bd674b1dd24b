/*
 * Shows the tracking timeline for one laundry order. onCreate reads the order number and delivery
 * method id from the launching intent, binds the fixed set of ten status rows, and, when an order
 * number is present, starts one asynchronous JSON request. The success callback hands the returned
 * status list to showOrderStatus. That method fills rows in reverse list order, so the list's last
 * entry appears in row one. The wash status of that last entry also drives showCurrentStatus,
 * which writes the same label into both header status views. onResume and onPause report lifecycle
 * events to the Umeng analytics agent, and the back button and the home item both simply finish
 * the activity.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetOrderStatusesResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Has no adapter or list view: the timeline is ten rows declared in the layout, each kept hidden
 * until a response reveals it, so a row's position is tied to its numbered fields below.
 */
public class TrackExpressPackageActivity extends ActionBarActivity {

    /**
     * Tag for every Log.d call here, including the raw response body logged on success.
     */
    private static final String TAG = "TrackExpressPackage";

    /**
     * Receives the delivery-method label chosen from the deliverId extra in onCreate.
     */
    private TextView deliverTypeText = null;// 配送方式
    /**
     * Holds the current-status label from showCurrentStatus, so it stays empty until a non-empty
     * response arrives.
     */
    private TextView deliverStatusText = null;//配送状态
    private View rootView = null;
    /**
     * Description text of timeline row one; statusTextN belongs to row N and is only meaningful
     * while that row's container is visible.
     */
    private TextView statusText1 = null;//物品状态1
    private TextView statusText2 = null;//物品状态2
    private TextView statusText3 = null;//物品状态3
    private TextView statusText4 = null;//物品状态4
    private TextView statusText5 = null;//物品状态5
    private TextView statusText6 = null;//物品状态6
    private TextView statusText7 = null;//物品状态7
    private TextView statusText8 = null;//物品状态8
    private TextView statusText9 = null;//物品状态9
    private TextView statusText10 = null;//物品状态10
    /**
     * Time text of row one; timeTextN pairs with statusTextN and is set in the same branch step.
     */
    private TextView timeText1 = null;//最近更新时间
    private TextView timeText2 = null;
    private TextView timeText3 = null;
    private TextView timeText4 = null;
    private TextView timeText5 = null;
    private TextView timeText6 = null;
    private TextView timeText7 = null;
    private TextView timeText8 = null;
    private TextView timeText9 = null;
    private TextView timeText10 = null;

    /**
     * Container of row one; unlike rows two to ten it is a RelativeLayout, and each cast in
     * onCreate must match the view type the layout declares for that id.
     */
    private RelativeLayout relativeLayout1 = null;
    private LinearLayout linearLayout2 = null;
    private LinearLayout linearLayout3 = null;
    private LinearLayout linearLayout4 = null;
    private LinearLayout linearLayout5 = null;
    private LinearLayout linearLayout6 = null;
    private LinearLayout linearLayout7 = null;
    private LinearLayout linearLayout8 = null;
    private LinearLayout linearLayout9 = null;
    private LinearLayout linearLayout10 = null;
    /**
     * Mirrors deliverStatusText: showCurrentStatus always writes the same string to both views.
     */
    private TextView orderStatustext = null;//包装分拣状态
    private TextView orderSnText = null;//订单号码
    /**
     * Context used by the network callbacks for toasts; it is assigned only on the path that
     * starts the request, which is the only path that reaches those callbacks.
     */
    private Context ctx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, or every lookup would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_express_package);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deliverStatusText = (TextView) findViewById(R.id.txt_delivery_status);
        deliverTypeText = (TextView) findViewById(R.id.txt_delivery_type);
        orderStatustext = (TextView) findViewById(R.id.txt_package_status_desc_1);
        orderSnText = (TextView) findViewById(R.id.txt_express_order_sn);

        // Missing extras fall back: orderSn becomes null, deliverId becomes 0, which matches no
        // case below.
        String orderSn = getIntent().getStringExtra("orderSn");
        int deliverId = getIntent().getIntExtra("deliverId", 0);
        // Read with a default of -1 but not passed on to anything in this class.
        int orderId = getIntent().getIntExtra("orderId", -1);
        String deliverType = "";
        // Maps the numeric delivery method to a display label; any id outside 1 to 4, including
        // the default 0, leaves the label as an empty string.
        switch (deliverId) {

            case 1:
                deliverType = "智能储衣柜";
                break;
            case 2:
                deliverType = "上门收送";
                break;
            case 3:
                deliverType = "顺丰快递";
                break;
            case 4:
                deliverType = "门店送洗";
                break;
        }

        // A null order number leaves the order number view with its layout text.
        if (orderSn != null)
            orderSnText.setText(orderSn);

        if (deliverType != null)
            deliverTypeText.setText(deliverType);


        statusText1 = (TextView) findViewById(R.id.txt_package_status_text_1);
        statusText2 = (TextView) findViewById(R.id.txt_package_status_text_2);
        statusText3 = (TextView) findViewById(R.id.txt_package_status_text_3);
        statusText4 = (TextView) findViewById(R.id.txt_package_status_text_4);
        statusText5 = (TextView) findViewById(R.id.txt_package_status_text_5);
        statusText6 = (TextView) findViewById(R.id.txt_package_status_text_6);
        statusText7 = (TextView) findViewById(R.id.txt_package_status_text_7);
        statusText8 = (TextView) findViewById(R.id.txt_package_status_text_8);
        statusText9 = (TextView) findViewById(R.id.txt_package_status_text_9);
        statusText10 = (TextView) findViewById(R.id.txt_package_status_text_10);
        timeText1 = (TextView) findViewById(R.id.txt_package_status_update_time_1);
        timeText2 = (TextView) findViewById(R.id.txt_package_status_update_time_2);
        timeText3 = (TextView) findViewById(R.id.txt_package_status_update_time_3);
        timeText4 = (TextView) findViewById(R.id.txt_package_status_update_time_4);
        timeText5 = (TextView) findViewById(R.id.txt_package_status_update_time_5);
        timeText6 = (TextView) findViewById(R.id.txt_package_status_update_time_6);
        timeText7 = (TextView) findViewById(R.id.txt_package_status_update_time_7);
        timeText8 = (TextView) findViewById(R.id.txt_package_status_update_time_8);
        timeText9 = (TextView) findViewById(R.id.txt_package_status_update_time_9);
        timeText10 = (TextView) findViewById(R.id.txt_package_status_update_time_10);

        relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_container_package_status1);
        linearLayout2 = (LinearLayout) findViewById(R.id.relative_container_package_status2);
        linearLayout3 = (LinearLayout) findViewById(R.id.relative_container_package_status3);
        linearLayout4 = (LinearLayout) findViewById(R.id.relative_container_package_status4);
        linearLayout5 = (LinearLayout) findViewById(R.id.relative_container_package_status5);
        linearLayout6 = (LinearLayout) findViewById(R.id.relative_container_package_status6);
        linearLayout7 = (LinearLayout) findViewById(R.id.relative_container_package_status7);
        linearLayout8 = (LinearLayout) findViewById(R.id.relative_container_package_status8);
        linearLayout9 = (LinearLayout) findViewById(R.id.relative_container_package_status9);
        linearLayout10 = (LinearLayout) findViewById(R.id.relative_container_package_status10);

        // Empty or null order numbers skip the request entirely, so the timeline rows stay hidden
        // and no toast appears.
        if (StringUtils.isNotEmpty(orderSn)) {

            ctx = this;
            // Runs asynchronously; onCreate returns before any row is filled, and the callbacks
            // below fill them later on completion.
            getOrderStatuses(orderSn);
        }
        // Writes the same label set above, so the view ends with the mapped text or an empty
        // string.
        deliverTypeText.setText(deliverType);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent expects onResume and onPause calls in pairs for each activity, so
        // both lifecycle overrides forward to it.
        MobclickAgent.onResume(this);
        Log.d(TAG, "OnResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(TAG, "onPause");
    }

    /**
     * Public with a single View parameter, the signature the platform needs to call a method named
     * from a layout's onClick attribute; the argument is ignored.
     */
    public void trackBack(View v) {
        finish();
    }


    /**
     * Sends the order number as the only request parameter and reacts in one of two ways: a usable
     * list fills the timeline, anything else ends in a toast.
     */
    private void getOrderStatuses(final String orderSn) {
        RequestParams request = new RequestParams();
        request.put("orderSn", orderSn);
        // The command id is turned into a string by concatenation because the request helper takes
        // the command as text.
        HttpUtil.jsonRequest(this, ApiCommand.GET_ORDER_STATUSES.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String rstMsg) {
                Log.d(TAG, rstMsg);
                // The raw body is parsed into GetOrderStatusesResponse; each later field access is
                // guarded because parsing may yield null or a result missing its inner parts.
                GetOrderStatusesResponse resp = JsonMapper.fromJson(rstMsg, GetOrderStatusesResponse.class);
                // A response counts as usable only when optStatus is 0 and the list has at least
                // one entry; a non-zero status, a null list, or an empty list all fall to the
                // toast branch.
                if (resp != null && resp.result != null && resp.result.optStatus == 0 && resp.result.list != null && resp.result.list.size() > 0) {
                    showOrderStatus(resp.result.list);
                } else {//没有物流信息
                    // The message embeds the queried order number, so the user can see which order
                    // returned nothing.
                    Toast.makeText(ctx, "未查询到订单" + orderSn + "的信息!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                // Concatenating an empty string passes a non-null string to the log even when the
                // error carries no message.
                Log.d(TAG, error.getMessage() + "");
                // Error display is left to the shared helper, which receives the same context the
                // success toast uses.
                HttpUtil.showErrorToast(ctx, error);
            }
        });
    }

    /**
     * 数据解析
     *
     * @param statusList 物流的集合
     */
    private void showOrderStatus(List<GetOrderStatusesResponse.OrderStatuses> statusList) {
        // The size selects one branch; each branch reveals exactly that many rows, from row one
        // down, and leaves the rest hidden.
        int statusListSize = statusList.size();

        // A single entry goes straight to row one, with no reversal needed.
        if (statusListSize == 1) {
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(0).logDesc);
            timeText1.setText(statusList.get(0).updateTime);

            showCurrentStatus(statusList.get(0).washStatus);

        } else if (statusListSize == 2) {
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(1).logDesc);
            timeText1.setText(statusList.get(1).updateTime);
            // The current status always comes from the entry shown in row one, which is the list's
            // last element.
            showCurrentStatus(statusList.get(1).washStatus);

            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(0).logDesc);
            timeText2.setText(statusList.get(0).updateTime);

        } else if (statusListSize == 3) {
            // Size three follows the same mapping: indices 2, 1, 0 fill rows one to three.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(2).logDesc);
            timeText1.setText(statusList.get(2).updateTime);
            showCurrentStatus(statusList.get(2).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(1).logDesc);
            timeText2.setText(statusList.get(1).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(0).logDesc);
            timeText3.setText(statusList.get(0).updateTime);

        } else if (statusListSize == 4) {
            // With four entries, row one shows index 3 and row four shows index 0.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(3).logDesc);
            timeText1.setText(statusList.get(3).updateTime);
            showCurrentStatus(statusList.get(3).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(2).logDesc);
            timeText2.setText(statusList.get(2).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(1).logDesc);
            timeText3.setText(statusList.get(1).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(0).logDesc);
            timeText4.setText(statusList.get(0).updateTime);

        } else if (statusListSize == 5) {
            // With five entries, indices 4 down to 0 fill rows one to five.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(4).logDesc);
            timeText1.setText(statusList.get(4).updateTime);
            showCurrentStatus(statusList.get(4).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(3).logDesc);
            timeText2.setText(statusList.get(3).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(2).logDesc);
            timeText3.setText(statusList.get(2).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(1).logDesc);
            timeText4.setText(statusList.get(1).updateTime);
            linearLayout5.setVisibility(View.VISIBLE);
            statusText5.setText(statusList.get(0).logDesc);
            timeText5.setText(statusList.get(0).updateTime);

        } else if (statusListSize == 6) {
            // With six entries, indices 5 down to 0 fill rows one to six.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(5).logDesc);
            timeText1.setText(statusList.get(5).updateTime);
            showCurrentStatus(statusList.get(5).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(4).logDesc);
            timeText2.setText(statusList.get(4).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(3).logDesc);
            timeText3.setText(statusList.get(3).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(2).logDesc);
            timeText4.setText(statusList.get(2).updateTime);
            linearLayout5.setVisibility(View.VISIBLE);
            statusText5.setText(statusList.get(1).logDesc);
            timeText5.setText(statusList.get(1).updateTime);
            linearLayout6.setVisibility(View.VISIBLE);
            statusText6.setText(statusList.get(0).logDesc);
            timeText6.setText(statusList.get(0).updateTime);

        } else if (statusListSize == 7) {
            // With seven entries, row one shows index 6 and row seven shows index 0.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(6).logDesc);
            timeText1.setText(statusList.get(6).updateTime);
            showCurrentStatus(statusList.get(6).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(5).logDesc);
            timeText2.setText(statusList.get(5).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(4).logDesc);
            timeText3.setText(statusList.get(4).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(3).logDesc);
            timeText4.setText(statusList.get(3).updateTime);
            linearLayout5.setVisibility(View.VISIBLE);
            statusText5.setText(statusList.get(2).logDesc);
            timeText5.setText(statusList.get(2).updateTime);
            linearLayout6.setVisibility(View.VISIBLE);
            statusText6.setText(statusList.get(1).logDesc);
            timeText6.setText(statusList.get(1).updateTime);
            linearLayout7.setVisibility(View.VISIBLE);
            statusText7.setText(statusList.get(0).logDesc);
            timeText7.setText(statusList.get(0).updateTime);
        } else if (statusListSize == 8) {

            // With eight entries, indices 7 down to 0 fill rows one to eight.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(7).logDesc);
            timeText1.setText(statusList.get(7).updateTime);
            showCurrentStatus(statusList.get(7).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(6).logDesc);
            timeText2.setText(statusList.get(6).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(5).logDesc);
            timeText3.setText(statusList.get(5).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(4).logDesc);
            timeText4.setText(statusList.get(4).updateTime);
            linearLayout5.setVisibility(View.VISIBLE);
            statusText5.setText(statusList.get(3).logDesc);
            timeText5.setText(statusList.get(3).updateTime);
            linearLayout6.setVisibility(View.VISIBLE);
            statusText6.setText(statusList.get(2).logDesc);
            timeText6.setText(statusList.get(2).updateTime);
            linearLayout7.setVisibility(View.VISIBLE);
            statusText7.setText(statusList.get(1).logDesc);
            timeText7.setText(statusList.get(1).updateTime);
            linearLayout8.setVisibility(View.VISIBLE);
            statusText8.setText(statusList.get(0).logDesc);
            timeText8.setText(statusList.get(0).updateTime);

        } else if (statusListSize == 9) {
            // With nine entries, indices 8 down to 0 fill rows one to nine.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(8).logDesc);
            timeText1.setText(statusList.get(8).updateTime);
            showCurrentStatus(statusList.get(8).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(7).logDesc);
            timeText2.setText(statusList.get(7).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(6).logDesc);
            timeText3.setText(statusList.get(6).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(5).logDesc);
            timeText4.setText(statusList.get(5).updateTime);
            linearLayout5.setVisibility(View.VISIBLE);
            statusText5.setText(statusList.get(4).logDesc);
            timeText5.setText(statusList.get(4).updateTime);
            linearLayout6.setVisibility(View.VISIBLE);
            statusText6.setText(statusList.get(3).logDesc);
            timeText6.setText(statusList.get(3).updateTime);
            linearLayout7.setVisibility(View.VISIBLE);
            statusText7.setText(statusList.get(2).logDesc);
            timeText7.setText(statusList.get(2).updateTime);
            linearLayout8.setVisibility(View.VISIBLE);
            statusText8.setText(statusList.get(1).logDesc);
            timeText8.setText(statusList.get(1).updateTime);
            linearLayout9.setVisibility(View.VISIBLE);
            statusText9.setText(statusList.get(0).logDesc);
            timeText9.setText(statusList.get(0).updateTime);
        } else if (statusListSize == 10) {
            // Ten entries use every row the layout has: index 9 in row one through index 0 in row
            // ten.
            relativeLayout1.setVisibility(View.VISIBLE);
            statusText1.setText(statusList.get(9).logDesc);
            timeText1.setText(statusList.get(9).updateTime);
            showCurrentStatus(statusList.get(9).washStatus);
            linearLayout2.setVisibility(View.VISIBLE);
            statusText2.setText(statusList.get(8).logDesc);
            timeText2.setText(statusList.get(8).updateTime);
            linearLayout3.setVisibility(View.VISIBLE);
            statusText3.setText(statusList.get(7).logDesc);
            timeText3.setText(statusList.get(7).updateTime);
            linearLayout4.setVisibility(View.VISIBLE);
            statusText4.setText(statusList.get(6).logDesc);
            timeText4.setText(statusList.get(6).updateTime);
            linearLayout5.setVisibility(View.VISIBLE);
            statusText5.setText(statusList.get(5).logDesc);
            timeText5.setText(statusList.get(5).updateTime);
            linearLayout6.setVisibility(View.VISIBLE);
            statusText6.setText(statusList.get(4).logDesc);
            timeText6.setText(statusList.get(4).updateTime);
            linearLayout7.setVisibility(View.VISIBLE);
            statusText7.setText(statusList.get(3).logDesc);
            timeText7.setText(statusList.get(3).updateTime);
            linearLayout8.setVisibility(View.VISIBLE);
            statusText8.setText(statusList.get(2).logDesc);
            timeText8.setText(statusList.get(2).updateTime);
            linearLayout9.setVisibility(View.VISIBLE);
            statusText9.setText(statusList.get(1).logDesc);
            timeText9.setText(statusList.get(1).updateTime);
            linearLayout10.setVisibility(View.VISIBLE);
            statusText10.setText(statusList.get(0).logDesc);
            timeText10.setText(statusList.get(0).updateTime);
        }
    }

    /**
     * Turns a numeric wash status into a fixed label and writes it to both status views, so the
     * two always agree.
     */
    private void showCurrentStatus(int status) {
        switch (status) {

            // Codes step in tens between stages, with the odd codes 31, 41 and 61 marking the
            // finish of the stage before them; for example, 31 shows the label that follows
            // sorting.
            case 10:
                deliverStatusText.setText("未处理");
                orderStatustext.setText("未处理");
                break;
            case 20:
                deliverStatusText.setText("等待送洗");
                orderStatustext.setText("等待送洗");
                break;
            case 30:
                deliverStatusText.setText("等待分拣");
                orderStatustext.setText("等待分拣");
                break;
            case 31:
                deliverStatusText.setText("分拣完成");
                orderStatustext.setText("分拣完成");
                break;
            case 40:
                deliverStatusText.setText("洗衣中");
                orderStatustext.setText("洗衣中");
                break;
            case 41:
                deliverStatusText.setText("包装归类完成");
                orderStatustext.setText("包装归类完成");
                break;
            case 50:
                deliverStatusText.setText("包装分拣完成");
                orderStatustext.setText("包装分拣完成");
                break;
            case 60:
                deliverStatusText.setText("派送中");
                orderStatustext.setText("派送中");
                break;
            case 61:
                deliverStatusText.setText("派送完成");
                orderStatustext.setText("派送完成");
                break;
            // 100 is the terminal status; no code above it has a case.
            case 100:
                deliverStatusText.setText("已完成");
                orderStatustext.setText("已完成");
                break;
            // Any code not listed, such as 0 or 70, shows the fallback label instead of leaving
            // the previous text in place.
            default:
                deliverStatusText.setText("无效");
                orderStatustext.setText("无效");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


}
