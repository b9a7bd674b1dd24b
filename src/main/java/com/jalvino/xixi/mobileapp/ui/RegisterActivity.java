/*
 * A sign-up screen: the user requests an SMS verification code, then submits phone, code and
 * password once the usage-policy box is ticked. btnGetVerifyCode starts a 60-second CountDownTimer
 * that disables and relabels the code button, then sends GET_VERIFY_CODE; btnRegister validates
 * the form and sends SIGN_UP. Either reply can stop the shared timer and re-enable the button. A
 * successful sign-up returns the phone and password to the caller with result code 1. account and
 * pass are set only by btnRegister and are read by processRegisterResponse and
 * onSaveInstanceState.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jalvino.xixi.mobileapp.net.responses.RegisterResponse;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends ActionBarActivity {

    private TextView tipText = null;
    private Button btnGetCode = null;
    private static final String TAG = "RegisterActivity";

    private EditText editAccount;
    private EditText editVerifyCode;
    private EditText editPassword;
    /**
     * These are set from the trimmed inputs on each register tap and kept for the reply handler,
     * so the values returned to the caller are the ones that were sent.
     */
    private String account;
    private String code;
    private String pass;
    private CheckBox checkAgreeOurPolicy;

    /**
     * A fresh timer replaces this one on each accepted code request; it stays null until the first
     * such request.
     */
    private CountDownTimer timer ;

    /**
     * One Toast serves every message: each message sets new text on it and shows it again rather
     * than creating another Toast.
     */
    Toast t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        btnGetCode = (Button) findViewById(R.id.btn_get_verification_code);
        editAccount = (EditText) findViewById(R.id.edit_enter_phone);
        editVerifyCode = (EditText) findViewById(R.id.edit_enter_verification_code);
        editPassword = (EditText) findViewById(R.id.edit_enter_password);
        checkAgreeOurPolicy = (CheckBox)findViewById(R.id.radio_agree_usage_policy);
        tipText = (TextView) findViewById(R.id.register_user_tip_text);
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, RegisterTipActivity.class);
                // "xxx" is the marker RegisterTipActivity checks to load its fixed agreement page
                // and title instead of a caller-supplied URL.
                intent.putExtra("url","xxx");
                RegisterActivity.this.startActivity(intent);
            }
        });

        // The saved phone is applied both here and in onRestoreInstanceState. An absent key gives
        // an empty field here, and onRestoreInstanceState then keeps the text the field restored.
        if (savedInstanceState != null) {
            editAccount.setText(savedInstanceState.getString("phone", ""));
        }
        t = Toast.makeText(this,"",Toast.LENGTH_SHORT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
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
    protected void onSaveInstanceState(Bundle outState) {
        // account is filled only by a register tap, so nothing is stored under "phone" before the
        // first tap. An empty value is skipped as well.
        if (StringUtils.isNotEmpty(account)) {
            outState.putString("phone", account);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState != null) {
            // This runs after onCreate. Falling back to the field's current text keeps what is
            // already shown when the bundle has no "phone" key.
            editAccount.setText(savedState.getString("phone", editAccount.getText().toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown keeps running while the user is away (for example reading the SMS), so
        // onFinish re-enables the button; it is cancelled only when the screen goes.
        if(timer != null)
            timer.cancel();
    }

    /**
     * Handles the register button and the back image by view id. The phone must be exactly 11
     * characters after trimming, and it is checked before the policy box, so a bad number is
     * reported first. For example, "138 0000 0000" keeps its inner spaces and is 13 characters, so
     * it is rejected.
     */
    public void btnRegister(View v) {
        switch (v.getId()) {
            case R.id.btn_register:

                account = editAccount.getText().toString().trim();
                code = editVerifyCode.getText().toString().trim();
                pass = editPassword.getText().toString().trim();

                if (account.length() != 11) {
                    t.setText("手机号格式错误，请重新输入！");
                    t.show();
                    return;
                }

                if(!checkAgreeOurPolicy.isChecked())
                {
                    t.setText("您必须同意洗洗用户协议才能进行下一步操作");
                    t.show();
                    return;
                }

                RequestParams request = new RequestParams();
                request.put("account", account);
                request.put("password", pass);
                request.put("verification", code);
                // A network error only shows a toast; the timer and the code button are left as
                // they are.
                HttpUtil.jsonRequest(RegisterActivity.this, "" + ApiCommand.SIGN_UP.commandId, request, new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, response);
                        processRegisterResponse(response);
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        HttpUtil.showErrorToast(RegisterActivity.this, error);
                    }
                });
                break;

            case R.id.register_image_back:
                finish();
                break;
        }
    }

    private void processRegisterResponse(String response) {
        RegisterResponse resp = JsonMapper.fromJson(response, RegisterResponse.class);
        // The timer is cancelled whatever the outcome. On success the screen closes; on failure
        // the code button is re-enabled below, so a new code can be requested at once.
        if(timer != null)
            timer.cancel();
        // An optStatus of 0 means success. The caller receives result code 1 with the phone and
        // password, so it can fill in a login form. A reply without a result is a failure.
        RegisterResponse.RegisterResult result = resp == null ? null : resp.getResult();
        if (result != null && result.getOptStatus() == 0) {
            Intent intent = new Intent();
            intent.putExtra("phone", account);
            intent.putExtra("password", pass);
            // The caller must check for result code 1, which is not Activity.RESULT_OK.
            this.setResult(1,intent);
            t.setText("注册成功!");
            t.show();
            finish();
        }else{
            t.setText("注册失败" + (result == null ? "" : ":" + result.getOptMsg()));
            t.show();
            btnGetCode.setEnabled(true);
            btnGetCode.setText("获取验证码");
        }
    }

    private void processGetVerificationCodeResponse(String response) {
        RegisterResponse resp = JsonMapper.fromJson(response, RegisterResponse.class);
        RegisterResponse.RegisterResult result = resp == null ? null : resp.getResult();
        // Only optStatus 1, or a reply without a result, is treated as failure here. Any other
        // status leaves the countdown running and the button disabled.
        if (result == null || result.getOptStatus() == 1) {
            t.setText("获取验证码失败" + (result == null ? "" : "，" + result.getOptMsg()) + "!");
            t.show();
            if(timer != null)
                timer.cancel();
            btnGetCode.setEnabled(true);
            btnGetCode.setText("获取验证码");
        }
    }

    /**
     * A rejected number starts no timer and sends nothing. For a valid one, the button is disabled
     * before the request goes out, so no second request can be sent while the countdown runs. A
     * network error leaves the countdown to re-enable the button after 60 seconds.
     */
    public void btnGetVerifyCode(View v) {
        String phone = editAccount.getText().toString().trim();
        if (phone.length() != 11) {
            t.setText("手机号格式错误，请重新输入！");
            t.show();
        }else{

            timer = new CountDownTimer(GET_VERIFY_CODE_PERIOD, TIME_INTERVAL) {

                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59,400 ms remaining shows "59".
                    int second = (int) (millisUntilFinished / 1000);
                    btnGetCode.setText("" + second--);
                }

                public void onFinish() {
                    // Restores the original label and lets the user ask for a new code once the 60
                    // seconds run out.
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("获取验证码");
                }
            };
            timer.start();
            btnGetCode.setEnabled(false);

            RequestParams request = new RequestParams();
            request.put("phone", phone);
            HttpUtil.jsonRequest(this, "" + ApiCommand.GET_VERIFY_CODE.commandId, request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    processGetVerificationCodeResponse(response);
                    Log.d(TAG, response);
                }

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(RegisterActivity.this, error);
                }
            });
        }
    }

    /**
     * A 60,000 ms countdown with a tick every 1,000 ms, so the button counts down through about 60
     * seconds.
     */
    private static final long GET_VERIFY_CODE_PERIOD = 60 * 1000;
    private static final long TIME_INTERVAL = 1000;
}
