package com.e39.ak.e39ibus.app.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainPagerAdapter;
import com.e39.ak.e39ibus.app.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import app.dashboard.ControlFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.PageFragment;
import app.dashboard.PdcFragment;

/**
 * The app as the start runs it (StartTest, StartExample): the IBUS adapter plugged in, MainActivity
 * launched, and the UsbService it started created with the adapter open.
 */
public final class RunningApp {

    public final UsbAdapter adapter;
    public final ActivityController<MainActivity> activity;
    public final ServiceController<UsbService> service;

    private RunningApp(UsbAdapter adapter, ActivityController<MainActivity> activity, ServiceController<UsbService> service) {
        this.adapter = adapter;
        this.activity = activity;
        this.service = service;
    }

    /**
     * Settings the test needs must be stored before this call, as the app reads them on start.
     */
    public static RunningApp start() {
        Application app = RuntimeEnvironment.getApplication();
        // the pages are statics of MainPagerAdapter: fresh ones, as in a new process
        ReflectionHelpers.setStaticField(MainPagerAdapter.class, "firstFragment", new DashboardFragment());
        ReflectionHelpers.setStaticField(MainPagerAdapter.class, "secondFragment", new ControlFragment());
        ReflectionHelpers.setStaticField(MainPagerAdapter.class, "thirdFragment", new PdcFragment());
        ReflectionHelpers.setStaticField(MainPagerAdapter.class, "fourthFragment", new PageFragment());
        UsbAdapter adapter = UsbAdapter.attach();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UsbService.class.getName()));
        ServiceController<UsbService> service = Robolectric.buildService(UsbService.class, started).create().startCommand(0, 1);
        assertTrue(adapter.awaitOpen(5000));
        // the version request the link sends on opening, then what the app writes next
        assertTrue(UsbAdapter.runUntil(() -> adapter.written().contains("AB 03 AA EE EC"), 5000));
        return new RunningApp(adapter, activity, service);
    }

    /**
     * Ends the service and the activity, so that the next start finds neither.
     */
    public void stop() {
        service.destroy();
        activity.destroy();
    }
}
