/*
 * Checks that each DSP control puts its frame on the bus: one test opens the DSP screen, moves the
 * equalizer, room/echo and tone controls and waits for each expected frame. A second test feeds a
 * DSP data frame in and reads back the views and the stored echo. A third calls the IbusCommands
 * frame builders directly. Pages come from the pager's child fragment manager by tag, so a page
 * must already be selected before page() can find it.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.equalizer.EqualizerFragment;
import app.equalizer.RoomEchoFragment;
import app.ibus2.IbusCommands;

@RunWith(RobolectricTestRunner.class)
public class DspTabsFragmentTest {

    /**
     * Set by open(); the After method closes it only when a test started one, and the builder test
     * starts none.
     */
    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * The DSP screen swapped in as the dashboard's long press does (without a licence the press is
     * locked: DashboardIconTest).
     */
    DspTabsFragment open() {
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DspTabsFragment()).commit();
        // shown() hands back the fragment now in the container, here the DSP screen just
        // committed.
        return (DspTabsFragment) app.shown();
    }

    @Test
    public void theDspPagesSendEachControlsFrameToTheDsp() {
        open();
        EqualizerFragment equalizer = (EqualizerFragment) page(0);
        // memo 1, the stored default, selected again on opening
        assertTrue(app.sends("3B 04 6A 34 2C 4D"));
        // 80 Hz to 65: band G, memo 1, level code 3
        ((SeekBar) equalizer.getView().findViewById(R.id.seek80Hz)).setProgress(13);
        // Progress maps to level times five: progress 13 gives 65 here, and progress 17 reads back
        // as 85 in the data test.
        assertTrue(app.sends("3B 05 6A 34 14 03 77"));
        // volume slider from the stored 40 to 45: one step of 5 up
        ((SeekBar) equalizer.getView().findViewById(R.id.seekBar)).setProgress(45);
        assertTrue(app.sends("68 04 6A 32 51 65"));
        equalizer.getView().findViewById(R.id.DSPbutton).performClick();
        // Item 1 is the dialog's second entry; picking it must send a memo frame that differs from
        // the opening one only in its selector byte.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(app.sends("3B 04 6A 34 2A 4B"));
        equalizer.getView().findViewById(R.id.source).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(app.sends("68 04 6A 36 A0 90"));
        // reset: three polls, then the init burst
        equalizer.getView().findViewById(R.id.reset).performClick();
        assertTrue(app.sends("3B 03 6A 01 53"));
        // Only one of the three polls and one frame of the init burst are awaited, so the other
        // frames may change without failing.
        assertTrue(app.sends("68 04 6A 36 AF 9F"));

        // viewPager is static; selecting an item creates that page, which page() then finds by its
        // tag.
        DspTabsFragment.viewPager.setCurrentItem(1);
        RoomEchoFragment room = (RoomEchoFragment) page(1);
        room.roomSeekBar.setProgress(3);
        assertTrue(app.sends("3B 05 6A 34 94 03 F7"));
        room.echoSeekBar.setProgress(4);
        assertTrue(app.sends("3B 05 6A 34 94 24 D0"));
        DspTabsFragment.viewPager.setCurrentItem(2);
        Fragment tone = page(2);
        ((SeekBar) tone.getView().findViewById(R.id.seekBar3)).setProgress(10);
        assertTrue(app.sends("68 04 6A 36 45 75"));
        ((SeekBar) tone.getView().findViewById(R.id.seekBar5)).setProgress(11);
        assertTrue(app.sends("68 04 6A 36 94 A4"));
        ((SeekBar) tone.getView().findViewById(R.id.seekBar7)).setProgress(12);
        assertTrue(app.sends("68 04 6A 36 D3 E3"));
        ((SeekBar) tone.getView().findViewById(2131297300)).setProgress(13);
        assertTrue(app.sends("68 04 6A 36 72 42"));
    }

    @Test
    public void dspDataSetsTheMemoAndBandsAndTheRoomPageRestoresWithoutSending() {
        open();
        EqualizerFragment equalizer = (EqualizerFragment) page(0);
        // Waits for the memo frame sent on opening without asserting it, before the data frame is
        // applied.
        app.sends("3B 04 6A 34 2C 4D");
        // preset 2, room 5, echo 38 (stored less 32), 80 Hz code 7 (85)
        equalizer.applyDspData(new int[]{0x6A, 0x10, 0xFF, 0x35, 2, 5, 38, 7, 0, 0, 0, 0, 0, 0});
        // This is the same zero-length run that page() makes, with a condition already true, so
        // pending UI work can settle before the views are read.
        UsbAdapter.runUntil(() -> true, 0);
        assertEquals(app.activity.getString(R.string.dsp_preset2), ((TextView) equalizer.getView().findViewById(R.id.DSPmemo)).getText().toString());
        SeekBar band = equalizer.getView().findViewById(R.id.seek80Hz);
        assertFalse(band.isEnabled());
        // Code 7 gives 85, and at five per step that is progress 17; the band is also locked while
        // DSP data drives it.
        assertEquals(17, band.getProgress());
        // The data carries echo 38, and 38 less 32 gives the stored 6.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("echo", 0));
        // the room page takes the stored values on selection, sending nothing
        DspTabsFragment.viewPager.setCurrentItem(1);
        RoomEchoFragment room = (RoomEchoFragment) page(1);
        assertEquals(5, room.roomSeekBar.getProgress());
        assertEquals(6, room.echoSeekBar.getProgress());
        // Selecting the room page restores room 5 and echo 6 from storage and writes nothing to
        // the adapter.
        assertTrue(app.written().isEmpty());
    }

    @Test
    public void stepFramesCodeTheStepInTheHighNibbleAndTheDirectionInTheLow() {
        // Step 5 up gives 0x52: 5 in the high nibble and 2 for up in the low nibble. Step 15 down
        // gives 0xF1, with 1 for down.
        assertArrayEquals(new int[]{0x68, 0x04, 0x6A, 0x32, 0x52, 0x66}, IbusCommands.buildStepFrame(5, true));
        assertArrayEquals(new int[]{0x68, 0x04, 0x6A, 0x32, 0xF1, 0xC5}, IbusCommands.buildStepFrame(15, false));
        // out of the table: a step of 1
        assertArrayEquals(new int[]{0x68, 0x04, 0x6A, 0x32, 0x11, 0x25}, IbusCommands.buildStepFrame(16, false));
        // 50 is the band's middle, code 0; the memo adds to the band byte
        assertArrayEquals(new int[]{0x3B, 0x05, 0x6A, 0x34, 0x16, 0x00, 0x76}, IbusCommands.buildLevelFrameG(50, 3));
        // The band byte is 0x13 plus the memo: memo 1 gives 0x14 and memo 3 gives 0x16. Level 0
        // codes as 0x1A, and level 50 codes as 0x00.
        assertArrayEquals(new int[]{0x3B, 0x05, 0x6A, 0x34, 0x14, 0x1A, 0x6E}, IbusCommands.buildLevelFrameG(0, 1));
    }

    static Fragment page(int index) {
        UsbAdapter.runUntil(() -> true, 0);
        // The tag "android:switcher:<pager id>:<index>" is how FragmentPagerAdapter names its
        // pages; the lookup gives null until that page exists.
        return DspTabsFragment.childFragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }
}
