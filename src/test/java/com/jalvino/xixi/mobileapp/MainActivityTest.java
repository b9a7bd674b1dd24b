/*
 * Drives MainActivity under Robolectric to check its bottom tabs. A fresh start shows the hot page
 * fragment. The orders tab sends a logged-out user to the login screen. Once logged in, repeated
 * switching between the two tabs leaves exactly one orders fragment in the fragment manager.
 */
package com.jalvino.xixi.mobileapp;

import android.app.Fragment;
import android.content.Intent;

import com.jalvino.xixi.mobileapp.ui.HotPageFragment;
import com.jalvino.xixi.mobileapp.ui.LoginActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;
import com.jalvino.xixi.mobileapp.ui.OrderPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnHotTabAndOrdersTabAsksLoggedOutUserToLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(main.getFragmentManager().findFragmentByTag("hotPage") instanceof HotPageFragment);
        assertTrue(main.getFragmentManager().findFragmentByTag("hotPage").isVisible());

        // No login has happened, so this click starts LoginActivity instead of showing an orders
        // fragment. The shadow records the started intent rather than launching it.
        main.findViewById(R.id.order_page_text).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void ordersTabKeepsOneOrdersPageAcrossTabSwitches() throws Exception {
        login("13800012129");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.order_page_text).performClick();
            settle();
            main.findViewById(R.id.hot_page_text).performClick();
        }
        main.findViewById(R.id.order_page_text).performClick();
        settle();
        // Instances are counted rather than looked up by tag, which catches duplicates. Three
        // round trips plus the final click would leave four orders fragments if each click added
        // one.
        int orderPages = 0;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            orderPages += f instanceof OrderPageFragment ? 1 : 0;
        }
        assertEquals(1, orderPages);
    }
}
