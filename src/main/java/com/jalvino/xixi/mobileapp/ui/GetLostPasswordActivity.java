/*
 * Lets a user reset a forgotten password by phone number, in two steps handled by one click
 * method: request an SMS verification code, then submit the phone, code and new password.
 * Requesting a code starts a 60-second countdown shown on the code button, which stays disabled
 * until the countdown ends or the server reports failure. Both server replies arrive through
 * listener callbacks that pass the raw JSON to the two process methods. On a successful reset, the
 * phone and password saved at submit time go back to the calling screen as the result, and this
 * screen closes.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.RegisterResponse;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码界面
 */
public class GetLostPasswordActivity extends ActionBarActivity {
    private Button btnGetCode = null;
    private EditText editPhone, editCode, editNewPassword;
    /**
     * Holds the most recent countdown. A new one replaces it each time a code is requested, and
     * the reply handlers and onDestroy cancel it.
     */
    private CountDownTimer timer;
    /**
     * Filled in only when the reset is submitted, so the success handler can return the exact
     * phone and password that were sent.
     */
    private String account = "";
    private String newPassword = "";

    /**
     * 60000 ms with 1000 ms ticks gives about sixty updates of the button label.
     */
    private static final long GET_VERIFY_CODE_PERIOD = 60000; //定时器的周期
    private static final long TIME_INTERVAL = 1000;

    private static final String TAG = "GetLostPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_lost_password);

        ActionBar actionBar=getSupportActionBar();
        actionBar.hide();
        btnGetCode = (Button) findViewById(R.id.btn_get_verify_code_get_lost);
        editPhone = (EditText) findViewById(R.id.edit_enter_phone_number_get_lost);
        editCode = (EditText) findViewById(R.id.edit_enter_verify_code_get_lost);
        editNewPassword = (EditText) findViewById(R.id.edit_enter_new_password_get_lost);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start and end of each visit to the Umeng analytics library; onPause makes
        // the matching call.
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
    protected void onDestroy() {
        super.onDestroy();
        // The countdown keeps running while the user is away (for example reading the SMS), so the
        // button is enabled again when it ends; it is cancelled only when the screen goes.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Click handler for the back control; it closes the screen without setting a result.
     */
    public void getLostBack(View v) {
        finish();
    }

    public void processGetVerificationCodeResponse(String response) {
        RegisterResponse resp = JsonMapper.fromJson(response, RegisterResponse.class);
        RegisterResponse.RegisterResult result = resp == null ? null : resp.getResult();
        // Status 1, or a reply without a result, means the code was not sent. The countdown is
        // stopped and the button re-enabled so the user can retry at once. Any other status leaves
        // the countdown running.
        if (result == null || result.getOptStatus() == 1) {
            Toast t = Toast.makeText(GetLostPasswordActivity.this, "", Toast.LENGTH_SHORT);
            t.setText("获取验证码失败" + (result == null ? "" : "，" + result.getOptMsg()) + "!");
            t.show();
            if (timer != null) {
                timer.cancel();
            }
            btnGetCode.setEnabled(true);
            btnGetCode.setText("获取验证码");
        }
    }

    public void processFindLostPasswordResponse(String response) {
        RegisterResponse resp = JsonMapper.fromJson(response, RegisterResponse.class);
        if (timer != null) {
            timer.cancel();
        }
        // Status 0 means the password was changed. Any other status is shown as a failure with the
        // server message, and a reply without a result as a failure alone.
        RegisterResponse.RegisterResult result = resp == null ? null : resp.getResult();
        if (result != null && result.getOptStatus() == 0) {
            Intent intent = new Intent();
            intent.putExtra("phone", account);
            intent.putExtra("password", newPassword);
            // RESULT_FIRST_USER with phone and password extras is how the calling activity learns
            // the reset succeeded and can reuse the credentials.
            setResult(RESULT_FIRST_USER, intent);
            Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "修改密码失败" + (result == null ? "" : ":" + result.getOptMsg()), Toast.LENGTH_SHORT).show();
            // The code was already used in this attempt, so the button is freed at once for a
            // fresh request instead of waiting for the countdown.
            btnGetCode.setEnabled(true);
            btnGetCode.setText("获取验证码");
        }
    }

    /**
     * Shared click handler. The complete button submits the reset, and any other view wired to it
     * starts a code request. Both paths first need a trimmed phone entry of exactly 11 characters.
     */
    public void btnAction(View v) {
        String phone = editPhone.getText().toString().trim();
        Toast t = Toast.makeText(GetLostPasswordActivity.this, "", Toast.LENGTH_SHORT);
        // Only the length is checked, so any 11-character entry passes on to the server.
        if (phone.length() != 11) {
            t.setText("手机号格式错误，请重新输入！");
            t.show();
            return;
        }
        if (v.getId() == R.id.btn_complete_get_lost) {
            String code = editCode.getText().toString().trim();
            String newPassword = editNewPassword.getText().toString().trim();
            RequestParams request = new RequestParams();
            request.put("account", phone);
            request.put("password", newPassword);
            request.put("verification", code);

            this.account = phone;
            this.newPassword = newPassword;

            HttpUtil.jsonRequest(this,
                    ApiCommand.FORGET_PASSWORD.commandId + "",
                    request,
                    new VolleyRequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, response);
                            processFindLostPasswordResponse(response);
                        }

                        @Override
                        public void onNetError(VolleyError error) {
                            HttpUtil.showErrorToast(GetLostPasswordActivity.this, error);
                        }
                    });
        } else {
            // The countdown starts before the request is sent, so the button is locked at once.
            // This stops repeated taps while the request is in flight.
            timer = new CountDownTimer(GET_VERIFY_CODE_PERIOD, TIME_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division turns the remaining milliseconds into whole seconds. For
                    // example, 59999 ms shows as 59.
                    int time = (int) (millisUntilFinished / 1000);
                    btnGetCode.setText("" + time--);
                }

                @Override
                public void onFinish() {
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("获取验证码");
                }
            };
            timer.start();
            // Disabling the button is what blocks a second request. Only onFinish and the two
            // failure paths enable it again.
            btnGetCode.setEnabled(false);

            RequestParams request = new RequestParams();
            request.put("phone", phone);
            HttpUtil.jsonRequest(this, ApiCommand.GET_VERIFY_CODE.commandId + "",
                    request,
                    new VolleyRequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            processGetVerificationCodeResponse(response);
                            Log.d(TAG, response);
                        }

                        @Override
                        public void onNetError(VolleyError error) {
                            // A network error leaves the countdown running, so the user waits for
                            // it to finish before retrying.
                            HttpUtil.showErrorToast(GetLostPasswordActivity.this, error);
                        }
                    });
        }
    }
}
