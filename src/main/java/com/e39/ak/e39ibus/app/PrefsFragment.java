/*
 * Builds the app's settings pages from one XML preference resource and wires each preference it
 * finds to the running program. onCreatePreferences picks the screen root from the fragment
 * argument and fills several lists at run time, such as attached USB devices, languages, fonts and
 * thresholds. It then attaches change or click listeners that copy each new value into static
 * fields of IbusCommandHandler, DashboardFragment, UsbService, TempScale, DisplayConfig and
 * others, send broadcasts, or open dialogs. Opening a nested screen replaces this fragment with a
 * new PrefsFragment whose argument is that screen's key, so each instance wires only the
 * preferences on its own page. A receiver registered in onResume and removed in onPause keeps the
 * connection switch and device list current while the page is visible, and helper methods build
 * the seek bar, app picker, storage, file, reset and command choice dialogs.
 */
package com.e39.ak.e39ibus.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import app.launcher.AppInfo;
import app.launcher.AppLoadTask;
import can.usb.UsbDeviceFilter;
import strings.StringDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import toast.CustomToast;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import app.ibus.IbusSettings;
import climate.ClimateSettings;
import com.bytehamster.lib.preferencesearch.SearchConfiguration;
import com.bytehamster.lib.preferencesearch.SearchPreference;
import com.e39.ak.e39ibus.app.Intro.SlidePolicyIntro;
import config.ConfigReader;
import extras.ExtraSettings;
import app.sysalia.DisplayConfig;
import app.sysalia.MinMaxInputFilter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import app.dashboard.DashboardFragment;
import pages.OverlayPage;
import app.specs.ModelSpecTable;
import tools.SettingsTask;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.preference.TwoStatePreference;
import backup.ScanningHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ibus2.IbusCommands;
import java.io.File;

/**
 * A new PrefsFragment is created for each nested screen and on reloadScreen. The static fields
 * pendingSerials, listMode, lastSelection, autoSelect, debugEnabled and dialogTwoShown keep their
 * values across those instances. The other fields start fresh each time and hold only the state of
 * one page.
 */
public class PrefsFragment extends PreferenceFragmentCompat {

    /**
     * Assigned in setupListView and read by that method's adapter and by bindItemClickListener.
     * setupListView must therefore run before bindItemClickListener; otherwise listView is null,
     * or still points at the list of an earlier dialog.
     */
    ListView listView;

	/**
	 * Titles of the commands chosen in showChoiceDialog, one slot per item passed to it. The array
	 * is created anew each time that dialog opens, and it also serves as the dialog's list of
	 * rows.
	 */
	static String[] pendingSerials;
	/**
	 * Index of the next slot that a row click in showChoiceDialog fills. It runs from 0 up past
	 * the number of items and is put back to 0 once it passes that count or when OK is pressed.
	 * Because it is static, any other value carries over to the next dialog.
	 */
	static int listMode;
	/**
	 * Running text of the selections that showChoiceDialog shows in its toasts. It is appended to,
	 * and set back to a fixed string when listMode is 0, when listMode passes its range, and when
	 * OK is pressed. Being static, it keeps text left from an earlier dialog.
	 */
	static String lastSelection = StringDecoder.decode(-403542400994387L);

    /**
     * Holds IbusCommandHandler.brand as it was before a language change, so the languages listener
     * can compare the old code with the new one.
     */
    String defaultKey = StringDecoder.decode(-396799302339667L);
    /**
     * Gate for the USB switch listener: while it is false, a change event only sets it to true and
     * sends nothing. onCreatePreferences sets it false before wiring the switch and true after,
     * and the receiver clears and sets it around its setChecked(true) call.
     */
    boolean ready = false;
    /**
     * Created at the start of the wiring in onCreatePreferences. The receiver, the listeners and
     * the dialog helpers all show their messages through it, so they rely on that setup having run
     * first.
     */
    CustomToast toaster;
    int secs;
    public static final String settingsKey = StringDecoder.decode(-403598235569235L);
    /**
     * Set to true by the click listener that opens the first TimerPickerFragment, just before the
     * picker is shown; nothing in this class sets it back to false.
     */
    public static boolean debugEnabled = false;
    /**
     * Set to true by the click listener that opens the second TimerPickerFragment, in the same way
     * as debugEnabled; this class never clears it.
     */
    public static boolean dialogTwoShown=false;

    /**
     * True only while the scan preference's click listener is inside its UsbService.sendFrame
     * call. It is false again as soon as that call returns, so any code that reads it must run
     * within that call.
     */
    static boolean autoSelect=false;
    /**
     * Installed apps from loadItems. setupListView sorts this list and inserts two fixed rows at
     * positions 0 and 1. The adapter and the click listener both index it by list position, so the
     * first sorted app is at position 2.
     */
    private List<AppInfo> entries;
    /**
     * Upper limit for the duration seek bar, read from ConfigReader in onCreatePreferences; it is
     * 30 when the read or the parse fails.
     */
    int durationSeconds;

    /**
     * Stores the package of the clicked row as the chosen app and updates the matching
     * preference's summary. mode 1 writes under the help key; any other mode writes under the
     * diagnostic key. The row position indexes entries directly, so position 0 stores the package
     * of the first fixed row and position 2 stores the first sorted app.
     */
    private void bindItemClickListener(AlertDialog dialog, int mode) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads and writes the default shared preferences of the application context. This
                // is the same store the adapter in setupListView reads when it marks the saved
                // row.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                if (mode == 1) {
                    prefs.edit().putString(getString(R.string.help), entries.get(position).packageName).apply();
                    Preference preference = findPreference(getString(R.string.help));
                    // The summary reads the value back right after apply(). apply updates the
                    // in-memory preferences at once, so the text shows the package that was just
                    // stored, after the prefix and a fixed separator.
                    preference.setSummary(getString(R.string.last_app) + StringDecoder.decode(-160713540013139L) + prefs.getString(
                            getString(R.string.help), StringDecoder.decode(-160704950078547L)));
                } else {
                    prefs.edit().putString(getString(R.string.diagnostic_string_key), entries.get(position).packageName).apply();
                    Preference preference = findPreference(getString(R.string.diagnostic_string_key));
                    preference.setSummary(getString(R.string.last_app) + StringDecoder.decode(-160726424915027L) + prefs.getString(
                            getString(R.string.diagnostic_string_key), StringDecoder.decode(-160717834980435L)));
                }
                // The dialog closes on the first row click; there is no separate confirm step.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets a text keyboard with the URI variation, so letters, digits and symbols can all be
     * typed. The diagAmp listener later parses the text as a decimal int and shows a toast when
     * that fails.
     */
    private static void setHexInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    /**
     * Each of the six setNumericInput helpers sets the same number class with no sign or decimal
     * flag, so only digits can be typed. They differ in name only, and each backs a different
     * EditTextPreference.
     */
    private static void setNumericInput1(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    private static void setNumericInput2(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    private static void setNumericInput3(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    private static void setNumericInput4(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    private static void setNumericInput5(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    private static void setNumericInput6(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Fills entries with the installed apps from AppLoadTask. get() waits for the task's result,
     * so the caller blocks until loading ends. If the task fails, the exception is printed and
     * entries keeps its previous value, which is null on a new instance; setupListView then
     * throws, and showLayoutDialog's catch drops the dialog.
     */
    private void loadItems() {
        try {
            entries = (List<AppInfo>) new AppLoadTask(getActivity()).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    This method sets up the ListView inside the AlertDialog. It also checks the
    preference we are currently updating by the integer passed to the method (mode), and then marks the row
    as checked if the package names match.
     */
    private void setupListView(View v, int mode) {
        // The inflated layout must contain this list. It is kept in the field so
        // bindItemClickListener attaches to the same list.
        listView = v.findViewById(R.id.listview);
        // Single choice mode lets one row show as checked, matching the one saved package per
        // preference.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter wraps the same entries list that is sorted and extended below. Those changes
        // happen before setAdapter, so the rows follow the final order with the two fixed rows
        // first.
        ArrayAdapter<AppInfo> adapter = new ArrayAdapter<AppInfo>(getActivity(), R.layout.list_view_row, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused when the list passes one in, and only a null one is
                // inflated. Every field below is set again, so a reused row carries nothing over
                // from its previous position.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_view_row, null);
                }
                ImageView appIcon = convertView.findViewById(R.id.item_icon);
                appIcon.setImageDrawable(entries.get(position).icon);
                CheckedTextView appLabel = convertView.findViewById(R.id.item_app);
                // The saved package is read for every row drawn. mode picks the same key that
                // bindItemClickListener writes for that mode, so the check mark follows the last
                // stored choice.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                String previous_choise;
                if (mode == 1) {
                    previous_choise = prefs.getString(getString(R.string.help), StringDecoder.decode(-160795144391763L));
                } else {
                    previous_choise = prefs.getString(getString(R.string.diagnostic_string_key), StringDecoder.decode(-160799439359059L));
                }
                // The comparison goes through listView's own adapter, which is this adapter once
                // attached. A match also scrolls the list to that row. Every other row is
                // unchecked, which clears a mark left on a recycled view.
                if (listView.getAdapter() != null){
                    if (Objects.equals(((AppInfo) listView.getAdapter().getItem(position)).packageName, previous_choise)){
                        System.out.println(StringDecoder.decode(-160786554457171L));
                        appLabel.setChecked(true);
                        listView.setSelection(position);
                    }else {
                        appLabel.setChecked(false);
                    }

                }
                appLabel.setText(entries.get(position).label);
                return convertView;
            }
        };
        // Sort entries alphabetically
        Collections.sort(entries, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo first, AppInfo second) {
                // Orders apps by compareTo on their labels. For String labels this is
                // case-sensitive: upper-case letters sort before lower-case ones, so a label
                // starting with Z comes before one starting with a.
                return first.label.compareTo(second.label);
            }
        });
        // The first fixed row is inserted after sorting, so it stays at position 0. Its label is a
        // string resource and its icon a platform clear-all drawable.
        AppInfo ni = new AppInfo();
        ni.packageName = StringDecoder.decode(-403903178247251L);
        ni.label = getString(R.string.noservice);
        ni.icon =  getResources().getDrawable(android.R.drawable.ic_notification_clear_all);
        entries.add(0, ni);
        // The second fixed row goes to position 1, above the sorted apps, with the app's own
        // launcher icon; its package and label are fixed strings.
        ni = new AppInfo();
        ni.packageName = StringDecoder.decode(-403924653083731L);
        ni.label = StringDecoder.decode(-403808688966739L);
        ni.icon =  getResources().getDrawable(R.mipmap.ic_launcher_jr);
        entries.add(1, ni);
        // Attached last, after the sort and both inserts, so the first rows drawn already see the
        // final list.
        listView.setAdapter(adapter);
    }


    /**
     * Updates the connection switch and the device list from broadcasts. onResume registers it
     * with LocalBroadcastManager for exactly the four actions tested below, and onPause
     * unregisters it, so it acts only while this page is in the foreground.
     */
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The switch exists only on the page that declares it. On any other page the lookup is
            // null and the whole receiver does nothing.
            SwitchPreference lasts = (SwitchPreference) findPreference(getString(R.string.IBUS_key));

            if ((lasts != null)) {
                // Connected action: the summary says connected and the switch is checked. ready is
                // cleared before setChecked and set again after; it is the same flag the switch's
                // change listener tests before sending anything.
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-171854685178963L))){
                    lasts.setSummary(getString(R.string.conncted));
                    ready = false;

                    lasts.setChecked(true);
                    ready = true;
                }
                // Either of these two actions marks the link as down: disconnected summary, switch
                // unchecked and a hint toast. The fourth action below does the same and then also
                // rebuilds the device list.
                if (intent.getAction().equals(StringDecoder.decode(-171541152566355L)) ||intent.getAction().equals(StringDecoder.decode(-171717246225491L))) {
                    lasts.setSummary(getString(R.string.ext_disc));
                    lasts.setChecked(false);
                    toaster.showText(getString(R.string.chose_hint));
                }
                // Device list action: after marking the link as down, it reads the attached USB
                // devices again and replaces the device list's rows. A device plugged in or
                // removed since the page opened then shows up correctly.
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-172597714521171L))) {
                    lasts.setSummary(getString(R.string.ext_disc));
                    lasts.setChecked(false);
                    UsbManager usbManager = (UsbManager) getActivity().getSystemService(UsbManager.class);
                    if (usbManager != null) {
                        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                        List<String> serialList = new ArrayList<>();
                        List<String> productName = new ArrayList<>();
                        // Only devices that UsbDeviceFilter.isPrimaryDevice accepts are listed.
                        // Each accepted device adds one label and one value in the same pass, so
                        // the two lists stay the same length and in the same order.
                        for (Map.Entry<String, UsbDevice> k : deviceList.entrySet()) {
                            int vid = k.getValue().getVendorId();
                            int pid = k.getValue().getProductId();
                            String prof_en = StringDecoder.decode(-172129563085907L);
                            if (UsbDeviceFilter.isPrimaryDevice(k.getValue())){
                                String serial_int;
                                try {
                                    // Label choice, in order: a serial that contains a fixed
                                    // marker gives the part before the marker's first match.
                                    // Otherwise, a product name equal to one fixed string is
                                    // replaced by another fixed string, and any other product name
                                    // is used as is; the same rule applies when the serial is
                                    // null. Reading the serial can throw when the platform refuses
                                    // access, and then the product name is used.
                                    if (k.getValue().getSerialNumber() != null){
                                        if (Objects.requireNonNull(k.getValue().getSerialNumber()).contains(StringDecoder.decode(-172288476875859L))){
                                            serial_int = k.getValue().getSerialNumber().split(StringDecoder.decode(-172301361777747L))[0];
                                        } else if (k.getValue().getProductName().equals(StringDecoder.decode(-172327131581523L))) {
                                            serial_int = StringDecoder.decode(-172236937268307L);
                                        }else {
                                            serial_int = k.getValue().getProductName();
                                        }
                                    }else if (k.getValue().getProductName().equals(StringDecoder.decode(-172327131581523L))) {
                                        serial_int = StringDecoder.decode(-172236937268307L);
                                    }else {
                                        serial_int = k.getValue().getProductName();
                                    }
                                }catch (Exception e){
                                    serial_int = k.getValue().getProductName();

                                }
                                // The label shown is the chosen text, a fixed separator, then only
                                // the first digit of the device id. For example, device ids 1004
                                // and 1012 both give the digit 1, so the text before the separator
                                // is what tells such devices apart.
                                serialList.add(serial_int + StringDecoder.decode(-175166104964179L)
                                        + String.valueOf(k.getValue().getDeviceId()).charAt(0));
                                // The stored value is the vendor id, the product id and the first
                                // digit of the device id, joined by fixed separators. For vendor
                                // 1027, product 24577 and device id 2003, it holds 1027, 24577 and
                                // 2 in that order.
                                productName.add(String.valueOf(vid) + StringDecoder.decode(-175200464702547L)
                                        +
                                        String.valueOf(pid) + StringDecoder.decode(-175226234506323L) + String.valueOf(k.getValue().getDeviceId()).charAt(0));
                            }
                        }

                        // Both arrays are filled by index from the lists built together above, so
                        // label g and value g describe the same device. Each label is also written
                        // to the log.
                        String[] usb_number_list = new String[productName.size()];
                        String[] serial_array = new String[serialList.size()];
                        for (int g = 0; g < usb_number_list.length; g++) {
                            usb_number_list[g] = productName.get(g);
                            serial_array[g] = serialList.get(g);
                            Log.i(StringDecoder.decode(-175217644571731L), serialList.get(g));
                        }
                        // The new arrays replace the ones the list had. Because a picked row's
                        // value is what gets stored, a saved value finds its row only while a
                        // device with the same vendor, product and first id digit is attached.
                        ListPreference d = (ListPreference) findPreference(getString(R.string.usb_device_key));
                        d.setEntryValues(usb_number_list);
                        d.setEntries(serial_array);
                    }
                }
            }
        }

    };

    /**
     * Inflates the page and wires every preference found on it. Each block looks its preference up
     * by key and skips when it is absent, since a nested page holds only part of the hierarchy.
     * All wiring after the inflation sits in one try block, so an exception in any block is
     * printed and every block after it is left without listeners.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.i(StringDecoder.decode(-396395575413843L), StringDecoder.decode(-396610323778643L) + rootKey);

        // A key passed in the arguments, set by onNavigateToScreen, takes priority over rootKey.
        // setPreferencesFromResource throws IllegalArgumentException when the key does not name a
        // PreferenceScreen in the resource, and the code then falls back to rootKey.
        if (getArguments() != null) {
            try {
                // All three calls inflate the same XML resource id; only the root key differs
                // between them.
                setPreferencesFromResource(2132148227, this.getArguments().getString(StringDecoder.decode(-396636093582419L)));
            } catch (IllegalArgumentException e) {
                setPreferencesFromResource(2132148227, rootKey);
            }
        } else {
            setPreferencesFromResource(2132148227, rootKey);
        }


        // Called once with the root screen; the method's body in this class is empty.
        onPreferenceSelected(getPreferenceScreen());

        try {
            // Created before any listener is wired, so the receiver and the listeners below can
            // show text through it.
            toaster = new CustomToast(getActivity());
            // When this page has the search preference, its configuration gets the activity and
            // indexes three XML resources, one of them the resource inflated above, so search
            // results cover all three.
            SearchPreference searchPreference = (SearchPreference) findPreference(StringDecoder.decode(-396533014367315L));
            if (searchPreference != null) {
                SearchConfiguration searchConfiguration = searchPreference.getSearchConfiguration();
                searchConfiguration.setActivity((AppCompatActivity) getActivity());
                searchConfiguration.index(2132148227);
                searchConfiguration.index(2132148228);
                searchConfiguration.index(2132148229);
            }
            // ready is cleared here, before the switch is set up, and set true once its listener
            // is attached below.
            ready=false;

            SwitchPreference usb = (SwitchPreference) findPreference(getString(2131952349));
            if (usb != null) {
                // The switch's initial state and summary copy UsbService.connected at build time;
                // afterwards the receiver keeps them current while the page is visible.
                if (UsbService.connected) {
                    usb.setSummary(getString(2131952802));
                    usb.setChecked(true);
                }else{
                    usb.setSummary(getString(2131952803));
                    usb.setChecked(false);
                }

                // Turning the switch on sends one broadcast action. Turning it off sends another
                // and sets the disconnected summary, but only while UsbService.connected is true;
                // turning it off while already disconnected sends nothing. The change is accepted
                // in every case.
                usb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        System.out.println(StringDecoder.decode(-161091497135187L) + newValue.toString()+ StringDecoder.decode(-161100087069779L)+ready);
                        // the first call only arms the listener
                        if (ready){
                            if (Boolean.parseBoolean(newValue.toString())) {
                                Intent intent = new Intent(StringDecoder.decode(-161112971971667L));
                                getActivity().sendBroadcast(intent);

                            }
                            else if(UsbService.connected){
                                Intent intent = new Intent(StringDecoder.decode(-164213938359379L));
                                usb.setSummary(getString(2131952803));
                                getActivity().sendBroadcast(intent);
                            }
                        }else{
                            ready=true;
                        }

                        return true;

                    }
                });
                // ready is true once setup ends, so a change made after that goes straight to the
                // broadcast branch; the else branch runs only while ready is false.
                ready = true;
            }

            // The main device list uses the same label and value scheme as the receiver, so a list
            // rebuilt there matches the one built here.
            ListPreference listDeviceList = (ListPreference) findPreference(getString(2131952348));
            if(listDeviceList!=null) {
                UsbManager usbManagerList = (UsbManager) getActivity().getSystemService(UsbManager.class);
                if (usbManagerList != null) {
                    HashMap<String, UsbDevice> deviceList = usbManagerList.getDeviceList();
                    ArrayList entriesMainList = new ArrayList<>();
                    ArrayList entryValuesMainList = new ArrayList<>();
                    for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                        int vendorId = entry.getValue().getVendorId();
                        int productId = entry.getValue().getProductId();
                        StringDecoder.decode(-399526606572627L);

                        if (UsbDeviceFilter.isPrimaryDevice(entry.getValue())) {
                            String strProductName;
                            try{
                                if (entry.getValue().getSerialNumber()!=null) {
                                    if (entry.getValue().getSerialNumber().contains(StringDecoder.decode(-399530901539923L))){
                                        strProductName = entry.getValue().getSerialNumber().split(StringDecoder.decode(-399423527357523L))[0];
                                    }else if(entry.getValue().getProductName().equals(StringDecoder.decode(-399414937422931L))){
                                        strProductName = StringDecoder.decode(-399616800885843L);
                                    }else{
                                        strProductName = entry.getValue().getProductName();
                                    }

                                }else if(entry.getValue().getProductName().equals(StringDecoder.decode(-399414937422931L))){
                                    strProductName = StringDecoder.decode(-399616800885843L);

                                }else{
                                    strProductName = entry.getValue().getProductName();
                                }
                            }catch (Exception e){
                                strProductName = entry.getValue().getProductName();
                            }
                            entriesMainList.add(strProductName + StringDecoder.decode(-399659750558803L) + String.valueOf(entry.getValue().getDeviceId()).charAt(0));
                            entryValuesMainList.add(String.valueOf(vendorId) + StringDecoder.decode(-399556671343699L) + String.valueOf(productId) + StringDecoder.decode(-399582441147475L) + String.valueOf(entry.getValue().getDeviceId()).charAt(0));

                        }

                    }
                    // Values and labels are copied by index from lists built together, so position
                    // i of both arrays describes the same device; no device gives two empty
                    // arrays.
                    int size = entryValuesMainList.size();
                    String[] entryValuesList = new String[size];
                    String[] entryList = new String[entriesMainList.size()];
                    for (int i = 0; i < size; i++) {

                        entryValuesList[i] = (String) entryValuesMainList.get(i);
                        entryList[i] = (String) entriesMainList.get(i);

                    }

                    listDeviceList.setEntryValues(entryValuesList);
                    listDeviceList.setEntries(entryList);
                }

                // The stored device value is shown through getEntry unless its part before the
                // first separator equals one fixed string or the whole value equals another. In
                // those cases a fixed text follows the prefix. MainActivity.prefs must already
                // exist here; otherwise the call throws and the outer catch ends the wiring.
                String summ = getString(2131952800) + StringDecoder.decode(-399573851212883L);
                listDeviceList.setSummary((!MainActivity.prefs.getString(getString(2131952348), StringDecoder.decode(-399586736114771L)).split(StringDecoder.decode(-399238843763795L))[0].equals(StringDecoder.decode(-399230253829203L))) && (!MainActivity.prefs.getString(getString(2131952348), StringDecoder.decode(-399131469581395L)).equals(StringDecoder.decode(-399161534352467L)))
                    ? summ + listDeviceList.getEntry()
                    : summ +StringDecoder.decode(-399337628011603L));

                // Choosing a device sends one broadcast action, adding a true extra while
                // UsbService.connected is true. It then sets the summary to the prefix plus the
                // chosen label.
                listDeviceList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Intent intent = new Intent(StringDecoder.decode(-164832413650003L));
                        if (UsbService.connected) {
                            intent.putExtra(StringDecoder.decode(-164600485416019L),true);
                        }

                        getActivity().sendBroadcast(intent);
                        CharSequence[] entires = listDeviceList.getEntries();
                        CharSequence[] entryValues = listDeviceList.getEntryValues();

                        // The loop stops at the first matching value. A value that is not in the
                        // list leaves the text passed to setSummary unchanged.
                        for (int i = 0; i < entryValues.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                String newSumm = getString(2131952800) + StringDecoder.decode(-164536060906579L) + entires[i];
                                listDeviceList.setSummary(newSumm);
                                break;
                            }

                        }
                        return true;
                    }
                });
            }

            // One USB manager lookup serves both the secondary device list and the TPMS list
            // below. The two lists share the same pair of ArrayLists, which are cleared before
            // each refill.
            UsbManager usbManagerSpeed = (UsbManager) getActivity().getSystemService(UsbManager.class);
            ArrayList entriesBaudRateSpeeds = new ArrayList<>();
            ArrayList entryValuesBaudRateSpeeds = new ArrayList<>();
            // parent is used by three removePreference calls further down and is null-checked before each.
            PreferenceGroup parent = getPreferenceScreen();
            if (usbManagerSpeed != null) {
                HashMap<String, UsbDevice> deviceList = usbManagerSpeed.getDeviceList();
                entriesBaudRateSpeeds.clear();
                entryValuesBaudRateSpeeds.clear();
                for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                    int vendorId = entry.getValue().getVendorId();
                    int productId = entry.getValue().getProductId();
                    String productName = StringDecoder.decode(-399320448142419L);
                    // Devices accepted by either secondary UsbDeviceFilter check are listed. Every
                    // label uses the same fixed text plus the first digit of the device id, unlike
                    // the main list, which uses the serial or product name.
                    if (UsbDeviceFilter.isSecondaryDevice(entry.getValue()) || UsbDeviceFilter.isSecondaryDeviceAlt(entry.getValue())) {
                        entriesBaudRateSpeeds.add(productName + StringDecoder.decode(-399324743109715L) + String.valueOf(entry.getValue().getDeviceId()).charAt(0));
                        // Value format: vendor id, product id and first device-id digit, joined by
                        // one fixed separator used twice.
                        entryValuesBaudRateSpeeds.add(String.valueOf(vendorId) + StringDecoder.decode(-368388093676627L) + String.valueOf(productId) + StringDecoder.decode(-368388093676627L) + String.valueOf(entry.getValue().getDeviceId()).charAt(0));
                    }
                }
                Preference rCbr = findPreference(getString(2131952060));
                // With no secondary device attached, the preference under this key is passed to
                // parent.removePreference. With one or more attached, it is left alone.
                if (entriesBaudRateSpeeds.isEmpty() && parent != null && rCbr != null) {
                    parent.removePreference(rCbr);
                    Log.i(StringDecoder.decode(-400063477484627L),  StringDecoder.decode(-399968988204115L));
                }
            }

            // The prefix text depends on the mode. When IbusCommandHandler.isIbusMode() is false,
            // another string is used and the rows from the XML are kept as they are; when it is
            // true, the rows are replaced by the devices found above.
            ListPreference listDeviceListBaudRateSpeed = (ListPreference) findPreference(getString(2131952061));
            if (listDeviceListBaudRateSpeed != null) {
                String prodsName = getString(2131951714);
                if (!IbusCommandHandler.isIbusMode()) {
                    prodsName = getString(2131952514);
                }else if (usbManagerSpeed != null) {
                    usbManagerSpeed.getDeviceList();
                    // The arrays are copied by index from the lists filled above, so entry i and
                    // value i belong to the same device; an empty list gives empty arrays.
                    int size = entryValuesBaudRateSpeeds.size();
                    String[] entryValues = new String[size];
                    String[] entries = new String[entriesBaudRateSpeeds.size()];
                    for (int i = 0; i < size; i++) {

                        entryValues[i] = (String) entryValuesBaudRateSpeeds.get(i);
                        entries[i] = (String) entriesBaudRateSpeeds.get(i);

                    }

                    listDeviceListBaudRateSpeed.setEntryValues(entryValues);
                    listDeviceListBaudRateSpeed.setEntries(entries);
                }

                // The chosen item is appended only when getEntry gives a non-empty value; otherwise summ
                // is the prefix alone.
                String summ = listDeviceListBaudRateSpeed.getEntry() != null && !listDeviceListBaudRateSpeed.getEntry().toString().isEmpty() ? prodsName + StringDecoder.decode(-400192326503507L) + listDeviceListBaudRateSpeed.getEntry() : prodsName;
                listDeviceListBaudRateSpeed.setSummary(summ);
                // Any choice starts UsbService2 as a foreground service, then broadcasts an action
                // with a true extra while UsbService2.connected holds. The new summary uses the
                // first of the two prefix strings, whichever prefix was picked when the page was
                // built.
                listDeviceListBaudRateSpeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The CAN service starts (or looks again) for the chosen adapter.
                        androidx.core.content.ContextCompat.startForegroundService(getActivity(), new Intent(getActivity(), UsbService2.class));
                        Intent intent = new Intent(StringDecoder.decode(-163694247316563L));
                        if (UsbService2.connected) {
                            intent.putExtra(StringDecoder.decode(-163294815358035L),true);
                        }
                        getActivity().sendBroadcast(intent);
                        CharSequence[] entires = listDeviceListBaudRateSpeed.getEntries();
                        CharSequence[] entryValues = listDeviceListBaudRateSpeed.getEntryValues();

                        for (int i = 0; i < entryValues.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                String newSumm = getString(2131951714) + StringDecoder.decode(-163505268755539L) + entires[i];
                                listDeviceListBaudRateSpeed.setSummary(newSumm);
                                break;
                            }

                        }

                        return true;
                    }
                });

            }

            // Lists attached devices whose vendor and product pair is (6790, 29987), (1027, 24577)
            // or (1027, 24597), excluding the device whose id equals UsbService.deviceId. For
            // example, vendor 1027 and product 24597 with the same id as UsbService.deviceId is
            // left out.
            ListPreference listDeviceTPMS = (ListPreference) findPreference(getString(2131952276));
            if(listDeviceTPMS!=null) {
                if (usbManagerSpeed != null) {
                    HashMap<String, UsbDevice> deviceList = usbManagerSpeed.getDeviceList();
                    entriesBaudRateSpeeds.clear();
                    entryValuesBaudRateSpeeds.clear();
                    for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                        int vendorId = entry.getValue().getVendorId();
                        int productId = entry.getValue().getProductId();
                        int deviceId = entry.getValue().getDeviceId();
                        StringDecoder.decode(-400205211405395L);
                        if ((deviceId != UsbService.deviceId) && ((vendorId == 6790 && productId == 29987) || (vendorId == 1027 && productId == 24577) || vendorId == 1027 && productId == 24597)) {
                            // Labels use the product name as the device reports it; a null product
                            // name is concatenated as the text null.
                            entriesBaudRateSpeeds.add(entry.getValue().getProductName() + StringDecoder.decode(-400209506372691L) + String.valueOf(entry.getValue().getDeviceId()).charAt(0));
                            entryValuesBaudRateSpeeds.add(String.valueOf(vendorId) + StringDecoder.decode(-359235518368851L) + String.valueOf(productId) + StringDecoder.decode(-359235518368851L) + String.valueOf(entry.getValue().getDeviceId()).charAt(0));
                        }
                    }
                    int size = entryValuesBaudRateSpeeds.size();
                    String[] entryValues2 = new String[size];
                    String[] entries2 = new String[entriesBaudRateSpeeds.size()];
                    for (int i = 0; i < size; i++) {

                        entryValues2[i] = (String) entryValuesBaudRateSpeeds.get(i);
                        entries2[i] = (String) entriesBaudRateSpeeds.get(i);

                    }

                    listDeviceTPMS.setEntryValues(entryValues2);
                    listDeviceTPMS.setEntries(entries2);
                }

                // getEntry returns null when the stored value has no matching row, and string
                // concatenation then appends the text null to the prefix.
                String summ = getString(2131952729) + StringDecoder.decode(-400123607026771L);
                listDeviceTPMS.setSummary(summ + listDeviceTPMS.getEntry());
                // Choosing a receiver starts UsbServiceTPMS as a foreground service and broadcasts
                // an action, adding a true extra while UsbServiceTPMS.connected holds; the summary
                // then shows the chosen label.
                listDeviceTPMS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The TPMS service starts (or looks again) for the chosen receiver.
                        androidx.core.content.ContextCompat.startForegroundService(getActivity(), new Intent(getActivity(), UsbServiceTPMS.class));
                        Intent intent = new Intent(StringDecoder.decode(-166975602330707L));
                        if (UsbServiceTPMS.connected) {
                            intent.putExtra(StringDecoder.decode(-167018552003667L),true);
                        }

                        getActivity().sendBroadcast(intent);
                        CharSequence[] entires = listDeviceTPMS.getEntries();
                        CharSequence[] entryValues = listDeviceTPMS.getEntryValues();

                        for (int i = 0; i < entryValues.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                String newSumm = getString(2131952729) + StringDecoder.decode(-166662069718099L) + entires[i];
                                listDeviceTPMS.setSummary(newSumm);
                                break;
                            }

                        }
                        return true;
                    }
                });
            }

            // Eleven labels from string resources and eleven fixed values are set in the same
            // order, so label i stores value i. Adding a language means adding to both arrays at
            // the same position.
            MultiSelectListPreference languagesList = (MultiSelectListPreference) findPreference(getString(2131952058));
            if(languagesList!=null) {
                String[] languageOptions = {getString(2131952596), getString(2131952695), getString(2131951822),
                        getString(2131952022), getString(2131952440), getString(2131952965),
                        getString(2131951811), getString(2131952526), getString(2131952778),
                        getString(2131952581), getString(2131952541)};
                languagesList.setEntryValues(new String[]{StringDecoder.decode(-400136491928659L), StringDecoder.decode(-399741354937427L), StringDecoder.decode(-399784304610387L), StringDecoder.decode(-399805779446867L), StringDecoder.decode(-399719880100947L),
                        StringDecoder.decode(-399887383825491L), StringDecoder.decode(-399908858661971L), StringDecoder.decode(-399943218400339L), StringDecoder.decode(-399840139185235L), StringDecoder.decode(-399870203956307L), StringDecoder.decode(-398366965402707L)});
                languagesList.setEntries(languageOptions);

            }

            // Eleven rows: the first label comes from a resource and the rest are fixed strings.
            // The chosen value is parsed as an int into UsbService2.pollPeriodMs, so every value
            // here must be an integer string.
            ListPreference listExtraLights = (ListPreference) findPreference(getString(2131952059));
            if(listExtraLights!=null) {
                String[] entires = {getString(2131951709), StringDecoder.decode(-398418505010259L), StringDecoder.decode(-398324015729747L),
                        StringDecoder.decode(-398336900631635L), StringDecoder.decode(-398504404356179L),StringDecoder.decode(-398551648996435L), StringDecoder.decode(-398444274814035L),
                        StringDecoder.decode(-398457159715923L), StringDecoder.decode(-398487224486995L), StringDecoder.decode(-398122152266835L), StringDecoder.decode(-398152217037907L)};
                listExtraLights.setEntryValues(new String[]{StringDecoder.decode(-398049137822803L), StringDecoder.decode(-398040547888211L), StringDecoder.decode(-398070612659283L),
                        StringDecoder.decode(-398087792528467L), StringDecoder.decode(-398242411351123L), StringDecoder.decode(-398259591220307L),
                        StringDecoder.decode(-398276771089491L), StringDecoder.decode(-398293950958675L), StringDecoder.decode(-398173691874387L),
                        StringDecoder.decode(-398190871743571L), StringDecoder.decode(-398208051612755L)});
                listExtraLights.setEntries(entires);
                listExtraLights.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        UsbService2.pollPeriodMs = Integer.parseInt(newValue.toString());
                        return true;
                    }
                });
            }

            // The same five strings serve as both labels and values; the choice is parsed as an
            // int into UsbService2.pulsesPerRev.
            ListPreference listBrightness = (ListPreference) findPreference(getString(2131952116));
            if(listBrightness!=null) {
                String[] entires = {StringDecoder.decode(-398212346580051L), StringDecoder.decode(-398925311151187L), StringDecoder.decode(-398916721216595L),
                        StringDecoder.decode(-398942491020371L), StringDecoder.decode(-398938196053075L)};
                listBrightness.setEntryValues(entires);
                listBrightness.setEntries(entires);
                listBrightness.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        UsbService2.pulsesPerRev = Integer.parseInt(newValue.toString());
                        return true;
                    }
                });
            }

            // One assignment sets both egsEnabled and egsSelected to the new boolean.
            Preference egsO = findPreference(getString(2131952110));
            if(egsO!=null) {
                egsO.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.egsEnabled =  IbusCommandHandler.egsSelected = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397190144363603L)+IbusCommandHandler.egsEnabled);
                        return true;
                    }
                });
            }

            // Besides storing the flag, it raises DashboardFragment.refreshNeeded on every change.
            Preference Shift = findPreference(getString(2131952214));
            if(Shift!=null) {
                Shift.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.refreshNeeded = true;
                        IbusCommandHandler.showShiftMessages = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397632525995091L) + newValue.toString());
                        return true;
                    }
                });
            }

            // Turning this on, on Android 10 (Q) or later without the overlay permission, shows
            // the permission dialog. The change is accepted either way, so the setting can be on
            // while the permission is still missing.
            Preference AndroidM = findPreference(getString(2131952269));
            if(AndroidM!=null) {
                AndroidM.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString()) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            if (!Settings.canDrawOverlays(getActivity())) {
                                showPermissionDialog(false);
                            }
                        }
                        System.out.println(StringDecoder.decode(-175140335160403L) + newValue.toString());
                        return true;
                    }
                });

            }

            // newValue is the Boolean that the switch or check box passes in. Boolean.parseBoolean
            // of its text is true only for true, so the field mirrors the new state. The boolean
            // blocks that follow use the same pattern.
            Preference raw185 = findPreference(getString(2131952250));
            if(raw185!=null) {
                raw185.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.enabledJ1=Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-175483932544083L)+ newValue.toString());
                        return true;
                    }
                });
            }

            // The summary shows the label of the stored choice at build time and the chosen label
            // after each change; a value with no matching row leaves the summary unchanged.
            ListPreference MpgOps = (ListPreference) findPreference(getString(2131952084));
            if(MpgOps!=null) {
                MpgOps.setSummary(MpgOps.getEntry());
                MpgOps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CharSequence[] entires = MpgOps.getEntries();
                        CharSequence[] entryValues = MpgOps.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {
                            if (entryValues[i].equals(newValue.toString())) {
                                MpgOps.setSummary(entires[i]);
                                break;
                            }
                        }
                        return true;
                    }
                });
            }

            // Parses the new mode into IbusCommandHandler.displayMode and raises
            // DashboardFragment.refreshNeeded only when it differs from the old one. The value
            // must be an integer string.
            Preference units = findPreference(getString(2131952046));
            if(units!=null) {
                units.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The old mode is captured before the assignment inside the condition
                        // below. For example, going from 3 to 5 counts as a change and opens the
                        // dialog, while going from 5 to 5 does neither.
                        int val = IbusCommandHandler.displayMode;
                        if (val!= (IbusCommandHandler.displayMode=Integer.parseInt(newValue.toString()))){
                            DashboardFragment.refreshNeeded=true;
                        }
                        System.out.println(StringDecoder.decode(-159635503221843L)+IbusCommandHandler.displayMode);
                        // switching into or out of mode 5 changes the dash type
                        if((IbusCommandHandler.displayMode == 5 && val !=5)||((IbusCommandHandler.displayMode != 5 && val ==5))) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                            alertDialogBuilder.setTitle(getString(2131953184));
                            if (IbusCommandHandler.displayMode == 5) {
                                alertDialogBuilder.setMessage(StringDecoder.decode(-159699927731283L));
                            } else {
                                alertDialogBuilder.setMessage(StringDecoder.decode(-160082179820627L));
                            }
                            // Yes writes a pair of fixed strings under two keys, one pair for mode
                            // 5 and another for every other mode, then shows a fixed toast. Cancel
                            // only closes the dialog; displayMode has already changed and the new
                            // value is still saved.
                            alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (IbusCommandHandler.displayMode == 5) {
                                        MainActivity.prefs.edit().putString(getString(2131952213), StringDecoder.decode(-174410190720083L)).apply();
                                        MainActivity.prefs.edit().putString(getString(2131952144), StringDecoder.decode(-174448845425747L)).apply();
                                    } else {
                                        MainActivity.prefs.edit().putString(getString(2131952213), StringDecoder.decode(-159785827077203L)).apply();
                                        MainActivity.prefs.edit().putString(getString(2131952144), StringDecoder.decode(-159807301913683L)).apply();
                                    }
                                    toaster.showText(StringDecoder.decode(-159717107600467L));

                                }
                            });
                            alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                        return true;
                    }
                });
            }

            // Language codes come from a string array resource and become Locale objects. They are
            // sorted by display name in the default locale, and the current one is moved to the
            // top.
            ListPreference languages = (ListPreference) findPreference(getString(2131952368));
            if(languages!=null) {
                String[] aLocales = getResources().getStringArray(2130903104);
                ArrayList<Locale> dataModels = new ArrayList<>();
                Locale currentLocale= Locale.getDefault();
                // IbusCommandHandler.brand, when not empty, names the current language; it must
                // not be null here, because isEmpty is called on it.
                if(!IbusCommandHandler.brand.isEmpty()) {
                    currentLocale= new Locale(IbusCommandHandler.brand);
                }

                for (int i = 0; i < aLocales.length; i++) {
                    dataModels.add(new Locale(aLocales[i]));
                }
                Collections.sort(dataModels, new Comparator<Locale>() {
                    @Override
                    public int compare(Locale l1, Locale l2) {
                        return l1.getDisplayLanguage().compareTo(l2.getDisplayLanguage());
                    }
                });

                // Move the current locale to the top
                if(dataModels.contains(currentLocale)) {
                    // Locale.equals compares language, country and variant, so a new Locale built
                    // from brand finds its equal in the list. That element is removed and the
                    // currentLocale object itself is inserted at index 0.
                    dataModels.remove(currentLocale);
                    dataModels.add(0, currentLocale);
                }

                String[] entries1 = new String[dataModels.size()];
                String[] entryValues = new String[dataModels.size()];

                for (int i = 0; i < dataModels.size(); i++) {
                    // The reference comparison is true only for the object inserted at index 0, so
                    // only the top row shows its name alone. Every other row shows its name in the
                    // default locale, a separator, then its name in its own language. When the
                    // current locale is not in the list, no row matches and all rows use the
                    // two-part form.
                    if (currentLocale == dataModels.get(i)) {
                        // The first letter is upper-cased and the rest kept. substring(0, 1) needs
                        // a non-empty display name, so a code with no display name makes this
                        // throw.
                        entries1[i] = dataModels.get(i).getDisplayLanguage().substring(0, 1).toUpperCase() + dataModels.get(i).getDisplayLanguage().substring(1);
                    } else {
                        entries1[i] = dataModels.get(i).getDisplayLanguage().substring(0, 1).toUpperCase() + dataModels.get(i).getDisplayLanguage().substring(1) + StringDecoder.decode(-398951080954963L) + (dataModels.get(i).getDisplayLanguage(dataModels.get(i))).substring(0, 1).toUpperCase() + dataModels.get(i).getDisplayLanguage(dataModels.get(i)).substring(1);
                    }
                    // The stored value is the bare language code, the same text the listener
                    // assigns to brand on change.
                    entryValues[i] = (dataModels.get(i)).getLanguage();
                }

                languages.setEntryValues(entryValues);
                languages.setEntries(entries1);
                // Saves the old brand in defaultKey and assigns the new code. A different code
                // sets languageChanged and restartPending and applies the language to the
                // application. languageChanged is then saved, and while it is true the activity
                // finishes and ActivityA starts. This listener never sets it to false, so once it
                // is true, every later choice here restarts too.
                languages.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        defaultKey = IbusCommandHandler.brand;
                        String newKey = IbusCommandHandler.brand= newValue.toString();
                        if (!Objects.equals(defaultKey, newKey)){
                            IbusCommandHandler.languageChanged = true;
                            IbusCommandHandler.restartPending = true;
                            MyApplication app = (MyApplication) (getActivity().getApplicationContext());
                            app.setAppLanguage(newValue.toString());
                        }
                        MainActivity.prefs.edit().putBoolean(StringDecoder.decode(-161976260398163L), IbusCommandHandler.languageChanged).apply();
                        System.out.println(StringDecoder.decode(-162023505038419L)+IbusCommandHandler.languageChanged);
                        System.out.println(StringDecoder.decode(-161937605692499L)+IbusCommandHandler.brand);
                        if(IbusCommandHandler.languageChanged){
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), ActivityA.class);
                            startActivity(intent);
                        }
                        CharSequence[] entires = languages.getEntries();
                        CharSequence[] entryValues = languages.getEntryValues();

                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                languages.setSummary(entires[i]);
                                break;
                            }

                        }
                        return true;
                    }
                });
                languages.setSummary(languages.getEntry());
            }

            // Copies the new state into DashboardFragment.userMale and logs it.
            Preference male = findPreference(getString(2131952995));
            if(male!=null) {
                male.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.userMale = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-162100814449747L)+DashboardFragment.userMale);
                        return true;
                    }
                });
            }
            Preference kphJ = findPreference(getString(2131952370));
            if(kphJ!=null) {
                kphJ.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.showKphJ = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-162311267847251L)+IbusCommandHandler.showKphJ);
                        return true;
                    }
                });
            }
            Preference mphJ = findPreference(getString(2131952371));
            if(mphJ!=null) {
                mphJ.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.showMphJ = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-160593280928851L)+IbusCommandHandler.showMphJ);
                        return true;
                    }
                });
            }
            Preference kphD = findPreference(getString(2131952356));
            if(kphD!=null) {
                kphD.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.showKphD = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-161525288832083L)+IbusCommandHandler.showKphD);
                        return true;
                    }
                });
            }
            Preference mphD = findPreference(getString(2131952364));
            if(mphD!=null) {
                mphD.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.showMphD = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-164269772934227L)+IbusCommandHandler.showMphD);
                        return true;
                    }
                });
            }
            Preference mphDim = findPreference(getString(2131952246));
            if(mphDim!=null) {
                mphDim.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.useMphOnDim = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-163921880583251L)+IbusCommandHandler.showMphD);
                        return true;
                    }
                });
            }
            // The three blocks starting here copy the new state into CarStatusFlags fields keepA,
            // keepF and keepQR.
            Preference keep = findPreference(getString(2131952055));
            if(keep!=null) {
                keep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CarStatusFlags.keepA = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-163930470517843L)+CarStatusFlags.keepA);
                        return true;
                    }
                });
            }
            Preference keepFuel = findPreference(getString(2131953001));
            if(keepFuel!=null) {
                keepFuel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CarStatusFlags.keepF = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-163827391302739L)+CarStatusFlags.keepF);
                        return true;
                    }
                });
            }
            Preference keepQR = findPreference(getString(2131952257));
            if(keepQR!=null) {
                keepQR.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CarStatusFlags.keepQR = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-163866046008403L)+CarStatusFlags.keepQR);
                        return true;
                    }
                });
            }
            Preference seekOnlyOnce = findPreference(getString(2131952984));
            if(seekOnlyOnce!=null) {
                seekOnlyOnce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.seekbarUseOnce = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-164080794373203L)+IbusCommandHandler.seekbarUseOnce);
                        return true;
                    }
                });
            }
            Preference tPMS = findPreference(getString(2131952091));
            if(tPMS!=null){
                tPMS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.useTpms = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-164720744500307L)+IbusCommandHandler.useTpms);
                        return true;
                    }
                });
            }
            Preference tPMSUnits = findPreference(getString(2131952176));
            if(tPMSUnits!=null){
                tPMSUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.tpmsUnits = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-164776579075155L)+IbusCommandHandler.tpmsUnits);
                        return true;
                    }
                });
            }

            Preference tPMSAlarmFront = findPreference(getString(2131952092));
            if(tPMSAlarmFront!=null){
                tPMSAlarmFront.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.tpmsAlarmFront= Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-164716449533011L)+newValue.toString());
                        return true;
                    }
                });
            }

            Preference tPMSAlarmRear = findPreference(getString(2131952177));
            if(tPMSAlarmRear!=null){
                tPMSAlarmRear.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.tpmsAlarmRear= Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-164892543192147L)+newValue.toString());
                        return true;
                    }
                });
            }
            // Sets debugEnabled, shows TimerPickerFragment through the activity's platform
            // fragment manager, and returns false, so the click still gets the preference's
            // default handling.
            Preference tpmsPref = findPreference(getString(2131952095));
            if(tpmsPref!=null){
                tpmsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        debugEnabled = true;
                        String tag = StringDecoder.decode(-164548945808467L);
                        TimerPickerFragment dialog = new TimerPickerFragment();
                        dialog.show(getActivity().getFragmentManager(), tag);
                        return false;
                    }
                });
            }

            // Same as the picker above, but sets dialogTwoShown and uses a different tag.
            Preference tpmsPrefRules = findPreference(getString(2131952096));
            if(tpmsPrefRules!=null){
                tpmsPrefRules.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        dialogTwoShown=true;
                        String tag = StringDecoder.decode(-163101541829715L);
                        TimerPickerFragment dialog = new TimerPickerFragment();
                        dialog.show(getActivity().getFragmentManager(), tag);
                        return false;
                    }
                });

            }

            // Five labels from resources and five fixed values in matching order. The listener
            // stores the text of the whole selected set in IbusCommandHandler.synthVoice.
            MultiSelectListPreference synthesizer = (MultiSelectListPreference) findPreference(getString(2131952072));
            if(synthesizer!=null) {
                String[] entires = {getString(2131952706), getString(2131952707), getString(2131952708), getString(2131952705),
                        getString(2131952703)};
                synthesizer.setEntryValues(new String[]{StringDecoder.decode(-398968260824147L), StringDecoder.decode(-398856591674451L), StringDecoder.decode(-398848001739859L), StringDecoder.decode(-398873771543635L),
                        StringDecoder.decode(-398865181609043L)});
                synthesizer.setEntries(entires);
                synthesizer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.synthVoice = newValue.toString();
                        System.out.println(StringDecoder.decode(-163011347516499L)+newValue.toString());
                        return true;
                    }
                });
                // Inside the synthesizer block, the two TPMS preferences are enabled or disabled
                // to match tpmsAlarmEnabled. This expects both on this page; the STPMS listener
                // below keeps them in step on later changes.
                if (IbusCommandHandler.tpmsAlarmEnabled) {
                    tPMS.setEnabled(true);
                    tPMSUnits.setEnabled(true);
                }else{
                    tPMS.setEnabled(false);
                    tPMSUnits.setEnabled(false);

                }

            }

            Preference STPMS = findPreference(getString(2131952264));
            if(STPMS!=null) {
                STPMS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.tpmsAlarmEnabled = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-163213210979411L)+IbusCommandHandler.tpmsAlarmEnabled);
                        if(IbusCommandHandler.tpmsAlarmEnabled){
                            tPMS.setEnabled(true);
                            tPMSUnits.setEnabled(true);
                        }else{
                            tPMS.setEnabled(false);
                            tPMSUnits.setEnabled(false);
                        }
                        return true;
                    }
                });

            }

            // Copies the new state into IbusCommandHandler.garageTrunk without logging.
            CheckBoxPreference checkTrunkGarage = (CheckBoxPreference) findPreference(getString(2131952142));
            if (checkTrunkGarage!=null){
                checkTrunkGarage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.garageTrunk = Boolean.parseBoolean(newValue.toString());
                        return true;
                    }
                });
            }

            // Four resource strings serve as both labels and values. Any change writes false under
            // another key in MainActivity.prefs and accepts the new set.
            MultiSelectListPreference listInitDiagAddresses = (MultiSelectListPreference) findPreference(getString(2131952167));
            if(listInitDiagAddresses!=null) {
                listInitDiagAddresses.setEntries(new String[]{getString(2131952444), getString(2131952008), getString(2131951808),
                        getString(2131951999)});
                listInitDiagAddresses.setEntryValues(new String[]{getString(2131952444), getString(2131952008), getString(2131951808),
                        getString(2131951999)});
                listInitDiagAddresses.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        System.out.println(StringDecoder.decode(-163273340521555L) + newValue.toString());
                        MainActivity.prefs.edit().putBoolean(getString(2131952195), false).apply();
                        return true;
                    }
                });
            }

            // The new source is stored first, then matched against five fixed strings. The first
            // clears overrideActive; the other four set it and push the current value through a
            // different IbusCommandHandler call. A value that matches none only updates
            // sourceSelection and leaves overrideActive as it was.
            Preference sourceSelect = findPreference(getString(2131952988));
            if(sourceSelect!=null) {
                sourceSelect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.sourceSelection = newValue.toString();
                        String source = newValue.toString();
                        if (source.equals(StringDecoder.decode(-163178851241043L))) {
                            IbusCommandHandler.overrideActive = false;
                        } else if (source.equals(StringDecoder.decode(-162822368955475L))) {
                            IbusCommandHandler.overrideActive = true;
                            IbusCommandHandler.showTemperatureText(IbusCommandHandler.pendingCommand);
                        } else if (source.equals(StringDecoder.decode(-162830958890067L))) {
                            IbusCommandHandler.overrideActive = true;
                            IbusCommandHandler.sendVolumeMessage(IbusCommandHandler.counterOne);
                        } else if (source.equals(StringDecoder.decode(-162727879674963L))) {
                            IbusCommandHandler.overrideActive = true;
                            int value = IbusCommandHandler.counterTwo;
                            // -500 marks a value that was never received
                            if (value == -500) {
                                IbusCommandHandler.sendTextMessage(0);
                            } else {
                                IbusCommandHandler.sendTextMessage(value);
                            }
                        } else if (source.equals(StringDecoder.decode(-162762239413331L))) {
                            IbusCommandHandler.overrideActive = true;
                            IbusCommandHandler.showVolumeOnScreen(IbusCommandHandler.counterThree);
                        }
                        System.out.println(StringDecoder.decode(-162934038105171L) + DashboardFragment.sourceSelection);
                        return true;
                    }
                });
            }

            // The slot number is parsed and assigned inside the test. 0 turns the slot off, and
            // any other number, such as 3, turns it on with that slot.
            ListPreference displaySlotList = (ListPreference) findPreference(getString(2131952089));
            if(displaySlotList!=null) {
                displaySlotList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((IbusCommandHandler.displaySlot = Integer.parseInt(newValue.toString())) == 0) {
                            IbusCommandHandler.displaySlotEnabled = false;
                        } else {
                            IbusCommandHandler.displaySlotEnabled = true;
                        }
                        System.out.println(StringDecoder.decode(-162865318628435L) + IbusCommandHandler.displaySlot);
                        return true;
                    }
                });
            }

            // When DashboardFragment.tempUnit equals a fixed string, the labels and values are
            // swapped for two other array resources before the listener is attached. The listener
            // follows the same rule as the slot list: 0 disables the warning, and any other
            // integer enables it with that value.
            ListPreference speedWarningList = (ListPreference) findPreference(getString(2131952345));
            if(speedWarningList!=null) {
                if (Objects.equals(DashboardFragment.tempUnit, StringDecoder.decode(-398890951412819L))) {
                    speedWarningList.setEntries(2130903066);
                    speedWarningList.setEntryValues(2130903096);
                }
                speedWarningList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((IbusCommandHandler.speedWarning = Integer.parseInt(newValue.toString())) == 0) {
                            IbusCommandHandler.speedWarningEnabled = false;
                        } else {
                            IbusCommandHandler.speedWarningEnabled = true;
                        }
                        System.out.println(StringDecoder.decode(-163642707709011L) + IbusCommandHandler.speedWarningEnabled
                                + StringDecoder.decode(-163573988232275L) + IbusCommandHandler.speedWarning
                                + StringDecoder.decode(-163599758036051L));
                        return true;
                    }
                });
                // For this CAN code the list gets setEnabled(false) and a fixed text instead of its
                // current choice.
                if (Objects.equals(IbusCommandHandler.canBaudCode, StringDecoder.decode(-398908131282003L))) {
                    speedWarningList.setEnabled(false);
                    speedWarningList.setSummary(getString(2131952516));
                }
            }

            // Parses the choice as an int into IbusCommandHandler.displayOption.
            ListPreference displayOptionList = (ListPreference) findPreference(getString(2131952979));
            if(displayOptionList!=null) {
                displayOptionList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.displayOption = Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-163608347970643L) + IbusCommandHandler.displayOption);
                        return true;
                    }
                });
            }

            // newValue is the chosen set. Its toString text, such as [a, b], is searched with
            // contains for five fixed strings, so a chosen value that merely contains one of them
            // also sets that flag. With no flag set, polling stops; otherwise polling starts when
            // the poller is not running.
            MultiSelectListPreference pollingList = (MultiSelectListPreference) findPreference(getString(2131952119));
            if(pollingList!=null) {
                pollingList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        MultiSelectListPreference listPolling = (MultiSelectListPreference) preference;
                        String selection = newValue.toString();
                        IbusCommandHandler.pollingSelection = selection;
                        IbusCommandHandler.pollFirst = selection.contains(StringDecoder.decode(-163518153657427L));
                        IbusCommandHandler.pollSecond = selection.contains(StringDecoder.decode(-163440844246099L));
                        IbusCommandHandler.pollThird = selection.contains(StringDecoder.decode(-163479498951763L));
                        IbusCommandHandler.pollFourth = selection.contains(StringDecoder.decode(-166382896843859L));
                        IbusCommandHandler.pollFifth = selection.contains(StringDecoder.decode(-166417256582227L));
                        if (!IbusCommandHandler.pollFirst && !IbusCommandHandler.pollSecond
                                && !IbusCommandHandler.pollThird && !IbusCommandHandler.pollFourth
                                && !IbusCommandHandler.pollFifth) {
                            IbusCommandHandler.stopPolling();
                        } else if (!IbusCommandHandler.Poller.running) {
                            IbusCommandHandler.startPolling();
                        }
                        // setValues stores the set at once; returning true then has the preference
                        // store the same set again.
                        listPolling.setValues((Set<String>) newValue);
                        System.out.println(newValue.toString());
                        return true;
                    }
                });
            }

            // Reads the stored boolean under the preference's own key at click time, rather than a
            // passed value, and copies it into both speedEnabled and showCurrentSpeed. The kpm,
            // load, torque, service info and custom key sequence click listeners below follow the
            // same pattern.
            Preference currentSpeedPref = findPreference(getString(2131952983));
            if(currentSpeedPref!=null) {
                currentSpeedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IbusCommandHandler.speedEnabled = IbusCommandHandler.showCurrentSpeed = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getString(2131952983), false);
                        System.out.println(StringDecoder.decode(-166331357236307L) + IbusCommandHandler.showCurrentSpeed);
                        return true;
                    }
                });
            }
            // Stores the text in MainActivity.dashKey and logs it.
            Preference dash = findPreference(getString(2131952226));
            if(dash!=null) {
                dash.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String value = MainActivity.dashKey = newValue.toString();
                        System.out.println(value);
                        return true;
                    }
                });
            }
            // Like the speed warning list, it swaps its arrays when tempUnit equals a fixed
            // string. Every change also resets gearShown to false, whatever the new option.
            ListPreference currentGearOps = (ListPreference) findPreference(getString(2131952363));
            if(currentGearOps!=null) {
                if (Objects.equals(DashboardFragment.tempUnit, StringDecoder.decode(-399062750104659L))) {
                    currentGearOps.setEntries(2130903056);
                    currentGearOps.setEntryValues(2130903087);
                }
                currentGearOps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((IbusCommandHandler.gearOption = Integer.parseInt(newValue.toString())) == 0) {
                            IbusCommandHandler.gearEnabled = false;
                        } else {
                            IbusCommandHandler.gearEnabled = true;
                        }
                        IbusCommandHandler.gearShown = false;
                        System.out.println(StringDecoder.decode(-166567580437587L) + IbusCommandHandler.gearOption);
                        return true;
                    }
                });
            }
            Preference currentKpmPref = findPreference(getString(2131952985));
            if(currentKpmPref!=null) {
                currentKpmPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IbusCommandHandler.showCurrentKpm = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getString(2131952985), false);
                        System.out.println(StringDecoder.decode(-166473091157075L) + IbusCommandHandler.showCurrentKpm);
                        return true;
                    }
                });
            }

            Preference currentLoadPref = findPreference(getString(2131952227));
            if(currentLoadPref!=null) {
                currentLoadPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IbusCommandHandler.showCurrentLoad = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getString(2131952227), false);
                        System.out.println(StringDecoder.decode(-166129493773395L) + IbusCommandHandler.showCurrentLoad);
                        return true;
                    }
                });
            }
            // Copies the state into OverlayPage.active, then shows the permission dialog on
            // Android 10 or later when the overlay permission is missing, whether the switch was
            // turned on or off.
            Preference overlayPref = findPreference(getString(2131952225));
            if(overlayPref!=null) {
                overlayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        OverlayPage.active = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-166056479329363L) + newValue.toString());
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                                && !Settings.canDrawOverlays(getActivity())) {
                            showPermissionDialog(false);
                        }
                        return true;
                    }
                });
            }
            Preference currentTqPref = findPreference(getString(2131952228));
            if(currentTqPref!=null) {
                currentTqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IbusCommandHandler.showCurrentTorque = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getString(2131952228), false);
                        System.out.println(StringDecoder.decode(-166082249133139L) + IbusCommandHandler.showCurrentTorque);
                        return true;
                    }
                });
            }
            Preference currentServicePref = findPreference(getString(2131952986));
            if(currentServicePref!=null) {
                currentServicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IbusCommandHandler.showServiceInfo = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getString(2131952986), false);
                        System.out.println(StringDecoder.decode(-166292702530643L) + IbusCommandHandler.showServiceInfo);
                        return true;
                    }
                });
            }
            // Copies the new state into IbusCommandHandler.useRealCoolant and logs it.
            CheckBoxPreference checkRealCoolantTemp = (CheckBoxPreference) findPreference(getString(2131952987));
            if (checkRealCoolantTemp!=null){
                checkRealCoolantTemp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.useRealCoolant = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-166228278021203L) + newValue.toString());

                        return true;
                    }
                });
            }

            ListPreference listFont = (ListPreference) findPreference(getString(2131952999));
            if(listFont!=null){
                // drop the first entry of the list
                int listLength = listFont.getEntryValues().length-1;
                // For example, four values give arrays of length three filled from old positions 1
                // to 3. With no entries at all, length minus one is -1, creating the array throws,
                // and the outer catch ends the wiring.
                String[] strings = new String[listLength];
                String[] strings2 = new String[listFont.getEntries().length-1];
                int i=0;
                while(i<listLength){
                    strings[i] = (String) listFont.getEntryValues()[i+1];
                    strings2[i] = (String) listFont.getEntries()[i+1];
                    i++;
                }

                listFont.setEntryValues(strings);
                listFont.setEntries(strings2);
                // Any font choice is stored; DashboardFragment.refreshNeeded and fontChanged are
                // raised only when the new name equals one fixed string.
                listFont.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.fontName = newValue.toString();
                        System.out.println(StringDecoder.decode(-166692134489171L)+IbusCommandHandler.fontName);
                        if (Objects.equals(IbusCommandHandler.fontName, StringDecoder.decode(-166606235143251L))){
                            DashboardFragment.refreshNeeded = true;
                            DashboardFragment.fontChanged = true;
                        }
                        return true;
                    }
                });
            }
            // Stores the text of the chosen set in MainActivity.warnings, replacing it with
            // another fixed string when the text equals one fixed string. The result is then saved
            // under a fixed key.
            MultiSelectListPreference listWarnings = (MultiSelectListPreference) findPreference(getString(2131952982));
            if(listWarnings!=null) {
                listWarnings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        MultiSelectListPreference warningsPreference = (MultiSelectListPreference) preference;
                        MainActivity.warnings=newValue.toString();
                        if (Objects.equals(newValue.toString(), StringDecoder.decode(-166627709979731L))){
                            MainActivity.warnings=StringDecoder.decode(-166795213704275L);
                        }
                        MainActivity.prefs.edit().putString(StringDecoder.decode(-166816688540755L),MainActivity.warnings).apply();
                        System.out.println(MainActivity.warnings);
                        return true;
                    }
                });
            }

            // The two lists here parse the choice as an int, into lightTheme and readMil
            // respectively.
            ListPreference listLightTheme = (ListPreference) findPreference(getString(2131952366));
            if(listLightTheme!=null) {
                listLightTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.lightTheme = Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-166717904292947L)+IbusCommandHandler.lightTheme);
                        return true;
                    }
                });
            }
            ListPreference listEggScale = (ListPreference) findPreference(getString(2131953002));
            if(listEggScale!=null) {
                listEggScale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.readMil = Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-165279090248787L)+IbusCommandHandler.readMil);
                        return true;
                    }
                });
            }
            // Input is limited to 20 characters; any text within that is accepted and stored as
            // carVin.
            EditTextPreference listVinCode = (EditTextPreference) findPreference(getString(2131952367));
            if(listVinCode!=null) {
                listVinCode.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    }
                });
                listVinCode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.carVin = newValue.toString();
                        System.out.println(StringDecoder.decode(-165334924823635L)+IbusCommandHandler.carVin);
                        return true;
                    }
                });
            }
            // Decimal keyboard, so digits and one point can be typed but no minus sign. Empty text
            // returns false, which rejects the change so the old value stays stored. One fixed
            // string is accepted without parsing; other text is parsed as a double and must be a
            // valid number.
            EditTextPreference listDistMIL = (EditTextPreference) findPreference(getString(2131953000));
            if(listDistMIL!=null) {
                listDistMIL.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                listDistMIL.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if(newValue.toString().isEmpty())return false;
                        if(!Objects.equals(newValue.toString(), StringDecoder.decode(-165206075804755L)))IbusCommandHandler.oilDistance = Double.parseDouble(newValue.toString());
                        System.out.println(StringDecoder.decode(-165227550641235L)+String.valueOf(IbusCommandHandler.oilDistance));

                        return true;
                    }
                });
            }

            // Empty text is rejected by returning false; other text is parsed as an int into
            // numberOfTemps.
            Preference listIntTmps = findPreference(getString(2131952997));
            if(listIntTmps!=null) {
                listIntTmps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if(newValue.toString().isEmpty())return false;
                        IbusCommandHandler.numberOfTemps=Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-165416529202259L)+IbusCommandHandler.numberOfTemps);

                        return true;
                    }
                });
            }

            // Same click-time read as the speed preference, into useCustomKeySequence.
            Preference customCommand = findPreference(getString(2131952361));
            if(customCommand !=null) {
                customCommand.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IbusCommandHandler.useCustomKeySequence = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getString(2131952361), false);
                        System.out.println(StringDecoder.decode(-165472363777107L)+IbusCommandHandler.useCustomKeySequence);
                        return true;
                    }
                });
            }
            // Mode 0 while connected switches the port to mode 0 and starts a KeepAliveThread if
            // none is marked running. Mode 1 while connected switches the port to mode 1 and
            // clears keepAliveRunning. Any other value, or any value while disconnected, is only
            // stored in keepAliveMode.
            Preference tP = findPreference(getString(2131952996));
            if(tP!=null) {
                tP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((UsbService.keepAliveMode = Integer.valueOf(newValue.toString()).intValue()) == 0 && UsbService.connected) {
                            UsbService.port.setMode(0);
                            if (!UsbService.keepAliveRunning) {
                                new UsbService.KeepAliveThread().start();
                            }
                        }
                        if (UsbService.keepAliveMode == 1 && UsbService.connected) {
                            UsbService.port.setMode(1);
                            if (UsbService.keepAliveRunning) {
                                UsbService.keepAliveRunning = false;
                            }
                        }

                        System.out.println(StringDecoder.decode(-165369284562003L) + UsbService.keepAliveMode);

                        return true;
                    }
                });

            }

            ListPreference currentTempOps = (ListPreference) findPreference(getString(2131952374));
            if(currentTempOps!=null) {
                currentTempOps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // While this listener runs, the list still holds its old value, because
                        // the new one is saved only after true is returned. getEntry below
                        // therefore yields the label of the previous choice, and the summary is
                        // set from newValue by the loop instead.
                        if (!Objects.equals(DashboardFragment.tempUnit, newValue.toString())){
                            DashboardFragment.layoutChanged=true;
                        }
                        // tempUnitLabel is read from getEntry and saved before tempUnit itself is
                        // updated.
                        DashboardFragment.tempUnitLabel = currentTempOps.getEntry().toString();
                        MainActivity.prefs.edit().putString(StringDecoder.decode(-165373579529299L),DashboardFragment.tempUnitLabel).apply();
                        DashboardFragment.tempUnit=newValue.toString();
                        System.out.println(StringDecoder.decode(-165025687178323L)+DashboardFragment.tempUnit);
                        CharSequence[] entires = currentTempOps.getEntries();
                        CharSequence[] entryValues = currentTempOps.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                currentTempOps.setSummary(entires[i]);
                                break;
                            }

                        }


                        return true;
                    }
                });
                currentTempOps.setSummary(currentTempOps.getEntry());
            }

            ListPreference currentEconOpsL = (ListPreference) findPreference(getString(2131952372));
            if(currentEconOpsL!=null) {
                currentEconOpsL.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The whole body sits in a try with an empty catch. getEntry returns null
                        // when no value is stored yet, toString then throws, and the rest is
                        // skipped while the change is still accepted. As with the temperature
                        // list, getEntry here gives the label of the previous choice.
                        try{
                        if (!Objects.equals(DashboardFragment.econOptionL, newValue.toString())){
                            DashboardFragment.layoutChanged=true;
                        }
                        DashboardFragment.econOptionL=newValue.toString();
                        DashboardFragment.econOptionLLabel= currentEconOpsL.getEntry().toString();
                        MainActivity.prefs.edit().putString(StringDecoder.decode(-164926902930515L),DashboardFragment.econOptionLLabel).apply();
                        System.out.println(StringDecoder.decode(-164987032472659L)+DashboardFragment.econOptionL);
                        CharSequence[] entires = currentEconOpsL.getEntries();
                        CharSequence[] entryValues = currentEconOpsL.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                currentEconOpsL.setSummary(entires[i]);
                                break;
                            }

                        }
                        }catch (Exception e){}

                        return true;
                    }
                });
                currentEconOpsL.setSummary(currentEconOpsL.getEntry());
            }

            // Two resource strings serve as both labels and values, so the stored value is the
            // displayed text itself.
            ListPreference secondaryModeList = (ListPreference) findPreference(getString(2131952149));
            if(secondaryModeList!=null) {
                String[] modes = {getString(2131952813), getString(2131952814)};
                secondaryModeList.setEntries(modes);
                secondaryModeList.setEntryValues(modes);
                secondaryModeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.secondaryMode = newValue.toString();
                        CharSequence[] entires = secondaryModeList.getEntries();
                        CharSequence[] entryValues = secondaryModeList.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                secondaryModeList.setSummary(entires[i]);
                                break;
                            }

                        }
                        return true;
                    }
                });
                secondaryModeList.setSummary(secondaryModeList.getEntry());
            }

            ListPreference currentEconOpsK = (ListPreference) findPreference(getString(2131952373));
            if(currentEconOpsK!=null) {
                currentEconOpsK.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The same pattern as the other economy list: the layout flag is raised on
                        // a real change, and the label saved comes from getEntry before the new
                        // value is stored.
                        if (!Objects.equals(DashboardFragment.econOptionK, newValue.toString())){
                            DashboardFragment.layoutChanged=true;
                        }
                        DashboardFragment.econOptionK=newValue.toString();
                        DashboardFragment.econOptionKLabel= currentEconOpsK.getEntry().toString();
                        MainActivity.prefs.edit().putString(StringDecoder.decode(-165154536197203L),DashboardFragment.econOptionKLabel).apply();

                        System.out.println(StringDecoder.decode(-165094406655059L)+DashboardFragment.econOptionK);
                        CharSequence[] entires = currentEconOpsK.getEntries();
                        CharSequence[] entryValues = currentEconOpsK.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                currentEconOpsK.setSummary(entires[i]);
                                break;
                            }

                        }

                        return true;
                    }
                });
                currentEconOpsK.setSummary(currentEconOpsK.getEntry());
            }

            ListPreference currentShownTemp = (ListPreference) findPreference(getString(2131952375));
            if(currentShownTemp!=null) {
                currentShownTemp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The same order of steps, for the temperature that is shown and its
                        // label.
                        if (!Objects.equals(DashboardFragment.shownTemp, newValue.toString())){
                            DashboardFragment.layoutChanged=true;
                        }
                        DashboardFragment.shownTemp=newValue.toString();
                        DashboardFragment.shownTempLabel= currentShownTemp.getEntry().toString();
                        MainActivity.prefs.edit().putString(StringDecoder.decode(-165846025931859L),DashboardFragment.shownTempLabel).apply();

                        System.out.println(StringDecoder.decode(-165871795735635L)+DashboardFragment.shownTemp);
                        CharSequence[] entires = currentShownTemp.getEntries();
                        CharSequence[] entryValues = currentShownTemp.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                currentShownTemp.setSummary(entires[i]);
                                break;
                            }

                        }

                        return true;
                    }
                });
                currentShownTemp.setSummary(currentShownTemp.getEntry());
            }

            ListPreference currentRpmOps = (ListPreference) findPreference(getString(2131952376));
            if(currentRpmOps!=null) {
                currentRpmOps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // Compares, stores and updates the summary like the lists above, but saves
                        // no label.
                        if (!Objects.equals(DashboardFragment.rpmOption, newValue.toString())){
                            DashboardFragment.layoutChanged=true;
                        }
                        DashboardFragment.rpmOption=newValue.toString();
                        System.out.println(StringDecoder.decode(-165798781291603L)+DashboardFragment.rpmOption);
                        CharSequence[] entires = currentRpmOps.getEntries();
                        CharSequence[] entryValues = currentRpmOps.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                currentRpmOps.setSummary(entires[i]);
                                break;
                            }

                        }
                        return true;
                    }
                });
                currentRpmOps.setSummary(currentRpmOps.getEntry());
            }

            // The four labels pair by position with IbusCommandHandler.dimEntryValues, which must
            // hold four values. Inside the listener getValues still returns the set held before
            // this change, so the summary written there shows the previous selection.
            MultiSelectListPreference dimEnabledOps = (MultiSelectListPreference) findPreference(getString(2131952108));
            if(dimEnabledOps!=null) {
                String[] entires = {getString(2131952739), getString(2131951801), getString(2131951616), getString(2131952606)};
                dimEnabledOps.setEntryValues(IbusCommandHandler.dimEntryValues);
                dimEnabledOps.setEntries(entires);
                dimEnabledOps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.dimEnabled = newValue.toString();
                        dimEnabledOps.setSummary(dimEnabledOps.getValues().toString());
                        System.out.println(StringDecoder.decode(-165983464885331L)+newValue.toString());

                        return true;
                    }
                });
                dimEnabledOps.setSummary(dimEnabledOps.getValues().toString());
            }

            // Copies the new state into IbusCommandHandler.dimGadget.
            CheckBoxPreference GadgetDash = (CheckBoxPreference) findPreference(getString(2131952187));
            if(GadgetDash!=null) {
                GadgetDash.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.dimGadget = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-165893270572115L)+newValue.toString());
                        return true;
                    }
                });
            }

            // The chosen value is parsed as a float into TempScale.scaleOne and the summary shows
            // its label, so the values in the XML must be numbers. The voltage and temperature
            // lists below do the same for scaleThree and scaleFour.
            ListPreference listPressureUnits = (ListPreference) findPreference(getString(2131952148));
            if(listPressureUnits!=null) {
                listPressureUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        TempScale.scaleOne = Float.parseFloat(newValue.toString());
                        CharSequence[] entires = listPressureUnits.getEntries();
                        CharSequence[] entryValues = listPressureUnits.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                listPressureUnits.setSummary(entires[i]);
                                break;
                            }

                        }

                        System.out.println(StringDecoder.decode(-165949105146963L)+TempScale.scaleOne);
                        return true;
                    }
                });
                listPressureUnits.setSummary(listPressureUnits.getEntry());
            }

            ListPreference listVoltageUnits = (ListPreference) findPreference(getString(2131952216));
            if(listVoltageUnits!=null) {
                listVoltageUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        TempScale.scaleThree = Float.parseFloat(newValue.toString());
                        CharSequence[] entires = listVoltageUnits.getEntries();
                        CharSequence[] entryValues = listVoltageUnits.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                listVoltageUnits.setSummary(entires[i]);
                                break;
                            }

                        }

                        System.out.println(StringDecoder.decode(-165592622861395L)+TempScale.scaleThree);
                        return true;
                    }
                });
                listVoltageUnits.setSummary(listVoltageUnits.getEntry());
            }

            ListPreference listTempUnits = (ListPreference) findPreference(getString(2131952353));
            if(listTempUnits!=null) {
                listTempUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        TempScale.scaleFour = Float.parseFloat(newValue.toString());
                        CharSequence[] entires = listTempUnits.getEntries();
                        CharSequence[] entryValues = listTempUnits.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                listTempUnits.setSummary(entires[i]);
                                break;
                            }

                        }

                        System.out.println(StringDecoder.decode(-165536788286547L)+TempScale.scaleFour);
                        return true;
                    }
                });
                listTempUnits.setSummary(listTempUnits.getEntry());
            }


            // The switch picks one of two fixed scales for scaleTwo: 1.2 when on and 1.0 when off.
            Preference inch19 = findPreference(getString(2131952202));
            if(inch19!=null) {
                inch19.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())){
                            TempScale.scaleTwo = 1.2F;
                        }else {
                            TempScale.scaleTwo= 1.0F;
                        }
                        System.out.println(StringDecoder.decode(-165734356782163L)+Boolean.parseBoolean(newValue.toString()));
                        return true;
                    }
                });
            }

            // On gives 1.05 and off gives 1.0 for scaleFive.
            Preference fiveSeriesTypeOne = findPreference(getString(2131952215));
            if(fiveSeriesTypeOne!=null) {
                fiveSeriesTypeOne.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())){
                            TempScale.scaleFive = 1.05F;
                        }else{
                            TempScale.scaleFive = 1.0F;
                        }
                        System.out.println(StringDecoder.decode(-165657047370835L)+Boolean.parseBoolean(newValue.toString()));
                        return true;
                    }
                });
            }

            // Same two values, 1.05 and 1.0, for scaleSix.
            Preference ikeGuru = findPreference(getString(2131952160));
            if(ikeGuru!=null) {
                ikeGuru.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())) {

                            TempScale.scaleSix = 1.05F;
                        }else{
                            TempScale.scaleSix = 1.0F;
                        }
                        System.out.println(StringDecoder.decode(-397293223578707L)+Boolean.parseBoolean(newValue.toString()));
                        return true;
                    }
                });
            }

            // This listener only logs the new state and sets no field.
            Preference bcUpdate = findPreference(getString(2131952350));
            if(bcUpdate!=null) {
                bcUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        System.out.println(StringDecoder.decode(-397318993382483L)+Boolean.parseBoolean(newValue.toString()));
                        return true;
                    }
                });
            }

            // The blocks here copy the new state into IbusCommandHandler.bleOn and
            // screenOffOnMove.
            Preference bleSet = findPreference(getString(2131952224));
            if(bleSet!=null) {
                bleSet.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.bleOn = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397258863840339L) + IbusCommandHandler.bleOn);
                        return true;
                    }
                });
            }
            Preference screenOffM = findPreference(getString(2131952219));
            if(screenOffM!=null) {
                screenOffM.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.screenOffOnMove = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397469317237843L)+IbusCommandHandler.screenOffOnMove);
                        return true;
                    }
                });
            }

            // Copies the new state into IbusCommandHandler.displayOil; the box below does the same
            // for displayMessages.
            CheckBoxPreference oilList = (CheckBoxPreference) findPreference(getString(2131952112));
            if(oilList!=null) {
                oilList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.displayOil=Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397001165802579L)+IbusCommandHandler.displayOil);
                        return true;
                    }
                });
            }

            CheckBoxPreference displayMessages = (CheckBoxPreference) findPreference(getString(2131952114));
            if(displayMessages!=null) {
                displayMessages.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.displayMessages=Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-396941036260435L)+IbusCommandHandler.displayOil);
                        return true;
                    }
                });
            }

            CheckBoxPreference separation_no_rpm = (CheckBoxPreference) findPreference(getString(2131952164));
            if(separation_no_rpm!=null) {
                // The summary's placeholder is replaced with IbusCommandHandler.lineSeparation.
                // When tempUnit equals a fixed string, a second placeholder is replaced with
                // tempUnitLabel.
                String summary = String.valueOf(separation_no_rpm.getSummary()).replace(StringDecoder.decode(-399079929973843L), String.valueOf(IbusCommandHandler.lineSeparation));
                separation_no_rpm.setSummary(Objects.equals(DashboardFragment.tempUnit, StringDecoder.decode(-399097109843027L))
                        ? summary.replace(StringDecoder.decode(-399114289712211L), DashboardFragment.tempUnitLabel) : summary);
                separation_no_rpm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Turning this on opens a seek bar dialog with maximum 200 and a default
                        // of 70 or 110, depending on tempUnit. The string held in summary is
                        // passed as the dialog's key, so the progress is saved under that text.
                        if (Boolean.parseBoolean(newValue.toString())) {
                            int add = Objects.equals(DashboardFragment.tempUnit, StringDecoder.decode(-397121424886867L)) ? 70 : 110;
                            String title = getString(2131951994);
                            String summary = getString(2131952166);
                            showSeekBarDialog(title, summary, 200, add, DashboardFragment.tempUnitLabel);

                        }
                        IbusCommandHandler.removeLineNoRpm = Boolean.parseBoolean(newValue.toString());
                        return true;
                    }
                });
            }
            // Copies the new state into ClimateSettings.flagA; the next two blocks set
            // sendTemperature and raise refreshNeeded.
            Preference Recode= findPreference(getString(2131952981));
            if(Recode!=null) {
                Recode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ClimateSettings.flagA = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397825799523411L)+ClimateSettings.flagA);
                        return true;
                    }
                });
            }
            Preference Sendtemp= findPreference(getString(2131952044));
            if(Sendtemp!=null) {
                Sendtemp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.sendTemperature = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397748490112083L)+IbusCommandHandler.sendTemperature);
                        return true;
                    }
                });
            }

            Preference throttleSound= findPreference(getString(2131952151));
            if(throttleSound!=null) {
                throttleSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.refreshNeeded = true;
                        System.out.println(StringDecoder.decode(-397787144817747L)+newValue.toString());
                        return true;
                    }
                });
            }
            MultiSelectListPreference dataLoggingOps = (MultiSelectListPreference) findPreference(getString(2131952236));
            if(dataLoggingOps!=null) {
                dataLoggingOps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        MultiSelectListPreference listDataLogging = (MultiSelectListPreference) preference;
                        String newString = newValue.toString();
                        // The dialog is skipped when the set's text equals one fixed string. If
                        // findIndexOfValue finds no match it returns -1, showChoiceDialog's array
                        // lookup then throws, and the empty catch below swallows it after
                        // setValues has already run.
                        if (!Objects.equals(newString, StringDecoder.decode(-397976123378771L))) {
                            try {
                                // The set's text is stripped of the two strings replaced here and
                                // then split. Items after the first keep the space from the ", "
                                // between set items, which the loop removes. An empty item makes
                                // charAt(0) throw; the empty catch then skips setValues and
                                // showChoiceDialog, but the change is still accepted.
                                String[] str = newString.replace(StringDecoder.decode(-397989008280659L), StringDecoder.decode(-398014778084435L))
                                        .replace(StringDecoder.decode(-398019073051731L), StringDecoder.decode(-398010483117139L))
                                        .split(StringDecoder.decode(-397894519000147L));
                                int[] intValues = new int[str.length];
                                if (str.length > 0) {
                                    for (int i = 0; i < str.length; i++) {
                                        if ((str[i]).charAt(0) == ' ') {
                                            str[i] = str[i].substring(1);
                                        }
                                        // intValues[i] takes findIndexOfValue of the trimmed item, so the two
                                        // arrays keep the same order when passed to
                                        // showChoiceDialog.
                                        intValues[i] = dataLoggingOps.findIndexOfValue(str[i]);
                                    }
                                }
                                listDataLogging.setValues((Set<String>)newValue);
                                showChoiceDialog(str, intValues);
                                System.out.println(Arrays.toString(str));
                                System.out.println(Arrays.toString(intValues));
                            } catch (Exception e) {
                            }

                        }
                        return true;
                    }
                });
            }


            // Text keyboard, so anything can be typed. A decimal int is passed to
            // IbusCommandHandler.setSweep and stored in sweepValue; any other text shows a toast,
            // yet the listener still returns true and the text is saved.
            EditTextPreference diagAmp= (EditTextPreference) findPreference(getString(2131952086));
            if(diagAmp!=null) {
                diagAmp.setOnBindEditTextListener(editText1 -> setHexInput(editText1));
                diagAmp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try{
                            int value = Integer.parseInt(newValue.toString());
                            System.out.println(StringDecoder.decode(-397885929065555L)+value);
                            IbusCommandHandler.setSweep(value);
                            IbusCommandHandler.sweepValue=value;
                        }catch(Exception e){
                            toaster.showText(StringDecoder.decode(-397928878738515L));
                        }
                        return true;
                    }
                });

            }
            CheckBoxPreference diagPress= (CheckBoxPreference) findPreference(getString(2131952362));
            if(diagPress!=null) {
                diagPress.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(diagPress.getTitle());
                            alertDialogBuilder
                                    .setMessage(getString(2131951649))
                                    .setPositiveButton(getString(2131953242), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            diagPress.setChecked(true);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getString(2131953241), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            diagPress.setChecked(false);
                                            IbusCommandHandler.diagPressIncrease=false;
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialogBuilder.show();
                        }
                        // The dialog is answered later through its buttons, so diagPressIncrease
                        // takes the new value right away, and the negative button clears it again.
                        IbusCommandHandler.diagPressIncrease=Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397576691420243L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Copies the new state into DashboardFragment.show24Hour.
            CheckBoxPreference show24hour = (CheckBoxPreference) findPreference(getString(2131952260));
            if(show24hour!=null) {
                show24hour.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.show24Hour=Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-397503676976211L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Input equal to a fixed string first resets the field's text to the current
            // customDuration. The text is then parsed as an int, and on success the summary
            // becomes the number, a separator and DashboardFragment.durationUnit. A parse failure
            // is printed and the change is still accepted.
            EditTextPreference durationPreference1 = (EditTextPreference) findPreference(getString(2131952150));
            if(durationPreference1 != null)
            {
                durationPreference1.setOnBindEditTextListener(editText -> setNumericInput1(editText));

                durationPreference1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                            try {
                                if(newValue.toString().equals(StringDecoder.decode(-397705540439123L)))durationPreference1.setText(String.valueOf(DashboardFragment.customDuration));

                                DashboardFragment.customDuration = Integer.parseInt(newValue.toString());
                                System.out.println(StringDecoder.decode(-397709835406419L)+String.valueOf(DashboardFragment.customDuration));
                                String summ = DashboardFragment.customDuration + StringDecoder.decode(-397641115929683L) + DashboardFragment.durationUnit;
                                durationPreference1.setSummary(summ);
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        return true;
                    }
                });
                durationPreference1.setSummary(durationPreference1.getText() + StringDecoder.decode(-398998325595219L) + DashboardFragment.durationUnit);
            }

            // Parsed as a double into wetCoefficient; a parse failure is ignored and the text is
            // still saved.
            EditTextPreference wetCoef =(EditTextPreference) findPreference(getString(2131952354));
            if (wetCoef!=null){
                wetCoef.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                wetCoef.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            IbusCommandHandler.wetCoefficient = Double.parseDouble(newValue.toString());
                            System.out.println(StringDecoder.decode(-396172237114451L)+String.valueOf(IbusCommandHandler.wetCoefficient));
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }

            // Besides storing the mode and the summary, every accepted choice finishes the
            // activity and starts ActivityA.
            ListPreference amp = (ListPreference) findPreference(getString(2131952279));
            if(amp!=null) {
                amp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.refreshNeeded = true;
                        MainActivity.ampMode = newValue.toString();
                        CharSequence[] entires = amp.getEntries();
                        CharSequence[] entryValues = amp.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {

                            if (entryValues[i].equals(newValue.toString())) {
                                amp.setSummary(entires[i]);
                                break;
                            }

                        }

                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), ActivityA.class);
                        startActivity(intent);
                        return true;
                    }
                });
                amp.setSummary(amp.getEntry());
            }

            // The list is cast to ListPreference but held as a plain Preference; the value is
            // parsed as an int into diagModeTimer.
            Preference diagTimer = (ListPreference) findPreference(getString(2131952265));
            if (diagTimer!=null){
                diagTimer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        IbusCommandHandler.diagModeTimer = Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-396103517637715L)+newValue.toString());
                        return true;
                    }
                });
            }
            // The frame sent is IbusCommandHandler.frameCmdV5 with false as the second argument.
            Preference scan = findPreference(getString(2131952342));
            if(scan!=null) {
                scan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        autoSelect=true;
                        UsbService.sendFrame(IbusCommandHandler.frameCmdV5,false);
                        autoSelect=false;
                        return true;
                    }
                });
            }
            // Four fixed labels with four fixed values; the chosen value is parsed as an int into
            // reportTime.
            ListPreference currentCanReportTime = (ListPreference) findPreference(getString(2131952273));
            if(currentCanReportTime!=null) {
                String[] entires = {StringDecoder.decode(-398989735660627L), StringDecoder.decode(-399015505464403L), StringDecoder.decode(-399006915529811L), StringDecoder.decode(-399032685333587L)};
                String[] entryValues = {StringDecoder.decode(-399024095398995L), StringDecoder.decode(-399049865202771L), StringDecoder.decode(-399041275268179L), StringDecoder.decode(-398654728211539L)};
                currentCanReportTime.setEntries(entires);
                currentCanReportTime.setEntryValues(entryValues);
                currentCanReportTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.reportTime = Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-396322560969811L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Eight fixed strings serve as both labels and values.
            ListPreference currentBaudRateCanSpeed = (ListPreference) findPreference(getString(2131952050));
            if(currentBaudRateCanSpeed!=null) {
                String[] entires = {StringDecoder.decode(-398646138276947L), StringDecoder.decode(-398663318146131L), StringDecoder.decode(-398680498015315L), StringDecoder.decode(-398697677884499L), StringDecoder.decode(-398577418800211L),
                        StringDecoder.decode(-398594598669395L), StringDecoder.decode(-398611778538579L), StringDecoder.decode(-398800757099603L)};
                currentBaudRateCanSpeed.setEntries(entires);
                currentBaudRateCanSpeed.setEntryValues(entires);
                currentBaudRateCanSpeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // Maps the chosen rate to a code: three rates share the first code, two
                        // share the second, one has the third, and every other rate gets a fourth.
                        // The code is saved under the list's key plus a fixed suffix, while the
                        // rate itself stays under the list's own key, which the CAN options and
                        // extra CAN blocks read when a page is built.
                        if ((IbusCommandHandler.canBaudRate = newValue.toString()).equals(StringDecoder.decode(-396279611296851L)) || IbusCommandHandler.canBaudRate.equals(StringDecoder.decode(-396296791166035L)) || IbusCommandHandler.canBaudRate.equals(StringDecoder.decode(-395901654174803L))) {
                            IbusCommandHandler.canBaudCode=StringDecoder.decode(-395918834043987L);

                        } else if (IbusCommandHandler.canBaudRate.equals(StringDecoder.decode(-395936013913171L)) || IbusCommandHandler.canBaudRate.equals(StringDecoder.decode(-395850114567251L))) {
                            IbusCommandHandler.canBaudCode=StringDecoder.decode(-395867294436435L);

                        } else if (IbusCommandHandler.canBaudRate.equals(StringDecoder.decode(-395884474305619L))) {
                            IbusCommandHandler.canBaudCode = StringDecoder.decode(-396043388095571L);
                        } else{ IbusCommandHandler.canBaudCode = StringDecoder.decode(-396047683062867L);}
                        PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit().putString(getString(2131952050) + StringDecoder.decode(-396064862932051L),IbusCommandHandler.canBaudCode).apply();
                        System.out.println(StringDecoder.decode(-396086337768531L)+newValue.toString());
                        CharSequence[] entires = currentBaudRateCanSpeed.getEntries();
                        CharSequence[] entryValues = currentBaudRateCanSpeed.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {
                            if (entryValues[i].equals(newValue.toString())) {
                                currentBaudRateCanSpeed.setSummary(entires[i]);
                                break;
                            }
                        }
                        // With dim hardware present, the new setting is applied at once through
                        // IbusSettings.applySettingChange.
                        if (UsbService.dimAvailable) {
                            // IbusSettings.prefs is filled in, if still null, before
                            // applySettingChange is called.
                            if (IbusSettings.prefs==null) {
                                IbusSettings.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            }
                            IbusSettings.applySettingChange(null,null,getActivity());

                        }
                        return true;
                    }
                });
                currentBaudRateCanSpeed.setSummary(currentBaudRateCanSpeed.getEntry());
            }
            // Rows come from ModelSpecTable.VehicleModel: values are the enum names, and labels
            // are the names with one fixed string replaced by another. Each array is then sorted
            // with Arrays.sort on its own.
            ListPreference modelCar = (ListPreference) findPreference(getString(2131952352));
            if(modelCar!=null) {
                int size = ModelSpecTable.VehicleModel.values().length;
                String[] entryValues = new String[size];
                String[] entries = new String[size];
                int i = 0;
                for(ModelSpecTable.VehicleModel vm: ModelSpecTable.VehicleModel.values()) {
                    entryValues[i] = vm.name();
                    entries[i] = vm.name().replace(StringDecoder.decode(-398839411805267L),StringDecoder.decode(-398830821870675L));
                    i=i+1;
                }
                Arrays.sort(entryValues);
                Arrays.sort(entries);
                Log.i(StringDecoder.decode(-398719152720979L),Arrays.toString(entryValues));
                Log.i(StringDecoder.decode(-398774987295827L),Arrays.toString(entries));
                modelCar.setEntries(entries);
                modelCar.setEntryValues(entryValues);
            }

            // The boxes here copy their state into reportEnabled and extraDisplayEnabled; the mode
            // list after them parses an int into selectedMode.
            CheckBoxPreference reportCheck = (CheckBoxPreference) findPreference(getString(2131952272));
            if(reportCheck!=null) {
                reportCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.reportEnabled = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-395996143455315L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference extraDisplayCheck = (CheckBoxPreference) findPreference(getString(2131952088));
            if(extraDisplayCheck!=null) {
                extraDisplayCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.extraDisplayEnabled = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-396661863386195L)+newValue.toString());
                        return true;
                    }
                });
            }

            ListPreference modeList = (ListPreference) findPreference(getString(2131952218));
            if(modeList!=null) {
                modeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.selectedMode = Integer.parseInt(newValue.toString());
                        System.out.println(StringDecoder.decode(-396898086587475L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Runs SettingsTask and then reloadScreen, which replaces this page with a fresh
            // PrefsFragment on the same arguments.
            Preference backupPref = findPreference(getString(2131952360));
            if(backupPref!=null) {
                backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        new SettingsTask(getActivity()).execute();
                        reloadScreen();
                        return true;
                    }
                });
            }

            // Stores the text in DashboardFragment.origin and raises refreshNeeded.
            ListPreference dashTypeFlsList = (ListPreference) findPreference(getString(2131952144));
            if(dashTypeFlsList!=null) {
                dashTypeFlsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.origin = newValue.toString();
                        System.out.println(StringDecoder.decode(-175350788557907L)+DashboardFragment.origin);
                        DashboardFragment.refreshNeeded = true;
                        return true;
                    }
                });
            }

            // replaceAll treats its first argument as a regular expression. The result becomes
            // DashboardFragment.dashType, and the summary shows it after a prefix; a failure is
            // printed and the text is still saved.
            EditTextPreference dashTypeText = (EditTextPreference) findPreference(getString(2131952213));
            if(dashTypeText!=null) {
                dashTypeText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            DashboardFragment.dashType = newValue.toString()
                                    .replaceAll(StringDecoder.decode(-175260594244691L), StringDecoder.decode(-175273479146579L));
                            dashTypeText.setSummary(getString(2131953171) + StringDecoder.decode(-175294953983059L) + DashboardFragment.dashType);
                            System.out.println(StringDecoder.decode(-175286364048467L)+newValue.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                dashTypeText.setSummary(getString(2131953171) + StringDecoder.decode(-401704154991699L) + dashTypeText.getText());
            }

            // Parsed as an int into firstInterval; the summary shows the number, a separator and a
            // unit string. A parse failure is printed and the value is still saved.
            EditTextPreference firstIntervalText = (EditTextPreference) findPreference(getString(2131952140));
            if(firstIntervalText!=null) {
                firstIntervalText.setOnBindEditTextListener(editText -> setNumericInput2(editText));
                firstIntervalText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            DashboardFragment.firstInterval = Integer.parseInt(newValue.toString());
                            firstIntervalText.setSummary(newValue.toString() + StringDecoder.decode(-174908406926419L) + getString(2131952599));
                            System.out.println(StringDecoder.decode(-174934176730195L)+newValue.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                firstIntervalText.setSummary(firstIntervalText.getText() + StringDecoder.decode(-401729924795475L) + getString(2131952599));
            }

            // Same as the first interval, except that a parse failure shows a short toast instead
            // of printing.
            EditTextPreference secondIntervalText = (EditTextPreference) findPreference(getString(2131952240));
            if(secondIntervalText!=null) {
                secondIntervalText.setOnBindEditTextListener(editText -> setNumericInput3(editText));
                secondIntervalText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            DashboardFragment.secondInterval = Integer.parseInt(newValue.toString());
                            secondIntervalText.setSummary(newValue.toString() + StringDecoder.decode(-174856867318867L) + getString(2131952599));
                            System.out.println(StringDecoder.decode(-174882637122643L)+newValue.toString());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), StringDecoder.decode(-175084500585555L), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
                secondIntervalText.setSummary(secondIntervalText.getText() + StringDecoder.decode(-401721334860883L) + getString(2131952599));
            }

            EditTextPreference percentageText = (EditTextPreference) findPreference(getString(2131952238));
            if(percentageText!=null) {
                percentageText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // The number class allows digits only, and MinMaxInputFilter is given 0 and
                        // 100.
                        editText.setFilters(new InputFilter[]{new MinMaxInputFilter(0, 100, getActivity())});
                    }
                });
                // A value that Integer.valueOf cannot parse, such as empty text, sets the field's
                // text to a fixed string, sets percentage to 0 and shows a toast; the listener
                // still returns true.
                percentageText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            DashboardFragment.percentage = Integer.valueOf(newValue.toString());
                            System.out.println(StringDecoder.decode(-174998601239635L)+newValue.toString());
                        } catch (Exception e) {
                            percentageText.setText(StringDecoder.decode(-175715860778067L));
                            DashboardFragment.percentage = 0;
                            Toast.makeText(getActivity(), StringDecoder.decode(-175741630581843L), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
            }

            // The blocks from here to the CAN options list copy a boolean into extendedMode,
            // showExtra, showDetails, showData and switchState.
            CheckBoxPreference extendedModeCheck = (CheckBoxPreference) findPreference(getString(2131952197));
            if(extendedModeCheck!=null) {
                extendedModeCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.extendedMode = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-175655731235923L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference showExtraCheck = (CheckBoxPreference) findPreference(getString(2131952186));
            if(showExtraCheck!=null) {
                showExtraCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.showExtra = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-175698680908883L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference showDetailsCheck = (CheckBoxPreference) findPreference(getString(2131952263));
            if(showDetailsCheck!=null) {
                showDetailsCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.showDetails = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-175913429273683L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference showDataCheck = (CheckBoxPreference) findPreference(getString(2131952162));
            if(showDataCheck!=null) {
                showDataCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DisplayConfig.showData = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-175823234960467L)+newValue.toString());
                        return true;
                    }
                });
            }

            SwitchPreference switchStatePref = (SwitchPreference) findPreference(getString(2131952047));
            if(switchStatePref!=null) {
                switchStatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.switchState = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-175376558361683L)+newValue.toString());
                        return true;
                    }
                });
            }

            // The options depend on the rate stored under the CAN speed key: one fixed rate gives
            // six options and any other gives nine. The labels index the string array resource up
            // to position 21, so it must hold at least 22 items, and the last label in each set is
            // a separate string resource.
            MultiSelectListPreference canOptionsList = (MultiSelectListPreference) findPreference(getString(2131952048));
            if(canOptionsList!=null) {
                String[] optionNames = getResources().getStringArray(2130903054);
                String[] optionValues;
                String[] optionEntries;
                if (Objects.equals(MainActivity.prefs.getString(getString(2131952050), StringDecoder.decode(-401609665711187L)),
                        StringDecoder.decode(-401626845580371L))) {
                    optionValues = new String[]{StringDecoder.decode(-401644025449555L), StringDecoder.decode(-401635435514963L),
                            StringDecoder.decode(-401661205318739L), StringDecoder.decode(-401652615384147L),
                            StringDecoder.decode(-401815824141395L), StringDecoder.decode(-401807234206803L)};
                    optionEntries = new String[]{optionNames[1], optionNames[2], optionNames[3], optionNames[4],
                            optionNames[15], getString(2131952848)};
                } else {
                    optionValues = new String[]{StringDecoder.decode(-401833004010579L), StringDecoder.decode(-401824414075987L),
                            StringDecoder.decode(-401850183879763L), StringDecoder.decode(-401841593945171L),
                            StringDecoder.decode(-401867363748947L), StringDecoder.decode(-401858773814355L),
                            StringDecoder.decode(-401747104664659L), StringDecoder.decode(-401738514730067L),
                            StringDecoder.decode(-401764284533843L)};
                    optionEntries = new String[]{optionNames[1], optionNames[2], optionNames[3], optionNames[4],
                            optionNames[15], optionNames[16], optionNames[20], optionNames[21],
                            getString(2131952848)};
                }
                canOptionsList.setEntryValues(optionValues);
                canOptionsList.setEntries(optionEntries);
                canOptionsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        System.out.println(StringDecoder.decode(-175415213067347L)+newValue.toString());
                        return true;
                    }
                });
            }

            SwitchPreference serviceSwitch = (SwitchPreference) findPreference(getString(2131952153));
            if(serviceSwitch!=null) {
                // The summary gets an extra resource text while dim hardware is available.
                if (UsbService.dimAvailable) {
                    serviceSwitch.setSummary(getString(2131951967) + StringDecoder.decode(-401755694599251L) + getString(2131952478));
                }
                serviceSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // With dim hardware, the value stored under one key is compared with a
                        // fixed string, giving equals. When equals differs from the new state and
                        // equals is true, brightness 0 and another fixed string are applied one
                        // second after the broadcast. Otherwise, brightness 128 and a fixed string
                        // are applied at once. For example, a stored match with the switch turned
                        // off sends the off broadcast first and restores one second later.
                        IbusCommandHandler.serviceEnabled = Boolean.parseBoolean(newValue.toString());
                        boolean restoreLater = false;
                        if (UsbService.dimAvailable) {
                            boolean equals = MainActivity.prefs.getString(getString(2131952204),
                                    StringDecoder.decode(-175595601693779L)).equals(StringDecoder.decode(-175621371497555L));
                            if (equals != IbusCommandHandler.serviceEnabled) {
                                if (equals) {
                                    restoreLater = true;
                                } else {
                                    IbusSettings.setBrightness(128);
                                    MainActivity.prefs.edit().putString(getString(2131952204),
                                            StringDecoder.decode(-175617076530259L)).apply();
                                }
                            }
                        }
                        Intent intent = !Boolean.parseBoolean(newValue.toString())
                                ? new Intent(StringDecoder.decode(-175629961432147L))
                                : new Intent(StringDecoder.decode(-174058003401811L));
                        getActivity().sendBroadcast(intent);
                        if (restoreLater) {
                            // Handler() binds to the looper of the thread that runs the listener,
                            // so the delayed runnable runs on that same thread about 1000 ms
                            // later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    IbusSettings.setBrightness(0);
                                    MainActivity.prefs.edit().putString(getString(2131952204),
                                            StringDecoder.decode(-175604191628371L)).apply();
                                }
                            }, 1000L);
                        }
                        System.out.println(StringDecoder.decode(-173838960069715L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Copies the new state into ExtraSettings.enabled.
            CheckBoxPreference extrasCheck = (CheckBoxPreference) findPreference(getString(2131952141));
            if(extrasCheck!=null) {
                extrasCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ExtraSettings.enabled = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-173740175821907L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Each seek bar dialog below takes the preference's own key, a maximum, a default used
            // when nothing is stored yet, and a unit suffix. This one runs from 0 to 2000 with a
            // default of 500.
            Preference delayPref = findPreference(getString(2131952170));
            if(delayPref!=null) {
                delayPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(delayPref.getTitle().toString(), delayPref.getKey(), 2000, 500, StringDecoder.decode(-173774535560275L));
                        return true;
                    }
                });
            }

            // Range 0 to 4000, default 1000; the next dialogs use 200 and 0, 8000 and 3000, and 10
            // and 3.
            Preference intervalPref = findPreference(getString(2131952343));
            if(intervalPref!=null) {
                intervalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(intervalPref.getTitle().toString(), intervalPref.getKey(), 4000, 1000, StringDecoder.decode(-173942039284819L));
                        return true;
                    }
                });
            }

            Preference smallStepPref = findPreference(getString(2131952085));
            if(smallStepPref!=null) {
                smallStepPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(smallStepPref.getTitle().toString(), smallStepPref.getKey(), 200, 0, getString(2131952697));
                        return true;
                    }
                });
            }

            Preference longDelayPref = findPreference(getString(2131952087));
            if(longDelayPref!=null) {
                longDelayPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(longDelayPref.getTitle().toString(), longDelayPref.getKey(), 8000, 3000, StringDecoder.decode(-173954924186707L));
                        return true;
                    }
                });
            }

            Preference countPref = findPreference(getString(2131952127));
            if(countPref!=null) {
                countPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(countPref.getTitle().toString(), countPref.getKey(), 10, 3, StringDecoder.decode(-173950629219411L));
                        return true;
                    }
                });
            }

            // Copies the new state into ClimateSettings.option.
            CheckBoxPreference climateOptionCheck = (CheckBoxPreference) findPreference(getString(2131952143));
            if(climateOptionCheck!=null) {
                climateOptionCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ClimateSettings.option = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-173976399023187L)+ClimateSettings.option);
                        return true;
                    }
                });
            }

            // Range 0 to 87, default 40; the next two run 0 to 10000 with default 0, and 0 to 50
            // with default 60.
            Preference percentPref = findPreference(getString(2131952128));
            if(percentPref!=null) {
                percentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(percentPref.getTitle().toString(), percentPref.getKey(), 87, 40, StringDecoder.decode(-173924859415635L));
                        return true;
                    }
                });
            }

            Preference largeRangePref = findPreference(getString(2131952270));
            if(largeRangePref!=null) {
                largeRangePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(largeRangePref.getTitle().toString(), largeRangePref.getKey(), 10000, 0, StringDecoder.decode(-173911974513747L));
                        return true;
                    }
                });
            }

            Preference minutesPref = findPreference(getString(2131952337));
            if(minutesPref!=null) {
                minutesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(minutesPref.getTitle().toString(), minutesPref.getKey(), 50, 60, StringDecoder.decode(-174629234052179L));
                        return true;
                    }
                });
            }

            // The value ConfigReader returns for a fixed key sets the maximum of the duration seek
            // bar; a missing or non-numeric value falls back to 30.
            ConfigReader configReader = new ConfigReader();
            try {
                durationSeconds = Integer.parseInt(configReader.read(StringDecoder.decode(-401781464403027L)));
            } catch (Exception e) {
                durationSeconds = 30;
            }
            Preference durationPref = findPreference(getString(2131952242));
            if(durationPref!=null) {
                durationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(durationPref.getTitle().toString(), durationPref.getKey(), durationSeconds, 10, StringDecoder.decode(-174616349150291L));
                        return true;
                    }
                });
            }

            // Range 0 to 5000, default 3000.
            Preference timeoutPref = findPreference(getString(2131952049));
            if(timeoutPref!=null) {
                timeoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(timeoutPref.getTitle().toString(), timeoutPref.getKey(), 5000, 3000, StringDecoder.decode(-174620644117587L));
                        return true;
                    }
                });
            }

            // The boxes from here copy their state into autoLog, autoLogExtended,
            // secondaryDisplay, nightMode, autoBrightness and DashboardFragment.useAlternate.
            CheckBoxPreference autoLogCheck = (CheckBoxPreference) findPreference(getString(2131952243));
            if(autoLogCheck!=null) {
                autoLogCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.autoLog = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-174637823986771L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference autoLogExtendedCheck = (CheckBoxPreference) findPreference(getString(2131952244));
            if(autoLogExtendedCheck!=null) {
                autoLogExtendedCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.autoLogExtended = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-174599169281107L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Two fixed values with two resource labels. The text of the chosen set goes to
            // selectedOutputs, and at build time the summary is the stored set as text.
            MultiSelectListPreference outputsList = (MultiSelectListPreference) findPreference(getString(2131952117));
            if(outputsList!=null) {
                String[] outputValues = {StringDecoder.decode(-401412097215571L), StringDecoder.decode(-401455046888531L)};
                String[] outputEntries = {getString(2131952774), getString(2131952710)};
                outputsList.setEntryValues(outputValues);
                outputsList.setEntries(outputEntries);
                outputsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.selectedOutputs = newValue.toString();
                        System.out.println(StringDecoder.decode(-174685068627027L)+newValue.toString());
                        // The set's own text, as its toString gives it, is passed to setSummary on change.
                        outputsList.setSummary(newValue.toString());
                        return true;
                    }
                });
                outputsList.setSummary(outputsList.getValues().toString());
            }

            CheckBoxPreference secondaryDisplayCheck = (CheckBoxPreference) findPreference(getString(2131952169));
            if(secondaryDisplayCheck!=null) {
                secondaryDisplayCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.secondaryDisplay = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-174345766210643L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference nightModeCheck = (CheckBoxPreference) findPreference(getString(2131952231));
            if(nightModeCheck!=null) {
                nightModeCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.nightMode = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-174319996406867L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference autoBrightnessCheck = (CheckBoxPreference) findPreference(getString(2131952274));
            if(autoBrightnessCheck!=null) {
                autoBrightnessCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.autoBrightness = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-158793689631827L)+newValue.toString());
                        return true;
                    }
                });
            }

            CheckBoxPreference alternateCheck = (CheckBoxPreference) findPreference(getString(2131952339));
            if(alternateCheck!=null) {
                alternateCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.useAlternate = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-158334128131155L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Three rows: two labels from string resources and one from the first item of a string
            // array resource, with three fixed values. modeSelected is true for one fixed value
            // and modeEnabled false for another. Each change also saves
            // DashboardFragment.useAlternate under the alternate preference's key.
            ListPreference modeSelectList = (ListPreference) findPreference(getString(2131952341));
            if(modeSelectList!=null) {
                String[] modeEntries = new String[3];
                String[] optionArray = getResources().getStringArray(2130903055);
                modeEntries[0] = getString(2131952777);
                modeEntries[1] = getString(2131951692);
                modeEntries[2] = optionArray[0];
                String[] modeValues = {StringDecoder.decode(-401351967673427L), StringDecoder.decode(-401369147542611L),
                        StringDecoder.decode(-401536651267155L)};
                modeSelectList.setEntries(modeEntries);
                modeSelectList.setEntryValues(modeValues);
                String title = getString(2131952786);
                modeSelectList.setSummary(title + StringDecoder.decode(-401575305972819L) + modeSelectList.getEntry());
                modeSelectList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.modeSelected = Objects.equals(newValue.toString(), StringDecoder.decode(-158540286561363L));
                        System.out.println(StringDecoder.decode(-158557466430547L)+newValue.toString());
                        DashboardFragment.modeEnabled = !newValue.toString().equals(StringDecoder.decode(-158488746953811L));
                        MainActivity.prefs.edit().putBoolean(getString(2131952339), DashboardFragment.useAlternate).apply();
                        CharSequence[] entires = modeSelectList.getEntries();
                        CharSequence[] entryValues = modeSelectList.getEntryValues();
                        for (int i = 0; i < entires.length; i++) {
                            if (entryValues[i].equals(newValue.toString())) {
                                modeSelectList.setSummary(title + StringDecoder.decode(-159231776296019L) + entires[i]);
                                break;
                            }
                        }
                        return true;
                    }
                });
            }

            // Copies the new state into DashboardFragment.autoHide.
            CheckBoxPreference autoHideCheck = (CheckBoxPreference) findPreference(getString(2131952358));
            if(autoHideCheck!=null) {
                autoHideCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DashboardFragment.autoHide = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-159223186361427L)+newValue.toString());
                        return true;
                    }
                });
            }

            // Number keyboard only. Integer.valueOf needs non-empty digits to fill
            // DisplayConfig.refreshRate, and the summary shows the raw text.
            EditTextPreference refreshRateText = (EditTextPreference) findPreference(getString(2131952076));
            if(refreshRateText!=null) {
                refreshRateText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                refreshRateText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DisplayConfig.refreshRate = Integer.valueOf(newValue.toString());
                        refreshRateText.setSummary(newValue.toString());
                        System.out.println(StringDecoder.decode(-159163056819283L)+newValue.toString());
                        return true;
                    }
                });
                refreshRateText.setSummary(refreshRateText.getText());
            }

            EditTextPreference scaleFactorText = (EditTextPreference) findPreference(getString(2131952075));
            if(scaleFactorText!=null) {
                scaleFactorText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                scaleFactorText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // setSummary receives the raw text before it is parsed, so if the parse throws,
                        // the text has already changed.
                        scaleFactorText.setSummary(newValue.toString());
                        DisplayConfig.scaleFactor = Double.parseDouble(newValue.toString());
                        System.out.println(StringDecoder.decode(-159214596426835L)+newValue.toString());
                        return true;
                    }
                });
                scaleFactorText.setSummary(scaleFactorText.getText());
            }

            // The offset, gain, bias and limit fields follow the scale factor field: decimal
            // keyboard, summary set before the double parse, and the parsed value copied into
            // DisplayConfig.
            EditTextPreference offsetFactorText = (EditTextPreference) findPreference(getString(2131952147));
            if(offsetFactorText!=null) {
                offsetFactorText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                offsetFactorText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        offsetFactorText.setSummary(newValue.toString());
                        DisplayConfig.offsetFactor = Double.parseDouble(newValue.toString());
                        System.out.println(StringDecoder.decode(-159369215249491L)+newValue.toString());
                        return true;
                    }
                });
                offsetFactorText.setSummary(offsetFactorText.getText());
            }

            EditTextPreference gainFactorText = (EditTextPreference) findPreference(getString(2131952031));
            if(gainFactorText!=null) {
                gainFactorText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                gainFactorText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        gainFactorText.setSummary(newValue.toString());
                        DisplayConfig.gainFactor = Double.parseDouble(newValue.toString());
                        System.out.println(StringDecoder.decode(-159377805184083L)+newValue.toString());
                        return true;
                    }
                });
                gainFactorText.setSummary(gainFactorText.getText());
            }

            EditTextPreference biasFactorText = (EditTextPreference) findPreference(getString(2131952245));
            if(biasFactorText!=null) {
                biasFactorText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                biasFactorText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        biasFactorText.setSummary(newValue.toString());
                        DisplayConfig.biasFactor = Double.parseDouble(newValue.toString());
                        System.out.println(StringDecoder.decode(-159296200805459L)+newValue.toString());
                        return true;
                    }
                });
                biasFactorText.setSummary(biasFactorText.getText());
            }

            EditTextPreference limitFactorText = (EditTextPreference) findPreference(getString(2131952139));
            if(limitFactorText!=null) {
                limitFactorText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
                limitFactorText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        limitFactorText.setSummary(newValue.toString());
                        DisplayConfig.limitFactor = Double.parseDouble(newValue.toString());
                        System.out.println(StringDecoder.decode(-158974078258259L)+newValue.toString());
                        return true;
                    }
                });
                limitFactorText.setSummary(limitFactorText.getText());
            }

            // The unit text depends on the boolean stored under the miles key, true by default.
            // The number is parsed into DisplayConfig.distanceThreshold after the summary is set,
            // and a parse failure is printed.
            EditTextPreference distanceText = (EditTextPreference) findPreference(getString(2131952188));
            if(distanceText!=null) {
                distanceText.setOnBindEditTextListener(editText -> setNumericInput4(editText));
                distanceText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            if (MainActivity.prefs.getBoolean(getString(2131952232), true)) {
                                distanceText.setSummary(newValue.toString() + StringDecoder.decode(-159004143029331L) + getString(2131952585));
                            } else {
                                distanceText.setSummary(newValue.toString() + StringDecoder.decode(-158892473879635L) + getString(2131952584));
                            }
                            DisplayConfig.distanceThreshold = Integer.parseInt(newValue.toString());
                            System.out.println(StringDecoder.decode(-158883883945043L)+newValue.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                if (MainActivity.prefs.getBoolean(getString(2131952232), true)) {
                    distanceText.setSummary(distanceText.getText() + StringDecoder.decode(-401566716038227L) + getString(2131952585));
                } else {
                    distanceText.setSummary(distanceText.getText() + StringDecoder.decode(-401592485842003L) + getString(2131952584));
                }
            }

            // Switching units only rewrites the distance summary with the current text and the
            // other unit. It uses distanceText from this same setup, so both preferences are
            // expected on one page.
            CheckBoxPreference milesCheck = (CheckBoxPreference) findPreference(getString(2131952232));
            if(milesCheck!=null) {
                milesCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        DisplayConfig.useMiles = Boolean.parseBoolean(newValue.toString());
                        System.out.println(StringDecoder.decode(-158931128585299L)+newValue.toString());
                        if (DisplayConfig.useMiles) {
                            distanceText.setSummary(distanceText.getText() + StringDecoder.decode(-159124402113619L) + getString(2131952585));
                        } else {
                            distanceText.setSummary(distanceText.getText() + StringDecoder.decode(-159150171917395L) + getString(2131952584));
                        }
                        return true;
                    }
                });
            }

            // The target and a band of 15 on each side come from the same text; for example, 90
            // gives an upper limit of 105 and a lower limit of 75.
            EditTextPreference targetText = (EditTextPreference) findPreference(getString(2131952111));
            if(targetText!=null) {
                targetText.setOnBindEditTextListener(editText -> setNumericInput5(editText));
                targetText.setSummary(getString(2131951810) + StringDecoder.decode(-401583895907411L) + targetText.getText()
                        + StringDecoder.decode(-401459341855827L));
                targetText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            IbusCommandHandler.targetValue = Integer.parseInt(newValue.toString());
                            IbusCommandHandler.upperLimit = Integer.parseInt(newValue.toString()) + 15;
                            IbusCommandHandler.lowerLimit = Integer.parseInt(newValue.toString()) - 15;
                            System.out.println(StringDecoder.decode(-159141581982803L)+newValue.toString());
                            targetText.setSummary(getString(2131951810) + StringDecoder.decode(-159077157473363L) + newValue.toString() + StringDecoder.decode(-159072862506067L));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }

            // Twelve resource strings serve as both labels and values.
            MultiSelectListPreference displayItemsList = (MultiSelectListPreference) findPreference(getString(2131952359));
            if(displayItemsList!=null) {
                String[] items = {getString(2131952606), getString(2131952541), getString(2131951795),
                        getString(2131951798), getString(2131951616), getString(2131951811),
                        getString(2131952526), getString(2131952695), getString(2131952596),
                        getString(2131952965), getString(2131952832), getString(2131952440)};
                displayItemsList.setEntryValues(items);
                displayItemsList.setEntries(items);
            }

            PreferenceScreen multiKey = (PreferenceScreen) findPreference(getString(2131952365));
            // The multi-key screen is passed to parent.removePreference only when IbusCommandHandler reports
            // multi-key as unavailable.
            if (parent != null && multiKey != null && !IbusCommandHandler.isMultiKeyAvailable()){
                parent.removePreference(multiKey);
            }

            // The summary shows the stored package after a prefix. On Android 10 or later without
            // the overlay permission, a click shows the permission dialog instead of the app
            // picker; otherwise showLayoutDialog opens with mode 1, which bindItemClickListener
            // stores under the help key.
            Preference firstPickerPref = findPreference(getString(2131952038));
            if(firstPickerPref!=null) {
                firstPickerPref.setSummary(getString(2131951655) + StringDecoder.decode(-401476521725011L)
                        + MainActivity.prefs.getString(getString(2131952038), StringDecoder.decode(-401502291528787L)));
                firstPickerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                                && !Settings.canDrawOverlays(getActivity())) {
                            showPermissionDialog(false);
                        } else {
                            showLayoutDialog(1);
                        }
                        return true;
                    }
                });
            }

            // Same as the first picker but with mode 2, which bindItemClickListener stores under
            // the diagnostic key.
            Preference secondPickerPref = findPreference(getString(2131952039));
            if(secondPickerPref!=null) {
                secondPickerPref.setSummary(getString(2131951654) + StringDecoder.decode(-401506586496083L)
                        + MainActivity.prefs.getString(getString(2131952039), StringDecoder.decode(-401497996561491L)));
                secondPickerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                                && !Settings.canDrawOverlays(getActivity())) {
                            showPermissionDialog(false);
                        } else {
                            showLayoutDialog(2);
                        }
                        return true;
                    }
                });
            }

            // Range 0 to 30, default 4. This is the key for which showSeekBarDialog adds an extra
            // check box to the dialog.
            Preference firstOffsetPref = findPreference(getString(2131952131));
            if(firstOffsetPref!=null) {
                firstOffsetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSeekBarDialog(firstOffsetPref.getTitle().toString(), firstOffsetPref.getKey(), 30, 4, StringDecoder.decode(-162135174188115L));
                        return true;
                    }
                });
            }

            // Range 0 to 30, default 5, and gated by the overlay permission on Android 10 or later
            // like the pickers.
            Preference secondOffsetPref = findPreference(getString(2131952132));
            if(secondOffsetPref!=null) {
                secondOffsetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                                && !Settings.canDrawOverlays(getActivity())) {
                            showPermissionDialog(false);
                        } else {
                            showSeekBarDialog(secondOffsetPref.getTitle().toString(), secondOffsetPref.getKey(), 30, 5, StringDecoder.decode(-162126584253523L));
                        }
                        return true;
                    }
                });
            }

            // Builds 256 rows for 0 to 255. Each label adds a separator and
            // DashboardFragment.econOptionKLabel as it is at build time, so a later label change
            // shows only when the page is built again; the value is the bare number.
            ListPreference economyThresholdList = (ListPreference) findPreference(getString(2131952194));
            if(economyThresholdList!=null) {
                int[] values = new int[256];
                String[] thresholdEntries = new String[256];
                String[] thresholdValues = new String[256];
                for (int i = 0; i < 256; i++) {
                    values[i] = i;
                    thresholdEntries[i] = String.valueOf(values[i]) + StringDecoder.decode(-401519471397971L) + DashboardFragment.econOptionKLabel;
                    thresholdValues[i] = String.valueOf(values[i]);
                }
                economyThresholdList.setEntries(thresholdEntries);
                economyThresholdList.setEntryValues(thresholdValues);
                economyThresholdList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.economyThreshold = Integer.valueOf(newValue.toString());
                        return true;
                    }
                });
            }

            // Checking sends frameCmdU5 and unchecking sends frameCmdW5 through
            // UsbService.sendFrame, both with false as the second argument; the change is accepted
            // either way.
            CheckBoxPreference DsCan = (CheckBoxPreference) findPreference(getString(2131952193));
            if(DsCan!=null) {
                DsCan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())) {

                            UsbService.sendFrame(IbusCommandHandler.frameCmdU5, false);
                        } else {

                            UsbService.sendFrame(IbusCommandHandler.frameCmdW5, false);
                        }
                        return true;
                    }
                });
            }

            CheckBoxPreference canCan = (CheckBoxPreference) findPreference(getString(2131952221));
            CheckBoxPreference IbusCan = (CheckBoxPreference) findPreference(getString(2131952229));
            if(canCan!=null && IbusCan!=null) {
                // the two options exclude each other
                IbusCan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())) {
                            canCan.setChecked(false);
                        }
                        return true;
                    }
                });
                // Turning the CAN option on asks for the overlay permission on Android 6 (M) or
                // later when it is missing. It stores canEnabled and unchecks the other box.
                canCan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Boolean.parseBoolean(newValue.toString())
                                && !Settings.canDrawOverlays(getActivity())) {
                            showPermissionDialog(true);
                        }
                        IbusCommandHandler.canEnabled = Boolean.parseBoolean(newValue.toString());
                        if (Boolean.parseBoolean(newValue.toString())) {
                            IbusCan.setChecked(false);
                        }
                        return true;

                    }

                });
            }

            // Number keyboard. The summary shows the number and one of two unit strings chosen by
            // the boolean stored under the miles-units key, true by default, and the number goes
            // into DisplayConfig.offDistance. A parse failure is printed and the text is still
            // saved.
            EditTextPreference screenOffType = (EditTextPreference) findPreference(getString(2131952191));
            if(screenOffType!=null) {
                screenOffType.setOnBindEditTextListener(editText -> setNumericInput6(editText));
                screenOffType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            if (MainActivity.prefs.getBoolean(getString(2131952338), true)) {
                                screenOffType.setSummary(newValue.toString() + StringDecoder.decode(-162152354057299L) + getString(2131952780));
                            } else {
                                screenOffType.setSummary(newValue.toString() + StringDecoder.decode(-162143764122707L) + getString(2131952781));
                            }
                            DisplayConfig.offDistance = Integer.parseInt(newValue.toString());
                            System.out.println(StringDecoder.decode(-162169533926483L)+newValue.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                });

                CheckBoxPreference milesUnits = (CheckBoxPreference) findPreference(getString(2131952338));
                if (milesUnits != null) {
                    // The initial unit text follows milesUnits.isChecked(), and the listener below keeps
                    // it in step on every change.
                    if (milesUnits.isChecked()) {
                        screenOffType.setSummary(screenOffType.getText() + StringDecoder.decode(-401510881463379L) + getString(2131952780));
                    } else {
                        screenOffType.setSummary(screenOffType.getText() + StringDecoder.decode(-402223846034515L) + getString(2131952781));
                    }
                    milesUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (Boolean.parseBoolean(newValue.toString())) {

                                screenOffType.setSummary(screenOffType.getText() + StringDecoder.decode(-162083634580563L) + getString(2131952780));
                            } else {

                                screenOffType.setSummary(screenOffType.getText() + StringDecoder.decode(-162075044645971L) + getString(2131952781));
                            }
                            return true;
                        }
                    });
                }
            }

            // Opens the reset confirmation; on yes it clears every stored setting.
            Preference reset = findPreference(getString(2131952133));
            if(reset!=null) {
                reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showResetDialog();
                        return true;
                    }
                });
            }


            // requireActivity throws IllegalStateException when the fragment is not attached; the
            // catch prints it and the click still counts as handled.
            Preference showInstructions = findPreference(getString(2131952251));
            if(showInstructions!=null) {
                showInstructions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try{

                            startActivity(new Intent(requireActivity(), SlidePolicyIntro.class));
                        }catch(IllegalStateException e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
            // Three labels: the first item of one array resource and items 1 and 3 of another,
            // with three fixed values. The second array must hold at least four items.
            ListPreference standByMode = (ListPreference) findPreference(getString(2131952239));
            if(standByMode!=null) {
                String[] listSttB = new String[3];
                String[] entries = getResources().getStringArray(2130903069);
                listSttB[0] = getResources().getStringArray(2130903055)[0];
                listSttB[1] = entries[1];
                listSttB[2] = entries[3];
                String[] listSttB2 = {StringDecoder.decode(-402215256099923L), StringDecoder.decode(-402241025903699L), StringDecoder.decode(-402232435969107L)};
                standByMode.setEntries(listSttB);
                standByMode.setEntryValues(listSttB2);
            }
            // Checking opens a dialog: OK starts an activity for a fixed intent action, and cancel
            // unchecks the box again. The check is accepted first, so it stays on if the dialog
            // closes without a button.
            CheckBoxPreference removeBc = (CheckBoxPreference) findPreference(getString(2131952207));
            if (removeBc!=null){
                removeBc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (Boolean.parseBoolean(newValue.toString())) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(getString(2131952574));
                            alertDialogBuilder.setMessage(getString(2131952573));
                            alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    startActivity(new Intent(StringDecoder.decode(-161740037196883L)));
                                }
                            });
                            alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    removeBc.setChecked(false);
                                }
                            });
                            alertDialogBuilder.show();
                        }
                        return true;
                    }
                });
            }

            // Both lists get the same ten labels and values, wired only when both are on this
            // page. Labels 4 to 9 start out as the same resource string.
            ListPreference listBacklightLights = (ListPreference) findPreference(getString(2131952181));
            ListPreference listBacklightLights2 = (ListPreference) findPreference(getString(2131952136));
            if(listBacklightLights!=null && listBacklightLights2!=null) {
                String[] listLightsPB = {getString(2131952701), getString(2131952416), getString(2131953224),
                        getString(2131951886), getString(2131952417), getString(2131952417),
                        getString(2131952417), getString(2131952417), getString(2131952417),
                        getString(2131952417)};
                String[] listLightsPB2 = {StringDecoder.decode(-402258205772883L), StringDecoder.decode(-402266795707475L),
                        StringDecoder.decode(-402150831590483L), StringDecoder.decode(-402185191328851L), StringDecoder.decode(-402202371198035L),
                        StringDecoder.decode(-402369874922579L), StringDecoder.decode(-402404234660947L), StringDecoder.decode(-402301155445843L),
                        StringDecoder.decode(-402335515184211L), StringDecoder.decode(-401957558062163L)};
                // number the repeated entries 2 to 6
                for (int i = 1; i < 6; i++) {
                    // i from 1 to 5 writes into indices 5 to 9: i = 1 replaces the placeholder at
                    // index 5 with 2, and i = 5 replaces the one at index 9 with 6. Index 4 keeps
                    // the text as loaded.
                    listLightsPB[i + 4] = listLightsPB[i + 4].replace(StringDecoder.decode(-401991917800531L), String.valueOf(i + 1));
                }
                listBacklightLights.setEntries(listLightsPB);
                listBacklightLights.setEntryValues(listLightsPB2);
                listBacklightLights2.setEntries(listLightsPB);
                listBacklightLights2.setEntryValues(listLightsPB2);
            }

            // With dim hardware, the TPMS preferences are handed to tpmsCategory.removePreference, and the dim
            // settings entry opens ActivityA for request code 7.
            if (UsbService.dimAvailable){
                Preference dimSettingsPref = findPreference(getString(2131952068));
                PreferenceGroup tpmsCategory = (PreferenceCategory) findPreference(getString(2131952097));
                // The removals use the references found earlier, and run only when tpmsCategory
                // exists on this page. In that case the dim settings entry also gets a listener
                // that opens ActivityA with two fixed extras.
                if (parent != null && tpmsCategory != null) {
                    tpmsCategory.removePreference(tPMS);
                    tpmsCategory.removePreference(tPMSAlarmFront);
                    tpmsCategory.removePreference(tpmsPref);
                    tpmsCategory.removePreference(tpmsPrefRules);
                    tpmsCategory.removePreference(synthesizer);
                    tpmsCategory.removePreference(tPMSUnits);
                    tpmsCategory.removePreference(tPMSAlarmRear);
                    tpmsCategory.removePreference(checkTrunkGarage);
                    dimSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), ActivityA.class);
                            intent.putExtra(StringDecoder.decode(-161821641575507L), StringDecoder.decode(-162547491048531L));
                            intent.putExtra(StringDecoder.decode(-162551786015827L), StringDecoder.decode(-162465886669907L));
                            startActivityForResult(intent, 7);
                            return true;
                        }
                    });
                } else if (dimSettingsPref != null) {
                    parent.removePreference(dimSettingsPref);
                }
                Preference dimPref = findPreference(getString(2131952351));
                if (dimPref != null) {
                    // The text is set once from IbusSettings.active when the page is built,
                    // and is not updated afterwards by this block.
                    if (IbusSettings.active) {
                        dimPref.setSummary(getString(2131952479));
                    }
                    // Opens ActivityA with one fixed extra for request code 7. While
                    // IbusSettings.active holds, it also shows a styled toast with the same
                    // resource text used for the summary.
                    dimPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), ActivityA.class);
                            intent.putExtra(StringDecoder.decode(-162453001768019L), StringDecoder.decode(-162504541375571L));
                            startActivityForResult(intent, 7);
                            if (IbusSettings.active) {
                                toaster.showStyled(getString(2131952479));
                            }
                            return true;
                        }
                    });
                }
            } else if (parent != null && findPreference(getString(2131952351)) != null) {
                // Without dim hardware, the dim preference is handed to parent.removePreference.
                parent.removePreference(findPreference(getString(2131952351)));
            }

            Preference openActivityPref = findPreference(getString(2131952185));
            if(openActivityPref!=null) {
                openActivityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), ActivityA.class);
                        intent.putExtra(StringDecoder.decode(-162508836342867L), StringDecoder.decode(-162719289740371L));
                        startActivity(intent);
                        return true;
                    }
                });
            }

            // These eight preferences are wired only when all of them are found. Both switch
            // listeners move the four categories and save or restore values of lists found earlier
            // in this method.
            PreferenceCategory firstCategory = (PreferenceCategory) findPreference(getString(2131952077));
            PreferenceCategory secondCategory = (PreferenceCategory) findPreference(getString(2131952081));
            PreferenceCategory thirdCategory = (PreferenceCategory) findPreference(getString(2131952078));
            PreferenceCategory fourthCategory = (PreferenceCategory) findPreference(getString(2131952079));
            PreferenceGroup extraCategory = (PreferenceCategory) findPreference(getString(2131952080));
            SwitchPreference dimServiceSwitch = (SwitchPreference) findPreference(getString(2131952203));
            SwitchPreference standardSwitch = (SwitchPreference) findPreference(getString(2131952033));
            PreferenceScreen dimScreen = (PreferenceScreen) findPreference(getString(2131952991));

            if (firstCategory != null && secondCategory != null && thirdCategory != null && fourthCategory != null && extraCategory != null
                    && standardSwitch != null && dimServiceSwitch != null && dimScreen != null) {
                // Without dim hardware, the dim switch is unchecked and the standard switch
                // checked at build time.
                if (!UsbService.dimAvailable) {
                    dimServiceSwitch.setChecked(false);
                    standardSwitch.setChecked(true);
                }
                // both switches save the current options when the dim service takes over and restore them when it is left
                Preference.OnPreferenceChangeListener standardListener = new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Acts only with dim hardware connected, setting the dim switch to the
                        // opposite of this one. Turning standard off saves the current polling
                        // set, slot, speed warning, display option, three booleans and one int
                        // under backup keys, clears the live values and removes the four
                        // categories. Turning it on adds the categories back and restores from the
                        // backups.
                        if (UsbService.dimAvailable && UsbService.connected) {
                            dimServiceSwitch.setChecked(!Boolean.parseBoolean(newValue.toString()));
                            if (!Boolean.parseBoolean(newValue.toString())) {
                                MainActivity.prefs.edit()
                                        .putStringSet(getString(2131952120), pollingList.getValues()).apply();
                                MainActivity.prefs.edit()
                                        .putString(getString(2131952090), displaySlotList.getValue()).apply();
                                // The speed warning is saved with values above 80 raised to 150:
                                // for example, 100 is saved as 150 and 60 as 60. The stored value
                                // must be an integer string.
                                int storedWarning = Integer.parseInt(speedWarningList.getValue());
                                int savedWarning = storedWarning > 80 ? 150 : storedWarning;
                                MainActivity.prefs.edit().putInt(getString(2131952346), savedWarning).apply();
                                MainActivity.prefs.edit()
                                        .putString(getString(2131952980),
                                        MainActivity.prefs.getString(getString(2131952979),
                                        StringDecoder.decode(-162723584707667L))).apply();
                                MainActivity.prefs.edit()
                                        .putBoolean(getString(2131952165),
                                        MainActivity.prefs.getBoolean(getString(2131952164), false)).apply();
                                MainActivity.prefs.edit()
                                        .putBoolean(getString(2131952115),
                                        MainActivity.prefs.getBoolean(getString(2131952114), false)).apply();
                                MainActivity.prefs.edit()
                                        .putBoolean(getString(2131952113),
                                        MainActivity.prefs.getBoolean(getString(2131952112), false)).apply();
                                MainActivity.prefs.edit()
                                        .putInt(getString(2131952344),
                                        MainActivity.prefs.getInt(getString(2131952343), 0)).apply();
                                // The live settings are cleared after the backups are written, so
                                // the backups hold the values in effect before the dim service
                                // took over.
                                pollingList.setValues(Collections.emptySet());
                                displaySlotList.setValue(StringDecoder.decode(-162714994773075L));
                                speedWarningList.setValue(StringDecoder.decode(-162603325623379L));
                                separation_no_rpm.setChecked(false);
                                if (dimScreen != null) {
                                    // dimScreen.removePreference is given the four categories when the dim
                                    // service takes over, and dimScreen.addPreference is given them again
                                    // when it is left.
                                    dimScreen.removePreference(firstCategory);
                                    dimScreen.removePreference(secondCategory);
                                    dimScreen.removePreference(thirdCategory);
                                    dimScreen.removePreference(fourthCategory);
                                }
                                // Sent with dim hardware present, after IbusSettings.prefs has
                                // been filled in if it was still null.
                                if (UsbService.dimAvailable) {
                                    if (IbusSettings.prefs == null) {
                                        IbusSettings.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    }
                                    IbusSettings.sendClimateSettings(null, null, getActivity());
                                }
                            } else {
                                if (dimScreen != null) {
                                    dimScreen.addPreference(firstCategory);
                                    dimScreen.addPreference(secondCategory);
                                    dimScreen.addPreference(thirdCategory);
                                    dimScreen.addPreference(fourthCategory);
                                }
                                pollingList.setValues(MainActivity.prefs.getStringSet(getString(2131952120),
                                        Collections.emptySet()));
                                displaySlotList.setValue(MainActivity.prefs.getString(getString(2131952090),
                                        StringDecoder.decode(-162594735688787L)));
                                // Restoring maps the saved warning into bands: 1 to 50 gives 40,
                                // 51 to 70 gives 60, 71 to 100 gives 80, above 100 gives 400, and
                                // 0 or less stays as it is. A saved 150 therefore comes back as
                                // 400, and 60 as 60.
                                int stored = MainActivity.prefs.getInt(getString(2131952346), 0);
                                int restored = stored > 0 && stored <= 50 ? 40
                                        : stored > 50 && stored <= 70 ? 60
                                        : stored > 70 && stored <= 100 ? 80 : stored > 100 ? 400 : stored;
                                speedWarningList.setValue(String.valueOf(restored));
                                separation_no_rpm.setChecked(MainActivity.prefs.getBoolean(getString(2131952165), false));
                                displayMessages.setChecked(MainActivity.prefs.getBoolean(getString(2131952115), false));
                                oilList.setChecked(MainActivity.prefs.getBoolean(getString(2131952113), false));
                                displayOptionList.setValue(MainActivity.prefs.getString(getString(2131952980),
                                        StringDecoder.decode(-162620505492563L)));
                                // The saved int is copied back to its live key, and then every
                                // backup key is reset, so a second restore with no save in between
                                // finds empty or zero values.
                                MainActivity.prefs.edit()
                                        .putInt(getString(2131952343),
                                        MainActivity.prefs.getInt(getString(2131952344), 0)).apply();
                                MainActivity.prefs.edit()
                                        .putStringSet(getString(2131952120), Collections.emptySet()).apply();
                                MainActivity.prefs.edit()
                                        .putString(getString(2131952090), StringDecoder.decode(-162611915557971L)).apply();
                                MainActivity.prefs.edit().putBoolean(getString(2131952165), false).apply();
                                MainActivity.prefs.edit().putInt(getString(2131952346), 0).apply();
                                MainActivity.prefs.edit().putInt(getString(2131952344), 0).apply();
                                if (UsbService.dimAvailable) {
                                    if (IbusSettings.prefs == null) {
                                        IbusSettings.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    }
                                    IbusSettings.sendClimateSettings(null, null, getActivity());
                                }
                            }
                        } else {
                            // Without a live dim connection, both switches are forced back to
                            // standard.
                            dimServiceSwitch.setChecked(false);
                            standardSwitch.setChecked(true);
                        }
                        return true;
                    }
                };
                standardSwitch.setOnPreferenceChangeListener(standardListener);
                // Without a live dim connection, both switches get setEnabled(false) and the dim switch
                // gets a fixed text from a string resource.
                if (!(UsbService.dimAvailable && UsbService.connected)) {
                    standardSwitch.setEnabled(false);
                    dimServiceSwitch.setEnabled(false);
                    dimServiceSwitch.setSummary(getString(2131952506));
                }
                // Mirror of the standard listener: turning the dim switch on runs the same save
                // and clear steps, and turning it off runs the same restore steps, with the
                // standard switch set to the opposite state.
                dimServiceSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (UsbService.dimAvailable && UsbService.connected) {
                            standardSwitch.setChecked(!Boolean.parseBoolean(newValue.toString()));
                            if (Boolean.parseBoolean(newValue.toString())) {
                                MainActivity.prefs.edit()
                                        .putStringSet(getString(2131952120), pollingList.getValues()).apply();
                                MainActivity.prefs.edit()
                                        .putString(getString(2131952090), displaySlotList.getValue()).apply();
                                // Same rule as in the standard listener: values above 80 are saved
                                // as 150.
                                int storedWarning = Integer.parseInt(speedWarningList.getValue());
                                int savedWarning = storedWarning > 80 ? 150 : storedWarning;
                                MainActivity.prefs.edit().putInt(getString(2131952346), savedWarning).apply();
                                MainActivity.prefs.edit()
                                        .putString(getString(2131952980),
                                        MainActivity.prefs.getString(getString(2131952979),
                                        StringDecoder.decode(-162637685361747L))).apply();
                                MainActivity.prefs.edit()
                                        .putBoolean(getString(2131952165),
                                        MainActivity.prefs.getBoolean(getString(2131952164), false)).apply();
                                MainActivity.prefs.edit()
                                        .putBoolean(getString(2131952115),
                                        MainActivity.prefs.getBoolean(getString(2131952114), false)).apply();
                                MainActivity.prefs.edit()
                                        .putBoolean(getString(2131952113),
                                        MainActivity.prefs.getBoolean(getString(2131952112), false)).apply();
                                MainActivity.prefs.edit()
                                        .putInt(getString(2131952344),
                                        MainActivity.prefs.getInt(getString(2131952343), 0)).apply();
                                pollingList.setValues(Collections.emptySet());
                                displaySlotList.setValue(StringDecoder.decode(-162629095427155L));
                                speedWarningList.setValue(StringDecoder.decode(-162654865230931L));
                                separation_no_rpm.setChecked(false);
                                if (dimScreen != null) {
                                    dimScreen.removePreference(firstCategory);
                                    dimScreen.removePreference(secondCategory);
                                    dimScreen.removePreference(thirdCategory);
                                    dimScreen.removePreference(fourthCategory);
                                }
                                if (UsbService.dimAvailable) {
                                    if (IbusSettings.prefs == null) {
                                        IbusSettings.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    }
                                    IbusSettings.sendClimateSettings(null, null, getActivity());
                                }
                            } else {
                                if (dimScreen != null) {
                                    dimScreen.addPreference(firstCategory);
                                    dimScreen.addPreference(secondCategory);
                                    dimScreen.addPreference(thirdCategory);
                                    dimScreen.addPreference(fourthCategory);
                                }
                                pollingList.setValues(MainActivity.prefs.getStringSet(getString(2131952120),
                                        Collections.emptySet()));
                                displaySlotList.setValue(MainActivity.prefs.getString(getString(2131952090),
                                        StringDecoder.decode(-162646275296339L)));
                                // Same restore bands as in the standard listener.
                                int stored = MainActivity.prefs.getInt(getString(2131952346), 0);
                                int restored = stored > 0 && stored <= 50 ? 40
                                        : stored > 50 && stored <= 70 ? 60
                                        : stored > 70 && stored <= 100 ? 80 : stored > 100 ? 400 : stored;
                                speedWarningList.setValue(String.valueOf(restored));
                                separation_no_rpm.setChecked(MainActivity.prefs.getBoolean(getString(2131952165), false));
                                displayMessages.setChecked(MainActivity.prefs.getBoolean(getString(2131952115), false));
                                oilList.setChecked(MainActivity.prefs.getBoolean(getString(2131952113), false));
                                displayOptionList.setValue(MainActivity.prefs.getString(getString(2131952980),
                                        StringDecoder.decode(-162259728239699L)));
                                MainActivity.prefs.edit()
                                        .putInt(getString(2131952343),
                                        MainActivity.prefs.getInt(getString(2131952344), 0)).apply();
                                MainActivity.prefs.edit()
                                        .putStringSet(getString(2131952120), Collections.emptySet()).apply();
                                MainActivity.prefs.edit()
                                        .putString(getString(2131952090), StringDecoder.decode(-162251138305107L)).apply();
                                MainActivity.prefs.edit().putBoolean(getString(2131952165), false).apply();
                                MainActivity.prefs.edit().putInt(getString(2131952346), 0).apply();
                                MainActivity.prefs.edit().putInt(getString(2131952344), 0).apply();
                                if (UsbService.dimAvailable) {
                                    if (IbusSettings.prefs == null) {
                                        IbusSettings.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    }
                                    IbusSettings.sendClimateSettings(null, null, getActivity());
                                }
                            }
                        } else {
                            // Without dim hardware connected, a toast explains why, and both
                            // switches return to standard.
                            toaster.showText(getString(2131952506));
                            dimServiceSwitch.setChecked(false);
                            standardSwitch.setChecked(true);
                        }
                        return true;
                    }
                });
            }

            CheckBoxPreference extraCanCheck = (CheckBoxPreference) findPreference(getString(2131952137));
            if (extraCanCheck != null) {
                // The listener only copies the new state into extraCanOption.
                extraCanCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        IbusCommandHandler.extraCanOption = Boolean.parseBoolean(newValue.toString());
                        return true;
                    }
                });
                // The extra CAN option is kept only for the one stored baud value compared here.
                // For any other value it gets setSelectable(false) and setEnabled(false) and is handed to
                // extraCategory.removePreference.
                if (!PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                        .getString(getString(2131952050), StringDecoder.decode(-401880248650835L))
                        .equals(StringDecoder.decode(-401897428520019L))) {
                    extraCanCheck.setSelectable(false);
                    extraCanCheck.setEnabled(false);
                    extraCategory.removePreference(extraCanCheck);
                } else {
                    extraCanCheck.setSelectable(true);
                    extraCanCheck.setEnabled(true);
                }
            }
            EditTextPreference offsetText = (EditTextPreference) findPreference(getString(2131952174));
            if (offsetText != null) {
                offsetText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        // The signed flag lets a minus sign be typed; at most three characters fit.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                    }
                });
                // The dialog message takes the summary from the XML before the summary is replaced
                // with a prefix and the stored text. With three characters, typed values range
                // from -99 to 999.
                offsetText.setDialogMessage(offsetText.getSummary());
                offsetText.setSummary(getString(2131952016) + StringDecoder.decode(-401914608389203L) + offsetText.getText());
                offsetText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Empty text is rejected with a styled toast whose placeholders are filled
                        // with -999 and 999. Any other text is accepted and shown after a prefix
                        // from a different string resource than the one used at build time.
                        if (newValue.toString().isEmpty()) {
                            String rangeMessage = getString(2131952517)
                                    .replace(StringDecoder.decode(-162276908108883L), String.valueOf(-999))
                                    .replace(StringDecoder.decode(-162289793010771L), String.valueOf(999));
                            toaster.showStyled(rangeMessage);
                            return false;
                        }
                        offsetText.setSummary(getString(2131952017) + StringDecoder.decode(-162285498043475L) + newValue.toString());
                        return true;
                    }
                });
            }
            // Opens the storage chooser; picking a storage root opens ListFileActivity there.
            Preference customizationPref = findPreference(getString(2131952052));
            if (customizationPref != null) {
                customizationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showStorageChooser();
                        return true;
                    }
                });
            }
            Preference customSeekPref = findPreference(getString(2131952053));
            if (customSeekPref != null) {
                customSeekPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens a seek bar from 0 to 100, default 0, under this preference's key
                        // with a separate title resource. refreshNeeded is raised when the dialog
                        // opens, before any value is moved.
                        showSeekBarDialog(getString(2131951680), getString(2131952053), 100, 0, StringDecoder.decode(-162225368501331L));
                        DashboardFragment.refreshNeeded = true;
                        return true;
                    }
                });
            }
            Preference refreshPref = findPreference(getString(2131952051));
            if (refreshPref != null) {
                refreshPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Only raises DashboardFragment.refreshNeeded; nothing is stored.
                        DashboardFragment.refreshNeeded = true;
                        return true;
                    }
                });
            }

        } catch (Exception e ) {
            // Any exception from the wiring above lands here. The blocks after the failing one
            // stay unwired, and the page is still shown.
            e.printStackTrace();

        }

    }


	void onPreferenceSelected(Preference preference) {
	}

	/**
	 * Adds a divider between the rows of the preference list; orientation 1 is
	 * DividerItemDecoration.VERTICAL.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getContext(), 1));
	}


	/**
	 * Lists the primary external storage directory first, then each removable storage root.
	 * Picking one opens ListFileActivity with that path and a true flag as extras.
	 */
	public void showStorageChooser() {

		String[] a = getRemovableStorages();

		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.select_dialog_item);
		adapter.add(Environment.getExternalStorageDirectory().toString());
		for (String s : a) {
			adapter.add(s);

		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				String name = adapter.getItem(i);
				Intent intent = new Intent(getActivity(), ListFileActivity.class);
				intent.putExtra(StringDecoder.decode(-160614755765331L), name);
				intent.putExtra(StringDecoder.decode(-160636230601811L), true);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Offers two operations; the tapped index becomes mode, where index 1 imports and index 0
	 * exports. Either one then offers paths: the primary storage with a fixed suffix, the primary
	 * storage with the package name and a suffix, and each removable root with the package name
	 * and a suffix.
	 */
	public void showFileOperations() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.select_dialog_item);
		adapter.add(StringDecoder.decode(-402052047342675L));
		adapter.add(StringDecoder.decode(-402064932244563L));
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int mode) {
				String[] a = getRemovableStorages();

				final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
						android.R.layout.select_dialog_item);
				adapter.add(Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(-160876748770387L));
				adapter.add(Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(-160846683999315L) + getActivity().getPackageName() + StringDecoder.decode(-161031367593043L));
				for (String s : a) {
					adapter.add(s + StringDecoder.decode(-161065727331411L) + getActivity().getPackageName() + StringDecoder.decode(-160992712887379L));
				}

				AlertDialog.Builder pathDialog = new AlertDialog.Builder(getActivity());
				pathDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						String path = adapter.getItem(i);

						if (mode == 1)
							importSettings(path);
						else {
							// Export writes to a fixed file name under the chosen path through
							// ScanningHelper.exportTo, and the toast reports success or failure
							// from its boolean.
							File dbFile = new File(path + StringDecoder.decode(-162422936996947L));
							ScanningHelper sc = new ScanningHelper(getActivity());
							boolean success = sc.exportTo(dbFile);
							if (success) {
								toaster.showText(getString(R.string.exportSuccess));
							} else {
								toaster.showText(getString(R.string.exportFail));
							}
						}
					}
				});
				pathDialog.show();
			}
		});
		dialog.show();

	}

	/**
	 * Removes three keys from the map returned by getAll, then imports the file with a fixed name
	 * under the chosen path through ScanningHelper.importFrom. The toast reports the boolean
	 * result.
	 */
	public void importSettings(String path) {
		Map<String, ?> n =
				MainActivity.prefs.getAll();
		n.remove(MainActivity.autoStartKey);
		n.remove(IbusCommandHandler.backupExcludedKey);
		n.remove(IbusCommandHandler.importExcludedKey);
		File dbFile = new File(path + StringDecoder.decode(-402086407081043L));
		ScanningHelper sc = new ScanningHelper(getActivity());
		boolean success = sc.importFrom(dbFile);

		if (success)
			toaster.showText(getResources().getString(R.string.importPrefSuccess));
		else
			toaster.showText(getResources().getString(R.string.importPrefFail));
	}

	/**
	 * Passing true adds a title; the message and buttons are the same either way. The positive
	 * button opens a system settings screen through a fixed intent action, with a URI made of a
	 * fixed prefix plus this package's name.
	 */
	void showPermissionDialog(boolean Yes) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		if (Yes) dialog.setTitle(getString(R.string.permissions));
		dialog.setMessage(getString(R.string.permissionAllow));
		dialog.setPositiveButton(getString(R.string.dial_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(StringDecoder.decode(-160722129947731L))
						.setData(Uri.parse(StringDecoder.decode(-161503813995603L) + getContext().getPackageName()));
				startActivity(intent);
			}
		});
		dialog.setNegativeButton(getString(R.string.dial_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Shows a seek bar dialog for one int preference, starting at the value stored under key, or
	 * defValue. Every move writes the new value under key at once and updates the static field
	 * matching that key, so the OK button only closes the dialog and there is no cancel.
	 */
	public void showSeekBarDialog(final String title, final String key, final int maxProgress, final int defValue, final String symbol) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(title);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.seekbar_pref_layout, null);
		alertDialog.setView(view);
		SeekBar seekBar = view.findViewById(R.id.seek);
		final TextView textView = view.findViewById(R.id.value);
		int progress = MainActivity.prefs.getInt(key, defValue);

		// the tab height is stored in steps of ten
		if (Objects.equals(key, getString(R.string.tabHeight)))
			progress = progress / 10;
		// For this key only, a check box is added below the seek bar, bound to the useDSP
		// preference (true by default) and saved on every toggle. The layout's root view must be a
		// LinearLayout for the cast to hold.
		if (Objects.equals(key, getString(2131952131))) {
			final CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setText(getString(R.string.silentMode));
			checkBox.setChecked(MainActivity.prefs.getBoolean(getString(R.string.useDSP), true));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					MainActivity.prefs.edit().putBoolean(getString(R.string.useDSP), isChecked).apply();

				}
			});
			((LinearLayout) view).addView(checkBox);
		}

		if (textView != null && seekBar != null) {
			// SeekBar clamps setProgress to the range 0 to maxProgress, while the text below shows
			// the value as read.
			seekBar.setMax(maxProgress);
			seekBar.setProgress(progress);
			textView.setText(String.valueOf(progress) + StringDecoder.decode(-400961125649491L) + symbol);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Changes that arrive after the fragment is detached are dropped, since
					// getString below needs an attached fragment.
					if (!isAdded()) return;
					// The raw progress is written first, for every key, before any static field is
					// updated.
					MainActivity.prefs.edit().putInt(key, progress).apply();
					textView.setText(String.valueOf(progress) + StringDecoder.decode(-160567511125075L) + symbol);
					if (Objects.equals(key, getString(R.string.lightValue)))
						IbusCommandHandler.lastEventTime = progress;
					if (Objects.equals(key, getString(R.string.minLeds)))
						IbusCommandHandler.minLeds = progress;
					if (Objects.equals(key, getString(R.string.brightValue)))
						IbusCommandHandler.brightValue = progress;
					if (Objects.equals(key, getString(R.string.counter)))
						IbusCommands.counter = progress;
					if (Objects.equals(key, getString(R.string.target)))
						IbusCommands.target = progress;
					if (Objects.equals(key, getString(R.string.fms_count)))
						IbusCommandHandler.fmsCount = progress;
					if (Objects.equals(key, getString(R.string.fms_test)))
						IbusCommandHandler.fmsTest = progress;
					// Tab height is kept at ten times the bar position, so the raw progress
					// written above is overwritten with progress times 10. For example, a stored
					// 80 opens the bar at 8, and moving to 9 stores 90 and sets
					// MainTabsFragment.tabHeight to 90.
					if (Objects.equals(key, getString(R.string.tabHeight))) {
						MainTabsFragment.tabHeight = progress * 10;
						MainActivity.prefs.edit().putInt(key, MainTabsFragment.tabHeight).apply();
					}
					if (Objects.equals(key, getString(R.string.lengthAnswer)))
						IbusCommandHandler.runDuration = progress;
					if (Objects.equals(key, getString(R.string.limitLevel)))
						IbusCommandHandler.limitLevel = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}

		// OK only closes the dialog; values were saved as the bar moved.
		alertDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	// Replaces this page with a new PrefsFragment on the same arguments, so every preference and
	// summary is read again from the stored settings.
	void reloadScreen() {
		Fragment fragment = new PrefsFragment();
		fragment.setArguments(getArguments());
		// replace runs without addToBackStack, so Back does not return to the replaced instance;
		// commit schedules the change rather than running it at once.
		this.getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, fragment)
				.commit();
	}

	/**
	 * On yes, every stored setting in MainActivity.prefs is cleared,
	 * DashboardFragment.settingsReset is raised and the activity finishes. Any exception while
	 * building the dialog is swallowed and nothing is shown.
	 */
	public void showResetDialog() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(getString(R.string.resetShield));
			b.setMessage(getString(R.string.areYou) + StringDecoder.decode(-403812983934035L) + getString(R.string.reset));
			b.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainActivity.prefs.edit().clear().apply();
					dialog.dismiss();
					DashboardFragment.settingsReset = true;
					getActivity().finish();
				}
			});
			b.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			b.show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Lets the user assign commands to slots. inputs holds n chosen values, and serials holds
	 * their indices into two parallel string arrays. Each slot starts with the title and value of
	 * its own item, each row click fills the next slot with the clicked item, and OK sends the
	 * list of values to IbusCommandHandler.sendMenuItems. The dialog cannot be cancelled, so OK is
	 * the only way out.
	 */
	public void showChoiceDialog(final String[] inputs, final int[] serials) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.selectCommand));
		// serials are used as indices into both arrays, so an index of -1 or past either array's
		// end throws before the dialog shows.
		final String[] serialsString = getResources().getStringArray(R.array.titleArray);
		final String[] inputsString = getResources().getStringArray(R.array.valueArray);

		pendingSerials = new String[inputs.length];
		final String[] serialsCopy = new String[inputs.length];

		for (int j = 0; j < inputs.length; j++) {

			for (int i = 0; i < inputsString.length; i++) {
				boolean contains = Objects.equals(inputs[j], inputsString[i]);
			}

			// For each slot, the text gains its number, a separator, the item's title and another
			// separator. These are appended to whatever lastSelection already held, which is not
			// cleared at the start.
			lastSelection += (j + 1) + StringDecoder.decode(-401906018454611L) + serialsString[serials[j]];
			if (j < inputs.length)
				lastSelection += StringDecoder.decode(-401936083225683L);
			pendingSerials[j] = serialsString[serials[j]];
			serialsCopy[j] = inputsString[serials[j]];
		}

		toaster.showText(lastSelection);



		// The dialog rows are pendingSerials, with row 0 pre-selected. Clicking row w fills slot
		// listMode with item w's title and value.
		builder.setSingleChoiceItems(pendingSerials, 0,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						// Trace for two items: with listMode 0 the text resets, slot 0 is filled
						// and listMode becomes 1; the next click fills slot 1 and gives 2. A click
						// at 2 only raises listMode to 3, and a click at 3 resets it to 0 with a
						// fixed toast, so the next click starts again at slot 0.
						if (listMode == 0)
							lastSelection = StringDecoder.decode(-162212483599443L);
						if (listMode < inputs.length) {
							pendingSerials[listMode] = serialsString[serials[which]];
							serialsCopy[listMode] = inputsString[serials[which]];

							lastSelection += StringDecoder.decode(-162216778566739L) + (listMode + 1) + StringDecoder.decode(-162242548370515L) + serialsString[serials[which]];
							toaster.showText(lastSelection);
							if (listMode <= inputs.length)
								lastSelection += StringDecoder.decode(-162392872225875L);
							listMode++;
						} else if (listMode > inputs.length) {
							listMode = 0;
							lastSelection = StringDecoder.decode(-162388577258579L);
							toaster.showText(StringDecoder.decode(-162410052095059L));
						} else ++listMode;
						System.out.println(lastSelection);
					}


				});

		// OK sends the value array built from the clicks, then resets listMode and the text, so
		// the next dialog starts at slot 0.
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IbusCommandHandler.sendMenuItems(serialsCopy);
				listMode = 0;
				lastSelection = StringDecoder.decode(-162418642029651L);

			}
		});
		builder.show();
	}

	/**
	 * Builds the app picker: load the apps, set up the list, bind the click handler to the created
	 * dialog, then set the view and show it. Any exception, such as a failed app load, is
	 * swallowed and no dialog appears.
	 */
	public void showLayoutDialog(int which) {

		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

			AlertDialog alertDialog = dialog.create();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_dialog_menu, null);
			loadItems();
			setupListView(view, which);
			bindItemClickListener(alertDialog, which);
			alertDialog.setView(view);
			alertDialog.show();

		} catch (Exception ignored) {
		}
	}


	/**
	 * Collects the roots of removable storage. Each app-specific external directory is cut at the
	 * first match of a fixed separator (split takes a regular expression) and kept when
	 * Environment.isExternalStorageRemovable says so. An entry from getExternalFilesDirs can be
	 * null when storage is unavailable; the resulting exception is printed and the loop goes on.
	 */
	public String[] getRemovableStorages() {
		List<String> removableStorages = new ArrayList<>();
		File[] externalFiles = getActivity().getExternalFilesDirs(null);

			for (File f : externalFiles)
			try {
				String externalPath = f.getPath().split(StringDecoder.decode(-400583168527443L))[0];

				if (Environment.isExternalStorageRemovable(f)) {
					removableStorages.add(externalPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		String[] sStorInfoArr = new String[removableStorages.size()];
		for (int i = 0; i < removableStorages.size(); i++) {
			sStorInfoArr[i] = removableStorages.get(i);
		}

		return sStorInfoArr;
	}

	/**
	 * When the general screen is clicked, the service and connection categories and the two mode
	 * switches are arranged by service state before the default handling runs.
	 */
	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		if (preference instanceof PreferenceScreen) {
			if (((PreferenceScreen) preference).getKey() != null &&
					((PreferenceScreen) preference).getKey().equals(getString(R.string.general))) {

					try {
						PreferenceCategory serviceCategory = findPreference(getString(R.string.serviceCategory));
						PreferenceCategory usbCategory = findPreference(getString(R.string.usbSerial));
						PreferenceCategory btCategory = findPreference(getString(R.string.btPref));
						PreferenceCategory bt2Category = findPreference(getString(R.string.BT2Pref));
						TwoStatePreference auto = (SwitchPreference) findPreference(getString(2131952033));
						TwoStatePreference icom = (SwitchPreference) findPreference(getString(2131952203));

						// If the service is running and the dim switch is stored as true, the dim
						// switch is checked and the four categories are removed. If the service is
						// running otherwise, standard is checked and the categories are added
						// back. If it is not running, both mode switches are removed from the
						// screen. Any failure, such as a missing preference, is printed.
						if (UsbService.serviceRunning) {
							if (MainActivity.prefs.getBoolean(getString(2131952203), false)) {
								auto.setChecked(false);
								icom.setChecked(true);
								((PreferenceScreen) preference).removePreference(serviceCategory);
								((PreferenceScreen) preference).removePreference(usbCategory);
								((PreferenceScreen) preference).removePreference(btCategory);
								((PreferenceScreen) preference).removePreference(bt2Category);
							} else {
								auto.setChecked(true);
								icom.setChecked(false);
								((PreferenceScreen) preference).addPreference(serviceCategory);
								((PreferenceScreen) preference).addPreference(usbCategory);
								((PreferenceScreen) preference).addPreference(btCategory);
								((PreferenceScreen) preference).addPreference(bt2Category);
							}
						} else {
							icom.setChecked(false);
							auto.setChecked(true);
							((PreferenceScreen) preference).removePreference(auto);
							((PreferenceScreen) preference).removePreference(icom);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		return super.onPreferenceTreeClick(preference);
	}

	/**
	 * Request code 7 comes from the dim entries above. Either of two fixed actions passes the
	 * returned intent up as the activity's result with code -1 (RESULT_OK) and finishes; other
	 * actions are ignored. The returned intent must carry an action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 7 && intent != null) {
			if (intent.getAction().equals(StringDecoder.decode(-403838753737811L))) {
				getActivity().setResult(-1, intent);
				getActivity().finish();
			} else if (intent.getAction().equals(StringDecoder.decode(-404062092037203L))) {
				getActivity().setResult(-1, intent);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onNavigateToScreen(PreferenceScreen preferenceScreen) {

		// Each opened screen gets a new PrefsFragment, with the screen's getKey() value passed as its
		// argument.
		Fragment fragment = new PrefsFragment();
		Bundle args = new Bundle();
		Log.i(StringDecoder.decode(-396786417437779L), StringDecoder.decode(-396472884825171L) + preferenceScreen.getKey());
		args.putString(StringDecoder.decode(-396636093582419L), preferenceScreen.getKey());
		fragment.setArguments(args);
		// The argument goes under the same fixed key that onCreatePreferences reads. The
		// transaction is added to the back stack, so Back returns to the parent page.
		this.getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, fragment)
				.addToBackStack(null)
				.commit();

	}


	/**
	 * Registers the receiver with LocalBroadcastManager for the four actions it tests, so it
	 * receives only intents sent through LocalBroadcastManager; onPause removes it, keeping each
	 * registration paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode(-171854685178963L));
		filter.addAction(StringDecoder.decode(-171541152566355L));
		filter.addAction(StringDecoder.decode(-171717246225491L));
		filter.addAction(StringDecoder.decode(-172597714521171L));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(usbReceiver, filter);
		Log.i(StringDecoder.decode(-400776442055763L), StringDecoder.decode(-400991190420563L));
	}

	/**
	 * Only logs a fixed message; the receiver is removed in onPause, not here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		System.out.println(StringDecoder.decode(-403873113476179L));
	}

	/**
	 * Unregisters the receiver added in onResume; the two run as a pair each time the page leaves
	 * and returns to the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(usbReceiver);
		Log.i(StringDecoder.decode(-401025550158931L), StringDecoder.decode(-400931060878419L));
	}
}
