/*
 * Drives the coding screen inside the started app through the simulated IBUS adapter, and also
 * checks the coding file and parsing helpers on their own. A screen test starts App, optionally
 * with stored preferences, and opens ViewUtils in the main container through codingScreen(). It
 * then picks a module on the ecu spinner, writes the module's replies into the adapter and polls
 * with UsbAdapter.runUntil until the expected frame, field or toast appears. Frames are compared
 * as hex text, with App.frame appending the XOR checksum. Static state (ViewUtils.lcmRequested,
 * DspCoding.mode and currentCode) is read or set directly.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import coding.CodingField;
import coding.CodingLoader;
import coding.CodingManager2;
import coding.DspCoding;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    /**
     * Set by the screen tests only; the file-level tests that build CodingManager2, DspCoding or
     * PdcCoding directly leave it null.
     */
    App app;

    /**
     * Ends the activity and UsbService after each test, so the next App.start does not find the
     * previous test's service or screen.
     */
    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void codingShowsTheDisclaimerFirstThenIdentifiesAndReadsTheLightModule() {
        // No settings are passed, so CodingAccepted is unset and the disclaimer is shown when the
        // screen opens.
        app = App.start();
        ViewUtils coding = codingScreen();
        // the disclaimer: its OK only after the acknowledgement; the tick stores the acceptance
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        // The title is read through Robolectric's shadow, since AlertDialog itself exposes no
        // title getter.
        assertEquals(app.activity.getString(R.string.coding_info0), org.robolectric.Shadows.shadowOf(disclaimer).getTitle().toString());
        ((CheckBox) disclaimer.findViewById(R.id.firstRunCheck_check)).setChecked(true);
        ((CheckBox) disclaimer.findViewById(R.id.firstRunCheck_ackCheck)).setChecked(true);
        disclaimer.findViewById(R.id.ok_button).performClick();
        assertFalse(disclaimer.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("CodingAccepted", false));

        // without a licence the DSP is not offered
        Spinner units = coding.getView().findViewById(R.id.ecuSpinner);
        // Three entries here, where a licence would add the DSP; index 1 selects the light module
        // and index 2 the PDC, as the later tests use them.
        assertEquals(3, units.getAdapter().getCount());
        units.setSelection(1);
        // A single pass with a condition that is already true, the same step App.shown() takes, so
        // the spinner's selection is handled before the frames are checked.
        UsbAdapter.runUntil(() -> true, 0);
        // The checksum is the XOR of the other bytes: 0x3F ^ 0x03 = 0x3C, ^ 0xD0 = 0xEC, ^ 0x00 =
        // 0xEC.
        assertTrue(app.sends("3F 03 D0 00 EC"));
        coding.getView().findViewById(R.id.coding_read_btn_C).performClick();
        // Again the XOR: 0x3F ^ 0x04 ^ 0xD0 ^ 0x08 ^ 0x02 = 0xE1.
        assertTrue(app.sends("3F 04 D0 08 02 E1"));
        // the module's coding answer ends the read's resends
        app.adapter.write("D0 16 3F A0 02 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 11 5A");
        // lcmRequested going false is taken as the read having ended on this reply.
        assertTrue(UsbAdapter.runUntil(() -> !ViewUtils.lcmRequested, 3000));
        // Waits the full 300 ms, then discards everything written so far, so only frames sent
        // after the answer are counted below.
        UsbAdapter.runUntil(() -> false, 300);
        app.written();
        UsbAdapter.runUntil(() -> false, 1800);
        // During the next 1.8 s the read request must not be sent again.
        assertFalse(app.written().contains("3F 04 D0 08 02 E1"));
        assertFalse(App.toast().equals(app.activity.getString(R.string.coding_failed_unsupported)));
    }

    @Test
    public void theLightModulesIdentReplyGivesTheCodingItsNameAndCodingIndex() {
        // CodingAccepted is stored as true, so there is no disclaimer to answer before the spinner
        // is used.
        app = App.start("CodingAccepted", true);
        ViewUtils coding = codingScreen();
        ((Spinner) coding.getView().findViewById(R.id.ecuSpinner)).setSelection(1);
        assertTrue(app.sends("3F 03 D0 00 EC"));
        // function 12 with coding index 16: an LCM II
        app.adapter.write(App.frame("D0 0F 3F A0 12 34 56 78 01 16 12 02 03 04 03 00"));
        TextView identity = coding.getView().findViewById(R.id.tv_coding_lcm);
        assertTrue(UsbAdapter.runUntil(() -> identity.getText().toString().contains("LCM II"), 3000));
        assertTrue(identity.getText().toString().contains("CI: 16"));
    }

    @Test
    public void theLightModulesReadValueStaysAsReadWhenItIsShown() {
        app = App.start("CodingAccepted", true);
        ViewUtils coding = codingScreen();
        ((Spinner) coding.getView().findViewById(R.id.ecuSpinner)).setSelection(1);
        assertTrue(app.sends("3F 03 D0 00 EC"));
        // coding index 17
        app.adapter.write(App.frame("D0 0F 3F A0 12 34 56 78 01 17 12 02 03 04 03 00"));
        TextView identity = coding.getView().findViewById(R.id.tv_coding_lcm);
        assertTrue(UsbAdapter.runUntil(() -> identity.getText().toString().contains("CI: 17"), 3000));
        coding.getView().findViewById(R.id.coding_read_btn_C).performClick();
        assertTrue(UsbAdapter.runUntil(() -> ViewUtils.lcmRequested, 3000));
        // its coding block with 129 (0x81) as the value shown in percent
        app.adapter.write(App.frame("D0 22 3F A0 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 81 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00"));
        assertTrue(UsbAdapter.runUntil(() -> !ViewUtils.lcmRequested, 3000));
        UsbAdapter.runUntil(() -> false, 300);
        // The byte is kept as the raw 0x81 (129), not converted into the percentage that is shown.
        assertEquals(0x81, coding.lcmCoding.settingK);
    }

    @Test
    public void aPdcWriteAfterOneThatGotTheShortAcknowledgementIsResentAndNotCancelled() {
        app = App.start("CodingAccepted", true);
        ViewUtils coding = codingScreen();
        ((Spinner) coding.getView().findViewById(R.id.ecuSpinner)).setSelection(2);
        // Choosing the PDC sends the identity request to address 60 instead of D0.
        assertTrue(app.sends("3F 03 60 00 5C"));
        // coding index 02, then the read of its coding block
        app.adapter.write(App.frame("60 0F 3F A0 12 34 56 78 01 02 01 02 03 04 08 00"));
        // The PDC shows its identity in identity_text, not in the light module's tv_coding_lcm.
        TextView identity = coding.getView().findViewById(R.id.identity_text);
        assertTrue(UsbAdapter.runUntil(() -> identity.getText().toString().contains("CI: 02"), 3000));
        coding.getView().findViewById(R.id.coding_read_btn_C).performClick();
        assertTrue(app.sends("3F 04 60 08 00 53"));
        app.adapter.write(App.frame("60 16 3F A0 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 11 12"));
        View write = coding.getView().findViewById(R.id.coding_write_btn_D);
        assertTrue(UsbAdapter.runUntil(() -> write.getVisibility() == View.VISIBLE, 3000));
        // the first write ends on the module's short acknowledgement
        write.performClick();
        // Waits for the first coding write to address 60, matched on its leading bytes only.
        assertTrue(UsbAdapter.runUntil(() -> app.written().stream().anyMatch(f -> f.startsWith("3F 16 60 09 00")), 3000));
        // App.frame appends 0xFC here: 0x60 ^ 0x03 = 0x63, ^ 0x3F = 0x5C, ^ 0xA0 = 0xFC.
        app.adapter.write(App.frame("60 03 3F A0"));
        String cancelled = app.activity.getString(R.string.process_cancelled);
        assertTrue(UsbAdapter.runUntil(() -> App.toast().equals(cancelled), 3000));
        // the second is sent its ten times, unanswered, and ends without "process cancelled"
        UsbAdapter.runUntil(() -> false, 300);
        // Clears the frames from the first write, so the count below covers only the second one.
        app.written();
        write.performClick();
        String failed = app.activity.getString(R.string.something_went_wrong);
        assertTrue(UsbAdapter.runUntil(() -> App.toast().equals(failed), 3000));
        // Exactly ten copies of the write: it is resent, and the earlier short acknowledgement
        // does not stop it.
        assertEquals(10, app.written().stream().filter(f -> f.startsWith("3F 16 60 09 00")).count());
    }

    @Test
    public void codingFilesKeepTheDataBytesOfEachFrameAndTheBundledArchiveGivesTheDspBlocks() throws Exception {
        CodingManager2 lcm = new CodingManager2(RuntimeEnvironment.getApplication());
        // the four header bytes and the checksum are cut off, one frame a line
        lcm.writeFile("3F00D00900112233AA/3F00D009445566BB/3F00", RuntimeEnvironment.getApplication(), "LCM_TEST");
        // Each frame loses its first eight hex digits and its last two, so "3F00D00900112233AA"
        // keeps "00112233". The final "3F00" has no data left and adds no line.
        assertEquals("00112233/445566/", lcm.readFile(RuntimeEnvironment.getApplication(), "LCM_TEST"));
        // A missing file reads as an empty string rather than failing.
        assertEquals("", lcm.readFile(RuntimeEnvironment.getApplication(), "NO_SUCH_FILE"));

        CodingLoader loader = new CodingLoader("DSP", 2, RuntimeEnvironment.getApplication());
        // Loads the DSP definitions from the bundled archive; the test asserts only that block 0
        // has at least one entry.
        assertFalse(loader.blocks.isEmpty());
        assertFalse(loader.blocks.get(0).entries.isEmpty());
    }

    @Test
    public void aSingleBitOptionWhoseBitIsClearShowsItsOffValue() throws Exception {
        DspCoding dsp = new DspCoding(RuntimeEnvironment.getApplication());
        dsp.loader = new CodingLoader("DSP", 2, RuntimeEnvironment.getApplication());
        // the answer to the request of block 1
        Field code = DspCoding.class.getDeclaredField("currentCode");
        code.setAccessible(true);
        code.setInt(null, 1);
        // its first field, bit 0 of byte 0: "active" (01) or "inactive" (00); here the bit is clear
        CodingField option = dsp.checkFrameNow(new int[]{0x00, 0x05}).blocks.get(0).entries.get(0);
        // Values are listed in the definition's order, so index 1 is the "inactive" value and
        // index 0 is "active".
        assertEquals("inactive", option.values.get(1).valueName);
        assertTrue(option.values.get(1).matched);
        assertFalse(option.values.get(0).matched);
    }

    @Test
    public void aLightModuleWriteBeforeAnyReadSendsNothing() {
        // The stored "LCM CI" of 22 (an Integer preference) selects the light module's index
        // without an identity reply.
        app = App.start("CodingAccepted", true, "LCM CI", 22);
        ViewUtils coding = codingScreen();
        // no coding read yet, so no stored coding to write
        coding.getView().findViewById(R.id.button1).performClick();
        UsbAdapter.runUntil(() -> false, 500);
        // substring(6) skips "3F " and the length byte, so any light module coding write (D0 09)
        // would match, whatever its length.
        assertFalse(app.written().stream().anyMatch(f -> f.startsWith("3F") && f.substring(6).startsWith("D0 09")));
    }

    @Test
    public void theLightModuleWriteOfIndex22GivesBackTheStoredBytes() throws Exception {
        // Only the coding-index preference is stored here; the bytes of the last read come from
        // the file written below.
        app = App.start("CodingAccepted", true, "LCM CI", 22);
        // the last read: its byte 10 has the second flag set, its byte 16 none
        String line = "00 01 03 04 05 06 02 07 08 09 0A 0B 00 0D 0E 0F 10 11 12 13";
        try (java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(
                app.activity.openFileOutput("LCM_LAST_CODING_DATA", android.content.Context.MODE_PRIVATE))) {
            // Stored as the write expects to read it back: spaces removed, one frame's data per
            // line.
            out.write(line.replace(" ", "") + "\n");
        }
        ViewUtils coding = codingScreen();
        coding.getView().findViewById(R.id.button1).performClick();
        // The length byte 0x17 (23) counts the 20 stored bytes plus D0, 09 and the checksum.
        assertTrue(app.sends(App.frame("3F 17 D0 09 " + line)));
    }

    @Test
    public void aPdcBackupKeepsEveryLineOfTheLastCoding() {
        PdcCoding pdc = new PdcCoding(RuntimeEnvironment.getApplication());
        // Each slash-separated frame is stored without its four header bytes and its last byte.
        pdc.writeCodingFile("3F0060090011223344556677/3F006009018899AABBCCDDEE/", RuntimeEnvironment.getApplication(), "PDC_LAST_CODING_DATA");
        pdc.confirmBackup();
        // The backup is written only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        UsbAdapter.runUntil(() -> true, 0);
        // Both lines survive: "3F006009…77" keeps "00112233445566" and the second frame keeps
        // "018899AABBCCDD".
        assertEquals("00112233445566/018899AABBCCDD/", pdc.readFile(RuntimeEnvironment.getApplication(), "PDC_CODING_DATA_BACKUP"));
    }

    @Test
    public void theDspsModeOneReadIsParsed() {
        DspCoding dsp = new DspCoding(RuntimeEnvironment.getApplication());
        // mode is static, so it is restored to -1 in the finally block to keep it from leaking
        // into other tests.
        DspCoding.mode = 1;
        try {
            // the answer to the mode 1 request, block 0x53, its option byte 17 set
            dsp.handleFrame(new int[]{0x6A, 0x14, 0x3F, 0xA0, 0x53, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0, 0, 0x00});
            assertTrue(dsp.optionOn);
        } finally {
            DspCoding.mode = -1;
        }
    }

    /**
     * The coding screen, opened in the started app.
     */
    private ViewUtils codingScreen() {
        // Replaces whatever is in the container with a new coding screen; shown() then lets the
        // commit run before returning the fragment.
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ViewUtils()).commit();
        return (ViewUtils) app.shown();
    }
}
