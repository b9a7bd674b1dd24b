/*
 * Lets a signed-in user add money to their account balance, either by paying online through Alipay
 * or by entering or scanning a prepaid card password. For an online charge, the charge button
 * first asks the server to create a recharge order (charge). pay then stores the order in
 * MyHandler and starts the Alipay payment, and a success result makes confirmPay report back to
 * the server. A card charge encrypts the password and sends it for activation. Both routes end in
 * refreshUserInfo, which rewrites the "userInfo" preferences and posts a FinishChargeEvent;
 * onEvent turns that event into the balance texts. The static progress dialog and the "userInfo"
 * preferences are shared by the instance code and the static helpers.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.alipay.AlipayUtil;
import com.jalvino.xixi.mobileapp.alipay.Result;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.ChargeInfoResponse;
import com.jalvino.xixi.mobileapp.net.responses.ChargeResponse;
import com.jalvino.xixi.mobileapp.net.responses.LoginResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.ui.events.CaptureEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.FinishChargeEvent;
import com.jalvino.xixi.mobileapp.utils.AESUtils;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.jalvino.xixi.mobileapp.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

public class ChargeActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "ChargeActivity";
    public static final int MSG_WHAT_CONFIRM_CHARGE_INFO = 10001;
    /**
     * Static so the static refreshUserInfo and confirmPay path can reach it. Each onCreate
     * replaces it with a dialog owned by the newest instance.
     */
    private static CustomProgressDialog pDialog;

    private Context ctx;
    private EditText editCode = null;
    private Button btnChargeOnline = null;
    private Button btnChargeUsingCode = null;
    private Button btnCharge = null;
    private View contentContainerOnline = null;
    private View contentContainerCode = null;
    private View vAlipay = null;
    private View vWeiXin = null;
    private int payType = 0;       //支付类型：1,支付宝,2,微信

    /**
     * Created in onCreate and used for the startup delayed clicks and for Alipay results. Its map
     * of pending orders lives only as long as this instance.
     */
    private MyHandler mHandler;
    /**
     * Re-read from preferences on every charge click. A value of -1 means no uid is stored, which
     * the click treats as not logged in.
     */
    private int uid = -1;

    private TextView text100 = null;
    private TextView text200 = null;
    private TextView text300 = null;
    private TextView text500 = null;
    private TextView text1000 = null;
    private TextView textOther = null;
    private LinearLayout chargeMoneyLine = null;
    private EditText editChargeAmount = null;
    private ImageButton scanningBtn = null;
    private TextView accountMoneyText = null;
    private TextView accountMoneyText1 = null;
    private ImageView backImage = null;
    /**
     * Selects the amount tile: 1 to 5 are the preset tiles from text100 to text1000, and 6 is the
     * free amount entry. It starts at 6 to match the highlight onCreate sets with changeColor.
     */
    private int chargeMoneyFlag = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge);
        ctx = this;
        //  ActionBar
        getSupportActionBar().hide();
        // The bar is hidden, so the home-as-up item is reached only through onOptionsItemSelected
        // if the bar is shown again; backImage is the visible way back.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registers once per instance so onEvent receives FinishChargeEvent and CaptureEvent.
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pDialog = CustomProgressDialog.createDialog(this);

        backImage = (ImageView) findViewById(R.id.charge_image_back);
        contentContainerOnline = findViewById(R.id.container_charge_by_online_payment);
        contentContainerCode = findViewById(R.id.container_charge_by_pre_charged_card);
        btnChargeOnline = (Button) findViewById(R.id.btn_title_charge_online);
        btnChargeUsingCode = (Button) findViewById(R.id.btn_title_charge_using_code);
        btnCharge = (Button) findViewById(R.id.btn_charge);
        scanningBtn = (ImageButton) findViewById(R.id.btn_scan_activation_code);

        vAlipay = findViewById(R.id.linear_container_alipay);
        vWeiXin = findViewById(R.id.linear_container_weixingpay);
        editCode = (EditText) findViewById(R.id.edit_code);
        editChargeAmount = (EditText) findViewById(R.id.edit_amount);
        text100 = (TextView) findViewById(R.id.text_100_30);
        text200 = (TextView) findViewById(R.id.text_200_80);
        text300 = (TextView) findViewById(R.id.text_300_120);
        text500 = (TextView) findViewById(R.id.text_500_200);
        text1000 = (TextView) findViewById(R.id.text_1000_500);
        textOther = (TextView) findViewById(R.id.text_other_money);
        accountMoneyText = (TextView) findViewById(R.id.charge_account_money);
        accountMoneyText1 = (TextView) findViewById(R.id.charge_account_money1);
        chargeMoneyLine = (LinearLayout) findViewById(R.id.linear_input_money);

        text100.setOnClickListener(this);
        text200.setOnClickListener(this);
        text300.setOnClickListener(this);
        text500.setOnClickListener(this);
        text1000.setOnClickListener(this);
        textOther.setOnClickListener(this);

        vAlipay.setOnClickListener(this);
        btnCharge.setOnClickListener(this);
        btnChargeOnline.setOnClickListener(this);
        btnChargeUsingCode.setOnClickListener(this);
        scanningBtn.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // Highlights only the free amount tile, in line with the initial chargeMoneyFlag of 6.
        changeColor(false, false, false, false, false, true);

        mHandler = new MyHandler(this);
        // After 100 ms, the clicks run the Alipay and online-tab branches of onClick. This sets
        // payType to 1 and shows the online container, just as if the user had tapped them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vAlipay.performClick();
                btnChargeOnline.performClick();
            }
        }, 100);
        // Both this call and getChargeInfo show the same shared dialog, and whichever response
        // arrives first dismisses it.
        refreshUserInfo(this);

        //获取充值页面信息
        getChargeInfo();
    }

    private void getChargeInfo() {
        pDialog.show();
        // Defaults to 0 here, not -1, so the request is still sent when no uid is stored.
        int uid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", 0);
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        HttpUtil.jsonRequest(this, ApiCommand.GET_CHARGE_INFO.commandId + "", params, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) throws IOException {
                pDialog.dismiss();
                // The result can be null, and initChargeUi ignores a null response.
                ChargeInfoResponse chargeInfoResponse = JsonMapper.fromJson(response, ChargeInfoResponse.class);
                initChargeUi(chargeInfoResponse);
                Log.i("dd", "");
            }

            @Override
            public void onNetError(VolleyError error) {
                pDialog.dismiss();
                HttpUtil.showErrorToast(ChargeActivity.this, error);
            }
        });
    }

    /**
     * Updates the tile labels only when errorCode is the string "1", result is present and
     * optStatus is 0; otherwise the layout's own texts stay. List entries 0 to 4 label the tiles
     * in order. A shorter list leaves the remaining tiles unchanged, and extra entries are
     * ignored. Each amount is parsed with Double.valueOf and truncated to int. For example, money
     * 100.0 and giveMoney 30.0 give "100(送30)", while giveMoney 0 gives just "100".
     */
    private void initChargeUi(ChargeInfoResponse chargeInfoResponse) {
        if (chargeInfoResponse != null && "1".equals(chargeInfoResponse.errorCode) && chargeInfoResponse.result != null) {
            if (0 == chargeInfoResponse.result.optStatus) {
                if (chargeInfoResponse.result.list.size() > 0) {   //100
                    ChargeInfoResponse.ChargeInfo chargeInfo = chargeInfoResponse.result.list.get(0);
                    if (chargeInfo != null) {
                        int money = (int) Double.valueOf(chargeInfo.money).doubleValue();
                        int giveMoney = (int) Double.valueOf(chargeInfo.giveMoney).doubleValue();
                        text100.setText(money + "" + (giveMoney == 0 ? "" : "(送" + giveMoney + ")"));
                    }
                }
                if (chargeInfoResponse.result.list.size() > 1) {   //200
                    ChargeInfoResponse.ChargeInfo chargeInfo = chargeInfoResponse.result.list.get(1);
                    if (chargeInfo != null) {
                        int money = (int) Double.valueOf(chargeInfo.money).doubleValue();
                        int giveMoney = (int) Double.valueOf(chargeInfo.giveMoney).doubleValue();
                        text200.setText(money + "" + (giveMoney == 0 ? "" : "(送" + giveMoney + ")"));
                    }
                }
                if (chargeInfoResponse.result.list.size() > 2) {   //300
                    ChargeInfoResponse.ChargeInfo chargeInfo = chargeInfoResponse.result.list.get(2);
                    if (chargeInfo != null) {
                        int money = (int) Double.valueOf(chargeInfo.money).doubleValue();
                        int giveMoney = (int) Double.valueOf(chargeInfo.giveMoney).doubleValue();
                        text300.setText(money + "" + (giveMoney == 0 ? "" : "(送" + giveMoney + ")"));
                    }
                }
                if (chargeInfoResponse.result.list.size() > 3) {   //500
                    ChargeInfoResponse.ChargeInfo chargeInfo = chargeInfoResponse.result.list.get(3);
                    if (chargeInfo != null) {
                        int money = (int) Double.valueOf(chargeInfo.money).doubleValue();
                        int giveMoney = (int) Double.valueOf(chargeInfo.giveMoney).doubleValue();
                        text500.setText(money + "" + (giveMoney == 0 ? "" : "(送" + giveMoney + ")"));
                    }
                }
                if (chargeInfoResponse.result.list.size() > 4) {   //1000
                    ChargeInfoResponse.ChargeInfo chargeInfo = chargeInfoResponse.result.list.get(4);
                    if (chargeInfo != null) {
                        int money = (int) Double.valueOf(chargeInfo.money).doubleValue();
                        int giveMoney = (int) Double.valueOf(chargeInfo.giveMoney).doubleValue();
                        text1000.setText(money + "" + (giveMoney == 0 ? "" : "(送" + giveMoney + ")"));
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can count time spent on this
        // screen.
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
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreate.
        EventBus.getDefault().unregister(this);

        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen, just like backImage.
            case android.R.id.home:
                finish( );
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1293 is the request code passed when the scan button starts CaptureActivity. Only a
        // resultCode of 1 copies the scanned "result" extra into the card password field.
        // CaptureEvent in onEvent is a second way to fill that field.
        if (1293 == requestCode) {
            if (resultCode == 1) {
                String result = data.getStringExtra("result");
                editCode.setText(result);
            }
        }
    }

    /**
     * Each flag drives one tile, in order from text100 to textOther: true gives white text on the
     * blue rounded background, false gives grey text on the grey rectangle. Every caller in this
     * class passes exactly one true, so one tile looks selected.
     */
    public void changeColor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        if (flag1) {
            text100.setTextColor(Color.parseColor("#ffffff"));
            text100.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_rect_button));
        } else {
            text100.setTextColor(Color.parseColor("#666666"));
            text100.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect_backage));
        }
        if (flag2) {
            text200.setTextColor(Color.parseColor("#ffffff"));
            text200.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_rect_button));
        } else {
            text200.setTextColor(Color.parseColor("#666666"));
            text200.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect_backage));
        }
        if (flag3) {
            text300.setTextColor(Color.parseColor("#ffffff"));
            text300.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_rect_button));
        } else {
            text300.setTextColor(Color.parseColor("#666666"));
            text300.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect_backage));
        }
        if (flag4) {
            text500.setTextColor(Color.parseColor("#ffffff"));
            text500.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_rect_button));
        } else {
            text500.setTextColor(Color.parseColor("#666666"));
            text500.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect_backage));
        }

        if (flag5) {
            text1000.setTextColor(Color.parseColor("#ffffff"));
            text1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_rect_button));
        } else {
            text1000.setTextColor(Color.parseColor("#666666"));
            text1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect_backage));
        }

        if (flag6) {
            textOther.setTextColor(Color.parseColor("#ffffff"));
            textOther.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_round_rect_button));
        } else {
            textOther.setTextColor(Color.parseColor("#666666"));
            textOther.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect_backage));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_image_back:
                this.finish();
                break;
            // Besides switching containers, this sets the charge button's text to the online
            // label. The btn_charge branch compares against that exact text to choose the mode, so
            // the two strings must stay identical.
            case R.id.btn_title_charge_online:
                contentContainerOnline.setVisibility(View.VISIBLE);
                contentContainerCode.setVisibility(View.GONE);
                btnChargeUsingCode.setTextColor(getResources().getColor(R.color.xixiBlue));
                btnChargeOnline.setTextColor(Color.WHITE);
                btnCharge.setText("立即充值");
                btnChargeOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_blue_left));
                btnChargeUsingCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_stroke_blue_right));
                // The keyboard state follows the free amount row: requested only when that row is
                // visible, otherwise hidden.
                if (chargeMoneyLine.getVisibility() == View.VISIBLE) {
                    ApplicationUtil.doKeyBoard(this,editCode,true);
                } else {
                    ApplicationUtil.doKeyBoard(this,editCode,false);
                }
                break;
            // Sets the card label that btn_charge compares against, then moves focus to the
            // password field for typing.
            case R.id.btn_title_charge_using_code:
                contentContainerOnline.setVisibility(View.GONE);
                contentContainerCode.setVisibility(View.VISIBLE);
                btnCharge.setText("确定充值");
                btnChargeUsingCode.setTextColor(Color.WHITE);
                btnChargeOnline.setTextColor(getResources().getColor(R.color.xixiBlue));
                btnChargeUsingCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_blue_right));
                btnChargeOnline.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_stroke_blue_left));
                editCode.setFocusable(true);
                editCode.requestFocus();
                ApplicationUtil.doKeyBoard(this,editCode,true);
                break;
            // Every preset tile hides the free amount row and the keyboard. The amount charged for
            // flags 1 to 5 is fixed in the btn_charge branch, not read from the tile's server
            // text.
            case R.id.text_100_30:
                chargeMoneyFlag = 1;
                chargeMoneyLine.setVisibility(View.GONE);
                changeColor(true, false, false, false, false, false);
                ApplicationUtil.doKeyBoard(this,editChargeAmount,false);
                break;
            case R.id.text_200_80:
                chargeMoneyFlag = 2;
                chargeMoneyLine.setVisibility(View.GONE);
                changeColor(false, true, false, false, false, false);
                ApplicationUtil.doKeyBoard(this,editChargeAmount,false);
                break;
            case R.id.text_300_120:
                chargeMoneyFlag = 3;
                chargeMoneyLine.setVisibility(View.GONE);
                changeColor(false, false, true, false, false, false);
                ApplicationUtil.doKeyBoard(this,editChargeAmount,false);
                break;
            case R.id.text_500_200:
                chargeMoneyFlag = 4;
                chargeMoneyLine.setVisibility(View.GONE);
                changeColor(false, false, false, true, false, false);
                ApplicationUtil.doKeyBoard(this,editChargeAmount,false);
                break;
            case R.id.text_1000_500:
                chargeMoneyFlag = 5;
                chargeMoneyLine.setVisibility(View.GONE);
                changeColor(false, false, false, false, true, false);
                ApplicationUtil.doKeyBoard(this,editChargeAmount,false);
                break;
            // Flag 6 is the only one that reads editChargeAmount, so its row is shown and the
            // keyboard raised.
            case R.id.text_other_money:
                chargeMoneyFlag = 6;
                chargeMoneyLine.setVisibility(View.VISIBLE);
                changeColor(false, false, false, false, false, true);
                ApplicationUtil.doKeyBoard(this,editChargeAmount,true);
                break;
            // Highlights the chosen payment method and records payType. charge always sends
            // payType 1, whatever this field holds.
            case R.id.linear_container_alipay:
                vAlipay.setBackgroundResource(R.drawable.selected_pay_way_background);
                vWeiXin.setBackgroundColor(Color.WHITE);
                payType = 1;
                break;
            case R.id.linear_container_weixingpay:
                payType = 2;
                vWeiXin.setBackgroundResource(R.drawable.selected_pay_way_background);
                vAlipay.setBackgroundColor(Color.WHITE);
                break;
            // Uses the same request code that onActivityResult checks for.
            case R.id.btn_scan_activation_code:
                Intent intent = new Intent(ChargeActivity.this, CaptureActivity.class);
                startActivityForResult(intent,1293);
                break;
            case R.id.btn_charge:
                // Nothing happens when forbidDoubleClick returns false, which keeps rapid repeat
                // taps from creating several orders or activations.
                if (ApplicationUtil.forbidDoubleClick()) {
                    uid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);

                    if (uid == -1) {
                        Toast.makeText(ChargeActivity.this, "请先进行登录！", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The mode is chosen from the button's current text, which the two tab
                    // branches set.
                    if (btnCharge.getText().equals("立即充值")) {

                        // Flags 1 to 5 map to 100, 200, 300, 500 and 1000.
                        if (chargeMoneyFlag == 1) {
                            charge(uid, 100.0, 1);
                        } else if (chargeMoneyFlag == 2) {
                            charge(uid, 200.0, 1);
                        } else if (chargeMoneyFlag == 3) {
                            charge(uid, 300.0, 1);
                        } else if (chargeMoneyFlag == 4) {
                            charge(uid, 500.0, 1);
                        } else if (chargeMoneyFlag == 5) {
                            charge(uid, 1000.0, 1);
                        } else if (chargeMoneyFlag == 6) {
                            // An empty field asks for an amount. Text that Double.valueOf cannot
                            // parse asks for a valid amount. Anything below 0.01 is rejected. For
                            // example, "0.005" is refused, "12.5" charges 12.5, and "1e2" is
                            // accepted as 100.
                            String amountText = editChargeAmount.getText().toString();

                            if (StringUtils.isNotEmpty(amountText)) {
                                double amount;
                                try {
                                    amount = Double.valueOf(amountText);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(ChargeActivity.this, "请填写正确的充值金额", Toast.LENGTH_SHORT).show();
                                    break;
                                }

                                if (amount < 0.01) {
                                    Toast.makeText(ChargeActivity.this, "充值金额不能小于0.01元", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                charge(uid, amount, 1);
                            } else {
                                Toast.makeText(ChargeActivity.this, "请先填写充值金额", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (btnCharge.getText().equals("确定充值")) {
                        // The card password must not be empty; the uid checked above goes with it.
                        String code = editCode.getText().toString();
                        if (StringUtils.isNotEmpty(code)) {
                            //使用充值卡充值
                            activateChargingCard(code, uid);
                        } else {
                            Toast.makeText(ChargeActivity.this, "请先填写充值卡密码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The password is encoded with AESUtils before sending, along with the uid and type 0. Success
     * needs errorCode 1, a result and optStatus 0. It then shows a toast, refreshes the balance
     * through refreshUserInfo and clears the field so the same code is not resubmitted by
     * accident. A nonzero optStatus shows the server's optMsg, and any other reply shows a generic
     * failure. No progress dialog is shown during this request.
     */
    private void activateChargingCard(String pass, int uid) {
        String aesPass = AESUtils.encode(pass);

        RequestParams request = new RequestParams();
        request.put("uid", uid);
        request.putWithoutFilter("cardPassword", aesPass);
        request.put("type", 0);

        HttpUtil.jsonRequest(ctx, ApiCommand.ACTIVATE_CHARGING_CARD.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, response);

                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);

                if (resp != null && resp.errorCode == 1 && resp.result != null) {
                    if (resp.result.optStatus == 0) {
                        //充值成功
                        Toast.makeText(ctx, "充值成功", Toast.LENGTH_SHORT).show();
                        refreshUserInfo(ChargeActivity.this);
                        editCode.setText("");
                    } else {
                        Toast.makeText(ctx, resp.result.optMsg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ctx, "充值失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.d(TAG, error.getMessage() + "");
                HttpUtil.showErrorToast(ctx, error);
            }

        });
    }

    /**
     * Asks the server to create a recharge order for the amount. Only a reply with a result,
     * optStatus 0 and a recharge record moves on to payment. The money, price and rechargeSn
     * passed to pay come from that record, not from the local amount. Any other reply shows a
     * toast asking the user to try later.
     */
    private void charge(final int uid, double amount, final int type) {
        RequestParams request = new RequestParams();
        request.put("uid", uid);
        request.put("money", amount);
        request.put("payType", 1);

        HttpUtil.jsonRequest(this, ApiCommand.CHARGE.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);

                ChargeResponse resp = JsonMapper.fromJson(response, ChargeResponse.class);
                if (resp != null && resp.result != null && resp.result.optStatus == 0 && resp.result.recharge != null) {
                    //支付流程
                    ChargeResponse.Recharge rechargeInfo = resp.result.recharge;
                    pay(rechargeInfo.money, rechargeInfo.price, rechargeInfo.rechargeSn, uid, 1);

                } else {
                    Toast.makeText(ctx, "充值失败,请稍后再试试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.e(TAG, error.getMessage() + "");
                HttpUtil.showErrorToast(ctx, error);
            }

        });
    }

    /**
     * Only payType 1 (Alipay) is handled; any other value returns without doing anything.
     */
    private void pay(double money, double price, String rechargeSn, int uid, int payType) {
        if (payType == 1) {
            AlipayUtil alipay = new AlipayUtil(this, mHandler);
            // 先把充值信息交给Handler保存，支付结果返回时按订单号查找
            Message msg = Message.obtain();
            RechargeInfo info = new RechargeInfo();
            info.uid = uid;
            info.money = money;
            info.rechargeSn = rechargeSn;
            msg.obj = info;
            msg.what = MSG_WHAT_CONFIRM_CHARGE_INFO;
            // The order info is queued on the handler before payment starts. Messages are handled
            // in order, so the map already holds the entry by the time any later result message is
            // processed.
            mHandler.sendMessage(msg);
            // The handler later looks up the map by the result's getTradeNo. That lookup succeeds
            // only if the trade number equals this rechargeSn, and only then is confirmPay called.
            alipay.pay("Charging xixi " + money, "price " + price, price, rechargeSn);
        }
    }

    /**
     * Static so MyHandler can call it with its own context, without holding the activity instance.
     * On optStatus 0 the balance is refreshed. Any other reply is ignored, and only network errors
     * are shown.
     */
    private static void confirmPay(String rechargeSn, int uid, double money, Context ctx) {
        //通知服务器，支付完成。
        RequestParams request = new RequestParams();
        request.put("uid", uid);
        request.put("money", money);
        request.put("rechargeSn", rechargeSn);

        HttpUtil.jsonRequest(ctx, ApiCommand.CONFIRM_CHARGE_SUCCESS.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);

                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);

                if (resp != null && resp.result != null && resp.result.optStatus == 0) {
                    ChargeActivity.refreshUserInfo(ctx);
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.e(TAG, error.getMessage() + "");
                HttpUtil.showErrorToast(ctx, error);
            }

        });
    }

    /**
     * Static nested class, so it holds no hidden reference to the outer instance, only the context
     * passed in. mapRecharge maps each rechargeSn to its order info between pay and the payment
     * result. An entry is removed only after a successful result, so orders that fail or stay
     * pending remain in the map.
     */
    private static final class MyHandler extends Handler {
        private Context ctx;
        private HashMap<String, RechargeInfo> mapRecharge = new HashMap<String, RechargeInfo>();

        public MyHandler(Context context) {
            ctx = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Created with no Looper argument in onCreate, so messages are handled on the main
            // thread. That is where both the map changes and the toasts happen.
            switch (msg.what) {
                case 1: {
                    // 支付宝支付结果
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();

                        // If no order matches the trade number, the failure is only logged and the
                        // server is not told about the payment.
                        RechargeInfo info = mapRecharge.get(resultObj.getTradeNo());
                        if (info == null) {
                            Log.e(TAG, "find no charge info for result" + msg.obj);
                        } else {
                            //通知服务器，支付完成。
                            ChargeActivity.confirmPay(info.rechargeSn, info.uid, info.money, ctx);
                            // Removing the entry after confirming means a repeated success result
                            // for the same trade number finds nothing and does not confirm twice.
                            mapRecharge.remove(resultObj.getTradeNo());
                        }
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ctx, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(ctx, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // Message 2 only shows its obj as text; nothing else reacts to it.
                case 2: {
                    // 检查结果
                    Toast.makeText(ctx, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Sent by pay. The entry is stored under rechargeSn, so a second order with the
                // same rechargeSn replaces the first.
                case MSG_WHAT_CONFIRM_CHARGE_INFO: {
                    RechargeInfo info = (RechargeInfo) msg.obj;
                    mapRecharge.put(info.rechargeSn, info);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Carries the uid, money and rechargeSn from pay, through the handler's map, to confirmPay.
     */
    public static final class RechargeInfo {
        public int uid;
        public double money;
        public String rechargeSn;
    }

    /**
     * FinishChargeEvent is posted by refreshUserInfo after the preferences are committed, so the
     * balance read here is the new one. A missing value shows 0.0. A float such as 12.5 shows as
     * "12.5元" on both balance texts. A CaptureEvent fills the card password field instead.
     */
    public void onEvent(Event event) {
        if (event instanceof FinishChargeEvent) {
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            float accountMoney = sp.getFloat("overageMoney", 0.00f);
            accountMoneyText.setText(accountMoney + "元");
            accountMoneyText1.setText(accountMoney + "元");
        }else if (event instanceof CaptureEvent) {
            CaptureEvent captureEvent = (CaptureEvent) event;
            editCode.setText(captureEvent.getCaptureResult());
        }
    }

    //提取刷新用户信息方法
    public static void refreshUserInfo(final Context ctx) {
        int uid = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
        // With no stored uid, nothing is requested and no dialog is shown.
        if (uid != -1) {
            // The dialog is the last charge screen's; a screen already closed shows none.
            if (!((Activity) ctx).isFinishing()) {
                pDialog.show();
            }
            RequestParams request = new RequestParams();
            request.put("uid", uid);
            request.put("type", 0);
            HttpUtil.jsonRequest(ctx, ApiCommand.GET_USER_INFO.commandId + "", request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    // resp can be null, and then result is null too, so the failure branch logs
                    // the raw response.
                    LoginResponse resp = JsonMapper.fromJson(response, LoginResponse.class);
                    LoginResponse.LoginResult result = resp == null ? null : resp.getResult();
                    pDialog.dismiss();
                    // Unlike the other requests here, which require optStatus 0, any status other
                    // than 1 counts as success.
                    if (result != null && result.getOptStatus() != 1) {
                        LoginResponse.UserInfo user = result.getInfo();
                        SharedPreferences sp = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the preferences hold the new values
                        // before the event is posted below.
                        sp.edit()
                                .putString("account", user.getAccount())
                                .putInt("mark", user.getMark())
                                .putString("vipLevel", user.getVipLevel())
                                .putFloat("overageMoney", user.getOverageMoney())
                                .putString("wxImg", user.getWxImg())
                                .commit();

                        // Every registered instance receives this event and updates its balance
                        // texts from the values just written.
                        EventBus.getDefault().post(new FinishChargeEvent());
                    } else {
                        Log.e(TAG, "getUseInfo failed! " + (resp == null ? response : resp.getErrorMsg()));
                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    Log.e(TAG, "getUseInfo failed! " + error.getMessage());
                    pDialog.dismiss();
                    // The shared dialog is dismissed on both success and failure, so it does not
                    // stay on screen.
                    HttpUtil.showErrorToast(ctx, error);
                }
            });
        }
    }
}
