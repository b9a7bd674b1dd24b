package com.jalvino.xixi.mobileapp;

import android.content.Intent;

import com.jalvino.xixi.mobileapp.ui.HotPageFragment;
import com.jalvino.xixi.mobileapp.ui.LoginActivity;
import com.jalvino.xixi.mobileapp.ui.MainActivity;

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

        main.findViewById(R.id.order_page_text).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
