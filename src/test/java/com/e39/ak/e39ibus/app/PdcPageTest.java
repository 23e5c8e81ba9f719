package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class PdcPageTest {

    private static final String PDC_ON = "3F 04 60 0C 80 D7";
    // PDC module: front sensors 120, 45, 200, 255 cm, rear sensors without reading
    private static final int[] DISTANCES = {0x60, 0x0D, 0x3F, 0xA0, 0x00, 120, 45, 200, 255, 255, 255, 255, 255, 0x00, 0x00};

    @Test
    public void unlicensedTheWarningButtonOnlySendsItsFrameAndDistancesStayHidden() {
        try (App screen = App.start()) {
            screen.page(2);
            View page = screen.pageView(2);
            // the distances and the keep-alive are licensed parts
            pdcData(DISTANCES);
            page.findViewById(R.id.warning).performClick();
            UsbAdapter.runUntil(() -> false, 900);
            assertEquals(java.util.Collections.singletonList(PDC_ON), screen.adapter.written());
            assertNotEquals("45 cm", text(page, R.id.front_distance_text));
            page.findViewById(R.id.warning).performClick();
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(PDC_ON), 500));
        }
    }

    @Test
    public void lightLoopButtonsSendTheirFramesAndLampFramesLightTheIndicators() {
        try (App screen = App.start()) {
            screen.page(2);
            View page = screen.pageView(2);
            // ignition off (the light module's loop frames are sent while it is off)
            screen.adapter.write(frame("00 05 BF 7A 51 00"));
            // off from the start: wait for the first flags frame taken
            assertTrue(UsbAdapter.runUntil(() -> !IbusCommandHandler.firstFrame && IbusCommandHandler.ignitionOff, 2000));
            page.findViewById(R.id.right_button).performClick();
            page.findViewById(R.id.left_button).performClick();
            java.util.List<String> written = new java.util.ArrayList<>();
            // each loop frame, then its clearing frame when the loop's time is up
            assertTrue(UsbAdapter.runUntil(() -> (written.addAll(screen.adapter.written()) || true)
                    && written.contains("3F 06 00 0C 01 3B 00 0F") && written.contains("3F 06 00 0C 02 3B 00 0C"), 4000));
            assertTrue(written.toString(), written.containsAll(java.util.Arrays.asList("3F 06 00 0C 01 3B 01 0E", "3F 06 00 0C 02 3B 01 0D")));

            // the app's own lamp activation for the light module, left indicator on
            View dashboard = screen.pageView(0);
            screen.adapter.write(frame("3F 0C D0 0C 00 00 00 00 00 00 08 00 00"));
            assertTrue(UsbAdapter.runUntil(() -> dashboard.findViewById(R.id.eyeTurnL) != null
                    && dashboard.findViewById(R.id.eyeTurnL).getVisibility() == View.VISIBLE, 3000));
            assertEquals(View.GONE, dashboard.findViewById(R.id.eyeTurnR).getVisibility());
            // and the PDC page's own
            assertTrue(UsbAdapter.runUntil(() -> page.findViewById(R.id.eyeTurnL).getVisibility() == View.VISIBLE, 3000));
        }
    }

    private static void pdcData(int[] data) {
        // the PDC frame as the bus handler hands it to the page shown
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(StringDecoder.decode(-1241404312659L)).putExtra(StringDecoder.decode(-1945778949203L), data));
        UsbAdapter.runUntil(() -> false, 100);
    }

    private static String text(View page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }
}
