/*
 * Opens the about screen and checks what it shows and what its buttons start. The first test
 * attaches the test USB adapter, creates the USB service and waits until a frame marks the data
 * valid, so the screen has a part number to show; the other tests open the screen with no adapter.
 * Intents started by the buttons are read back from the activity's shadow. The licence dialog is
 * compared with the raw licence resource, read line by line.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.UsbAdapter;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import app.ibus.IbusSettings;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ActivityETest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityE about() {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are read.
        return Robolectric.buildActivity(ActivityE.class, new Intent(app, ActivityE.class)).setup().get();
    }

    private static String text(ActivityE about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAdapterAndUnlicensedStatus() throws Exception {
        // Static state shared across tests, set to false before the screen is built.
        IbusCommandHandler.isButtonHeld = false;
        UsbAdapter adapter = UsbAdapter.attach();
        Robolectric.buildService(UsbService.class).create();
        // Waits up to 5 seconds for the service to open the adapter before any frame is written.
        assertTrue(adapter.awaitOpen(5000));
        // any frame from the adapter marks its data valid
        adapter.write("AA 03 AB FF FD");
        assertTrue(UsbAdapter.runUntil(() -> IbusSettings.dataValid, 3000));

        ActivityE about = about();
        assertTrue(text(about, R.id.version).endsWith("1.0"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.device_view).getVisibility());
        // The device line ends with the part number taken from the adapter's data.
        assertTrue(text(about, R.id.device_view).endsWith(IbusSettings.partNumber));
        // unlicensed: none of the licence pieces is added to the line's start (a hidden text, so not empty here)
        assertEquals(StringDecoder.decode(-77391174470739L) + StringDecoder.decode(-77090526760019L) + app.getString(R.string.status_suffix),
                text(about, R.id.status_view));
    }

    @Test
    public void buttonsOpenLicencesMailAndWeb() throws Exception {
        ActivityE about = about();
        about.findViewById(R.id.license_button).performClick();
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.license2_button).performClick();
        StringBuilder licence = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.license)))) {
            // A decoded separator is appended after each line, the last one too, so the expected
            // text matches the dialog's message exactly.
            for (String line; (line = reader.readLine()) != null; ) {
                licence.append(line).append(StringDecoder.decode(-77193605975123L));
            }
        }
        assertEquals(licence.toString(), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        about.findViewById(R.id.send_button).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        // The mail intent carries the address resource as a one-element array.
        assertArrayEquals(new String[]{app.getString(R.string.email_address)}, mail.getStringArrayExtra(StringDecoder.decode(-78692549561427L)));

        about.findViewById(R.id.link_button).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(StringDecoder.decode(-75862166113363L), web.getAction());
        assertEquals(StringDecoder.decode(-75428374416467L), web.getDataString());
    }

    @Test
    public void logFileOpensInTheFileList() throws Exception {
        ActivityE about = about();
        about.findViewById(R.id.file_button).performClick();
        // No log file exists yet, so the button starts no activity.
        assertNull(shadowOf(about).getNextStartedActivity());

        File log = new File(about.getExternalFilesDir(null) + StringDecoder.decode(-75192151215187L));
        // createNewFile returns true only if the file was not there already.
        assertTrue(log.createNewFile());
        about.findViewById(R.id.file_button).performClick();
        Intent list = shadowOf(about).getNextStartedActivity();
        assertEquals(ListFileActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(log.getPath(), list.getStringExtra(StringDecoder.decode(-75200741149779L)));
        // The extra must be true; false is the default returned when it is absent.
        assertTrue(list.getBooleanExtra(StringDecoder.decode(-75239395855443L), false));
    }
}
