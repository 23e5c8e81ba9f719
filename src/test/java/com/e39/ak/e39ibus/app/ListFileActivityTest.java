/*
 * Opens ListFileActivity on a folder under the app's external files directory, with the mode
 * chosen by a boolean extra, and checks what a tap on a row does in each mode. The modes tested
 * refuse a file of the wrong kind, open a folder in a new list, send a firmware file to the fake
 * adapter in blocks, collect logs for the feedback dialog, copy or remove the dashboard
 * background, and import a light list into preferences. Rows are found by their title, and each
 * click idles the main looper so the work it posts has run before the asserts.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dashboard.DashboardFragment;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ListFileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Every test writes its files here and passes this path as the list's path extra.
     */
    private final File dir = new File(app.getExternalFilesDir(null), "picked");

    private File file(String name, String content) throws Exception {
        // Creates the folder on first use; later calls find it already there.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The mode name is itself the extra key, set to true; setup() takes the activity through
     * create, start and resume before it is returned.
     */
    private ListFileActivity open(String mode) {
        return Robolectric.buildActivity(ListFileActivity.class, new Intent(app, ListFileActivity.class)
                .putExtra("path", dir.getPath()).putExtra(mode, true)).setup().get();
    }

    private static List<String> titles(ListFileActivity list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Each row is a map whose title entry is the name the list shows, such as ... for the
            // parent entry.
            titles.add((String) ((Map<?, ?>) list.getListView().getItemAtPosition(i)).get("title"));
        }
        return titles;
    }

    private static void click(ListFileActivity list, String title) {
        // Clicks the first row with that title; a title that is not listed gives index -1.
        shadowOf(list.getListView()).performItemClick(titles(list).indexOf(title));
        // Runs whatever the click posted to the main thread, so its results are in place when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileOfTheWrongKindIsRefused() throws Exception {
        // Although the content is a light list, a file named .txt sets no import flag and leaves
        // the list open.
        file("notes.txt", "<lightlist/>");
        // Cleared first, because the static flag may have been left set by another test.
        PresetFragment.importPending = false;
        ListFileActivity list = open("ImportLightList");
        click(list, "notes.txt");
        assertFalse(PresetFragment.importPending);
        assertFalse(list.isFinishing());
    }

    @Test
    public void directoryOpensInItsOwnListInTheSameMode() throws Exception {
        new File(dir, "sub").mkdirs();
        ListFileActivity list = open("FlashFile");
        click(list, "sub");
        // The folder opens as a new activity whose intent carries the folder's path and the same
        // mode extra.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(new File(dir, "sub").getPath(), next.getStringExtra("path"));
        assertTrue(next.getBooleanExtra("FlashFile", false));
    }

    @Test
    public void flashFileIsWrittenToTheAdapterBlockByBlock() throws Exception {
        IbusCommandHandler.isButtonHeld = false;
        byte[] firmware = new byte[100];
        for (int i = 0; i < firmware.length; i++) {
            // A 100-byte pattern in which each byte is i times 7 cut to 8 bits, so a wrong order
            // or a lost byte breaks the final comparison.
            firmware[i] = (byte) (i * 7);
        }
        dir.mkdirs();
        Files.write(new File(dir, "adapter.bin").toPath(), firmware);
        // The fake adapter is attached before UsbService is created, and awaitOpen waits up to
        // five seconds for the link to open it.
        UsbAdapter adapter = UsbAdapter.attach();
        Robolectric.buildService(UsbService.class).create();
        assertTrue(adapter.awaitOpen(5000));
        // the version request the link sends on opening goes first
        assertTrue(UsbAdapter.runUntil(() -> adapter.written().contains(App.VERSION_REQUEST), 5000));
        ListFileActivity list = open("FlashFile");
        // Only the parent entry and the one file are listed.
        assertEquals(List.of("...", "adapter.bin"), titles(list));
        click(list, "adapter.bin");
        StringBuilder sent = new StringBuilder();
        // The 100 bytes take two blocks, the first 64 and then the remaining 36 to reach 100; each
        // block waits up to three seconds and then gets the status answer.
        for (int block = 0; block < 2; block++) {
            int expected = block == 0 ? 64 : 100;
            assertTrue(UsbAdapter.runUntil(() -> bytes(sent, adapter) >= expected, 3000));
            // the adapter's status answer lets the next block go
            adapter.write("AA 03 AB 01 03");
        }
        // Two-digit uppercase hex of every firmware byte, the same form sent is built in, so
        // equality means every byte went out once and in order.
        StringBuilder expected = new StringBuilder();
        for (byte b : firmware) {
            expected.append(String.format("%02X", b & 0xFF));
        }
        assertEquals(expected.toString(), sent.toString());
    }

    private static int bytes(StringBuilder sent, UsbAdapter adapter) {
        // Appends each frame written() returns with its spaces removed, so every two hex digits
        // are one byte and half the length is the count sent.
        for (String frame : adapter.written()) {
            sent.append(frame.replace(" ", ""));
        }
        return sent.length() / 2;
    }

    @Test
    public void severalLogsGoToTheFeedbackDialog() throws Exception {
        // Two logs and an image; the list shows only the .txt files, with the later date first.
        file("2024-01-01.txt", "a");
        file("2024-01-02.txt", "b");
        file("image.png", "c");
        ListFileActivity list = open("App-Log");
        // newest first, only the logs
        assertEquals(List.of("...", "2024-01-02.txt", "2024-01-01.txt"), titles(list));
        ListView rows = list.getListView();
        // Long clicks on rows 1 and 2 select both logs, since row 0 is the parent entry; the
        // listener is called directly with no view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        // A normal tap while files are selected opens the feedback dialog, whose first field names
        // the selected files in list order.
        click(list, "2024-01-02.txt");
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).getChildAt(0);
        assertEquals("Files: 2024-01-02.txt, 2024-01-01.txt", ((TextView) form.getChildAt(0)).getText().toString());
    }

    @Test
    public void backgroundImageIsCopiedForTheDashboardAndReset() throws Exception {
        file("car.png", "PNGDATA");
        file("readme.md", "x");
        DashboardFragment.backgroundChanged = false;
        ListFileActivity list = open("BackgroundImage");
        String reset = app.getString(R.string.reset_default);
        // In this mode the reset row comes first, and the .md file is not listed.
        assertEquals(List.of(reset, "...", "car.png"), titles(list));
        // Choosing the image copies its bytes to background in the internal files folder, flags
        // the change for the dashboard and ends the list.
        click(list, "car.png");
        File background = new File(app.getFilesDir(), "background");
        assertArrayEquals("PNGDATA".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(background.toPath()));
        assertTrue(DashboardFragment.backgroundChanged);
        assertTrue(list.isFinishing());

        ListFileActivity again = open("BackgroundImage");
        // The reset row deletes the copied background.
        click(again, reset);
        assertFalse(background.exists());
    }

    @Test
    public void lightListImportedIntoPresetSlotTen() throws Exception {
        // PresetFragment, which opens the list, has its preferences set
        PresetFragment.prefs = prefs;
        // names match by substring: Light_12 also holds Light_1; the time in tenths of a second, the rest cut off
        file("lights.xml", "<lightlist><sequenz position=\"0\"><lights>Light_12 Light_5</lights><timer>1250</timer></sequenz></lightlist>");
        // Light_12 sets index 11 and, because it also contains Light_1, index 0; Light_5 sets
        // index 4; index 1 stays false. The timer 1250 over 100 gives 12, stored for entry 0 of
        // slot 10, and the entry count for slot 10 is 1 for the one sequenz element.
        ListFileActivity list = open("ImportLightList");
        click(list, "lights.xml");
        assertTrue(PresetFragment.importPending);
        assertEquals(1, prefs.getInt(StringDecoder.decode(-251165551266899L) + 10 + StringDecoder.decode(-250701694798931L), 0));
        String flag = StringDecoder.decode(-253214250667091L) + 0 + StringDecoder.decode(-253433293999187L) + 10 + StringDecoder.decode(-253304444980307L);
        assertTrue(prefs.getBoolean(flag + 0, false));
        assertFalse(prefs.getBoolean(flag + 1, true));
        assertTrue(prefs.getBoolean(flag + 4, false));
        assertTrue(prefs.getBoolean(flag + 11, false));
        assertEquals(12, prefs.getInt(StringDecoder.decode(-255035316800595L) + 10 + StringDecoder.decode(-254983777193043L) + 0, 0));
        // A successful import ends the list.
        assertTrue(list.isFinishing());
    }
}
