/*
 * Feeds a NotificationService with a posted notification, a media session's metadata and
 * distances, and reads the results from the fake adapter's frames and the app's broadcasts. Text
 * and distances reach the car while the MainActivity started by App.start is resumed, and after it
 * is paused a new notification's text must not appear. Static fields on the service are reset
 * before and after, since they outlive the test.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.e39.ak.e39ibus.app.NotificationListener.NotificationService;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static StatusBarNotification posted(String packageName, String text) {
        Notification notification = new Notification();
        // Puts the text under the extras key the service reads and wraps the notification as
        // posted by the given package with id 1 for this process's user.
        notification.extras.putCharSequence(StringDecoder.decode(-244345143200851L), text);
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0);
    }

    /**
     * While MainActivity is shown, a navigation app's notification text goes to the car display;
     * the playing media session's title and artist go out as a media broadcast; distances go to
     * the car in their own frame.
     */
    @Test
    public void navigationNotificationsAndMediaMetadataReachTheCar() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_notifications), true)
                .putBoolean(app.getString(R.string.pref_km), true).commit();
        // A static field, cleared so text kept from another test does not carry over.
        NotificationService.lastMessage = "";
        App running = App.start();
        // The service is created directly, not bound by the system, and its callbacks are called
        // by hand.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        String navigation = StringDecoder.decode(-245384525286483L);
        try {
            service.onNotificationPosted(posted(navigation, "Turn left"));
            // The hex is the posted text's characters, one byte each, looked for anywhere in the
            // written frames.
            assertTrue(UsbAdapter.runUntil(() -> String.join(" ", running.adapter.written()).contains(
                    "54 75 72 6E 20 6C 65 66 74"), 5000));
            assertTrue(NotificationService.notified);

            MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
            // A controller for a new session is added to the session manager, and firing a
            // metadata change on it makes the service send the media broadcast.
            shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
            shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder()
                    .putString(StringDecoder.decode(-230141686352979L), "Song")
                    .putString(StringDecoder.decode(-230287715241043L), "Band").build());
            assertTrue(UsbAdapter.runUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), 5000));
            // The media broadcast is the latest one; its action and its title and artist extras
            // are checked.
            Intent media = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(StringDecoder.decode(-230274830339155L), media.getAction());
            assertEquals("Song", media.getStringExtra(StringDecoder.decode(-230012837334099L)));
            assertEquals("Band", media.getStringExtra(StringDecoder.decode(-230695737134163L)));

            // distances to the car: under 100 in units, under 1000 in tens, beyond that none
            service.sendDistance(47);
            service.sendDistance(250);
            service.sendDistance(1500);
            List<String> distances = new ArrayList<>();
            // Keeps only the distance frames from each call to written().
            Runnable collect = () -> running.adapter.written().stream().filter(frame -> frame.startsWith("3B 05 80 44")).forEach(distances::add);
            assertTrue(UsbAdapter.runUntil(() -> {
                collect.run();
                return distances.size() >= 2;
            }, 5000));
            // and nothing for the third
            UsbAdapter.runUntil(() -> false, 200);
            collect.run();
            assertEquals(List.of("3B 05 80 44 01 47 BC", "3B 05 80 44 09 25 D6"), distances);

            // in the background nothing goes to the car
            running.controller.pause();
            service.onNotificationPosted(posted(navigation, "Turn right"));
            UsbAdapter.runUntil(() -> false, 300);
            // The hex of Turn right must not appear in any written frame.
            assertTrue(!String.join(" ", running.adapter.written()).contains("54 75 72 6E 20 72 69 67 68 74"));
        } finally {
            // Resets the static flag set by the first notification, even when an assert fails.
            NotificationService.notified = false;
            running.close();
        }
    }
}
