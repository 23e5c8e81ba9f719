/*
 * Builds the gauge settings screen from a preference resource and gives each entry a listener that
 * keeps its summary in step with the user's choices. Numeric text entries get a digit keyboard,
 * mostly with length caps, and their summaries append a unit label taken from the speed,
 * temperature, power or torque unit settings; changing a unit refreshes the matching summary. The
 * speed and temperature units, the power unit flag, and the maximum power, torque and engine speed
 * are copied into static fields of DashboardFragment and DisplayConfig. One pressure seekbar has
 * its range, step and value converted between millibar, kPa and psi, and snaps dragged values to
 * its step.
 */
package app.sysalia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.e39.ak.e39ibus.app.R;

import java.util.Objects;

import app.dashboard.DashboardFragment;

public class GaugeSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {}
    /**
     * Assigned late in onCreate. The three apply methods dereference it, so they must not run
     * before that lookup.
     */
    SeekBarPreference pressureBar;

    /**
     * Converts by magnitude, since the same stored integer may be in any unit: below 50 is taken
     * as psi, 50–499 as kPa, and 500 or more as millibar. These bands hold only while the psi, kPa
     * and mbar ranges stay inside them. For example, 29 psi gives 29 / 0.014503774 ≈ 1999.5, which
     * is truncated to 1999, and 200 kPa gives 2000.
     */
    void applyMbarUnits(){
        // Apply mbar units to SeekBarPreference gauge
        int pressureBarValue = pressureBar.getValue();
        pressureBar.setMin(1000);
        pressureBar.setMax(3000);
        pressureBar.setSeekBarIncrement(100);
        pressureBar.setSummary(getString(R.string.CfgPrefCalibrationTitle3) + " [mbar]");
        if(pressureBarValue < 50) {
            pressureBar.setValue((int)(pressureBarValue / 0.014503774));
        } else if (pressureBarValue < 500) {
            pressureBar.setValue(pressureBarValue * 10);
        } else {
            pressureBar.setValue(pressureBarValue);
        }
    }

    /**
     * Uses the same magnitude bands. 2000 mbar × 0.014503774 ≈ 29.0 and 200 kPa × 0.14503774 ≈
     * 29.0; the int cast truncates both to 29. A value under 50 is already in psi and is kept.
     */
    void applyPsiUnits(){
        // Apply psi units to SeekBarPreference gauge
        int pressureBarValue = pressureBar.getValue();
        pressureBar.setMin(14);
        pressureBar.setMax(44);
        pressureBar.setSeekBarIncrement(1);
        pressureBar.setSummary(getString(R.string.CfgPrefCalibrationTitle3) + " [psi]");
        if(pressureBarValue >= 500) {
            pressureBar.setValue((int)(pressureBarValue * 0.014503774));
        } else if (pressureBarValue >= 50) {
            pressureBar.setValue((int)(pressureBarValue * 0.14503774));
        } else {
            pressureBar.setValue(pressureBarValue);
        }
    }

    /**
     * Below 50 is psi, so 29 / 0.14503774 ≈ 199.9, which is truncated to 199. At 500 or more the
     * value is millibar and integer division drops the remainder, so 2345 becomes 234. Values from
     * 50 to 499 are already in kPa.
     */
    void applyKpaUnits(){
        // Apply kPa units to SeekBarPreference gauge
        int pressureBarValue = pressureBar.getValue();
        pressureBar.setMin(100);
        pressureBar.setMax(300);
        pressureBar.setSeekBarIncrement(10);
        pressureBar.setSummary(getString(R.string.CfgPrefCalibrationTitle3) + " [kPa]");
        if(pressureBarValue < 50) {
            pressureBar.setValue((int)(pressureBarValue / 0.14503774));
        } else if (pressureBarValue >= 500) {
            pressureBar.setValue((pressureBarValue / 10));
        } else {
            pressureBar.setValue(pressureBarValue);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the list view, which exists only after the view is created.
        getListView().addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.VERTICAL));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gauge_preferences);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final ListPreference indicatorTheme = (ListPreference) findPreference(getString(R.string.CfgPrefThemeKey));
        // Labels and values are identical, so the listener can show the raw new value as the
        // summary.
        String[] indicatorEntries = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        String[] indicatorValues = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

        indicatorTheme.setEntries(indicatorEntries);
        indicatorTheme.setEntryValues(indicatorValues);

        indicatorTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Uses the new value because the stored one is updated only after this listener
                // returns true.
                preference.setSummary(getString(R.string.CfgPrefThemeTitle)+" "+ o.toString());
                return true;
            }
        });
        indicatorTheme.setSummary(getString(R.string.CfgPrefThemeTitle)+" "+indicatorTheme.getEntry());

        final EditTextPreference speed = (EditTextPreference) findPreference(getString(R.string.SpeedCfgKey));
        speed.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // Numeric input with a three-character cap, so the speed limit goes up to 999.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }
        });

        speed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // A failure while building the summary is only printed; returning true still saves
                // the new text.
                try {
                    // dashValue holds the speed unit label that the speed unit listener below
                    // keeps up to date.
                    preference.setSummary(o.toString()+" "+DashboardFragment.dashValue);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        // With no saved limit, a default is written that depends on DashboardFragment.modeSetting:
        // 150 for "mph" and 250 for anything else.
        if (speed.getText() == null) {
            if(DashboardFragment.modeSetting.equals("mph")){
                speed.setText("150");
            } else {
                speed.setText("250");
            }
        }
        speed.setSummary(speed.getText()+" "+DashboardFragment.dashValue);



        final ListPreference speedU = (ListPreference) findPreference(getString(R.string.SpeedUCfgKey));
        speedU.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {

                // Any differing value raises DashboardFragment.imperialUnits, whichever unit is
                // picked; this listener does not reset the flag.
                if(!Objects.equals(DashboardFragment.modeSetting, Value.toString())){
                    DashboardFragment.imperialUnits = true;
                }
                DashboardFragment.modeSetting = Value.toString();
                System.out.println("SpeedU unit " + DashboardFragment.modeSetting);

                // Looks up the label of the chosen value, shows it as the summary, publishes it in
                // dashValue and saves it under "SpeedEntry". With no match, the summary and
                // dashValue stay unchanged.
                CharSequence[] speedUnitTitles = speedU.getEntries();
                CharSequence[] speedUnitValues = speedU.getEntryValues();

                for (int i = 0; i < speedUnitTitles.length; i++) {
                    if (speedUnitValues[i].equals(Value.toString())) {
                        speedU.setSummary(speedUnitTitles[i]);
                        DashboardFragment.dashValue = (String) speedUnitTitles[i];
                        sharedPref.edit().putString("SpeedEntry", DashboardFragment.dashValue).apply();
                        break;
                    }
                }
                // Refreshes the limit summary with the new label; the stored number itself keeps
                // its digits.
                speed.setSummary(speed.getText() + " " + DashboardFragment.dashValue);
                return true;
            }
        });
        speedU.setSummary(speedU.getEntry());


        final EditTextPreference temp = (EditTextPreference) findPreference(getString(R.string.TempCfgKey));
        temp.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // Same three-character cap as the speed limit, so up to 999.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }
        });

        temp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                try {
                    // dashText holds the temperature unit label that the unit listener below keeps
                    // up to date.
                    preference.setSummary(o.toString()+" "+DashboardFragment.dashText);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The default limit follows the temperature unit: 250 for "°F" and 120 otherwise.
        if (temp.getText() == null) {
            if(DashboardFragment.temperatureUnit.equals("°F")){
                temp.setText("250");
            } else {
                temp.setText("120");
            }
        }
        temp.setSummary(temp.getText()+" "+DashboardFragment.dashText);



        final ListPreference tempU = (ListPreference) findPreference(getString(R.string.TempUCfgKey));
        tempU.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {

                // Works like the speed unit listener: it flags any change, stores the unit code in
                // temperatureUnit, and puts the matching label in dashText and under "TempEntry".
                if(!Objects.equals(DashboardFragment.temperatureUnit, Value.toString())){
                    DashboardFragment.imperialUnits = true;
                }
                DashboardFragment.temperatureUnit = Value.toString();
                System.out.println("Temp unit " + DashboardFragment.temperatureUnit);

                CharSequence[] tempUnitTitles = tempU.getEntries();
                CharSequence[] tempUnitValues = tempU.getEntryValues();

                for (int i = 0; i < tempUnitTitles.length; i++) {
                    if (tempUnitValues[i].equals(Value.toString())) {
                        tempU.setSummary(tempUnitTitles[i]);
                        DashboardFragment.dashText = (String) tempUnitTitles[i];
                        sharedPref.edit().putString("TempEntry", DashboardFragment.dashText).apply();
                        break;
                    }
                }
                // Only the temperature limit summary is refreshed with the new label.
                temp.setSummary(temp.getText() + " " + DashboardFragment.dashText);
                return true;
            }
        });
        tempU.setSummary(tempU.getEntry());


        final EditTextPreference maxPower = (EditTextPreference) findPreference(getString(R.string.MaxPowerCfgKey));
        maxPower.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Four characters, so values up to 9999, which also keeps Integer.parseInt well
                // inside int range.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            }
        });
        maxPower.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                try {
                    // Reads the power unit from shared preferences, with horsepower as the default
                    // when the key is missing.
                    if(sharedPref.getBoolean(getString(R.string.PowerHorsepowerCfgKey), true)){
                        preference.setSummary(o.toString()+" "+getString(R.string.Horsepower));
                    } else {
                        preference.setSummary(o.toString()+" "+getString(R.string.Kilowatts));
                    }
                    // The summary is set before parsing, so an empty entry still shows. The parse
                    // then throws, the trace is printed, DisplayConfig.maxPower keeps its old
                    // value, and the text is still saved.
                    DisplayConfig.maxPower = Integer.parseInt(o.toString());
                    System.out.println("Max Power " + o.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Uses the same horsepower default as the listener for the first summary.
        if(sharedPref.getBoolean(getString(R.string.PowerHorsepowerCfgKey), true)){
            maxPower.setSummary(maxPower.getText()+" "+getString(R.string.Horsepower));
        } else {
            maxPower.setSummary(maxPower.getText()+" "+getString(R.string.Kilowatts));
        }

        final CheckBoxPreference powerUnit = (CheckBoxPreference) findPreference(getString(R.string.PowerHorsepowerCfgKey));
        powerUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {
                // Takes the unit from the new value, because shared preferences still hold the
                // previous state while this listener runs.
                DisplayConfig.powerInPs = Boolean.parseBoolean(Value.toString());
                System.out.println("Horse Power " + Value.toString());
                if (DisplayConfig.powerInPs) {
                    maxPower.setSummary(maxPower.getText()+" "+getString(R.string.Horsepower));
                } else {
                    maxPower.setSummary(maxPower.getText()+" "+getString(R.string.Kilowatts));
                }
                return true;
            }
        });


        final EditTextPreference maxTorque = (EditTextPreference) findPreference(getString(R.string.MaxTorqueCfgKey));
        maxTorque.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            }
        });
        maxTorque.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                try {
                    // Newton-meters are the default when the torque unit key is missing.
                    if(sharedPref.getBoolean(getString(R.string.TorqueNewtonmeterCfgKey), true)){
                        preference.setSummary(o.toString()+" "+getString(R.string.Newtonmeter));
                    } else {
                        preference.setSummary(o.toString()+" "+getString(R.string.Footpound));
                    }
                    // As with maximum power, the summary is set first. A failed parse leaves
                    // DisplayConfig.maxTorque unchanged, and the text is still saved.
                    DisplayConfig.maxTorque = Integer.parseInt(o.toString());
                    System.out.println("Max Torque " + o.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        final CheckBoxPreference torqueUnit = (CheckBoxPreference) findPreference(getString(R.string.TorqueNewtonmeterCfgKey));

        // The first label follows the checkbox's current state rather than a shared preferences
        // read.
        if(torqueUnit.isChecked()){
            maxTorque.setSummary(maxTorque.getText()+" "+getString(R.string.Newtonmeter));
        } else {
            maxTorque.setSummary(maxTorque.getText()+" "+getString(R.string.Footpound));
        }

        torqueUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {
                // Uses the new checkbox state, since the stored one changes only after this
                // listener returns true.
                if(Boolean.parseBoolean(Value.toString())){
                    maxTorque.setSummary(maxTorque.getText()+" "+getString(R.string.Newtonmeter));
                } else {
                    maxTorque.setSummary(maxTorque.getText()+" "+getString(R.string.Footpound));
                }
                return true;
            }
        });

        final EditTextPreference engine = (EditTextPreference) findPreference(getString(R.string.RpmCfgEntryKey));
        engine.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            }
        });

        engine.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                try {
                    // Parsed before the summary is set, so an entry that fails to parse leaves
                    // both rpmMax and the summary unchanged, yet returning true still saves the
                    // text.
                    DashboardFragment.rpmMax = Integer.parseInt(o.toString());
                    preference.setSummary(o.toString()+" "+getString(R.string.RPM));
                    System.out.println("Engine speed max " + o.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        engine.setSummary(engine.getText()+" "+getString(R.string.RPM));

        final ListPreference minph = (ListPreference) findPreference(getString(R.string.MinPhCfgKey));
        // Labels and values both run from 10 to 25.
        String[] phEntries = {"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"};
        String[] phValues = {"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"};
        minph.setEntries(phEntries);
        minph.setEntryValues(phValues);
        // getEntry is null when the stored value matches none of the listed values, and the
        // summary then shows 18.
        if (minph.getEntry() == null) {
            minph.setSummary(getString(R.string.MinPhCfgTitle)+" 18");
        } else {
            minph.setSummary(getString(R.string.MinPhCfgTitle)+minph.getEntry());
        }

        final ListPreference indicatorSelection = (ListPreference) findPreference(getString(R.string.CfgPrefIndicatorKey));
        // Indicator names serve as both labels and stored values. No listener is attached and this
        // screen sets no summary for this list.
        String[] indicatorSelectionEntries = {"NoIndicator", "NormalIndicator", "NormalSmallIndicator", "TriangleIndicator",
                "SpindleIndicator", "LineIndicator", "HalfLineIndicator", "QuarterLineIndicator", "KiteIndicator", "NeedleIndicator"
                , "ImageIndicator"};
        String[] indicatorSelectionValues = {"NoIndicator", "NormalIndicator", "NormalSmallIndicator", "TriangleIndicator",
                "SpindleIndicator", "LineIndicator", "HalfLineIndicator", "QuarterLineIndicator", "KiteIndicator", "NeedleIndicator"
                , "ImageIndicator"};

        indicatorSelection.setEntries(indicatorSelectionEntries);
        indicatorSelection.setEntryValues(indicatorSelectionValues);


        final EditTextPreference strings = (EditTextPreference) findPreference(getString(R.string.CfgPrefCompassStringKey));
        strings.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // Numeric keyboard only; unlike the other text entries, there is no length cap.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        strings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false for empty text rejects the edit, so the previously saved value
                // stays.
                return !newValue.toString().isEmpty();
            }
        });

        final ListPreference pressureUnit = (ListPreference) findPreference(getString(R.string.PressureUnitCfgKey));
        String[] unitsArray = {"bar", "kPa", "psi"};
        pressureUnit.setEntryValues(unitsArray);
        pressureUnit.setEntries(unitsArray);

        pressureUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {
                // Converts the seekbar's current value into the new unit's range; anything other
                // than bar or kPa is treated as psi.
                if (Value.toString().equals("bar")) {
                    applyMbarUnits();
                } else if (Value.toString().equals("kPa")) {
                    applyKpaUnits();
                } else {
                    applyPsiUnits();
                }
                pressureUnit.setSummary(Value.toString());
                return true;
            }
        });
        pressureUnit.setSummary(pressureUnit.getEntry());

        // Looked up only here, after the unit listener is registered. That listener fires only on
        // later user changes, by which time this field is set.
        pressureBar = (SeekBarPreference) findPreference(getString(R.string.CfgPrefCalibrationKey3));
        // Apply units
        if(sharedPref.getString(getString(R.string.PressureUnitCfgKey), "bar").equals("bar")){
            // Runs the conversion on the stored value too. A value already in the stored unit
            // lands in that unit's unchanged branch, so 2000 with "bar" stays 2000. A stored unit
            // outside bar, kPa and psi applies nothing.
            applyMbarUnits();
        } else if(sharedPref.getString(getString(R.string.PressureUnitCfgKey), "bar").equals("kPa")){
            applyKpaUnits();
        } else if (sharedPref.getString(getString(R.string.PressureUnitCfgKey), "bar").equals("psi")){
            applyPsiUnits();
        }

        // Snap seekbar
        pressureBar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(getString(R.string.CfgPrefCalibrationKey3))) {
                    // Snaps to the current unit's step. With the kPa step of 10, 234 gives
                    // round(23.4) = 23, so 230 is written and the raw value is rejected. With the
                    // psi step of 1, every value is already on the step.
                    final int interval = (pressureBar).getSeekBarIncrement();
                    float tempValue = (Integer) newValue;
                    tempValue = Math.round(tempValue / interval) * interval;
                    if (tempValue == (Integer) newValue) {
                        return true;
                    }
                    pressureBar.setValue((int) tempValue);
                    return false;
                }
                return true;
            }
        });
    }
}
