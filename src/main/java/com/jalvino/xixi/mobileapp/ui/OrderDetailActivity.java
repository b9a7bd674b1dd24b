/*
 * Shows the details of one order, whose id arrives as an intent extra, and offers the actions that
 * fit its state. onCreate binds the views and starts getOrderDetail, which requests the order from
 * the server and parses the reply on a background thread. showOrderDetail then stores the order in
 * a field and fills a panel chosen by the delivery type, followed by the price fields and one row
 * per clothes item. The click handlers read that stored order to start tracking or payment screens
 * or to cancel the order. Cancel and delete post a RefreshOrderEvent on success and close the
 * screen, and the video request may open a player or report a queue position.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse;
import com.jalvino.xixi.mobileapp.net.responses.GetOrderDetailResponse;
import com.jalvino.xixi.mobileapp.net.responses.NetWorkMonitorResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.ui.customView.ZoomImageView;
import com.jalvino.xixi.mobileapp.ui.events.RefreshOrderEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends ActionBarActivity implements View.OnClickListener {

    private static final String TAG = "OrderDetailActivity";

    private TextView visitPhoneText;
    private TextView visitTimeText;
    private TextView visitSendAddressText;
    private TextView visitCodeText;
    private TextView watchVideoText;

    /**
     * Bound only in the cabinet branch (deliveryId 1) of showOrderDetail, so it stays null for the
     * other delivery types.
     */
    private ImageView imageQrCode;
    /**
     * Set to this in onCreate and used as the Context for requests, dialogs, toasts and Picasso.
     */
    private Context ctx;

    /**
     * Reports this screen to the Umeng analytics agent, paired with the onPause call below.
     */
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

    /**
     * The back key first closes the enlarged QR overlay if it is showing, and otherwise closes the
     * screen. qrCodeLayout is null unless a cabinet order was displayed, hence the null check.
     * Returning true keeps the default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (qrCodeLayout != null && qrCodeLayout.getVisibility() == View.VISIBLE) {
                qrCodeLayout.setVisibility(View.GONE);
                // Undoes the brightness raise made when the overlay opened, using the same value
                // as the overlay's own tap handler.
                ApplicationUtil.adjustScreenBrightness(this, -1);
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //显示支付状态
    private TextView txtShowIsBillPayed = null;
    //显示订单账单
    private TextView txtShowBill = null;
    //显示订单实付
    private TextView txtShowRealBill = null;
    //显示订单编号
    private TextView txtShowOrderSn = null;
    //显示订单创建时间
    private TextView txtShowOrderCreationTime = null;
    //显示支付状态图标
    private ImageView imageShowIsBillPayed = null;
    //显示物流单号
    private EditText editPackageSn = null;
    //显示如何使用衣柜按钮
    private TextView howToUseCabinetText = null;
    //追踪包裹更新按钮
    private ImageButton btnUpdatePackageSn = null;
    //衣柜包裹追踪
    private Button btnTrackPackageTypeCabinet = null;
    //顺丰快递追踪
    private Button btnTrackPackageTypeSFExpress = null;
    //我们送货追踪
    private Button btnTrackPackageTypeOurDeliver = null;
    //包裹物流类型： 顺丰快递
    private View vContainerSF = null;
    //查看顺丰快递单号
    private View vContainerSFExpressSn = null;
    //包裹物流类型： 衣柜
    private View vContainerCabinet = null;
    //显示衣柜验证码
    private View vContainerCabinetCode = null;
    //包裹物流类型： 我们送货到家
    private View vContainerOurDeliver = null;
    //包裹物流类型： 我们直接送到工厂，无物流
    private View vContainerToOurLaundryCenter = null;
    //显示底部操作按钮
    private View vContainerActions = null;
    //每张订单明细
    private LinearLayout vContainerOrderDetail = null;
    //返回上一个界面
    private ImageView detailBack = null;
    //衣柜地址显示
    private TextView txtCabinetAddress = null;
    //衣柜开箱码显示
    private TextView txtCabinetOpenCode = null;
    //送达时间显示
    private TextView txtDeliveryPeriod = null;
    //上门收取包裹地址
    private TextView txtDeliveryAddress = null;
    //上门收取包裹电话
    private TextView txtDeliveryPhone = null;
    //填写顺丰物流单号
    private EditText editExpressSn = null;

    /**
     * Payment status text taken from the "status" extra and shown as it is in txtShowIsBillPayed,
     * not derived from the loaded order.
     */
    private String mStatus = null;
    /**
     * Stays null until showOrderDetail receives a non-null order. The tracking, pay and cancel
     * handlers dereference it, so they rely on the load having succeeded.
     */
    private GetAllOrdersResponse.OrderInfo order  = null;
    /**
     * Copied from order.deliveryId (1 cabinet, 2 home pickup, 3 courier, 4 direct to laundry
     * center) and sent to the payment screen as "washType". It is 0 before the order loads.
     */
    private int deliveryType = 0;
    /**
     * Inflates one_order_clothes_info once for each clothes item in showOrderDetail.
     */
    private LayoutInflater inflater = null;

    /**
     * Progress dialog shown while the detail load, the delete and the video request run, and
     * dismissed in both their success and error callbacks. cancelOrder does not use it.
     */
    private CustomProgressDialog pDialog;

    // 二次确认删除订单
    private MaterialDialog deleteOrderDialog;

    private enum DeliveryType {
        CABINET ,
        SF_EXPRESS ,
        OUR_WORKER,
        DIRECT_TO_LAUNDRY_CENTER,
    }
     /**
      * The full-screen enlarged QR image and its container, both looked up only in the cabinet
      * branch of showOrderDetail.
      */
     private ZoomImageView zoomImageView;
     private FrameLayout qrCodeLayout;

     /**
      * Receives the courier recipient's name, phone and address for deliveryId 3.
      */
     private TextView informationText;
    /**
     * Binds all views and listeners, reads the extras and starts the detail request. A missing
     * "orderId" extra defaults to -1, and that value is still sent to the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // Declared final so the delete dialog's callback can capture it. Delete therefore uses the
        // intent's id, not order.orderId.
        final int orderId = getIntent().getIntExtra("orderId", -1);
        mStatus = getIntent().getStringExtra("status");

        ctx = this;
        // Must exist before getOrderDetail runs, because that method shows the dialog at once.
        pDialog = CustomProgressDialog.createDialog(this);
        inflater = LayoutInflater.from(ctx);

        visitPhoneText = (TextView) findViewById(R.id.visitPhoneText);
        visitTimeText = (TextView) findViewById(R.id.visitTimeText);
        visitSendAddressText = (TextView) findViewById(R.id.visitSendAddressText);
        visitCodeText = (TextView) findViewById(R.id.visitCodeText);

        watchVideoText = (TextView) findViewById(R.id.watchVideoText);
        watchVideoText.setOnClickListener(this);

        txtShowIsBillPayed = (TextView) findViewById(R.id.txt_show_is_order_bill_payed);
        txtShowBill= (TextView) findViewById(R.id.show_order_bill);
        txtShowRealBill = (TextView) findViewById(R.id.show_order_real_bill);
        txtShowOrderSn = (TextView) findViewById(R.id.txt_show_order_sn);
        txtShowOrderCreationTime= (TextView) findViewById(R.id.txt_show_creation_time);
        imageShowIsBillPayed = (ImageView) findViewById(R.id.image_bill_status);

        howToUseCabinetText = (TextView) findViewById(R.id.how_to_use_cabinet);

        btnTrackPackageTypeSFExpress = (Button) findViewById(R.id.btn_track_the_package_type_sf_express);
        btnTrackPackageTypeCabinet = (Button) findViewById(R.id.btn_track_the_package_type_cabinet);
        btnTrackPackageTypeOurDeliver = (Button) findViewById(R.id.btn_track_the_package_type_our_deliver);

        detailBack = (ImageView) findViewById(R.id.detail_image_back);

        btnTrackPackageTypeSFExpress.setOnClickListener(this);

        btnTrackPackageTypeCabinet.setOnClickListener(this);

        btnTrackPackageTypeOurDeliver.setOnClickListener(this);

        howToUseCabinetText.setOnClickListener(this);
        detailBack.setOnClickListener(this);

        vContainerSF = findViewById(R.id.container_deliver_type_SF_express);
        vContainerCabinetCode = findViewById(R.id.container_deliver_type_cabinet_code);
        vContainerOurDeliver = findViewById(R.id.container_deliver_type_our_deliver);
        vContainerToOurLaundryCenter = findViewById(R.id.linear_container_to_our_laundry_center);
        vContainerActions = findViewById(R.id.bottom_actions_container);

        vContainerOrderDetail = (LinearLayout) findViewById(R.id.linear_contain_show_order_detail);

        deleteOrderBtn = (Button) findViewById(R.id.deleteOrderBtn);
        deleteOrderBtn.setOnClickListener(this);

        informationText = (TextView) findViewById(R.id.informationText);
        // Called after every view field it later fills has been bound. The reply arrives
        // asynchronously and is handled by showOrderDetail.
        getOrderDetail(orderId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built once here and reused by the deleteOrderBtn case. Only the positive button acts,
        // calling deleteOrder, and the negative button just closes the dialog.
        deleteOrderDialog = new MaterialDialog.Builder(this).content("确定删除您的订单吗？").positiveText("确定").negativeText("取消").
                callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        deleteOrder(orderId);
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build();
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every case that reads order needs the detail load
        // to have completed first.
        Intent intent;
        switch (v.getId()) {
            case R.id.detail_image_back:
                finish();
                break;
            case R.id.watchVideoText:
                requestNetWorkMonitoring();
                break;
            case R.id.how_to_use_cabinet:
                Intent cabinetTipIntent = new Intent(OrderDetailActivity.this,CabinetUseTipActivity.class);
                startActivity(cabinetTipIntent);
                break;
            case R.id.btn_track_the_package_type_sf_express:

               // The deliverId sent to the tracking screen matches the deliveryId values in
               // showOrderDetail: 3 for courier, 4 for laundry center, 2 for home pickup and 1 for
               // cabinet.
               intent = new Intent(OrderDetailActivity.this, TrackExpressPackageActivityNew.class);
                //订单编码
                intent.putExtra("orderSn",order.orderSn);
                intent.putExtra("orderId",order.orderId);
                intent.putExtra("deliverId",3);

                startActivity(intent);

                break;
            case R.id.btn_track_package_type_laundry_center:
                intent = new Intent(OrderDetailActivity.this, TrackExpressPackageActivityNew.class);
                //订单编码
                intent.putExtra("orderSn",order.orderSn);
                intent.putExtra("orderId",order.orderId);
                intent.putExtra("deliverId",4);

                startActivity(intent);

                break;
            case R.id.btn_track_the_package_type_our_deliver:

                intent = new Intent(OrderDetailActivity.this, TrackExpressPackageActivityNew.class);
                //订单编码
                intent.putExtra("orderSn",order.orderSn);
                intent.putExtra("orderId",order.orderId);
                intent.putExtra("deliverId",2);

                startActivity(intent);
                break;
            case R.id.btn_track_the_package_type_cabinet:
                intent = new Intent(OrderDetailActivity.this, TrackExpressPackageActivityNew.class);
                //订单编码
                intent.putExtra("orderSn",order.orderSn);
                intent.putExtra("orderId",order.orderId);
                //智能物流
                intent.putExtra("deliverId",1);

                startActivity(intent);
                break;
            //拨打顺丰电话
            case R.id.image_call_SF:
                // Asks for confirmation before placing the call. ACTION_CALL dials directly
                // without showing the dialer, which Android allows only with the CALL_PHONE
                // permission.
                new MaterialDialog.Builder(ctx)
                        .title("联系顺丰")
                        .content("是否拨打顺丰电话")
                        .positiveText("确定")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:95338"));
                                startActivity(intent);
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        }).show();
                break;
            // The status check runs only after the user confirms. Orders with orderStatus 1 reach
            // cancelOrder, and any other status shows the "paid orders cannot be cancelled" toast
            // with no request sent.
            case R.id.btn_cancel_order:
                new MaterialDialog.Builder(ctx)
                        .title("取消订单?")
                        .content("您的订单"+order.orderSn+"将会被取消!")
                        .positiveText("确定")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // 只有未支付的订单才能取消
                                if (order.orderStatus==1)
                                    cancelOrder(order.orderId);
                                else
                                    Toast.makeText(ctx, "已付款的订单不能取消！", Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                        }).show();

                break;
            // Passes the order number, id, pay price and total price to the payment screen, plus
            // deliveryType as "washType".
            case R.id.btn_pay_bill:
                intent = new Intent(OrderDetailActivity.this,SettleAccountActivity.class);
                intent.putExtra("orderSn",order.orderSn);
                intent.putExtra("orderId",order.orderId);
                intent.putExtra("payPrice",order.payPrice);
                intent.putExtra("totalPrice",order.totalPrice);
                intent.putExtra("washType", deliveryType);

                // Only cabinet orders (1) add the cabinet address, taken as the CharSequence from
                // txtCabinetAddress. That view is bound only when a cabinet order was shown. Types
                // 2 and 3 add nothing extra.
                switch (deliveryType){
                    case 1:
                        intent.putExtra("cabinetAddress",txtCabinetAddress.getText());
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }

                startActivity(intent);

                break;
            // Shows the confirmation dialog built in onCreate, and the deletion itself runs only
            // from its positive button.
            case R.id.deleteOrderBtn:
                deleteOrderDialog.show();
                break;
        }
    }

    /**
     * Sends a cancel request for orderId and treats the reply as success only when it parses and
     * result.optStatus is 0. A null response or result counts as failure.
     */
    private void cancelOrder(final int orderId) {
        RequestParams request = new RequestParams();
        request.put("orderId",orderId);
        HttpUtil.jsonRequest(ctx, ApiCommand.CANCEL_ORDER.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                        if (resp!=null&&resp.result!=null&&resp.result.optStatus==0){
                            Toast.makeText(ctx, "订单已取消", Toast.LENGTH_SHORT).show();
                            // Lets subscribers to RefreshOrderEvent reload their order data before
                            // this screen closes.
                            EventBus.getDefault().post(new RefreshOrderEvent());
                            finish();
                        } else {
                            Toast.makeText(ctx, "取消失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        HttpUtil.showErrorToast(ctx, error);
                        Log.e(TAG, "error " + error.getMessage());
                    }
                });
    }

    /**
     * Shown by showOrderDetail only for orderStatus 3, 9 or 10, and hidden for every other status.
     */
    private Button deleteOrderBtn;
    /**
     * 加载订单详细数据
     */
    private void getOrderDetail(int id) {
        pDialog.show();
        RequestParams request = new RequestParams();

        request.put("orderId", id);


        HttpUtil.jsonRequest(ctx, ApiCommand.GET_ORDER_DETAIL.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(final String response) {
                        // Dismissed as soon as the reply arrives, so the dialog is gone before
                        // parsing and rendering finish.
                        pDialog.dismiss();
                        new AsyncTask<Void, Void, GetAllOrdersResponse.OrderInfo>() {
                            @Override
                            public GetAllOrdersResponse.OrderInfo doInBackground(Void... params) {

                                GetOrderDetailResponse resp = JsonMapper.fromJson(response, GetOrderDetailResponse.class);
                                // Any optStatus other than 1 is accepted here, while cancel and
                                // delete require exactly 0. For example, optStatus 0 with an order
                                // returns the order. optStatus 1, or a missing order, returns
                                // null, which showOrderDetail ignores, leaving the screen unfilled
                                // with no message.
                                if (resp != null && resp.result != null && resp.result.optStatus != 1 && resp.result.order != null) {
                                    return resp.result.order;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(GetAllOrdersResponse.OrderInfo order) {
                                super.onPostExecute(order);
                                showOrderDetail(order);
                            }
                        }.execute();

                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        pDialog.dismiss();
                        HttpUtil.showErrorToast(ctx, error);
                        Log.e(TAG, "error " + error.getMessage());
                    }
                });
    }

    /**
     * 根据发货方式加载相应的控件 ,显示订单详情
     * @param order 订单详细信息
     */
    private void showOrderDetail(final GetAllOrdersResponse.OrderInfo order) {
        if(order != null) {
            this.order  = order;
            deliveryType = order.deliveryId;

            switch (order.deliveryId) {
                case 1:
                    // Cabinet delivery. Its views are looked up here rather than in onCreate, so
                    // the fields stay null for the other delivery types.
                    vContainerCabinetCode.setVisibility(View.VISIBLE);
                    txtCabinetAddress = (TextView) vContainerCabinetCode.findViewById(R.id.txt_cabinet_address);
                    txtCabinetAddress.setText(order.cabinetAddress);
                    txtCabinetOpenCode = (TextView) vContainerCabinetCode.findViewById(R.id.txt_open_code);
                    zoomImageView=(ZoomImageView) findViewById(R.id.zoom_image_view);
                    qrCodeLayout=(FrameLayout) findViewById(R.id.qrCodeLayout);
                    // Tapping the enlarged image hides the overlay and lowers the brightness
                    // again, the same as the back key.
                    zoomImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            qrCodeLayout.setVisibility(View.GONE);
                            ApplicationUtil.adjustScreenBrightness(OrderDetailActivity.this,-1);
                        }
                    });
                    imageQrCode = (ImageView) vContainerCabinetCode.findViewById(R.id.image_show_qr_code);
                    // The thumbnail enlarges only for a cabinet order with orderStatus 2 and
                    // non-blank validateCode and qrCodeUrl. That is the case that loads the real
                    // QR image. If the current drawable yields no bitmap, for example before
                    // Picasso has finished loading, the tap does nothing.
                    imageQrCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (order.deliveryId == 1 && order.orderStatus == 2
                                    && StringUtils.isNotBlank(order.validateCode) && StringUtils.isNotBlank(order.qrCodeUrl)) {
                                Drawable drawable = imageQrCode.getDrawable();
                                Bitmap bitmap = ApplicationUtil.drawableToBitmap(drawable);
                                if (bitmap != null) {
                                    qrCodeLayout.setVisibility(View.VISIBLE);
                                    // Brightness is raised while the overlay is visible so the
                                    // enlarged code is easier to scan. It is restored by the
                                    // overlay tap or the back key.
                                    ApplicationUtil.adjustScreenBrightness(OrderDetailActivity.this,1);
                                    zoomImageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });

                    // Cleared first so the open code stays blank unless the paid branch below
                    // fills it.
                    txtCabinetOpenCode.setText("");

                    // 只有已经支付的订单才显示验证码，没有支付的订单不显示验证码
                    switch (order.orderStatus) {
                        case 1:
                            Picasso.with(ctx).load(R.drawable.qr_code_not_payed).into(imageQrCode);
                            break;
                        case 2:
                            // 验证码和二维码地址都不为空时才显示验证码
                            if (StringUtils.isNotBlank(order.validateCode) &&
                                    StringUtils.isNotBlank(order.qrCodeUrl)) {

                                txtCabinetOpenCode.setText(order.validateCode);
                                // The image URL is formed by appending qrCodeUrl to a fixed host
                                // prefix, so the server is expected to send a path, not a full
                                // URL.
                                Picasso.with(ctx).load("http://img.example" + order.qrCodeUrl).into(imageQrCode);

                            } else { // 不显示验证码，以洗衣流程为准
                                switch (order.washStatus) {
                                    case 100:
                                        Picasso.with(ctx).load(R.drawable.qr_code_complete).into(imageQrCode);
                                        break;
                                    default:
                                        Picasso.with(ctx).load(R.drawable.qr_code_laundrying).into(imageQrCode);
                                        break;
                                }
                            }
                            break;
                        case 9:
                        case 10:
                            Picasso.with(ctx).load(R.drawable.qr_code_expired).into(imageQrCode);
                            break;
                        default:
                            Picasso.with(ctx).load(R.drawable.qr_code_expired).into(imageQrCode);
                            break;
                    }
                    break;
                case 2:
                    // Home pickup: shows the contact phone, the pickup date and time section, and
                    // the return address.
                    vContainerOurDeliver.setVisibility(View.VISIBLE);
                    visitPhoneText.setText("上门联系号码：" + order.mobilePhone);
                    visitTimeText.setText("上门取衣时间：" + order.takeDate + " " + order.takeSection);
                    visitSendAddressText.setText("上门送衣地址：" + order.address);

                    // The confirmation code line is hidden when sureCode is null or empty.
                    if (order.sureCode == null|| "".equals(order.sureCode)) {
                        visitCodeText.setVisibility(View.GONE);
                    } else {
                        visitCodeText.setVisibility(View.VISIBLE);
                        visitCodeText.setText("验证码：" + order.sureCode);
                    }

                    if (order.takeDate != null && order.takeDate.length() >= 10) {
                        String date = order.takeDate.substring(0, 4) + "年" +
                                order.takeDate.substring(5, 7) + "月" +
                                order.takeDate.substring(8, 10) + "日";
                        String notice = "我们的工作人员将在" + date + "上门取衣，请留意。";
                    }

                    break;
                case 3:
                    // Courier delivery: the recipient's name and phone go on the first line and
                    // the address on the second.
                    vContainerSF.setVisibility(View.VISIBLE);
                    informationText.setText("收件人：" + order.expressName + "  联系号码：" + order.expressPhone + "\n" + order.expressAddress);

                    break;
                case 4:
                    // Direct to laundry center needs no extra data, so only its container is
                    // revealed.
                    vContainerToOurLaundryCenter.setVisibility(View.VISIBLE);
                    break;
            }

            // The bottom action bar is made visible only for unpaid orders (status 1). No code
            // here hides it for other statuses.
            if (order.orderStatus == 1){
                vContainerActions.setVisibility(View.VISIBLE);
            }

            //支付状态显示
            txtShowIsBillPayed.setText(mStatus);
            //总需付款
            txtShowBill.setText(""+order.totalPrice);
            //实际付款
            txtShowRealBill.setText("￥"+order.payPrice);
            //订单编号
            txtShowOrderSn.setText("洗洗订单号: "+order.orderSn);
            // The remaining header fields are plain text built from the order, apart from the
            // payment status, which comes from mStatus.
            txtShowOrderCreationTime.setText("创建时间: "+ order.createTime);


            //显示列表
            vContainerOrderDetail.setVisibility(View.VISIBLE);
            // Adds one row per clothes item showing thumbnail, name, "￥" price and quantity with
            // the "件" unit. order.clothes is iterated directly, so the reply must include the
            // list.
            for (GetAllOrdersResponse.ClothesInfo clothes : order.clothes) {

                View viewClothes = inflater.inflate(R.layout.one_order_clothes_info, null);

                ImageView image = (ImageView) viewClothes.findViewById(R.id.image_clothes_image_thumbnail);
                // The thumbnail URL uses the same host prefix as the QR image, with summaryPic
                // appended.
                ApplicationUtil.loadImageView("http://img.example" + clothes.summaryPic, image);

                TextView txtName = (TextView) viewClothes.findViewById(R.id.txt_clothe_type_name);
                TextView txtPrice = (TextView) viewClothes.findViewById(R.id.txt_clothe_type_price);
                TextView txtCount = (TextView) viewClothes.findViewById(R.id.txt_clothe_type_quantity);
                txtName.setText(clothes.clothesName );
                txtPrice.setText("￥"+ clothes.salePrice );
                txtCount.setText(clothes.quantity + "件");
                vContainerOrderDetail.addView(viewClothes);
            }

            // Example: status 1 hides the delete button, while status 3, 9 or 10 shows it.
            if (order.orderStatus != 9 && order.orderStatus != 10 && order.orderStatus != 3)
                deleteOrderBtn.setVisibility(View.GONE);
            else
                deleteOrderBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the delete request with the progress dialog showing. Success requires a parsed reply
     * with result.optStatus 0, as in cancelOrder.
     */
    private void deleteOrder(final int orderId) {
        pDialog.show();
        RequestParams request = new RequestParams();
        request.put("orderId",orderId);
        HttpUtil.jsonRequest(ctx, ApiCommand.DEL_ORDER.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        pDialog.dismiss();
                        Log.d(TAG, response);
                        SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                        if (resp!=null&&resp.result!=null&&resp.result.optStatus==0) {
                            Toast.makeText(ctx, "删除成功", Toast.LENGTH_SHORT).show();
                            // finish() only schedules the close, so the event below is still
                            // posted and listeners still refresh.
                            OrderDetailActivity.this.finish();
                            EventBus.getDefault().post(new RefreshOrderEvent());
                        } else {
                            Toast.makeText(ctx, "删除失败!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        pDialog.dismiss();
                        Log.d(TAG, "" + error.getMessage());
                        HttpUtil.showErrorToast(ctx, error);
                    }
                });
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG,"stop");
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "destroy");
    }

    //请求视频监控的URL地址
    private void requestNetWorkMonitoring(){
        pDialog.show();
        RequestParams params = new RequestParams();
        // Without a loaded order no request is sent, and the dialog shown above is closed again.
        if (order != null)
            params.put("orderId",order.orderId);
        else {
            pDialog.dismiss();
            return;
        }
        // Sends the order id to the video monitoring command. The dialog is dismissed first in
        // both callbacks. The player opens only when errorCode is 1, optStatus is 0 and a webCam
        // entry is present.
        HttpUtil.jsonRequest(this, ApiCommand.REQUEST_NETWORK_MONITORING.commandId+"",
                params, new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) throws IOException {
                        pDialog.dismiss();
                        NetWorkMonitorResponse netWorkMonitorResponse = JsonMapper.fromJson(response, NetWorkMonitorResponse.class);
                        if (netWorkMonitorResponse != null) {
                            if (netWorkMonitorResponse.errorCode == 1) {
                                NetWorkMonitorResponse.NetWorkMonitorResult result = netWorkMonitorResponse.result;
                                if (result.optStatus == 0) {
                                    NetWorkMonitorResponse.WebCam webCam = result.webCam;
                                    if (webCam != null) {
                                        // Works like a queue: the viewer is admitted while orderNo
                                        // is below cursor. Otherwise the count of people ahead is
                                        // orderNo − cursor + 1. For example, orderNo 7 and cursor
                                        // 5 shows "3 people waiting", and orderNo 4 and cursor 5
                                        // opens the video.
                                        if (webCam.orderNo < webCam.cursor) {
                                            // Opens the player with a fixed title, the stream's
                                            // httpUrl, flag 1 and the order id.
                                            Intent intent = new Intent(OrderDetailActivity.this,WatchVideoActivity.class);
                                            intent.putExtra("title","视频监控");
                                            intent.putExtra("url",webCam.httpUrl);
                                            intent.putExtra("flag",1);
                                            intent.putExtra("orderId",order.orderId);
                                            startActivity(intent);
                                        } else {
                                            ApplicationUtil.showToast("有"+(webCam.orderNo - webCam.cursor+1)+"人正在排队，请稍等");
                                        }
                                    } else {
                                        ApplicationUtil.showToast("暂时无法观看视频");
                                    }

                                } else {
                                    // A non-zero optStatus shows the server's optMsg text as the
                                    // toast.
                                    ApplicationUtil.showToast(result.optMsg);
                                }
                            } else {
                                ApplicationUtil.showToast("暂时无法观看视频");
                            }
                        } else {
                            ApplicationUtil.showToast("暂时无法观看视频");
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        // Network failures only close the dialog and show the shared error toast,
                        // with no retry.
                        pDialog.dismiss();
                        HttpUtil.showErrorToast(OrderDetailActivity.this,error);
                    }
                });
    }
}
