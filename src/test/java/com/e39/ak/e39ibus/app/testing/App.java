package com.e39.ak.e39ibus.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainPagerAdapter;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the host starts it: the IBUS adapter plugged in, MainActivity launched as in a fresh
 * process and the UsbService it starts running with the adapter open. Screens are then reached
 * from MainActivity's pages and read from its container. Closing ends the activity and the
 * service.
 */
public final class App implements AutoCloseable {

    /**
     * The version request the link sends on opening, with its checksum.
     */
    public static final String VERSION_REQUEST = "AB 03 AA EE EC";

    public final MainActivity activity;
    public final ActivityController<MainActivity> controller;
    public final UsbAdapter adapter;
    private final ServiceController<UsbService> service;
    private final List<String> frames = new ArrayList<>();

    private App(ActivityController<MainActivity> controller, UsbAdapter adapter, ServiceController<UsbService> service) {
        this.controller = controller;
        this.activity = controller.get();
        this.adapter = adapter;
        this.service = service;
    }

    /**
     * Stores the settings (key, value, key, value; Boolean, Integer or String values) with the
     * first-run terms accepted, then starts the app. The frames written on opening, the version
     * request first, are read off, so written() holds what the app sends afterwards.
     */
    public static App start(Object... settings) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dialog", true);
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
        UsbAdapter adapter = UsbAdapter.attach();
        // MainPagerAdapter's static pages as a new process has them (another test's activity may hold them)
        for (String page : new String[]{"firstFragment", "secondFragment", "thirdFragment", "fourthFragment"}) {
            Object stale = ReflectionHelpers.getStaticField(MainPagerAdapter.class, page);
            ReflectionHelpers.setStaticField(MainPagerAdapter.class, page, ReflectionHelpers.callConstructor(stale.getClass()));
        }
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
        if (!UsbAdapter.runUntil(() -> adapter.written().contains(VERSION_REQUEST), 5000)) {
            throw new AssertionError("the link sent no version request on opening");
        }
        UsbAdapter.runUntil(() -> false, 300);
        adapter.written();
        return new App(activity, adapter, service);
    }

    /**
     * The screen shown in MainActivity's container.
     */
    public Fragment shown() {
        UsbAdapter.runUntil(() -> true, 0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Swipes to the page, as the user does, and lets the page settle.
     */
    public void page(int page) {
        MainTabsFragment.viewPager.setCurrentItem(page, false);
        UsbAdapter.runUntil(() -> false, 100);
    }

    /**
     * The page's fragment.
     */
    public Fragment pageFragment(int page) {
        return ((FragmentPagerAdapter) MainTabsFragment.viewPager.getAdapter()).getItem(page);
    }

    /**
     * The view of the page's fragment.
     */
    public View pageView(int page) {
        return pageFragment(page).getView();
    }

    /**
     * Runs the looper until the app has written the frame; the frames up to it are read off.
     */
    public boolean sends(String frame) {
        boolean sent = UsbAdapter.runUntil(() -> {
            frames.addAll(adapter.written());
            return frames.contains(frame);
        }, 3000);
        if (!sent) {
            System.out.println("frames written instead of " + frame + ": " + frames);
            return false;
        }
        frames.subList(0, frames.indexOf(frame) + 1).clear();
        return true;
    }

    /**
     * The frames written since the last read, those that sends() passed over included.
     */
    public List<String> written() {
        frames.addAll(adapter.written());
        List<String> all = new ArrayList<>(frames);
        frames.clear();
        return all;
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

    /**
     * The text of the app's latest toast (CustomToast's styled view), "" when none.
     */
    public static String toast() {
        UsbAdapter.runUntil(() -> true, 0);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return "";
        }
        return ((android.widget.TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Ends the service and the activity, so that the next start finds neither.
     */
    @Override
    public void close() {
        service.destroy();
        controller.pause().stop().destroy();
        UsbAdapter.runUntil(() -> true, 0);
    }
}
