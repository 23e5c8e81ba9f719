/*
 * Drives the bus log screen in Robolectric with debug logging switched on, feeding a raw frame in
 * through the test adapter and typing frames into the edit dialog. Received lines are checked for
 * a year prefix and spaceless hex, typed frames for what reaches the bus, and the edit dialog's
 * history list for replaying the last frame. The static debug flag is shared with the app, so
 * close resets it after each test.
 */
package app.diagnostics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BusLogFragmentTest {

    App app;

    @After
    public void close() {
        IbusCommandHandler.debugEnabled = false;
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void busLinesAreLoggedWithTheirTimeAndTypedFramesSentAndKept() {
        // debug mode (nothing in the app turns it on: the test does)
        IbusCommandHandler.debugEnabled = true;
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new BusLogFragment()).commit();
        BusLogFragment log = (BusLogFragment) app.shown();
        ListView lines = log.getView().findViewById(R.id.list_log);
        // Counts the entries already in the list before the frame arrives, so the new line is
        // expected at this index.
        int counters = lines.getAdapter().getCount();
        app.adapter.write("68 05 18 38 00 00 4D");
        assertTrue(UsbAdapter.runUntil(() -> lines.getAdapter().getCount() == counters + 1, 3000));
        String line = lines.getAdapter().getItem(counters).toString();
        assertTrue(line, line.startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        // 68 05 18 38 00 00 4D is well formed: 05 counts the five bytes after it, and 4D is the
        // XOR of the bytes before it.
        assertTrue(line, line.endsWith("6805183800004D"));

        // a typed frame gets its length and checksum; an odd one is refused
        type(log, "3F0");
        type(log, "3F00D00C0000");
        // Of the typed bytes 3F 00 D0 0C 00 00, the second becomes 04, the count of bytes after
        // it, and the last becomes E7, the XOR of 3F, 04, D0, 0C and 00. The empty queue checked
        // next shows that 3F0 sent nothing.
        assertTrue(app.sends("3F 04 D0 0C 00 E7"));
        assertTrue(app.written().isEmpty());
        log.getView().findViewById(R.id.btn_edit_cmd).performClick();
        // The edit dialog's view is a ScrollView whose LinearLayout holds the history list as its
        // first child.
        ListView history = (ListView) ((LinearLayout) ((ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).getChildAt(0);
        // Only the accepted frame sits at the top of the history; the odd-length one is not there.
        assertEquals("3F00D00C0000", history.getAdapter().getItem(0));
        // from the history list again
        shadowOf(history).performItemClick(0);
        assertTrue(app.sends("3F 04 D0 0C 00 E7"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    static void type(BusLogFragment log, String frame) {
        log.getView().findViewById(R.id.btn_edit_cmd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText(frame);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UsbAdapter.runUntil(() -> true, 0);
    }
}
