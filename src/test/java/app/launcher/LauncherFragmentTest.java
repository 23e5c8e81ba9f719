/*
 * Registers fake launcher apps in Robolectric's package manager and checks three things about the
 * launcher. The grid must list them sorted by label and start the one tapped. An entry whose
 * launcher label is a SpannableString must still appear, with its text as the label. An empty slot
 * of the app bar must let the user pick an app, store its package under AppSelection1 and later
 * start it. Apps are registered before App.start, and close shuts the app down after each test.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.SpannableString;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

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
public class LauncherFragmentTest {

    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * An installed app with a launcher activity.
     */
    static void install(String packageName, String label) {
        // Uses the application's package manager, the same one the app queries.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package, a launcher activity with the same label, and a MAIN/LAUNCHER
        // intent filter, so a query for launcher activities finds the app.
        shadowOf(packages).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = shadowOf(packages).addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void theGridListsTheLauncherAppsAndStartsTheOneTapped() throws Exception {
        install("org.example.radio", "Radio");
        install("org.example.maps", "Maps");
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new LauncherFragment()).commit();
        GridView grid = app.shown().getView().findViewById(R.id.gridView);
        // Gives the grid a 1000 by 1000 size before an item view is built from its adapter.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        // sorted by label
        int maps = -1;
        int radio = -1;
        // Both positions start at -1 and the last match wins. If Maps is missing, maps >= 0 fails;
        // if Radio is missing, maps < radio fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String label = ((AppInfo) grid.getAdapter().getItem(i)).label;
            maps = label.equals("Maps") ? i : maps;
            radio = label.equals("Radio") ? i : radio;
        }
        assertTrue(maps >= 0 && maps < radio);
        // The item view built for Radio's position carries the click that starts the app.
        grid.getAdapter().getView(radio, null, grid).performClick();
        // The started intent must name the tapped app's package.
        assertEquals("org.example.radio", shadowOf(app.activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void anAppWhoseLauncherLabelIsStyledTextIsListedToo() {
        install("org.example.maps", "Maps");
        // an app whose launcher entry carries a styled label
        ResolveInfo tuner = new ResolveInfo();
        tuner.activityInfo = new ActivityInfo();
        tuner.activityInfo.packageName = "org.example.tuner";
        tuner.activityInfo.name = "org.example.tuner.Main";
        tuner.activityInfo.applicationInfo = new ApplicationInfo();
        tuner.activityInfo.applicationInfo.packageName = "org.example.tuner";
        tuner.nonLocalizedLabel = new SpannableString("Tuner");
        // Registered directly as a resolve result for the MAIN/LAUNCHER intent rather than through
        // install, so its label is a styled CharSequence instead of a plain string.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), tuner);
        app = App.start();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new LauncherFragment()).commit();
        GridView grid = app.shown().getView().findViewById(R.id.gridView);
        boolean listed = false;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The label is compared as a String, so the styled label must have been turned into
            // its text.
            listed |= ((AppInfo) grid.getAdapter().getItem(i)).label.equals("Tuner");
        }
        assertTrue(listed);
    }

    @Test
    public void aSlotOfTheAppBarIsGivenAnAppWhichItThenStarts() {
        install("org.example.radio", "Radio");
        app = App.start();
        // The menu item brings up the overlay app bar.
        shadowOf(app.activity).clickMenuItem(R.id.action_apps);
        ViewGroup bar = app.activity.findViewById(R.id.overlay);
        // the first slot is empty: a tap offers the apps (dialer and pin first)
        bar.getChildAt(0).performClick();
        // The choices dialog's list; each item is an AppInfo, and the Radio position is found by
        // label.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        int radio = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            radio = ((AppInfo) choices.getAdapter().getItem(i)).label.equals("Radio") ? i : radio;
        }
        shadowOf(choices).performItemClick(radio);
        // The pick is stored in the default shared preferences under the first slot's key.
        assertEquals("org.example.radio", PreferenceManager.getDefaultSharedPreferences(app.activity).getString("AppSelection1", ""));
        // the bar shown again starts the slot's app
        shadowOf(app.activity).clickMenuItem(R.id.action_apps);
        // The two clicks take the bar away and bring it back.
        shadowOf(app.activity).clickMenuItem(R.id.action_apps);
        UsbAdapter.runUntil(() -> true, 0);
        // Drops any activity start recorded earlier, so the assertion below sees only the one from
        // the slot tap.
        shadowOf(app.activity).getNextStartedActivity();
        bar.getChildAt(0).performClick();
        assertEquals("org.example.radio", shadowOf(app.activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
