package com.bytehamster.lib.preferencesearch;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import search.SearchResultListener;

/**
 * Stands in for bytehamster preferencesearch's SearchPreferenceFragment
 * (com.bytehamster.lib.preferencesearch.SearchPreferenceFragment): the search page. It reads the
 * titles of the preferences (those with a key) in the registered XML files, lists those whose title
 * holds the typed text, and hands the one tapped to the activity's SearchResultListener.
 */
public class SearchPreferenceFragment extends Fragment {

    static final String TAG = "SearchPreferenceFragment";
    private static final String ARG_FILES = "files";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String MAIN_SCREEN = "main screen";

    private final List<String> titles = new ArrayList<>();
    private final List<SearchPreferenceResult> items = new ArrayList<>();
    private final List<SearchPreferenceResult> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    static SearchPreferenceFragment newInstance(int[] files) {
        SearchPreferenceFragment fragment = new SearchPreferenceFragment();
        Bundle arguments = new Bundle();
        arguments.putIntArray(ARG_FILES, files);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        titles.clear();
        items.clear();
        int[] files = getArguments() == null ? null : getArguments().getIntArray(ARG_FILES);
        if (files != null) {
            for (int file : files) {
                index(context.getResources(), file);
            }
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            layout.setBackgroundColor(background.data);
        }
        layout.setClickable(true);
        EditText searchField = new EditText(context);
        searchField.setHint(android.R.string.search_go);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (getActivity() instanceof SearchResultListener) {
                ((SearchResultListener) getActivity()).onSearchResult(shown.get(position));
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        layout.addView(searchField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // An empty query lists every indexed preference here, where the library shows its saved
        // search history instead when history is enabled; this stub keeps no history.
        filter("");
        return layout;
    }

    /** Lists the items whose title holds the query, ignoring case (all of them for an empty query). */
    private void filter(String query) {
        String q = query.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        adapter.clear();
        for (int i = 0; i < items.size(); i++) {
            // Only the title is matched here, as a plain case-insensitive substring, while the
            // library's search also looks at other texts of a preference such as its summary.
            if (titles.get(i).toLowerCase(Locale.getDefault()).contains(q)) {
                shown.add(items.get(i));
                adapter.add(titles.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Reads the preferences with a key and a title from one XML file, noting the screen each is on. */
    private void index(Resources res, int file) {
        Deque<String> screens = new ArrayDeque<>();
        try (XmlResourceParser parser = res.getXml(file)) {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    boolean isScreen = parser.getName().endsWith("PreferenceScreen");
                    String key = text(res, parser, "key");
                    String title = text(res, parser, "title");
                    if (isScreen && screens.isEmpty()) {
                        screens.push(MAIN_SCREEN);
                        continue;
                    }
                    if (key != null && title != null && !parser.getName().endsWith("PreferenceCategory")) {
                        titles.add(title);
                        items.add(new SearchPreferenceResult(key, file, screens.isEmpty() ? MAIN_SCREEN : screens.peek()));
                    }
                    if (isScreen) {
                        screens.push(key != null ? key : String.valueOf(parser.getAttributeValue(ANDROID_NS, "title")));
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().endsWith("PreferenceScreen")) {
                    screens.poll();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read preference file " + file, e);
        }
    }

    /** An android: attribute as text, a string resource resolved. */
    private static String text(Resources res, XmlResourceParser parser, String name) {
        int id = parser.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (id != 0) {
            try {
                return res.getString(id);
            } catch (Resources.NotFoundException e) {
                return parser.getAttributeValue(ANDROID_NS, name);
            }
        }
        return parser.getAttributeValue(ANDROID_NS, name);
    }
}
