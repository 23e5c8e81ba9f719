/*
 * Checks the bus log's send-log flow from start to finish: the storage permission is granted, the
 * feedback dialog is filled in, and the upload goes to a local receiving server whose address is
 * passed in the log.upload.url system property. One test checks that an empty message keeps the
 * dialog open and sends nothing, then that the posted body carries the diagnostic report file, the
 * sender as name<email>, and the message. The other points the upload at a closed address and
 * expects the progress dialog to close and the upload_error toast to appear. Each test clears the
 * property in finally so it does not carry over into other tests.
 */
package app.diagnostics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.ServerStandIn;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void sentLogArrivesAtTheUploadAddress() throws Exception {
        try (ServerStandIn receiver = ServerStandIn.receiving(); App main = App.start()) {
            System.setProperty("log.upload.url", receiver.url("/upload"));
            MainActivity activity = main.activity;
            AlertDialog dialog = feedbackDialog(activity);
            assertEquals(activity.getString(R.string.log_feedback_dialog_title), shadowOf(dialog).getTitle().toString());
            // The dialog view's first child is the form; its name, email and message fields sit at
            // indices 2, 4 and 6.
            ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
            ((EditText) form.getChildAt(2)).setText("Tester");
            ((EditText) form.getChildAt(4)).setText("tester@example.org");
            // no message yet: refused, nothing sent
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs queued main-thread work, so any reaction to the click has happened before the
            // dialog and the receiver are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            assertTrue(receiver.paths.isEmpty());

            ((EditText) form.getChildAt(6)).setText("gauges stay at zero");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // sent once the upload's progress dialog closes
            assertTrue(UsbAdapter.runUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowAlertDialog.getLatestDialog().isShowing(), 5000));
            // Only the first recorded request is read. The wait above ensures the progress dialog
            // has closed before the body is taken.
            String body = new String(receiver.bodies.get(0), StandardCharsets.UTF_8);
            assertEquals("/upload", receiver.paths.get(0));
            // the report file sendDiagnostics wrote, the sender and the message
            String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "diagnostic_log.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(body.contains(report));
            assertTrue(body.contains("Tester<tester@example.org>"));
            assertTrue(body.contains("gauges stay at zero"));
        } finally {
            System.clearProperty("log.upload.url");
        }
    }

    @Test
    public void anUploadThatFailsClosesItsProgressAndSaysSo() throws Exception {
        String url;
        try (ServerStandIn gone = ServerStandIn.receiving()) {
            // The receiver closes at the end of this block, leaving a URL with nothing listening
            // on it.
            url = gone.url("/upload");
        }
        // nothing listens at that address any more
        try (App main = App.start()) {
            System.setProperty("log.upload.url", url);
            AlertDialog dialog = feedbackDialog(main.activity);
            ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
            ((EditText) form.getChildAt(2)).setText("Tester");
            ((EditText) form.getChildAt(4)).setText("tester@example.org");
            ((EditText) form.getChildAt(6)).setText("gauges stay at zero");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(UsbAdapter.runUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowAlertDialog.getLatestDialog().isShowing(), 5000));
            // The failure is reported to the user only through the toast text.
            assertEquals(main.activity.getString(R.string.upload_error), App.toast());
        } finally {
            System.clearProperty("log.upload.url");
        }
    }

    /**
     * The bus log's send button: the storage permission is asked for first, then the feedback
     * dialog opens.
     */
    private static AlertDialog feedbackDialog(MainActivity activity) {
        BusLogFragment busLog = new BusLogFragment();
        // commitNow makes the fragment's view exist before its button is looked up.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, busLog).commitNow();
        busLog.getView().findViewById(R.id.btn_send_log).performClick();
        // The first click only requests the permission. Robolectric records that request, so the
        // same permissions can be granted before the second click opens the dialog.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        busLog.getView().findViewById(R.id.btn_send_log).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
