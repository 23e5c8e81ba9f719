/*
 * Builds the rows of an app widget's list from the string set stored under the widgetSettings
 * preference key. Each row's caption is a selected label, and its subtext is a live value read
 * from static fields of IbusCommandHandler and DashboardFragment, or "---" until the static
 * dataReady flag is true. getCount reports one row more than the entries, and getViewAt fills that
 * final row with a prompt to open the app. onDataSetChanged does nothing, so every getViewAt call
 * reads the preferences again.
 */
package ui.settings;

import app.dashboard.DashboardFragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.IBUSAppWidget;
import com.e39.ak.e39ibus.app.IbusCommandHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Supplies the rows of the app widget list from the selected widget settings.
 */
public class AppWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    Cursor cursor;
    private int widgetId;
    SharedPreferences preferences;
    /**
     * Static, so it is shared by every factory instance and replaced on each getViewAt call.
     */
    private static String[] entries;
    /**
     * Gates the live values: while false, every row shows "---" as its subtext.
     */
    public static boolean dataReady;

    public AppWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void onCreate() {
    }

    public void onDestroy() {
        // The cursor is closed only if something assigned it.
        if (cursor != null)
            cursor.close();
    }

    public int getCount() {
        //get setting
        String[] cSetting = new String[4];
        cSetting[0] = context.getString(R.string.outsideTemp);
        cSetting[1] = context.getString(R.string.date_time);
        cSetting[2] = context.getString(R.string.cdMenu);
        cSetting[3] = context.getString(R.string.trip1);

        Set<String> tSet = new HashSet<>();
        Collections.addAll(tSet, cSetting);

        // getStringSet hands back the default object itself when the key is absent. The identity
        // test below therefore detects a missing preference; the four default labels are never
        // counted.
        Set<String> arraySettings = preferences.getStringSet(context.getString(R.string.widgetSettings), tSet);
        // With no saved selection the count is 1 placeholder plus 1, so 2 rows. With three labels
        // saved, it is 3 + 1 = 4.
        return (arraySettings != tSet ? arraySettings.toArray(new String[arraySettings.size()]) : new String[]{context.getString(R.string.tryOpenApp)}).length + 1;
    }

    public RemoteViews getViewAt(int position) {
        // Construct a remote views item based on the layout file for the list item
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.appwidget_item);
        String el2text = "---";
        try {
            // The empty set is only a marker: the identity check below tells a missing preference
            // apart from a saved one.
            Set<String> tSet2 = Collections.emptySet();

            Set<String> cas = preferences.getStringSet(context.getString(R.string.widgetSettings), tSet2);
            String[] doc = cas != tSet2 ? cas.toArray(new String[cas.size()]) : new String[]{context.getString(R.string.tryOpenApp)};
            entries = new String[doc.length];

            entries = doc;

            // The extra last row, and every row while dataReady is false, keeps "---". A label
            // with no matching branch, such as trip2 or oilTemp, also keeps it.
            if (position < entries.length && dataReady) {
                if (entries[position].equals(context.getString(R.string.outsideTemp))) {
                    el2text = IbusCommandHandler.outsideTempText + " " + DashboardFragment.unitLabel;
                } else if (entries[position].equals(context.getString(R.string.date_time))) {
                    el2text = IbusCommandHandler.dateText + " " + DashboardFragment.offLabel;
                } else if (entries[position].equals(context.getString(R.string.compassText))) {
                    el2text = IbusCommandHandler.languageCode + " " + DashboardFragment.offLabel;
                } else if (entries[position].equals(context.getString(R.string.engine))) {
                    el2text = IbusCommandHandler.labelE + " " + DashboardFragment.dashValue;
                } else if (entries[position].equals(context.getString(R.string.rpm))) {
                    el2text = IbusCommandHandler.counter + " " + DashboardFragment.dashValue;
                } else if (entries[position].equals(context.getString(R.string.coolantTemp))) {
                    el2text = IbusCommandHandler.coolantTempText + " " + context.getString(R.string.degrees);
                } else if (entries[position].equals(context.getString(R.string.km))) {
                    el2text = IbusCommandHandler.deviceName + " " + DashboardFragment.dashText;
                } else if (entries[position].equals(context.getString(R.string.cdMenu))) {
                    el2text = IbusCommandHandler.cdText + " " + DashboardFragment.dashText;
                } else if (entries[position].equals(context.getString(R.string.trip1))) {
                    el2text = IbusCommandHandler.counterTwo + " " + DashboardFragment.dashText;
                } else if (entries[position].equals(context.getString(R.string.currentDrive))) {
                    el2text = IbusCommandHandler.labelJ + " " + DashboardFragment.distanceLabel;
                } else if (entries[position].equals(context.getString(R.string.titleAvgSpeed))) {
                    // The decimal separator is a comma unless brand is empty or "en".
                    String separator = (!Objects.equals(IbusCommandHandler.brand, "") && !Objects.equals(IbusCommandHandler.brand, "en")) ? "," : ".";
                    StringBuffer counterEBuf = new StringBuffer(String.valueOf(IbusCommandHandler.counterE1));
                    // Puts the separator before the last digit, so 523 becomes "52.3" or "52,3",
                    // and 7 becomes ".7".
                    counterEBuf.insert(counterEBuf.length() - 1, separator);
                    el2text = counterEBuf.toString() + " " + context.getString(R.string.kph);
                } else if (entries[position].equals(context.getString(R.string.fuelConsumption))) {
                    el2text = IbusCommandHandler.labelK + " " + DashboardFragment.unitLabel;
                }
            }
        } catch (Exception | ExceptionInInitializerError | NoClassDefFoundError e) {
            // A failure while reading the static fields is only printed, and the row is still
            // built with whatever text was set.
            e.printStackTrace();
        }

        // Set the data for the list item to display
        if (position >= entries.length) {
            row.setTextViewText(R.id.caption, "");
            row.setTextViewText(R.id.subtext, context.getString(R.string.tryOpenApp));
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            fillInIntent.putExtra(IBUSAppWidget.SETTINGS_EXTRA, "");
            row.setOnClickFillInIntent(R.id.linearLayoutIndividualRow, fillInIntent);
        } else {
            row.setTextViewText(R.id.caption, entries[position]);
            row.setTextViewText(R.id.subtext, el2text);

            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            // Selected rows get a fill-in intent with no extras.
            row.setOnClickFillInIntent(R.id.linearLayoutIndividualRow, fillInIntent);
        }

        // Return the remote views object.
        return row;
    }

    public RemoteViews getLoadingView() {
        // Returning null uses the default loading view.
        return null;
    }

    public int getViewTypeCount() {
        // Every row uses the single appwidget_item layout.
        return 1;
    }

    public long getItemId(int position) {
        // Ids are positions, and hasStableIds reports them as stable.
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public void onDataSetChanged() {
        // Triggered by AppWidgetManager.notifyAppWidgetViewDataChanged for this collection view.
    }
}
