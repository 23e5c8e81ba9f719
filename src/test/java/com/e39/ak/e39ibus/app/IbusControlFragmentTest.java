/*
 * Covers the CD changer remote end to end, then its status decoding in isolation. The first test
 * starts the app and lets the changer announce itself, which starts the status polls. It then
 * opens the remote from the OBC page, checks the frame each key sends, and checks how a changer
 * status frame changes the text and the play icon. The second test calls CdChangerController's
 * setters on raw status bytes; statusBit1Set is a static flag, while discPresent and highBitSet
 * belong to the instance.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IbusControlFragmentTest {

    /**
     * Only the end-to-end test starts an app; the After method skips null.
     */
    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void theObcPageOpensTheCdChangerRemoteWhoseKeysSendAndWhichShowsTheChangerStatus() {
        app = App.start();
        // the changer's first frame starts the status polls
        app.adapter.write("18 04 FF 02 01 E0");
        // The changer's announce frame must be answered by a poll addressed back to the changer.
        assertTrue(app.sends("68 03 18 01 72"));
        MainPagerAdapter.secondFragment.getView().findViewById(R.id.controlSettingsButton).performClick();
        View view = app.shown().getView();
        // on opening: stop, then intro off
        assertTrue(app.sends("68 05 18 38 00 00 4D"));
        assertTrue(app.sends("68 05 18 38 03 00 4E"));
        TextView status = view.findViewById(R.id.status_text_view);
        view.findViewById(R.id.btn_I).performClick();
        assertTrue(app.sends("68 05 18 38 06 01 4A"));

        // the changer's status: playing, all six discs, disc 2 track 12
        app.adapter.write("18 0A 68 39 02 09 00 3F 00 02 12 67");
        // Disc 2 and track 0x12 become "CD 2-12"; the status view updates within 3 s.
        assertTrue(UsbAdapter.runUntil(() -> status.getText().toString().equals("CD 2-12"), 3000));
        ImageButton play = view.findViewById(R.id.btn_play);
        // While the changer reports playing, the play button shows the pause icon, checked through
        // the drawable's source resource id.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.btn_III).performClick();
        assertTrue(app.sends("68 05 18 38 06 03 48"));

        play.performClick();
        assertTrue(app.sends("68 05 18 38 02 00 4F"));
        view.findViewById(R.id.btn_repeat).performClick();
        assertTrue(app.sends("68 05 18 38 0A 01 46"));
        view.findViewById(R.id.btn_reset).performClick();
        assertTrue(app.sends("68 05 18 38 0A 00 47"));
        view.findViewById(R.id.btn_rescan).performClick();
        assertTrue(app.sends("68 05 18 38 08 01 44"));
        view.findViewById(R.id.btn_skip).performClick();
        assertTrue(app.sends("68 05 18 38 01 00 4C"));
        View back = view.findViewById(R.id.btn_back);
        // Back is driven by touch events because it sends on press and again on release. The
        // release frame equals the "intro off" frame sent on opening.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(app.sends("68 05 18 38 04 01 48"));
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(app.sends("68 05 18 38 03 00 4E"));
    }

    @Test
    public void statusBytesAreReadAsTheChangerCodesThem() {
        CdChangerController changer = new CdChangerController();
        // the track's hex digits read as decimal, one digit padded
        assertEquals("CD 3-07", changer.setDiscTrack(3, 0x07));
        // The track byte's hex digits are read as a decimal number: 0x19 gives 19, and 0x07 gives
        // 7, padded to "07".
        assertEquals("CD 1-19", changer.setDiscTrack(1, 0x19));
        // a hex letter is no digit
        assertThrows(NumberFormatException.class, () -> changer.setDiscTrack(1, 0x1A));
        changer.setDiscPresence(0x25);
        // 0x25 is binary 100101, so bits 0, 2 and 5 mark discs 1, 3 and 6 present.
        assertArrayEquals(new boolean[]{true, false, true, false, false, true}, changer.discPresent);
        changer.setStatusBit1(0x12);
        assertTrue(CdChangerController.statusBit1Set);
        changer.setStatusBit1(0x03);
        // The flag follows each call rather than latching: 0x12 sets it and 0x03 clears it.
        assertFalse(CdChangerController.statusBit1Set);
        changer.setHighBit(0x02);
        assertFalse(changer.highBitSet);
        changer.setHighBit(0x2F);
        assertTrue(changer.highBitSet);
    }
}
