/*
 * Lets a user write feedback and sends it to the server with their uid. A draft is kept in the
 * "userAdvices" preference file: it is loaded in onCreate, saved in onStop when it passes the word
 * filter, and blanked in onDestroy. sendAdvices checks the text and stores it, then sends only
 * when "userInfo" holds a uid. A successful reply clears both the draft and the field.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入对洗洗的意见和建议
 */
public class AdviceAndOpinionActivity extends ActionBarActivity {
    private static final String TAG = "AdviceAndOpinionActivity";

    private EditText edit;
    private Context ctx;
    /**
     * Holds the Volley request that HttpUtil.jsonRequest returned for the latest send; every send
     * replaces it.
     */
    Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_and_opinion);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        edit = (EditText)this.findViewById(R.id.editText_advices);
        ctx = this;

        // Restores any draft saved by onStop, so text typed before the activity was stopped
        // reappears.
        String advices = this.getSharedPreferences("userAdvices", Context.MODE_PRIVATE).getString("advices", "");
        if(advices != "") {
            edit.setText(advices);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        String advices = edit.getText().toString().trim();
        // Saves the draft only when it is non-empty and contains none of the listed words. The
        // same word list blocks sending in sendAdvices.
        if(StringUtils.isNotEmpty(advices) && !advices.contains("fuck") && !advices.contains("fucker") && !advices.contains("shit") && !advices.contains("操")) {
            this.getSharedPreferences("userAdvices", Context.MODE_PRIVATE).edit().putString("advices", advices).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onStop, so leaving the activity for good blanks any draft saved there.
        this.getSharedPreferences("userAdvices", Context.MODE_PRIVATE).edit().putString("advices", "").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void sendAdvices(View v) {
        String advices = edit.getText().toString().trim();
        // The check runs on trimmed text, so input of only spaces counts as empty.
        if (!StringUtils.isNotEmpty(advices)) {
            Toast.makeText(AdviceAndOpinionActivity.this, "请填写您想对洗洗说的话!", Toast.LENGTH_SHORT).show();
            return;
        }

        if(advices.contains("fuck") || advices.contains("fucker") || advices.contains("shit") || advices.contains("操")) {
            Toast.makeText(AdviceAndOpinionActivity.this, "^_^请文明用语!", Toast.LENGTH_SHORT).show();
            return;
        }
        int uid = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
        // The draft is stored before the uid check, so it is kept even when the send is refused
        // because no user is logged in.
        this.getSharedPreferences("userAdvices", Context.MODE_PRIVATE).edit().putString("advices", advices).commit();

        if (uid == -1) {
            Toast.makeText(AdviceAndOpinionActivity.this, "请先登陆!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("content", advices);
            request = HttpUtil.jsonRequest(AdviceAndOpinionActivity.this, ApiCommand.OPINIONS_AND_ADVICES.commandId + "", params, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                    // Success needs a parsed reply with a result whose optStatus is 0. Anything
                    // else, including a null parse, shows the failure toast.
                    if (resp != null && resp.result != null && resp.result.optStatus == 0) {
                        Toast.makeText(ctx, "感谢您的反馈!", Toast.LENGTH_SHORT).show();
                        // clear() removes every key in the file rather than blanking one, so the
                        // next onCreate finds no draft.
                        AdviceAndOpinionActivity.this.getSharedPreferences("userAdvices", Context.MODE_PRIVATE).edit().clear().commit();
                        edit.setText("");
                    } else {
                        Toast.makeText(ctx, "发送失败!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(ctx, error);
                }
            });
        }
    }
}
