/*
 * Runs once per process before any activity. It publishes the application context through a static
 * getter, turns the signer check result into launcherEnabled, registers the notification channel
 * with id usbChannelId, and applies the saved app language. setAppLanguage saves the chosen
 * language and pushes it into the default locale and the app resources. onConfigurationChanged
 * reapplies it whenever the system configuration changes. Five seconds after start, a one-shot
 * timer may create the launcher manager.
 */
package com.e39.ak.e39ibus.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.car.LauncherManager;
import app.sysalia.ChannelFactory;
import app.sysalia.NotificationHelper;
import app.sysalia.SignatureChecker;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends android.app.Application {
    /**
     * Set in onCreate; getAppContext returns null if it is called before then.
     */
    private static Context appContext;
    public static String usbChannelId = "USBServiceChannel";
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Non-null only after setAppLanguage has applied a language; onConfigurationChanged uses it to
     * decide whether to override the new configuration.
     */
    private Locale appLocale = null;
    public void setAppLanguage(String lang){
        Configuration cfg = getBaseContext().getResources().getConfiguration();

        // Nothing happens for an empty string, which is what onCreate passes when no language was
        // saved, or when the resources already use that language. For example, "de" on English
        // resources is saved and applied.
        if (!"".equals(lang) && !cfg.locale.getLanguage().equals(lang))
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.pref_language), lang);
            editor.apply();
            appLocale = new Locale(lang);
            Locale.setDefault(appLocale);
            Configuration prevcfg = new Configuration(cfg);
            cfg.setLocale(appLocale);
            createConfigurationContext(prevcfg);
            // Updates the application's resources in place, so later getString calls through the
            // app context return the new language.
            getBaseContext().getApplicationContext().getResources().updateConfiguration(cfg, getBaseContext().getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    boolean launcherEnabled = false;

    private void createUsbNotificationChannel() {
        // Notification channels only exist from API 26, so older releases skip this. The channel
        // uses the app name as its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.init();
            CharSequence appName = getResources().getString(R.string.app_name);
            NotificationChannel mChannel = ChannelFactory.create(usbChannelId,
                    appName.toString(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(appLocale != null) {
            Locale.setDefault(appLocale);
            Configuration config = new Configuration(newConfig);
            config.setLocale(appLocale);
            createConfigurationContext(config);
            getBaseContext().getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Application", "onCreate");
        appContext = getApplicationContext();
        // The signer check and the channel creation share one try, so an exception in the check
        // also skips the channel and leaves launcherEnabled false.
        try {
            int s = SignatureChecker.checkKnownSigners(getApplicationContext());
            launcherEnabled = SignCheck.verifySignOne(s);
            createUsbNotificationChannel();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            setAppLanguage(prefs.getString(getString(R.string.pref_language), ""));

            // The task runs once after 5000 ms and reads the prefs captured from this block.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Create the launcher manager on supported head units after a delay
                    if ((Build.MODEL.contains("XTRONS_IX") || Build.DEVICE.contains("Kingpad"))
                            && prefs.getBoolean(getString(R.string.pref_usb_controls_enabled), false)
                            && LauncherManager.getInstance() == null) {
                        Log.e("UsbService", "create LauncherManager");
                        LauncherManager.init(MyApplication.this);
                    }
                    // Cancelling in every case, even when no manager is created, ends the timer's
                    // background thread.
                    timer.cancel();
                }
            }, 5000L);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("Application", "terminated");
    }
}
