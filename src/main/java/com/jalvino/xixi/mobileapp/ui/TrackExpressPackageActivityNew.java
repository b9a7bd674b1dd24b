/*
 * Shows the tracking history of one order. The order number, delivery-method id and order id
 * arrive as intent extras, and the delivery id is turned into a label. When the order number is
 * non-empty, the order's statuses are fetched from the server. On a good reply the entries are
 * reversed so the last one received comes first. That entry becomes an inflated header, which also
 * sets the status line at the top of the screen, and the rest are listed through a CommonAdapter.
 * A link in the header asks WatchVideoHelper whether the order's video can be watched, and it
 * reuses this screen's progress dialog.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetOrderStatusesResponse;
import com.jalvino.xixi.mobileapp.ui.adapter.CommonAdapter;
import com.jalvino.xixi.mobileapp.ui.adapter.ViewHolder;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 物流跟踪界面
 *
 */
public class TrackExpressPackageActivityNew extends ActionBarActivity implements View.OnClickListener{

    private static final String TAG = "TrackExpressPackage";

    private String mOrderSn;//订单号
    private TextView orderSnText;//订单号

    /**
     * Backing list for mAdapter, filled only in the success callback of getOrderStatuses; it stays
     * empty, and the adapter stays off trackList, until a non-empty reply is processed.
     */
    private List<GetOrderStatusesResponse.OrderStatuses> mStatusesList = new ArrayList<GetOrderStatusesResponse.OrderStatuses>();
    private CommonAdapter<GetOrderStatusesResponse.OrderStatuses> mAdapter;
    /**
     * deliverStatusText at the top of the screen is given the same status label as the header, by
     * showCurrentStatus.
     */
    private TextView deliverTypeText, deliverStatusText;
    private ListView trackList;
    private CustomProgressDialog pDialog;

    /**
     * Read from the "deliverId" extra with default 0; only values 1 to 4 get a label in initView.
     */
    private int mDeliverId;//送洗方式
    /**
     * Stays null when mDeliverId is outside 1 to 4, and that null is what deliverTypeText is
     * given.
     */
    private String mDeliverType;//送洗方式描述
    /**
     * Defaults to -1 when the extra is absent, and is passed unchanged to WatchVideoHelper when
     * the video link is clicked.
     */
    private int mOrderId;//订单Id



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_express_package_new);
        getSupportActionBar().hide();
        mOrderSn = getIntent().getStringExtra("orderSn");
        mDeliverId = getIntent().getIntExtra("deliverId", 0);
        mOrderId=getIntent().getIntExtra("orderId", -1);
        // initView reads the three extras just stored, so they must be read first.
        initView();
    }

    /**
     * 初始化数据视图
     */
    private void initView() {
        // Created here because getOrderStatuses shows it and the header's video link hands the
        // same dialog to WatchVideoHelper.
        pDialog = CustomProgressDialog.createDialog(this);
        deliverStatusText = (TextView) findViewById(R.id.txt_delivery_status);
        deliverTypeText = (TextView) findViewById(R.id.txt_delivery_type);
        orderSnText = (TextView) findViewById(R.id.txt_express_order_sn);

        trackList = (ListView) findViewById(R.id.trackList);


        // Adapter over mStatusesList; each row shows one entry's logDesc and updateTime. It is
        // attached to trackList only after the header has been added.
        mAdapter = new CommonAdapter<GetOrderStatusesResponse.OrderStatuses>(this,
                mStatusesList, R.layout.item_list_track) {
            @Override
            public void convertView(ViewHolder holder, GetOrderStatusesResponse.OrderStatuses item, int position) {
                holder.setTextView(R.id.trackText, item.logDesc);
                holder.setTextView(R.id.timeText, item.updateTime);
            }
        };

        //设置送洗类型
        if (mDeliverId == 1) {
            // Example: deliverId 3 selects the express-courier label; any other value, including
            // the default 0, leaves mDeliverType null.
            mDeliverType = "智能储衣柜";
        } else if (mDeliverId == 2) {
            mDeliverType = "上门收送";
        } else if (mDeliverId == 3) {
            mDeliverType = "顺丰快递";
        } else if (mDeliverId == 4) {
            mDeliverType = "门店送洗";
        }

        if (mOrderSn != null) {
            orderSnText.setText(mOrderSn);
        }
        deliverTypeText.setText(mDeliverType);
        // The request is sent only when StringUtils.isNotEmpty accepts the order number; otherwise
        // no list, header or status is shown.
        if(StringUtils.isNotEmpty(mOrderSn)){
            getOrderStatuses(mOrderSn);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics SDK sees each period the
        // screen is in front.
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
     * 返回功能
     * @param v
     */
    public void trackBack(View v) {
        // Closes the screen, the same as the home option in onOptionsItemSelected.
        finish();
    }

    /**
     * 调接口获取订单流程
     * @param orderSn
     */
    private void getOrderStatuses(final String orderSn) {
        // Shown before the request; both callbacks dismiss it first.
        pDialog.show();
        RequestParams request = new RequestParams();
        request.put("orderSn", orderSn);
        // The numeric command id becomes a String by concatenation with "".
        HttpUtil.jsonRequest(this, ApiCommand.GET_ORDER_STATUSES.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {

                        pDialog.dismiss();
                        GetOrderStatusesResponse resp = JsonMapper.fromJson(response,
                                GetOrderStatusesResponse.class);
                        // errorCode 1 means the server answered normally; within that, optStatus 0
                        // means the lookup succeeded, otherwise the server's optMsg is shown.
                        if (resp.errorCode == 1) {   //成功返回
                            GetOrderStatusesResponse.GetOrderStatusesResponseResult responseResult =
                                    resp.result;
                            if (responseResult.optStatus == 0) {
                                if (responseResult.list!=null&&responseResult.list.size()>0) {
                                    // Example: a reply [A, B, C] becomes [C, B, A]; C goes into
                                    // the header and the list shows B then A. addAll appends, so
                                    // this relies on the request being made once, from initView.
                                    mStatusesList.addAll(responseResult.list);
                                    Collections.reverse(mStatusesList);//反序
                                    addHeader(mStatusesList.get(0));
                                    mStatusesList.remove(0);
                                    // The header is added before setAdapter, which older ListView
                                    // versions require.
                                    trackList.setAdapter(mAdapter);
                                }else{
                                    // A missing or empty list shows a toast naming the order
                                    // number instead of any history.
                                    ApplicationUtil.showToast("未查询到订单"+orderSn+"的信息!");
                                }
                            } else {  //不成功
                                ApplicationUtil.showToast(responseResult.optMsg);
                            }
                        }else{
                            ApplicationUtil.showToast("服务器异常");
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        pDialog.dismiss();
                        // Network failures are reported through HttpUtil.showErrorToast rather
                        // than the list.
                        HttpUtil.showErrorToast(TrackExpressPackageActivityNew.this, error);
                    }
                });
    }

    /**
     * header
     */
    private void addHeader(GetOrderStatusesResponse.OrderStatuses orderStatuses) {
        // A header is built for the newest entry and shows its status label, time and description.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_track, null);
        TextView orderStatusText = (TextView)headerView.findViewById(R.id.firstStatusText);
        TextView timeText = (TextView)headerView.findViewById(R.id.firstTimeText);
        TextView trackText = (TextView)headerView.findViewById(R.id.firstTrackText);
        TextView watchVideoText = (TextView)headerView.findViewById(R.id.watchVideoText);
        // Clicks go to this activity's onClick, which routes by view id.
        watchVideoText.setOnClickListener(this);
        //判断订单流程
        showCurrentStatus(orderStatuses.washStatus, orderStatusText);
        timeText.setText(orderStatuses.updateTime);
        trackText.setText(orderStatuses.logDesc);
        trackList.addHeaderView(headerView);
    }
    /**
     * 设置订单状态
     * @param status
     */
    private void showCurrentStatus(int status, TextView orderStatusText) {
        // Maps a washStatus code to one label, set on both the top status view and the header. For
        // example, 40 gives the washing label and 61 gives delivery finished; any code not listed,
        // such as 0, gives the invalid label.
        switch (status) {
            case 10:
                deliverStatusText.setText("未处理");
                orderStatusText.setText("未处理");
                break;
            case 20:
                deliverStatusText.setText("等待送洗");
                orderStatusText.setText("等待送洗");
                break;
            case 30:
                deliverStatusText.setText("等待分拣");
                orderStatusText.setText("等待分拣");
                break;
            case 31:
                deliverStatusText.setText("分拣完成");
                orderStatusText.setText("分拣完成");
                break;
            case 40:
                deliverStatusText.setText("洗衣中");
                orderStatusText.setText("洗衣中");
                break;
            case 41:
                deliverStatusText.setText("包装归类完成");
                orderStatusText.setText("包装归类完成");
                break;
            case 50:
                deliverStatusText.setText("包装分拣完成");
                orderStatusText.setText("包装分拣完成");
                break;
            case 60:
                deliverStatusText.setText("派送中");
                orderStatusText.setText("派送中");
                break;
            case 61:
                deliverStatusText.setText("派送完成");
                orderStatusText.setText("派送完成");
                break;
            case 100:
                deliverStatusText.setText("已完成");
                orderStatusText.setText("已完成");
                break;
            default:
                deliverStatusText.setText("无效");
                orderStatusText.setText("无效");
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, by closing the screen; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's video link is handled; it passes mOrderId, which is -1 when the extra
        // was missing.
        switch (v.getId()){
            case R.id.watchVideoText:
                WatchVideoHelper.requestNetWorkMonitoring(TrackExpressPackageActivityNew.this,pDialog,mOrderId);
                break;
        }
    }
}
