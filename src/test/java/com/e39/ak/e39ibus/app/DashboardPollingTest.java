package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.dashboard.DashboardFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardPollingTest {

    private static final String WAKE = "80 03 D0 53 00";
    private static final String STATUS_QUERY = frame("3B 05 80 41 04 01");
    // IKE: ignition to position 2 (engine running)
    private static final String IGNITION = frame("80 04 BF 11 04");
    private static final String LCM_QUERY = "3F 03 D0 0B E7";

    @Before
    public void freshProcess() {
        // the dashboard's polling state as a new process has it
        IbusCommandHandler.startedFlag = false;
        IbusCommandHandler.mode = 0;
        DashboardFragment.initDone = false;
        DashboardFragment.usbPollActive = false;
        DashboardFragment.cancelTimers();
        DashboardFragment.stopUsbPolling();
    }

    @After
    public void stopped() {
        DashboardFragment.cancelTimers();
        DashboardFragment.stopUsbPolling();
    }

    @Test
    public void unlicensedTheIgnitionStartsNoPolling() {
        try (App screen = App.start()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.adapter.write(IGNITION);
            // the ignition is taken; the wake, keep-alive and queries are licensed parts
            assertTrue(UsbAdapter.runUntil(() -> IbusCommandHandler.mode == 3, 2000));
            UsbAdapter.runUntil(() -> false, 2000);
            List<String> written = screen.adapter.written();
            assertFalse(written.toString(), written.contains(STATUS_QUERY));
            assertFalse(written.toString(), written.contains(WAKE));
        }
    }

    @Test
    public void theVehicleInfoPageStartsThePollingOnce() {
        try (App screen = App.start()) {
            // the dashboard allows its polling 2 s after it shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ModelTabsFragment()).commit();
            screen.shown();
            // the vehicle info page starts it on its view and on its resume: one LCM query 1.3 s on, the next 6 s later
            UsbAdapter.runUntil(() -> false, 3000);
            assertEquals(1, Collections.frequency(screen.written(), LCM_QUERY));
        }
    }
}
