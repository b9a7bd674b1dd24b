/*
 * Shows the third-party account binding layout with an up arrow that finishes the activity. It
 * reports resume and pause to MobclickAgent and writes a debug log line for each.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import com.jalvino.xixi.mobileapp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定第三方账号页面
 */
public class BindAccountActivity extends ActionBarActivity {
    private static final String TAG = "BindAccountActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called from the matching lifecycle callbacks, so
        // every resume is paired with a pause.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home :
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
