/*
 * Keeps home-screen widgets showing live readings (outside temperature, coolant, speed, RPM) that
 * arrive as extras on a custom APPWIDGET_DATA broadcast. onUpdate wires a tap on the temperature
 * field to send that same broadcast back to this provider. onReceive copies whichever readings the
 * broadcast carries into fresh RemoteViews for every widget instance. onEnabled and onDisabled
 * keep a boolean in default shared preferences that marks whether any instance of this widget
 * exists.
 */
package com.e39.ak.e39ibus.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Objects;
import java.util.Random;

import app.dashboard.DashboardFragment;
import strings.StringDecoder;

/**
 * Implementation of App Widget functionality.
 */
public class IBUSAppWidget extends AppWidgetProvider {

    /**
     * Extra of the click fill-in intent of the widget list's last row.
     */
    public static final String SETTINGS_EXTRA = "com.e39.ak.e39ibus.app.SETTINGS_EXTRA";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, IBUSAppWidget.class))) {
            int rndInt = new Random().nextInt(100);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ibusapp_widget);
            Log.w("WidgetExample", String.valueOf(rndInt));
            Intent intentWidget = new Intent(context, IBUSAppWidget.class);
            intentWidget.setAction("com.e39.ak.e39ibus.app.APPWIDGET_DATA");
            // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent,
            // and the broadcast it sends is handled by onReceive below.
            views.setOnClickPendingIntent(R.id.temp_value, PendingIntent.getBroadcast(context, 0, intentWidget, PendingIntent.FLAG_UPDATE_CURRENT));
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass still routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled before the custom action is checked.
        super.onReceive(context, intent);

        if (Objects.equals(intent.getAction(), "com.e39.ak.e39ibus.app.APPWIDGET_DATA")) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            int[] widget_IDs = widgetManager.getAppWidgetIds(new ComponentName(context, IBUSAppWidget.class));
            if (widget_IDs != null && widget_IDs.length > 0) {
                for (int widgetId : widget_IDs) {
                    RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.ibusapp_widget);
                    try {
                        // Each field is set only when its extra is present, so the default of 0 is
                        // never shown. For example, OUTDTEMP=21 sets the text to "21 " followed by
                        // DashboardFragment.unitLabel.
                        if (intent.hasExtra("OUTDTEMP")) {
                            remoteViews.setTextViewText(R.id.temp_value, String.valueOf(intent.getIntExtra("OUTDTEMP", 0)) + " " + DashboardFragment.unitLabel);
                        }
                        if (intent.hasExtra("COOLANT")) {
                            remoteViews.setTextViewText(R.id.cool_value, String.valueOf(intent.getIntExtra("COOLANT", 0)) + " " + DashboardFragment.unitLabel);
                        }
                        if (intent.hasExtra("SPEED")) {
                            // Speed takes DashboardFragment.dashValue as its suffix, unlike the
                            // two temperature fields.
                            remoteViews.setTextViewText(R.id.speed_value, String.valueOf(intent.getIntExtra("SPEED", 0)) + " " + DashboardFragment.dashValue);
                        }
                        if (intent.hasExtra("RPM")) {
                            remoteViews.setTextViewText(R.id.rpm_value, String.valueOf(intent.getIntExtra("RPM", 0)) + " " +
                                    context.getString(R.string.RPM_unit));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when no extras matched, because every instance gets the
                    // RemoteViews built on this pass.
                    widgetManager.updateAppWidget(widgetId, remoteViews);
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The system calls onEnabled when the first instance is added, so the flag turns true
        // once.
        setWidgetActive(true, context);
    }

    @Override
    public void onDisabled(Context context) {
        // The system calls onDisabled after the last instance is removed, which clears the flag.
        setWidgetActive(false, context);
        super.onDisabled(context);
    }

    private void setWidgetActive(boolean active, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        // The preference key comes from StringDecoder.decode. apply() writes it asynchronously, so
        // a read made right after this call may still see the old value.
        edit.putBoolean(StringDecoder.decode(-29764282125395L), active);
        edit.apply();
    }

}
