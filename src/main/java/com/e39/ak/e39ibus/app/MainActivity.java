/*
 * Copies the stored settings into static fields that other classes read, then builds the screen
 * and starts the bus service. The order in onCreate matters: the preference statics are filled,
 * then the theme is applied, and only then is the layout inflated. The fragment container normally
 * holds MainTabsFragment; the TPMS intent and the back button swap other screens in and out of it.
 * The lifecycle callbacks flip the shared flags resumed and IbusCommandHandler.isButtonHeld, and
 * register the PDC receiver only while the activity is in front. Other code reaches the activity
 * through instance and the main-thread handler.
 */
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
import java.util.Objects;
import java.util.Set;

import app.dashboard.DashboardFragment;
import app.sysalia.DisplayConfig;
import climate.ClimateSettings;
import extras.ExtraSettings;
import pages.OverlayPage;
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
            // The instance check drops light updates that arrive before the first onCreate has
            // run, since there is then no window to redraw.
            if (msg.what == 11 && instance != null) {
                // The decor view is the root of the whole window, so the icon and light views are
                // found in whichever fragment the container shows at that moment.
                View root = instance.getWindow().getDecorView();
                CarStatusFlags.updateIcons(root);
                new LightsIndicatorController().applyLights(instance, root, false);
                // The PDC page lives in its own fragment, so it hears about new light data through
                // a local broadcast rather than through this view tree.
                LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.e39.ak.e39ibus.app.NEW_LIGHT_DATA"));
            }
        }
    };

    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        // The configuration is copied so that the context's own configuration keeps its locale;
        // only the new context created from the copy uses the desired locale.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(desiredLocale);
        // The resources come from a separate configuration context, so texts read through them
        // ignore the app language. onCreate passes English here.
        return context.createConfigurationContext(conf).getResources();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Same language override as ActivityA: the stored app language, else the current one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            // When no app language is stored, the device's current language is used, so the
            // override then changes nothing.
            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_language), Locale.getDefault().getLanguage());
            config.setLocale(new Locale(lang));
            context = context.createConfigurationContext(config);
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance is set before anything else so the static handler can reach this activity as
        // soon as the service starts posting.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        resources = getResources();
        localeResources = getLocalizedResources(this, Locale.ENGLISH);
        // Each read here falls back to a fixed default when the key has never been stored; for
        // example a fresh install gets the "Dark" theme and the "E39Lim" model.
        themeName = prefs.getString(getString(R.string.theme_key), "Dark");
        model = prefs.getString(getString(R.string.carModelTag), "E39Lim");
        currentMode = prefs.getString(getString(R.string.screen_mode), "");
        displayFields = prefs.getStringSet(getString(R.string.gps_display_fields), Collections.<String>emptySet());
        // Passing the field's own value as the default keeps its compiled-in value until the
        // tab-height setting is first stored; the same pattern is used throughout the reads below.
        MainTabsFragment.tabHeight = prefs.getInt(getString(R.string.tabHeight), MainTabsFragment.tabHeight);
        // The font size that PrefsFragment sets, with the dashboard's default.
        DashboardFragment.origin = prefs.getString(getString(R.string.key_font_size), StringDecoder.decode(-204311753034835L));
        // The statics the settings screens set on a change, from what they stored.
        IbusCommandHandler.egsEnabled = prefs.getBoolean(getString(R.string.key_gauge_visible), IbusCommandHandler.egsEnabled);
        IbusCommandHandler.showShiftMessages = prefs.getBoolean(getString(R.string.key_shift), IbusCommandHandler.showShiftMessages);
        IbusCommandHandler.enabledJ1 = prefs.getBoolean(getString(R.string.key_raw185), IbusCommandHandler.enabledJ1);
        // stored() returns text, so numeric settings are parsed back. The default goes in as text
        // too: a displayMode of 2 becomes "2" and parses back to 2.
        IbusCommandHandler.displayMode = Integer.parseInt(stored(R.string.key_units, IbusCommandHandler.displayMode));
        IbusCommandHandler.brand = prefs.getString(getString(R.string.pref_language), IbusCommandHandler.brand);
        DashboardFragment.userMale = prefs.getBoolean(getString(R.string.key_male), DashboardFragment.userMale);
        IbusCommandHandler.showKphJ = prefs.getBoolean(getString(R.string.key_kph_j), IbusCommandHandler.showKphJ);
        IbusCommandHandler.showMphJ = prefs.getBoolean(getString(R.string.key_mph_j), IbusCommandHandler.showMphJ);
        IbusCommandHandler.showKphD = prefs.getBoolean(getString(R.string.key_kph_d), IbusCommandHandler.showKphD);
        IbusCommandHandler.showMphD = prefs.getBoolean(getString(R.string.key_mph_d), IbusCommandHandler.showMphD);
        IbusCommandHandler.useMphOnDim = prefs.getBoolean(getString(R.string.key_mph_dim), IbusCommandHandler.useMphOnDim);
        CarStatusFlags.keepA = prefs.getBoolean(getString(R.string.key_keep), CarStatusFlags.keepA);
        CarStatusFlags.keepF = prefs.getBoolean(getString(R.string.key_keep_fuel), CarStatusFlags.keepF);
        CarStatusFlags.keepQR = prefs.getBoolean(getString(R.string.key_keep_qr), CarStatusFlags.keepQR);
        IbusCommandHandler.seekbarUseOnce = prefs.getBoolean(getString(R.string.key_seek_only_once), IbusCommandHandler.seekbarUseOnce);
        IbusCommandHandler.useTpms = prefs.getBoolean(getString(R.string.key_t_pms), IbusCommandHandler.useTpms);
        IbusCommandHandler.tpmsUnits = prefs.getBoolean(getString(R.string.key_t_pms_units), IbusCommandHandler.tpmsUnits);
        IbusCommandHandler.tpmsAlarmFront = Integer.parseInt(stored(R.string.key_t_pms_alarm_front, IbusCommandHandler.tpmsAlarmFront));
        IbusCommandHandler.tpmsAlarmRear = Integer.parseInt(stored(R.string.key_t_pms_alarm_rear, IbusCommandHandler.tpmsAlarmRear));
        // The multiple-choice list is kept as the text form of the stored set, not as a set.
        IbusCommandHandler.synthVoice = storedSet(R.string.key_synthesizer, IbusCommandHandler.synthVoice);
        IbusCommandHandler.tpmsAlarmEnabled = prefs.getBoolean(getString(R.string.key_stpms), IbusCommandHandler.tpmsAlarmEnabled);
        IbusCommandHandler.garageTrunk = prefs.getBoolean(getString(R.string.key_check_trunk_garage), IbusCommandHandler.garageTrunk);
        DashboardFragment.sourceSelection = prefs.getString(getString(R.string.key_source_select), DashboardFragment.sourceSelection);
        IbusCommandHandler.displaySlot = Integer.parseInt(stored(R.string.key_display_slot_list, IbusCommandHandler.displaySlot));
        IbusCommandHandler.speedWarning = Integer.parseInt(stored(R.string.key_speed_warning_list, IbusCommandHandler.speedWarning));
        IbusCommandHandler.displayOption = Integer.parseInt(stored(R.string.key_display_option_list, IbusCommandHandler.displayOption));
        dashKey = prefs.getString(getString(R.string.key_dash), dashKey);
        IbusCommandHandler.gearOption = Integer.parseInt(stored(R.string.key_current_gear_ops, IbusCommandHandler.gearOption));
        OverlayPage.active = prefs.getBoolean(getString(R.string.key_overlay_pref), OverlayPage.active);
        IbusCommandHandler.useRealCoolant = prefs.getBoolean(getString(R.string.key_check_real_coolant_temp), IbusCommandHandler.useRealCoolant);
        IbusCommandHandler.fontName = prefs.getString(getString(R.string.key_list_font), IbusCommandHandler.fontName);
        IbusCommandHandler.lightTheme = Integer.parseInt(stored(R.string.key_list_light_theme, IbusCommandHandler.lightTheme));
        IbusCommandHandler.readMil = Integer.parseInt(stored(R.string.key_list_egg_scale, IbusCommandHandler.readMil));
        IbusCommandHandler.carVin = prefs.getString(getString(R.string.key_list_vin_code), IbusCommandHandler.carVin);
        String oilDistance = prefs.getString(getString(R.string.key_list_dist_mil), StringDecoder.decode(-165206075804755L));
        if (!Objects.equals(oilDistance, StringDecoder.decode(-165206075804755L))) IbusCommandHandler.oilDistance = Double.parseDouble(oilDistance);
        IbusCommandHandler.numberOfTemps = Integer.parseInt(stored(R.string.key_list_int_tmps, IbusCommandHandler.numberOfTemps));
        DashboardFragment.secondaryMode = prefs.getString(getString(R.string.key_secondary_mode_list), DashboardFragment.secondaryMode);
        IbusCommandHandler.dimEnabled = storedSet(R.string.key_dim_enabled_ops, IbusCommandHandler.dimEnabled);
        IbusCommandHandler.dimGadget = prefs.getBoolean(getString(R.string.key_gadget_dash), IbusCommandHandler.dimGadget);
        // Float settings round-trip the same way: the default float becomes text through
        // String.valueOf and is parsed back when nothing is stored.
        TempScale.scaleOne = Float.parseFloat(stored(R.string.key_conversion_type, TempScale.scaleOne));
        TempScale.scaleThree = Float.parseFloat(stored(R.string.key_list_voltage_units, TempScale.scaleThree));
        TempScale.scaleFour = Float.parseFloat(stored(R.string.key_list_temp_units, TempScale.scaleFour));
        IbusCommandHandler.bleOn = prefs.getBoolean(getString(R.string.key_ble_set), IbusCommandHandler.bleOn);
        IbusCommandHandler.screenOffOnMove = prefs.getBoolean(getString(R.string.key_screen_off_m), IbusCommandHandler.screenOffOnMove);
        IbusCommandHandler.displayOil = prefs.getBoolean(getString(R.string.key_oil_list), IbusCommandHandler.displayOil);
        IbusCommandHandler.displayMessages = prefs.getBoolean(getString(R.string.key_display_messages), IbusCommandHandler.displayMessages);
        IbusCommandHandler.removeLineNoRpm = prefs.getBoolean(getString(R.string.key_separation_no_rpm), IbusCommandHandler.removeLineNoRpm);
        ClimateSettings.flagA = prefs.getBoolean(getString(R.string.key_recode), ClimateSettings.flagA);
        IbusCommandHandler.sendTemperature = prefs.getBoolean(getString(R.string.key_sendtemp), IbusCommandHandler.sendTemperature);
        DashboardFragment.show24Hour = prefs.getBoolean(getString(R.string.key_show24hour), DashboardFragment.show24Hour);
        ampMode = prefs.getString(getString(R.string.pref_key_interface_theme), ampMode);
        IbusCommandHandler.diagModeTimer = Integer.parseInt(stored(R.string.key_diag_timer, IbusCommandHandler.diagModeTimer));
        IbusCommandHandler.reportTime = Integer.parseInt(stored(R.string.key_current_can_report_time, IbusCommandHandler.reportTime));
        IbusCommandHandler.canBaudRate = prefs.getString(getString(R.string.key_time_start), IbusCommandHandler.canBaudRate);
        IbusCommandHandler.reportEnabled = prefs.getBoolean(getString(R.string.key_report_check), IbusCommandHandler.reportEnabled);
        IbusCommandHandler.extraDisplayEnabled = prefs.getBoolean(getString(R.string.key_extra_display_check), IbusCommandHandler.extraDisplayEnabled);
        IbusCommandHandler.selectedMode = Integer.parseInt(stored(R.string.key_mode_list, IbusCommandHandler.selectedMode));
        // dashType is replaced only when its key exists. The stored text then has the replaceAll
        // substitution applied before it is used.
        DashboardFragment.dashType = prefs.contains(getString(R.string.key_dash_type_text)) ? prefs.getString(getString(R.string.key_dash_type_text), "").replaceAll(StringDecoder.decode(-175260594244691L), StringDecoder.decode(-175273479146579L)) : DashboardFragment.dashType;
        IbusCommandHandler.extendedMode = prefs.getBoolean(getString(R.string.key_extended_mode_check), IbusCommandHandler.extendedMode);
        DashboardFragment.showExtra = prefs.getBoolean(getString(R.string.key_show_extra_check), DashboardFragment.showExtra);
        DashboardFragment.showDetails = prefs.getBoolean(getString(R.string.key_show_details_check), DashboardFragment.showDetails);
        DisplayConfig.showData = prefs.getBoolean(getString(R.string.key_show_data_check), DisplayConfig.showData);
        IbusCommandHandler.switchState = prefs.getBoolean(getString(R.string.key_switch_state_pref), IbusCommandHandler.switchState);
        IbusCommandHandler.serviceEnabled = prefs.getBoolean(getString(R.string.key_service_switch), IbusCommandHandler.serviceEnabled);
        ExtraSettings.enabled = prefs.getBoolean(getString(R.string.key_extras_check), ExtraSettings.enabled);
        ClimateSettings.option = prefs.getBoolean(getString(R.string.key_climate_option_check), ClimateSettings.option);
        IbusCommandHandler.autoLog = prefs.getBoolean(getString(R.string.key_auto_log_check), IbusCommandHandler.autoLog);
        IbusCommandHandler.autoLogExtended = prefs.getBoolean(getString(R.string.key_auto_log_extended_check), IbusCommandHandler.autoLogExtended);
        IbusCommandHandler.selectedOutputs = storedSet(R.string.key_outputs_list, IbusCommandHandler.selectedOutputs);
        IbusCommandHandler.secondaryDisplay = prefs.getBoolean(getString(R.string.key_secondary_display_check), IbusCommandHandler.secondaryDisplay);
        IbusCommandHandler.nightMode = prefs.getBoolean(getString(R.string.key_is_flag_two), IbusCommandHandler.nightMode);
        IbusCommandHandler.autoBrightness = prefs.getBoolean(getString(R.string.key_auto_brightness_check), IbusCommandHandler.autoBrightness);
        DashboardFragment.useAlternate = prefs.getBoolean(getString(R.string.key_alternate_check), DashboardFragment.useAlternate);
        // When the key exists, modeSelected becomes true only for one exact stored choice; when it
        // is absent, the field keeps its value.
        DashboardFragment.modeSelected = prefs.contains(getString(R.string.key_mode_select_list)) ? Objects.equals(prefs.getString(getString(R.string.key_mode_select_list), ""), StringDecoder.decode(-158540286561363L)) : DashboardFragment.modeSelected;
        // modeEnabled reads the same key but compares against a different choice and negates the
        // result, so it is false only for that one choice.
        DashboardFragment.modeEnabled = prefs.contains(getString(R.string.key_mode_select_list)) ? !prefs.getString(getString(R.string.key_mode_select_list), "").equals(StringDecoder.decode(-158488746953811L)) : DashboardFragment.modeEnabled;
        DashboardFragment.autoHide = prefs.getBoolean(getString(R.string.key_auto_hide_check), DashboardFragment.autoHide);
        DisplayConfig.refreshRate = Integer.parseInt(stored(R.string.key_refresh_rate_text, DisplayConfig.refreshRate));
        DisplayConfig.scaleFactor = Double.parseDouble(stored(R.string.key_scale_factor_text, DisplayConfig.scaleFactor));
        DisplayConfig.offsetFactor = Double.parseDouble(stored(R.string.key_offset_factor_text, DisplayConfig.offsetFactor));
        DisplayConfig.gainFactor = Double.parseDouble(stored(R.string.key_gain_factor_text, DisplayConfig.gainFactor));
        DisplayConfig.biasFactor = Double.parseDouble(stored(R.string.key_bias_factor_text, DisplayConfig.biasFactor));
        DisplayConfig.limitFactor = Double.parseDouble(stored(R.string.key_limit_factor_text, DisplayConfig.limitFactor));
        DisplayConfig.useMiles = prefs.getBoolean(getString(R.string.key_use_km), DisplayConfig.useMiles);
        IbusCommandHandler.economyThreshold = Integer.parseInt(stored(R.string.key_economy_threshold_list, IbusCommandHandler.economyThreshold));
        IbusCommandHandler.canEnabled = prefs.getBoolean(getString(R.string.key_ibus_can), IbusCommandHandler.canEnabled);
        IbusCommandHandler.extraCanOption = prefs.getBoolean(getString(R.string.key_timer_extra_flag), IbusCommandHandler.extraCanOption);
        // This key is the baud-rate key with a suffix appended, so the code is stored beside the
        // baud-rate value rather than under its own resource key.
        IbusCommandHandler.canBaudCode = prefs.getString(getString(R.string.key_time_start) + StringDecoder.decode(-396064862932051L), IbusCommandHandler.canBaudCode);
        IbusCommandHandler.steeringWheelControl = prefs.getBoolean(getString(R.string.key_shortwheel_control), IbusCommandHandler.steeringWheelControl);
        IbusCommandHandler.isSourceActiveE = prefs.getString(getString(R.string.settings_e_model), IbusCommandHandler.isSourceActiveE);
        // The source name is stored under the model key with "_bus" appended.
        IbusCommandHandler.activeSourceName = prefs.getString(getString(R.string.settings_e_model) + "_bus", IbusCommandHandler.activeSourceName);
        // Text that these handlers accept without a number in it keeps their defaults.
        DashboardFragment.customDuration = storedInt(R.string.key_duration_preference1, DashboardFragment.customDuration);
        IbusCommandHandler.wetCoefficient = storedDouble(R.string.key_wet_coef, IbusCommandHandler.wetCoefficient);
        DashboardFragment.firstInterval = storedInt(R.string.key_first_interval_text, DashboardFragment.firstInterval);
        DashboardFragment.secondInterval = storedInt(R.string.key_second_interval_text, DashboardFragment.secondInterval);
        DashboardFragment.percentage = storedInt(R.string.key_percentage_text, DashboardFragment.percentage);
        DisplayConfig.distanceThreshold = storedInt(R.string.key_distance_text, DisplayConfig.distanceThreshold);
        IbusCommandHandler.targetValue = storedInt(R.string.key_target_text, IbusCommandHandler.targetValue);
        // The limits are derived from the stored target, fifteen above and fifteen below. A stored
        // target of 90 gives upperLimit 105 and lowerLimit 75. With nothing stored, the default
        // passed in is offset by 15 and then offset back, so each limit keeps its own value.
        IbusCommandHandler.upperLimit = storedInt(R.string.key_target_text, IbusCommandHandler.upperLimit - 15) + 15;
        IbusCommandHandler.lowerLimit = storedInt(R.string.key_target_text, IbusCommandHandler.lowerLimit + 15) - 15;
        // storedInt catches bad text, so a stored value that is not a number leaves offDistance at
        // its current value instead of stopping onCreate.
        DisplayConfig.offDistance = storedInt(R.string.key_screen_off_type, DisplayConfig.offDistance);
        // The theme is applied before super.onCreate and setContentView, so any theme it sets is
        // in place before the layout is inflated.
        ActivityA.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overlay = findViewById(R.id.overlay);

        // When the activity is recreated, the fragment manager restores whatever the container
        // held, so replacing it again would throw away that screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainTabsFragment()).commit();
        }
        // The launching intent may come from the tyre alarm's notification, so it is checked for
        // the TPMS flag here as well as in onNewIntent.
        showTpms(getIntent());
        // On API 26 and above a service started this way must call startForeground soon after
        // starting; UsbService does that in its onCreate.
        ContextCompat.startForegroundService(this, new Intent(this, UsbService.class));
        // IntroAcceptFragment stores the accepted terms under "dialog".
        if (!prefs.getBoolean("dialog", false)) {
            // The wizard is started on every onCreate until the flag is stored, so a user who
            // leaves without accepting sees it again next time.
            startActivity(new Intent(this, SlidePolicyIntro.class));
        }
    }

    /**
     * The number a settings screen stored under the key, as text; the value when none is stored.
     */
    String stored(int key, Object value) {
        // The default is turned into text with String.valueOf, so numbers, floats and strings can
        // all share this one lookup.
        return prefs.getString(getString(key), String.valueOf(value));
    }

    /**
     * The stored number under the key; the value when none is stored or the text is no number.
     */
    private int storedInt(int key, int value) {
        try {
            // For example, a stored "abc", or text with a decimal point such as "1.5", throws here
            // and the passed value is returned instead.
            return Integer.parseInt(stored(key, value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * The stored number under the key; the value when none is stored or the text is no number.
     */
    private double storedDouble(int key, double value) {
        try {
            return Double.parseDouble(stored(key, value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * The choices of a settings screen's multiple-choice list, as its change handler copies them
     * (the set as text); the value when none is stored.
     */
    String storedSet(int key, String value) {
        // The set is turned into text through its own toString. Its element order is whatever the
        // returned set gives, so the text can list the same choices in a different order.
        return prefs.contains(getString(key)) ? String.valueOf(prefs.getStringSet(getString(key), null)) : value;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity goes through the same TPMS check as the one
        // it was created with.
        showTpms(intent);
    }

    /**
     * The tyre alarm's notification (TpmsMonitor) opens the TPMS screen.
     */
    void showTpms(Intent intent) {
        if (intent.getBooleanExtra("TPMS", false)) {
            // The TPMS screen replaces the whole container. The back button then puts
            // MainTabsFragment back, because this screen is not an instance of it.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new app.dashboard2.DashboardFragment()).commit();
        }
    }

    /**
     * Slot n of the bar is child n - 3 of the overlay and shows the app that AppChooserDialog
     * stored for it; an empty slot opens the dialog.
     */
    void loadSlots() {
        // One chooser dialog is shared by every slot's long-click listener.
        AppChooserDialog dialog = new AppChooserDialog(this);
        ViewGroup bar = (ViewGroup) overlay;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Slots are numbered from 3, and the stored choice uses slot minus 2. The first child,
            // i = 0, is slot 3 and reads "AppSelection1"; the second reads "AppSelection2".
            final int slot = i + 3;
            ImageView icon = (ImageView) bar.getChildAt(i);
            SlotLongClickListener longClickListener = new SlotLongClickListener(this, icon, slot, dialog);
            icon.setOnLongClickListener(longClickListener);
            final String app = prefs.getString("AppSelection" + String.valueOf(slot - 2), "");
            // The phone-call choice opens the dialer. Any other value is looked up as a package,
            // and the lookup returns null when that package has no launchable activity.
            final Intent launch = app.equals(getString(R.string.phoneCall)) ? new Intent(Intent.ACTION_DIAL)
                    : getPackageManager().getLaunchIntentForPackage(app);
            if (launch == null) {
                // A slot with nothing to launch shows a plus icon. A plain click on it does what a
                // long click does, which is open the chooser for that slot.
                icon.setImageResource(android.R.drawable.btn_plus);
                icon.setOnClickListener(new SlotClickListener(longClickListener));
                continue;
            }
            // If the package's icon cannot be loaded, the slot keeps whatever image it had, but
            // clicking it still launches the app.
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
                    // The bar is hidden before the launch, so it is already gone when the user
                    // returns to this screen.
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
            // The apps menu item toggles the bar: a second press hides it without an animation.
            if (overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.GONE);
            } else {
                // The slots are rebuilt on every opening, so choices made since the last opening
                // show up.
                loadSlots();
                overlay.setAlpha(0f);
                overlay.setVisibility(View.VISIBLE);
                // The bar fades in from fully transparent. Clearing the listener stops any
                // listener left on the view's animator from running at the end of this fade.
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
        // The choice goes both to the static field, for immediate use, and to the preferences, so
        // the next onCreate reads the same mode back.
        currentMode = itemClicked;
        prefs.edit().putString(getString(R.string.screen_mode), itemClicked).apply();
    }

    /**
     * The screens swapped into the container go back to the tabs.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        // A null container also falls through to the default back action, which can finish the
        // activity.
        if (shown != null && !(shown instanceof MainTabsFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainTabsFragment()).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is false while the activity is visible and set back to true in onStop.
        IbusCommandHandler.isButtonHeld = false;
    }

    /**
     * ReverseReceiver's switch to the PDC page when reverse gear is engaged.
     */
    final BroadcastReceiver pdcSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tabs may not be built, for example while another screen fills the container; the
            // switch is then skipped.
            if (MainTabsFragment.viewPager != null) {
                MainTabsFragment.viewPager.setCurrentItem(MainTabsFragment.primaryPage);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The receiver is registered only between onResume and onPause, so a reverse-gear switch
        // changes the page only while this activity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(pdcSwitchReceiver, new IntentFilter("com.e39.ak.e39ibus.app.NEW_PDC_SWITCH"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumed is cleared and the receiver removed together, so the flag and the registration
        // always agree.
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
        // Setting the flag on stop, not on pause, keeps it false while a dialog or a partly
        // covering window is shown over the activity.
        IbusCommandHandler.isButtonHeld = true;
    }
}
