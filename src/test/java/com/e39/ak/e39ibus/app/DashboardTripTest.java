/*
 * Drives the dashboard's first page in a started app: long presses on two labels and the trip
 * dialog's reset button must each put a frame on the adapter within a second. The trip dialog must
 * show the trip B distance, which App.start seeds from its key/value pairs before the page is
 * read.
 */
package com.e39.ak.e39ibus.app;

import static com.e39.ak.e39ibus.app.testing.App.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTripTest {

    /**
     * Resolves the preference keys from string resources, so the seeded values land under the same
     * keys the app reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tripAndReminderResetsGoToTheBusAndTheTripShowsItsFigures() {
        // trip B as the trip counter keeps it: 123 km, 25 h 1 min, 88 km/h; the clock text size set
        try (App screen = App.start(app.getString(R.string.key_text_size_clock), "10", app.getString(R.string.key_trip_b_distance), 123,
                app.getString(R.string.key_trip_b_time), "90060000", app.getString(R.string.key_trip_b_start), "0",
                app.getString(R.string.key_trip_b_speed), 88)) {
            View page = screen.pageView(0);

            page.findViewById(R.id.label_v).performLongClick();
            // runUntil returns false once 1000 ms pass without the frame, so a send that is
            // missing or late fails the assertion.
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(frame("3B 05 80 41 04 10")), 1000));
            page.findViewById(R.id.text_range).performLongClick();
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(frame("3B 05 80 41 0A 10")), 1000));

            page.findViewById(R.id.average_label).performClick();
            // The click opens an AlertDialog, and the latest one is the trip dialog, whose views
            // are looked up on the dialog itself.
            AlertDialog trip = ShadowAlertDialog.getLatestAlertDialog();
            // Only the prefix is compared, so the unit or formatting after the seeded 123 may
            // change without failing.
            assertTrue(((TextView) trip.findViewById(R.id.trip_distance)).getText().toString().startsWith("123"));
            trip.findViewById(R.id.trip_reset_button).performClick();
            assertTrue(UsbAdapter.runUntil(() -> screen.adapter.written().contains(frame("3B 05 80 41 05 10")), 1000));
            // The reset also stores 0 under txt_rem2Val; the -1 default makes an absent key fail.
            assertEquals(0, MainActivity.prefs.getInt(app.getString(R.string.txt_rem2Val), -1));
        }
    }
}
