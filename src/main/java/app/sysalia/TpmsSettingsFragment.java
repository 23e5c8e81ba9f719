package app.sysalia;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.e39.ak.e39ibus.app.R;

/**
 * Settings screen of the tyre pressure monitor, opened by ActivityA for its TPMS_SETTINGS extra.
 * The preferences are the ones TpmsMonitor, UsbServiceTPMS and the TPMS dashboard read; each is
 * stored by the preference itself and read again on the next reading.
 */
public class TpmsSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.tpms_preferences, rootKey);
    }
}
