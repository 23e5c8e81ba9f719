package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.view.View;

import com.e39.ak.e39ibus.app.testing.BusScreen;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static final String KEEP_ALIVE = "3F 03 60 1B 47";

    @After
    public void unlicensed() {
        LicenceState.revoke();
    }

    @Test
    public void tabsAreThePagesSwitchedOnAndHideInMultiWindow() {
        Application app = RuntimeEnvironment.getApplication();
        try (BusScreen screen = BusScreen.open(app.getString(R.string.page1special), false, app.getString(R.string.page3warning), true)) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < MainTabsFragment.tabLayout.getTabCount(); i++) {
                titles.add(String.valueOf(MainTabsFragment.tabLayout.getTabAt(i).getText()));
            }
            assertEquals(Arrays.asList(app.getString(R.string.main_tab), app.getString(R.string.obc_tab), "OBD"), titles);

            screen.page(2);
            screen.activity.get().onMultiWindowModeChanged(true, new Configuration());
            assertEquals(0, MainTabsFragment.viewPager.getCurrentItem());
            assertEquals(View.GONE, MainTabsFragment.tabLayout.getVisibility());
        }
    }

    @Test
    public void speedPageKeepsThePdcAwakeWhileShownWhenLicensed() {
        Application app = RuntimeEnvironment.getApplication();
        try (BusScreen screen = BusScreen.open(app.getString(R.string.page3warning), true)) {
            // unlicensed the keep-alive stays locked
            screen.page(2);
            UsbAdapter.runUntil(() -> false, 1000);
            assertFalse(screen.adapter.written().contains(KEEP_ALIVE));

            LicenceState.licensed();
            screen.page(0);
            screen.page(2);
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(KEEP_ALIVE), 2000));
            screen.page(3);
            UsbAdapter.runUntil(() -> false, 500);
            screen.adapter.written();
            UsbAdapter.runUntil(() -> false, 1000);
            assertFalse(screen.adapter.written().contains(KEEP_ALIVE));
        }
    }
}
