/*
 * Static helpers shared across screens: the application context, toasts, dp and image-size
 * arithmetic, location checks and distance, keyboard and brightness control, click throttling,
 * Picasso image loading and opening the app's store page. Most helpers reach the context through
 * XixiApplication.getInstance(), so they need the running application instance. The only state is
 * the time of the last accepted click and a list of weak references to created activities.
 */
package com.jalvino.xixi.mobileapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvino.xixi.mobileapp.XixiApplication;
import com.jalvino.xixi.stubs.chat.ChatStandIn;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ApplicationUtil {

    // 两次点击的最小间隔（毫秒）
    private static final long DOUBLE_CLICK_INTERVAL = 1000;
    /**
     * Shared by every caller, so an accepted click anywhere blocks clicks everywhere for the next
     * second.
     */
    private static long lastClickTime = 0;

    // 已创建的界面
    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static XixiApplication getApplication() {
        return XixiApplication.getInstance();
    }

    public static Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    public static void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static void addNewlyCreatedActivity(Activity activity) {
        // Weak references let a finished activity be collected even though it stays in this list.
        activities.add(new WeakReference<Activity>(activity));
    }

    // 定位结果是否可用：不是 0/0，不是百度定位失败的 4.9E-324，且在经纬度范围内
    public static boolean adjustLocation(double lng, double lat) {
        if (lng == 0 && lat == 0) {
            return false;
        }
        if (lng == Double.MIN_VALUE || lat == Double.MIN_VALUE) {
            return false;
        }
        // Longitude comes first: (116.4, 39.9) passes, while the swapped (39.9, 116.4) fails on
        // the latitude range.
        return lng >= -180 && lng <= 180 && lat >= -90 && lat <= 90;
    }

    // 1 为最亮，-1 为跟随系统
    public static void adjustScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Any negative value hands brightness back to the system setting; any other value, such as
        // 0 or 1, is applied as given.
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness;
        activity.getWindow().setAttributes(lp);
    }

    // 秒数转为 {时, 分, 秒}，不补零；小于等于 0 时为 {"0", "0", "0"}
    public static String[] computeTime(long seconds) {
        if (seconds <= 0) {
            return new String[]{"0", "0", "0"};
        }
        // Example: 3725 seconds gives {"1", "2", "5"}, since 3725 / 3600 = 1 hour, 125 / 60 = 2
        // minutes and 3725 % 60 = 5 seconds.
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return new String[]{String.valueOf(hour), String.valueOf(minute), String.valueOf(second)};
    }

    // 两点之间的球面距离（米）
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula on a sphere of radius 6378137 m. Example: two points on the equator
        // one degree of longitude apart give s = 0.017453 rad, about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    public static void doKeyBoard(Activity activity, EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // The field takes focus first so that the keyboard opens for it.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideSystemKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is at least 1 pixel; a
        // ColorDrawable becomes a 1×1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // 返回 true 才继续处理点击；间隔太短的重复点击返回 false
    public static boolean forbidDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: after a click accepted at 0 ms, a click at 600 ms is refused and does not move
        // the mark, so one at 1000 ms is accepted.
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // 洗衣列表的衣物图片 {宽, 高}：一行三张
    public static int[] getSize() {
        // Example: a 1080 px screen at density 3 has 40 dp = 120 px of margins, so each image is
        // (1080 - 120) / 3 = 320 px.
        int width = (screenWidth() - dpToPx(getApplicationContext(), 40)) / 3;
        return new int[]{width, width};
    }

    // 套餐行里的衣物图片 {宽, 高}：一行四张
    public static int[] getPackageClothSize() {
        // Same with 50 dp and four columns: (1080 - 150) / 4 = 232 px after integer division.
        int width = (screenWidth() - dpToPx(getApplicationContext(), 50)) / 4;
        return new int[]{width, width};
    }

    // 特价行的衣物图片 {宽, 高}
    public static int[] getSpecImageSize() {
        // A 1080 px screen gives 270 px, with no margin subtracted.
        int width = screenWidth() / 4;
        return new int[]{width, width};
    }

    private static int screenWidth() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static void goToMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // First checks that some app can open the market link, because startActivity with none
        // would throw ActivityNotFoundException.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            context.startActivity(intent);
        } else {
            showToast("未发现应用市场！");
        }
    }

    public static void loadImageView(String url, ImageView imageView) {
        // Picasso is bound to the application context, so loading does not depend on the activity
        // that owns the view.
        Picasso.with(getApplicationContext()).load(url).into(imageView);
    }

    // 衣物图片：加载前显示浅灰底色
    public static void loadClothImageView(String url, ImageView imageView) {
        // The light grey colour shows until the image arrives.
        Picasso.with(getApplicationContext()).load(url).placeholder(new ColorDrawable(0xFFEEEEEE)).into(imageView);
    }

    // 在线客服
    public static void startMeChatConfig(Activity activity) {
        ChatStandIn.open(activity);
    }
}
