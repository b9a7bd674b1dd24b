/*
 * Drives the app's screens under Robolectric and checks them against stubs/laundry-data.json, the
 * file the base class hands to LaundryServer, so expected counts and labels come from that data.
 * Screens are built with ActivityController, and the ones recorded in started are torn down after
 * each test. The intents a screen fires are read from its shadow; open turns them into the next
 * screen after checking their target. Toasts, dialogs and the userInfo preferences show what the
 * user would see and what the app stored.
 */
package com.jalvino.xixi.mobileapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.ui.AccountManagementActivity;
import com.jalvino.xixi.mobileapp.ui.AdviceAndOpinionActivity;
import com.jalvino.xixi.mobileapp.ui.CustomerServiceActivity;
import com.jalvino.xixi.mobileapp.ui.GetLostPasswordActivity;
import com.jalvino.xixi.mobileapp.ui.HotPageFragment;
import com.jalvino.xixi.mobileapp.ui.LoginActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.OrderPageFragment;
import com.jalvino.xixi.mobileapp.ui.RegisterActivity;
import com.jalvino.xixi.mobileapp.ui.RegisterTipActivity;
import com.jalvino.xixi.mobileapp.ui.SpecPriceActivity;
import com.jalvino.xixi.mobileapp.ui.ViewPaper.pageindicator.CirclePageIndicator;
import com.jalvino.xixi.mobileapp.ui.WashClothActivity;
import com.jalvino.xixi.mobileapp.ui.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page, deep links, login, the me tab, account settings, help and feedback. */
public class HomeAndAccountTest extends AppTestBase {

    /**
     * Screens to tear down after each test; a test that builds a screen without adding it here
     * leaves that screen alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            // Runs the full pause, stop and destroy sequence, so each screen's lifecycle callbacks
            // fire as they would on a device.
            c.pause().stop().destroy();
        }
    }

    private MainActivity startMain() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        final MainActivity main = c.get();
        final LinearLayout strip = (LinearLayout) main.findViewById(R.id.firstTitleLayout);
        // The title strip fills only after the home data reply arrives, so the returned screen
        // already shows the server's content.
        waitUntil(() -> strip.getChildCount() > 0);
        return main;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails before building anything if the intent a screen fired targets a different
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static JsonObject data() throws Exception {
        // Read straight from disk, so the expectations follow whatever the file holds.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/laundry-data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Installs an app market that can open this app's market page; returns that page's intent. */
    private static Intent addMarket(Activity activity) {
        // Registering a ResolveInfo for this market URI makes the package manager resolve it, as
        // if a market app were installed.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.market";
        store.activityInfo.name = "com.example.market.Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        return market;
    }

    private static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already been dismissed; the cast fails if it is not a
        // MaterialDialog.
        assertTrue(dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    // ---- home page ----

    @Test
    public void hotPageShowsTheDataFilesBannersModulesAndTitlePictures() throws Exception {
        JsonObject data = data();
        JsonArray banners = data.getAsJsonArray("banners");
        JsonArray modules = data.getAsJsonArray("categories");
        JsonArray titles = data.getAsJsonArray("titles");

        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        GridView grid = (GridView) main.findViewById(R.id.moduleGrid);
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.firstTitleLayout);

        assertEquals(banners.size(), pager.getAdapter().getCount());
        assertEquals(titles.size(), strip.getChildCount());
        assertEquals(modules.size(), grid.getAdapter().getCount());
        for (int i = 0; i < modules.size(); i++) {
            JsonObject module = modules.get(i).getAsJsonObject();
            // With a null convertView, getView builds a fresh row, so its texts come from the
            // adapter binding item i.
            View row = grid.getAdapter().getView(i, null, grid);
            assertEquals(module.get("moduleName").getAsString(), text(row, R.id.moduleNameText));
            assertEquals(module.get("moduleDesc").getAsString(), text(row, R.id.moduleDescText));
        }
        for (int i = 0; i < titles.size(); i++) {
            assertTrue(strip.getChildAt(i).findViewById(R.id.titleImage) instanceof ImageView);
        }

        // A module opens its category with the module's id and name.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The click used position 1 and id 1, so the second module's moduleId and moduleName must
        // arrive as clothType and title.
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(WashClothActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(modules.get(1).getAsJsonObject().get("moduleId").getAsInt(), category.getIntExtra("clothType", -1));
        assertEquals(modules.get(1).getAsJsonObject().get("moduleName").getAsString(), category.getStringExtra("title"));
    }

    @Test
    public void hotPageLocatesOnlyWhileShownAndDropsAReplyThatComesAfterItWasLeft() throws Exception {
        // No position is known here, so the page keeps asking for one while it is shown.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment is found by its tag "hotPage", and its location client is checked across
        // each lifecycle edge.
        HotPageFragment hot = (HotPageFragment) c.get().getFragmentManager().findFragmentByTag("hotPage");
        assertTrue(hot.mLocationClient.isStarted());
        c.pause().stop();
        assertFalse(hot.mLocationClient.isStarted());
        c.start().resume();
        assertTrue(hot.mLocationClient.isStarted());

        // A pull, and the user leaves at once: the home data arrives after the page is gone.
        hot.getData();
        // The screen is destroyed while the getData request is still pending.
        c.pause().stop().destroy();
        // The test passes as long as the late reply, delivered during this idling, throws nothing
        // on the destroyed page.
        settle();
    }

    @Test
    public void circleIndicatorWithoutSizesInTheLayoutKeepsItsDotsInside() {
        // An empty attribute set gives the indicator no sizes from XML, so it has to work from its
        // own defaults.
        CirclePageIndicator dots = new CirclePageIndicator(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });
        dots.setViewPaper(pager);
        dots.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        dots.layout(0, 0, 300, 20);
        final List<float[]> circles = new ArrayList<>();
        // This Canvas only records each drawCircle call, giving every dot's centre x, centre y and
        // radius.
        dots.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[]{cx, cy, radius});
            }
        });
        assertEquals(3, circles.size());
        for (float[] c : circles) {
            // Each dot's left edge must be at 0 or more, its right edge at 300 or less and its
            // bottom at 20 or less; the top is not checked.
            assertTrue(c[0] - c[2] >= 0 && c[0] + c[2] <= 300 && c[1] + c[2] <= 20);
        }
    }

    // ---- banners and deep links ----

    @Test
    public void bannerWithAWebLinkOpensItInWebActivity() throws Exception {
        JsonArray banners = data().getAsJsonArray("banners");
        int web = 0;
        while (banners.get(web).getAsJsonObject().get("url").getAsString().startsWith("xixi://")) {
            web++;
        }
        JsonObject banner = banners.get(web).getAsJsonObject();

        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Jumps without animation, and the idle that follows lets the pager create and lay out
        // that page.
        pager.setCurrentItem(web, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page view is found by an id equal to its position.
        pager.findViewById(web).performClick();

        WebActivity page = open(WebActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(banner.get("url").getAsString(), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(banner.get("title").getAsString(), page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deepLinksRouteByNumberAndGateOnLogin() throws Exception {
        MainActivity main = startMain();
        HotPageFragment hot = (HotPageFragment) main.getFragmentManager().findFragmentByTag("hotPage");

        hot.redirect("xixi://3", "今日特价");
        assertEquals(SpecPriceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        hot.redirect("xixi://2_2_洗鞋", "洗鞋专区");
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(WashClothActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("clothType", -1));
        assertEquals("洗鞋", category.getStringExtra("title"));

        // A category link without its title opens nothing.
        hot.redirect("xixi://2_2", "");
        // getNextStartedActivity consumes each intent it returns, so null here means this link
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Logged out, the coupons link asks to log in first.
        hot.redirect("xixi://7", "");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only one screen is started for the gated link.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The market link: a toast when no app market is installed, else the market opens once.
        hot.redirect("xixi://11", "");
        assertEquals("未发现应用市场！", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent market = addMarket(main);
        hot.redirect("xixi://12", "");
        // After addMarket the link starts an intent carrying the market URI, and the null that
        // follows rules out a second start.
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- login ----

    @Test
    public void logInWithAnSmsCodeFromTheOrdersTabGate() throws Exception {
        final String phone = "13800070003";
        MainActivity main = startMain();
        // While logged out, the orders tab starts LoginActivity instead of switching tabs.
        main.findViewById(R.id.order_page_text).performClick();
        final LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.phoneEdit)).setText(phone);
        login.findViewById(R.id.getCodeBtn).performClick();
        waitUntil(() -> "验证码下发成功，请查收".equals(lastToast()));
        // The code button stays disabled while its countdown runs.
        assertFalse(login.findViewById(R.id.getCodeBtn).isEnabled());

        ((EditText) login.findViewById(R.id.codeEdit)).setText(server.verifyCode(phone));
        ((CheckBox) login.findViewById(R.id.agreeOurPolicyCheck)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
        assertEquals("登录成功", lastToast());
        assertTrue(userInfo().getInt("uid", -1) > 0);
        // A successful login stores a positive uid and the phone under "account" in userInfo.
        assertEquals(phone, userInfo().getString("account", null));

        // Now the orders tab opens.
        main.findViewById(R.id.order_page_text).performClick();
        // Idling runs the pending fragment transaction, so the tag lookup can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("orderPage") instanceof OrderPageFragment);
        // Once logged in, the tab switches in place and no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginChecksAgreementPhoneAndCodeInOrder() throws Exception {
        final String phone = "13800070004";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phoneEdit = (EditText) login.findViewById(R.id.phoneEdit);
        EditText codeEdit = (EditText) login.findViewById(R.id.codeEdit);
        CheckBox agree = (CheckBox) login.findViewById(R.id.agreeOurPolicyCheck);
        View loginBtn = login.findViewById(R.id.loginBtn);

        // The checks run in a fixed order: the agreement first, even with a seven-digit phone,
        // then the phone format, then an empty code.
        phoneEdit.setText("1380007");
        agree.setChecked(false);
        loginBtn.performClick();
        assertEquals("您必须同意洗洗用户协议才能进行下一步操作", lastToast());
        agree.setChecked(true);
        loginBtn.performClick();
        assertEquals("手机号格式错误，请重新输入", lastToast());
        phoneEdit.setText(phone);
        loginBtn.performClick();
        assertEquals("验证码不能为空", lastToast());

        login.findViewById(R.id.getCodeBtn).performClick();
        waitUntil(() -> server.verifyCode(phone) != null && "验证码下发成功，请查收".equals(lastToast()));
        // Picks a code that cannot match the one sent: 000000, or 111111 when 000000 is what the
        // server sent.
        codeEdit.setText("000000".equals(server.verifyCode(phone)) ? "111111" : "000000");
        loginBtn.performClick();
        waitUntil(() -> "验证码不正确".equals(lastToast()));
        // A refused code stores no uid and leaves the login screen open.
        assertEquals(-1, userInfo().getInt("uid", -1));
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeRequestChecksThePhoneAndWaitsOutTheCooldown() throws Exception {
        final String phone = "13800070005";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phoneEdit = (EditText) login.findViewById(R.id.phoneEdit);

        phoneEdit.setText("1380007");
        login.findViewById(R.id.getCodeBtn).performClick();
        assertEquals("手机号格式错误，请重新输入", lastToast());
        // A number that fails the local check sends no request and starts no countdown.
        assertTrue(login.findViewById(R.id.getCodeBtn).isEnabled());

        // The server sends no code to a number it does not take: the countdown stops.
        phoneEdit.setText("23800070005");
        // Eleven digits pass the local check, but the server refuses this number, so the button
        // comes back with its first label.
        login.findViewById(R.id.getCodeBtn).performClick();
        waitUntil(() -> "获取验证码失败".equals(lastToast()));
        assertTrue(login.findViewById(R.id.getCodeBtn).isEnabled());
        assertEquals("获取验证码", ((Button) login.findViewById(R.id.getCodeBtn)).getText().toString());

        phoneEdit.setText(phone);
        login.findViewById(R.id.videoCodeText).performClick();
        // videoCodeText also asks for a code; a second tap within the cooldown only shows a toast.
        waitUntil(() -> server.verifyCode(phone) != null && "验证码下发成功，请查收".equals(lastToast()));
        String first = server.verifyCode(phone);
        login.findViewById(R.id.videoCodeText).performClick();
        assertEquals("验证码已发，请稍后再试", lastToast());
        settle();
        // The stored code is unchanged after settling, so the second tap never reached the server.
        assertEquals(first, server.verifyCode(phone));
    }

    @Test
    public void codeButtonsComeBackWhenTheCountdownEndsWhileTheUserIsAway() throws Exception {
        ActivityController<GetLostPasswordActivity> lost = Robolectric.buildActivity(GetLostPasswordActivity.class).setup();
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        started.add(lost);
        started.add(register);
        ((EditText) lost.get().findViewById(R.id.edit_enter_phone_number_get_lost)).setText("13800100002");
        ((EditText) register.get().findViewById(R.id.edit_enter_phone)).setText("13800100003");
        // Both screens request a code together, and settle lets both replies land before the
        // buttons are checked.
        Button lostCode = (Button) lost.get().findViewById(R.id.btn_get_verify_code_get_lost);
        Button registerCode = (Button) register.get().findViewById(R.id.btn_get_verification_code);
        lostCode.performClick();
        registerCode.performClick();
        waitUntil(() -> server.verifyCode("13800100002") != null && server.verifyCode("13800100003") != null);
        settle();
        assertFalse(lostCode.isEnabled());
        assertFalse(registerCode.isEnabled());

        // the user reads the SMS elsewhere and comes back after the minute
        lost.pause().stop();
        register.pause().stop();
        // Moves the main looper clock 61 seconds ahead while both screens are stopped, past a
        // one-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        lost.restart().resume();
        register.restart().resume();
        // Back on screen, both buttons are enabled again and show their first label.
        assertTrue(lostCode.isEnabled());
        assertEquals("获取验证码", lostCode.getText().toString());
        assertTrue(registerCode.isEnabled());
        assertEquals("获取验证码", registerCode.getText().toString());
    }

    // ---- user agreement ----

    @Test
    public void agreementLinkShowsTheTermsPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tipText).performClick();
        RegisterTipActivity tip = open(RegisterTipActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("http://agreement.example/my/agree", shadowOf((WebView) tip.findViewById(R.id.my_web_view)).getLastLoadedUrl());
        assertEquals("服务条款", tip.getSupportActionBar().getTitle().toString());
    }

    // ---- me tab ----

    @Test
    public void meTabShowsAccountBalanceAndVipBadge() throws Exception {
        final String phone = "13800070006";
        // Logging in before startMain means the me tab reads a uid that is already stored.
        login(phone);
        MainActivity main = startMain();
        main.findViewById(R.id.personal_page_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View me = main.findViewById(R.id.txt_show_user_nick_name).getRootView();
        waitUntil(() -> phone.equals(text(me, R.id.txt_show_user_nick_name)));
        // The balance label is the stored float turned into a string, so 12.5f shows as "12.5".
        assertEquals("" + userInfo().getFloat("overageMoney", -1), text(me, R.id.txt_show_overage_money));
        ImageView badge = (ImageView) main.findViewById(R.id.image_show_user_level_icon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("vip1", userInfo().getString("vipLevel", null));
        // The stored level vip1 maps to the person_vip1 drawable.
        assertEquals(R.drawable.person_vip1, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void meTabShowsPlaceholdersWhenTheServerKnowsNoSuchUser() throws Exception {
        // The server has no user with this uid; commit writes it before MainActivity starts.
        userInfo().edit().putInt("uid", 987654).commit();
        MainActivity main = startMain();
        main.findViewById(R.id.personal_page_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView account = (TextView) main.findViewById(R.id.txt_show_user_nick_name);
        final TextView money = (TextView) main.findViewById(R.id.txt_show_overage_money);
        // The name shows the cached account ("") until GET_INFO answers with no user.
        waitUntil(() -> "请登录".equals(account.getText().toString()) && "- -".equals(money.getText().toString()));
        // With no user, the level badge is INVISIBLE rather than GONE, so it still takes up its
        // space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.image_show_user_level_icon).getVisibility());
    }

    @Test
    public void myOrdersRowOpensTheOrdersTab() throws Exception {
        login("13800100001");
        MainActivity main = startMain();
        main.findViewById(R.id.personal_page_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_my_orders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The my-orders row switches to the orders tab inside MainActivity and starts no screen.
        assertTrue(main.getFragmentManager().findFragmentByTag("orderPage") instanceof OrderPageFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- log out ----

    @Test
    public void logOutFromSettingsClearsTheMeTab() throws Exception {
        final String phone = "13800070007";
        login(phone);
        MainActivity main = startMain();
        main.findViewById(R.id.personal_page_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView account = (TextView) main.findViewById(R.id.txt_show_user_nick_name);
        waitUntil(() -> phone.equals(account.getText().toString()));

        main.findViewById(R.id.personal_setting_btn).performClick();
        // MainActivity stays alive behind settings, so its me tab can be checked after the logout.
        AccountManagementActivity settings = open(AccountManagementActivity.class, shadowOf(main).getNextStartedActivity());
        Button exit = (Button) settings.findViewById(R.id.exitAccountBtn);
        assertEquals("退出账号", exit.getText().toString());
        exit.performClick();
        MaterialDialog dialog = latestDialog();
        assertEquals("确定退出吗？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        assertEquals("已退出!", lastToast());
        assertTrue(settings.isFinishing());
        assertEquals(-1, userInfo().getInt("uid", -1));
        // The me tab's existing views show the logged-out placeholders without the tab being
        // reopened.
        assertEquals("请登录", account.getText().toString());
        assertEquals("- -", text(main.getWindow().getDecorView(), R.id.txt_show_overage_money));
    }

    @Test
    public void settingsLoggedOutOffersLoginAndTurnsToLogoutAfterIt() throws Exception {
        AccountManagementActivity settings = open(AccountManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class));
        Button exit = (Button) settings.findViewById(R.id.exitAccountBtn);
        // While logged out, the same button reads 登陆 and opens LoginActivity.
        assertEquals("登陆", exit.getText().toString());
        exit.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        login("13800070008");
        // The same settings instance changes its label after login stores a uid, without being
        // recreated.
        assertEquals("退出账号", exit.getText().toString());
        exit.performClick();
        assertEquals("确定退出吗？", latestDialog().getContentView().getText().toString());
        // With a user logged in, a tap shows the confirm dialog and starts no screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    // ---- clear cache ----

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 zero bytes in the app's cache directory, so the size label cannot read "0B"
            // when settings opens.
            out.write(new byte[4096]);
        }
        AccountManagementActivity settings = open(AccountManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class));
        TextView size = (TextView) settings.findViewById(R.id.cache_data_size_text);
        assertNotEquals("0B", size.getText().toString());

        settings.findViewById(R.id.clear_cache_data_line).performClick();
        // A single tap deletes the file and resets the label to "0B".
        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
        assertEquals("清除缓存成功！", lastToast());
    }

    // ---- rate the app ----

    @Test
    public void rateTheAppOpensTheMarketOrSaysThereIsNone() throws Exception {
        AccountManagementActivity settings = open(AccountManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class));
        settings.findViewById(R.id.umeng_relative_lay).performClick();
        // As with the deep link, having no market gives a toast and starts no screen.
        assertEquals("未发现应用市场！", lastToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        Intent market = addMarket(settings);
        settings.findViewById(R.id.umeng_relative_lay).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With a market registered, an ACTION_VIEW intent for the market URI is started.
        assertEquals(market.getData(), opened.getData());
    }

    // ---- FAQ and hotline ----

    @Test
    public void firstTitlePictureOpensTheFaqAndHotline() throws Exception {
        JsonArray faq = data().getAsJsonArray("faq");
        MainActivity main = startMain();
        ((LinearLayout) main.findViewById(R.id.firstTitleLayout)).getChildAt(0).performClick();
        CustomerServiceActivity help = open(CustomerServiceActivity.class, shadowOf(main).getNextStartedActivity());

        final ExpandableListView list = (ExpandableListView) help.findViewById(R.id.listView);
        // The FAQ groups come from the server, so the test waits for the adapter to fill.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(faq.size(), list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < faq.size(); i++) {
            JsonObject group = faq.get(i).getAsJsonObject();
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            assertEquals(group.get("qaTitle").getAsString(), text(row, R.id.titleText));
            JsonArray qa = group.getAsJsonArray("qaList");
            assertEquals(qa.size(), list.getExpandableListAdapter().getChildrenCount(i));
            View first = list.getExpandableListAdapter().getChildView(i, 0, false, null, list);
            // Only the first question of each group is checked, and the Q and A prefixes use
            // full-width colons.
            assertEquals("Q：" + qa.get(0).getAsJsonObject().get("qaTitle").getAsString(), text(first, R.id.questionText));
            assertEquals("A：" + qa.get(0).getAsJsonObject().get("qaContent").getAsString(), text(first, R.id.answerText));
        }

        help.findViewById(R.id.rightLayout).performClick();
        // The positive button of the hotline dialog places the call.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + Constant.HOT_LINE), call.getData());
    }

    // ---- online chat ----

    @Test
    public void chatOpensFromTheHotPageAndCustomerService() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.hot_page_message).performClick();
        assertEquals("在线客服暂不可用", lastToast());

        CustomerServiceActivity help = open(CustomerServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class));
        // Clears the recorded toasts, so the next assertion can only pass on a toast shown by the
        // customer service screen.
        ShadowToast.reset();
        help.findViewById(R.id.meChatLayout).performClick();
        assertEquals("在线客服暂不可用", lastToast());
    }

    // ---- contact us ----

    @Test
    public void contactUsOpensCustomerService() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.personal_page_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.container_contact_us).performClick();
        // open itself checks that the row targets CustomerServiceActivity.
        open(CustomerServiceActivity.class, shadowOf(main).getNextStartedActivity());
    }

    // ---- feedback ----

    @Test
    public void feedbackRowSendsTheMessageToTheServer() throws Exception {
        login("13800070051");
        MainActivity main = startMain();
        main.findViewById(R.id.personal_page_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.container_opinions).performClick();
        AdviceAndOpinionActivity advice = open(AdviceAndOpinionActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) advice.findViewById(R.id.editText_advices)).setText("衣服洗得很干净");
        // Called directly with a null View instead of through a click.
        advice.sendAdvices(null);
        // The thank-you toast is shown only after the server replies.
        waitUntil(() -> "感谢您的反馈!".equals(lastToast()));
    }
}
