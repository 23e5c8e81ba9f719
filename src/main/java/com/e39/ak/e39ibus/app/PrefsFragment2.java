/*
 * Preference screen for the function settings, where each button preference can be assigned an app
 * or a system function. onCreatePreferences loads the XML, starting at the nested screen named by
 * a "rootKey" argument when one is present. It copies the control checkbox into a static flag on
 * IbusCommandHandler and wires every button preference to showSelectionDialog. The dialog loads
 * the app list, sorts it by label, adds an assistant entry and the system functions, and saves the
 * chosen item's packageName string under that preference's key. Nested screens open as new
 * instances of this fragment on the back stack.
 */
package com.e39.ak.e39ibus.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.launcher.AppInfo;
import app.launcher.AppLoadTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PrefsFragment2 extends PreferenceFragmentCompat {


    /**
     * Assigned in populateList and read by the adapter and bindItemClick; each dialog replaces it.
     */
    ListView listView;
    /**
     * Raw list of AppInfo items, replaced for each dialog by loadEntries and then extended by
     * populateList; if loading fails it keeps its previous contents.
     */
    private List entries;
    /**
     * Saves the clicked item's packageName, which for the assistant and system functions holds an
     * action or event string, under key, then closes the dialog. position indexes entries as
     * sorted and extended in populateList.
     */
    private void bindItemClick(final AlertDialog dialog, final String key) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
                        .putString(key, ((AppInfo) entries.get(position)).packageName).apply();
                 dialog.dismiss();
            }
        });
    }

    private void loadEntries() {
        try {
            // execute().get() waits for the task's result, so the dialog opens only after loading
            // ends. On any exception entries is left as it was; if it was never loaded,
            // populateList fails and showSelectionDialog shows nothing.
            entries = new AppLoadTask(getActivity()).execute().get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final order is the system functions in resource order, then the apps by label, then the
     * assistant. compareTo is case-sensitive, so app labels "b" and "A" sort as "A", "b". The
     * adapter is attached only after the sorting and additions.
     */
    private void populateList(View view, final String prefValue) {
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ArrayAdapter<AppInfo> adapter = new ArrayAdapter<AppInfo>(getActivity(), R.layout.list_selectitem, entries) {
            // Reuses convertView when given and ticks the row whose packageName equals prefValue,
            // scrolling to it. The tick is only decided once the adapter is attached, because the
            // check reads through listView.getAdapter().
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    v = getActivity().getLayoutInflater().inflate(R.layout.list_selectitem, null);
                }
                ImageView appIcon = (ImageView) v.findViewById(R.id.item_app_icon);
                appIcon.setImageDrawable(((AppInfo) entries.get(position)).icon);
                CheckedTextView appLabel = (CheckedTextView) v.findViewById(R.id.item_app_label);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                if (listView.getAdapter() != null) {
                    if (Objects.equals(((AppInfo) listView.getAdapter().getItem(position)).packageName, prefValue)) {
                        System.out.println("Check true");
                        appLabel.setChecked(true);
                        listView.setSelection(position);
                    }
                    else {
                        appLabel.setChecked(false);
                    }
                }
                appLabel.setText(((AppInfo) entries.get(position)).label);
                return v;
            }
        };

        Collections.sort(entries, new Comparator() {
            private int compareByLabel(AppInfo a, AppInfo b) {
                return a.label.compareTo(b.label);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByLabel((AppInfo) o1, (AppInfo) o2);
            }
        });

        // add Google Assistant to the selection list
        AppInfo assistantItem = new AppInfo();
        // The voice-assist intent action is stored as the package name, so choosing this entry
        // saves that action string under the key.
        assistantItem.packageName = Intent.ACTION_VOICE_ASSIST;
        assistantItem.label = "Google Assistant";
        assistantItem.icon = ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_btn_speak_now);
        entries.add(assistantItem);


        // add system functions to list of apps
        TypedArray iconsSysFun = this.getResources().obtainTypedArray(R.array.systemfunction_icons);
        String[] labelSysFun = this.getResources().getStringArray(R.array.systemfunction_labels);
        String[] eventSysFun = this.getResources().getStringArray(R.array.systemfunction_events);

        // Iterating backwards and inserting at index 0 keeps resource order at the front. Labels
        // [X, Y] give Y inserted first, then X before it. The icon and event arrays are indexed by
        // the label count, so they must be at least that long.
        for (int i = labelSysFun.length - 1; i >= 0; i--) {
            AppInfo systemFunctionItem = new AppInfo();
            systemFunctionItem.packageName = eventSysFun[i];
            systemFunctionItem.label = labelSysFun[i];
            systemFunctionItem.icon = iconsSysFun.getDrawable(i);
            entries.add(0, systemFunctionItem);
        }
        // Recycling after the loop is safe for the drawables already taken from the TypedArray.
        iconsSysFun.recycle();



        listView.setAdapter(adapter);
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey ) {
        Log.i("PrefsFragment", "rootKey: " +rootKey);


        // A "rootKey" argument from onNavigateToScreen takes precedence over the parameter. If the
        // XML has no such key, setPreferencesFromResource throws IllegalArgumentException and the
        // parameter is used instead.
        if (getArguments() != null) {
            try {
                setPreferencesFromResource(R.xml.prefs_functions, getArguments().getString("rootKey"));
            }
            catch(IllegalArgumentException e) {
                setPreferencesFromResource(R.xml.prefs_functions, rootKey);
            }
        } else {
            setPreferencesFromResource(R.xml.prefs_functions, rootKey);
        }


        // The new checkbox value is copied into the static steeringWheelControl flag; returning
        // true lets the preference store it as well.
        final CheckBoxPreference swbControl= (CheckBoxPreference) findPreference(getString(R.string.key_shortwheel_control));
        swbControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                IbusCommandHandler.steeringWheelControl=Boolean.parseBoolean(newValue.toString());
                System.out.println("SWB Control "+newValue.toString());
                return true;
            }
        });

        Preference btnVolUp = findPreference(getString(R.string.key_swbtns_volup));
        Preference btnVolDown = findPreference(getString(R.string.key_swbtns_voldown));
        Preference btnNextTrack = findPreference(getString(R.string.key_swbtns_nexttrack));
        Preference btnPrevTrack = findPreference(getString(R.string.key_swbtns_prevtrack));
        Preference btnSeekFwd = findPreference(getString(R.string.key_swbtns_seekfwd));
        Preference btnSeekBack = findPreference(getString(R.string.key_swbtns_seekback));
        Preference btnSource = findPreference(getString(R.string.key_swbtns_source));
        final Preference btnRoot = findPreference((getString(R.string.key_swbtns_nav)));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());



        // Each listener reads the stored value with its own fallback string, used only to tick a
        // row in the dialog. Nothing is saved until an item is clicked.
        btnRoot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "273");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });

        btnVolUp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "281");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
        btnVolDown.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "300");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
        btnNextTrack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "299");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
        btnPrevTrack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "302");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
        btnSeekFwd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "301");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
        btnSeekBack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "256");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
        btnSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String event = prefs.getString(preference.getKey(), "326");
                showSelectionDialog(event, preference.getKey());
                return true;
            }
        });
    }

    /**
     * Any exception is logged, and a failure means no dialog appears. The order matters:
     * entries are needed by populateList, and listView is assigned there before bindItemClick uses
     * it.
     */
    public void showSelectionDialog(final String event, final String key) {
        try {


        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_button_selection, null);

        loadEntries();
        populateList(v, event);

        bindItemClick(dialog, key);

        dialog.setView(v);
        dialog.show();
        }
        catch (Exception ex) {
            Log.e("PrefsFragment", "Could not show selection dialog for " + key, ex);
        }
    }

    /**
     * Opens a nested screen in a new PrefsFragment2, passing its key under "rootKey", the same
     * argument name onCreatePreferences reads here.
     */
    @Override
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        PrefsFragment2 preferenceFragment = new PrefsFragment2();
        Bundle args = new Bundle();
        String key = preferenceScreen.getKey();
        Log.i("onNavigateToScreen", "rootKey: "+key);
        args.putString("rootKey", key);
        preferenceFragment.setArguments(args);


        // Replacing android.R.id.content and adding to the back stack lets Back return to the
        // parent screen.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, preferenceFragment);
        ft.addToBackStack(null);
        ft.commit();


    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
