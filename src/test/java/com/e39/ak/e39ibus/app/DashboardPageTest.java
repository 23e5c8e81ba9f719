package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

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
import java.util.stream.Collectors;

import app.dashboard.DashboardFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "land")
    public void displayModeChoosesTheLayoutAndTheSettingsItsBackground() {
        int mode = IbusCommandHandler.displayMode;
        // the settings' display type 6: the two-item grid
        IbusCommandHandler.displayMode = 6;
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
            assertTrue(UsbAdapter.runUntil(() -> rpm.getProgress() == 46, 3000));
            assertEquals(46, ((ProgressBar) page.findViewById(R.id.aux_progress_bar)).getProgress());
        }
    }

    @Test
    public void theWarningIsPostedOnTheChannelTheAppCreated() {
        // the page posts its warnings on its first showing in a process (the hidden texts it compares
        // the message with leave it never empty)
        ReflectionHelpers.setStaticField(DashboardFragment.class, "startedThread", false);
        try (App screen = App.start()) {
            ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
            List<Notification> warnings = new ArrayList<>();
            assertTrue(UsbAdapter.runUntil(() -> warnings.addAll(manager.getAllNotifications().stream().filter(posted ->
                    String.valueOf(posted.extras.get(Notification.EXTRA_TEXT)).startsWith(app.getString(R.string.car_warnings))).collect(Collectors.toList())), 3000));
            assertTrue(manager.getNotificationChannels().stream().anyMatch(channel -> channel.getId().equals(warnings.get(0).getChannelId())));
        }
    }
}
