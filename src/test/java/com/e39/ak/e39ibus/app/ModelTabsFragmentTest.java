/*
 * Puts ModelTabsFragment into the running app's container and checks its three pages through the
 * frames written to the fake adapter and the views of each page's fragment. The vehicle page must
 * send its requests and, once its dialog is confirmed, a display frame; the service page shows the
 * date stored in preferences; the car page sends a request and then repeats one frame. startsWith
 * gathers frames across polls, and page finds a page fragment by the tag the pager assigns it.
 */
package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTabsFragmentTest {

    /**
     * Set by the test and closed after it, even when an assert fails.
     */
    App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void theModelPagesAskForTheVehicleDataShowTheServiceRowsAndPollTheCheckControl() {
        app = App.start();
        // Stored before the fragment is added, so the service page finds it when its view is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app.activity).edit().putString("serviceDate1Date", "3/2031").commit();
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ModelTabsFragment()).commit();
        app.shown();
        assertEquals(3, ModelTabsFragment.viewPager.getAdapter().getCount());
        // vehicle info: its data and country requests, then the display settings sent from its dialog
        assertTrue(app.sends("80 03 00 53 D0"));
        assertTrue(app.sends("C0 03 80 14 57"));
        // Tapping the cogwheel opens the settings dialog; confirming it must send the display
        // settings frame.
        page(0).getView().findViewById(R.id.cogwheelImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(UsbAdapter.runUntil(() -> startsWith("3B 07 80 15"), 3000));

        // service: the stored date; its editor is a licensed part, so a tap opens nothing
        ModelTabsFragment.viewPager.setCurrentItem(1);
        TextView date = page(1).getView().findViewById(R.id.serviceDate1);
        assertEquals("3/2031", date.getText().toString());
        // Clears the dialogs recorded so far, so a null after the tap means the tap opened none.
        ShadowAlertDialog.reset();
        date.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // car info: the check-control request, then the radio command every 200 ms
        ModelTabsFragment.viewPager.setCurrentItem(2);
        page(2);
        // The same frame is asserted twice to see it sent again, not only once.
        assertTrue(app.sends("80 04 FF 57 01 2D"));
        assertTrue(app.sends("3F 03 D0 0B E7"));
        assertTrue(app.sends("3F 03 D0 0B E7"));
    }

    final List<String> seen = new ArrayList<>();

    /**
     * Adds each poll's frames to seen and searches the whole list, so a frame matched in an
     * earlier poll still counts.
     */
    boolean startsWith(String prefix) {
        seen.addAll(app.written());
        return seen.stream().anyMatch(frame -> frame.startsWith(prefix));
    }

    static Fragment page(int index) {
        UsbAdapter.runUntil(() -> true, 0);
        // The tag has FragmentPagerAdapter's android:switcher form with the pager's id and the
        // position, and is looked up in the child fragment manager.
        return ModelTabsFragment.childFragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }
}
