package com.e39.ak.e39ibus.app.testing;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity as it starts in a fresh process, closed at the end. MainPagerAdapter's four static
 * pages outlive a test in the JVM and may still sit on another test's activity; here they are new,
 * as a new process has them.
 */
public final class MainScreen implements AutoCloseable {

    public final MainActivity activity;
    private final ActivityController<MainActivity> controller;

    private MainScreen() {
        for (String page : new String[]{"firstFragment", "secondFragment", "thirdFragment", "fourthFragment"}) {
            Object stale = ReflectionHelpers.getStaticField(MainPagerAdapter.class, page);
            ReflectionHelpers.setStaticField(MainPagerAdapter.class, page, ReflectionHelpers.callConstructor(stale.getClass()));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    public static MainScreen launch() {
        return new MainScreen();
    }

    @Override
    public void close() {
        controller.pause().stop().destroy();
    }
}
