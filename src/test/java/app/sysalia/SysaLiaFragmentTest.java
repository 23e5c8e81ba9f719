/*
 * Drives the ride-height fragment inside a running App: it puts the fragment in the container,
 * answers its dialogs through yes(), types heights and a step into fields, and checks the frames
 * the adapter is asked to send. Cluster frames written to the adapter then decide, through the
 * fragment's own updates, whether the height keys stay enabled. lastDeepObdAction reads the
 * broadcasts Robolectric recorded to see which page the fragment asked for. The app field is
 * closed after each test, so each test starts with a fresh App.
 */
package app.sysalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SysaLiaFragmentTest {

    /**
     * Set by each test and closed in close(); it stays null only if App.start() threw, which is
     * why close() checks it.
     */
    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void theRideHeightScreenOpensTheEhcPageSendsHeightsAndAllowsThemOnlyAtAStandstillWithTheEngineOn() {
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SysaLiaFragment()).commit();
        View view = app.shown().getView();
        // Opening the fragment is enough to broadcast the page request, before anything is
        // clicked.
        assertEquals("new_page:EHC", lastDeepObdAction());

        // the first key asks for the start heights: left 120, right 118
        view.findViewById(R.id.uphl).performClick();
        // Confirms the first dialog; the heights dialog it leads to is then the latest one.
        yes();
        AlertDialog heights = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view holds the two edit fields at children 1 and 3.
        LinearLayout fields = (LinearLayout) shadowOf(heights).getView();
        ((EditText) fields.getChildAt(1)).setText("120");
        ((EditText) fields.getChildAt(3)).setText("118");
        yes();
        // Once the dialog is confirmed, the left value on screen takes the entered start height.
        assertEquals("120", ((TextView) view.findViewById(R.id.left_value)).getText().toString());
        ((EditText) view.findViewById(R.id.int_step)).setText("5");
        view.findViewById(R.id.uphl).performClick();
        // 0x7D is 125, the left 120 raised by the step 5, and 0x76 is the right 118, left as it
        // was.
        assertTrue(app.sends("3F 06 AC 41 7D 76 F3 2C"));

        // the cluster's speed and rpm: standing with the engine running, then driving at 40
        app.adapter.write("80 05 BF 18 00 08 2A");
        // the keys are enabled since the start heights: the rpm icon hides on this frame alone
        assertTrue(UsbAdapter.runUntil(() -> view.findViewById(R.id.rpm_icon).getVisibility() == View.GONE, 3000));
        assertTrue(view.findViewById(R.id.uphl).isEnabled());
        app.adapter.write("80 05 BF 18 14 08 3E");
        // Waits up to 3 seconds for the fragment to disable the key after the driving frame.
        assertTrue(UsbAdapter.runUntil(() -> !view.findViewById(R.id.uphl).isEnabled(), 3000));
        assertEquals(View.VISIBLE, view.findViewById(R.id.speed_icon).getVisibility());
    }

    @Test
    public void anEmptyStepSendsNothingAndTheEditedHeightsAreSentAsEntered() {
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SysaLiaFragment()).commit();
        View view = app.shown().getView();
        view.findViewById(R.id.uphl).performClick();
        yes();
        LinearLayout fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(1)).setText("120");
        ((EditText) fields.getChildAt(3)).setText("118");
        yes();
        app.written();
        // the step field cleared: a key sends nothing
        ((EditText) view.findViewById(R.id.int_step)).setText("");
        view.findViewById(R.id.uphl).performClick();
        // The condition is never true, so this waits the full 300 ms and gives a frame time to be
        // written before the check.
        UsbAdapter.runUntil(() -> false, 300);
        // Only the height frame's prefix is matched, so any height frame written after the step
        // was cleared fails the test.
        assertTrue(app.written().stream().noneMatch(f -> f.startsWith("3F 06 AC 41")));
        // both heights edited, left lowered to 110: sent as entered
        ((EditText) view.findViewById(R.id.int_step)).setText("5");
        // Clicking the combined label opens the heights dialog directly, with one confirmation
        // instead of the two the first key needed.
        view.findViewById(R.id.combined_height_label).performClick();
        fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(1)).setText("110");
        yes();
        // 0x6E is 110 and 0x76 is 118: the heights as entered, with no step added even though the
        // step is 5.
        assertTrue(app.sends(App.frame("3F 06 AC 41 6E 76 E4")));
    }

    /**
     * Scans every recorded broadcast in order and keeps the action extra of the last one with the
     * command action, so a later request overrides an earlier one; null when none was sent.
     */
    static String lastDeepObdAction() {
        String action = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("de.example.bmw_deep_obd.Action.Command".equals(intent.getAction())) {
                action = intent.getStringExtra("action");
            }
        }
        return action;
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is true from the start and the limit is zero, so this returns at once
        // instead of waiting for any state.
        UsbAdapter.runUntil(() -> true, 0);
    }
}
