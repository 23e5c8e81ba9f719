package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.BusScreen.frame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.e39.ak.e39ibus.app.testing.BusScreen;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dashboard.DashboardFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardPollingTest {

    private static final String WAKE = "80 03 D0 53 00";
    private static final String DISPLAY_ALT = "C0 03 80 14 57";
    private static final String KEEP_ALIVE = "68 03 00 79 12";
    private static final String STATUS_QUERY = frame("3B 05 80 41 04 01");
    private static final String TRUNK_QUERY = frame("3B 05 80 41 0A 01");
    private static final String SEAT_QUERY = frame("3B 05 80 41 06 01");
    // IKE: ignition to position 2 (engine running)
    private static final String IGNITION = frame("80 04 BF 11 04");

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
    public void unlicensed() {
        DashboardFragment.cancelTimers();
        DashboardFragment.stopUsbPolling();
        LicenceState.revoke();
    }

    @Test
    public void ignitionStartsThePollingWhichStopsWhenThePageGoes() {
        LicenceState.licensed();
        try (BusScreen screen = BusScreen.open()) {
            // the dashboard takes part two seconds after it is shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            List<String> written = new ArrayList<>();
            screen.adapter.write(IGNITION);
            assertTrue(UsbAdapter.runUntil(() -> (written.addAll(screen.adapter.written()) || true)
                    && written.containsAll(Arrays.asList(WAKE, DISPLAY_ALT, KEEP_ALIVE, STATUS_QUERY)), 3000));
            // leaving the page before the later queries' first turn (2.2 and 2.7 s) stops them
            screen.page(1);
            UsbAdapter.runUntil(() -> written.addAll(screen.adapter.written()) && false, 2000);
            assertFalse(written.toString(), written.contains(TRUNK_QUERY));
            assertFalse(written.toString(), written.contains(SEAT_QUERY));
        }
    }

    @Test
    public void unlicensedTheIgnitionStartsNoPolling() {
        try (BusScreen screen = BusScreen.open()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.adapter.write(IGNITION);
            UsbAdapter.runUntil(() -> false, 2000);
            List<String> written = screen.adapter.written();
            assertFalse(written.toString(), written.contains(STATUS_QUERY));
            assertFalse(written.toString(), written.contains(WAKE));
        }
    }
}
