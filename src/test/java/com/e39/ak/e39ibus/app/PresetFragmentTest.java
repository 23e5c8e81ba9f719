/*
 * These tests drive the preset screen through its own views. Each test opens a PresetFragment in a
 * freshly started app and adds rows with addRow. It then presses the screen's buttons and checks
 * the list adapter's count and the frames passed to app.sends. The app field links open to the
 * @After method, so every started app is closed even when an assertion fails. Static flags that a
 * test changes are put back in finally blocks, because they outlive the test.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetFragmentTest {

    /**
     * Set only by open; it stays null in a test that never opened the screen, which is why close
     * checks it.
     */
    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * The settings go to App.start as key and value in turn, as the last test does with one pair.
     * The fragment replaces whatever the container held, and app.shown hands back the fragment now
     * displayed.
     */
    PresetFragment open(Object... settings) {
        app = App.start(settings);
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new PresetFragment()).commit();
        PresetFragment presets = (PresetFragment) app.shown();
        // A dialog is up when the screen opens; dismissing it lets the taps reach the fragment's
        // views, and it makes later getLatestAlertDialog calls return the dialogs the test itself
        // opens.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return presets;
    }

    /**
     * Ticks the feature (1-based as the spinner lists them) and saves a row of the duration in
     * tenths of a second.
     */
    static void addRow(PresetFragment presets, int feature, int tenths) {
        // The position given is the adapter position used for the dropdown view, so 1 and 3 are
        // positions, not indexes into a separate list; ticking that view's checkbox selects the
        // feature.
        Spinner spinner = presets.getView().findViewById(R.id.spinnerPreset);
        ((CheckBox) spinner.getAdapter().getDropDownView(feature, null, spinner).findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) presets.getView().findViewById(R.id.editPresetNumber)).setText(String.valueOf(tenths));
        // The row is taken at the moment save is clicked, so the tick and the number must be set
        // first; two calls leave two rows, as the first test counts.
        presets.getView().findViewById(R.id.button_save).performClick();
    }

    @Test
    public void rowsArePlayedOnTheBusSavedInASlotAndLoadedBack() {
        PresetFragment presets = open();
        addRow(presets, 1, 3);
        addRow(presets, 3, 2);
        ListView list = presets.getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Playback goes row by row: one light frame per row, then the short default frame "3F 03
        // D0 9F 73". The two row frames differ only in the byte that carries each feature and in
        // the last byte.
        presets.getView().findViewById(R.id.button_start).performClick();
        // each row's lights for its time, then the default
        assertTrue(app.sends("3F 0F D0 0C 00 00 00 00 00 00 00 40 00 FF FF 00 AC"));
        assertTrue(app.sends("3F 0F D0 0C 00 00 00 00 00 00 80 00 00 FF FF 00 6C"));
        assertTrue(app.sends("3F 03 D0 9F 73"));

        // saved in slot 3, the list emptied, slot 3 loaded back and played again
        presets.getView().findViewById(R.id.button_cancel).performClick();
        // Cancel offers the slots; clickOnItem counts from zero, so item 2 is slot 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Only the long press empties the list; the count of zero checked below depends on it.
        presets.getView().findViewById(R.id.button_delete).performLongClick();
        assertEquals(0, list.getAdapter().getCount());
        // Send offers the same slots, and picking item 2 loads slot 3's two rows back into the
        // list.
        presets.getView().findViewById(R.id.button_send).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, list.getAdapter().getCount());
        // The frames written so far are read and dropped before the second playback, so the checks
        // that follow concern that playback.
        app.written();
        presets.getView().findViewById(R.id.button_start).performClick();
        assertTrue(app.sends("3F 0F D0 0C 00 00 00 00 00 00 00 40 00 FF FF 00 AC"));
        assertTrue(app.sends("3F 0F D0 0C 00 00 00 00 00 00 80 00 00 FF FF 00 6C"));
    }

    @Test
    public void playbackEndsWithTheListsLastRow() {
        PresetFragment presets = open();
        addRow(presets, 1, 3);
        // the long press empties the list and leaves rows of 100 ms without lights behind it
        presets.getView().findViewById(R.id.button_delete).performLongClick();
        addRow(presets, 1, 3);
        presets.getView().findViewById(R.id.button_start).performClick();
        assertTrue(app.sends("3F 0F D0 0C 00 00 00 00 00 00 00 40 00 FF FF 00 AC"));
        // playing is static, so it can be polled without the fragment; the wait ends as soon as it
        // turns false, or fails after 3000 ms.
        assertTrue(UsbAdapter.runUntil(() -> !PresetFragment.playing, 3000));
        // the default comes next: no lights for a row past the list
        List<String> after = app.written();
        // Only frames starting with 3F are compared, and orElse("") turns a missing frame into a
        // failed equality instead of an exception.
        assertEquals("3F 03 D0 9F 73", after.stream().filter(f -> f.startsWith("3F")).findFirst().orElse(""));
    }

    @Test
    public void rowsAreKeptWhenTheScreenIsLeftAndShownAgain() {
        PresetFragment presets = open();
        addRow(presets, 1, 3);
        // The activity goes through pause and resume; the row must survive that for start to send
        // its frame.
        app.controller.pause().resume();
        presets.getView().findViewById(R.id.button_start).performClick();
        assertTrue(app.sends("3F 0F D0 0C 00 00 00 00 00 00 00 40 00 FF FF 00 AC"));
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UsbAdapter.runUntil(() -> true, 0);
    }

    @Test
    public void rowsSentToTheInterfaceWaitForItsReplyEachTime() {
        PresetFragment presets = open();
        addRow(presets, 1, 3);
        addRow(presets, 3, 2);
        // the offer to send (nothing in the app sets extendedOptions: the test does)
        PresetFragment.extendedOptions = true;
        try {
            presets.getView().findViewById(R.id.button_cancel).performClick();
            // Item 1 is the second slot.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // slot 2 offers pairing to the interface; automatic mode; confirmed
            yes();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            yes();
        } finally {
            PresetFragment.extendedOptions = false;
        }
        // The next frame is checked only after the reply to the previous one is written; a frame
        // sent without waiting for the reply would already be there and fail the order this test
        // expects.
        assertTrue(app.sends("AB 04 AA D2 10 C7"));
        app.adapter.write("AA 04 AB 02 00 07");
        assertTrue(app.sends("AB 09 AA D0 10 00 03 01 00 00 CA"));
        app.adapter.write("AA 04 AB 02 00 07");
        assertTrue(app.sends("AB 09 AA D0 10 00 02 04 00 00 CE"));
        app.adapter.write("AA 04 AB 02 00 07");
        // Success shows as a toast, polled for up to 3000 ms because the replies are handled off
        // the test's thread.
        assertTrue(UsbAdapter.runUntil(() -> App.toast().equals(app.activity.getString(R.string.ts_success)), 3000));
    }

    @Test
    public void anE46HasNoCheckboxesOnItsUnusedFeatures() {
        // activeSourceName is static; it is saved here and restored in finally so that later tests
        // see the value it had before.
        String source = IbusCommandHandler.activeSourceName;
        try {
            // the E46 bus chosen in the settings
            PresetFragment presets = open(RuntimeEnvironment.getApplication().getString(R.string.settings_e_model) + "_bus", "E46");
            Spinner spinner = presets.getView().findViewById(R.id.spinnerPreset);
            // Position 15 keeps its checkbox, while positions 16, 20 and 21 have none for this
            // model.
            assertEquals(View.VISIBLE, spinner.getAdapter().getDropDownView(15, null, spinner).findViewById(R.id.checkbox).getVisibility());
            for (int row : new int[]{16, 20, 21}) {
                assertEquals(View.GONE, spinner.getAdapter().getDropDownView(row, null, spinner).findViewById(R.id.checkbox).getVisibility());
            }
        } finally {
            IbusCommandHandler.activeSourceName = source;
        }
    }
}
