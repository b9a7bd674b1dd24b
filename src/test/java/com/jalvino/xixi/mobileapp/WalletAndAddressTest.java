/*
 * Robolectric tests that drive the app's recharge, coupon, promotion, address-book, region-picker
 * and map screens through clicks, touches, scanned QR frames and lifecycle steps, then check
 * toasts, list rows and view texts. A test logs in through base-class helpers and opens screens
 * with start, which records each ActivityController in screens so destroyScreens can tear down
 * those still alive afterwards. follow and startedBy turn a click into the intent it fired and
 * start that screen with it. Asynchronous outcomes are awaited by handing Callable conditions from
 * textIs, toastIs, countIs, rowHas and visibleText to waitUntil. scan feeds the capture screen a
 * camera frame holding a QR code and passes its result back to the screen that asked.
 */
package com.jalvino.xixi.mobileapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.ui.ChargeActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.MyCouponsActivity;
import com.jalvino.xixi.mobileapp.ui.NewMyAddressesActivity;
import com.jalvino.xixi.mobileapp.ui.NewSaveAddressActivity;
import com.jalvino.xixi.mobileapp.ui.PickerView;
import com.jalvino.xixi.mobileapp.ui.PromoteActivity;
import com.jalvino.xixi.mobileapp.ui.SaveAddressActivity;
import com.jalvino.xixi.mobileapp.ui.SelectAddressActivity;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.jalvino.xixi.mobileapp.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, coupons, promotion, the address book and regions. */
public class WalletAndAddressTest extends AppTestBase {

    // Screens started here; finished ones are destroyed so they leave the EventBus as on a device.
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Runs after each test. It resets the static pay status and destroys every recorded screen
     * that is still alive.
     */
    @After
    public void destroyScreens() {
        // resultStatus is static, so a value such as "9000" set by one test would otherwise reach
        // the next one.
        ShadowPayTask.resultStatus = null;
        for (ActivityController<? extends Activity> c : screens) {
            // The isDestroyed check skips screens that a test or start already destroyed, so no
            // controller is driven through pause, stop and destroy twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    // ---- recharge online ----

    @Test
    public void rechargesATierOnlineThroughAlipay() throws Exception {
        // openCharge logs in, opens the me tab, follows the charge button and idles 100 ms. The
        // tier label and a zero balance are awaited before anything is clicked.
        final ChargeActivity charge = openCharge("13800038001");
        waitUntil(textIs(charge, R.id.text_100_30, "100(送10)"));
        waitUntil(textIs(charge, R.id.charge_account_money, "0.0元"));

        // The tier is picked first and the pay status set before the click, so the payment step
        // reads "9000" when it runs.
        charge.findViewById(R.id.text_100_30).performClick();
        ShadowPayTask.resultStatus = "9000";
        clickCharge(charge);
        // The label 100(送10) leads to a balance of 110.0, which is the 100 paid plus the 10 shown
        // in the label.
        waitUntil(textIs(charge, R.id.charge_account_money, "110.0元"));
        // The stored user info must hold the same 110, so the new balance is kept as well as
        // displayed. The 0.001 delta absorbs float rounding.
        assertEquals(110f, userInfo().getFloat("overageMoney", 0), 0.001);
    }

    @Test
    public void onlineRechargeNeedsAnAmountAndCreditsNothingUnpaid() throws Exception {
        // Three bad inputs are each refused with their own toast, checked right after the click
        // without waiting: an empty field, 0.001 (below 0.01) and ".", which is not a number.
        final ChargeActivity charge = openCharge("13800038002");
        waitUntil(textIs(charge, R.id.charge_account_money, "0.0元"));

        clickCharge(charge);
        assertEquals("请先填写充值金额", lastToast());
        ((EditText) charge.findViewById(R.id.edit_amount)).setText("0.001");
        clickCharge(charge);
        assertEquals("充值金额不能小于0.01元", lastToast());
        ((EditText) charge.findViewById(R.id.edit_amount)).setText(".");
        clickCharge(charge);
        assertEquals("请填写正确的充值金额", lastToast());

        // the Alipay stand-in answers unpaid: nothing is confirmed, the balance stays
        ((EditText) charge.findViewById(R.id.edit_amount)).setText("50");
        // resultStatus is never set in this test, so the payment does not report success.
        clickCharge(charge);
        waitUntil(toastIs("支付失败"));
        // settle runs whatever callbacks follow the failure toast, so the balance check sees their
        // outcome: 0.0, unchanged.
        settle();
        assertEquals("0.0元", text(charge, R.id.charge_account_money));
    }

    // ---- prepaid card ----

    @Test
    public void rechargesWithAScannedCardOnlyOnce() throws Exception {
        // This is the card mode of the same screen. Switching modes relabels the charge button,
        // and the balance is shown in charge_account_money1.
        final ChargeActivity charge = openCharge("13800038003");
        charge.findViewById(R.id.btn_title_charge_using_code).performClick();
        assertEquals("确定充值", text(charge, R.id.btn_charge));
        // With an empty code field the click only raises a toast.
        clickCharge(charge);
        assertEquals("请先填写充值卡密码", lastToast());

        // scan asserts that the button started CaptureActivity for request code 1293, then writes
        // the decoded text into the code field.
        scan(charge, R.id.btn_scan_activation_code, 1293, "88886666");
        assertEquals("88886666", text(charge, R.id.edit_code));
        clickCharge(charge);
        waitUntil(toastIs("充值成功"));
        // One card credits 100.0 to an empty account.
        waitUntil(textIs(charge, R.id.charge_account_money1, "100.0元"));

        ((EditText) charge.findViewById(R.id.edit_code)).setText("88886666");
        // The same code entered again is refused as already used.
        clickCharge(charge);
        waitUntil(toastIs("该充值卡已使用"));
        settle();
        // The balance after the refusal is still 100.0, so the first use was credited exactly
        // once.
        assertEquals("100.0元", text(charge, R.id.charge_account_money1));
    }

    // ---- view coupons ----

    @Test
    public void listsMyCouponsFromTheMeTab() throws Exception {
        // A new account starts with one coupon, so the list is awaited at a count of 1 before its
        // row is read.
        MyCouponsActivity coupons = follow(meTab("13800038004"), R.id.container_my_coupons, MyCouponsActivity.class);
        final ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        waitUntil(countIs(list, 1));
        // rowTexts gathers every TextView text in the row, so contains matches whole field texts.
        // The row list is used as the failure message.
        List<String> row = rowTexts(list, 0);
        assertTrue(row.toString(), row.contains("新用户10元代金券"));
        assertTrue(row.toString(), row.contains("￥10.0"));
    }

    // ---- add a coupon ----

    @Test
    public void addsCouponsByCodeAndByScan() throws Exception {
        // Each add appends a row at the end: the code-added coupon lands at position 1 and the
        // scanned one at position 2.
        MyCouponsActivity coupons = follow(meTab("13800038005"), R.id.container_my_coupons, MyCouponsActivity.class);
        final ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        waitUntil(countIs(list, 1));

        coupons.findViewById(R.id.coupon_add_btn).performClick();
        // settle lets the add button's effects run before the code field is looked up.
        settle();
        ((EditText) coupons.findViewById(R.id.edit_input_you_validation_code)).setText("XIXI20");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        waitUntil(countIs(list, 2));
        // The toast is read only after the count reaches 2, so the add's response has been handled
        // by then.
        assertEquals("添加成功", lastToast());
        assertTrue(rowTexts(list, 1).contains("满80减20代金券"));

        coupons.findViewById(R.id.coupon_add_btn).performClick();
        settle();
        // The scan uses request code 110 and fills the same code field that was typed into above.
        scan(coupons, R.id.btn_scan, 110, "ZHE79");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        waitUntil(countIs(list, 3));
        assertTrue(rowTexts(list, 2).contains("7.9折"));
    }

    @Test
    public void addCouponRefusesBlankAndWrongCodes() throws Exception {
        MyCouponsActivity coupons = follow(meTab("13800038006"), R.id.container_my_coupons, MyCouponsActivity.class);
        final ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        waitUntil(countIs(list, 1));
        coupons.findViewById(R.id.coupon_add_btn).performClick();
        settle();
        EditText code = (EditText) coupons.findViewById(R.id.edit_input_you_validation_code);

        // Two spaces get the same toast as an empty field, so the code is treated as blank after
        // trimming.
        code.setText("  ");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        assertEquals("请输入激活码或扫描二维码", lastToast());
        code.setText("NOSUCHCODE");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        // The unknown code answers asynchronously, hence the wait.
        waitUntil(toastIs("优惠/代金券无效"));
        settle();
        // The list still holds only the starting coupon.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void couponsAddedOrLoadedWhileTheUserIsAwayKeepTheScreenWorking() throws Exception {
        // Exercises lifecycle races: a list response arriving while the screen is stopped, a scan
        // result arriving after recreation, and an add confirmed after the screen is destroyed.
        MainActivity main = meTab("13800100004");
        RequestQueue queue = ApplicationUtil.getApplication().getRequestQueue();
        queue.stop();   // a slow network: the list is still loading when the user leaves, and comes back
        MyCouponsActivity coupons = follow(main, R.id.container_my_coupons, MyCouponsActivity.class);
        // The last recorded controller is the one follow just started for the coupons screen.
        ActivityController<? extends Activity> screen = screens.get(screens.size() - 1);
        // The loading dialog is captured while its request is held in the stopped queue.
        Dialog loading = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        // The screen is stopped before the queue resumes, so the response is delivered while it is
        // not visible.
        screen.pause().stop();
        queue.start();
        settle();
        // After the return the single coupon is listed and the captured loading dialog is no
        // longer showing.
        screen.restart().resume();
        waitUntil(countIs(list, 1));
        assertFalse(loading.isShowing());

        // the scan answers after the screen was recreated
        coupons.findViewById(R.id.coupon_add_btn).performClick();
        settle();
        // recreate returns a new activity instance, so later lookups must use the reassigned
        // coupons.
        coupons = (MyCouponsActivity) screen.recreate().get();
        settle();
        // The scan result is delivered straight to onActivityResult with request 110,
        // RESULT_CODE_OK and a "result" extra. It must fill the code field of the recreated
        // screen.
        coupons.onActivityResult(110, MyCouponsActivity.RESULT_CODE_OK, new Intent().putExtra("result", "XIXI20"));
        assertEquals("XIXI20", text(coupons, R.id.edit_input_you_validation_code));

        // the user leaves before the added coupon is confirmed
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        // The screen is destroyed right after the add click, so the server's answer arrives after
        // destroy.
        screen.pause().stop().destroy();
        // The toast still shows, so the late answer is handled. settle then runs the remaining
        // callbacks so any failure they cause surfaces inside this test.
        waitUntil(toastIs("添加成功"));
        settle();
    }

    // ---- promotion ----

    @Test
    public void promotesAFriendsPhoneOnce() throws Exception {
        // Three steps are tested: an empty phone field is refused locally, a scanned number
        // succeeds, and a repeat is refused by the server.
        PromoteActivity promote = follow(meTab("13800038007"), R.id.promoteLayout, PromoteActivity.class);
        EditText phone = (EditText) promote.findViewById(R.id.phoneEdit);
        promote.findViewById(R.id.confirmText).performClick();
        assertEquals("请输入手机号码", lastToast());

        // The scan must be requested with PromoteActivity.SCAN_CODE and fills phoneEdit with the
        // decoded number.
        scan(promote, R.id.scanImage, PromoteActivity.SCAN_CODE, "13900038007");
        assertEquals("13900038007", phone.getText().toString());
        promote.findViewById(R.id.confirmText).performClick();
        waitUntil(toastIs("推广成功"));
        // A successful promotion empties the phone field.
        assertEquals("", phone.getText().toString());

        phone.setText("13900038007");
        promote.findViewById(R.id.confirmText).performClick();
        // The same number typed again is answered with the already-recommended toast.
        waitUntil(toastIs("该号码已被推荐"));
    }

    // ---- addresses ----

    @Test
    public void addressBookListsTheDefaultAddress() throws Exception {
        // addAddress adds one address, with the phone taken from the account, through the full add
        // path.
        MainActivity main = meTab("13800038008");
        NewMyAddressesActivity book = follow(main, R.id.container_my_addresses, NewMyAddressesActivity.class);
        addAddress(book, "张三", "人民广场");

        // The book is opened again from the same main screen, and start destroys the first book if
        // it is finishing.
        NewMyAddressesActivity again = follow(main, R.id.container_my_addresses, NewMyAddressesActivity.class);
        ListView list = ((PullToRefreshListView) again.findViewById(R.id.addressList)).getRefreshableView();
        waitUntil(countIs(list, 2));
        List<String> row = rowTexts(list, 1);
        // The added address sits at position 1 of a two-row list. Its address text carries the
        // [默认] prefix, which shows it is the default.
        assertTrue(row.toString(), row.contains("张三") && row.contains("13800038008") && row.contains("[默认]人民广场"));
    }

    @Test
    public void addsAnAddressAtTheMapPinAndEditsIt() throws Exception {
        NewMyAddressesActivity book = follow(meTab("13800038009"), R.id.container_my_addresses, NewMyAddressesActivity.class);
        ListView list = ((PullToRefreshListView) book.findViewById(R.id.addressList)).getRefreshableView();
        // pin is the map centre after the drag, not the searched place's position.
        LatLng pin = addAddress(book, "李四", "来福士");
        waitUntil(countIs(list, 2));

        // The edit intent comes from the row's update icon and must carry TYPE_EDIT and the
        // dragged pin's coordinates, matched to 1e-9.
        Intent edit = startedBy(book, rowView(list, 1).findViewById(R.id.updateImage));
        assertEquals(NewSaveAddressActivity.TYPE_EDIT, edit.getIntExtra("type", 0));
        assertEquals(pin.latitude, edit.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(pin.longitude, edit.getDoubleExtra("lng", 0), 1e-9);

        NewSaveAddressActivity save = start(NewSaveAddressActivity.class, edit);
        ((EditText) save.findViewById(R.id.userNameEdit)).setText("李四四");
        // The map is opened from the form's right button with the intent the form fired, and its
        // confirm saves the edit.
        SelectAddressActivity map = start(SelectAddressActivity.class, startedBy(save, save.findViewById(R.id.rightLayout)));
        map.findViewById(R.id.rightLayout).performClick();
        waitUntil(toastIs("地址修改成功"));
        // rowHas keeps waiting while the list is shorter than two rows or row 1 still shows the
        // old name.
        waitUntil(rowHas(list, 1, "李四四"));
    }

    @Test
    public void setsAnotherAddressAsDefault() throws Exception {
        NewMyAddressesActivity book = follow(meTab("13800038010"), R.id.container_my_addresses, NewMyAddressesActivity.class);
        ListView list = ((PullToRefreshListView) book.findViewById(R.id.addressList)).getRefreshableView();
        addAddress(book, "王五", "人民广场");
        addAddress(book, "王五", "新世界");
        // Two added addresses plus the first row make three rows.
        waitUntil(countIs(list, 3));
        // The keyword 新世界 was saved as 新世界城, the name of the first suggestion picked in
        // addAddress.
        assertTrue(rowTexts(list, 2).contains("新世界城"));

        NewSaveAddressActivity save = start(NewSaveAddressActivity.class,
                startedBy(book, rowView(list, 2).findViewById(R.id.updateImage)));
        // The second address is made default from its edit form.
        save.findViewById(R.id.setDefaultText).performClick();
        waitUntil(toastIs("更改成功"));
        // The default prefix moves to the row at position 2.
        waitUntil(rowHas(list, 2, "[默认]新世界城"));
        // contains compares whole texts, so this also shows that row 1 lost its [默认] prefix.
        assertTrue(rowTexts(list, 1).contains("人民广场"));
    }

    @Test
    public void deletesAnAddress() throws Exception {
        NewMyAddressesActivity book = follow(meTab("13800038011"), R.id.container_my_addresses, NewMyAddressesActivity.class);
        ListView list = ((PullToRefreshListView) book.findViewById(R.id.addressList)).getRefreshableView();
        addAddress(book, "赵六", "人民广场");
        waitUntil(countIs(list, 2));

        NewSaveAddressActivity save = start(NewSaveAddressActivity.class,
                startedBy(book, rowView(list, 1).findViewById(R.id.updateImage)));
        save.findViewById(R.id.deleteText).performClick();
        waitUntil(toastIs("地址已删除"));
        waitUntil(countIs(list, 1));
    }

    @Test
    public void anAddressGoneMeanwhileIsNeitherMadeDefaultNorDeleted() throws Exception {
        // The address is created through the API so its id is known, and it is listed before the
        // form opens.
        MainActivity main = meTab("13800038015");
        int id = storeAddress("人民大道201号");
        NewMyAddressesActivity book = follow(main, R.id.container_my_addresses, NewMyAddressesActivity.class);
        ListView list = ((PullToRefreshListView) book.findViewById(R.id.addressList)).getRefreshableView();
        waitUntil(countIs(list, 2));
        NewSaveAddressActivity save = start(NewSaveAddressActivity.class,
                startedBy(book, rowView(list, 1).findViewById(R.id.updateImage)));
        RequestParams p = new RequestParams();
        p.put("id", id);
        // The address is deleted on the server while the edit form is still open.
        call(ApiCommand.DEL_ADDRESS, p);   // deleted elsewhere while this screen is open

        // Making the gone address default reports that it does not exist.
        save.findViewById(R.id.setDefaultText).performClick();
        waitUntil(toastIs("地址不存在"));
        // The reset stops the next wait from passing on the earlier identical toast.
        ShadowToast.reset();
        save.findViewById(R.id.deleteText).performClick();
        waitUntil(toastIs("地址不存在"));
        // The failed delete leaves the form open.
        assertFalse(save.isFinishing());
    }

    @Test
    public void addressBookLeftWhileLoadingDropsItsSpinnerAndReloadsOnReturn() throws Exception {
        // The book is built directly, without the me tab, so its lifecycle can be driven step by
        // step.
        login("13800038016");
        storeAddress("人民大道201号");
        ActivityController<NewMyAddressesActivity> book = Robolectric.buildActivity(NewMyAddressesActivity.class);
        screens.add(book);
        book.create().start().postCreate(null).resume().pause().stop();   // left before the list came
        settle();
        // After the stop and the late response, the loading dialog is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The return reloads the list: the stored address plus the first row make 2. No dialog is
        // left showing.
        book.restart().resume();
        ListView list = ((PullToRefreshListView) book.get().findViewById(R.id.addressList)).getRefreshableView();
        waitUntil(countIs(list, 2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void suggestionsArrivingAfterGoingBackToTheFormStayHidden() throws Exception {
        // The form is opened for a new address.
        NewMyAddressesActivity book = follow(meTab("13800038017"), R.id.container_my_addresses, NewMyAddressesActivity.class);
        NewSaveAddressActivity save = start(NewSaveAddressActivity.class,
                startedBy(book, book.findViewById(R.id.btn_add_address_new)));
        touch(save.findViewById(R.id.addressEdit));   // searches places around here
        save.findViewById(R.id.backLayout).performClick();   // back to the form before they come
        settle();
        // The form's info section is shown and the suggestion list is hidden, even after late
        // results arrive.
        assertTrue(save.findViewById(R.id.infoLayout).isShown());
        assertFalse(save.findViewById(R.id.addressList).isShown());
    }

    @Test
    public void newAddressNeedsNamePhoneAndAddress() throws Exception {
        // The checks run in order: name, then phone, then address. Each click reports only the
        // first missing or bad field.
        NewMyAddressesActivity book = follow(meTab("13800038012"), R.id.container_my_addresses, NewMyAddressesActivity.class);
        NewSaveAddressActivity save = start(NewSaveAddressActivity.class,
                startedBy(book, book.findViewById(R.id.btn_add_address_new)));
        EditText name = (EditText) save.findViewById(R.id.userNameEdit);
        EditText phone = (EditText) save.findViewById(R.id.phoneEdit);

        save.findViewById(R.id.rightLayout).performClick();
        assertEquals("请填写联系人姓名", lastToast());
        name.setText("孙七");
        // Ten digits are rejected as a phone number.
        phone.setText("1380003801");
        save.findViewById(R.id.rightLayout).performClick();
        assertEquals("请输入正确的手机号码", lastToast());
        // With eleven digits, the next complaint is the empty address.
        phone.setText("13800038012");
        save.findViewById(R.id.rightLayout).performClick();
        assertEquals("请填写联系地址", lastToast());
    }

    @Test
    public void addressSearchFarFromAnyKnownPlaceSaysNothingMatched() throws Exception {
        // the device is in Suzhou; the server knows places in Shanghai only
        NewMyAddressesActivity book = follow(meTab("13800038013", 31.3097, 120.6118),
                R.id.container_my_addresses, NewMyAddressesActivity.class);
        NewSaveAddressActivity save = start(NewSaveAddressActivity.class,
                startedBy(book, book.findViewById(R.id.btn_add_address_new)));
        touch(save.findViewById(R.id.addressEdit));
        // visibleText requires stubText to exist, be shown and hold the message, so a hidden or
        // missing stub does not pass.
        waitUntil(visibleText(save, R.id.stubText, "未匹配到您输入的地址，请缩短关键字重新搜索!"));
    }

    @Test
    public void savesTheRegionPickedFromTheCityListAndRefusesAnUnknownCounty() throws Exception {
        // login returns the uid, which this older form takes as an extra.
        int uid = login("13800038014");
        SaveAddressActivity save = start(SaveAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SaveAddressActivity.class).putExtra("uid", uid));
        ((EditText) save.findViewById(R.id.edit_enter_customer_name)).setText("王五");
        ((EditText) save.findViewById(R.id.edit_enter_customer_phone)).setText("13800038014");
        ((EditText) save.findViewById(R.id.edit_detailed_location)).setText("文三路100号");
        // Opens the three-column region selector. The idle lets its opening run before the pickers
        // are spun.
        save.findViewById(R.id.btn_select_your_location).performClick();
        shadowOf(getMainLooper()).idle();
        spin((PickerView) save.findViewById(R.id.first_pv), 3);    // 浙江省
        spin((PickerView) save.findViewById(R.id.second_pv), 0);   // 杭州市
        spin((PickerView) save.findViewById(R.id.third_pv), 1);    // 西湖区
        save.findViewById(R.id.btn_end_select_city).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // the selector fades out first
        // The button shows province, city and county joined by "/".
        assertEquals("浙江省/杭州市/西湖区", text(save, R.id.btn_select_your_location));
        save.findViewById(R.id.btn_save_address).performClick();
        waitUntil(toastIs("已保存"));

        RequestParams p = new RequestParams();
        p.put("uid", uid);
        // The first address stored for the uid holds the region in three fields, joined here
        // without a separator.
        JsonObject stored = call(ApiCommand.GET_ALL_ADDRESSES, p).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("浙江省杭州市西湖区", stored.get("province").getAsString() + stored.get("city").getAsString()
                + stored.get("county").getAsString());

        // p still holds the uid. Adding a county id the server does not serve is answered with
        // optStatus 1 and the not-yet-served message.
        p.put("consignee", "王五");
        p.put("telephone", "13800038014");
        p.put("address", "某路1号");
        p.put("countyId", 999999);
        JsonObject refused = call(ApiCommand.ADD_ADDRESS, p);
        assertEquals(1, refused.get("optStatus").getAsInt());
        assertEquals("该地区暂未开通服务", refused.get("optMsg").getAsString());
    }

    @Test
    public void regionPickerWantsTheCityAndCountyOfANewChoiceAndSurvivesBack() throws Exception {
        // setup runs the form with no intent and no uid, since only the local region selector is
        // exercised.
        ActivityController<SaveAddressActivity> controller = Robolectric.buildActivity(SaveAddressActivity.class);
        screens.add(controller);
        SaveAddressActivity save = controller.setup().get();
        // none is the button's initial text. Each refused confirm must leave it unchanged.
        String none = text(save, R.id.btn_select_your_location);
        save.findViewById(R.id.btn_select_your_location).performClick();
        shadowOf(getMainLooper()).idle();
        PickerView province = (PickerView) save.findViewById(R.id.first_pv);
        PickerView city = (PickerView) save.findViewById(R.id.second_pv);
        PickerView county = (PickerView) save.findViewById(R.id.third_pv);
        spin(province, 2);   // 江苏省
        spin(city, 1);       // 苏州市
        spin(county, 2);     // 姑苏区
        // Changing the province after picking a city and county makes them unpicked, so this
        // confirm changes nothing.
        spin(province, 1);   // 浙江省, whose city and county are still to pick
        confirmRegion(save);
        assertEquals(none, text(save, R.id.btn_select_your_location));
        spin(city, 0);       // 杭州市
        spin(county, 0);     // 上城区
        // Changing only the city leaves its county to pick, so this confirm is refused too.
        spin(city, 1);       // 宁波市, whose county is still to pick
        confirmRegion(save);
        assertEquals(none, text(save, R.id.btn_select_your_location));
        // Only once the county is picked for the new city does confirm write the region.
        spin(county, 1);     // 鄞州区
        confirmRegion(save);
        assertEquals("浙江省/宁波市/鄞州区", text(save, R.id.btn_select_your_location));

        // back while the selector fades out after 确定: the screen closes and nothing is reported
        save.findViewById(R.id.btn_select_your_location).performClick();
        shadowOf(getMainLooper()).idle();
        spin((PickerView) save.findViewById(R.id.first_pv), 0);
        spin((PickerView) save.findViewById(R.id.second_pv), 0);
        spin((PickerView) save.findViewById(R.id.third_pv), 0);
        // Confirm starts the fade-out. Back and destroy follow before the 1 s idle lets it end.
        save.findViewById(R.id.btn_end_select_city).performClick();
        save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The button keeps the earlier region, so the pending fade did not apply the 0/0/0 choice
        // after the screen closed.
        assertEquals("浙江省/宁波市/鄞州区", text(save, R.id.btn_select_your_location));
    }

    @Test
    public void theMapStopsLocatingOnceLeft() throws Exception {
        // The map is given an address and coordinates as extras. It is then left by its back
        // button and destroyed.
        ActivityController<SelectAddressActivity> controller = Robolectric.buildActivity(SelectAddressActivity.class,
                new Intent().putExtra("address", "人民广场").putExtra("latitude", 31.2304).putExtra("longitude", 121.4737));
        screens.add(controller);
        SelectAddressActivity map = controller.setup().get();
        map.findViewById(R.id.backLayout).performClick();
        controller.pause().stop().destroy();
        // mLocClient is private, so it is read by reflection. Its client must report that it is
        // not started.
        Field client = SelectAddressActivity.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        assertFalse(((LocationClient) client.get(map)).isStarted());
    }

    // ---- helpers ----

    /** Stores an address near the People's Square for the logged-in user and returns its id. */
    private static int storeAddress(String address) throws Exception {
        // The uid comes from the stored user info, with -1 if it is absent.
        RequestParams p = new RequestParams();
        p.put("uid", userInfo().getInt("uid", -1));
        p.put("address", address);
        p.put("consignee", "周八");
        p.put("telephone", "13900038000");
        // The fixed coordinates match the default location meTab sets.
        p.put("lat", 31.2304);
        p.put("lng", 121.4737);
        // The id of the new address is read from the ADD_ADDRESS response's addressId.
        return call(ApiCommand.ADD_ADDRESS, p).get("addressId").getAsInt();
    }

    /** Taps the region selector's 确定 and lets its fade-out end. */
    private static void confirmRegion(Activity save) {
        save.findViewById(R.id.btn_end_select_city).performClick();
        // One second covers the selector's fade-out before the caller reads the button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Logs in, opens the launcher and switches to the me tab; the device is near 人民广场, Shanghai. */
    private MainActivity meTab(String phone) throws Exception {
        // The default fix lies near the People's Square, where the Shanghai places used by
        // addAddress are found.
        return meTab(phone, 31.2267, 121.4625);
    }

    /** As above, with a WGS-84 location fix there for the hot page to take. */
    private MainActivity meTab(String phone, double latitude, double longitude) throws Exception {
        // Location permissions are granted before the main screen starts, so it can read the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it is not stale when the app reads it.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        login(phone);
        // A null intent makes start build the activity without one.
        MainActivity main = start(MainActivity.class, null);
        // Clicking the personal page tab switches to the me tab. settle runs what the switch
        // triggers.
        main.findViewById(R.id.personal_page_text).performClick();
        settle();
        return main;
    }

    /** The recharge screen from the me tab, as it stands once its 100 ms start-up click has run. */
    private ChargeActivity openCharge(String phone) throws Exception {
        ChargeActivity charge = follow(meTab(phone), R.id.btn_charge, ChargeActivity.class);
        // The idle covers the screen's 100 ms start-up click, so tests begin from its settled
        // state.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return charge;
    }

    /** Clicks a view and starts the screen that the click asked for, with the intent it sent. */
    private <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        // The component check makes a click that starts the wrong screen fail before that screen
        // is built.
        Intent intent = startedBy(from, from.findViewById(viewId));
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The intent of the screen that a click on the view starts (null if none). */
    private static Intent startedBy(Activity from, View view) {
        // The drain empties earlier starts, so the intent returned is the one fired by this click.
        drain(from);
        view.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Works like startedBy but for startActivityForResult, returning the intent together with its
     * request code.
     */
    private static ShadowActivity.IntentForResult startedForResultBy(Activity from, View view) {
        drain(from);
        view.performClick();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /**
     * Each getNext call removes the entry it returns, so the empty loops run until both queues of
     * started activities are empty.
     */
    private static void drain(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // earlier starts
        }
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
    }

    /**
     * Screens that called finish but are still alive are destroyed first, as a device would
     * destroy them, which also removes them from the EventBus.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so destroyScreens still sees it if setup
        // throws.
        screens.add(controller);
        // setup drives the new activity through create, start, postCreate, resume and visible.
        return controller.setup().get();
    }

    /** The charge button ignores a second click within a second (ApplicationUtil.forbidDoubleClick). */
    private static void clickCharge(Activity charge) throws Exception {
        // Waiting 1001 ms is one millisecond past the one-second double-click window. The toast
        // reset makes lastToast reflect only this click.
        Thread.sleep(1001);
        ShadowToast.reset();
        charge.findViewById(R.id.btn_charge).performClick();
    }

    /**
     * Clicks the caller's scan button, runs the CaptureActivity it started for result, shows its camera a frame holding
     * a QR code of the text, and hands the scan result back to the caller.
     */
    private void scan(Activity caller, int scanButton, int requestCode, String text) throws Exception {
        // The scan button must start CaptureActivity for result with the expected request code.
        ShadowActivity.IntentForResult asked = startedForResultBy(caller, caller.findViewById(scanButton));
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);

        // A back-facing camera is registered at id 0 so the capture screen has a camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        final CaptureActivity capture = start(CaptureActivity.class, asked.intent);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        // The fake surface holder only keeps callbacks, so each is told here that the surface was
        // created.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera the capture screen opened last is opened here to read its preview size, so
        // the frame matches it.
        Camera camera = Camera.open(ShadowCamera.getLastOpenedCameraId());
        Camera.Size size = camera.getParameters().getPreviewSize();
        capture.onPreviewFrame(qrFrame(text, size.width, size.height), camera);
        // Only this extra handle is released.
        camera.release();
        // The capture screen finishes once it has decoded the frame and set its result.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        // The capture screen's result code and intent are delivered to the caller's
        // onActivityResult under the original request.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** An NV21 preview frame: a QR code of the text, black on white, in the middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side. For a 640x480 preview, side is 360.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a luma plane of width*height bytes followed by interleaved chroma at
        // half that size. At 640x480 that is 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // The whole luma plane is set to white.
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma 0x80 is neutral, so the frame has no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // Centring at 640x480 with side 360 gives left 140 and top 60.
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules become luma 0 at row-major offset (top+y)*width+left+x.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * The add path: 新增地址 → name and phone → the first place found for the keyword → 下一步 →
     * the map, dragged a little → 确定. Waits for the save and returns the pin's position.
     */
    private LatLng addAddress(NewMyAddressesActivity book, String name, String keyword) throws Exception {
        // The add button must start the form for result with request code 1001 and TYPE_ADD.
        ShadowActivity.IntentForResult add = startedForResultBy(book, book.findViewById(R.id.btn_add_address_new));
        assertEquals(1001, add.requestCode);
        assertEquals(NewSaveAddressActivity.TYPE_ADD, add.intent.getIntExtra("type", 0));
        NewSaveAddressActivity save = start(NewSaveAddressActivity.class, add.intent);
        ((EditText) save.findViewById(R.id.userNameEdit)).setText(name);
        ((EditText) save.findViewById(R.id.phoneEdit)).setText(userInfo().getString("account", ""));

        // touching the address field switches to suggestions around here, then the keyword narrows them
        EditText address = (EditText) save.findViewById(R.id.addressEdit);
        final ListView places = (ListView) save.findViewById(R.id.addressList);
        touch(address);
        // More than one suggestion must be listed before the keyword is typed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return places.getAdapter().getCount() > 1;
            }
        });
        settle();   // the tap's down and up each sent a search
        address.setText(keyword);
        // The keyword narrows the suggestions to a single place.
        waitUntil(countIs(places, 1));
        // Clicking the only suggestion fills the address field with that place's name, which is
        // read back next.
        places.performItemClick(rowView(places, 0), 0, 0);
        String placeName = address.getText().toString();
        // Back returns from the suggestions to the form.
        save.findViewById(R.id.backLayout).performClick();

        // The form's right button opens the map, and the intent must carry the picked place's
        // name.
        Intent select = startedBy(save, save.findViewById(R.id.rightLayout));
        assertEquals(placeName, select.getStringExtra("address"));
        final SelectAddressActivity map = start(SelectAddressActivity.class, select);
        // Waits until the map shows the place name as its first address.
        waitUntil(textIs(map, R.id.firstAddressText, placeName));

        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        // Drags 40 px vertically and none horizontally, so the map centre's latitude moves.
        drag(mapView, 0, 40);
        LatLng pin = mapView.getMap().getMapStatus().target;
        // Checks that the pin's latitude differs from the one the map was opened with, showing the
        // drag moved it.
        assertTrue(pin.latitude != select.getDoubleExtra("latitude", 0));
        // The reset makes the wait below react only to this confirm's toast.
        ShadowToast.reset();
        map.findViewById(R.id.rightLayout).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "地址添加成功".equals(lastToast());
            }
        });
        return pin;
    }

    /**
     * A tap is a down and an up at (5,5) with the same timestamps and no move between them.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Goes down at (100,100), moves halfway and lifts at the full offset. With dy=40, y goes 100,
     * 120, 140.
     */
    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /**
     * The adapter is asked for a new row view with nothing to reuse, so it reflects the adapter's
     * current data even if the list has not laid out.
     */
    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rowTexts(ListView list, int position) {
        List<String> out = new ArrayList<>();
        collect(rowView(list, position), out);
        return out;
    }

    /**
     * Walks depth-first, parent before children. TextView subclasses such as EditText and Button
     * are collected too.
     */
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

    /**
     * Fails with a cast or null error if the id is not a TextView in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> textIs(final Activity activity, final int id, final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        };
    }

    /**
     * The null check lets the wait go on while the view is not there yet.
     */
    private static Callable<Boolean> visibleText(final Activity activity, final int id, final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null && view.isShown() && expected.equals(((TextView) view).getText().toString());
            }
        };
    }

    private static Callable<Boolean> toastIs(final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(lastToast());
            }
        };
    }

    private static Callable<Boolean> countIs(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Checking the count first keeps rowTexts from asking the adapter for a row it does not have.
     */
    private static Callable<Boolean> rowHas(final ListView list, final int position, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > position && rowTexts(list, position).contains(text);
            }
        };
    }
}
