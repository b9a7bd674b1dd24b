/*
 * Robolectric tests of the order screens: each test logs in with its own phone number, creates and
 * changes orders directly through API calls, then opens MainActivity's orders tab, the detail,
 * tracking or video screens and checks their views and toasts. Every activity is started through
 * start, which records its controller so closeScreens can pause, stop and destroy it after the
 * test. The row, rows and pull helpers step the main looper so the list is laid out before its
 * views are read, and replies that arrive later are awaited with waitUntil. Picasso's static
 * singleton is swapped for a local instance and put back around the tests that load pictures.
 */
package com.jalvino.xixi.mobileapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderRequest;
import com.jalvino.xixi.mobileapp.ui.CabinetUseTipActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.OrderDetailActivity;
import com.jalvino.xixi.mobileapp.ui.SettleAccountActivity;
import com.jalvino.xixi.mobileapp.ui.ShowOrderActivity;
import com.jalvino.xixi.mobileapp.ui.TrackExpressPackageActivity;
import com.jalvino.xixi.mobileapp.ui.ShowMyOrdersActivity;
import com.jalvino.xixi.mobileapp.ui.TrackExpressPackageActivityNew;
import com.jalvino.xixi.mobileapp.ui.WatchVideoActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the orders tab, order details, tracking and the washing video. */
public class OrdersTest extends AppTestBase {

    /**
     * Controllers of every activity opened through start, kept so closeScreens can tear each one
     * down; JUnit builds a new test instance per method, so the list starts empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Counter that gives each order placed in a test its own tips text, "单1", "单2" and so on.
     */
    private int tipsCount;

    /**
     * Runs after each test: clears the payment shadow's status so the next test starts without a
     * preset result, then takes every recorded activity through pause, stop and destroy.
     */
    @After
    public void closeScreens() {
        ShadowPayTask.resultStatus = null;
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    // ---- jobs ----

    @Test
    public void paysPriceDifferenceFromTheList() throws Exception {
        // One cabinet-free SF order, paid, then given a 15 price difference on the server; the
        // list row must show the difference strip and amount.
        int uid = login("13800004401");
        JsonObject order = placeOrder(uid, 3);
        pay(order);
        server.addPriceDifference(sn(order), 15);
        MainActivity main = openOrdersTab();
        View row = row(main, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.differenceLayout).getVisibility());
        assertEquals("请补差价￥15.0", text(row, R.id.differencesPriceText));

        // Alipay not completed: nothing confirmed, the difference is still due.
        row.findViewById(R.id.differenceButton).performClick();
        // With no result status set on the payment shadow, the confirmed payment ends in the
        // failure toast and the difference stays visible.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil(() -> "支付失败".equals(lastToast()));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.differenceLayout).getVisibility());

        // With this status on the payment shadow, the assertions below expect success: the list
        // reloads to its single row with the difference strip hidden and the success toast.
        ShadowPayTask.resultStatus = "9000";
        row(main, 0).findViewById(R.id.differenceButton).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitForFirstRow(main, 1, first -> first.findViewById(R.id.differenceLayout).getVisibility() == View.GONE);
        assertEquals("支付成功", lastToast());
    }

    /**
     * A cabinet order (deliveryId 1, three shirts) shows its number, the 31 due against the 36
     * list price, the cabinet type label and the unpaid label in the first row.
     */
    @Test
    public void ordersTabListsMyOrders() throws Exception {
        int uid = login("13800004402");
        JsonObject order = placeOrder(uid, 1);
        MainActivity main = openOrdersTab();
        assertEquals(1, rows(main));
        View row = row(main, 0);
        assertEquals(sn(order), text(row, R.id.order_snn_text));
        assertEquals("￥31.0", text(row, R.id.order_now_price));
        assertEquals("￥36.0", text(row, R.id.order_original_price));
        assertEquals("智能储衣柜", text(row, R.id.order_type_text));
        assertEquals("未付款", text(row, R.id.order_deliver_type));
    }

    /**
     * Cancelling from the list row asks for confirmation through a MaterialDialog; after the
     * positive button the list reloads, the one row reads cancelled and loses its pay buttons.
     */
    @Test
    public void cancelsAnUnpaidOrderFromTheList() throws Exception {
        int uid = login("13800004403");
        placeOrder(uid, 3);
        MainActivity main = openOrdersTab();
        row(main, 0).findViewById(R.id.payCancelText).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消您的订单吗？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForFirstRow(main, 1, first -> "订单取消".equals(text(first, R.id.order_deliver_type)));
        assertEquals("订单已取消", lastToast());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.payLayout).getVisibility());
    }

    /**
     * Detail screen of an unpaid cabinet order: prices, creation time in yyyy-MM-dd HH:mm:ss form,
     * the address sent by placeOrder and the shirt line with its count of 3.
     */
    @Test
    public void showsOrderDetails() throws Exception {
        int uid = login("13800004404");
        JsonObject order = placeOrder(uid, 1);
        MainActivity main = openOrdersTab();
        OrderDetailActivity detail = openDetail(main);
        assertEquals("未付款", text(detail, R.id.txt_show_is_order_bill_payed));
        assertEquals("36.0", text(detail, R.id.show_order_bill));
        assertEquals("￥31.0", text(detail, R.id.show_order_real_bill));
        assertTrue(text(detail, R.id.txt_show_creation_time).matches("创建时间: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("上海市浦东新区陆家嘴环路1000号", text(detail, R.id.txt_cabinet_address));
        assertTrue(texts(detail).contains("衬衫"));
        assertTrue(texts(detail).contains("3件"));
        // Unpaid: no open code yet, cancel and pay offered, delete not.
        assertEquals("", text(detail, R.id.txt_open_code));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_actions_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.deleteOrderBtn).getVisibility());
        assertEquals("洗洗订单号: " + sn(order), text(detail, R.id.txt_show_order_sn));

        // Paying from here hands the order's delivery mode on to the payment screen.
        detail.findViewById(R.id.btn_pay_bill).performClick();
        // getNextStartedActivity returns the intent the pay button fired; washType carries 1 here
        // because the order was placed with deliveryId 1.
        Intent settle = shadowOf(detail).getNextStartedActivity();
        assertEquals(SettleAccountActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals(1, settle.getIntExtra("washType", 0));
    }

    /**
     * serveImages installs a Picasso that answers the image host locally; the finally block puts
     * the previous instance back even when an assertion fails.
     */
    @Test
    public void showsCabinetOpenCodeAndFullScreenQrCode() throws Exception {
        Picasso images = serveImages();
        try {
            int uid = login("13800004405");
            JsonObject order = placeOrder(uid, 1);
            pay(order);
            // The open code is read from the server's order detail after payment so the screen can
            // be compared against it.
            String code = detailOf(order).get("validateCode").getAsString();
            OrderDetailActivity detail = openDetail(openOrdersTab());
            assertEquals(code, text(detail, R.id.txt_open_code));
            assertEquals(View.GONE, detail.findViewById(R.id.bottom_actions_container).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.deleteOrderBtn).getVisibility());

            // Picasso hands its results on in batches after a short delay.
            waitUntil(() -> {
                // Each poll advances the main looper by 250 ms of virtual time so Picasso's
                // delayed delivery reaches the ImageView.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
                return ((ImageView) detail.findViewById(R.id.image_show_qr_code)).getDrawable() != null;
            });
            detail.findViewById(R.id.image_show_qr_code).performClick();
            assertEquals(View.VISIBLE, detail.findViewById(R.id.qrCodeLayout).getVisibility());
            // Full-screen QR view sets the window brightness to 1, the maximum.
            assertEquals(1f, detail.getWindow().getAttributes().screenBrightness, 0f);

            // Back closes the overlay only, and gives the brightness back to the system.
            detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, detail.findViewById(R.id.qrCodeLayout).getVisibility());
            assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, detail.getWindow().getAttributes().screenBrightness, 0f);
            // The back key was taken by the overlay, so the activity must not be finishing.
            assertFalse(detail.isFinishing());
        } finally {
            restoreImages(images);
        }
    }

    /**
     * Cancels the order through the API before opening the list, so the detail screen shows a
     * closed order, the only case where the delete button is expected.
     */
    @Test
    public void deletesAClosedOrder() throws Exception {
        int uid = login("13800004406");
        JsonObject order = placeOrder(uid, 3);
        RequestParams cancel = new RequestParams();
        cancel.put("orderId", order.get("orderId").getAsInt());
        call(ApiCommand.CANCEL_ORDER, cancel);
        MainActivity main = openOrdersTab();
        OrderDetailActivity detail = openDetail(main);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.deleteOrderBtn).getVisibility());
        detail.findViewById(R.id.deleteOrderBtn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除您的订单吗？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The detail screen finishes itself once the delete request succeeds.
        waitUntil(detail::isFinishing);
        assertEquals("删除成功", lastToast());
        // The open list reloads and the order is gone.
        waitUntil(() -> main.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(main));
    }

    /**
     * An SF order (deliveryId 3) that has been paid; the tracking screen's newest entry is the
     * waiting-for-washing status with the address text shown.
     */
    @Test
    public void tracksAnOrder() throws Exception {
        int uid = login("13800004407");
        JsonObject order = placeOrder(uid, 3);
        pay(order);
        MainActivity main = openOrdersTab();
        TrackExpressPackageActivityNew track = openTrack(main);
        assertEquals(sn(order), text(track, R.id.txt_express_order_sn));
        assertEquals("顺丰快递", text(track, R.id.txt_delivery_type));
        assertEquals("等待送洗", text(track, R.id.txt_delivery_status));
        assertEquals("等待送洗", text(track, R.id.firstStatusText));
        assertEquals("订单已支付，请将衣物通过顺丰寄至上海市徐汇区漕溪北路88号 嘻嘻洗衣中心", text(track, R.id.firstTrackText));
        // The older entries are listed under the newest.
        assertTrue(texts(track).contains("订单已提交，等待付款"));
    }

    /**
     * Three paid SF orders: other takes a camera place before the screen opens, order is the
     * newest and so sits in the list's first row, and next is used afterwards to check the queue.
     */
    @Test
    public void watchesTheWashingVideo() throws Exception {
        int uid = login("13800004408");
        JsonObject other = placeOrder(uid, 3), next = placeOrder(uid, 3), order = placeOrder(uid, 3);
        pay(other);
        pay(next);
        pay(order);
        // The finally block makes all three orders leave the camera queue, so no place is held on
        // the server after the test.
        try {
            watch(other);
            TrackExpressPackageActivityNew track = openTrack(openOrdersTab());
            track.findViewById(R.id.watchVideoText).performClick();
            // The video link opens WatchVideoActivity for the first row's order, not for other,
            // whose request was made first.
            Intent video = waitForStart(track, WatchVideoActivity.class);
            assertEquals("视频监控", video.getStringExtra("title"));
            assertEquals(order.get("orderId").getAsInt(), video.getIntExtra("orderId", 0));

            // Started as a real activity so its WebView loads the page the screen chose.
            WatchVideoActivity watch = start(WatchVideoActivity.class, video);
            assertEquals("http://video.laundry.example/live/1.html",
                    shadowOf((WebView) watch.findViewById(R.id.web_view)).getLastLoadedUrl());
            // settle lets pending work finish before the activity is torn down.
            settle();
            // Leaving the screen closes it and gives its place (of two) to the next viewer.
            opened.remove(opened.size() - 1).pause().stop().destroy();
            assertTrue(watch.isFinishing());
            settle();
            // After the viewer left, a fresh request for next is checked against the reply's
            // webCam orderNo and cursor; the reply text is the assertion message.
            JsonObject cam = watch(next).getAsJsonObject("webCam");
            assertTrue(cam.toString(), cam.get("orderNo").getAsInt() < cam.get("cursor").getAsInt());
        } finally {
            leave(other);
            leave(next);
            leave(order);
        }
    }

    /**
     * The cabinet guide link starts CabinetUseTipActivity, which must contain its title text.
     */
    @Test
    public void opensTheCabinetGuide() throws Exception {
        int uid = login("13800004409");
        placeOrder(uid, 1);
        OrderDetailActivity detail = openDetail(openOrdersTab());
        detail.findViewById(R.id.how_to_use_cabinet).performClick();
        CabinetUseTipActivity guide = start(CabinetUseTipActivity.class, waitForStart(detail, CabinetUseTipActivity.class));
        assertTrue(texts(guide).contains("洗洗柜使用说明"));
    }

    /**
     * SF orders show the SF contact block; confirming its dialog fires an ACTION_CALL intent with
     * the tel URI.
     */
    @Test
    public void callsSfExpress() throws Exception {
        int uid = login("13800004410");
        placeOrder(uid, 3);
        OrderDetailActivity detail = openDetail(openOrdersTab());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_deliver_type_SF_express).getVisibility());
        detail.findViewById(R.id.image_call_SF).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95338", call.getData().toString());
    }

    // ---- rules and error paths ----

    @Test
    public void listShowsNewestFirstWithStatusLabelsAndPayButtonsOnlyWhenUnpaid() throws Exception {
        // Four orders, oldest first: a cancelled SF order, a paid SF order, a paid cabinet order
        // and an unpaid cabinet order.
        int uid = login("13800004411");
        JsonObject cancelled = placeOrder(uid, 3);
        RequestParams cancel = new RequestParams();
        cancel.put("orderId", cancelled.get("orderId").getAsInt());
        call(ApiCommand.CANCEL_ORDER, cancel);
        pay(placeOrder(uid, 3));
        pay(placeOrder(uid, 1));
        placeOrder(uid, 1);
        MainActivity main = openOrdersTab();
        // Expected rows, newest first: the unpaid cabinet order, then the paid cabinet and paid SF
        // orders, then the cancelled one; only row 0 keeps the pay buttons.
        String[][] expected = {
                {"智能储衣柜", "未付款"}, {"智能储衣柜", "等待送衣"}, {"顺丰上门", "等待收衣"}, {"顺丰上门", "订单取消"}};
        assertEquals(expected.length, rows(main));
        for (int i = 0; i < expected.length; i++) {
            View row = row(main, i);
            assertEquals(expected[i][0], text(row, R.id.order_type_text));
            assertEquals(expected[i][1], text(row, R.id.order_deliver_type));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.payLayout).getVisibility());
        }
    }

    /**
     * Eleven unpaid orders, so the first page fills with ten rows and the oldest order is left for
     * the next page.
     */
    @Test
    public void pullUpLoadsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        int uid = login("13800004412");
        JsonObject oldest = placeOrder(uid, 3);
        for (int i = 0; i < 10; i++) {
            placeOrder(uid, 3);
        }
        MainActivity main = openOrdersTab();
        assertEquals(10, rows(main));
        pull(main, true);
        waitUntil(() -> rows(main) == 11);
        // The page loaded by pulling up is appended, so the oldest order lands at index 10.
        assertEquals(sn(oldest), text(row(main, 10), R.id.order_snn_text));
        // Nothing beyond: the rows stay.
        pull(main, true);
        // A second pull up finds no further page; settle gives any reply time to arrive before the
        // row count is checked.
        settle();
        assertEquals(11, rows(main));
        // Pulling down reloads only the first page, dropping the list back to ten rows.
        pull(main, false);
        waitUntil(() -> rows(main) == 10);
    }

    /**
     * Two unpaid orders; row 0 is the newer one, row 1 is paidMeanwhile.
     */
    @Test
    public void cancelFromDetailsClosesThemAndRefreshesTheListAndAnOrderPaidMeanwhileIsNotCancelled() throws Exception {
        int uid = login("13800004413");
        JsonObject paidMeanwhile = placeOrder(uid, 3);
        placeOrder(uid, 3);
        MainActivity main = openOrdersTab();

        OrderDetailActivity detail = openDetail(main);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("订单已取消", lastToast());
        // The list behind the detail reloads with both rows and the cancelled order first.
        waitForFirstRow(main, 2, first -> "订单取消".equals(text(first, R.id.order_deliver_type)));

        // The list still shows the other order unpaid, but it was paid elsewhere meanwhile.
        pay(paidMeanwhile);
        row(main, 1).findViewById(R.id.payCancelText).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "取消失败".equals(lastToast()));
        // The failed cancel leaves the paid order's status on the server at 2.
        assertEquals(2, detailOf(paidMeanwhile).get("orderStatus").getAsInt());
    }

    /**
     * first and second take the two camera places; mine is third and paid, and an unpaid order
     * placed last pushes mine to list row 1.
     */
    @Test
    public void videoQueueLetsTwoWatchAndTheNextWaitsUntilOneLeaves() throws Exception {
        int uid = login("13800004414");
        JsonObject first = placeOrder(uid, 3), second = placeOrder(uid, 3), mine = placeOrder(uid, 3);
        pay(first);
        pay(second);
        pay(mine);
        placeOrder(uid, 3); // the newest, unpaid
        try {
            watch(first);
            watch(second);
            MainActivity main = openOrdersTab();
            OrderDetailActivity detail = openDetail(main, 1);
            detail.findViewById(R.id.watchVideoText).performClick();
            // With both places taken, the tap only reports one person waiting and no activity is
            // started.
            waitUntil(() -> "有1人正在排队，请稍等".equals(lastToast()));
            assertNull(shadowOf(detail).getNextStartedActivity());

            // Once first leaves, a place is free and the same tap starts the video screen for
            // mine.
            leave(first);
            detail.findViewById(R.id.watchVideoText).performClick();
            assertEquals(mine.get("orderId").getAsInt(), waitForStart(detail, WatchVideoActivity.class).getIntExtra("orderId", 0));

            // The unpaid newest order in row 0 is refused with the unpaid toast instead of joining
            // the queue.
            OrderDetailActivity unpaidDetail = openDetail(main, 0);
            unpaidDetail.findViewById(R.id.watchVideoText).performClick();
            waitUntil(() -> "订单尚未付款，暂时无法观看视频".equals(lastToast()));
        } finally {
            leave(first);
            leave(second);
            leave(mine);
        }
    }

    /**
     * The oldest order is paid and owes a difference; ten newer unpaid orders fill the first page,
     * so the oldest only appears after pulling up, at index 10.
     */
    @Test
    public void cancelPaymentAndRefreshAfterPullingUpReloadFromTheFirstPage() throws Exception {
        int uid = login("13800004415");
        JsonObject oldest = placeOrder(uid, 3);
        pay(oldest);
        server.addPriceDifference(sn(oldest), 15);
        for (int i = 0; i < 10; i++) {
            placeOrder(uid, 3);
        }
        MainActivity main = openOrdersTab();
        pull(main, true);
        waitUntil(() -> rows(main) == 11);
        row(main, 0).findViewById(R.id.payCancelText).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Cancelling while the second page is loaded reloads from the first page only: ten rows
        // with the cancelled order first.
        waitForFirstRow(main, 10, first -> "订单取消".equals(text(first, R.id.order_deliver_type)));

        pull(main, true);
        waitUntil(() -> rows(main) == 11);
        ShadowPayTask.resultStatus = "9000";
        // Paying the oldest order's difference from index 10 again reloads to the first page of
        // ten rows.
        row(main, 10).findViewById(R.id.differenceButton).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitForFirstRow(main, 10, first -> "订单取消".equals(text(first, R.id.order_deliver_type)));

        // Deleting the cancelled order in its details refreshes the list.
        pull(main, true);
        waitUntil(() -> rows(main) == 11);
        // Row 0 is the cancelled order, whose detail offers delete.
        OrderDetailActivity detail = openDetail(main, 0);
        detail.findViewById(R.id.deleteOrderBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        // After the delete the reloaded first page starts with the next newest order, still
        // unpaid.
        waitForFirstRow(main, 10, first -> "未付款".equals(text(first, R.id.order_deliver_type)));
    }

    /**
     * A paid SF order and a newer one that is cancelled, so row 0 is the cancelled order and row 1
     * the paid one.
     */
    @Test
    public void loadingDialogsCloseWhenNoOrderOrNoNetwork() throws Exception {
        int uid = login("13800004416");
        pay(placeOrder(uid, 3));
        JsonObject gone = placeOrder(uid, 3);
        RequestParams p = new RequestParams();
        p.put("orderId", gone.get("orderId").getAsInt());
        call(ApiCommand.CANCEL_ORDER, p);
        MainActivity main = openOrdersTab();
        // Deleted elsewhere meanwhile: its details don't load, and the video tap sends nothing.
        call(ApiCommand.DEL_ORDER, p);
        row(main, 0).findViewById(R.id.text_relative).performClick();
        OrderDetailActivity detail = start(OrderDetailActivity.class, waitForStart(main, OrderDetailActivity.class));
        // The loading dialog for the details must close even though the order no longer exists.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.watchVideoText).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The API address is read from this system property; it is pointed at local port 1 so the
        // tracking request fails to connect, and restored in finally.
        String url = System.getProperty("xixi.api.url");
        System.setProperty("xixi.api.url", "http://127.0.0.1:1/shipwash-api/command");
        try {
            row(main, 1).findViewById(R.id.image_line).performClick();
            start(TrackExpressPackageActivityNew.class, waitForStart(main, TrackExpressPackageActivityNew.class));
            waitUntil(() -> "无法连接到洗洗服务器！".equals(lastToast()));
            // The connection failure must close the loading dialog as well as show the toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("xixi.api.url", url);
        }
    }

    /**
     * Old tracking screen, opened directly with the order number and deliverId 3.
     */
    @Test
    public void oldTrackingScreenShowsEachEntrysOwnTime() throws Exception {
        int uid = login("13800004417");
        JsonObject order = placeOrder(uid, 3);
        // The pause makes the payment entry's update time differ from the creation entry's.
        Thread.sleep(1100);   // paid a second later
        pay(order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackExpressPackageActivity.class);
        intent.putExtra("orderSn", sn(order));
        intent.putExtra("deliverId", 3);
        TrackExpressPackageActivity track = start(TrackExpressPackageActivity.class, intent);
        // The second status slot becomes visible once both entries are shown.
        waitUntil(() -> track.findViewById(R.id.relative_container_package_status2).getVisibility() == View.VISIBLE);
        RequestParams p = new RequestParams();
        p.put("orderSn", sn(order));
        JsonArray log = call(ApiCommand.GET_ORDER_STATUSES, p).getAsJsonArray("list");   // oldest first
        assertEquals(2, log.size());
        // The screen lists newest first, so slot 1 holds the log's second entry and slot 2 its
        // first.
        assertEquals(log.get(1).getAsJsonObject().get("updateTime").getAsString(), text(track, R.id.txt_package_status_update_time_1));
        assertEquals(log.get(0).getAsJsonObject().get("updateTime").getAsString(), text(track, R.id.txt_package_status_update_time_2));
    }

    /**
     * Old order screen with a SuperRecyclerView; the start shows the single order placed before
     * opening.
     */
    @Test
    public void oldOrderScreenLoadsMoreAfterARefreshFindsMorePages() throws Exception {
        int uid = login("13800004418");
        placeOrder(uid, 3);
        ShowOrderActivity show = start(ShowOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowOrderActivity.class));
        RecyclerView list = ((SuperRecyclerView) show.findViewById(R.id.list)).getRecyclerView();
        // Pages arrive a second after their reply.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return list.getAdapter() != null && list.getChildCount() == 1;
        });
        // The rows the adapter tells the list of, as it adds and removes them.
        int[] told = {1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // Fifty more orders make 51 in all, more than the 50 rows the refreshed first page is
        // expected to hold.
        for (int i = 0; i < 50; i++) {
            placeOrder(uid, 3);
        }
        show.onRefresh();
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return list.getAdapter().getItemCount() == 50;
        });
        // The adapter must have announced its changes so that they net to the 50 rows it now
        // holds, not merely changed its count.
        assertEquals(50, told[0]);
        // Scrolling to the last row asks for the next page, which brings the 51st order.
        list.scrollToPosition(49);
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return list.getAdapter().getItemCount() == 51;
        });
        assertEquals(51, told[0]);
    }

    // The older order list (not linked from the launcher) shows an order's clothes, even when
    // they are the first pictures the app loads.
    @Test
    public void olderOrderListShowsTheClothesOfAnOrder() throws Exception {
        // One SF order, then Picasso's private static singleton is cleared by reflection so the
        // screen builds the first Picasso instance itself.
        placeOrder(login("13800012109"), 3);
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso previous = (Picasso) singleton.get(null);
        singleton.set(null, null);
        try {
            ShowMyOrdersActivity list = start(ShowMyOrdersActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowMyOrdersActivity.class));
            waitUntil(() -> list.findViewById(R.id.image_container) != null
                    && ((RecyclerView) list.findViewById(R.id.image_container)).getChildCount() == 1);
        } finally {
            // Whatever instance the screen created is shut down after the previous one is
            // restored, so later tests get the old singleton.
            Picasso mine = (Picasso) singleton.get(null);
            singleton.set(null, previous);
            if (mine != null) {
                mine.shutdown();
            }
        }
    }

    // ---- helpers ----

    /**
     * Places an order as ConfirmOrderActivity sends it, from an address near the 陆家嘴 cabinet:
     * deliveryId 1 = that cabinet, 3 shirts (36, 31 to pay); 3 = SF express, 9 shirts (108).
     */
    private JsonObject placeOrder(int uid, int deliveryId) throws Exception {
        // An address is created first because the order request refers to it by addressId.
        RequestParams address = new RequestParams();
        address.put("uid", uid);
        address.put("consignee", "张三");
        address.put("telephone", "13900000000");
        address.put("address", "上海市浦东新区陆家嘴环路1000号");
        address.put("lng", 121.4998);
        address.put("lat", 31.2397);
        int addressId = call(ApiCommand.ADD_ADDRESS, address).get("addressId").getAsInt();

        List<ClothOrderRequest> list = new ArrayList<>();
        // Cloth 1001 with 3 pieces for the cabinet order or 9 for SF.
        list.add(new ClothOrderRequest(1001, deliveryId == 1 ? 3 : 9));
        RequestParams p = new RequestParams();
        p.put("uid", uid);
        p.put("orderSource", 2);
        p.put("list", list);
        p.put("deliveryId", deliveryId);
        p.put("addressId", addressId);
        p.put("tips", "单" + (++tipsCount));
        // Cabinet orders name the cabinet by equipmentId 5; SF orders instead give the return
        // address, here the same as the pickup address.
        if (deliveryId == 1) {
            p.put("equipmentId", 5);
        } else {
            p.put("backAddressId", addressId);
        }
        JsonObject r = call(ApiCommand.CONFIRM_ORDER, p);
        // optStatus 0 marks success; the whole reply is the assertion message so a failure shows
        // the server's answer.
        assertEquals(r.toString(), 0, r.get("optStatus").getAsInt());
        return r.getAsJsonObject("order");
    }

    /** Confirms the online payment of the order, as SettleAccountActivity does after Alipay. */
    private static void pay(JsonObject order) throws Exception {
        RequestParams p = new RequestParams();
        p.put("orderSn", sn(order));
        // A non-zero optStatus fails the test at once instead of leaving the order unpaid.
        assertEquals(0, call(ApiCommand.CONFIRM_PAY_OK, p).get("optStatus").getAsInt());
    }

    /**
     * Fetches the server's current view of the order, used to read its open code and status.
     */
    private static JsonObject detailOf(JsonObject order) throws Exception {
        RequestParams p = new RequestParams();
        p.put("orderId", order.get("orderId").getAsInt());
        return call(ApiCommand.GET_ORDER_DETAIL, p).getAsJsonObject("order");
    }

    /** Another viewer asks for the laundry's camera, or leaves it. */
    private static JsonObject watch(JsonObject order) throws Exception {
        // Returns the whole reply, whose webCam object describes the caller's place.
        RequestParams p = new RequestParams();
        p.put("orderId", order.get("orderId").getAsInt());
        return call(ApiCommand.REQUEST_NETWORK_MONITORING, p);
    }

    /**
     * Sent with uid 0; the test calls it in finally blocks, sometimes twice for one order.
     */
    private static void leave(JsonObject order) throws Exception {
        RequestParams p = new RequestParams();
        p.put("uid", 0);
        p.put("orderId", order.get("orderId").getAsInt());
        call(ApiCommand.EXIT_NETWORK_MONITORING, p);
    }

    /**
     * Order number as sent to and returned by the server, used to match list rows and screens.
     */
    private static String sn(JsonObject order) {
        return order.get("orderSn").getAsString();
    }

    /**
     * setup drives the activity through create, start and resume; the controller is kept so
     * closeScreens can destroy it.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Opens the main screen, switches to the orders tab, and waits until rows exist or the empty
     * layout is visible, so an empty account does not block.
     */
    private MainActivity openOrdersTab() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.order_page_text).performClick();
        waitUntil(() -> main.findViewById(R.id.noDataLayout) != null
                && (rows(main) > 0 || main.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE));
        return main;
    }

    /** Opens the details of the list's row i the way its click does. */
    private OrderDetailActivity openDetail(MainActivity main, int i) throws Exception {
        // Clicks the row's text area, then builds the activity from the intent that click fired
        // and waits until the order number text is filled in.
        row(main, i).findViewById(R.id.text_relative).performClick();
        final OrderDetailActivity detail = start(OrderDetailActivity.class, waitForStart(main, OrderDetailActivity.class));
        waitUntil(() -> text(detail, R.id.txt_show_order_sn).startsWith("洗洗订单号"));
        return detail;
    }

    /**
     * Shorthand for the newest order's details.
     */
    private OrderDetailActivity openDetail(MainActivity main) throws Exception {
        return openDetail(main, 0);
    }

    /**
     * The row's image_line view opens tracking; the wait ends once the first status view exists.
     */
    private TrackExpressPackageActivityNew openTrack(MainActivity main) throws Exception {
        row(main, 0).findViewById(R.id.image_line).performClick();
        final TrackExpressPackageActivityNew track = start(TrackExpressPackageActivityNew.class,
                waitForStart(main, TrackExpressPackageActivityNew.class));
        waitUntil(() -> track.findViewById(R.id.firstStatusText) != null);
        return track;
    }

    /**
     * getNextStartedActivity hands out each started intent once, so the poll stores the one it got
     * in an array, because a lambda cannot assign a local; the class check then guards against a
     * wrong screen.
     */
    private static Intent waitForStart(android.app.Activity from, Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The pull-to-refresh wrapper holds the actual ListView.
     */
    private static ListView list(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.my_order_pull_refresh_list)).getRefreshableView();
    }

    /**
     * getCount of a ListView adapter includes header views, so they are subtracted; for example
     * three headers and ten orders give 13 − 3 = 10 rows.
     */
    private static int rows(MainActivity main) {
        ListView list = list(main);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Waits until the list holds that many rows and its first row passes the check. */
    private static void waitForFirstRow(MainActivity main, int count, Predicate<View> check) throws Exception {
        // Checks the row only when the count matches, so a half-reloaded list is never tested.
        waitUntil(() -> {
            View first = rows(main) == count ? row(main, 0) : null;   // null while the list reloads
            return first != null && check.test(first);
        });
    }

    /** The list's row i as laid out on screen. */
    private static View row(MainActivity main, int i) {
        // Scrolls the wanted row into view before looking it up among the laid-out children.
        ListView list = list(main);
        list.setSelection(list.getHeaderViewsCount() + i);
        View row = null;
        // Lets the next frames lay the list out.
        for (int k = 0; k < 50 && row == null; k++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        }
        return row;
    }

    /** A finger drag over the list, up at its end (more) or down at its start (reload). */
    private static void pull(MainActivity main, boolean up) {
        // Jumps to the last item for an upward drag or the first for a downward one, then idles so
        // the list is laid out at that position.
        PullToRefreshListView view = (PullToRefreshListView) main.findViewById(R.id.my_order_pull_refresh_list);
        ListView list = view.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(getMainLooper()).idle();
        // Starts at the middle of the view and drags 400 px; for a view 800 high, from is 400 and
        // to is 0 when pulling up.
        float x = view.getWidth() / 2f, from = view.getHeight() / 2f, to = from + (up ? -400 : 400);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten move events, 10 ms apart, each a tenth of the way: 360, 320 ... 0 for the example
        // above, ending with the up event at t + 110.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * Clicks the positive button of a platform AlertDialog, used for the price difference
     * confirmation.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Casts to TextView, so the id must name a TextView under that parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same read as above, looked up in the whole activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Stands in for the image host http://img.example (cabinet QR codes): a plain picture for any path. */
    private static Picasso serveImages() throws Exception {
        // Replaces Picasso's static singleton with an instance whose handler claims every URI on
        // img.example and returns a 64 × 64 ARGB_8888 bitmap as if loaded from the network; the
        // old instance is returned for restoreImages.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso previous = (Picasso) singleton.get(null);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                return data.uri != null && "img.example".equals(data.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                return new Result(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        return previous;
    }

    /**
     * Puts back the instance saved by serveImages and shuts down the one the test installed, so it
     * must follow a serveImages call.
     */
    private static void restoreImages(Picasso previous) throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso mine = (Picasso) singleton.get(null);
        singleton.set(null, previous);
        mine.shutdown();
    }
}
