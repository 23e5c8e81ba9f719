/*
 * Loads the settings preferences and fills the widget multi-select with fourteen labels. It also
 * supplies a toolbar whose height matches the tab height and whose navigation button closes the
 * activity.
 */
package ui.settings;

import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;

/**
 * Settings fragment. Contains widget setup
 */
public class SettingsFragment extends PreferenceFragment {

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        //fill in appwidget settings array
        String[] cDescr = new String[14];
        cDescr[0] = getString(R.string.outsideTemp);
        cDescr[1] = getString(R.string.km);
        cDescr[2] = getString(R.string.date_time);
        cDescr[3] = getString(R.string.compassText);
        cDescr[4] = getString(R.string.engine);
        cDescr[5] = getString(R.string.cdMenu);
        cDescr[6] = getString(R.string.trip1);
        cDescr[7] = getString(R.string.rpm);
        cDescr[8] = getString(R.string.coolantTemp);
        cDescr[9] = getString(R.string.currentDrive);
        cDescr[10] = getString(R.string.titleAvgSpeed);
        cDescr[11] = getString(R.string.fuelConsumption);
        cDescr[12] = getString(R.string.trip2);
        cDescr[13] = getString(R.string.oilTemp);

        // The cast throws if the preference under this key in R.xml.settings is not a
        // MultiSelectListPreference, and the calls below throw if no such preference exists.
        MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) findPreference(getString(R.string.widgetSettings));
        multiSelectListPreference.setEntryValues(cDescr);
        multiSelectListPreference.setEntries(cDescr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inject the layout then we can find id
        View view = inflater.inflate(R.layout.toolbar, container, false);
        toolbar = view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.tabSettings));
            toolbar.setTitleTextColor(getResources().getColor(2131100473));
            // Pressing navigation finishes the host activity rather than popping the fragment.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            // The height is set both through the layout params and as the minimum height, so the
            // toolbar matches MainTabsFragment.tabHeight.
            android.view.ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = MainTabsFragment.tabHeight;
            toolbar.setLayoutParams(layoutParams);
            toolbar.setMinimumHeight(MainTabsFragment.tabHeight);
        }

        // super.onCreateView is never called, so the inflated toolbar layout is the fragment's
        // whole view.
        return view;
    }
}
