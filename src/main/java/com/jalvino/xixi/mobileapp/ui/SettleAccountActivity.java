/*
 * Runs the checkout screen for one order: it shows the order number and price from the launching
 * intent, fetches the user's wallet balance, and lets the user pay either entirely through Alipay
 * or with balance first and Alipay for any remainder. Choosing balance sets useBalance, which both
 * the wallet callback and confirmPay read to decide the amount owed and the payment path. Alipay
 * outcomes come back through mHandler, which on success reports the order number to the server and
 * then opens OrderCompleteActivity. The back key and back image ask for confirmation before going
 * to MainActivity instead of closing directly.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.alipay.AlipayUtil;
import com.jalvino.xixi.mobileapp.alipay.Result;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.ConfirmPayResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.net.responses.WalletResponse;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import java.text.DecimalFormat;

/**
 * The activity is its own click listener; onClick dispatches on view id for the back image, the
 * balance row and the pay button.
 */
public class SettleAccountActivity extends ActionBarActivity implements View.OnClickListener {
    private Button confirmPayBtn = null;
    private Context ctx;
    private TextView priceText = null;
    private TextView orderText = null;
    private LinearLayout userBalanceLine = null;
    private FrameLayout alipayTypeFrame = null;
    private ImageView imageView = null;
    /**
     * Value passed to balanceLineClick on the next tap of the balance row; true means the tap will
     * select paying with balance, and each call sets it to the opposite of the state it applies.
     */
    private boolean clickFlag = true;
    private TextView userBalanceText = null;
    private TextView needToPayText = null;
    private TextView useAlipayText = null;
    /**
     * Amount still to be paid online after any balance is applied; starts at payPrice and is
     * recomputed by the wallet callback or reset when balance is deselected.
     */
    private float needMoney;
    private float userMoney = 0.0f;
    /**
     * 1 when the balance row is selected, 0 otherwise; confirmPay uses it to choose between direct
     * Alipay and the server-side balance payment, and it is also sent as isOveragePay.
     */
    private int useBalance = 0;
    private int orderId;
    private int washType;
    private float totalPrice;
    private float payPrice;
    private String orderSn;
    private CustomProgressDialog pDialog;
    /**
     * Remainder reported by the server after deducting the balance; zero means the order is fully
     * paid.
     */
    private float serverNeedMoney = 0.0f;
    private static final String TAG = "SettleAccountActivity";
    private SharedPreferences sp;
    private int userId;
    private ImageView settleBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_account);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        ctx = this;
        // getExtras() must be non-null here, so the launching intent has to carry a bundle;
        // missing keys fall back to the given defaults, such as washType 1.
        payPrice = getIntent().getExtras().getFloat("payPrice", 0.0f);
        orderSn = getIntent().getExtras().getString("orderSn", "");
        orderId = getIntent().getExtras().getInt("orderId", 0);
        totalPrice = getIntent().getExtras().getFloat("totalPrice", 0.0f);
        washType = getIntent().getExtras().getInt("washType", 1);
        // Until the wallet response arrives, the full price is treated as owed online.
        needMoney = payPrice;

        pDialog = CustomProgressDialog.createDialog(this);

        confirmPayBtn = (Button) findViewById(R.id.confirm_pay_btn);
        priceText = (TextView) findViewById(R.id.pay_price_text);
        orderText = (TextView) findViewById(R.id.order_sn_text);
        userBalanceLine = (LinearLayout) findViewById(R.id.user_balance_line);
        alipayTypeFrame = (FrameLayout) findViewById(R.id.alipay_type_frame);
        imageView = (ImageView) findViewById(R.id.pay_select_image_view);
        userBalanceText = (TextView) findViewById(R.id.user_balance_text);
        needToPayText = (TextView) findViewById(R.id.need_to_pay_text);
        useAlipayText = (TextView) findViewById(R.id.use_alipay_text);
        //返回
        settleBack = (ImageView) findViewById(R.id.settle_image_back);

        getMyWalletAndShow();
        confirmPayBtn.setOnClickListener(this);
        userBalanceLine.setOnClickListener(this);
        alipayTypeFrame.setOnClickListener(this);
        settleBack.setOnClickListener(this);

        // Simulates a tap on the balance row, which runs onClick with clickFlag still true, so the
        // screen opens with balance selected and a second wallet request is sent that recomputes
        // needMoney. It must come after the listener is set above, or the click would do nothing.
        userBalanceLine.performClick();
        priceText.setText(payPrice + "元");
        orderText.setText(orderSn);

        // Registers this activity with the application under the given stack key, so other code
        // holding that key can reach it.
        ApplicationUtil.getApplication().addToActivityStack("BASKET_SET_ORDER_STACK", this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the stored uid from the userInfo preferences; with no uid (default -1) no request is
     * made and the balance text keeps its layout value.
     */
    public void getMyWalletAndShow() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int uid = sp.getInt("uid", -1);
        if (uid != -1) {
            getMyWalletAndShowById(uid);
        }
    }

    public void getMyWalletAndShowById(int userId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", userId);
        // Asynchronous wallet request; the callback writes userMoney and needMoney, so their
        // values are only current after it returns.
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.GET_USER_WALLET.commandId), requestParams, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                WalletResponse walletResponse = JsonMapper.fromJson(response, WalletResponse.class);

                WalletResponse.WalletResponseBody walletResponseBody = walletResponse == null ? null : walletResponse.getResult();
                WalletResponse.WalletResponseBody.WalletDetail walletDetail = walletResponseBody == null ? null : walletResponseBody.getWallet();

                if (walletDetail != null) {
                    userMoney = walletDetail.getOverageMoney();
                    // The owed amount depends on the balance choice at the moment the response
                    // arrives, not when the request was sent.
                    if (useBalance == 0) {
                        needMoney = payPrice;
                    } else if (userMoney >= payPrice) {
                        needMoney = 0.0f;
                    } else {
                        // Example: payPrice 30 and balance 12.5 give 17.5 owed; rounding to cents
                        // removes float noise, so 17.499998 becomes 1750 after Math.round of
                        // 1749.9998, then 17.5 after dividing by 100.
                        needMoney = payPrice - userMoney;
                        needMoney = (float) (Math.round(needMoney * 100)) / 100;//保留两位小数
                    }
                    needToPayText.setText(needMoney + "元");
                }
                // Runs even when the wallet detail is missing, then showing the previous
                // userMoney, which is 0.0 on first load.
                userBalanceText.setText(userMoney + "元");
            }

            @Override
            public void onNetError(VolleyError error) {
                // On failure the last known balance is shown and needMoney is left unchanged.
                userBalanceText.setText(userMoney + "");
                HttpUtil.showErrorToast(SettleAccountActivity.this, error);
            }
        });
    }

    /**
     * Closes the screen without the confirmation that the back key shows.
     */
    public void settleAccountBackBtn(View v) {
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settle_account, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Consumes the back key so the system does not finish the activity; leaving happens only
        // through the dialog's positive button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            giveUpOrderTip();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void giveUpOrderTip() {
        // The positive button opens MainActivity while this activity is not finished here; the
        // negative button has no action of its own.
        new MaterialDialog.Builder(ctx)
                .title("提示")
                .content("是否放弃支付？")
                .negativeText("继续支付")
                .positiveText("仍然放弃")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(SettleAccountActivity.this, MainActivity.class));
                            }
                        });
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).show();
    }

    private void cancelOrder(int orderId) {
        RequestParams request = new RequestParams();
        request.put("orderId", orderId);
        HttpUtil.jsonRequest(ctx, ApiCommand.CANCEL_ORDER.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                if (resp != null && resp.result != null && resp.result.optStatus == 0) {
                    Toast.makeText(ctx, "订单取消成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ctx, "订单取消失败", Toast.LENGTH_SHORT).show();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(ctx, error);
                Log.e(TAG, "error " + error.getMessage());
                Toast.makeText(ctx, "网络断开，订单取消失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Toggles the balance option. Selecting it refetches the wallet so needMoney reflects the
     * current balance; deselecting restores the full price at once without a request.
     */
    public void balanceLineClick(boolean Flag) {

        if (Flag) {
            useBalance = 1;
            clickFlag = false;
            imageView.setImageResource(R.drawable.order_pay_select);
            useAlipayText.setBackgroundResource(0);
            getMyWalletAndShow();
        } else {
            useBalance = 0;
            clickFlag = true;
            imageView.setImageResource(R.drawable.order_pay_no_select);
            useAlipayText.setBackgroundResource(0);
            needMoney = payPrice;
            needToPayText.setText(needMoney + "元");
        }
    }

    public void confirmPay() {
        //在线支付
        if (useBalance == 0) {

            // Pays the whole needMoney, which equals payPrice in this branch; the result arrives
            // later in mHandler.
            final AlipayUtil alipay = new AlipayUtil(((Activity) ctx), mHandler);
            alipay.pay("xixi", "desc", needMoney, this.orderSn);

        } else if (useBalance == 1) {
            //使用余额 加在线支付

            RequestParams requestParams = new RequestParams();
            // The server is asked to apply the balance first and return the remainder still owed;
            // the progress dialog stays up until either callback dismisses it.
            requestParams.put("orderId", orderId);
            requestParams.put("totalPrice", totalPrice);
            requestParams.put("payPrice", payPrice);
            requestParams.put("isOveragePay", useBalance);
            requestParams.put("onlinePayId", 3);

            pDialog.show();
            HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.CONFIRM_PAY.commandId), requestParams, new VolleyRequestListener() {

                @Override
                public void onSuccess(String response) {
                    pDialog.dismiss();
                    ConfirmPayResponse confirmPayResponse = JsonMapper.fromJson(response, ConfirmPayResponse.class);
                    ConfirmPayResponse.ConfirmPayResponseBody confirmPayResponseBody = confirmPayResponse == null ? null : confirmPayResponse.getResult();

                    if (confirmPayResponseBody != null) {
                        serverNeedMoney = confirmPayResponseBody.getRest();
                        // Exact float comparison: only a remainder of exactly 0 counts as paid in
                        // full by balance.
                        if (serverNeedMoney == 0) {
                            //订单完成
                            Intent intent = new Intent(ctx, OrderCompleteActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderId", orderId);
                            bundle.putInt("washType", washType);
                            bundle.putFloat("payPrice", payPrice);
                            bundle.putString("orderSn", orderSn);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            //支付宝支付剩余金额
                            final AlipayUtil alipay = new AlipayUtil(((Activity) ctx), mHandler);
                            // The remainder is formatted to two decimals and parsed back to a
                            // double, e.g. 17.5 becomes "17.50" and then 17.5, and 3.14159 becomes
                            // "3.14" and then 3.14.
                            DecimalFormat df = new DecimalFormat("#.00");
                            alipay.pay("xixi", "desc", Double.valueOf(df.format(Double.valueOf(serverNeedMoney))), SettleAccountActivity.this.orderSn);

                        }
                    } else {
                        // A missing or unparseable body leaves the user on this screen with a
                        // toast.
                        Toast toast = Toast.makeText(SettleAccountActivity.this, "请求数据失败！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    pDialog.dismiss();
                    HttpUtil.showErrorToast(SettleAccountActivity.this, error);
                }
            });
        }
    }

    /**
     * Receives results that AlipayUtil posts through the handler passed to its constructor in both
     * payment paths of confirmPay.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 1 carries the raw payment result string, which Result parses to obtain its
                // status code.
                case 1: {
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();
                    // On the "9000" status only the client-side result is known, so the order
                    // number is reported to the server through CONFIRM_PAY_OK, and the completion
                    // screen opens only if that call returns optStatus 0.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();

                        RequestParams request = new RequestParams();
                        request.put("orderSn", orderSn);
                        HttpUtil.jsonRequest(ctx, ApiCommand.CONFIRM_PAY_OK.commandId + "", request, new VolleyRequestListener() {
                            @Override
                            public void onSuccess(String response) {
                                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                                if (resp != null && resp.result != null && resp.result.optStatus == 0) {

                                    Intent intent = new Intent(ctx, OrderCompleteActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("orderId", orderId);
                                    bundle.putInt("washType", washType);
                                    bundle.putFloat("payPrice", payPrice);
                                    bundle.putString("orderSn", orderSn);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ctx, "支付结果返回异常！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNetError(VolleyError error) {
                                Toast.makeText(ctx, "网络连接失败！", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // This status shows a pending message and makes no server call, so the
                        // user stays on this screen.
                        Toast.makeText(ctx, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ctx, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // What 2 shows msg.obj directly in a toast.
                case 2:
                    Toast.makeText(ctx, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image goes through the same confirmation as the back key.
            case R.id.settle_image_back: //返回，和android自带返回相同
                giveUpOrderTip();
                break;
            case R.id.user_balance_line:
                // Passes the current toggle state, so successive taps alternate between selecting
                // and deselecting balance.
                balanceLineClick(clickFlag);
                break;
            case R.id.confirm_pay_btn:
                // confirmPay runs only when ApplicationUtil.forbidDoubleClick() returns true;
                // otherwise the tap is ignored.
                if (ApplicationUtil.forbidDoubleClick()) {

                    confirmPay();
                }
                break;
        }
    }
}
