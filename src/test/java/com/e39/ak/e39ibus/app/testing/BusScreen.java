package com.e39.ak.e39ibus.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainPagerAdapter;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity started as the launcher starts it, with the IBUS adapter plugged in and the
 * UsbService it starts running and holding the adapter open.
 */
public final class BusScreen implements AutoCloseable {

    public final UsbAdapter adapter;
    public final ActivityController<MainActivity> activity;
    private final ServiceController<UsbService> service;

    private BusScreen(UsbAdapter adapter, ActivityController<MainActivity> activity, ServiceController<UsbService> service) {
        this.adapter = adapter;
        this.activity = activity;
        this.service = service;
    }

    /**
     * Stores the settings (key, value, key, value; Boolean, Integer or String values) and opens
     * the main screen.
     */
    public static BusScreen open(Object... settings) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < settings.length; i += 2) {
            String key = (String) settings[i];
            Object value = settings[i + 1];
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        editor.commit();
        // MainPagerAdapter's static pages are new, as in a new process, not another test's
        for (String page : new String[]{"firstFragment", "secondFragment", "thirdFragment", "fourthFragment"}) {
            Object stale = ReflectionHelpers.getStaticField(MainPagerAdapter.class, page);
            ReflectionHelpers.setStaticField(MainPagerAdapter.class, page, ReflectionHelpers.callConstructor(stale.getClass()));
        }
        UsbAdapter adapter = UsbAdapter.attach();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<UsbService> service = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(UsbService.class.getName())) {
                // one service; a second start only delivers its command again
                service = service == null ? Robolectric.buildService(UsbService.class, started).create().startCommand(0, 1)
                        : service.withIntent(started).startCommand(0, 2);
            }
        }
        if (service == null || !adapter.awaitOpen(5000)) {
            throw new AssertionError("UsbService did not open the adapter");
        }
        UsbAdapter.runUntil(() -> false, 100);
        adapter.written();
        return new BusScreen(adapter, activity, service);
    }

    /**
     * Swipes to the page, as the user does, and lets the page settle.
     */
    public void page(int page) {
        MainTabsFragment.viewPager.setCurrentItem(page, false);
        UsbAdapter.runUntil(() -> false, 100);
    }

    /**
     * The view of the page's fragment.
     */
    public View pageView(int page) {
        return ((FragmentPagerAdapter) MainTabsFragment.viewPager.getAdapter()).getItem(page).getView();
    }

    /**
     * The frame's bytes with its checksum (the XOR of all bytes) appended, as the app writes it.
     */
    public static String frame(String bytes) {
        int checksum = 0;
        for (byte b : UsbAdapter.bytes(bytes)) {
            checksum ^= b & 0xFF;
        }
        return bytes + String.format(" %02X", checksum);
    }

    @Override
    public void close() {
        service.destroy();
        activity.pause().stop().destroy();
    }
}
