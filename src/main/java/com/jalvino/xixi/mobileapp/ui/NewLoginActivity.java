/*
 * Signs a user in with a phone number and an SMS verification code. getCode checks that the phone
 * is 11 characters, starts a 60-second countdown that disables the code button, and asks the
 * server to send a code. btnLogin checks the policy box, the phone length and a non-empty code,
 * then sends the sign-in request. A successful reply saves the user fields to the "userInfo"
 * preferences, posts a sticky LoginSuccessEvent and closes the screen. The timer field is shared
 * by getCode, its reply callback and onDestroy, and any of them may cancel it.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.LoginResponse;
import com.jalvino.xixi.mobileapp.net.responses.RegisterResponse;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class NewLoginActivity extends ActionBarActivity implements View.OnClickListener {

    private CustomProgressDialog pDialog;

    private EditText phoneEdit,codeEdit;
    private Button btnLogin,getCodeBtn;
    private TextView videoCodeText;
    private CheckBox agreeOurPolicyCheck;
    final Handler handler = new Handler();
    private CountDownTimer timer;// 倒计时
    private static final long TIME_INTERVAL = 1000;// 倒计时的时间间隔
    private static final long GET_VERIFY_CODE_PERIOD = 60 * 1000;// 倒计时总时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        ActionBar actionBar = getSupportActionBar();
        // With the action bar hidden, the screen's own layout views, such as the one wired to
        // loginBackBtn, handle leaving it.
        actionBar.hide();

        initView();
    }

    private void initView() {

        // One progress dialog is created here and reused for every sign-in request; it is shown
        // before the request and dismissed in both callbacks.
        pDialog = CustomProgressDialog.createDialog(this);
        phoneEdit= (EditText)findViewById(R.id.phoneEdit);
        codeEdit=(EditText)findViewById(R.id.codeEdit);
        btnLogin=(Button)findViewById(R.id.btn_login);
        getCodeBtn=(Button)findViewById(R.id.getCodeBtn);
        videoCodeText=(TextView)findViewById(R.id.videoCodeText);
        agreeOurPolicyCheck=(CheckBox)findViewById(R.id.agreeOurPolicyCheck);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause, so the two calls always
        // come as a pair.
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
        // A countdown still running would keep this closed screen and update its views.
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * 登陆方法
     * @param v
     */
    public void btnLogin(View v){

        // Trimming lets input with spaces around it still pass the length check, e.g. "
        // 12345678901 " becomes 11 characters.
        final String phone=phoneEdit.getText().toString().trim();
        final String code=codeEdit.getText().toString().trim();

        /**
         * 注册协议判断
         */

        if(!agreeOurPolicyCheck.isChecked()){
            ApplicationUtil.showToast("您必须同意洗洗用户协议才能进行下一步操作");
        }else if(phone.length()!=11){
            ApplicationUtil.showToast("手机号格式错误，请重新输入");
        }else if(code.equals("")){
            ApplicationUtil.showToast("验证码不能为空");
        }else{
            pDialog.show();
            RequestParams loginRequest=new RequestParams();
            loginRequest.put("account",phone);
            loginRequest.put("verification",code);
            loginRequest.put("type",0);

            // The command id is turned into a string with + "" because the request takes the
            // command as text.
            HttpUtil.jsonRequest(this, ApiCommand.SIGN_IN_CODE.commandId + "", loginRequest, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    // The dialog is dismissed before parsing, so it closes on every reply,
                    // including one that fails to parse.
                    pDialog.dismiss();

                    LoginResponse resp = JsonMapper.fromJson(response, LoginResponse.class);
                    // The user is signed in only when the reply parses, errorCode is 1 and
                    // optStatus is 0; any other reply only closes the dialog, apart from the
                    // wrong-code toast below.
                    if (resp != null && resp.getErrorCode() == 1) {
                        LoginResponse.LoginResult result = resp.getResult();
                        if (result != null&& result.getOptStatus() == 0) {
                            LoginResponse.UserInfo user = result.getInfo();
                            //保存 到SharedPreferences
                            SharedPreferences sp=getSharedPreferences("userInfo",MODE_PRIVATE);
                            SharedPreferences.Editor editorSp=sp.edit();

                            editorSp.putInt("uid",user.getUid());
                            editorSp.putString("account",user.getAccount());
                            editorSp.putInt("mark",user.getMark());
                            editorSp.putString("vipLevel",user.getVipLevel());
                            editorSp.putFloat("overageMoney",user.getOverageMoney());
                            editorSp.putString("wxImg",user.getWxImg());
                            // commit writes synchronously, so the values are stored before the
                            // event is posted and the screen finishes.
                            editorSp.commit();

                            Toast.makeText(NewLoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                            // Posting sticky lets a subscriber that registers after this screen
                            // closes still receive the event.
                            EventBus.getDefault().postSticky(new LoginSuccessEvent());
                            finish();

                        }else if(result!=null){
                            ApplicationUtil.showToast("验证码不正确");
                        }
                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    pDialog.dismiss();
                    HttpUtil.showErrorToast(NewLoginActivity.this, error);
                }
            });


        }
    }

    /**
     * 返回键监听
     */
    public void loginBackBtn(View v){
        finish();
    }


    /**
     * 获取验证码方法
     * @param v
     */
    public void getCode(View v){
        final String phone=phoneEdit.getText().toString().trim();
        if(phone.length()!=11){
            ApplicationUtil.showToast("手机号格式错误，请重新输入");
        }else {
            // Each valid tap builds a new timer and replaces the field; the button is disabled
            // below, so only one countdown normally runs at a time.
            timer=new CountDownTimer(GET_VERIFY_CODE_PERIOD,TIME_INTERVAL){
                public void onTick(long millisUntilFinished) {
                    // The remaining time is shown in whole seconds, e.g. 59000 ms left displays
                    // "59s".
                    getCodeBtn.setText((millisUntilFinished / 1000) + "s");

                }

                @Override
                public void onFinish() {
                    // When the 60 seconds run out, the button is enabled again and its label
                    // restored.
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setText("获取验证码");
                }
            };


            timer.start();
            // Disabling the button before the request stops repeated taps from sending more code
            // requests during the countdown.
            getCodeBtn.setEnabled(false);
            RequestParams request=new RequestParams();
            request.put("phone",phone);
            HttpUtil.jsonRequest(this, ApiCommand.GET_VERIFY_CODE.commandId + "", request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {

                    // On optStatus 1, or a reply without a result, the countdown is cancelled and
                    // the button is restored, so the user can retry at once.
                    RegisterResponse resp=JsonMapper.fromJson(response,RegisterResponse.class);
                    RegisterResponse.RegisterResult result = resp == null ? null : resp.getResult();
                    if(result == null || result.getOptStatus()==1){
                        if (timer != null) {
                            timer.cancel();
                        }
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setText("获取验证码");
                        ApplicationUtil.showToast("获取验证码失败");

                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    // A network error only shows a toast; the countdown keeps running, and the
                    // button comes back when onFinish runs.
                    HttpUtil.showErrorToast(NewLoginActivity.this, error);
                }
            });

        }




    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
}
