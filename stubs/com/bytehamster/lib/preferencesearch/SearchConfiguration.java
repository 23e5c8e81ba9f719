package com.bytehamster.lib.preferencesearch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Stands in for bytehamster preferencesearch's SearchConfiguration
 * (com.bytehamster.lib.preferencesearch.SearchConfiguration): the activity that shows the search
 * and the preference XML files it searches. Written from the calls the app makes.
 */
public class SearchConfiguration {

    private AppCompatActivity activity;
    private final ArrayList<Integer> files = new ArrayList<>();

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Adds a preference XML file to the files searched. */
    public void index(int resId) {
        files.add(resId);
    }

    /** Shows the search page over the activity's content; without an activity nothing happens. */
    void showSearchFragment() {
        if (activity == null) {
            return;
        }
        int[] ids = new int[files.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = files.get(i);
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SearchPreferenceFragment.newInstance(ids), SearchPreferenceFragment.TAG)
                .addToBackStack(SearchPreferenceFragment.TAG)
                .commit();
    }
}
