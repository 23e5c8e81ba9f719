package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayFragmentTest {

    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void obcPageOpensTheMidEmulatorWhoseButtonsSendAndWhoseLinesShowTheClusterText() {
        app = App.start();
        MainPagerAdapter.secondFragment.getView().findViewById(R.id.limitSettingsButton).performClick();
        DisplayFragment display = (DisplayFragment) app.shown();
        // the session: reset, then the start frame twice
        assertTrue(app.sends("C0 04 BF 02 01 78"));
        assertTrue(app.sends("C0 06 FF 20 08 E0 C0 31"));
        assertTrue(app.sends("C0 06 FF 20 08 E0 C0 31"));

        // button C: press, then release 300 ms later
        display.getView().findViewById(R.id.button_C).performClick();
        assertTrue(app.sends("C0 06 80 31 02 00 02 77"));
        assertTrue(app.sends("C0 06 80 31 02 00 42 37"));
        display.getView().findViewById(R.id.button_Abbrechen).performClick();
        assertTrue(app.sends("C0 06 FF 20 10 E0 C0 29"));
        display.getView().findViewById(R.id.button_Bg1).performClick();
        assertTrue(app.sends("C0 06 FF 20 08 E0 C0 31"));

        // the cluster's text: title lines, a range answer, the button lines
        View view = display.getView();
        app.adapter.write("80 0D C0 23 00 20 52 41 44 49 4F 03 46 4D 17");
        assertTrue(shows(view, R.id.text_Top1, "RADIO\u0003"));
        assertEquals("FM", text(view, R.id.text_Top2));
        app.adapter.write("80 0A C0 24 0F 00 35 35 30 4B 4D 57");
        assertTrue(shows(view, R.id.text_Top2, "550KM"));
        app.adapter.write("80 0C C0 21 00 00 40 01 46 4D 06 41 4D 2D");
        assertTrue(shows(view, R.id.text_Main2, "AM"));
        assertEquals("FM", text(view, R.id.text_Main1));
    }

    @Test
    public void theToggleKeyClearsLinesAndSwitchesTheKeyFramesAsDoesTheClusterType() {
        app = App.start();
        MainPagerAdapter.secondFragment.getView().findViewById(R.id.limitSettingsButton).performClick();
        DisplayFragment display = (DisplayFragment) app.shown();
        View view = display.getView();
        ((TextView) view.findViewById(R.id.text_Main1)).setText("FM");
        ((TextView) view.findViewById(R.id.text_Button1)).setText("AM");
        view.findViewById(R.id.button_K_Alt).performClick();
        assertTrue(app.sends("C0 06 80 31 02 00 0B 7E"));
        assertEquals("", text(view, R.id.text_Main1));
        assertEquals("AM", text(view, R.id.text_Button1));
        view.findViewById(R.id.button_B).performClick();
        assertTrue(app.sends("C0 06 80 31 03 00 01 75"));
        view.findViewById(R.id.button_K_Alt).performClick();
        assertTrue(app.sends("C0 06 80 31 03 00 0B 7F"));
        assertEquals("", text(view, R.id.text_Button1));
        IbusCommandHandler.clusterType = 1;
        try {
            view.findViewById(R.id.button_B).performClick();
            assertTrue(app.sends("C0 06 5B 31 07 00 01 AA"));
        } finally {
            IbusCommandHandler.clusterType = 0;
        }

        // a line of two entries from position 2: an umlaut mapped, a long entry cut to 8
        display.handleMidMessage(new int[]{0x80, 0x14, 0xC0, 0x21, 0x00, 0x00, 0x42, 0x01, 0x41, 0xA4, 0x06,
                0x4B, 0x4C, 0x41, 0x53, 0x53, 0x49, 0x4B, 0x52, 0x41, 0x44, 0x49, 0x4F, 0x00});
        assertEquals("A\u00e4", text(view, R.id.text_Main2));
        assertEquals("KLASSIKR", text(view, R.id.text_Main3));
    }

    @Test
    public void keyPacketsFollowTheModeFlagsAndAnswersAreReadAfterTheirMarker() {
        ButtonController controller = new ButtonController();
        ButtonController.altLayout = false;
        ButtonController.altToggle = false;
        ButtonController.rangeMode = true;
        try {
            // the toggle key flips first, so its own packet carries the range mode byte
            assertEquals("[192, 6, 91, 49, 9, 0, 11, 174]", java.util.Arrays.toString(controller.buildPacket(0x0B, false)));
            assertEquals(0x42, controller.buildPacket(2, true)[6]);
            ButtonController.altLayout = true;
            assertEquals("[192, 6, 128, 49, 1, 32, 11, 93]", java.util.Arrays.toString(controller.buildPacket(0x0B, false)));
        } finally {
            ButtonController.rangeMode = false;
            ButtonController.altLayout = false;
            ButtonController.altToggle = false;
        }
        // the consumption after the 0x03 marker; outside English the decimal point is a comma
        int[] consumption = {0x80, 0x0C, 0xC0, 0x23, 0x00, 0x20, 0x41, 0x03, 0x31, 0x32, 0x2E, 0x35, 0x4C, 0x00};
        assertEquals("12,5", controller.parseResponse(consumption, "Consumption1"));
        assertEquals("12.5", IbusCommandHandler.consumption1Text);
        // a timer answer of type 0x24 is read from its last eight bytes
        int[] timer = {0x80, 0x0E, 0xC0, 0x24, 0x10, 0x00, 0x32, 0x30, 0x37, 0x3A, 0x33, 0x30, 0x50, 0x4D, 0x41};
        assertEquals("07:30", controller.parseResponse(timer, "Timer1"));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shows(View root, int id, String text) {
        return UsbAdapter.runUntil(() -> text(root, id).equals(text), 3000);
    }
}
