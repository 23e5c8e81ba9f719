/*
 * Places the home-screen widget through Robolectric's widget manager, feeds cluster frames to the
 * running app and reads the widget's rendered view until the values show. It then closes the app
 * and sets the widget's picked values through its settings fragment on a plain host activity. Next
 * it builds the list service the way a widget host would and asks its factory for rows. Rows are
 * inflated with RemoteViews.apply into a throwaway parent so their text can be read.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashSet;
import java.util.Set;

import app.dashboard.DashboardFragment;
import ui.settings.AppWidgetRemoteViewsService;
import ui.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The placed widget shows the cluster's values, all four after each frame; its list has a row
     * for each value picked in the widget settings and a last row that opens the app.
     */
    @Test
    public void theWidgetShowsDataUpdatesAndTheRowsPickedInItsSettings() {
        App running = App.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget through the shadow places an instance with this layout and returns
        // its id, used later for both the view and the list.
        int widget = widgets.createWidget(IBUSAppWidget.class, R.layout.ibusapp_widget);
        // the temperatures (outside 12, coolant 85), then speed and rpm
        running.adapter.write(App.frame("80 05 BF 19 0C 55"));
        // Values arrive asynchronously, so the check polls the widget's current view for up to 3
        // seconds.
        assertTrue(UsbAdapter.runUntil(() -> text(widgets.getViewFor(widget), R.id.cool_value).startsWith("85 "), 3000));
        running.adapter.write(App.frame("80 05 BF 18 32 1E"));
        assertTrue(UsbAdapter.runUntil(() -> text(widgets.getViewFor(widget), R.id.rpm_value).startsWith("3000 "), 3000));
        // Read once after both frames: the temperatures from the first frame must still show after
        // the second frame updated speed and rpm.
        View shown = widgets.getViewFor(widget);
        assertEquals("12 " + DashboardFragment.unitLabel, text(shown, R.id.temp_value));
        assertEquals("85 " + DashboardFragment.unitLabel, text(shown, R.id.cool_value));
        assertEquals("100 " + DashboardFragment.dashValue, text(shown, R.id.speed_value));
        assertEquals("3000 " + app.getString(R.string.RPM_unit), text(shown, R.id.rpm_value));
        // Closed before the settings part, which does not use the running app.
        running.close();

        // the widget settings: two values picked
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        MultiSelectListPreference picked = (MultiSelectListPreference) settings.findPreference(app.getString(R.string.widgetSettings));
        picked.setValues(Set.of(app.getString(R.string.outsideTemp), app.getString(R.string.rpm)));

        // the widget host binds the list's service and asks it for the rows
        Intent list = new Intent(app, AppWidgetRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // The same intent, carrying the widget id, starts the service and is passed to
        // onGetViewFactory.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(AppWidgetRemoteViewsService.class, list).create().get()
                .onGetViewFactory(list);
        // onCreate must run before the factory is asked for its count or rows.
        rows.onCreate();
        // Two picked values plus the last row that opens the app.
        assertEquals(3, rows.getCount());
        // A set, so the order of the rows does not matter when the captions are compared.
        Set<String> captions = new HashSet<>();
        for (int row = 0; row < 2; row++) {
            View shownRow = rows.getViewAt(row).apply(app, new FrameLayout(app));
            captions.add(text(shownRow, R.id.caption));
            // no value until the app marks its data ready
            assertEquals("---", text(shownRow, R.id.subtext));
        }
        assertEquals(picked.getValues(), captions);
        RemoteViews last = rows.getViewAt(2);
        assertEquals(app.getString(R.string.tryOpenApp), text(last.apply(app, new FrameLayout(app)), R.id.subtext));
    }
}
