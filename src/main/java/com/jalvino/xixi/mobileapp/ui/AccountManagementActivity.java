/*
 * Shows account settings: the app cache size with a row that clears it, a row that opens the app
 * store, and one button that either logs in or logs out. Sign-in state is read from the "userInfo"
 * and "accountInfo" preference files, and the stored uid decides the button's label and action. A
 * confirmation dialog built in onCreate runs exitLogin, which clears both files, finishes the
 * activity and posts a sticky UserSignedOutEvent. The activity is registered on the default
 * EventBus from onCreate to onDestroy, so a LoginSuccessEvent in between rereads the uid.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.ui.events.UserSignedOutEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.jalvino.xixi.mobileapp.utils.DataManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * 账户管理界面
 */
public class AccountManagementActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "AccountManagementActivity";

    /**
     * Stored uid, or -1 when "userInfo" holds none. A value of -1 makes the button open
     * LoginActivity instead of the exit dialog.
     */
    private int mUid;
    private boolean userSignedIn = false;
    private MaterialDialog mDialog;
    private RelativeLayout umengLay; //友盟评分的layout
    private View clearCacheDataLine = null;  // 清除缓存的水平线布局
    private TextView cacheDataSize = null;   // 缓存文件大小
    private Button exitAccountBtn;   //退出账户按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so login events reach onEvent. The matching unregister in onDestroy
        // stops the bus from holding this activity after it is gone.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_account_management);

        getSupportActionBar().hide();
        clearCacheDataLine = this.findViewById(R.id.clear_cache_data_line);
        cacheDataSize = (TextView)this.findViewById(R.id.cache_data_size_text);

        String cachedSize = "";
        File cacheDir = this.getApplicationContext().getCacheDir();
        // If measuring the cache throws, the stack trace is printed and the label shows the empty
        // string.
        try {
            cachedSize = DataManager.getCacheSize(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheDataSize.setText(cachedSize);

        clearCacheDataLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes inside the cache folder, then measures it again so the label shows the
                // new size. The toast appears only if that second measurement does not throw.
                DataManager.deleteFolderFile(AccountManagementActivity.this.getApplicationContext().getCacheDir().toString(), false);
                String cacheSize = null;
                try {
                    cacheSize = DataManager.getCacheSize(AccountManagementActivity.this.getApplicationContext().getCacheDir());
                    cacheDataSize.setText(cacheSize);
                    ApplicationUtil.showToast("清除缓存成功！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //点击友盟评分
        umengLay = (RelativeLayout)findViewById(R.id.umeng_relative_lay);
        umengLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtil.goToMarket(AccountManagementActivity.this);
            }
        });

        // Both "userInfo" and "accountInfo" are checked, and a non-empty account in either one
        // sets userSignedIn. "Xixi" is the default returned when the key is absent.
        SharedPreferences sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            String account = sp.getString("account", "Xixi");
            if (account != "Xixi" && StringUtils.isNotEmpty(account)) {
                userSignedIn = true;
            }
        }
        SharedPreferences newSp = this.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        if (newSp != null) {
            String account = newSp.getString("account", "Xixi");
            if (account != "Xixi" && StringUtils.isNotEmpty(account)) {
                userSignedIn = true;
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        exitAccountBtn = (Button)this.findViewById(R.id.exitAccountBtn);
        // Only "userInfo" decides the button: a missing uid reads as -1 and gives the login label,
        // and any other value gives the exit label.
        mUid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
        if(mUid == -1) {
            exitAccountBtn.setText("登陆");
        } else {
            exitAccountBtn.setText("退出账号");
        }        exitAccountBtn.setOnClickListener(this);

        // Built once and reused by every tap. Only the positive button has a callback, so the
        // negative button just closes the dialog.
        mDialog = new MaterialDialog.Builder(this)
                .content("确定退出吗？")
                .title("提示")
                .negativeText("取消")
                .positiveText("确定")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        exitLogin();
                    }
                }).build();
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

    //这里填写自己的应用市场离开的方法
    public Intent getIntent(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * 可直接填写要去的页面
     */
    public void start(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 直接点击会去查看可跳转市场，然后选择市场进入
     */
    public boolean judge(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(
                intent, PackageManager.GET_INTENT_FILTERS);
        if (infos != null && infos.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Takes a View like a click handler; only the back image id finishes the activity, and other
     * ids do nothing.
     */
    public void btnExitCurrentAccount(View v) {
        switch(v.getId()) {
            case R.id.setting_image_back:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.exitAccountBtn:
                // Reads the cached mUid, which onEvent refreshes after a login, so the same button
                // switches from opening LoginActivity to showing the exit dialog.
                if(mUid == -1) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    mDialog.show();
                }
                break;
        }
    }

    /**
     * 登陆成功之后的事件
     */
    public void onEvent(Event event) {
        if (event instanceof LoginSuccessEvent) {
            mUid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
            exitAccountBtn.setText("退出账号");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void exitLogin() {
        // Both files are cleared with commit, which writes synchronously, so the sign-out is
        // stored before the activity finishes and the event is posted.
        SharedPreferences sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

        SharedPreferences newSp = this.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor newEditor = newSp.edit();
        newEditor.clear();
        newEditor.commit();

        Toast.makeText(AccountManagementActivity.this, "已退出!", Toast.LENGTH_SHORT).show();
        finish();

        // Posted as sticky, so a subscriber that registers after this activity has gone still
        // receives the latest sign-out event.
        EventBus.getDefault().postSticky(new UserSignedOutEvent());
    }
}
