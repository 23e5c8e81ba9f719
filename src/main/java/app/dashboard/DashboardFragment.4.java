package app.dashboard;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.ButtonController;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import strings.StringDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import compat.ChannelCompat;
import app.sysalia.ChannelFactory;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * connected is static, so every instance shares it and it decides which reset path is taken.
     */
    public static boolean connected;
    public static boolean extraButtonsEnabled = false;

    static ButtonController activeTimerFlag;
    Context appContext;
    SharedPreferences prefs;
    ArrayList cellLayouts;
    TextView label2;
    TextView averageLabel;
    ProgressBar gauge3;
    ProgressBar boostBar;
    TextView label3;
    TextView fuelText;
    ProgressBar avgBar;
    ImageView iconView;
    ProgressBar auxProgressBar;
    // Timer and task that periodically reset reminder 1.
    Timer refreshTimer;
    TimerTask blinkTask;
    ArrayList values;
    // Timer and task that periodically reset reminder 2.
    Timer flashTimer;
    ArrayList keys;
    TimerTask flashTask;

    ArrayList history = new ArrayList();
    ArrayList activeTags = new ArrayList();
    long lastSentTime = 0;
    int counter = 0;
    final String keyPrefix = StringDecoder.decode(-183987967790163L);
    boolean optionA = false;
    boolean boostModeA = false;
    boolean boostModeB = false;
    boolean boostModeC = false;
    boolean isActive = false, altModeActive = false;
    boolean secondaryMode = false;
    boolean hasFuelReading = false;
    CharSequence channelName = StringDecoder.decode(-184164061449299L);
    static final String FIXED_TEXT = StringDecoder.decode(-198466302544979L);

    // Sets the minimum width of both layouts according to the chosen screen scale.
    void applyMinWidths(RelativeLayout layout, RelativeLayout layout1){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        int width = displayMetrics.heightPixels;
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && Build.VERSION.SDK_INT >= 24)
        {
            getActivity().isInMultiWindowMode();
        }
        int initialW = width * 22 / density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().isInMultiWindowMode();
        }
        int mtWidth;
        String scale = prefs.getString(getString(R.string.txt_screenScale), StringDecoder.decode(-203839306632275L));
        if (scale.equals(StringDecoder.decode(-203886551272531L))) {
            mtWidth = 90;
        } else if (scale.equals(StringDecoder.decode(-203521479052371L))) {
            mtWidth = 110;
        } else if (scale.equals(StringDecoder.decode(-203530068986963L))) {
            mtWidth = 180;
        } else if (scale.equals(StringDecoder.decode(-203409809902675L))) {
            mtWidth = 210;
        } else {
            // Any scale value not matched above falls back to the default widths below.
            mtWidth = 0;
        }
        if(layout != null)
        {
            if(mtWidth != 0)
            {
                layout.setMinimumWidth((int) (dpToPx(mtWidth)));
            }
            else
            {
                layout.setMinimumWidth((int) (dpToPx(150)));
                if(extraButtonsEnabled)
                {
                    // This replaces the 150 dp set just before, so the first layout is 160 dp when
                    // the extra buttons are shown. The second layout stays 150 dp.
                    layout.setMinimumWidth((int) (dpToPx(160)));
                }
            }
        }
        if(layout1 != null)
        {
            if(mtWidth != 0)
            {
                layout1.setMinimumWidth((int) (dpToPx(mtWidth)));
            }
            else
            {
                layout1.setMinimumWidth((int) (dpToPx(150)));
            }
        }
    }

    // Sizes the three labels from the screen height, orientation and chosen screen scale.
    void layoutLabels(TextView tv1, TextView tv2, TextView tv3) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        // This is the screen height, not the width. Both sizing methods scale from it.
        int width = displayMetrics.heightPixels;
        float calcVar = 5.00f;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            calcVar = 4.6f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(getActivity().isInMultiWindowMode())
                {
                    calcVar = 2.5f;
                }
            }
        }
        else
        {
            calcVar = 2.5f;
        }
        int preScale = (int)(width*22);
        // Integer division happens before the float division. With 1080 px height and 480 dpi:
        // 1080*22 = 23760, /480 = 49, /4.6 = 10.65, truncated to 10. In landscape, 49/2.5 = 19.
        int initialW = (int)((preScale/density)/calcVar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(getActivity().isInMultiWindowMode())
            {
                // Multi-window mode takes 5 more off the base size, so 19 becomes 14. Very small
                // screens can end up with zero or negative sizes.
                initialW = initialW - 5;
            }
        }
        // In every branch the first label's size is 2 larger than the other two.
        int upper = initialW - 2;
        int lowest = initialW;
        String scale = prefs.getString(getString(R.string.txt_screenScale), StringDecoder.decode(-203448464608339L));
        if (scale.equals(StringDecoder.decode(-203568723692627L))) {
            lowest = initialW + 8;
            upper = initialW + 6;
        } else if (scale.equals(StringDecoder.decode(-203615968332883L))) {
            lowest = initialW - 8;
            upper = initialW - 10;
        } else if (scale.equals(StringDecoder.decode(-203551543823443L))) {
            lowest = initialW + 4;
            upper = initialW + 2;
        } else if (scale.equals(StringDecoder.decode(-203680392842323L))) {
            lowest = initialW - 4;
            upper = initialW - 6;
        }
        if(tv1 != null)
        {
            setTextSizeSp(tv1, lowest);
        }
        if(tv2 != null)
        {
            setTextSizeSp(tv2, upper);
        }
        if(tv3 != null)
        {
            setTextSizeSp(tv3, upper);
        }
    }

    void checkReminders() {
        // parseLong throws if a stored value is not numeric, and nothing here catches it. A stored
        // 0 is treated as never sent, so it is replaced with the current time.
        if(Long.parseLong(prefs.getString(getString(R.string.txt_rem1Sent), StringDecoder.decode(-197852122221651L))) == 0) {
            prefs.edit().putString(getString(R.string.txt_rem1Sent), String.valueOf(System.currentTimeMillis())).apply();
        }
        if(Long.parseLong(prefs.getString(getString(R.string.txt_rem2Sent), StringDecoder.decode(-197843532287059L))) == 0)
        {
            prefs.edit().putString(getString(R.string.txt_rem2Sent), String.valueOf(System.currentTimeMillis())).apply();
        }
        if(Long.parseLong(prefs.getString(getString(R.string.txt_remAutoResetSent), StringDecoder.decode(-197869302090835L))) == 0)
        {
            prefs.edit().putString(getString(R.string.txt_remAutoResetSent), String.valueOf(System.currentTimeMillis())).apply();
        }
        // Each automatic reset is enabled separately by its own boolean preference, which defaults
        // to off.
        if(prefs.getBoolean(getString(R.string.txt_useRem1),false)) {
            // At least 30 minutes must pass since the stored time: 30*60*1000L is 1,800,000 ms.
            // The key read here is the sent key with a suffix added, not the key seeded above.
            if (Long.parseLong(prefs.getString(getString(R.string.txt_rem1Sent) + StringDecoder.decode(-197860712156243L), StringDecoder.decode(-197899366861907L))) + (30*60*1000L) <= System.currentTimeMillis()) {
                sendReminderOne(false);
            }
        }
        if(prefs.getBoolean(getString(R.string.txt_useRem2),false)) {
            if (Long.parseLong(prefs.getString(getString(R.string.txt_rem2Sent) + StringDecoder.decode(-197787697712211L), StringDecoder.decode(-197809172548691L))) + (30*60*1000L) <= System.currentTimeMillis()) {
                sendReminderTwo(false);
            }
        }
        if(prefs.getBoolean(getString(R.string.txt_autoResetR),false))
        {
            // The trip reset uses the same 30-minute rule as the reminders.
            if(Long.parseLong(prefs.getString(getString(R.string.txt_remAutoResetSent) + StringDecoder.decode(-197834942352467L), StringDecoder.decode(-197461280197715L))) + (30*60*1000L) <= System.currentTimeMillis())
            {
                resetTrip(false);
            }
        }
    }

    // Resets reminder 1, appends the reset to its stored log and sends the reset command.
    void sendReminderOne(boolean manual)
    {
        try
        {
            // The new reset time is stored first, then the date and both counters are cleared.
            // These edits stay in place even if a later step throws.
            prefs.edit().putString(appContext.getString(R.string.txt_rem1Sent), String.valueOf(System.currentTimeMillis())).apply();
            prefs.edit().putString(appContext.getString(R.string.txt_rem1Date), StringDecoder.decode(-207773496675411L)).apply();
            prefs.edit().putInt(appContext.getString(R.string.txt_hiddenRemDays), 0).apply();
            prefs.edit().putInt(appContext.getString(R.string.txt_rem1Val), 0).apply();
            // Each history is stored as one joined string. Reminder 1 uses the log and timestamp
            // keys with suffix 1. Reminder 2 uses the same base keys with suffix 2.
            ArrayList<String> logs = new ArrayList<>(Arrays.asList(prefs.getString(appContext.getString(R.string.txt_rem1log)+String.valueOf(1), StringDecoder.decode(-207799266479187L)).split(StringDecoder.decode(-207803561446483L))));
            ArrayList<String> timestamps = new ArrayList<>(Arrays.asList(prefs.getString(appContext.getString(R.string.txt_rem1tms) + String.valueOf(1), StringDecoder.decode(-207794971511891L)).split(StringDecoder.decode(-207679007394899L))));
            Log.i(StringDecoder.decode(-207670417460307L), logs.toString() + StringDecoder.decode(-207352589880403L) + timestamps.toString() + StringDecoder.decode(-207343999945811L) + prefs.getString(StringDecoder.decode(-207386949618771L), StringDecoder.decode(-207472848964691L)));
            logs.add(prefs.getString(StringDecoder.decode(-207490028833875L), StringDecoder.decode(-207438489226323L)));
            timestamps.add(String.valueOf(System.currentTimeMillis()));
            // This caps the history at 29 entries by dropping the oldest log and its timestamp
            // together, so the two lists stay index-aligned. For example, 29 stored entries plus
            // one new entry makes 30, and index 0 is removed.
            while (logs.size() > 29) {
                logs.remove(0);
                timestamps.remove(0);
            }
            Log.i(StringDecoder.decode(-207455669095507L), logs.toString() + StringDecoder.decode(-210371951889491L) + timestamps.toString());
            String input1 = TextUtils.join(StringDecoder.decode(-210397721693267L), logs);
            String input2 = TextUtils.join(StringDecoder.decode(-210389131758675L), timestamps);
            prefs.edit().putString(appContext.getString(R.string.txt_rem1log) + String.valueOf(1),input1).apply();
            prefs.edit().putString(appContext.getString(R.string.txt_rem1tms) + String.valueOf(1), input2).apply();
            // When not connected, the reset command is written straight to USB. Otherwise it goes
            // through the controller thread below.
            if(!connected)
            {
                UsbService.sendFrame(IbusCommandHandler.buildQueryF(), true);
            }
            else
            {
                // This runs off the calling thread because of the sleeps. The order is: stop the
                // timers, wait 300 ms, request, wait 300 ms, toggle, then restart the timers.
                // Keeping the timers stopped means their tasks cannot fire between these steps.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cancelTimers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // activeTimerFlag is static and must already be set, or this thread fails
                        // with no catch around the call.
                        activeTimerFlag.requestConsumption1();

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        activeTimerFlag.sendToggle();

                        try {
                            startTimers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // Only a manual reset shows the confirmation. Timer and startup resets stay silent.
            if(manual) {
                sendMessage(appContext.getResources().getString(R.string.txt_Rem1Reset));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void scheduleReminderOne(long period) {
        // A cancelled Timer cannot be reused, so the old one is dropped and a new one is created.
        // This keeps at most one reminder-1 schedule running.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        blinkTask = new TimerTask() {
            @Override
            public void run() {
                try
                {
                    // This runs on the Timer thread, not the UI thread. A non-numeric status is
                    // ignored. Only a positive value triggers an automatic, silent reset.
                    int value = Integer.parseInt(IbusCommandHandler.statusValue);
                    if (value > 0) {
                        sendReminderOne(false);
                    }
                }
                catch (NumberFormatException e){}
            }
        };
        // The first run comes one full period after scheduling. Fixed-rate timing runs late
        // executions back to back to catch up. Timer rejects a period that is not positive.
        refreshTimer.scheduleAtFixedRate(blinkTask, period, period);
    }

    // Resets reminder 2, appends the reset to its stored log and sends the reset command.
    void sendReminderTwo(boolean manual)
    {
        try
        {
            prefs.edit().putString(appContext.getString(R.string.txt_rem2Sent), String.valueOf(System.currentTimeMillis())).apply();
            prefs.edit().putString(appContext.getString(R.string.txt_rem2Date), StringDecoder.decode(-210414901562451L)).apply();
            prefs.edit().putInt(appContext.getString(R.string.txt_hiddenRemKm), 0).apply();
            prefs.edit().putInt(appContext.getString(R.string.txt_rem2Val), 0).apply();
            ArrayList<String> logs = new ArrayList<>(Arrays.asList(prefs.getString(appContext.getString(R.string.txt_rem1log)+String.valueOf(2), StringDecoder.decode(-210406311627859L)).split(StringDecoder.decode(-210290347510867L))));
            ArrayList<String> timestamps = new ArrayList<>(Arrays.asList(prefs.getString(appContext.getString(R.string.txt_rem1tms) + String.valueOf(2), StringDecoder.decode(-210281757576275L)).split(StringDecoder.decode(-210286052543571L))));
            Log.i(StringDecoder.decode(-210311822347347L), logs.toString() + StringDecoder.decode(-210509390842963L) + timestamps.toString() + StringDecoder.decode(-210535160646739L) + prefs.getString(StringDecoder.decode(-210543750581331L), StringDecoder.decode(-210079894113363L)));
            logs.add(prefs.getString(StringDecoder.decode(-210097073982547L), StringDecoder.decode(-210045534374995L)));
            timestamps.add(String.valueOf(System.currentTimeMillis()));
            while (logs.size() > 29) {
                logs.remove(0);
                timestamps.remove(0);
            }
            Log.i(StringDecoder.decode(-210062714244179L), logs.toString() + StringDecoder.decode(-210247397837907L) + timestamps.toString());
            String input1 = TextUtils.join(StringDecoder.decode(-210273167641683L), logs);
            String input2 = TextUtils.join(StringDecoder.decode(-210264577707091L), timestamps);
            prefs.edit().putString(appContext.getString(R.string.txt_rem1log) + String.valueOf(2),input1).apply();
            prefs.edit().putString(appContext.getString(R.string.txt_rem1tms) + String.valueOf(2), input2).apply();
            if(!connected)
            {
                UsbService.sendFrame(IbusCommandHandler.buildQueryG(), true);
            }
            else
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cancelTimers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        activeTimerFlag.requestConsumption2();

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        activeTimerFlag.sendToggle();

                        try {
                            startTimers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            if(manual) {
                sendMessage(appContext.getResources().getString(R.string.txt_Rem2Reset));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void scheduleReminderTwo(long period) {
        // Same rule as reminder 1: cancel and replace, so only one reminder-2 schedule exists.
        if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer.purge();
            flashTimer = null;
        }
        flashTimer = new Timer();
        flashTask = new TimerTask() {
            @Override
            public void run() {
                try
                {
                    int value = Integer.parseInt(IbusCommandHandler.statusValue);
                    if (value > 0) {
                        sendReminderTwo(false);
                    }
                }
                catch (NumberFormatException e){}
            }
        };
        flashTimer.scheduleAtFixedRate(flashTask, period, period);
    }

    public void createNotificationChannel2() {
            ChannelCompat.prepare();
            // High importance together with lights and vibration are channel settings. Android
            // keeps them fixed after the channel id is first created, so changes here only apply
            // to a new channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = ChannelFactory.create(StringDecoder.decode(-207245215698003L), channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(getContext().getColor(R.color.colorPrimary));
            channel.enableVibration(true);
            // Android reads this as alternating wait and vibrate durations in ms, starting with a
            // 100 ms wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(StringDecoder.decode(-207146431450195L));

            notificationManager.createNotificationChannel(channel);

    }


    /**
     * This can be called repeatedly. With no timer running it only logs and clears the task.
     */
    public void cancelReminderOne() {

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        Log.i(StringDecoder.decode(-196512092425299L), StringDecoder.decode(-196430488046675L));
        blinkTask = null;
    }

    /**
     * Same as cancelReminderOne, for the reminder-2 timer.
     */
    public void cancelReminderTwo() {

        if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer.purge();
            flashTimer = null;
        }
        Log.i(StringDecoder.decode(-199295231233107L), StringDecoder.decode(-199351065807955L));
        flashTask = null;
    }

    void loadHistory(){
        String concatenated = prefs.getString(StringDecoder.decode(-199840692079699L), StringDecoder.decode(-200051145477203L));
        String[] pref = concatenated.split(StringDecoder.decode(-200055440444499L));
        // split drops trailing empty strings, so the length is 0 only when the stored text is made
        // up entirely of separator matches. In that case keys and values are not recreated.
        if(pref.length != 0) {
            keys = new ArrayList();
            values = new ArrayList();
            System.out.println(StringDecoder.decode(-200046850509907L) + Arrays.toString(pref));
            HashMap<String, String> tempSorted1 = new HashMap<>();
            for(String bck:pref) {
                System.out.println(StringDecoder.decode(-200106980052051L) + bck);
                String[] tmp = prefs.getString(bck + StringDecoder.decode(-199978131033171L), StringDecoder.decode(-200021080706131L)).split(StringDecoder.decode(-200008195804243L));
                String[] tmp1 = prefs.getString(bck + StringDecoder.decode(-200033965608019L) + IbusCommandHandler.brand, StringDecoder.decode(-199634533649491L)).split(StringDecoder.decode(-199656008485971L));
                String[] tmp2 = prefs.getString(bck + StringDecoder.decode(-199647418551379L), StringDecoder.decode(-199694663191635L)).split(StringDecoder.decode(-199681778289747L));
                String[] tmp3 = prefs.getString(bck + StringDecoder.decode(-199570109140051L) + IbusCommandHandler.brand, StringDecoder.decode(-199604468878419L)).split(StringDecoder.decode(-199608763845715L));
                // split on an empty stored string yields a single empty element. Such entries add
                // nothing.
                if(!(tmp.length == 1 && tmp[0].isEmpty()))
                {
                    for(int i =0; i <tmp2.length; i++)
                    {
                        tmp2[i] = tmp2[i].replace(StringDecoder.decode(-199600173911123L), StringDecoder.decode(-199625943714899L));
                    }
                    for(int i =0; i <tmp3.length; i++)
                    {
                        tmp3[i] = tmp3[i].replace(StringDecoder.decode(-199613058813011L), StringDecoder.decode(-199776267570259L));
                    }
                    // The brand-specific lists are used unless their split gives no elements. Only
                    // then are the generic lists used. Keys and values are appended in matching
                    // pairs.
                    if(tmp1.length < 1) {
                        keys.addAll(Arrays.asList(tmp));
                        values.addAll(Arrays.asList(tmp2));
                    }
                    else
                    {
                        keys.addAll(Arrays.asList(tmp1));
                        values.addAll(Arrays.asList(tmp3));
                    }
                }
            }
        }
    }

}
