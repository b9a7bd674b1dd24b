package com.jalvino.xixi.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.ui.LoginActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.PickerView;

import com.jalvino.xixi.stubserver.LaundryServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens against the replacement server in this JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static LaundryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new LaundryServer(Paths.get("stubs/laundry-data.json"));
            server.start(0);
            System.setProperty("xixi.api.url", server.url());
        }
    }

    /**
     * Each test is a new start of the app: MainActivity keeps its tab index in a static field
     * (reset only in onDestroy), so a MainActivity left alive by an earlier test would keep the
     * next one from building its first tab. The hot page's location fix is kept in Constant too,
     * and screens opened later start from it.
     */
    @Before
    public void freshAppStart() throws Exception {
        Field index = MainActivity.class.getDeclaredField("currentVisibleFragmentIndex");
        index.setAccessible(true);
        index.setInt(null, -1);
        Constant.myLatitude = 0;
        Constant.myLongitude = 0;
        Constant.address = null;
    }

    /** Idles the main looper until the condition holds (server replies arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** Lets pending replies arrive when there is nothing to wait for in particular. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Logs in through LoginActivity with the code the server sent, and returns the uid it stored. */
    protected static int login(final String phone) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneEdit)).setText(phone);
        login.findViewById(R.id.getCodeBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.verifyCode(phone) != null;
            }
        });
        ((EditText) login.findViewById(R.id.codeEdit)).setText(server.verifyCode(phone));
        ((CheckBox) login.findViewById(R.id.agreeOurPolicyCheck)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return userInfo().getInt("uid", -1);
    }

    /** Sends a command through the app's own HttpUtil and returns the reply's result. */
    protected static JsonObject call(ApiCommand command, RequestParams params) throws Exception {
        final String[] reply = new String[1];
        HttpUtil.jsonRequest(RuntimeEnvironment.getApplication(), String.valueOf(command.commandId), params, new VolleyRequestListener() {
            @Override
            public void onSuccess(String json) {
                reply[0] = json;
            }

            @Override
            public void onNetError(VolleyError error) {
                reply[0] = "{}";
            }
        });
        waitUntil(() -> reply[0] != null);
        return JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonObject("result");
    }

    /** Drags the wheel up by that many rows of 40dp and lets it settle, so it reports the item there. */
    protected static void spin(PickerView wheel, int rows) {
        float row = 40 * wheel.getResources().getDisplayMetrics().density, y = 200;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < rows; i++) {
            y -= row;
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));   // the wheel settles, then reports
    }

    protected static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
