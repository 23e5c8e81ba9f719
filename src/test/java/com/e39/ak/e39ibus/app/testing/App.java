package com.e39.ak.e39ibus.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainPagerAdapter;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the host starts it for the screen tests: the IBUS adapter plugged in, MainActivity
 * launched and the UsbService it starts running with the adapter open. Screens are then reached
 * from MainActivity's pages and read from its container.
 */
public final class App {

    public final MainActivity activity;
    public final UsbAdapter adapter;
    private final ActivityController<MainActivity> controller;
    private final ServiceController<UsbService> service;
    private final List<String> frames = new ArrayList<>();

    private App(ActivityController<MainActivity> controller, UsbAdapter adapter, ServiceController<UsbService> service) {
        this.controller = controller;
        this.activity = controller.get();
        this.adapter = adapter;
        this.service = service;
    }

    /**
     * Starts the app with the first-run terms accepted; the frames written on opening are read
     * off, so written() holds what the app sends afterwards.
     */
    public static App start() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dialog", true).commit();
        UsbAdapter adapter = UsbAdapter.attach();
        // MainPagerAdapter's static pages as a new process has them (another test's activity may hold them)
        for (String page : new String[]{"firstFragment", "secondFragment", "thirdFragment", "fourthFragment"}) {
            Object stale = ReflectionHelpers.getStaticField(MainPagerAdapter.class, page);
            ReflectionHelpers.setStaticField(MainPagerAdapter.class, page, ReflectionHelpers.callConstructor(stale.getClass()));
        }
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UsbService.class.getName()));
        ServiceController<UsbService> service = Robolectric.buildService(UsbService.class, started).create().startCommand(0, 1);
        if (!adapter.awaitOpen(5000)) {
            throw new AssertionError("UsbService did not open the adapter");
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
     * Closes MainActivity and the service (the pages and the link are statics the next test
     * starts again).
     */
    public void close() {
        controller.pause().stop().destroy();
        service.destroy();
        UsbAdapter.runUntil(() -> true, 0);
    }
}
