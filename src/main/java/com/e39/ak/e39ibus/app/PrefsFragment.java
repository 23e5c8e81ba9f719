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

public class PrefsFragment extends PreferenceFragmentCompat {

    ListView listView;

    static String[] pending_serials;

    String defaultKey = StringDecoder.decode(-396799302339667L);

    boolean ready = false;
    CustomToast toast;
    int secs;
    public static final String settingsKey = StringDecoder.decode(-403598235569235L);
    public static boolean debug_enabled = false;
    public static boolean dialog_2_enabled = false;
    private List<AppInfo> entries;
    static boolean autoChoise = false;
    static int mode = 0;
    static String Lastchoise = StringDecoder.decode(-403542400994387L);

    private void bindItemClickListener(AlertDialog dialog, int mode) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                // Mode 1 stores the chosen package under the help key and any other mode stores it
                // under the diagnostic key. setupListView must get the same mode so the checked
                // row matches what is saved here.
                if (mode == 1) {
                    prefs.edit().putString(getString(R.string.help), entries.get(position).packageName).apply();
                    Preference preference = findPreference(getString(R.string.help));
                    preference.M0(getString(R.string.last_app) + StringDecoder.decode(-160713540013139L) + prefs.getString(
                            getString(R.string.help), StringDecoder.decode(-160704950078547L)));
                } else {
                    prefs.edit().putString(getString(R.string.diagnostic_string_key), entries.get(position).packageName).apply();
                    Preference preference = findPreference(getString(R.string.diagnostic_string_key));
                    preference.M0(getString(R.string.last_app) + StringDecoder.decode(-160726424915027L) + prefs.getString(
                            getString(R.string.diagnostic_string_key), StringDecoder.decode(-160717834980435L)));
                }
                // apply() updates the in-memory preferences at once, so the getString just above
                // already reads the new choice before the dialog closes.
                dialog.dismiss();
            }
        });
    }

    private static void setHexInput(EditText editText) {
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
    }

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

    private void loadItems() {
        try {
            // get() blocks the calling thread until the task finishes. On failure the exception is
            // printed and entries keeps its previous value.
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
        listView = v.findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<AppInfo> adapter = new ArrayAdapter<AppInfo>(getActivity(), R.layout.list_view_row, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_view_row, null);
                }
                ImageView appIcon = convertView.findViewById(R.id.item_icon);
                appIcon.setImageDrawable(entries.get(position).icon);
                CheckedTextView appLabel = convertView.findViewById(R.id.item_app);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                String previous_choise;
                if (mode == 1) {
                    previous_choise = prefs.getString(getString(R.string.help), StringDecoder.decode(-160795144391763L));
                } else {
                    previous_choise = prefs.getString(getString(R.string.diagnostic_string_key), StringDecoder.decode(-160799439359059L));
                }
                // No row is marked before setAdapter runs. Once it is set, the stored package name
                // decides the checked row, and the else branch clears rows reused from a checked
                // view.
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
                // String.compareTo is case-sensitive, so labels starting with uppercase letters
                // come before lowercase ones. A null label would throw.
                return first.label.compareTo(second.label);
            }
        });
        AppInfo ni = new AppInfo();
        ni.packageName = StringDecoder.decode(-403903178247251L);
        ni.label = getString(R.string.noservice);
        ni.icon =  getResources().getDrawable(android.R.drawable.ic_notification_clear_all);
        // The two fixed rows are inserted after sorting so they stay at positions 0 and 1. The
        // adapter wraps this same list, so click positions in bindItemClickListener count these
        // rows too.
        entries.add(0, ni);
        ni = new AppInfo();
        ni.packageName = StringDecoder.decode(-403924653083731L);
        ni.label = StringDecoder.decode(-403808688966739L);
        ni.icon =  getResources().getDrawable(R.mipmap.ic_launcher_jr);
        entries.add(1, ni);
        listView.setAdapter(adapter);
    }


    BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SwitchPreference lasts = (SwitchPreference) findPreference(getString(R.string.IBUS_key));

            // Every branch below needs the switch, so the broadcast is ignored when it is not
            // found.
            if ((lasts != null)) {
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-171854685178963L))){
                    lasts.M0(getString(R.string.conncted));
                    ready = false;

                    lasts.X0(true);
                }
                // Both of these actions get the same switch update and hint toast.
                if (intent.getAction().equals(StringDecoder.decode(-171541152566355L)) ||intent.getAction().equals(StringDecoder.decode(-171717246225491L))) {
                    lasts.M0(getString(R.string.ext_disc));
                    lasts.X0(false);
                    toast.showText(getString(R.string.chose_hint));
                }
                // This action also rebuilds the device list from scratch, so devices no longer
                // attached drop out of the preference.
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-172597714521171L))) {
                    lasts.M0(getString(R.string.ext_disc));
                    lasts.X0(false);
                    UsbManager usbManager = (UsbManager) getActivity().getSystemService(StringDecoder.decode(-172112383216723L));
                    // If the USB service is unavailable, the switch is still updated but the
                    // device preference keeps its old entries.
                    if (usbManager != null) {
                        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                        List<String> serialList = new ArrayList<>();
                        List<String> productName = new ArrayList<>();
                        for (Map.Entry<String, UsbDevice> k : deviceList.entrySet()) {
                            int vid = k.getValue().getVendorId();
                            int pid = k.getValue().getProductId();
                            String prof_en = StringDecoder.decode(-172129563085907L);
                            // Unsupported devices are skipped entirely, so they appear in neither
                            // list.
                            if (UsbDeviceFilter.isPrimaryDevice(k.getValue())){
                                String serial_int;
                                try {
                                    if (k.getValue().getSerialNumber() != null){
                                        // A serial containing the separator keeps only the part
                                        // before it.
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
                                serialList.add(serial_int + StringDecoder.decode(-175166104964179L)
                                        + String.valueOf(k.getValue().getDeviceId()).charAt(0));
                                productName.add(String.valueOf(vid) + StringDecoder.decode(-175200464702547L)
                                        +
                                        String.valueOf(pid) + StringDecoder.decode(-175226234506323L) + String.valueOf(k.getValue().getDeviceId()).charAt(0));
                            }
                        }

                        // Both lists grow together inside the supported-device branch, so they
                        // always have equal length and one index g serves both.
                        String[] usb_number_list = new String[productName.size()];
                        String[] serial_array = new String[serialList.size()];
                        for (int g = 0; g < usb_number_list.length; g++) {
                            usb_number_list[g] = productName.get(g);
                            serial_array[g] = serialList.get(g);
                            Log.i(StringDecoder.decode(-175217644571731L), serialList.get(g));
                        }
                        ListPreference d = (ListPreference) findPreference(getString(R.string.usb_device_key));
                        d.m1(usb_number_list);
                        d.k1(serial_array);
                    }
                }
            }
        }

    };
}
