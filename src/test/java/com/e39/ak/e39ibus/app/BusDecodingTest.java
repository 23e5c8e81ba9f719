package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class BusDecodingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final List<Intent> received = new CopyOnWriteArrayList<>();

    private void listen(long... actions) {
        IntentFilter filter = new IntentFilter();
        for (long action : actions) {
            filter.addAction(StringDecoder.decode(action));
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * The first broadcast of the action that carries the extra (any, for 0), waiting for it.
     */
    private Intent received(long action, long extra) {
        UsbAdapter.runUntil(() -> find(action, extra) != null, 5000);
        return find(action, extra);
    }

    private Intent find(long action, long extra) {
        for (Intent intent : received) {
            if (intent.getAction().equals(StringDecoder.decode(action)) && (extra == 0 || intent.hasExtra(StringDecoder.decode(extra)))) {
                return intent;
            }
        }
        return null;
    }

    /**
     * IKE speed and odometer frames become the broadcasts the screens read, the odometer is kept in
     * the preferences and the placed widget is asked to update; on the PDC page a door frame redraws
     * the page's door icons, and a PDC frame is announced.
     */
    @Test
    public void framesBySourceBecomeBroadcastsPreferencesAndScreens() {
        prefs.edit().putBoolean(app.getString(R.string.viggen), true).commit();
        listen(-13778413849683L, -8766187015251L, -1159799934035L);
        App running = App.start();
        // the system tells the widget that its first instance is placed
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(IBUSAppWidget.class, R.layout.ibusapp_widget);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, IBUSAppWidget.class));
        UsbAdapter.runUntil(() -> false, 100);

        running.adapter.write("80 05 BF 18 32 1E 0E", "80 0A BF 17 10 27 00 00 00 00 00 15");
        Intent speed = received(-13778413849683L, -16565847624787L);
        assertEquals("100", speed.getStringExtra(StringDecoder.decode(-16565847624787L)));
        assertEquals("3000", speed.getStringExtra(StringDecoder.decode(-16746236251219L)));
        assertEquals(10000, received(-8766187015251L, -28381302656083L).getIntExtra(StringDecoder.decode(-28381302656083L), 0));
        assertEquals("10000", prefs.getString(StringDecoder.decode(-28553101347923L), ""));
        Intent widgetUpdate = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals(StringDecoder.decode(-8371050024019L))) {
                widgetUpdate = sent;
            }
        }
        assertArrayEquals(new int[]{widget}, widgetUpdate.getIntArrayExtra(StringDecoder.decode(-8431179566163L)));

        MainTabsFragment.viewPager.setCurrentItem(MainTabsFragment.primaryPage);
        UsbAdapter.runUntil(() -> false, 200);
        ImageView door = MainPagerAdapter.thirdFragment.getView().findViewById(R.id.indicatorFirst);
        running.adapter.write("00 05 BF 7A 41 00 81", "60 04 3F 5A 00 01");
        assertTrue(UsbAdapter.runUntil(() -> door.getDrawable() != null
                && shadowOf(door.getDrawable()).getCreatedFromResId() == 2131230918, 5000));
        assertNotNull(received(-1159799934035L, 0));
        running.close();
    }

    /**
     * With the average on, each speed frame adds to a sum and a count kept in the preferences, and
     * the average is cut, not rounded, to one decimal.
     */
    @Test
    public void averageSpeedIsKeptInThePreferencesAndCut() {
        // a sum of 0 over no readings, as the average keeps it (with no sum stored, the hidden
        // default is not a number under the token decoder)
        prefs.edit().putBoolean(app.getString(R.string.copernicus), true).putString(app.getString(R.string.red_bull), "0")
                .putInt(app.getString(R.string.red_bull) + StringDecoder.decode(-16965279583315L), 0).commit();
        App running = App.start();
        String average = StringDecoder.decode(-17033999060051L);
        String count = app.getString(R.string.red_bull) + StringDecoder.decode(-16965279583315L);
        String[][] frames = {{"80 05 BF 18 32 1E 0E", "100.0"}, {"80 05 BF 18 19 0A 31", "75.0"}, {"80 05 BF 18 00 00 22", "50.0"},
                {"80 05 BF 18 00 00 22", "37.5"}, {"80 05 BF 18 00 00 22", "30.0"}, {"80 05 BF 18 02 00 20", "25.6"}};
        for (int i = 0; i < frames.length; i++) {
            String[] frame = frames[i];
            int readings = i + 1;
            running.adapter.write(frame[0]);
            // each frame is decoded on a thread of its own: the count is stored after the average
            assertTrue(frame[1], UsbAdapter.runUntil(() -> frame[1].equals(prefs.getString(average, "")) && prefs.getInt(count, 0) == readings, 5000));
        }
        running.close();
    }

    /**
     * With the speed volume on, each speed frame past the next threshold raises the head unit's
     * volume a step; past the last one (400) a lower speed still takes it back down.
     */
    @Test
    public void theSpeedVolumeStepsBackDownAfterTheLastThreshold() {
        prefs.edit().putInt("head_unit_volume", 10).commit();
        IbusCommandHandler.relayPending = true;
        App running = App.start();
        try {
            for (int step = 1; step <= 7; step++) {
                int level = 10 + step;
                running.adapter.write(App.frame("80 05 BF 18 C8 1E"));
                assertTrue(UsbAdapter.runUntil(() -> prefs.getInt("head_unit_volume", -1) == level, 5000));
            }
            running.adapter.write(App.frame("80 05 BF 18 32 1E"));
            assertTrue(UsbAdapter.runUntil(() -> prefs.getInt("head_unit_volume", -1) == 16, 5000));
        } finally {
            IbusCommandHandler.relayPending = false;
            running.close();
        }
    }
}
