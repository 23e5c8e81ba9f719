/*
 * Walks the first-run wizard. MainActivity must start SlidePolicyIntro until the "dialog"
 * preference is true. Inside the wizard, the next button must not leave the terms, car model,
 * display type and picture slides until each is answered, and each answer is written to the
 * default shared preferences. The helpers find the pager, the next button and the current slide by
 * their position in the view tree, and idle the main looper after each action so page changes land
 * before the checks.
 */
package com.e39.ak.e39ibus.app.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dashboard.DashboardFragment;

@RunWith(RobolectricTestRunner.class)
public class SlidePolicyIntroTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SlidePolicyIntro wizard;

    @Before
    public void launcherLoadedThePreferences() {
        // Fills the static MainActivity.prefs as the launcher would, so code reading it during the
        // test sees the preferences the assertions read.
        MainActivity.prefs = prefs;
    }

    private ViewPager pager() {
        // The pager is the first child of the content root's first child; a change in the wizard
        // layout's child order breaks this lookup.
        return (ViewPager) ((ViewGroup) ((ViewGroup) wizard.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private void next() {
        ViewGroup root = (ViewGroup) ((ViewGroup) wizard.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) root.getChildAt(2)).getChildAt(2)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View slide() {
        Fragment current = wizard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager().getId() + ":" + pager().getCurrentItem());
        return current.getView();
    }

    private void pick(int listId, String item) {
        ListView list = slide().findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                // Every matching entry is clicked; with no match nothing is clicked and the slide
                // stays where it is.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunOpensTheWizardUntilTheTermsAreAccepted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // On a first run, with "dialog" unset, the launcher's next started activity is the wizard.
        assertEquals(SlidePolicyIntro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putBoolean("dialog", true).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent started;
        // Drains every activity the second launch started; none may be the wizard once the terms
        // are accepted.
        while ((started = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().endsWith("SlidePolicyIntro"));
        }
    }

    @Test
    public void nextIsHeldUntilEachSlideIsAnswered() {
        wizard = Robolectric.buildActivity(SlidePolicyIntro.class).setup().get();
        assertTrue(DashboardFragment.introStarted);
        next();
        assertEquals(1, pager().getCurrentItem());
        // the terms: held until accepted
        next();
        // The terms slide at index 1 holds the pager until its box is checked.
        assertEquals(1, pager().getCurrentItem());
        ((CheckBox) slide().findViewById(R.id.intro_checkbox_accept)).setChecked(true);
        // Checking the box writes the same "dialog" key that the launcher test tests.
        assertTrue(prefs.getBoolean("dialog", false));
        next();
        next();
        next();
        next();
        // Five presses take the pager from slide 1 to slide 6, and none of these slides holds it.
        next();
        // car model: held until one is picked, which sets the model, tank and scale
        assertEquals(6, pager().getCurrentItem());
        next();
        assertEquals(6, pager().getCurrentItem());
        pick(R.id.car_list_1, "E39");
        // Picking a model advances by itself; E39 stores E39Lim, tank 70 and scale 2.17.
        assertEquals("E39Lim", prefs.getString(app.getString(R.string.carModelTag), ""));
        assertEquals("70", prefs.getString(app.getString(R.string.tankKey), ""));
        assertEquals("2.17", prefs.getString(app.getString(R.string.scaleBKey), ""));
        // display type
        assertEquals(7, pager().getCurrentItem());
        next();
        assertEquals(7, pager().getCurrentItem());
        slide().findViewById(R.id.firstButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first display button stores "0" and moves on without a next press; the choice slide
        // then stores the multi flag the same way.
        assertEquals("0", prefs.getString(app.getString(R.string.DisplaySetting), ""));
        assertEquals(8, pager().getCurrentItem());
        slide().findViewById(R.id.choice_btn_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(app.getString(R.string.multi), false));
        // car picture, among those of the picked model
        assertEquals(9, pager().getCurrentItem());
        next();
        assertEquals(9, pager().getCurrentItem());
        // The picture list offers only the two pictures of the picked E39.
        assertEquals(2, ((ListView) slide().findViewById(R.id.list)).getCount());
        pick(R.id.list, "E39 Touring");
        assertEquals("e39_touring", prefs.getString(app.getString(R.string.car_pic_key), ""));

        // storage: all-files access from the settings; the legacy request slide passes by itself
        assertEquals(10, pager().getCurrentItem());
        // Arriving at slide 10 starts the all-files-access settings screen. The next press then
        // goes from 10 to 12, passing slide 11 without stopping.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(wizard).getNextStartedActivity().getAction());
        next();
        assertEquals(12, pager().getCurrentItem());
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(wizard).getNextStartedActivity().getAction());
        next();
        // Next on slide 12, the overlay permission slide, finishes the wizard.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void smallerModelsSkipTheDisplaySlides() {
        wizard = Robolectric.buildActivity(SlidePolicyIntro.class).setup().get();
        // Jumps straight to the car model slide, skipping the earlier slides.
        pager().setCurrentItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        pick(R.id.car_list_1, "E46");
        // E46 goes from 6 to 9, past both display slides, so DisplaySetting is never written and
        // reads back null.
        assertEquals(9, pager().getCurrentItem());
        assertEquals("65", prefs.getString(app.getString(R.string.tankKey), ""));
        assertNull(prefs.getString(app.getString(R.string.DisplaySetting), null));
    }
}
