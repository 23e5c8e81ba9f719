package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class CdChangerTest {

    /**
     * The CD changer's first frame starts the status polls; the CD remote screen stops the changer
     * when shown, shows the disc and track it reports, and its buttons send disc, track and play
     * commands.
     */
    @Test
    public void theCdRemoteDrivesTheChangerAndShowsItsStatus() {
        CdChangerController.timerStarted = false;
        CdChangerController.statusBit1Set = false;
        App running = App.start();
        List<String> written = new ArrayList<>();
        // everything the app wrote since the start, waiting for the frames
        Function<List<String>, Boolean> sent = frames -> UsbAdapter.runUntil(() -> {
            written.addAll(running.adapter.written());
            return written.containsAll(frames);
        }, 5000);
        running.adapter.write("18 04 FF 02 01 E0");
        assertTrue(sent.apply(List.of("68 03 18 01 72")));

        MainTabsFragment.viewPager.setCurrentItem(MainTabsFragment.secondaryPage);
        UsbAdapter.runUntil(() -> false, 200);
        MainPagerAdapter.secondFragment.getView().findViewById(R.id.controlSettingsButton).performClick();
        assertTrue(sent.apply(List.of("68 05 18 38 00 00 4D")));

        running.adapter.write("18 0A 68 39 02 00 00 3F 00 01 05 7A");
        assertTrue(UsbAdapter.runUntil(() -> "CD 1-05".equals(statusText(running)), 5000));

        running.activity.findViewById(R.id.btn_II).performClick();
        running.activity.findViewById(R.id.btn_skip).performClick();
        running.activity.findViewById(R.id.btn_play).performClick();
        assertTrue(sent.apply(List.of("68 05 18 38 06 02 49", "68 05 18 38 01 00 4C", "68 05 18 38 02 00 4F")));
        running.close();
    }

    private static String statusText(App running) {
        IbusControlFragment screen = (IbusControlFragment) running.activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return screen.statusText.getText().toString();
    }

    /**
     * The track's hex digits read as a decimal number, padded to two digits; a hex letter fails.
     * Bit n of the presence byte marks disc n + 1; the status bit is the second hex digit 2.
     */
    @Test
    public void discTrackPresenceAndStatusAreReadFromTheirBytes() {
        CdChangerController changer = new CdChangerController();
        assertEquals("CD 2-07", changer.setDiscTrack(2, 0x07));
        assertEquals("CD 1-12", changer.setDiscTrack(1, 0x12));
        assertThrows(NumberFormatException.class, () -> changer.setDiscTrack(1, 0x1A));
        changer.setDiscPresence(0x45);
        assertArrayEquals(new boolean[]{true, false, true, false, false, false}, changer.discPresent);
        changer.setStatusBit1(0x12);
        assertTrue(CdChangerController.statusBit1Set);
        changer.setStatusBit1(0x03);
        assertFalse(CdChangerController.statusBit1Set);
    }
}
