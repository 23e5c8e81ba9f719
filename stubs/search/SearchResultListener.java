package search;

import com.bytehamster.lib.preferencesearch.SearchPreferenceResult;

/**
 * Stands in for bytehamster preferencesearch's result listener (the library's
 * SearchPreferenceResultListener, under the name and package the app imports): the activity that
 * hosts a SearchPreference implements it and is handed the search hit the user picks.
 */
public interface SearchResultListener {

    void onSearchResult(SearchPreferenceResult result);
}
