/*
 * Tests the dashboard page, page 0 of the app, as data reaches it. IKE and GM frames are written
 * to the fake adapter, and local broadcasts and preferences are set while the app runs. The tests
 * then check the layout and background chosen by settings, the bars, texts and icons the frames
 * update, and the notifications the page posts. Static state is reset or restored around the tests
 * that depend on it: IbusCommandHandler.displayMode and DashboardFragment's startedThread flag.
 * One test also checks that the page's broadcast receiver is registered once across a pause in
 * multi-window mode and removed on close.
 */
package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.dashboard.DashboardFragment;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class DashboardPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "land")
    public void displayModeChoosesTheLayoutAndTheSettingsItsBackground() {
        // displayMode is static, so the previous value is saved and restored in finally.
        int mode = IbusCommandHandler.displayMode;
        // the settings' display type 6: the two-item grid
        IbusCommandHandler.displayMode = 6;
        // The background preference is an ARGB int, and the page is expected to show the same
        // colour unchanged.
        try (App screen = App.start(app.getString(R.string.key_dash_background_color), 0xFF203040)) {
            View page = screen.pageView(0);
            assertEquals(2, ((GridView) page.findViewById(R.id.grid_view)).getAdapter().getCount());
            assertEquals(0xFF203040, ((ColorDrawable) page.getBackground()).getColor());
        } finally {
            IbusCommandHandler.displayMode = mode;
        }
    }

    @Test
    public void engineSpeedFromTheBusMovesTheRpmBars() {
        try (App screen = App.start()) {
            View page = screen.pageView(0);
            ProgressBar rpm = page.findViewById(R.id.bar_one);
            // IKE: 100 km/h, 3000 rpm; the bars show it against the 6500 rpm scale
            screen.adapter.write(frame("80 05 BF 18 32 1E"));
            // 3000 / 6500 is 46.15 %, shown as progress 46 on both bars.
            assertTrue(UsbAdapter.runUntil(() -> rpm.getProgress() == 46, 3000));
            assertEquals(46, ((ProgressBar) page.findViewById(R.id.aux_progress_bar)).getProgress());
        }
    }

    @Test
    public void ikeFramesShowSpeedCoolantAndOdometer() {
        try (App screen = App.start()) {
            View page = screen.pageView(0);
            // IKE: 100 km/h at 3000 rpm; outside 12, coolant 80 C; odometer 500 km
            screen.adapter.write(frame("80 05 BF 18 32 1E"));
            assertTrue(UsbAdapter.runUntil(() -> "100".equals(text(page, R.id.distance_view)), 3000));
            // 0x0C = 12 outside and 0x50 = 80 for coolant.
            screen.adapter.write(frame("80 06 BF 19 0C 50 00"));
            assertTrue(UsbAdapter.runUntil(() -> "80".equals(text(page, R.id.avg_value_text)), 3000));
            // F4 01 read low byte first is 0x01F4 = 500 km.
            screen.adapter.write(frame("80 0A BF 17 F4 01 00 00 00 00 00"));
            assertTrue(UsbAdapter.runUntil(() -> "500".equals(text(page, R.id.coolant_label_value)), 3000));
        }
    }

    @Test
    public void aDoorFrameRedrawsTheStatusIcons() {
        try (App screen = App.start()) {
            ImageView door = screen.pageView(0).findViewById(R.id.imageView);
            // GM: ignition on, driver's door open
            screen.adapter.write(frame("00 05 BF 7A 41 00"));
            // The drawable appears asynchronously, so the check waits until one is set and was
            // created from status_m1_s1_on.
            assertTrue(UsbAdapter.runUntil(() -> door.getDrawable() != null
                    && shadowOf(door.getDrawable()).getCreatedFromResId() == R.drawable.status_m1_s1_on, 3000));
        }
    }

    @Test
    public void aReadingConvertedToTheThirdUnitIsScaledOnce() {
        try (App screen = App.start(StringDecoder.decode(-191263642389587L), true)) {
            View page = screen.pageView(0);
            // the third unit, chosen in the settings while the app runs
            MainActivity.prefs.edit().putString(app.getString(R.string.key_conversion_type), StringDecoder.decode(-190971584613459L)).commit();
            // Both extras carry "2", and the page scales the reading in the unit chosen just
            // above.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(StringDecoder.decode(-13778413849683L))
                    .putExtra(StringDecoder.decode(-190378879126611L), "2").putExtra(StringDecoder.decode(-191186332978259L), "2"));
            // 2 x 17.9 = 35.8, shown as 35
            assertTrue(UsbAdapter.runUntil(() -> "35".equals(text(page, R.id.label_v)), 3000));
        }
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing, so a polling comparison
     * just fails and retries.
     */
    private static String text(View page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    @Test
    public void theWarningIsPostedOnTheChannelTheAppCreated() {
        // the page posts its warnings on its first showing in a process (the hidden texts it compares
        // the message with leave it never empty)
        ReflectionHelpers.setStaticField(DashboardFragment.class, "startedThread", false);
        try (App screen = App.start()) {
            ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
            List<Notification> warnings = new ArrayList<>();
            // addAll returns true only when it added something, so the wait ends on the first poll
            // that finds a warning notification.
            assertTrue(UsbAdapter.runUntil(() -> warnings.addAll(manager.getAllNotifications().stream().filter(posted ->
                    String.valueOf(posted.extras.get(Notification.EXTRA_TEXT)).startsWith(app.getString(R.string.car_warnings))).collect(Collectors.toList())), 3000));
            // The warning's channel id has to be one of the channels registered with the
            // notification manager.
            assertTrue(manager.getNotificationChannels().stream().anyMatch(channel -> channel.getId().equals(warnings.get(0).getChannelId())));
        }
    }

    @Test
    public void inMultiWindowModeThePageListensOnceAfterAPauseAndNotOnceItIsGone() {
        App screen = App.start();
        // This is the fragment's own receiver instance, used as the key in LocalBroadcastManager's
        // registration map.
        Object dataReceiver = ReflectionHelpers.getField(screen.pageFragment(0), "dataReceiver");
        shadowOf(screen.activity).setInMultiWindowMode(true);
        // Pausing and resuming in multi-window mode must not leave a second registration of the
        // same receiver.
        screen.controller.pause().resume();
        // mReceivers maps each registered receiver to its list of registrations.
        Map<Object, List<?>> listening = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        // Exactly one registration is left after the pause and resume.
        assertEquals(1, listening.get(dataReceiver).size());
        screen.close();
        // Closing the app removes the receiver completely.
        assertFalse(listening.containsKey(dataReceiver));
    }

    @Test
    public void aLowRearRightTyreIsWarnedOfByItsOwnName() {
        // Cleared for the same reason as in the channel test: the warnings are posted only on the
        // page's first showing.
        ReflectionHelpers.setStaticField(DashboardFragment.class, "startedThread", false);
        // the rear right tyre's pressure warning on, its reading at 100, no text of its own
        try (App screen = App.start(StringDecoder.decode(-197255121767507L) + "tireRR", true,
                "tireRR" + StringDecoder.decode(-197280891571283L), "100", "tireRR" + StringDecoder.decode(-196877164645459L), "")) {
            ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
            List<String> warnings = new ArrayList<>();
            assertTrue(UsbAdapter.runUntil(() -> warnings.addAll(manager.getAllNotifications().stream().map(posted ->
                    String.valueOf(posted.extras.get(Notification.EXTRA_TEXT))).filter(text -> text.startsWith(app.getString(R.string.car_warnings))).collect(Collectors.toList())), 3000));
            // With no text of its own, the tyre is named by the rear-right string.
            assertTrue(warnings.get(0), warnings.get(0).contains(app.getString(R.string.car_rear_right)));
            // The battery string is absent, so only this tyre's warning is in the text.
            assertFalse(warnings.get(0), warnings.get(0).contains(app.getString(R.string.car_battery)));
        }
    }
}
