/*
 * Exercises the OBC control page, shown as page 1 through the App helper. Each test clicks the
 * page's buttons and fills in the time picker or text dialog it opens, using Robolectric's dialog
 * shadows. It then checks what was stored in MainActivity.prefs, which frames were written to the
 * fake adapter, and the state of the switches and texts. The two timer-overlap tests first place
 * the other timer through the preferences, then pick timer 1's start through TimerPickerFragment,
 * and expect the pick to be neither stored nor sent.
 */
package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.dashboard.DashboardFragment;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ControlPageTest {

    @Test
    public void timerSpeedLimitAndBusStatusOnTheObcPage() {
        // try-with-resources closes the started app even when an assertion fails.
        try (App screen = App.start()) {
            screen.page(1);
            View page = screen.pageView(1);

            page.findViewById(R.id.rtsLowButton).performClick();
            // Running the looper for 100 ms lets the click's time picker be shown before it is
            // fetched as the latest dialog.
            UsbAdapter.runUntil(() -> false, 100);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(7, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The hour is stored zero-padded: 7 and 30 become "07:30".
            assertEquals("07:30", MainActivity.prefs.getString("Timer1", ""));

            page.findViewById(R.id.speedLimitButton).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("120");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            UsbAdapter.runUntil(() -> false, 100);
            List<String> written = screen.adapter.written();
            // Only membership is checked, so the frames may have been written in any order. The
            // list is the failure message. This frame ends in 07 1E, the hour 7 and minute 30
            // picked above.
            assertTrue(written.toString(), written.contains(frame("3B 06 80 40 0F 07 1E")));
            assertTrue(written.toString(), written.contains(frame("3B 05 80 41 09 04")));
            // The limit of 120 km/h is the last data byte, 0x78.
            assertTrue(written.toString(), written.contains(frame("3B 06 80 40 09 00 78")));
            assertEquals("120 km/h", ((TextView) page.findViewById(R.id.display)).getText().toString());

            // the IKE's timer status, as the bus handler hands it to the page
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                    new Intent(StringDecoder.decode(-8190661397587L))
                            .putExtra(StringDecoder.decode(-7812704275539L), new int[]{0x80, 0x05, 0xE7, 0x2A, 0x00, 0x04, 0x4A}));
            // This lets the local broadcast be delivered and the page redraw before its views are
            // checked.
            UsbAdapter.runUntil(() -> false, 100);
            assertTrue(((CompoundButton) page.findViewById(R.id.timer1Switch)).isChecked());
            assertEquals(View.VISIBLE, page.findViewById(R.id.indicatorImage).getVisibility());
        }
    }

    @Test
    public void speedLimitOutsideTheRangeLeavesAnEmptyFieldThatIsRefused() {
        try (App screen = App.start()) {
            screen.page(1);
            screen.pageView(1).findViewById(R.id.speedLimitButton).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = (EditText) shadowOf(dialog).getView();
            // A value of 300 is outside the accepted range, so the field empties itself as soon as
            // the text is set.
            input.setText("300");
            assertEquals("", input.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            UsbAdapter.runUntil(() -> false, 100);
            // Confirming the empty field only shows the speed_invalid toast.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.speed_invalid), ShadowToast.getTextOfLatestToast());
            // Nothing at all reaches the adapter, and the limit switch stays off.
            assertTrue(screen.adapter.written().isEmpty());
            assertFalse(((CompoundButton) screen.pageView(1).findViewById(R.id.speedLimitSwitch)).isChecked());
        }
    }

    @Test
    public void theLimitSwitchTurnedBackOffWithTheMultiInfoDisplayIsStoredOff() {
        // The flag is static, so the finally block resets it for the tests that follow.
        DashboardFragment.connected = true;
        try (App screen = App.start()) {
            screen.page(1);
            CompoundButton limit = screen.pageView(1).findViewById(R.id.speedLimitSwitch);
            // One click turns the switch on, and it is switched off again while the multi-info
            // display counts as connected.
            limit.performClick();
            assertFalse(limit.isChecked());
            // stored on, the next showing of the page would send the limit's enable frame
            assertFalse(MainActivity.prefs.getBoolean("SwitchLimit", false));
        } finally {
            DashboardFragment.connected = false;
        }
    }

    @Test
    public void timerStartInsideAnotherTimersSlotIsRefused() {
        // Timer 2 runs from 06:00 for 60 minutes, up to 07:00; timer 1 lasts 30 minutes.
        try (App screen = App.start(
                "timer2startfield", "06:00", "timer2durationfield", "60", "timer1durationfield", "30")) {
            // Both timers get the same type value, so their slots lie on the same day.
            MainActivity.prefs.edit().putStringSet("timer1typefield", new HashSet<>(Collections.singleton("2")))
                    .putStringSet("timer2typefield", new HashSet<>(Collections.singleton("2"))).commit();
            // 06:30 falls inside timer 2's slot from 06:00 to 07:00.
            pickTimerOneStart(screen, 6, 30);
            // refused: not stored and no schedule sent (a free slot is stored, then scheduled)
            assertFalse(MainActivity.prefs.contains("timer1startfield"));
            assertTrue(screen.adapter.written().isEmpty());
        }
    }

    @Test
    public void timerStartInsideSundayTimersSlotPastMidnightIsRefusedWhereWeeksStartOnMonday() {
        // The default locale is global to the JVM, so it is saved here and restored in finally.
        Locale locale = Locale.getDefault();
        try (App screen = App.start(
                "timer2startfield", "23:30", "timer2durationfield", "60", "timer1durationfield", "30")) {
            // With the German locale a week starts on Monday, so Sunday's slot from 23:30 plus 60
            // minutes runs over into Monday, up to 00:30.
            Locale.setDefault(Locale.GERMANY);
            // timer 1 on Monday, timer 2 on Sunday from 23:30 to 00:30
            MainActivity.prefs.edit().putStringSet("timer1typefield", new HashSet<>(Collections.singleton("2")))
                    .putStringSet("timer2typefield", new HashSet<>(Collections.singleton("1"))).commit();
            // 00:15 on Monday lies inside the part of Sunday's slot that runs past midnight.
            pickTimerOneStart(screen, 0, 15);
            assertFalse(MainActivity.prefs.contains("timer1startfield"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Timer 1's start picked in its time picker and confirmed. */
    private static void pickTimerOneStart(App screen, int hour, int minute) {
        TimerPickerFragment timer = new TimerPickerFragment();
        Bundle args = new Bundle();
        // This is the preference key the confirmed start is stored under, the key the tests then
        // check is absent.
        args.putString("TimerStart", "timer1startfield");
        args.putInt("timerno", 1);
        timer.setArguments(args);
        timer.show(screen.activity.getFragmentManager(), "TimePicker");
        // The dialog fragment is shown asynchronously, so the looper runs before the dialog is
        // fetched.
        UsbAdapter.runUntil(() -> false, 100);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second run lets the confirmed time be checked, and stored or sent, before the test
        // asserts.
        UsbAdapter.runUntil(() -> false, 100);
    }
}
