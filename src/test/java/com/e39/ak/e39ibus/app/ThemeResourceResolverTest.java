/*
 * resolve stores a theme name under theme_key with commit and then asks a new
 * ThemeResourceResolver for the resource that belongs to an index from 0 to 3. The tests compare
 * the returned drawable ids and the colours they resolve to across several themes, and they check
 * that a name the resolver does not know gives the same result as Dark.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeResourceResolverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private int resolve(String theme, int key) {
        prefs.edit().putString(context.getString(R.string.theme_key), theme).commit();
        return new ThemeResourceResolver().resolveThemeResource(prefs, context, key);
    }

    @Test
    public void savedThemePicksItsDrawablesAndColours() {
        assertEquals(R.drawable.ic_baseline_menu_red_24, resolve("Red", 0));
        assertNotNull(context.getDrawable(resolve("Red", 1)));
        // the dark themes' background is the colour the code names by number
        assertEquals(2131099727, resolve("Red", 2));
        assertEquals(0xFF121212, context.getColor(resolve("Red", 2)));
        assertEquals(0xFFFFFFFF, context.getColor(resolve("Light", 2)));
        assertEquals(0xFF000000, context.getColor(resolve("Light", 3)));
    }

    @Test
    public void unknownThemeFallsBackToDark() {
        // "Purple" is not one of the names checked above; at index 1 it must return the same id as
        // "Dark".
        assertEquals(resolve("Dark", 1), resolve("Purple", 1));
    }
}
