package com.e39.ak.e39ibus.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (README), not a test: run only by name. It does the host's part: with the settings of
 * start.prefs stored and the IBUS adapter plugged in, Android creates the application, launches
 * MainActivity and runs the service it started; the activity named by start.activity, if another,
 * opens on top with the extras of start.extras (both "key=value,key": true/false a boolean, a
 * bare key true, else a text). The frames of the file start.frames (one a line, hex bytes) go into
 * the adapter, the main looper runs start.wait ms; then it prints the screen's texts (MainActivity
 * tab by tab) and the frames the app wrote, and saves screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle values = values("start.prefs");
        java.util.List<Object> settings = new java.util.ArrayList<>();
        for (String key : values.keySet()) {
            settings.add(key);
            settings.add(values.get(key));
        }
        App running = App.start(settings.toArray());
        Activity activity = running.activity;
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "."
                + System.getProperty("start.activity", "MainActivity")).asSubclass(Activity.class);
        if (type != MainActivity.class) {
            activity = Robolectric.buildActivity(type, new Intent(app, type).putExtras(values("start.extras"))).setup().get();
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.frames", "src/test/resources/start-frames.txt")))) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                running.adapter.write(line);
            }
        }
        UsbAdapter.runUntil(() -> false, Long.getLong("start.wait", 3000));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started by the app: " + started.getComponent().getShortClassName());
        }
        if (activity instanceof MainActivity) {
            for (int page = 0; page < MainTabsFragment.viewPager.getAdapter().getCount(); page++) {
                MainTabsFragment.viewPager.setCurrentItem(page, false);
                UsbAdapter.runUntil(() -> false, 200);
                show(activity, "page " + page + " (" + MainTabsFragment.viewPager.getAdapter().getPageTitle(page) + ")");
            }
        } else {
            show(activity, activity.getLocalClassName());
        }
        System.out.println("frames the app wrote after its version request:");
        for (String frame : running.written()) {
            System.out.println("   " + frame);
        }
    }

    private static Bundle values(String property) {
        Bundle values = new Bundle();
        for (String item : System.getProperty(property, "").split(",")) {
            String[] pair = item.split("=", 2);
            if (pair.length == 1 && !item.isEmpty()) {
                values.putBoolean(item, true);
            } else if (pair.length == 2 && pair[1].matches("true|false")) {
                values.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
            } else if (pair.length == 2) {
                values.putString(pair[0], pair[1]);
            }
        }
        return values;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        texts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + name.replaceAll("\\W+", "-").replaceAll("-$", "") + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * The texts of the views shown on the screen, in the order of the view tree.
     */
    private static void texts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
