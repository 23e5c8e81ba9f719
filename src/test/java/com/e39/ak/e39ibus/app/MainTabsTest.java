/*
 * Starts the app with one page preference off and another on, checks that the main tab strip holds
 * one tab per page shown, then checks that entering multi-window mode sends the pager back to its
 * first page and hides the tab strip.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;
import android.view.View;

import com.e39.ak.e39ibus.app.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsAreThePagesSwitchedOnAndHideInMultiWindow() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen handle is closed when the try block is left, even on failure.
        try (App screen = App.start(app.getString(R.string.page1special), false, app.getString(R.string.page3warning), true)) {
            List<String> titles = new ArrayList<>();
            // The tab strip is a static field of MainTabsFragment, read after the app has started.
            for (int i = 0; i < MainTabsFragment.tabLayout.getTabCount(); i++) {
                titles.add(String.valueOf(MainTabsFragment.tabLayout.getTabAt(i).getText()));
            }
            assertEquals(Arrays.asList(app.getString(R.string.main_tab), app.getString(R.string.obc_tab), "OBD"), titles);

            // Moves to the third page first, so the return to page 0 can be seen.
            screen.page(2);
            screen.activity.onMultiWindowModeChanged(true, new Configuration());
            assertEquals(0, MainTabsFragment.viewPager.getCurrentItem());
            assertEquals(View.GONE, MainTabsFragment.tabLayout.getVisibility());
        }
    }
}
