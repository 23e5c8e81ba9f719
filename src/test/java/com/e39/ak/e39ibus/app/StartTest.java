package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityOpensItsTabsAndTheBusLinkRunsBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the OBD page is a setting, off until chosen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.page3warning), true).commit();
        UsbAdapter adapter = UsbAdapter.attach();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, MainTabsFragment.tabLayout.getTabCount());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UsbService.class.getName(), started.getComponent().getClassName());
        ServiceController<UsbService> service = Robolectric.buildService(UsbService.class, started).create().startCommand(0, 1);
        assertTrue(adapter.awaitOpen(5000));
        // the version request the link sends on opening, with its checksum
        assertTrue(UsbAdapter.runUntil(() -> adapter.written().contains("AB 03 AA EE EC"), 5000));

        // driver's door open, then the light status frame on which the dashboard redraws its icons
        adapter.write("00 05 BF 7A 41 00 81");
        assertTrue(UsbAdapter.runUntil(() -> CarStatusFlags.firstStateA, 5000));
        ImageView door = MainPagerAdapter.firstFragment.getView().findViewById(R.id.imageView);
        adapter.write("D0 07 BF 5B 00 00 00 00 33");
        assertTrue(UsbAdapter.runUntil(() -> door.getDrawable() != null
                && shadowOf(door.getDrawable()).getCreatedFromResId() == R.drawable.status_m1_s1_on, 5000));
        service.destroy();
    }
}
