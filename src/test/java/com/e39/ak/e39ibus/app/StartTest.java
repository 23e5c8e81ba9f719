package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityOpensItsTabsAndTheBusLinkRunsBothWays() {
        Application app = RuntimeEnvironment.getApplication();
        // the OBD page is a setting, off until chosen; the start waits for the link's version request
        try (App running = App.start(app.getString(R.string.page3warning), true)) {
            assertEquals(4, MainTabsFragment.tabLayout.getTabCount());

            // driver's door open, then the light status frame on which the dashboard redraws its icons
            running.adapter.write("00 05 BF 7A 41 00 81");
            assertTrue(UsbAdapter.runUntil(() -> CarStatusFlags.firstStateA, 5000));
            ImageView door = MainPagerAdapter.firstFragment.getView().findViewById(R.id.imageView);
            running.adapter.write("D0 07 BF 5B 00 00 00 00 33");
            assertTrue(UsbAdapter.runUntil(() -> door.getDrawable() != null
                    && shadowOf(door.getDrawable()).getCreatedFromResId() == R.drawable.status_m1_s1_on, 5000));
        }
    }

    @Test
    public void aSettingThatIsNoNumberKeepsTheStoredOnesAfterIt() {
        Application app = RuntimeEnvironment.getApplication();
        // the duration field emptied; the target stored after it in the settings
        try (App running = App.start(app.getString(R.string.key_duration_preference1), "",
                app.getString(R.string.key_target_text), "90")) {
            assertEquals(90, IbusCommandHandler.targetValue);
        }
    }
}
