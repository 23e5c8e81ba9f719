package com.e39.ak.e39ibus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import app.dashboard.DashboardFragment;
import app.sysalia.AppChooserDialog;
import strings.StringDecoder;
import com.e39.ak.e39ibus.app.Intro.SlidePolicyIntro;

/**
 * Launcher activity. It loads the shared preferences and the values read from them into the
 * statics the rest of the app uses, shows MainTabsFragment in the fragment container, starts
 * UsbService and opens the first-run wizard while its terms are not accepted. The menu opens the
 * settings (ActivityA), the info screen (ActivityE) and the app-slot bar (overlay).
 */
public class MainActivity extends AppCompatActivity implements DashboardFragment.OrderCallback {

    public static SharedPreferences prefs;
    public static Resources resources;
    /**
     * Resources in English, for texts that go to the car's display.
     */
    public static Resources localeResources;
    public static MainActivity instance;
    /**
     * "Light", "Dark", "Blue", "Green", "Red", "Yellow" or "White".
     */
    public static String themeName;
    public static String model;
    public static String currentMode;
    /**
     * True between onResume and onPause.
     */
    public static boolean resumed = false;
    public static String warnings;
    public static String ampMode;
    public static String dashKey;
    public static String autoStartKey;
    public static Set<String> displayFields;
    public static String appVariant;
    /**
     * The app-slot bar; a slot click hides it again.
     */
    View overlay;

    /**
     * UsbService hands this handler to its BusDataHandler. Message 11 redraws the indicator icons
     * and lights of the screen shown, and has the PDC page redraw its own lights.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11 && instance != null) {
                View root = instance.getWindow().getDecorView();
                CarStatusFlags.updateIcons(root);
                new LightsIndicatorController().applyLights(instance, root, false);
                LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.e39.ak.e39ibus.app.NEW_LIGHT_DATA"));
            }
        }
    };

    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(desiredLocale);
        return context.createConfigurationContext(conf).getResources();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Same language override as ActivityA: the stored app language, else the current one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_language), Locale.getDefault().getLanguage());
            config.setLocale(new Locale(lang));
            context = context.createConfigurationContext(config);
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        resources = getResources();
        localeResources = getLocalizedResources(this, Locale.ENGLISH);
        themeName = prefs.getString(getString(R.string.theme_key), "Dark");
        model = prefs.getString(getString(R.string.carModelTag), "E39Lim");
        currentMode = prefs.getString(getString(R.string.screen_mode), "");
        displayFields = prefs.getStringSet(getString(R.string.gps_display_fields), Collections.<String>emptySet());
        MainTabsFragment.tabHeight = prefs.getInt(getString(R.string.tabHeight), MainTabsFragment.tabHeight);
        // The font size that PrefsFragment sets, with the dashboard's default.
        DashboardFragment.origin = prefs.getString(getString(R.string.key_font_size), StringDecoder.decode(-204311753034835L));
        ActivityA.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overlay = findViewById(R.id.overlay);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainTabsFragment()).commit();
        }
        ContextCompat.startForegroundService(this, new Intent(this, UsbService.class));
        // IntroAcceptFragment stores the accepted terms under "dialog".
        if (!prefs.getBoolean("dialog", false)) {
            startActivity(new Intent(this, SlidePolicyIntro.class));
        }
    }

    /**
     * Slot n of the bar is child n - 3 of the overlay and shows the app that AppChooserDialog
     * stored for it; an empty slot opens the dialog.
     */
    void loadSlots() {
        AppChooserDialog dialog = new AppChooserDialog(this);
        ViewGroup bar = (ViewGroup) overlay;
        for (int i = 0; i < bar.getChildCount(); i++) {
            final int slot = i + 3;
            ImageView icon = (ImageView) bar.getChildAt(i);
            SlotLongClickListener longClickListener = new SlotLongClickListener(this, icon, slot, dialog);
            icon.setOnLongClickListener(longClickListener);
            final String app = prefs.getString("AppSelection" + String.valueOf(slot - 2), "");
            final Intent launch = app.equals(getString(R.string.phoneCall)) ? new Intent(Intent.ACTION_DIAL)
                    : getPackageManager().getLaunchIntentForPackage(app);
            if (launch == null) {
                icon.setImageResource(android.R.drawable.btn_plus);
                icon.setOnClickListener(new SlotClickListener(longClickListener));
                continue;
            }
            try {
                if (app.equals(getString(R.string.phoneCall))) {
                    icon.setImageResource(android.R.drawable.ic_dialog_dialer);
                } else {
                    icon.setImageDrawable(getPackageManager().getApplicationIcon(app));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    overlay.setVisibility(View.GONE);
                    startActivity(launch);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, ActivityA.class));
            return true;
        }
        if (id == R.id.action_about) {
            startActivity(new Intent(this, ActivityE.class));
            return true;
        }
        if (id == R.id.action_apps) {
            if (overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.GONE);
            } else {
                loadSlots();
                overlay.setAlpha(0f);
                overlay.setVisibility(View.VISIBLE);
                overlay.animate().alpha(1f).setListener(null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DashboardFragment asks for the screen mode it needs.
     */
    @Override
    public void onSelected(String itemClicked) {
        currentMode = itemClicked;
        prefs.edit().putString(getString(R.string.screen_mode), itemClicked).apply();
    }

    /**
     * The screens swapped into the container go back to the tabs.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown != null && !(shown instanceof MainTabsFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainTabsFragment()).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IbusCommandHandler.isButtonHeld = false;
    }

    /**
     * ReverseReceiver's switch to the PDC page when reverse gear is engaged.
     */
    final BroadcastReceiver pdcSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainTabsFragment.viewPager != null) {
                MainTabsFragment.viewPager.setCurrentItem(MainTabsFragment.primaryPage);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(pdcSwitchReceiver, new IntentFilter("com.e39.ak.e39ibus.app.NEW_PDC_SWITCH"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pdcSwitchReceiver);
    }

    /**
     * While the app is in the background, UsbService2 stops posting to the screen and
     * DisplayOverlayReceiver may show its overlay.
     */
    @Override
    protected void onStop() {
        super.onStop();
        IbusCommandHandler.isButtonHeld = true;
    }
}
