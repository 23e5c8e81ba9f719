package app.sysalia;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.e39.ak.e39ibus.app.R;

/**
 * Settings screen of the sport gauges (SpeedometerFragment), opened by ActivityA for the
 * extra of SpeedometerFragment.openSettings (StringDecoder.decode(-124889217797203L)). The
 * preferences are the ones the gauges read; each is stored by the preference itself and read
 * again when the gauges are built.
 */
public class SportModeFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.sport_mode_preferences, rootKey);
    }
}
