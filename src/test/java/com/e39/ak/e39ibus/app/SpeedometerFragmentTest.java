/*
 * These tests check the gauge screens and the acceleration screen. The gauges are reached by a
 * long press on the music view of the pager's third page. The tests then tap views found by
 * numeric id and check which screen or activity comes up, or they write a bus frame and read the
 * gauges' speeds. The acceleration screen is put into the container directly. The gauge settings
 * are stored before the app starts, either in the default preferences or as key and value pairs to
 * App.start. The @After method closes whatever app the test started.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Objects;

import app.dashboard.DashboardFragment;
import app.dashboard2.SpeedMeasureFragment;
import app.sysalia.SportModeFragment;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerFragmentTest {

    /**
     * Set by each test; close checks it for null, so a test that fails before starting leaves
     * nothing to close.
     */
    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void thePdcPagesLongPressOpensTheGaugesWhoseTapsOpenTheSettingsAndTheTimedRun() {
        // the gauge settings (their defaults are hidden numbers)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_ten_string", "200").putString("key_main_string", "260")
                .putString("key_tick_string", "10").putString("key_width_string", "30").commit();
        app = App.start();
        // thirdFragment is a static of MainPagerAdapter, so it refers to the page of the app just
        // started.
        MainPagerAdapter.thirdFragment.getView().findViewById(R.id.music).performLongClick();
        SpeedometerFragment speedometer = (SpeedometerFragment) app.shown();
        View view = speedometer.getView();
        // These ids are written as numbers rather than R constants; they hold only while the
        // generated ids stay the same.
        view.findViewById(2131296771).performClick();
        // The tap starts an activity instead of changing the fragment; getNextStartedActivity
        // takes its intent from the activity's record.
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ActivityA.class.getName(), settings.getComponent().getClassName());
        // a long press on a gauge changes the layout: the next one has the speed-range run
        view.findViewById(2131296771).performLongClick();
        // The long press swaps in a new SpeedometerFragment, so both the fragment and its view are
        // fetched again; the old view belongs to the replaced layout.
        speedometer = (SpeedometerFragment) app.shown();
        view = speedometer.getView();
        // without the CAN link the run is timed on this screen
        view.findViewById(2131296521).performClick();
        // The tap hides its own button and shows another view in its place.
        assertEquals(View.GONE, view.findViewById(2131296521).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(2131296657).getVisibility());
    }

    @Test
    public void theGaugesSettingsButtonOpensTheGaugesOwnSettings() {
        app = App.start("key_ten_string", "200", "key_main_string", "260", "key_tick_string", "10", "key_width_string", "30");
        MainPagerAdapter.thirdFragment.getView().findViewById(R.id.music).performLongClick();
        app.shown().getView().findViewById(2131296771).performClick();
        // The settings activity is built from the very intent the tap started, so its extras
        // decide which settings it shows.
        ActivityA settings = Robolectric.buildActivity(ActivityA.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the fragment transaction that setup posts; without it,
        // findFragmentById would find nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SportModeFragment.class, settings.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
    }

    @Test
    public void theAccelerationScreenShowsTheGpsSpeed() {
        // The permission and the enabled GPS provider must be in place before the app starts and
        // the screen asks for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app = App.start();
        // the screen the gauges' button swaps in with the CAN link
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SpeedMeasureFragment()).commit();
        app.shown().getView().findViewById(R.id.straight_button_calibrate).performClick();
        // The GPS speed text lives in the dialog that calibrate opens, not in the fragment's view.
        TextView gpsSpeed = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gps_speed);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // 10 m/s: 36 km/h, or 22 mph
        String expected = Objects.equals(DashboardFragment.modeSetting, "km/h") ? "36" : "22";
        // The fix reaches the text only after the looper runs, so it is polled for up to 3000 ms.
        assertTrue(UsbAdapter.runUntil(() -> gpsSpeed.getText().toString().equals(expected), 3000));
    }

    @Test
    public void onTheAccelerationScreenASecondPressCancelsTheWaitAndAnEmptyRangeFieldKeepsTheRange() {
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SpeedMeasureFragment()).commit();
        View screen = app.shown().getView();
        TextView start = screen.findViewById(R.id.straight_button_start);
        start.performClick();
        // The first press turns the label into the platform's cancel string, and the second press
        // turns it back to "Start".
        assertEquals(app.activity.getString(android.R.string.cancel), start.getText().toString());
        start.performClick();
        assertEquals("Start", start.getText().toString());

        TextView range = screen.findViewById(R.id.text_range);
        String before = range.getText().toString();
        screen.findViewById(R.id.button_range).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds a group of fields as its first child, and the first of those
        // fields is the range.
        ViewGroup fields = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming with the field empty leaves the shown range exactly as it was before.
        assertEquals(before, range.getText().toString());
    }

    @Test
    public void ikeSpeedAndRpmMoveTheGauges() {
        Context context = RuntimeEnvironment.getApplication();
        // the gauge settings, the clock's text size and no sweep before the live values
        app = App.start("key_ten_string", "200", "key_main_string", "260", "key_tick_string", "10", "key_width_string", "30",
                context.getString(R.string.key_text_size_clock), "10", context.getString(R.string.key_size_text), "10",
                context.getString(R.string.key_gauge_sweep), false);
        MainPagerAdapter.thirdFragment.getView().findViewById(R.id.music).performLongClick();
        SpeedometerFragment speedometer = (SpeedometerFragment) app.shown();
        // IKE: 100 km/h at 3000 rpm
        app.adapter.write(App.frame("80 05 BF 18 32 1E"));
        // Both gauges are checked in one condition, so the wait goes on until both values have
        // arrived.
        assertTrue(UsbAdapter.runUntil(() -> speedometer.getGaugeOne().getSpeed() == 100
                && speedometer.getGaugeTwo().getSpeed() == 3000, 3000));
    }
}
