package com.bytehamster.lib.preferencesearch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Stands in for bytehamster preferencesearch's SearchPreference
 * (com.bytehamster.lib.preferencesearch.SearchPreference): a preference that opens the search over
 * the preference files registered in its SearchConfiguration. Written from the calls the app makes.
 */
public class SearchPreference extends Preference {

    private final SearchConfiguration searchConfiguration = new SearchConfiguration();

    public SearchPreference(Context context) {
        super(context);
    }

    public SearchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchConfiguration getSearchConfiguration() {
        return searchConfiguration;
    }

    @Override
    protected void onClick() {
        searchConfiguration.showSearchFragment();
    }
}
