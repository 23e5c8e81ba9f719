package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardGridTest {

    @Test
    public void gaugesAreReorderedRemovedAndAddedByDragAndTheOrderStays() {
        // the clock text size the dashboard sizes its texts by, as the settings store it
        String clockSize = RuntimeEnvironment.getApplication().getString(R.string.key_text_size_clock);
        try (App screen = App.start(clockSize, "10")) {
            View page = screen.pageView(0);
            // the table's first gauge stays out: the default order begins with a hidden string
            assertEquals(Arrays.asList("alert_mode_text", "average_label"), cells(page));

            // a gauge dragged over another swaps with it, and the order is kept at the drag's end
            View dragged = page.findViewById(R.id.average_label);
            dragged.performLongClick();
            drag(page.findViewById(R.id.alert_mode_text), DragEvent.ACTION_DRAG_LOCATION, dragged);
            // held there, it stays swapped
            drag(page.findViewById(R.id.alert_mode_text), DragEvent.ACTION_DRAG_LOCATION, dragged);
            drag(page.findViewById(R.id.alert_mode_text), DragEvent.ACTION_DRAG_ENDED, dragged);
            assertEquals(Arrays.asList("average_label", "alert_mode_text"), cells(page));
        }
        try (App screen = App.start()) {
            View page = screen.pageView(0);
            assertEquals(Arrays.asList("average_label", "alert_mode_text"), cells(page));

            // dropped on the left target a gauge leaves the grid
            View dragged = page.findViewById(R.id.average_label);
            dragged.performLongClick();
            View remove = page.findViewById(R.id.drag_target_left);
            drag(remove, DragEvent.ACTION_DRAG_LOCATION, dragged);
            drag(remove, DragEvent.ACTION_DROP, dragged);
            assertEquals(Arrays.asList("alert_mode_text"), cells(page));

            // dropped on the icon target a gauge opens the list of those not shown, to add one
            View shown = page.findViewById(R.id.alert_mode_text);
            shown.performLongClick();
            View add = page.findViewById(R.id.icon_view);
            drag(add, DragEvent.ACTION_DRAG_ENTERED, shown);
            drag(add, DragEvent.ACTION_DROP, shown);
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
            String label = ((TextView) dragged).getText().toString();
            for (int i = 0; i < list.getListView().getCount(); i++) {
                // a label, then (for the last) the rest of the hidden separator the list cuts off by one character
                if (String.valueOf(list.getListView().getItemAtPosition(i)).startsWith(label)) {
                    shadowOf(list).clickOnItem(i);
                }
            }
            UsbAdapter.runUntil(() -> false, 100);
            assertEquals(Arrays.asList("alert_mode_text", "average_label"), cells(page));
        }
    }

    @Test
    public void aTableWithoutRowsGetsARowForEachGaugeInPortrait() {
        String clockSize = RuntimeEnvironment.getApplication().getString(R.string.key_text_size_clock);
        try (App screen = App.start(clockSize, "10")) {
            View page = screen.pageView(0);
            TableLayout table = page.findViewById(R.id.gauge_table);
            for (int row = 0; row < table.getChildCount(); row++) {
                ((ViewGroup) table.getChildAt(row)).removeAllViews();
            }
            table.removeAllViews();
            String[] gauges = {"clock_text", "alert_mode_text", "average_label"};
            ReflectionHelpers.callInstanceMethod(screen.pageFragment(0), "populateGrid", ReflectionHelpers.ClassParameter.from(String[].class, gauges));
            assertEquals(Arrays.asList(gauges), cells(page));
        }
    }

    private static void drag(View target, int action, View dragged) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        target.dispatchDragEvent(event);
        UsbAdapter.runUntil(() -> false, 50);
    }

    /** The gauges of the grid, row by row, by their names. */
    private static List<String> cells(View page) {
        List<String> names = new ArrayList<>();
        TableLayout table = page.findViewById(R.id.gauge_table);
        for (int row = 0; row < table.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) table.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (cells.getChildAt(i) instanceof TextView) {
                    View cell = cells.getChildAt(i);
                    names.add(cell.getId() == View.NO_ID ? "?" + ((TextView) cell).getText() : page.getResources().getResourceEntryName(cell.getId()));
                }
            }
        }
        return names;
    }
}
