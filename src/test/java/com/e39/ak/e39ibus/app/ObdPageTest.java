/*
 * Drives the OBD page (page 3) under Robolectric in two scenarios: importing a page configuration
 * from storage, and turning JSON data broadcasts into table rows. Each test starts the screen
 * through App.start with the page3warning string resource and true, then reads the page's ListView
 * rows as maps keyed First to Fourth. The import test writes a chain of configuration files into
 * the directory the file browser was opened on and clicks the top file in ListFileActivity. It
 * reads the table only after the activity is paused and resumed. Data is always sent on the action
 * that the page's own receiver registered for, found at run time by obdAction.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ObdPageTest {

    /**
     * The Robolectric application serves as the Context for strings and preferences and, through
     * shadowOf, as the record of started activities and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void importedPagesAreAskedForAndTheirValuesFillTheTable() throws Exception {
        // Try-with-resources closes the App handle whether or not the assertions pass.
        try (App screen = App.start(app.getString(R.string.page3warning), true)) {
            screen.page(3);
            View page = screen.pageView(3);

            // import from the first storage: the file browser in its page-configuration mode
            page.findViewById(R.id.storageButton).performClick();
            // Clicking the first entry of the storage chooser starts the file browser, but
            // Robolectric does not launch it; its intent is taken from the shadow's queue of
            // started activities on the next line.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent browse = shadowOf(app).getNextStartedActivity();
            assertTrue(browse.getBooleanExtra("DeepOBDConfig", false));
            // The files are written into whatever directory the browser was given in its path
            // extra, so the listing built below finds them.
            File dir = new File(browse.getStringExtra("path"));
            // The top file only includes pages.ccpages, which in turn includes the page files, so
            // the import has to follow the include chain to reach Motor.
            write(dir, "obd.cccfg", "<fragment><configuration><include filename=\"pages.ccpages\"/></configuration></fragment>");
            // the error page is left out; each language's names are kept apart
            write(dir, "pages.ccpages", "<fragment><pages><include filename=\"Motor.ccpage\"/><include filename=\"Errors.ccpage\"/></pages></fragment>");
            // The German block defines only STAT_OIL, which is why the stored German name list
            // below holds just one entry.
            write(dir, "Motor.ccpage", "<fragment><page name=\"Motor\"><strings>"
                    + "<string name=\"STAT_N\">Engine speed [1/min]</string><string name=\"STAT_OIL\">Oil</string></strings>"
                    + "<strings lang=\"de\"><string name=\"STAT_OIL\">Oel</string></strings></page></fragment>");
            // Builds and sets up the browser from the captured intent, which fills its list from
            // the directory.
            ListFileActivity list = Robolectric.buildActivity(ListFileActivity.class, browse).setup().get();
            for (int i = 0; i < list.getListView().getCount(); i++) {
                // Each list item is a map whose title key holds the file name; only obd.cccfg is
                // clicked, at whatever position the listing puts it.
                if ("obd.cccfg".equals(((Map<?, ?>) list.getListView().getItemAtPosition(i)).get("title"))) {
                    shadowOf(list.getListView()).performItemClick(i);
                }
            }
            // Runs the tasks the click queued on the main looper, so the import has finished
            // before the page is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Pausing and resuming the main activity comes before the table is read; the
            // assertions below expect the imported page list at that point.
            screen.controller.pause().resume();
            ListView table = page.findViewById(R.id.pageData);
            assertEquals("Motor", row(table, 0).get("First"));
            assertEquals(1, table.getCount());
            // Worked case: only STAT_OIL has a German name, so the stored list is "Oel" followed
            // by its trailing semicolon.
            assertEquals("Oel;", PreferenceManager.getDefaultSharedPreferences(app).getString("Motor_Names_de", ""));

            // the other app is told to open the page, and its data comes back as JSON
            page.findViewById(R.id.nextPageView).performClick();
            // The last broadcast sent is the page request; its action extra is new_page: followed
            // by the page name.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("new_page:Motor", sent.get(sent.size() - 1).getStringExtra("action"));
            // The reply names the page inside angle brackets and lists each job as a Name and
            // Value pair.
            app.sendBroadcast(new Intent(obdAction()).putExtra("obd_data",
                    "{\"PageName\":\"<Motor>\",\"ObdData\":[{\"Name\":\"STAT_N\",\"Value\":\"2200\"},{\"Name\":\"STAT_OIL\",\"Value\":\"55\"}]}"));
            // Polls for up to 3000 ms. Both jobs fill a single row, and the bracketed unit moves
            // behind the value: STAT_N with 2200 and the name "Engine speed [1/min]" gives First
            // "Engine speed" and Second "2200 1/min".
            assertTrue(UsbAdapter.runUntil(() -> table.getCount() == 1 && "2200 1/min".equals(row(table, 0).get("Second")), 3000));
            Map<?, ?> row = row(table, 0);
            assertEquals("Engine speed", row.get("First"));
            // The second job fills the right half of the same row, Third and Fourth, rather than a
            // new row.
            assertEquals("Oil", row.get("Third"));
            assertEquals("55", row.get("Fourth"));

            // declined: no values go out as if the other app had sent them
            long valuesSent = shadowOf(app).getBroadcastIntents().stream().filter(intent -> obdAction().equals(intent.getAction())).count();
            page.findViewById(R.id.resetButton).performClick();
            // The negative button declines the reset; the looper is idled so any send it queued
            // would be recorded before counting again.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(valuesSent, shadowOf(app).getBroadcastIntents().stream().filter(intent -> obdAction().equals(intent.getAction())).count());

            page.findViewById(R.id.resetButton).performClick();
            AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming the same dialog removes the DeepOBDPages preference, which holds the page
            // list.
            reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("DeepOBDPages"));
        }
    }

    @Test
    public void valuesOfJobsOffThePagesListAreLeftOutWithoutBreakingTheRows() throws Exception {
        // The extra arguments give DeepOBDPages, Motor_Jobs and Motor_Names their values. Jobs and
        // names are semicolon-separated and match by position: STAT_N to "Engine speed[1/min]",
        // STAT_OIL to "Oil".
        try (App screen = App.start(app.getString(R.string.page3warning), true, "DeepOBDPages", "Motor",
                "Motor_Jobs", "STAT_N;STAT_OIL", "Motor_Names", "Engine speed[1/min];Oil")) {
            screen.page(3);
            ListView table = screen.pageView(3).findViewById(R.id.pageData);
            // a job that no page lists comes between the two listed ones
            app.sendBroadcast(new Intent(obdAction()).putExtra("obd_data",
                    "{\"PageName\":\"<Motor>\",\"ObdData\":[{\"Name\":\"STAT_N\",\"Value\":\"2200\"},"
                    + "{\"Name\":\"STAT_X\",\"Value\":\"1\"},{\"Name\":\"STAT_OIL\",\"Value\":\"55\"}]}"));
            // The wait ends only once STAT_OIL's 55 reaches Fourth, so a row updated before the
            // whole message is handled does not pass.
            assertTrue(UsbAdapter.runUntil(() -> table.getCount() == 1 && "55".equals(row(table, 0).get("Fourth")), 3000));
            assertEquals("Engine speed", row(table, 0).get("First"));
            // The unit still moves behind the value when the name has no space before its bracket.
            assertEquals("2200 1/min", row(table, 0).get("Second"));
        }
    }

    /**
     * Reads the row from the adapter rather than the ListView and casts it to the map keyed First
     * to Fourth.
     */
    private static Map<?, ?> row(ListView table, int position) {
        return (Map<?, ?>) table.getAdapter().getItem(position);
    }

    /**
     * Takes the first receiver on the application whose class name starts with
     * app.dashboard.PageFragment, which also matches its nested and anonymous classes. If none is
     * registered, the test fails with an AssertionError.
     */
    private String obdAction() {
        // the action the OBD page registered for: the other app's data notification
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass().getName().startsWith("app.dashboard.PageFragment")) {
                // Only the filter's first action is returned.
                return wrapper.intentFilter.getAction(0);
            }
        }
        throw new AssertionError("the OBD page listens for nothing");
    }

    /**
     * Creates the directory first, since the browser's path may not exist yet. It then writes the
     * content as UTF-8 and replaces any existing file of the same name.
     */
    private static void write(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
