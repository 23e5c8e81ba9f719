/*
 * Hosts one of several preference screens in the activity's content area and jumps to the target
 * of a preference search. attachBaseContext swaps in a context whose locale comes from a stored
 * language preference, before anything is inflated. onCreate then makes sure the shared
 * preferences exist, applies the theme and, on a fresh start only, adds the fragment chosen by the
 * launching intent's extras. onSearchResult picks one of three preference resources by entry name,
 * shows the matching top-level fragment, may push a nested screen onto the back stack, and then
 * highlights the hit and tries to open its dialog. The public static isVisible flag follows
 * onResume and onPause.
 */
package com.e39.ak.e39ibus.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bytehamster.lib.preferencesearch.SearchPreferenceResult;

import app.sysalia.SignatureChecker;
import app.sysalia.SportModeFragment;
import app.sysalia.TpmsSettingsFragment;
import search.SearchResultListener;
import strings.StringDecoder;
import app.settings.SettingsFragment;

import java.util.Locale;

public class ActivityA extends AppCompatActivity implements SearchResultListener {

    /**
     * True between onResume and onPause. Because it is static, any instance of this activity that
     * pauses sets it to false.
     */
    public static boolean isVisible = false;

    // Selects the theme matching the configured colour scheme
    public static void applyTheme(android.app.Activity activity) {
        // A string switch throws NullPointerException when MainActivity.themeName is null. Any value not
        // listed gets the default theme. onCreate calls this before any fragment is added, so the
        // fragment views are built with the chosen theme.
        switch (MainActivity.themeName) {
            case "Blue":
                activity.setTheme(2132017179);
                break;
            case "Light":
                activity.setTheme(2132017185);
                break;
            case "Green":
                activity.setTheme(2132017184);
                break;
            case "Yellow":
                activity.setTheme(2132017190);
                break;
            case "White":
                activity.setTheme(2132017189);
                break;
            case "Red":
                activity.setTheme(2132017188);
                break;
            default:
                activity.setTheme(2132017180);
                break;
        }
    }

    /**
     * These three fields hold the fragments that onSearchResult looks preferences up in. Each is
     * null until onCreate creates it for the matching extra, or until onSearchResult creates it.
     * After recreation from saved state, onCreate skips fragment creation, so all three stay null.
     */
    private PreferenceFragmentCompat mainFragment;
    private PreferenceFragmentCompat v7Fragment;
    private PreferenceFragmentCompat mflFragment;

    @Override
    protected void attachBaseContext(Context context) {
        // The locale is only replaced on API 25 and above; older versions keep the system
        // language. If the language preference is unset, the device language is used.
        // Locale.setDefault also changes the default for the whole process, not just this context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Configuration config = context.getResources().getConfiguration();
            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2131952368), Locale.getDefault().getLanguage());
            Locale.setDefault(new Locale(lang));
            config.setLocale(new Locale(lang));
            context = context.createConfigurationContext(config);
        }
        super.attachBaseContext(context);
    }

    @Override
    public void onSearchResult(SearchPreferenceResult searchResult) {
        // The search page is closed first, so the fragment replacements below land on the
        // activity's content rather than under the search UI.
        searchResult.closeSearchPage(this);
        Log.i("SearchResult", "resource file: " + getResources().getResourceEntryName(searchResult.getResourceFile()) + " screen " + searchResult.getScreen());
        PreferenceFragmentCompat fragment = null;
        Preference preference;
        // The entry name of getResourceFile() tells which of the three preference files the hit belongs to. It
        // is compared by name against three fixed resources.
        String resourceName = getResources().getResourceEntryName(searchResult.getResourceFile());
        // Fallback when getScreen() is null or no resource name matches: the main fragment and the
        // preference found in it.
        if (mainFragment == null) {
            // commitNow runs the replacement synchronously, so the findPreference calls that
            // follow run against a fragment that has been created, not one still waiting in the
            // queue.
            mainFragment = new PrefsFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, mainFragment)
                    .commitNow();
        }
        fragment = mainFragment;
        // This lookup is kept when no branch below reassigns preference, so the dialog at the end
        // can still open for a hit on the main screen.
        preference = mainFragment.findPreference(searchResult.getKey());
        if (searchResult.getScreen() != null) {
            // Here "main screen" means the hit lies on the top level. In that case mainFragment
            // stays in place and no nested fragment is pushed.
            if (resourceName.equals(getResources().getResourceEntryName(2132148227))) {
                if (!searchResult.getScreen().equals("main screen")) {
                    String title = "";
                    Preference screenPreference = mainFragment.findPreference(searchResult.getScreen());
                    // getScreen() is first tried as a preference key. If that finds nothing, it is read as
                    // "@<number>": the "@" is dropped, the number is used as a string resource id,
                    // and that string is looked up. For example, "@123" becomes getString(123). A
                    // non-numeric value is only printed, and title stays "".
                    if (screenPreference == null) {
                        try {
                            title = getResources().getString(Integer.parseInt(searchResult.getScreen().replace("@", "")));
                            screenPreference = mainFragment.findPreference(title);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // The key is resolved in the top-level mainFragment, not in the nested
                    // fragment created next, so the dialog opened at the end uses that fragment's
                    // preference manager.
                    preference = mainFragment.findPreference(searchResult.getKey());
                    preference.setIconSpaceReserved(true);

                    // The nested screen is named through an argument whose key comes from
                    // StringDecoder, the same key used for the USB extra in onCreate. The value is
                    // the found preference's key, or else the resolved title, which can still be
                    // "".
                    fragment = new PrefsFragment();
                    Log.i("PrefScreen", searchResult.getScreen() + " " + screenPreference + ", " + title + " from pref " + searchResult.getKey());
                    Bundle arguments = new Bundle();
                    if (screenPreference != null) {
                        arguments.putString(StringDecoder.decode(-396636093582419L), screenPreference.getKey());
                    } else {
                        arguments.putString(StringDecoder.decode(-396636093582419L), title);
                    }
                    fragment.setArguments(arguments);


                    // commit only schedules the transaction, so the highlight call below gets a
                    // fragment that may not be attached yet. addToBackStack makes Back return to
                    // the top-level fragment.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            } else if (resourceName.equals(getResources().getResourceEntryName(2132148228))) {
                // The top-level SettingsFragment is shown and kept in v7Fragment first, at once, so the
                // findPreference() lookups below run against it.
                fragment = new SettingsFragment();
                v7Fragment = fragment;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, v7Fragment)
                        .commitNow();

                // For a hit that is not on the main screen, a second SettingsFragment rooted at
                // that screen is pushed over the one just committed. The steps match the
                // main-resource branch, except that the argument key is the literal "rootKey".
                if (!searchResult.getScreen().equals("main screen")) {
                    String title = "";
                    Preference screenPreference = v7Fragment.findPreference(searchResult.getScreen());
                    if (screenPreference == null) {
                        try {
                            title = getResources().getString(Integer.parseInt(searchResult.getScreen().replace("@", "")));
                            screenPreference = v7Fragment.findPreference(title);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The key is resolved in the top-level v7Fragment, whose preferences exist
                    // because of the commitNow above.
                    preference = v7Fragment.findPreference(searchResult.getKey());

                    Log.i("PrefScreenV7", searchResult.getScreen() + " " + screenPreference + ", " + title + " from pref " + searchResult.getKey());
                    fragment = new SettingsFragment();
                    Bundle arguments = new Bundle();
                    if (screenPreference != null) {
                        arguments.putString("rootKey", screenPreference.getKey());
                    } else {
                        arguments.putString("rootKey", title);
                    }
                    fragment.setArguments(arguments);


                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            } else if (resourceName.equals(getResources().getResourceEntryName(2132148229))) {
                // This branch follows the same pattern as the SettingsFragment branch, using
                // PrefsFragment2 stored in mflFragment.
                fragment = new PrefsFragment2();
                mflFragment = fragment;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, mflFragment)
                        .commitNow();

                if (!searchResult.getScreen().equals("main screen")) {
                    String title = "";
                    Preference screenPreference = mflFragment.findPreference(searchResult.getScreen());
                    if (screenPreference == null) {
                        try {
                            title = getResources().getString(Integer.parseInt(searchResult.getScreen().replace("@", "")));
                            screenPreference = mflFragment.findPreference(title);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    preference = mflFragment.findPreference(searchResult.getKey());
                    Log.i("PrefScreenV7", searchResult.getScreen() + " " + screenPreference + ", " + title + " from pref " + searchResult.getKey());
                    fragment = new PrefsFragment2();
                    Bundle arguments = new Bundle();
                    if (screenPreference != null) {
                        arguments.putString("rootKey", screenPreference.getKey());
                    } else {
                        arguments.putString("rootKey", title);
                    }
                    fragment.setArguments(arguments);


                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                }

            }
        }
        // highlight() receives the last fragment chosen above: the main fragment, the top-level one, or
        // the nested one.
        searchResult.highlight(fragment);
        // Any exception from showDialog, for instance for a preference type that has no dialog, is
        // only logged, so a search hit still gets highlighted.
        if (preference != null) {
            try {
                preference.getPreferenceManager().showDialog(preference);
            } catch (Exception e) {
                Log.e("SearchPref", e.getMessage());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything in onCreate sits in one try. If anything throws, the exception is printed and
        // the activity stays open, possibly with no fragment added.
        try {
            // MainActivity.prefs is filled here in case this activity runs before MainActivity has
            // set it.
            if (MainActivity.prefs == null) {
                MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }

            applyTheme(this);
            // Fragments are added only on a fresh start. After recreation, the fragment manager
            // brings back the previous fragment itself.
            if (savedInstanceState == null) {
                // The extras are tested in a fixed order and the first match wins. For example, an
                // intent carrying both V7_SETTINGS and MFL_SETTINGS shows SettingsFragment. The
                // first extra's name comes from StringDecoder.
                if (getIntent().hasExtra(StringDecoder.decode(-124889217797203L))) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, new SportModeFragment())
                            .commit();
                }
                else if (getIntent().hasExtra("V7_SETTINGS")) {
                    v7Fragment = new SettingsFragment();
                    // With CHLH, SettingsFragment opens at the sub-screen whose root key is a
                    // string resource, instead of at the top level.
                    if(getIntent().hasExtra("CHLH")){
                        Bundle arguments = new Bundle();
                        arguments.putString("rootKey", getString(2131952097));
                        v7Fragment.setArguments(arguments);
                    }
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, v7Fragment)
                            .commit();
                }
                else if (getIntent().hasExtra("MFL_SETTINGS")) {
                    mflFragment = new PrefsFragment2();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, mflFragment)
                            .commit();
                }
                else if (getIntent().hasExtra("TPMS_SETTINGS")) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, new TpmsSettingsFragment())
                            .commit();
                }
                else {
                    mainFragment = new PrefsFragment();
                    // With USB, PrefsFragment opens at a nested screen named by a string resource,
                    // under the same argument key that onSearchResult uses.
                    if (getIntent().hasExtra("USB")) {
                        Bundle arguments = new Bundle();
                        arguments.putString(StringDecoder.decode(-396636093582419L), getString(2131953208));
                        mainFragment.setArguments(arguments);
                    }
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, mainFragment)
                            .commit();
                }

            }

            //sign
            SignCheck.verifySignNotOne(SignatureChecker.checkSignatureStatus(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets this result. The launching intent's STATUS_WAS_ACTIVE extra comes
        // back as RESULT_OK with an intent of that action, set before the default key handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(getIntent()!= null){
                if(getIntent().hasExtra("STATUS_WAS_ACTIVE")){
                    setResult(RESULT_OK, new Intent("STATUS_WAS_ACTIVE"));
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

}
