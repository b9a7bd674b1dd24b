/*
 * A screen that takes a phone number, typed or filled in from a scan, and submits it to the
 * charging-card activation command. Tapping confirm reads the user id saved in the "userInfo"
 * preferences and calls activateChargingCard. That method shows the shared progress dialog, sends
 * the AES-encoded number with the id and a type of 0, and closes the dialog in both reply
 * callbacks. Scanning starts CaptureActivity for a result, and onActivityResult copies the
 * returned text into the phone field.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.utils.AESUtils;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.jalvino.xixi.mobileapp.zxing.activity.CaptureActivity;

public class PromoteActivity extends ActionBarActivity implements View.OnClickListener {

    private FrameLayout backLayout;
    private TextView titleText;
    private ImageView scanImage;
    private TextView confirmText;
    private EditText phoneEdit;

    /**
     * One dialog is made in findView and reused. Each request shows it and each callback dismisses
     * it, so it must exist before any confirm tap.
     */
    private CustomProgressDialog pDialog;

    public static final int SCAN_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        findView();
    }

    private void findView() {
        // The screen uses its own title view and back layout in place of the action bar, so the
        // bar is hidden and the title is set on titleText.
        getSupportActionBar().hide();
        pDialog = CustomProgressDialog.createDialog(this);
        titleText = (TextView) findViewById(R.id.titleText);
        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        titleText.setText("推广有礼");
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        scanImage = (ImageView) findViewById(R.id.scanImage);
        confirmText = (TextView) findViewById(R.id.confirmText);

        scanImage.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promote, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.scanImage:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE);
                break;
            case R.id.confirmText:
                String phone = phoneEdit.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces counts as blank: it shows
                // the prompt to enter a phone number and sends nothing.
                if(StringUtils.isNotBlank(phone)){
                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                    // A missing uid reads as 0, and that value is still sent; it does not block
                    // the request.
                    int uid = sharedPreferences.getInt("uid", 0);
                    activateChargingCard(phone, uid);
                }else{
                    ApplicationUtil.showToast("请输入手机号码");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SCAN_CODE == requestCode) {
            // The capture screen must return result code 1, not Activity.RESULT_OK (which is -1),
            // for the scanned text under "result" to reach the phone field.
            if (resultCode == 1) {
                String result = data.getStringExtra("result");
                phoneEdit.setText(result);
            }
        }
    }

    /**
     * The entered phone number arrives as pass and is sent AES-encoded under "cardPassword". That
     * one value goes through putWithoutFilter, while uid and type use put.
     */
    private void activateChargingCard(String pass, int uid) {
        pDialog.show();
        String aesPass = AESUtils.encode(pass);
        RequestParams request = new RequestParams();
        request.put("uid", uid);
        request.putWithoutFilter("cardPassword", aesPass);
        request.put("type", 0);
        HttpUtil.jsonRequest(PromoteActivity.this, "" + ApiCommand.ACTIVATE_CHARGING_CARD.commandId, request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                // Success needs a parsable reply, errorCode 1 and a non-null result. Only then
                // does optStatus choose between the success toast, which also clears the field for
                // the next entry, and the server's optMsg. Anything else gets the generic failure
                // toast.
                if (resp != null && resp.errorCode == 1 && resp.result != null) {
                    if (resp.result.optStatus == 0) {
                        Toast.makeText(PromoteActivity.this, "推广成功", Toast.LENGTH_SHORT).show();
                        phoneEdit.setText("");
                    } else {
                        Toast.makeText(PromoteActivity.this, resp.result.optMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PromoteActivity.this, "推广失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                // The dialog is dismissed before the error toast, so a network failure does not
                // leave it showing.
                pDialog.dismiss();
                HttpUtil.showErrorToast(PromoteActivity.this, error);
            }
        });
    }
}
