/*
 * Runs the phone-number login screen. The user first asks for a verification code by text or
 * voice; that starts a 60-second countdown held in timer, which keeps the code button disabled.
 * Login then sends the phone number and code to the server. On success it saves the returned user
 * fields in the "userInfo" preferences, registers the uid with the push receiver, posts a sticky
 * LoginSuccessEvent and closes. The timer is shared by getCode, its server reply and onDestroy,
 * and any of them may stop it early.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jalvino.xixi.mobileapp.net.responses.RegisterResponse;
import com.jalvino.xixi.mobileapp.receiver.MyPushMessageReceiver;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Sent as the "type" of the code request; getCodeBtn asks for this one and videoCodeText for
     * CODE_VIDEO.
     */
    private static final int CODE_TEXT=1;

    private static final int CODE_VIDEO=2;

    final Handler handler = new Handler();

    /**
     * Length of the resend lock-out; with TIME_INTERVAL ticking each second, the button shows 60
     * down to 1 seconds.
     */
    private static final long GET_VERIFY_CODE_PERIOD = 60*1000;

    private static final long TIME_INTERVAL = 1000;

    private EditText phoneEdit;

    private EditText codeEdit;

    private Button loginBtn;

    private Button getCodeBtn;

    private CustomProgressDialog pDialog;

    private TextView videoCodeText;

    private TextView tipText;

    private CheckBox agreeOurPolicyCheck;

    /**
     * A new timer is made on each accepted code request, and it is null until the first one.
     */
    private CountDownTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        getSupportActionBar().hide();
        initView();
    }

    /**
     * Every listener set here is this activity, so all taps go to onClick; the policy checkbox has
     * no listener and is only read in login.
     */
    private void initView() {
        pDialog = CustomProgressDialog.createDialog(this);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        codeEdit = (EditText) findViewById(R.id.codeEdit);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);
        videoCodeText = (TextView) findViewById(R.id.videoCodeText);
        videoCodeText.setOnClickListener(this);
        agreeOurPolicyCheck = (CheckBox) findViewById(R.id.agreeOurPolicyCheck);
        tipText = (TextView) findViewById(R.id.tipText);
        tipText.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so the analytics session matches
        // the screen's visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep this closed screen and update its button.
        if(timer != null){
            timer.cancel();
        }
    }


    /**
     * 开始登陆
     */
    public void login(){
        final String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The checks run in order and only the first failure is shown: policy not accepted, then a
        // phone that is not exactly 11 characters after trimming (only the length is checked, so
        // "1380013800" with 10 characters fails), then an empty code.
        if(!agreeOurPolicyCheck.isChecked()){
            ApplicationUtil.showToast("您必须同意洗洗用户协议才能进行下一步操作");
        }else if(phone.length()!=11){
            ApplicationUtil.showToast("手机号格式错误，请重新输入");
        }else if(code.equals("")){
            ApplicationUtil.showToast("验证码不能为空");
        }else{
            // The dialog shown here is dismissed in both callbacks, so either reply clears it.
            pDialog.show();
            RequestParams loginRequest = new RequestParams();
            loginRequest.put("account", phone);
            loginRequest.put("verification",code);
            loginRequest.put("type",0);
            HttpUtil.jsonRequest(
                    this,
                    ApiCommand.SIGN_IN_CODE.commandId + "",
                    loginRequest,
                    new VolleyRequestListener() {
                        @Override
                        public void onSuccess(String responseString) {
                            pDialog.dismiss();
                            LoginResponse loginResponse = JsonMapper.fromJson(responseString, LoginResponse.class);
                            // Only errorCode 1 is handled. An unparsable reply or any other code
                            // just closes the dialog and shows no message.
                            if (loginResponse != null && loginResponse.getErrorCode() == 1) {
                                LoginResponse.LoginResult loginResult = loginResponse.getResult();
                                // A non-null result whose optStatus is not 0 is reported as a
                                // wrong code; a null result shows nothing.
                                if (loginResult != null && loginResult.getOptStatus() == 0) {    //登录成功
                                    //使用SharedPreference存登录用户的信息
                                    LoginResponse.UserInfo user = loginResult.getInfo();
                                    // MainActivity reads "uid" from this same file, with -1 as the
                                    // default, to decide whether the user is logged in. commit()
                                    // writes synchronously, so the values are stored before
                                    // finish().
                                    SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editorSp = sp.edit();
                                    editorSp.putInt("uid", user.getUid());
                                    editorSp.putString("account",user.getAccount());
                                    editorSp.putInt("mark",user.getMark());
                                    editorSp.putString("vipLevel",user.getVipLevel());
                                    editorSp.putFloat("overageMoney",user.getOverageMoney());
                                    editorSp.putString("wxImg", user.getWxImg());
                                    editorSp.commit();
                                    ApplicationUtil.showToast("登录成功");
                                    //设置百度的推送userId
                                    MyPushMessageReceiver.bindUserWithBaiDu(LoginActivity.this, Constant.appid,
                                            Constant.channelId, Constant.requestId, "android",
                                            Constant.userId, user.getUid());
                                    //通知主界面更新
                                    EventBus.getDefault().postSticky(new LoginSuccessEvent());
                                    // Returns to whichever screen opened the login.
                                    finish();
                                } else if(loginResult!=null){
                                    ApplicationUtil.showToast("验证码不正确");
                                }
                            }
                        }

                        @Override
                        public void onNetError(VolleyError error) {
                            pDialog.dismiss();
                            HttpUtil.showErrorToast(LoginActivity.this, error);
                        }
                    }
            );
        }
    }

    /**
     * 后退按钮
     * @param v
     */
    public void loginBackBtn(View v) {
        // Has the public (View) signature that Android needs for a handler named in a layout's
        // onClick attribute.
        this.finish();
    }

    /**
     *获取验证码 type=1时，下发普通短信，type=2，下发语音验证码
     */
    public void getCode(int type){
        String phoneNum = phoneEdit.getText().toString().trim();
        // Uses the same 11-character length check as login, so no request is made and no countdown
        // starts for a bad number.
        if(phoneNum.length() != 11){
            ApplicationUtil.showToast("手机号格式错误，请重新输入");
        }else{
             // The button is locked before the request is sent, so repeated taps cannot trigger a
             // second send while the first is pending.
             timer=new CountDownTimer(GET_VERIFY_CODE_PERIOD,TIME_INTERVAL) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 59400 ms left shows as "59秒".
                    int leftTime = (int)(millisUntilFinished/TIME_INTERVAL);
                    getCodeBtn.setText(leftTime + "秒");
                }

                @Override
                public void onFinish() {
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setText("获取验证码");
                }
            };
            timer.start();
            getCodeBtn.setEnabled(false);
            RequestParams getCodeRequest = new RequestParams();
            getCodeRequest.put("phone", phoneNum);
            getCodeRequest.put("type",type);
            HttpUtil.jsonRequest(this,
                    ApiCommand.GET_VERIFY_CODE.commandId+"",getCodeRequest,new VolleyRequestListener() {
                        @Override
                        public void onSuccess(String responseString) {
                            RegisterResponse registerResponse = JsonMapper.fromJson(responseString, RegisterResponse.class);
                            RegisterResponse.RegisterResult result = registerResponse == null ? null : registerResponse.getResult();
                            // optStatus 1, or a reply without a result, means sending failed: the
                            // countdown stops and the button is restored so the user can retry at
                            // once. Other values leave the countdown running.
                            if(result == null || result.getOptStatus()==1){
                                if(timer != null){
                                    timer.cancel();
                                }
                                getCodeBtn.setEnabled(true);
                                getCodeBtn.setText("获取验证码");
                                ApplicationUtil.showToast("获取验证码失败");
                            }else if(result.getOptStatus()==0){
                                ApplicationUtil.showToast("验证码下发成功，请查收");
                            }
                        }

                        @Override
                        public void onNetError(VolleyError error) {
                            // A network failure only shows a toast; the countdown keeps running,
                            // so a retry is possible only after onFinish re-enables the button.
                            HttpUtil.showErrorToast(LoginActivity.this,error);
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backLayout:
                LoginActivity.this.finish();
                break;
            case R.id.tipText:
                Intent intent = new Intent(this,RegisterTipActivity.class);
                intent.putExtra("url", "xxx");
                startActivity(intent);
                break;
            case R.id.videoCodeText:
                // A voice code is allowed only when no countdown is running. The text button needs
                // no such check, because a disabled button gets no clicks.
                if(getCodeBtn.isEnabled()){
                    getCode(CODE_VIDEO);
                }else {
                    ApplicationUtil.showToast("验证码已发，请稍后再试");
                }
                break;
            case R.id.getCodeBtn:
                getCode(CODE_TEXT);
                break;
            case R.id.loginBtn:
                login();
                break;
            default:
                break;
        }

    }
}
