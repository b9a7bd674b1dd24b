/*
 * Walks an order end to end under Robolectric against the API reached through call(). Most tests
 * log in with their own phone number and fill the basket through the API. They then open
 * ConfirmOrderActivity with the extras the basket screen sends and drive its views. The helpers
 * after the tests play the user's steps by opening each started activity themselves and handing
 * its result back with receiveResult. Every activity built through open() is kept in opened so
 * tearDown can close it after pending work settles. The payment tests skip the order screen and
 * place the order directly through CONFIRM_ORDER.
 */
package com.jalvino.xixi.mobileapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderRequest;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderToTransmit;
import com.jalvino.xixi.mobileapp.net.responses.GetAddressResponse;
import com.jalvino.xixi.mobileapp.ui.ConfirmOrderActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.MyCouponsActivity;
import com.jalvino.xixi.mobileapp.ui.NewMyAddressesActivity;
import com.jalvino.xixi.mobileapp.ui.OrderCompleteActivity;
import com.jalvino.xixi.mobileapp.ui.OrderDetailActivity;
import com.jalvino.xixi.mobileapp.ui.PickerView;
import com.jalvino.xixi.mobileapp.ui.SettleAccountActivity;
import com.jalvino.xixi.mobileapp.ui.SwitchAddressActivity;
import com.jalvino.xixi.mobileapp.ui.events.OrderOkEvent;
import com.jalvino.xixi.mobileapp.ui.events.RefreshOrderEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the basket's checkout through the order screen, payment and the order-complete screen. */
public class OrderingTest extends AppTestBase {

    /**
     * Address texts saved to the address book. HOME is stored by checkout and by settle. The other
     * two share a city, so the return-address check accepts SUZHOU_2 after SUZHOU but refuses
     * HOME.
     */
    private static final String HOME = "上海市黄浦区人民大道201号";
    private static final String SUZHOU = "苏州市姑苏区人民路100号";
    private static final String SUZHOU_2 = "苏州市姑苏区观前街1号";

    /**
     * Controllers of every activity built by open(), so tearDown can take each one through pause,
     * stop and destroy. Activities built directly with Robolectric, as in
     * cabinetListLeftWhileLocatingStopsLocating, are not in this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * User id of the latest login, set by checkout or settle. addAddress, addressId, basket and
     * wallet all read it, so they only work after one of those has run.
     */
    private int uid;

    @After
    public void tearDown() throws Exception {
        // resultStatus is static, so it is cleared here to keep one test's payment answer from
        // reaching the next test.
        ShadowPayTask.resultStatus = null;
        settle();   // replies still on their way land before their screens close
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void placesBasketOrderAndOpensPayment() throws Exception {
        // checkout returns only once the server's price has replaced the locally summed 49. The
        // sum read next is therefore the repriced one.
        ConfirmOrderActivity confirm = checkout("13800021801", 1001, 1001, 1003);   // 12 + 12 + 25
        assertEquals("44.0", text(confirm, R.id.confirm_order_sum_price_text));   // less the cabinet's 5
        pickCabinet(confirm, "陆家嘴");
        EventBus.getDefault().post(new OrderOkEvent());   // no order to pay yet
        assertNull(shadowOf(confirm).getNextStartedActivity());
        confirm.findViewById(R.id.confirm_order_btn).performClick();

        // payPrice carries the discounted 44 while totalPrice keeps the full 49. washType 1 is the
        // cabinet mode the screen opens on.
        Intent settle = waitForStart(confirm);
        assertEquals(SettleAccountActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals(44.0f, settle.getFloatExtra("payPrice", 0), 0.001);
        assertEquals(49.0f, settle.getFloatExtra("totalPrice", 0), 0.001);
        assertEquals(1, settle.getIntExtra("washType", 0));
        EventBus.getDefault().post(new OrderOkEvent());   // opens the payment of that order again
        Intent again = shadowOf(confirm).getNextStartedActivity();
        assertEquals(settle.getStringExtra("orderSn"), again.getStringExtra("orderSn"));
        assertEquals(settle.getIntExtra("orderId", 0), again.getIntExtra("orderId", -1));
        assertEquals(44.0f, again.getFloatExtra("payPrice", 0), 0.001);
        // Status 1 is the placed but unpaid state. The same value is seen after giving up payment,
        // while a paid order reads 2.
        JsonObject order = call(ApiCommand.GET_ORDER_DETAIL, params("orderId", settle.getIntExtra("orderId", 0))).getAsJsonObject("order");
        assertEquals(settle.getStringExtra("orderSn"), order.get("orderSn").getAsString());
        assertEquals(1, order.get("orderStatus").getAsInt());
        assertEquals("上海市浦东新区陆家嘴环路1000号", order.get("cabinetAddress").getAsString());
        waitUntil(() -> basket().size() == 0);   // the ordered rows leave the basket
    }

    @Test
    public void addressIsRequired() throws Exception {
        // Passing false skips both storing the home address and the wait for it, so the screen
        // finds no address and raises its dialog.
        ConfirmOrderActivity confirm = checkout("13800021802", false, 1001);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("您未设置地址信息是否前往设置?"));
        // The submit button still answers while the dialog is up, and it refuses with a toast.
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        assertEquals("地址不能为空，请先选择地址！", lastToast());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog's positive button starts the address book for a result under
        // REQUEST_CODE_SELECT_ADDRESS.
        assertEquals(ConfirmOrderActivity.REQUEST_CODE_SELECT_ADDRESS, shadowOf(confirm).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void switchesDeliveryModeAndReprices() throws Exception {
        // The two items cost 12 + 25 = 37, shown as 32 in cabinet mode.
        ConfirmOrderActivity confirm = checkout("13800021903", 1001, 1003);
        assertEquals("智能储衣柜", text(confirm, R.id.type_name_text));
        assertEquals("32.0", text(confirm, R.id.confirm_order_sum_price_text));
        switchMode(confirm, R.id.express_mode_relative);
        waitUntil(() -> "37.0".equals(text(confirm, R.id.confirm_order_sum_price_text)));   // no discount by express
        assertEquals("顺丰快递", text(confirm, R.id.type_name_text));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.expressSendLayout).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.cabinet_line_show).getVisibility());
        // After switch_back, the mode switcher fragment no longer occupies its container.
        assertNull(confirm.getFragmentManager().findFragmentById(R.id.frame_container_switch_mode));
    }

    @Test
    public void ordersShopDropOff() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800021905", 1001);   // 12, cabinet 7
        // The switcher is opened by hand here because choosing the shop box needs tap rather than
        // performClick.
        confirm.findViewById(R.id.type_switch_text).performClick();
        settle();
        CheckBox shop = (CheckBox) confirm.findViewById(R.id.shop_check_box);
        tap(shop);
        tap(shop);   // a second tap leaves it chosen
        assertTrue(shop.isChecked());
        // Shop drop-off charges the full 12, unlike the 7 shown in cabinet mode.
        waitUntil(() -> "12.0".equals(text(confirm, R.id.confirm_order_sum_price_text)));
        confirm.findViewById(R.id.switch_back).performClick();
        settle();
        // Reopening the switcher checks that it marks the mode already chosen rather than the
        // default.
        confirm.findViewById(R.id.type_switch_text).performClick();
        settle();
        assertTrue(((CheckBox) confirm.findViewById(R.id.shop_check_box)).isChecked());   // the current mode
        confirm.findViewById(R.id.switch_back).performClick();
        settle();
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        // In the payment extras, washType 4 marks shop drop-off, beside 1 for cabinet and 2 for
        // door pickup.
        assertEquals(4, waitForStart(confirm).getIntExtra("washType", 0));
    }

    @Test
    public void eachModeHasItsRequirementsAndMinimum() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800021904", 1001);   // 12 yuan
        // submit clears the toast log before each press, so each assertion reads only that press's
        // refusal. The order of refusals shows that cabinet mode asks for a cabinet before its
        // minimum, and door mode asks for a date before its minimum.
        assertEquals("请先选择柜子！", submit(confirm));
        pickCabinet(confirm, "人民广场");
        assertEquals("智能储衣柜的订单支付金额需满29.0元哦,再去挑几件衣服吧！", submit(confirm));
        switchMode(confirm, R.id.visit_mode_relative);
        assertEquals("日期不能为空！", submit(confirm));
        pickFirstSlot(confirm);
        assertEquals("上门收送的订单支付金额需满59.0元哦,再去挑几件衣服吧！", submit(confirm));
        // Express needs neither a cabinet nor a date, so only its minimum refuses the 12 yuan
        // order.
        switchMode(confirm, R.id.express_mode_relative);
        assertEquals("快递包邮的订单支付金额需满99.0元哦,再去挑几件衣服吧！", submit(confirm));
        // None of the refused presses may have started the payment screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void choosesPickupAndReturnAddresses() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800022005", 1001);
        // Both new addresses lie in a city other than HOME's. They are added after checkout, so
        // the order screen only meets them through the address book.
        int suzhou = addAddress(SUZHOU, 31.3114, 120.617);
        int suzhou2 = addAddress(SUZHOU_2, 31.3100, 120.620);
        chooseAddress(confirm, R.id.addressLayout, suzhou);
        waitUntil(() -> SUZHOU.equals(text(confirm, R.id.addressText)));
        assertEquals("顺丰快递", text(confirm, R.id.type_name_text));   // the only mode out there

        // checkout kept no id for the home address, so it is looked up by its text.
        chooseAddress(confirm, R.id.expressSendLayout, addressId(HOME));
        // The return address must be in the pickup city. The refusal leaves the earlier choice
        // shown.
        assertEquals("只能寄回到同一个城市哦～", lastToast());
        assertEquals(SUZHOU, text(confirm, R.id.sendAddressText));
        chooseAddress(confirm, R.id.expressSendLayout, suzhou2);
        assertEquals(SUZHOU_2, text(confirm, R.id.sendAddressText));
    }

    @Test
    public void picksNearbyCabinetThatHasRoom() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800022106", 1003, 1003);
        SwitchAddressActivity cabinets = openCabinets(confirm);
        clickRow(cabinets, "淮海中路");   // no free box
        assertEquals("当前柜子已满，请重新选择", lastToast());
        // An empty search field is refused with a toast before the list changes.
        cabinets.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入地址", lastToast());
        ((EditText) cabinets.findViewById(R.id.resident_address)).setText("静安");
        cabinets.findViewById(R.id.search_btn).performClick();
        // The search narrows the list to a single cabinet, which is then tapped by part of its
        // address.
        waitUntil(() -> rows(cabinets).size() == 1);
        clickRow(cabinets, "南京西路1686号");
        // Choosing a cabinet with room finishes the list and writes its full address into the
        // order screen.
        assertTrue(cabinets.isFinishing());
        assertEquals("上海市静安区南京西路1686号", text(confirm, R.id.confirm_order_cabinet_address));
    }

    @Test
    public void cabinetListLeftWhileLocatingStopsLocating() throws Exception {
        // Built directly rather than through open(), so it is not in opened; the test destroys it
        // itself.
        ActivityController<SwitchAddressActivity> c = Robolectric.buildActivity(SwitchAddressActivity.class).setup();
        SwitchAddressActivity cabinets = c.get();
        // Locating is started with no simulated location, so no fix can arrive before the back
        // tap.
        cabinets.findViewById(R.id.switch_location_line).performClick();
        cabinets.findViewById(R.id.switch_add_back).performClick();   // before a fix came
        c.pause().stop().destroy();
        // mLocationClient is read straight from the activity to see that destroying it stopped the
        // client.
        assertFalse(cabinets.mLocationClient.isStarted());
    }

    @Test
    public void ordersDoorPickupAtChosenTime() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800022207", 1003, 1003, 1003);   // 75
        switchMode(confirm, R.id.visit_mode_relative);
        // The slots are fetched from the API too. The expected label and the stored date and
        // section then come from the same data the picker shows.
        JsonObject day = call(ApiCommand.VISIT_TIME, new RequestParams()).getAsJsonArray("date").get(0).getAsJsonObject();
        JsonObject section = day.getAsJsonArray("sections").get(0).getAsJsonObject();
        pickFirstSlot(confirm);
        // The label joins the day's dateName and the slot's sectionName with a space. The order
        // stores the date and sectionTime fields instead.
        assertEquals(day.get("dateName").getAsString() + " " + section.get("sectionName").getAsString(),
                text(confirm, R.id.visit_data_text));
        confirm.findViewById(R.id.confirm_order_btn).performClick();

        Intent settle = waitForStart(confirm);
        // Door pickup travels as washType 2.
        assertEquals(2, settle.getIntExtra("washType", 0));
        JsonObject order = call(ApiCommand.GET_ORDER_DETAIL, params("orderId", settle.getIntExtra("orderId", 0))).getAsJsonObject("order");
        assertEquals(day.get("date").getAsString(), order.get("takeDate").getAsString());
        assertEquals(section.get("sectionTime").getAsString(), order.get("takeSection").getAsString());
    }

    @Test
    public void pickupTimeIsTheSlotTheWheelsShow() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800022208", 1003, 1003, 1003);   // 75
        switchMode(confirm, R.id.visit_mode_relative);
        JsonArray days = call(ApiCommand.VISIT_TIME, new RequestParams()).getAsJsonArray("date");
        confirm.findViewById(R.id.visit_relative_date_show).performClick();
        settle();
        // Confirming without moving either wheel must still give day 0's first slot, not an empty
        // label.
        confirm.findViewById(R.id.confirmBtn).performClick();   // neither wheel moved
        // The picker fades out before the label changes, so a second of looper time is run first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(slotName(days, 0), text(confirm, R.id.visit_data_text));

        confirm.findViewById(R.id.visit_relative_date_show).performClick();
        settle();
        // Two one-step spins of the date wheel, around a two-step spin of the slot wheel, land the
        // date on index 2. The assertions expect that day's first slot, so moving the date drops
        // the earlier slot choice.
        spin((PickerView) confirm.findViewById(R.id.datePicker), 1);
        spin((PickerView) confirm.findViewById(R.id.sectionPicker), 2);
        spin((PickerView) confirm.findViewById(R.id.datePicker), 1);   // the slot wheel shows that day's first slot
        confirm.findViewById(R.id.confirmBtn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(slotName(days, 2), text(confirm, R.id.visit_data_text));
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        JsonObject order = call(ApiCommand.GET_ORDER_DETAIL, params("orderId", waitForStart(confirm).getIntExtra("orderId", 0))).getAsJsonObject("order");
        JsonObject day = days.get(2).getAsJsonObject();
        // The stored section is day 2's first one, which confirms the slot wheel reset when the
        // date moved after it.
        assertEquals(day.get("date").getAsString(), order.get("takeDate").getAsString());
        assertEquals(day.getAsJsonArray("sections").get(0).getAsJsonObject().get("sectionTime").getAsString(), order.get("takeSection").getAsString());
    }

    /** The label of a day's first pickup slot. */
    private static String slotName(JsonArray days, int day) {
        // get(0) throws if the day's sections array is empty, so callers rely on each day having a
        // slot.
        JsonObject d = days.get(day).getAsJsonObject();
        return d.get("dateName").getAsString() + " " + d.getAsJsonArray("sections").get(0).getAsJsonObject().get("sectionName").getAsString();
    }

    @Test
    public void appliesCoupon() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800022308", 1001, 1001, 1001);   // 36
        // chooseCoupon takes the first coupon listed. For this new account that is the 10 yuan one
        // checked below.
        chooseCoupon(confirm);
        waitUntil(() -> "21.0".equals(text(confirm, R.id.confirm_order_sum_price_text)));   // 36 - 5 - 10
        assertEquals("新用户10元代金券", text(confirm, R.id.cabinet_coupon_text));
        assertEquals("-￥10.0", text(confirm, R.id.cabinet_coupon_money_text));
    }

    @Test
    public void couponBelowItsThresholdIsRefused() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800022309", 1001, 1001);   // 24, the coupon needs 30
        // The coupon row's label is kept so the test can check that a refused coupon leaves it
        // unchanged.
        String label = text(confirm, R.id.cabinet_coupon_text);
        chooseCoupon(confirm);
        // The refusal leaves both the label and the 24 - 5 = 19 sum as they were.
        waitUntil(() -> "订单满30元才可使用该优惠券".equals(lastToast()));
        assertEquals(label, text(confirm, R.id.cabinet_coupon_text));
        assertEquals("19.0", text(confirm, R.id.confirm_order_sum_price_text));
    }

    @Test
    public void paysFromWalletThenRestByAlipay() throws Exception {
        SettleAccountActivity settle = settle("13800022410", 10);   // order of 31
        // The 31 to pay less the 10 in the wallet leaves 21 for Alipay.
        waitUntil(() -> "21.0元".equals(text(settle, R.id.need_to_pay_text)));
        assertEquals("10.0元", text(settle, R.id.user_balance_text));
        // The pay task answers with this status, and with it the order completes. tearDown clears
        // it afterwards.
        ShadowPayTask.resultStatus = "9000";
        pay(settle);

        Intent complete = waitForStart(settle);
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        // The complete screen gets the whole 31, wallet share included.
        assertEquals(31.0f, complete.getFloatExtra("payPrice", 0), 0.001);
        assertEquals(2, orderStatus(complete.getIntExtra("orderId", 0)));
        // The wallet's 10 was spent entirely.
        assertEquals(0.0, wallet(), 0.001);
    }

    @Test
    public void balanceTurnedOffBeforeTheWalletAnswers() throws Exception {
        SettleAccountActivity settle = settle("13800022413", 10);   // order of 31
        waitUntil(() -> "21.0元".equals(text(settle, R.id.need_to_pay_text)));
        View balance = settle.findViewById(R.id.user_balance_line);
        balance.performClick();   // off
        balance.performClick();   // on: the wallet is asked again
        balance.performClick();   // off before it answers
        // The last toggle is off, so a wallet answer arriving late must not bring the balance back
        // into the amount.
        settle();
        assertEquals("31.0元", text(settle, R.id.need_to_pay_text));
    }

    @Test
    public void walletCoveringAllNeedsNoAlipay() throws Exception {
        SettleAccountActivity settle = settle("13800022411", 100);   // 110 with the bonus
        // 110 covers the 31, so nothing is left for Alipay.
        waitUntil(() -> "0.0元".equals(text(settle, R.id.need_to_pay_text)));
        pay(settle);   // the Alipay stand-in would answer unpaid

        Intent complete = waitForStart(settle);
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(2, orderStatus(complete.getIntExtra("orderId", 0)));
        // 110 - 31 = 79 remains in the wallet.
        assertEquals(79.0, wallet(), 0.001);
    }

    @Test
    public void unpaidAlipayAnswerThenGivingUp() throws Exception {
        // Nothing is charged, so all 31 goes to Alipay, and resultStatus stays null.
        SettleAccountActivity settle = settle("13800022512", 0);
        int orderId = settle.getIntent().getIntExtra("orderId", 0);
        waitUntil(() -> "31.0元".equals(text(settle, R.id.need_to_pay_text)));
        pay(settle);
        // An unpaid answer keeps the screen open with a toast and starts nothing.
        waitUntil(() -> "支付失败".equals(lastToast()));
        assertNull(shadowOf(settle).getNextStartedActivity());

        // Back opens a confirm dialog rather than leaving directly.
        settle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog).contains("是否放弃支付？"));
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // Giving up returns to MainActivity and leaves the order at status 1, unpaid.
        Intent main = waitForStart(settle);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, orderStatus(orderId));
    }

    @Test
    public void orderCompleteScreen() throws Exception {
        // The extras have the shape SettleAccountActivity passes on. washType 2 picks the
        // door-pickup tip asserted below.
        Bundle extras = new Bundle();
        extras.putInt("orderId", 77);
        extras.putInt("washType", 2);
        extras.putFloat("payPrice", 66f);
        extras.putString("orderSn", "XX201601010000000077");
        OrderCompleteActivity complete = open(OrderCompleteActivity.class, new Intent().putExtras(extras));
        assertEquals("请在约定的时间等待我们的上门人员", text(complete, R.id.delivery_mode_tip_text));
        assertEquals("XX201601010000000077", text(complete, R.id.order_complete_sn));
        // payPrice is shown after the currency sign with one decimal.
        assertEquals("￥66.0", text(complete, R.id.order_complete_total_price));

        complete.findViewById(R.id.query_order_btn).performClick();
        Intent detail = shadowOf(complete).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(77, detail.getIntExtra("orderId", 0));

        // The subscriber is registered only around the back tap, so it counts just the refresh
        // event that tap posts.
        OrderRefreshes refreshes = new OrderRefreshes();
        EventBus.getDefault().register(refreshes);
        try {
            complete.findViewById(R.id.order_complete_back_first).performClick();
        } finally {
            // Unregistering in finally keeps the counter off the default bus even if the click
            // throws, so later tests do not feed it.
            EventBus.getDefault().unregister(refreshes);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        // Exactly one refresh event was posted.
        assertEquals(1, refreshes.count);
    }

    /**
     * Public, with a public method named onEvent, because the greenrobot EventBus finds handlers
     * by that name through reflection.
     */
    public static class OrderRefreshes {
        int count;

        public void onEvent(RefreshOrderEvent event) {
            count++;
        }
    }

    // ---- the steps a user takes ----

    /** Logs in, stores the home address (unless told not to), fills the basket and checks out as the basket does. */
    private ConfirmOrderActivity checkout(String phone, int... clothes) throws Exception {
        // Most tests want the home address, so storing it is the default.
        return checkout(phone, true, clothes);
    }

    private ConfirmOrderActivity checkout(String phone, boolean withAddress, int... clothes) throws Exception {
        // Logging in sets uid, which every API helper below reads.
        uid = login(phone);
        if (withAddress) {
            // Stored before the order screen opens, which the wait at the end relies on to see it
            // in addressText.
            addAddress(HOME, 31.2304, 121.4737);
        }
        for (int id : clothes) {
            // Each id is added with quantity 1, so a repeated id counts twice whether or not the
            // basket merges it into one row.
            RequestParams p = params("uid", uid);
            p.put("clothesId", id);
            p.put("clothesQuantity", 1);
            call(ApiCommand.ADD_CLOTH_TO_BASKET, p);
        }
        // XiYiLanFragment's 去结算 with every row selected
        float sumPrice = 0;
        ArrayList<ClothOrderToTransmit> list = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        // Each row adds quantity times salePrice. For 1001, 1001, 1003 that is 12 + 12 + 25 = 49,
        // the local sum shown before the server reprices it.
        for (JsonElement e : basket()) {
            JsonObject row = e.getAsJsonObject();
            ClothOrderToTransmit cloth = new ClothOrderToTransmit();
            cloth.clothesId = row.get("clothesId").getAsInt();
            cloth.count = row.get("clothesQuantity").getAsInt();
            sumPrice += cloth.count * row.get("salePrice").getAsFloat();
            list.add(cloth);
            // ids collects basket row ids, not clothes ids, alongside the clothes list.
            ids.add(row.get("id").getAsInt());
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("sumPrice", sumPrice);
        bundle.putInt("type", 2);
        bundle.putParcelableArrayList("list", list);
        bundle.putIntegerArrayList("ids", ids);
        final ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, new Intent().putExtras(bundle));
        // String.valueOf of a float gives the form the screen shows, such as 49.0. A different
        // text therefore means the server's price has arrived.
        final String localSum = String.valueOf(sumPrice);
        if (withAddress) {   // the modes for the address, then the server's price
            waitUntil(() -> HOME.equals(text(confirm, R.id.addressText)) && !localSum.equals(text(confirm, R.id.confirm_order_sum_price_text)));
        }
        return confirm;
    }

    /** Opens the cabinet list from the order screen, located near the People's Square. */
    private SwitchAddressActivity openCabinets(ConfirmOrderActivity confirm) throws Exception {
        confirm.findViewById(R.id.cabinet_relative_show).performClick();
        // The order screen only records the start, so the list is opened here with the same
        // intent.
        Intent intent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SwitchAddressActivity.class.getName(), intent.getComponent().getClassName());
        final SwitchAddressActivity cabinets = open(SwitchAddressActivity.class, intent);
        // Its first list, for the position kept from the hot page (none: no cabinet there), lands
        // before the tap; landing after the located one it would empty the list again.
        waitUntil(() -> cabinets.findViewById(R.id.switch_add_cabinet_address).getVisibility() == View.GONE);
        // A GPS fix is simulated on the shadow LocationManager, with the provider enabled, before
        // the locate row is tapped.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2263);
        here.setLongitude(121.4630);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        cabinets.findViewById(R.id.switch_location_line).performClick();
        // More than one row means the located list has replaced the first one.
        waitUntil(() -> rows(cabinets).size() > 1);
        return cabinets;
    }

    private void pickCabinet(ConfirmOrderActivity confirm, String name) throws Exception {
        SwitchAddressActivity cabinets = openCabinets(confirm);
        // A tapped cabinet with room finishes the list. A full one would fail the assertion below.
        clickRow(cabinets, name);
        assertTrue(cabinets.isFinishing());
    }

    /** The addresses shown by the cabinet list, row by row. */
    private static List<String> rows(SwitchAddressActivity cabinets) {
        ListView list = (ListView) cabinets.findViewById(R.id.switch_add_cabinet_address);
        List<String> out = new ArrayList<>();
        // Each row view is built fresh from the adapter with no convert view, so rows off screen
        // are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.cabinet_address)).getText().toString());
        }
        return out;
    }

    /** Taps the cabinet whose address contains the given text. */
    private static void clickRow(SwitchAddressActivity cabinets, String address) throws Exception {
        ListView list = (ListView) cabinets.findViewById(R.id.switch_add_cabinet_address);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cabinet_address)).getText().toString().contains(address)) {
                // performItemClick fires the list's item listener with the position as both
                // position and id. Only the first match is clicked, then the scan stops.
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        // The error lists every row seen, to show what was offered instead.
        throw new AssertionError(address + " not listed: " + rows(cabinets));
    }

    /** Opens the mode switcher, taps a mode's row and closes the switcher. */
    private static void switchMode(ConfirmOrderActivity confirm, int modeRow) throws Exception {
        confirm.findViewById(R.id.type_switch_text).performClick();
        settle();
        confirm.findViewById(modeRow).performClick();
        settle();
        confirm.findViewById(R.id.switch_back).performClick();
        settle();
    }

    /** A finger's tap, which the view's touch listener sees (performClick passes it by). */
    private static void tap(View view) {
        // Both events carry the same time and position. The looper is idled afterwards so work the
        // listener posted runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the pickup-time picker, taps its first date and first slot and confirms. */
    private static void pickFirstSlot(ConfirmOrderActivity confirm) throws Exception {
        confirm.findViewById(R.id.visit_relative_date_show).performClick();
        settle();
        // ordersDoorPickupAtChosenTime expects day 0's first slot, which these zero-step spins
        // must leave selected.
        spin((PickerView) confirm.findViewById(R.id.datePicker), 0);
        spin((PickerView) confirm.findViewById(R.id.sectionPicker), 0);
        confirm.findViewById(R.id.confirmBtn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // the picker fades out first
    }

    /** Taps 确认下单 and returns the toast it gave. */
    private static String submit(ConfirmOrderActivity confirm) throws Exception {
        // Pending work is idled and toasts are cleared first, so lastToast can only report this
        // press's toast.
        shadowOf(getMainLooper()).idle();
        ShadowToast.reset();
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        settle();
        return lastToast();
    }

    /** Picks an address in the address book opened by the given row, and hands the result back. */
    private void chooseAddress(ConfirmOrderActivity confirm, int row, int addressId) throws Exception {
        confirm.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        // The book must be opened with type_address 3894, the value this flow sends.
        assertEquals(3894, request.intent.getIntExtra("type_address", 0));
        final NewMyAddressesActivity book = open(NewMyAddressesActivity.class, request.intent);
        final ListView list = ((PullToRefreshListView) book.findViewById(R.id.addressList)).getRefreshableView();
        // Entries are read from position 1 on, and more than one is awaited, so position 0 is
        // never taken for an address.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // Every match is clicked. A missing id clicks nothing, and the isFinishing assertion
            // then fails.
            if (((GetAddressResponse.AddressInfo) list.getAdapter().getItem(i)).id == addressId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(book.isFinishing());
        // Shadow activities hand nothing back on their own, so the book's result code and intent
        // are passed to the order screen by hand.
        shadowOf(confirm).receiveResult(request.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        settle();
    }

    /** Opens the coupon list from the cabinet mode's coupon row, taps the first coupon and hands it back. */
    private void chooseCoupon(ConfirmOrderActivity confirm) throws Exception {
        confirm.findViewById(R.id.cabinet_coupon_relative_show).performClick();
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        final MyCouponsActivity coupons = open(MyCouponsActivity.class, request.intent);
        final ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The tap goes to the couponLayout inside row 0 rather than to the list item.
        list.getAdapter().getView(0, null, list).findViewById(R.id.couponLayout).performClick();
        assertTrue(coupons.isFinishing());
        // There is no settle here; callers wait for the repriced result themselves.
        shadowOf(confirm).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /**
     * Puts money in the wallet (a recharge paid), places a cabinet order of 3 shirts (31 to pay) as
     * ConfirmOrderActivity sends it and opens the payment screen with the extras it gives.
     */
    private SettleAccountActivity settle(String phone, double charge) throws Exception {
        // Shares its name with the inherited settle(); the arguments decide which one runs.
        uid = login(phone);
        // A recharge is requested and then confirmed as paid. With 10 the wallet holds 10, and
        // with 100 it holds 110.
        if (charge > 0) {
            RequestParams p = params("uid", uid);
            p.put("money", charge);
            p.put("payType", 1);
            JsonObject recharge = call(ApiCommand.CHARGE, p).getAsJsonObject("recharge");
            p = params("uid", uid);
            // The confirm call reuses the money and rechargeSn from the recharge answer.
            p.put("money", recharge.get("money").getAsDouble());
            p.put("rechargeSn", recharge.get("rechargeSn").getAsString());
            call(ApiCommand.CONFIRM_CHARGE_SUCCESS, p);
        }
        RequestParams p = params("uid", uid);
        // Three of item 1001 at 12 make 36, and the cabinet discount of 5 leaves 31 to pay.
        List<ClothOrderRequest> items = new ArrayList<>();
        ClothOrderRequest shirts = new ClothOrderRequest();
        shirts.setClothesId(1001);
        shirts.setCount(3);
        items.add(shirts);
        p.put("orderSource", 2);
        p.put("list", items);
        p.put("deliveryId", 1);
        // Unlike checkout, this path has not stored the home address, so it is added here.
        p.put("addressId", addAddress(HOME, 31.2304, 121.4737));
        p.put("equipmentId", 1);   // the 人民广场 cabinet by the home address
        JsonObject order = call(ApiCommand.CONFIRM_ORDER, p).getAsJsonObject("order");
        Bundle bundle = new Bundle();
        // These are the extras the order screen gives SettleAccountActivity, as
        // placesBasketOrderAndOpensPayment checks.
        bundle.putFloat("payPrice", order.get("payPrice").getAsFloat());
        bundle.putString("orderSn", order.get("orderSn").getAsString());
        bundle.putFloat("totalPrice", order.get("totalPrice").getAsFloat());
        bundle.putInt("orderId", order.get("orderId").getAsInt());
        bundle.putInt("washType", 1);
        return open(SettleAccountActivity.class, new Intent().putExtras(bundle));
    }

    private static void pay(SettleAccountActivity settle) throws Exception {
        Thread.sleep(1100);   // ApplicationUtil.forbidDoubleClick drops a tap within a second of another
        settle.findViewById(R.id.confirm_pay_btn).performClick();
    }

    // ---- plumbing ----

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible before the activity is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each poll keeps it in the array at the
        // same moment it is tested.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        // Works for any TextView subclass, buttons and edit fields included.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        // The whole view tree of the dialog is walked, so a message is found whatever layout the
        // dialog uses.
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view is checked both as a TextView and as a ViewGroup. Depth-first order puts a
        // parent's text before its children's.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private int addAddress(String address, double lat, double lng) throws Exception {
        RequestParams p = params("uid", uid);
        p.put("address", address);
        p.put("consignee", "王小洗");
        p.put("telephone", "13900000000");
        p.put("lng", lng);
        p.put("lat", lat);
        // Returns the id the server assigned; the consignee and phone are the same for every
        // address.
        return call(ApiCommand.ADD_ADDRESS, p).get("addressId").getAsInt();
    }

    private int addressId(String address) throws Exception {
        // The first address whose text matches wins. A missing one fails with the address as the
        // message.
        for (JsonElement e : call(ApiCommand.GET_ALL_ADDRESSES, params("uid", uid)).getAsJsonArray("list")) {
            if (address.equals(e.getAsJsonObject().get("address").getAsString())) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError(address);
    }

    private JsonArray basket() throws Exception {
        // Used both to build the checkout and to poll for the ordered rows leaving the basket.
        return call(ApiCommand.BASKET_GET_CLOTHES_FROM_SEVER, params("uid", uid)).getAsJsonArray("list");
    }

    private static int orderStatus(int orderId) throws Exception {
        // In these tests, status 1 is read as placed and unpaid, and 2 as paid.
        return call(ApiCommand.GET_ORDER_DETAIL, params("orderId", orderId)).getAsJsonObject("order").get("orderStatus").getAsInt();
    }

    private double wallet() throws Exception {
        // overageMoney is the balance the payment tests compare with 0 and 79.
        return call(ApiCommand.GET_USER_WALLET, params("uid", uid)).getAsJsonObject("wallet").get("overageMoney").getAsDouble();
    }

    private static RequestParams params(String key, int value) {
        // Starts a RequestParams with one int entry; callers add more with put.
        RequestParams p = new RequestParams();
        p.put(key, value);
        return p;
    }
}
