package com.bytehamster.lib.preferencesearch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Stands in for bytehamster preferencesearch's SearchPreferenceResult
 * (com.bytehamster.lib.preferencesearch.SearchPreferenceResult): the preference a search hit stands
 * for, by its key, the XML file that holds it and the screen in that file ("main screen" for the
 * top level, else the nested screen's key, or its title as written in the file when it has no key).
 * Written from the calls the app makes.
 */
public class SearchPreferenceResult {

    private final String key;
    private final int resourceFile;
    private final String screen;

    SearchPreferenceResult(String key, int resourceFile, String screen) {
        this.key = key;
        this.resourceFile = resourceFile;
        this.screen = screen;
    }

    public String getKey() {
        return key;
    }

    public int getResourceFile() {
        return resourceFile;
    }

    public String getScreen() {
        return screen;
    }

    /** Scrolls the fragment's list to the preference, once the list is there. */
    public void highlight(PreferenceFragmentCompat prefsFragment) {
        prefsFragment.scrollToPreference(key);
    }

    /** Takes the search page off the activity. */
    public void closeSearchPage(AppCompatActivity activity) {
        activity.getSupportFragmentManager()
                .popBackStack(SearchPreferenceFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
