/*
 * Builds the calibration screen from a preference resource and links three seekbars, two for
 * pressure and one for temperature, to the unit choices kept in the default shared preferences. On
 * creation, the stored pressure and temperature units decide which apply method sets each
 * seekbar's min, max, step and summary. The unit list listeners call the same methods again when
 * the user picks another unit. Each seekbar also gets a listener that snaps a dragged value to the
 * nearest multiple of its current step. A change of temperature unit is also copied into static
 * fields of DashboardFragment, and its label is saved under "TempEntry".
 */
package app.sysalia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.e39.ak.e39ibus.app.R;

import java.util.Objects;

import app.dashboard.DashboardFragment;

public class CalibrationFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {}
    /**
     * Looked up in onCreate. Every apply method and snap listener below dereferences these, so
     * none of them may run before that lookup.
     */
    SeekBarPreference pressure1, pressure2, tempBar;

    /**
     * Used for the stored unit "bar", with values held in millibar: pressure1 spans 2000–4000 and
     * pressure2 spans 1000–3000, in steps of 100. Only the range, step and summary change here;
     * the current value is left as it is.
     */
    void applyMbarRanges(){
        // Apply mbar units to SeekBarPreference gauges
        pressure1.setMin(2000);
        pressure1.setMax(4000);
        pressure1.setSeekBarIncrement(100);
        pressure2.setMin(1000);
        pressure2.setMax(3000);
        pressure2.setSeekBarIncrement(100);
        pressure1.setSummary(getString(R.string.CfgPrefCalibrationTitle) + " [mbar]");
        pressure2.setSummary(getString(R.string.SnsPrefPressureAndTemperatureTitle2) + " [mbar]");
    }

    /**
     * Chosen only when the stored or newly picked temperature unit is exactly "°C". The summary
     * reuses the pressure sensor title with a unit suffix.
     */
    void applyCelsiusRange(){
        // Apply range for degrees Celsius to SeekBarPreference temperature
        tempBar.setMin(40);
        tempBar.setMax(100);
        tempBar.setSeekBarIncrement(10);
        tempBar.setSummary(getString(R.string.CfgPrefPressureSensorTitle) + " [\u00b0C]");
    }

    /**
     * Fallback for every temperature unit other than "°C". The range 100–210 covers roughly the
     * Celsius span, since 40 °C ≈ 104 °F and 100 °C = 212 °F.
     */
    void applyFahrenheitRange(){
        // Apply range for degrees Fahrenheit to SeekBarPreference temperature gauge
        tempBar.setMin(100);
        tempBar.setMax(210);
        tempBar.setSeekBarIncrement(10);
        tempBar.setSummary(getString(R.string.CfgPrefPressureSensorTitle) + " [\u00b0F]");
    }

    /**
     * Uses steps of 1 psi. The ranges 29–58 and 14–44 match the millibar spans, for example 2000
     * mbar ≈ 29 psi and 3000 mbar ≈ 43.5 psi.
     */
    void applyPsiRanges(){
        // Apply psi units to SeekBarPreference gauges
        pressure1.setMin(29);
        pressure1.setMax(58);
        pressure1.setSeekBarIncrement(1);
        pressure2.setMin(14);
        pressure2.setMax(44);
        pressure2.setSeekBarIncrement(1);
        pressure1.setSummary(getString(R.string.CfgPrefCalibrationTitle) + " [psi]");
        pressure2.setSummary(getString(R.string.SnsPrefPressureAndTemperatureTitle2) + " [psi]");
    }

    /**
     * Uses the millibar spans divided by ten, since 1 kPa = 10 mbar, with steps of 10 kPa.
     */
    void applyKpaRanges(){
        // Apply kPa units to SeekBarPreference gauges
        pressure1.setMin(200);
        pressure1.setMax(400);
        pressure1.setSeekBarIncrement(10);
        pressure2.setMin(100);
        pressure2.setMax(300);
        pressure2.setSeekBarIncrement(10);
        pressure1.setSummary(getString(R.string.CfgPrefCalibrationTitle) + " [kPa]");
        pressure2.setSummary(getString(R.string.SnsPrefPressureAndTemperatureTitle2) + " [kPa]");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the list view, which exists only once the fragment's view has been created, so
        // this cannot be done in onCreate.
        getListView().addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.VERTICAL));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here rather than in onCreatePreferences, which is left empty.
        addPreferencesFromResource(R.xml.calibration_preferences);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        pressure1 = (SeekBarPreference) findPreference(getString(R.string.CfgPrefCalibrationKey));
        pressure2 = (SeekBarPreference) findPreference(getString(R.string.CfgPrefCalibration2Key));
        tempBar = (SeekBarPreference) findPreference(getString(R.string.CfgPrefPressureSensorKey));
        // Apply units
        if(sharedPref.getString(getString(R.string.PressureUnitCfgKey), "bar").equals("bar")){
            // A missing pressure unit counts as "bar". A stored value other than bar, kPa or psi
            // applies no method, so the seekbars keep the ranges from the resource.
            applyMbarRanges();
        } else if(sharedPref.getString(getString(R.string.PressureUnitCfgKey), "bar").equals("kPa")){
            applyKpaRanges();
        } else if (sharedPref.getString(getString(R.string.PressureUnitCfgKey), "bar").equals("psi")){
            applyPsiRanges();
        }

        // Apply temperature units
        if(sharedPref.getString(getString(R.string.TempUCfgKey), "°C").equals("°C")){
           // A missing key counts as "°C"; every other stored value falls through to Fahrenheit.
           applyCelsiusRange();
        } else {
            applyFahrenheitRange();
        }


        // Snap seekbars
        pressure1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(getString(R.string.CfgPrefCalibrationKey))) {
                    // Rounds to the nearest multiple of the step. With step 100, 2345 gives
                    // round(23.45) = 23, so 2300, and 2350 gives round(23.5) = 24, so 2400. A
                    // value already on the step is accepted. Otherwise the snapped value is
                    // written directly and returning false rejects the raw one.
                    final int interval = (pressure1).getSeekBarIncrement();
                    float tempValue = (Integer) newValue;
                    tempValue = Math.round(tempValue / interval) * interval;
                    if (tempValue == (Integer) newValue) {
                        return true;
                    }
                    pressure1.setValue((int) tempValue);
                    return false;
                }
                return true;
            }
        });

        pressure2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(getString(R.string.CfgPrefCalibration2Key))) {
                    // Snaps the same way against pressure2's step, which follows the pressure
                    // unit: 100 for mbar, 10 for kPa and 1 for psi, where every integer is already
                    // on the step.
                    final int interval = (pressure2).getSeekBarIncrement();
                    float tempValue = (Integer) newValue;
                    tempValue = Math.round(tempValue / interval) * interval;
                    if (tempValue == (Integer) newValue) {
                        return true;
                    }
                    pressure2.setValue((int) tempValue);
                    return false;
                }
                return true;
            }
        });

        tempBar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(getString(R.string.CfgPrefPressureSensorKey))) {
                    // The temperature step is 10 in both units, so 67 snaps to 70 and 64 snaps to
                    // 60.
                    final int interval = (tempBar).getSeekBarIncrement();
                    float tempValue = (Integer) newValue;
                    tempValue = Math.round(tempValue / interval) * interval;
                    if (tempValue == (Integer) newValue) {
                        return true;
                    }
                    tempBar.setValue((int) tempValue);
                    return false;
                }
                return true;
            }
        });

        // The list's values and labels are replaced by the three unit codes; "bar" selects the
        // millibar ranges.
        final ListPreference pressureUnit = (ListPreference) findPreference(getString(R.string.PressureUnitCfgKey));
        String[] unitsArray = {"bar", "kPa", "psi"};
        pressureUnit.setEntryValues(unitsArray);
        pressureUnit.setEntries(unitsArray);

        pressureUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {
                // Any value other than bar or kPa is treated as psi.
                if (Value.toString().equals("bar")) {
                    applyMbarRanges();
                } else if (Value.toString().equals("kPa")) {
                    applyKpaRanges();
                } else {
                    applyPsiRanges();
                }
                // The raw value works as a summary because labels and values are the same strings.
                pressureUnit.setSummary(Value.toString());
                return true;
            }
        });
        // Shows the label of the stored value, or no summary if the stored value matches none.
        pressureUnit.setSummary(pressureUnit.getEntry());

        final ListPreference tempU = (ListPreference) findPreference(getString(R.string.TempUCfgKey));
        tempU.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object Value) {

                // Any change of unit, in either direction, raises DashboardFragment.imperialUnits;
                // this listener never clears the flag.
                if(!Objects.equals(DashboardFragment.temperatureUnit, Value.toString())){
                    DashboardFragment.imperialUnits = true;
                }
                DashboardFragment.temperatureUnit = Value.toString();
                System.out.println("Temp unit " + DashboardFragment.temperatureUnit);

                // Finds the label whose value equals the new unit, shows it as the summary,
                // publishes it through DashboardFragment.dashText and saves it under "TempEntry".
                // With no match, all three stay as they were.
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
                // Tests the static field that was just assigned, because the preference itself is
                // persisted only after this listener returns true. This makes the range follow the
                // newly picked unit.
                if (DashboardFragment.temperatureUnit.equals("°C")){
                    applyCelsiusRange();
                } else {
                    applyFahrenheitRange();
                }
                return true;
            }
        });
        tempU.setSummary(tempU.getEntry());

    }
}
