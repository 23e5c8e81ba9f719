/*
 * Robolectric tests of DashboardFragment, each opening it through dashboard() and then driving it
 * with a shadow linear-acceleration sensor, a TpmsMonitor frame broadcast or a click, and reading
 * its text views back. The App is kept in a field so close() can shut it after every test,
 * including ones that fail midway.
 */
package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.ActivityA;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import app.sysalia.TpmsMonitor;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    App app;

    @After
    public void close() {
        // app stays null if App.start throws, and close must not fail on top of that.
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void gForcesFollowThePhonesSensorTyresTheTpmsDataAndATapOpensTheTpmsSettings() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acceleration = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(acceleration);
        View view = dashboard();

        // lateral 2.5 m/s², longitudinal 1.2 m/s²
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acceleration, new float[]{0f, 2.5f, 1.2f}).build());
        // The third axis, 1.2, feeds the X field and its negated twin, and the second, 2.5, feeds
        // Y; the first axis is not checked.
        assertEquals("1.2", text(view, R.id.accelerationX));
        assertEquals("-1.2", text(view, R.id.accelerationXNeg));
        assertEquals("2.5", text(view, R.id.accelerationY));

        // a front-left tyre at 230 kPa and 25 °C, as the TPMS receiver's frames bring it
        new TpmsMonitor(app.activity).broadcastFrame(new byte[]{0x55, (byte) 0xAA, 0x0A, 0x00, 67, 75, 0x00, 0x00});
        TextView frontLeft = view.findViewById(R.id.tyrePressureA);
        // By default 230 kPa shows as 2.30 bar, with two decimals and the temperature on a second
        // line. The text does not change at once, so runUntil polls for up to 3000 ms and
        // assertTrue fails the test on timeout.
        assertTrue(UsbAdapter.runUntil(() -> frontLeft.getText().toString().equals("2.30 bar\n25 \u00b0C"), 3000));

        frontLeft.performClick();
        // A click on a tyre field starts ActivityA with TPMS_SETTINGS set; the shadow's record of
        // started activities shows it.
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ActivityA.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("TPMS_SETTINGS", false));
    }

    @Test
    public void aTyreAtNormalPressureInKpaStaysWhite() {
        View view = dashboard("settings_tpms_pressureUnits_key", "kPa");

        // 230 kPa at 25 °C, inside the default limits of 180 to 300 kPa
        new TpmsMonitor(app.activity).broadcastFrame(new byte[]{0x55, (byte) 0xAA, 0x0A, 0x00, 67, 75, 0x00, 0x00});
        TextView frontLeft = view.findViewById(R.id.tyrePressureA);
        assertTrue(UsbAdapter.runUntil(() -> frontLeft.getText().toString().equals("230.0 kPa\n25 \u00b0C"), 3000));
        // With kPa chosen, the same frame reads 230.0 kPa with one decimal, and white text marks a
        // pressure inside the limits.
        assertEquals(Color.WHITE, frontLeft.getCurrentTextColor());
    }

    @Test
    public void aPeakRecordedThisRunIsKeptThroughAUnitChange() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acceleration = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(acceleration);
        View view = dashboard();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acceleration, new float[]{0f, 2.5f, 1.2f}).build());
        assertEquals("2.5", text(view, R.id.maxAccelerationY));
        // m/s² to G: 2.5 / 9.81
        view.findViewById(R.id.unitLabel).performClick();
        // 2.5 / 9.81 is 0.2548, shown to one decimal as 0.3, so the peak is converted rather than
        // reset when the unit changes.
        assertEquals("0.3", text(view, R.id.maxAccelerationY));
    }

    /** The app started with the settings, the dashboard shown and its first dialog closed. */
    private View dashboard(Object... settings) {
        app = App.start(settings);
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DashboardFragment()).commit();
        View view = app.shown().getView();
        // getLatestAlertDialog returns null when no dialog was shown, so this line relies on the
        // dashboard opening one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return view;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
