/*
 * Robolectric tests of FaultMemoryFragment talking to control units over the simulated bus:
 * app.sends checks an outgoing frame, app.adapter.write feeds a reply, and runUntil waits for the
 * screen to react. identified() picks a unit, answers its identity request and waits for the read
 * button. readPdc and readLightModule then answer each fault-list request in turn, so replies go
 * in in the order the fragment asks for them. command() finds broadcasts to the Deep OBD app, and
 * texts() gathers every shown text for the checks.
 */
package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.diagnostics.BodyErrorDescriptions;
import app.diagnostics.DspErrorDescriptions;
import app.sysalia.IbusReceiver;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class FaultMemoryFragmentTest {

    App app;

    @After
    public void close() {
        // The table test starts no app, so app is still null there.
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void aUnitIsIdentifiedOverTheBusAndInEcuModeTheFaultsAreAskedOfTheDeepObdApp() {
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new FaultMemoryFragment()).commit();
        FaultMemoryFragment faults = (FaultMemoryFragment) app.shown();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Spinner units = faults.getView().findViewById(R.id.ecuSpinner);
        // select, DSP, GM, LCM/LSZ, PDC: the PDC is asked for its identity five times, a second apart
        units.setSelection(4);
        UsbAdapter.runUntil(() -> true, 0);
        for (int i = 0; i < 5; i++) {
            // The last byte is the XOR of the others: 3F^03 is 3C, 3C^60 is 5C, and 5C^00 stays
            // 5C.
            assertTrue(app.sends("3F 03 60 00 5C"));
        }
        String noReply = app.activity.getString(R.string.ident_noreply);
        // No reply is ever written, so the fragment gives up with the ident_noreply toast.
        assertTrue(UsbAdapter.runUntil(() -> App.toast().equals(noReply), 3000));

        // ECU mode: all units, read through the Deep OBD app
        ((CompoundButton) faults.getView().findViewById(R.id.ecuModeSwitch)).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // In ECU mode, position 1 holds the all-units entry, as the next check confirms.
        units.setSelection(1);
        UsbAdapter.runUntil(() -> true, 0);
        assertEquals(app.activity.getString(R.string.all_ecus), units.getSelectedItem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        faults.getView().findViewById(R.id.readButton).performClick();
        assertTrue(UsbAdapter.runUntil(() -> command("fs_lesen") != null, 3000));
        // The read goes out as a broadcast naming the job fs_lesen and the unit's SGBD, D_ZKE_GM
        // here.
        assertEquals("D_ZKE_GM", command("fs_lesen").getStringExtra("ibus_job_sgbd"));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the cancelled read, its wait for the reply over, ends the Deep OBD session with an empty job
        assertTrue(UsbAdapter.runUntil(() -> command("unknown") != null, 7000));
    }

    @Test
    public void aUnitsIdentReplyShowsItsIdentityAndTheReadButton() {
        FaultMemoryFragment faults = identifiedPdc();
        assertTrue(texts(faults.getView().findViewById(R.id.resultScrollView)).contains("PDCACT"));
    }

    @Test
    public void theUnitsFaultListsAreShownWhenTheLastOneIsRead() {
        FaultMemoryFragment faults = identifiedPdc();
        // the second list with one fault, numbered after the first list's nine
        readPdc(faults, "60 07 3F A0 01 11 22 05");
        View results = faults.getView().findViewById(R.id.resultScrollView);
        assertTrue(UsbAdapter.runUntil(() -> texts(results).contains("Tongeber hinten aus"), 3000));
    }

    @Test
    public void theUnitsConfirmationOfADeletionShowsFaultsDeleted() {
        FaultMemoryFragment faults = identifiedPdc();
        // a read of its two empty lists shows the delete button
        readPdc(faults, "60 04 3F A0 00");
        // Two empty lists hold no faults, yet the delete button becomes visible after the read.
        View delete = faults.getView().findViewById(R.id.scanButton);
        assertTrue(UsbAdapter.runUntil(() -> delete.getVisibility() == View.VISIBLE, 3000));
        delete.performClick();
        // the PDC confirms the deletion of each list
        assertTrue(app.sends("3F 04 60 05 01 5F"));
        app.adapter.write(App.frame("60 03 3F A0"));
        assertTrue(app.sends("3F 04 60 05 02 5C"));
        app.adapter.write(App.frame("60 03 3F A0"));
        String deleted = app.activity.getString(R.string.faults_deleted);
        View results = faults.getView().findViewById(R.id.resultScrollView);
        assertTrue(UsbAdapter.runUntil(() -> texts(results).contains(deleted), 3000));
        // The deleted text appears both in the results and as the last toast.
        assertEquals(deleted, App.toast());
    }

    @Test
    public void theLightModulesFaultListIsWrittenToItsFileAndShared() {
        // Position 3 is the light module; its request checksum EC is 3F^03^D0^00.
        FaultMemoryFragment faults = identified(3, "3F 03 D0 00 EC", "D0 0F 3F A0 12 34 56 78 01 16 12 02 03 04 03 00");
        // its twelve lists, each empty
        readLightModule(faults, "D0 04 3F A0 00");
        View share = faults.getView().findViewById(R.id.shareFab);
        assertTrue(UsbAdapter.runUntil(() -> share.getVisibility() == View.VISIBLE, 3000));
        share.performClick();
        // Sharing writes the lists to a file in the app's files folder, named from the
        // fault_memory string and the unit name, then starts a chooser that wraps an ACTION_SEND
        // intent.
        File file = new File(app.activity.getFilesDir(), app.activity.getString(R.string.fault_memory) + "_LCM/LSZ.txt");
        assertTrue(file.exists());
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void anLm2LightModulesFaultIsNamedFromTheLightTable() {
        // the light module answers as an LM2 (type 40)
        FaultMemoryFragment faults = identified(3, "3F 03 D0 00 EC", "D0 0F 3F A0 12 34 56 78 01 16 40 02 03 04 03 00");
        // the first list with one present fault (54), the other eleven empty
        readLightModule(faults, "D0 06 3F A0 01 36 21");
        View results = faults.getView().findViewById(R.id.resultScrollView);
        // The expected text comes from describeLightError itself, so the check is that an LM2
        // reply selects the light table, whatever its wording.
        assertTrue(UsbAdapter.runUntil(() -> texts(results).contains(BodyErrorDescriptions.describeLightError(54)), 3000));
    }

    /**
     * The fault memory screen with the PDC chosen and its ident reply in: function 01, a PDCACT.
     */
    private FaultMemoryFragment identifiedPdc() {
        // Position 4 is the PDC. The reply's length byte 0F counts the fourteen bytes written
        // after it plus one checksum byte.
        return identified(4, "3F 03 60 00 5C", "60 0F 3F A0 12 34 56 78 01 05 01 02 03 04 08 00");
    }

    /**
     * Reads the PDC's two lists: the first empty, the second as given.
     */
    private void readPdc(FaultMemoryFragment faults, String secondList) {
        faults.getView().findViewById(R.id.readButton).performClick();
        // Lists are read one at a time, with command 04 and list number 01, then 02. The second
        // request is checked only after the first reply has been written.
        assertTrue(app.sends("3F 04 60 04 01 5E"));
        app.adapter.write(App.frame("60 04 3F A0 00"));
        assertTrue(app.sends("3F 04 60 04 02 5D"));
        app.adapter.write(App.frame(secondList));
    }

    /** The light module's twelve lists read: the first one as given, the others empty. */
    private void readLightModule(FaultMemoryFragment faults, String firstList) {
        faults.getView().findViewById(R.id.readButton).performClick();
        for (int list = 1; list <= 12; list++) {
            // Request frames are built by App.frame as well, so list 12 gives 3F 04 D0 04 0C plus
            // its checksum. Each reply is written before the next request is checked.
            assertTrue(app.sends(App.frame(String.format("3F 04 D0 04 %02X", list))));
            app.adapter.write(App.frame(list == 1 ? firstList : "D0 04 3F A0 00"));
        }
    }

    /**
     * The fault memory screen with the unit at that place chosen, its ident request sent and the
     * reply in.
     */
    private FaultMemoryFragment identified(int unit, String request, String reply) {
        app = App.start("FaultDialog", true);
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new FaultMemoryFragment()).commit();
        FaultMemoryFragment faults = (FaultMemoryFragment) app.shown();
        ((Spinner) faults.getView().findViewById(R.id.ecuSpinner)).setSelection(unit);
        assertTrue(app.sends(request));
        app.adapter.write(App.frame(reply));
        View read = faults.getView().findViewById(R.id.readButton);
        // The read button turning visible marks the ident reply as taken in.
        assertTrue(UsbAdapter.runUntil(() -> read.getVisibility() == View.VISIBLE, 3000));
        return faults;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each TextView's text ends with a newline, so texts from separate views don't run
            // together in contains checks.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // Walks the children depth-first, in order. A view that is neither a TextView nor a
        // ViewGroup adds nothing, because the loop test fails at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    static Intent command(String job) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Checks every broadcast sent so far for the action and the ibus_job_name extra. The
            // first match wins, and null means none yet, which the runUntil calls above poll for.
            if ("de.holeschak.bmw_deep_obd.Action.Command".equals(intent.getAction()) && job.equals(intent.getStringExtra("ibus_job_name"))) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aDeepObdCommandBroadcastWithoutExtrasIsForwarded() {
        app = App.start();
        // the receiver is declared in the manifest without a filter: the broadcast names it
        android.app.Application context = RuntimeEnvironment.getApplication();
        // The intent carries no extras. The test passes if, within 1000 ms, any broadcast carries
        // the action decoded from the second id.
        context.sendBroadcast(new Intent(StringDecoder.decode(-90456464985171L)).setClassName(context, IbusReceiver.class.getName()));
        assertTrue(UsbAdapter.runUntil(() -> shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(sent -> StringDecoder.decode(-93922503593043L).equals(sent.getAction())), 1000));
    }

    @Test
    public void faultTextsComeFromEachUnitsTableWithItsLastEntryForUnknownCodes() {
        assertEquals("Abblendlicht links defekt", BodyErrorDescriptions.describeBodyError(120));
        // Code 5 has no entry in the body table, so the table's last entry answers.
        assertEquals("unbekannter Fehlerort", BodyErrorDescriptions.describeBodyError(5));
        assertEquals("Fehler momentan vorhanden", BodyErrorDescriptions.describeStatus(32));
        // the DSP's tables by its function number
        assertEquals("Uebertemperatur 1 - Subwooferabschaltung", DspErrorDescriptions.describeError(4, 9));
        assertEquals("DSP konnte nicht initialisiert werden", DspErrorDescriptions.describeError(2, 5));
    }
}
