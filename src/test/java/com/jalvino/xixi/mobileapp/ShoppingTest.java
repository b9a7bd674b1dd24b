/*
 * Drives the app's shopping screens under Robolectric: category grids, the basket bar and basket
 * page, special offers, package deals with their countdowns, checkout hand-off and the login gate.
 * Each test builds its activities with Robolectric and acts through item clicks, button clicks or
 * raw touch events. Because the screens fill from network responses, results are read only after
 * waitUntil or settle from AppTestBase. The helpers at the end advance the main looper so grid and
 * list children exist before they are fetched. Tests that change the xixi.api.url system property
 * put the earlier value back in a finally block.
 */
package com.jalvino.xixi.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderToTransmit;
import com.jalvino.xixi.mobileapp.net.responses.PackageResponse;
import com.jalvino.xixi.mobileapp.ui.ConfirmOrderActivity;
import com.jalvino.xixi.mobileapp.ui.HotPageFragment;
import com.jalvino.xixi.mobileapp.ui.LoginActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.NewLaundryMallFragment;
import com.jalvino.xixi.mobileapp.ui.PackageMatchActivity;
import com.jalvino.xixi.mobileapp.ui.SpecPriceActivity;
import com.jalvino.xixi.mobileapp.ui.WashClothActivity;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.jalvino.xixi.mobileapp.ui.customView.HorizontalListView;
import com.jalvino.xixi.mobileapp.ui.events.BasketRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category, basket and checkout against the replacement server. */
public class ShoppingTest extends AppTestBase {

    // A home grid tile opens its category; the module tabs switch the grid.
    @Test
    public void homeTileOpensCategoryAndModuleTabsSwitchClothes() throws Exception {
        // setup() carries the activity through create, start and resume, so the home fragment is
        // attached and its views exist on return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is found by its tag "hotPage", and its module grid is read from the
        // fragment's own view.
        final GridView home = (GridView) ((HotPageFragment) main.getFragmentManager().findFragmentByTag("hotPage"))
                .getView().findViewById(R.id.moduleGrid);
        // The grid adapter fills asynchronously, so clicking position 0 before any item exists
        // would open nothing.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.getAdapter().getCount() > 0;
            }
        });
        // A null view is enough for performItemClick; the shadow records the started intent
        // instead of launching the activity.
        home.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WashClothActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the recorded intent hands the category page the extras the home tile
        // chose.
        final WashClothActivity wash = Robolectric.buildActivity(WashClothActivity.class, intent).setup().get();
        assertEquals("洗衣", ((TextView) wash.findViewById(R.id.titleText)).getText().toString());
        // waitForGrid waits for an exact count: the first module shows three clothes.
        waitForGrid(wash, 3);
        assertEquals(Arrays.asList("衬衫", "T恤", "毛衣"), gridNames(wash));
        HorizontalListView modules = (HorizontalListView) wash.findViewById(R.id.moduleHorizontal);
        assertEquals(View.VISIBLE, modules.getVisibility());
        assertEquals(3, modules.getAdapter().getCount());

        // Tab 1 reloads the grid with two items, and tab 2 with three after it.
        modules.performItemClick(null, 1, 1);
        waitForGrid(wash, 2);
        assertEquals(Arrays.asList("西裤", "牛仔裤"), gridNames(wash));
        modules.performItemClick(null, 2, 2);
        waitForGrid(wash, 3);
        assertEquals("羽绒服", gridNames(wash).get(0));

        // Offline, a tab never fetched has no data; one fetched before is replayed from the cache.
        String url = System.getProperty("xixi.api.url");
        // Port 1 on the loopback address refuses connections, so every request made while the
        // property is set fails.
        System.setProperty("xixi.api.url", "http://127.0.0.1:1/shipwash-api/command");
        try {
            // Tab 0 has not been fetched through a tab click here, so the failed request ends in
            // the no-data toast.
            modules.performItemClick(null, 0, 0);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "暂时没有数据！".equals(lastToast());
                }
            });
            // The failed fetch leaves the grid showing tab 2's clothes.
            assertEquals("羽绒服", gridNames(wash).get(0));
            // Tab 1 was fetched earlier, so its two items come back with no server.
            modules.performItemClick(null, 1, 1);
            waitForGrid(wash, 2);
            assertEquals(Arrays.asList("西裤", "牛仔裤"), gridNames(wash));
        } finally {
            // Restoring the property in finally keeps the failure from reaching later tests.
            System.setProperty("xixi.api.url", url);
        }
    }

    // Touching a clothes picture puts one piece in the basket; the bar shows count and total.
    @Test
    public void touchingClothesAddsThemToTheBasketBar() throws Exception {
        // Each test that logs in uses its own phone number.
        login("13800002112");
        // clothType 2 selects the shoe category, whose grid has two items.
        final WashClothActivity wash = washCloth(2, "洗鞋");
        waitForGrid(wash, 2);
        // 运动鞋 on special: the grid shows the price the bar charges
        assertEquals("￥19.9", ((TextView) gridCell(wash, 0).findViewById(R.id.grid_cloth_src_price)).getText().toString());
        // Cell 0 is touched twice; the badge is waited on for "1" and then "2", so the bar total
        // is 2 × 19.9 = 39.8.
        addToBasket(wash, 0, 0);
        waitForText(wash, R.id.basket_total_price, "￥39.8");
        // The bar's button keeps this label once the basket holds clothes.
        assertEquals("选好了", text(wash, R.id.choose_ok_btn));
    }

    // A special offer row goes into the basket at its special price and on to checkout.
    @Test
    public void specialOfferRowGoesIntoBasketAndToCheckout() throws Exception {
        login("13800002113");
        // The special-offer page gets the same limitedPrice extra the category pages get.
        final SpecPriceActivity spec = Robolectric.buildActivity(SpecPriceActivity.class,
                new Intent().putExtra("limitedPrice", 79f)).setup().get();
        final ListView list = (ListView) spec.findViewById(R.id.packageList);
        // The offer list is waited on until it holds exactly three rows.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // A click on the first row adds that offer to the basket, and the page reports it with a
        // toast.
        list.performItemClick(null, 0, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "加入购物车成功".equals(lastToast());
            }
        });
        // The bar shows the special price of one piece, 5.9.
        waitForText(spec, R.id.totalPriceText, "￥5.9");
        // The refetch that follows the add must not change the bar, which the next two assertions
        // check.
        settle(); // the basket refetch that follows the add
        assertEquals("￥5.9", text(spec, R.id.totalPriceText));
        assertEquals("1", text(spec, R.id.basketNumText));
        assertEquals("选好了", text(spec, R.id.goButton));
        // Two basket refreshes in flight at once count the basket once.
        spec.onEvent(new BasketRefreshEvent());
        spec.onEvent(new BasketRefreshEvent());
        settle();
        assertEquals("1", text(spec, R.id.basketNumText));
        assertEquals("￥5.9", text(spec, R.id.totalPriceText));

        // With a piece in the basket, the go button starts ConfirmOrderActivity, whose extras
        // confirmOrderExtras returns.
        spec.findViewById(R.id.goButton).performClick();
        Bundle order = confirmOrderExtras(spec);
        // sumPrice is a float, so it is compared within 0.001.
        assertEquals(5.9f, order.getFloat("sumPrice"), 0.001f);
        List<ClothOrderToTransmit> items = order.getParcelableArrayList("list");
        assertEquals(1, items.size());
        // The single order item is the offer's clothes id with a count of one.
        assertEquals(1002, items.get(0).clothesId);
        assertEquals(1, items.get(0).count);
    }

    // A package deal goes into the basket as one piece at the package price.
    @Test
    public void packageDealGoesIntoBasket() throws Exception {
        login("13800002114");
        // packageMatch returns only after the package list holds rows.
        PackageMatchActivity pack = packageMatch();
        // The add button is searched inside the row of group 9001, wherever that row sits in the
        // list.
        packageRow(pack, 9001).findViewById(R.id.addToCarText).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "加入购物车成功".equals(lastToast());
            }
        });
        // The package goes in as one piece priced 29.0.
        waitForText(pack, R.id.totalPriceText, "￥29.0");
        assertEquals("1", text(pack, R.id.basketNumText));
        assertEquals("选好了", text(pack, R.id.goButton));
        // As on the offer page, two overlapping refreshes must leave one piece and the same total.
        pack.onEvent(new BasketRefreshEvent());
        pack.onEvent(new BasketRefreshEvent());
        settle();
        assertEquals("1", text(pack, R.id.basketNumText));
        assertEquals("￥29.0", text(pack, R.id.totalPriceText));
    }

    // The basket page lists the rows all selected; +/- change quantities, checkboxes the total.
    @Test
    public void basketChangesQuantityAndSelection() throws Exception {
        login("13800002115");
        // clothType 1 is the laundry category, whose grid starts with three items.
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        // Cells 0 and 2 go in, so the basket page opens with two rows.
        addToBasket(wash, 0, 2);

        // openBasket waits for three adapter items: two rows and the list header.
        ListView list = openBasket(wash, 2);
        // The basket page sum has no currency sign, unlike the bar.
        assertEquals("37.0", text(wash, R.id.basket_sum_money));
        assertTrue(((CheckBox) wash.findViewById(R.id.all_select_checkbox)).isChecked());

        // Plus on row 0 raises it to two pieces: 49.0 − 37.0 puts its unit price at 12.0, so row 1
        // costs 37.0 − 12.0 = 25.0.
        basketRow(list, 0).findViewById(R.id.basket_add_btn).performClick();
        assertEquals("2", ((TextView) basketRow(list, 0).findViewById(R.id.xiyi_lan_cloth_num)).getText().toString());
        assertEquals("49.0", text(wash, R.id.basket_sum_money));

        // Unchecking row 1 removes its 25.0: 49.0 − 25.0 = 24.0, and select-all turns off.
        basketRow(list, 1).findViewById(R.id.xiyi_lan_cloth_check_box).performClick();
        assertEquals("24.0", text(wash, R.id.basket_sum_money));
        assertFalse(((CheckBox) wash.findViewById(R.id.all_select_checkbox)).isChecked());
        // Select-all checks every row again, bringing back the full 49.0.
        wash.findViewById(R.id.all_select_checkbox).performClick();
        assertEquals("49.0", text(wash, R.id.basket_sum_money));

        // Closing the page refetches the basket: the new quantity was stored.
        settle();
        // Going back refetches the basket, so the badge reads 2 + 1 = 3 pieces only if the new
        // quantity was stored.
        wash.findViewById(R.id.basket_back).performClick();
        waitForText(wash, R.id.basket_cloth_num, "3");
        assertEquals("￥49.0", text(wash, R.id.basket_total_price));
    }

    // A pull on the basket page ends when the server cannot be reached or refuses the user.
    @Test
    public void basketPullEndsWhenTheServerIsUnreachableOrRefuses() throws Exception {
        // One row goes in; the basket page then shows that row plus a header.
        login("13800012127");
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        addToBasket(wash, 0);
        openBasket(wash, 1);
        PullToRefreshListView pull = (PullToRefreshListView) wash.findViewById(R.id.xiyi_lan_pull_refresh_list);
        String url = System.getProperty("xixi.api.url");
        // The root of the unreachable host is used here, so the pull's request fails to connect.
        System.setProperty("xixi.api.url", "http://127.0.0.1:1/");
        try {
            // The header appears while the drag is still being handled, before any response.
            pullDown(pull);
            assertTrue(pull.isHeaderShown());
            // The unreachable-server toast marks the end of the failed request.
            waitUntil(() -> "无法连接到洗洗服务器！".equals(lastToast()));
        } finally {
            System.setProperty("xixi.api.url", url);
        }
        // The checks are made after the URL is restored: the failure has already closed the
        // header.
        assertFalse(pull.isHeaderShown());
        // A login the server no longer knows is refused: the pull ends and the row stays.
        userInfo().edit().putInt("uid", 99999).commit();
        // The uid stored in preferences is changed to one the server does not know, and
        // LoginSuccessEvent tells listeners to pick it up.
        EventBus.getDefault().post(new LoginSuccessEvent());
        // The second pull goes to the normal server, which refuses this uid.
        pullDown(pull);
        waitUntil(() -> !pull.isHeaderShown());
        // The header and the one row remain: a refusal does not empty the list.
        assertEquals(2, pull.getRefreshableView().getAdapter().getCount());
    }

    // The mall page (not linked from the launcher): a swipe in the detail view after the grid
    // was reloaded shorter says there is no more instead of failing.
    @Test
    public void mallDetailSwipeAfterAShorterReloadStopsAtTheEdge() throws Exception {
        // The fragment is created directly and hosted in a plain Activity, since no launcher
        // screen opens it.
        NewLaundryMallFragment mall = new NewLaundryMallFragment();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
        // SuperRecyclerView wraps a RecyclerView, which holds the adapter and the layout manager.
        final RecyclerView grid = ((SuperRecyclerView) host.findViewById(R.id.list_show_clothes_in_xixi_mall)).getRecyclerView();
        // The adapter is set only after the first response, so it may still be null while the test
        // waits.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        // Laying out first lets findViewByPosition return the eighth cell.
        layout(grid);
        // The last of the eight clothes opens the detail view.
        grid.getLayoutManager().findViewByPosition(7).performClick();
        settle();
        // The jacket filter reloads the grid with three items, while the detail view still has
        // index 7.
        host.findViewById(R.id.jacket_btn).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        // Index 7 lies beyond the new size of 3 in both directions, which is the case under test.
        mall.onFragmentSwipeRight(7);
        assertEquals("没有更多了", lastToast());
        // Clearing the toasts makes the second assertion see a toast from the left swipe alone.
        ShadowToast.reset();
        mall.onFragmentSwipeLeft(7);
        assertEquals("没有更多了", lastToast());
    }

    // A long press removes one row; 删除 removes the selected rows.
    @Test
    public void basketRemovesRows() throws Exception {
        login("13800002116");
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        // Three cells go in, so the basket page shows three rows.
        addToBasket(wash, 0, 1, 2);
        ListView list = openBasket(wash, 3);

        // A long press on row 1 asks before deleting that single row.
        basketRow(list, 1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除此件衣服？", shadowOf(dialog).getMessage().toString());
        // The positive button confirms; the success toast ends the wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功！".equals(lastToast());
            }
        });
        // The header is subtracted so only clothes rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The remaining rows are cells 0 and 2, the same 12.0 + 25.0 = 37.0 as in the quantity
        // test.
        assertEquals("37.0", text(wash, R.id.basket_sum_money));

        // basket_edit acts on the selected rows, here both remaining rows, after a confirmation of
        // its own.
        wash.findViewById(R.id.basket_edit).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除所选衣服？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list is empty once only header views are left in the adapter.
                return list.getAdapter().getCount() == list.getHeaderViewsCount();
            }
        });
        // Going back refetches, so the bar shows zero pieces and ￥0.0.
        wash.findViewById(R.id.basket_back).performClick();
        waitForText(wash, R.id.basket_cloth_num, "0");
        assertEquals("￥0.0", text(wash, R.id.basket_total_price));
    }

    // 选好了 and the basket's 去结算 hand the rows to ConfirmOrderActivity.
    @Test
    public void checkoutHandsBasketToConfirmOrder() throws Exception {
        login("13800002117");
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        addToBasket(wash, 0, 2);

        // 选好了 on the bar sends every row in the basket.
        wash.findViewById(R.id.choose_ok_btn).performClick();
        Bundle order = confirmOrderExtras(wash);
        // Type 2 is what both checkout paths on this page put in the extras.
        assertEquals(2, order.getInt("type"));
        // Cells 0 and 2 give 12.0 + 25.0 = 37.0.
        assertEquals(37f, order.getFloat("sumPrice"), 0.001f);
        List<ClothOrderToTransmit> items = order.getParcelableArrayList("list");
        assertEquals(2, items.size());
        // The order items keep the basket's order: clothes 1001 from cell 0, then 1003 from cell
        // 2.
        assertEquals(1001, items.get(0).clothesId);
        assertEquals(1003, items.get(1).clothesId);
        // One id goes with each order item.
        assertEquals(2, order.getIntegerArrayList("ids").size());

        // From the basket page only the selected rows go.
        ListView list = openBasket(wash, 2);
        // Unchecking row 0 leaves only the second row, priced 25.0, selected.
        basketRow(list, 0).findViewById(R.id.xiyi_lan_cloth_check_box).performClick();
        // 去结算 reads the selection rather than the whole basket.
        wash.findViewById(R.id.settle_accounts_btn).performClick();
        order = confirmOrderExtras(wash);
        assertEquals(2, order.getInt("type"));
        assertEquals(25f, order.getFloat("sumPrice"), 0.001f);
        items = order.getParcelableArrayList("list");
        assertEquals(1, items.size());
        assertEquals(1003, items.get(0).clothesId);
        // Position 2 counts the header at position 0, so it is the second clothes row; its id is
        // the only one sent.
        assertEquals(Arrays.asList(((ClothWithNameAndPrice) list.getItemAtPosition(2)).getId()),
                order.getIntegerArrayList("ids"));
    }

    // Login gate: a guest who adds, opens the basket or checks out is sent to LoginActivity.
    @Test
    public void guestIsSentToLogin() throws Exception {
        // No login is made, so every basket action must send the user to LoginActivity.
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        // The grid adds on lifting the finger, so a raw touch reaches the path a guest would take.
        touch(gridCell(wash, 0).findViewById(R.id.grid_cloth_src_image));
        // Each check takes the next recorded intent, so it sees only the activity started by the
        // step before it.
        assertStartsLogin(wash);
        wash.findViewById(R.id.basket_image).performClick();
        assertStartsLogin(wash);
        wash.findViewById(R.id.choose_ok_btn).performClick();
        assertStartsLogin(wash);

        // The offer page is also built without extras here.
        SpecPriceActivity spec = Robolectric.buildActivity(SpecPriceActivity.class).setup().get();
        final ListView list = (ListView) spec.findViewById(R.id.packageList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // The refused basket request must be processed before the row click.
        settle(); // the server refuses a guest's basket; the page stays
        list.performItemClick(null, 0, 0);
        assertStartsLogin(spec);
        spec.findViewById(R.id.goButton).performClick();
        assertStartsLogin(spec);

        // The package page is opened, and the gate checked, the same way.
        PackageMatchActivity pack = packageMatch();
        packageRow(pack, 9001).findViewById(R.id.addToCarText).performClick();
        assertStartsLogin(pack);
    }

    // With nothing chosen the checkout buttons refuse; the label shows the minimum is met (0 here).
    @Test
    public void emptyChoiceCannotBeCheckedOut() throws Exception {
        login("13800002121");
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        // Waiting for a zero badge makes sure the basket fetch has ended before the click.
        waitForText(wash, R.id.basket_cloth_num, "0");
        assertEquals("选好了", text(wash, R.id.choose_ok_btn));
        // With nothing chosen, a toast is shown and nothing is started, which the null intent
        // confirms.
        wash.findViewById(R.id.choose_ok_btn).performClick();
        assertEquals("您还没有选择商品", lastToast());
        assertNull(shadowOf(wash).getNextStartedActivity());

        SpecPriceActivity spec = Robolectric.buildActivity(SpecPriceActivity.class).setup().get();
        // The offer and package pages get the same check, each after its own zero badge.
        waitForText(spec, R.id.basketNumText, "0");
        spec.findViewById(R.id.goButton).performClick();
        assertEquals("您还没有选择商品", lastToast());
        assertNull(shadowOf(spec).getNextStartedActivity());

        PackageMatchActivity pack = packageMatch();
        waitForText(pack, R.id.basketNumText, "0");
        pack.findViewById(R.id.goButton).performClick();
        assertEquals("您还没有选择商品", lastToast());
        assertNull(shadowOf(pack).getNextStartedActivity());
    }

    // Basket rules: quantity stays at least 1; with no row selected, 去结算 and 删除 ask for clothes.
    @Test
    public void basketRulesNeedAPieceAndASelection() throws Exception {
        login("13800002122");
        WashClothActivity wash = washCloth(1, "洗衣");
        waitForGrid(wash, 3);
        addToBasket(wash, 0);
        ListView list = openBasket(wash, 1);

        // Minus on a single piece shows the minimum toast and leaves the count at 1.
        basketRow(list, 0).findViewById(R.id.basket_sub_btn).performClick();
        assertEquals("衣物数量不能少于一件", lastToast());
        assertEquals("1", ((TextView) basketRow(list, 0).findViewById(R.id.xiyi_lan_cloth_num)).getText().toString());

        // openBasket left every row selected, so one click on select-all clears them all and the
        // sum drops to 0.0.
        wash.findViewById(R.id.all_select_checkbox).performClick();
        assertEquals("0.0", text(wash, R.id.basket_sum_money));
        wash.findViewById(R.id.settle_accounts_btn).performClick();
        assertEquals("请选择衣服！", lastToast());
        assertNull(shadowOf(wash).getNextStartedActivity());
        // With the dialog record cleared, a null latest dialog shows that basket_edit asked for
        // nothing.
        ShadowAlertDialog.reset();
        wash.findViewById(R.id.basket_edit).performClick();
        assertEquals("请选择衣服！", lastToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // A package whose time is up cannot be added.
    @Test
    public void expiredPackageCannotBeAdded() throws Exception {
        login("13800002123");
        PackageMatchActivity pack = packageMatch();
        // The row is looked up before the wait so its view can be reused afterwards.
        View expired = packageRow(pack, 9004);
        // The page has been open for a while: the countdown has ticked.
        Thread.sleep(1200);
        // Main-looper tasks queued while the thread slept are run before the click.
        settle();
        // Group 9004's time is up once the countdown has ticked, so the add is refused with a
        // toast.
        expired.findViewById(R.id.addToCarText).performClick();
        assertEquals("活动已过期", lastToast());
        // Another settle lets any request run before the badge is read; it must still be 0.
        settle();
        assertEquals("0", text(pack, R.id.basketNumText));
    }

    // A package row scrolled away and back goes on counting down.
    @Test
    public void packageRowScrolledBackKeepsCounting() throws Exception {
        // No login is needed to see the packages and their countdowns.
        PackageMatchActivity pack = packageMatch();
        ListView list = (ListView) pack.findViewById(R.id.packageList);
        View first = packageRow(pack, 9001);
        // Scrolling by a full height moves the row off screen; layout rebinds it, and scrolling
        // back brings it into view again.
        list.scrollListBy(list.getHeight());
        layout(list);
        list.scrollListBy(-list.getHeight());
        View row = packageRow(pack, 9001);
        // A different view object proves the row was bound again rather than kept.
        assertNotSame(first, row);
        String seconds = ((TextView) row.findViewById(R.id.secText)).getText().toString();
        // After 1.2 seconds the rebound row's seconds text must have changed, so its countdown
        // still runs.
        Thread.sleep(1200);
        settle();
        assertNotEquals(seconds, ((TextView) row.findViewById(R.id.secText)).getText().toString());
    }

    // Leaving the package page stops its countdowns.
    @Test
    public void leavingPackagesStopsTheirCountdowns() throws Exception {
        // Threads that already exist are noted first, so only this page's countdowns are checked.
        Set<Thread> before = countdowns();
        ActivityController<PackageMatchActivity> page = Robolectric.buildActivity(PackageMatchActivity.class).setup();
        final ListView list = (ListView) page.get().findViewById(R.id.packageList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Laying out a row starts the countdowns of the visible packages.
        packageRow(page.get(), 9001);
        Set<Thread> started = countdowns();
        // What remains are the countdown threads this page started; there must be at least one.
        started.removeAll(before);
        assertFalse(started.isEmpty());
        // The full teardown must stop them.
        page.pause().stop().destroy();
        for (Thread thread : started) {
            // Each thread gets up to 2 seconds to finish before it must be dead.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    // ---- helpers ----

    /** The package countdown threads running now. */
    private static Set<Thread> countdowns() {
        // Every live thread's stack is scanned, and a thread is kept if any frame belongs to the
        // countdown class.
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                // The prefix match also catches classes nested inside CountDownTime, whose names
                // start with its name followed by a dollar sign; the set keeps a thread once
                // however many frames match.
                if (frame.getClassName().startsWith(PackageMatchActivity.CountDownTime.class.getName())) {
                    threads.add(entry.getKey());
                }
            }
        }
        return threads;
    }

    private static WashClothActivity washCloth(int clothType, String title) {
        // The title and clothType extras choose the category, and limitedPrice goes along as on
        // the other pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WashClothActivity.class)
                .putExtra("clothType", clothType).putExtra("title", title).putExtra("limitedPrice", 79f);
        return Robolectric.buildActivity(WashClothActivity.class, intent).setup().get();
    }

    /**
     * Builds the package page with the limitedPrice extra and waits until its list has rows.
     */
    private static PackageMatchActivity packageMatch() throws Exception {
        PackageMatchActivity pack = Robolectric.buildActivity(PackageMatchActivity.class,
                new Intent().putExtra("limitedPrice", 79f)).setup().get();
        final ListView list = (ListView) pack.findViewById(R.id.packageList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        return pack;
    }

    /** The laid-out row of the package with this group id. */
    private static View packageRow(PackageMatchActivity pack, int groupId) throws Exception {
        // Finds the row of a package by group id among the rows laid out on screen.
        ListView list = (ListView) pack.findViewById(R.id.packageList);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i of the list shows adapter position firstVisible + i.
            int position = list.getFirstVisiblePosition() + i;
            if (((PackageResponse.PackageCloth) list.getItemAtPosition(position)).getGroupId() == groupId) {
                return list.getChildAt(i);
            }
        }
        // Rows scrolled out of view are not searched, so a package off screen fails here too.
        throw new AssertionError("no package " + groupId);
    }

    /**
     * The grid is looked up again on each check and its adapter count compared exactly.
     */
    private static void waitForGrid(final WashClothActivity wash, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) wash.findViewById(R.id.wash_cloth_grid_view)).getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Reads the clothes names in adapter order, which need not match the cells laid out on screen.
     */
    private static List<String> gridNames(WashClothActivity wash) {
        GridView grid = (GridView) wash.findViewById(R.id.wash_cloth_grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ClothWithNameAndPrice) grid.getAdapter().getItem(i)).getClothName());
        }
        return names;
    }

    /** Touches the given grid cells in turn on an empty basket, waiting for the badge to count each. */
    private static void addToBasket(WashClothActivity wash, int... cells) throws Exception {
        // The badge must read i + 1 after touch i, so the basket has to start empty: cells (0, 2)
        // wait for "1" and then "2".
        for (int i = 0; i < cells.length; i++) {
            touch(gridCell(wash, cells[i]).findViewById(R.id.grid_cloth_src_image));
            waitForText(wash, R.id.basket_cloth_num, String.valueOf(i + 1));
        }
    }

    /**
     * Returns the laid-out cell for an adapter position.
     */
    private static View gridCell(WashClothActivity wash, int position) throws Exception {
        GridView grid = (GridView) wash.findViewById(R.id.wash_cloth_grid_view);
        layout(grid);
        // The child index is the position minus the first visible position; getChildAt returns
        // null for a cell off screen.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Opens the basket page from basket_image and waits until its rows are loaded and selected. */
    private static ListView openBasket(final WashClothActivity wash, final int rows) throws Exception {
        // basket_image opens the basket page inside the same activity.
        wash.findViewById(R.id.basket_image).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list view may not exist yet, so it is checked for null before its adapter is
                // read.
                View list = wash.findViewById(R.id.xiyi_lan_pull_refresh_list);
                // The extra item is the header that the list puts before the rows.
                return list != null && ((PullToRefreshListView) list)
                        .getRefreshableView().getAdapter().getCount() == rows + 1;
            }
        });
        // The page selects every row 400 ms after loading.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The 500 ms of looper time covers the 400 ms selection delay before the list is returned.
        ListView list = ((PullToRefreshListView)
                wash.findViewById(R.id.xiyi_lan_pull_refresh_list)).getRefreshableView();
        layout(list);
        return list;
    }

    /**
     * Returns the laid-out row for a basket position, skipping headers.
     */
    private static View basketRow(ListView list, int position) throws Exception {
        layout(list);
        // For position 1 with one header and nothing scrolled, the row is child 1 + 1 − 0 = 2.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** A finger drag down over the view, from near its top. */
    private static void pullDown(View view) {
        // The drag starts at the horizontal centre, a quarter of the way down.
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        // All events share one down time, so the view treats them as a single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 px each, 10 ms apart, carry the finger 400 px down.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        // The finger lifts at the end of the drag, 110 ms after it went down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 400, 0));
    }

    /** Lets the next frame draw, so list and grid children are laid out. */
    private static void layout(View view) {
        // Advancing the main looper by 20 ms runs the queued layout and frame work.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A finger lifted from the view (the grid adds on ACTION_UP). */
    private static void touch(View view) {
        // Down and up land at (5, 5) in the view's own coordinates, 50 ms apart.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Returns a TextView's text as a String, so it can be compared with equals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text is read again on each check, so a later update is seen.
     */
    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /**
     * The next recorded intent must start ConfirmOrderActivity; its extras are the order being
     * checked.
     */
    private static Bundle confirmOrderExtras(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        return next.getExtras();
    }

    /**
     * Takes the next recorded intent and checks that it opens LoginActivity.
     */
    private static void assertStartsLogin(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
