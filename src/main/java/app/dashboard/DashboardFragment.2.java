package app.dashboard;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.ButtonController;
import com.e39.ak.e39ibus.app.IbusReceiver;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    /*Timers - will be initiated when enabled**/
    static Timer usbPollTimer;
    static TimerTask usbPollTask;
    static Timer clockTimer;
    static TimerTask sensorTask;
    static Timer frontTimer;
    static TimerTask frontTask;
    static Timer rangeTimer;
    static TimerTask rearTask;
    static Timer outletTimer;
    static TimerTask outletTask;
    static Timer speedTimer;
    static TimerTask startupTask;
    static Timer keepAliveTimer;
    static TimerTask keepAliveTask;
    static Timer wakeTimer;
    public static boolean connected;
    static TimerTask wakeTask;
    static Timer mirrorTimer;
    static TimerTask mirrorTask;
    static ButtonController ibusController;
    static Timer pollTimerA;
    static TimerTask seatTask;
    static Timer doorTimer;
    static TimerTask doorTask;
    static Timer pollTimerC;
    static TimerTask windowTask;
    static Timer refreshTimer2;
    static TimerTask lockTask;
    static Timer pollTimerE;
    static TimerTask trunkTask;
    static Timer indicatorTimer;
    static TimerTask indicatorTask;
    static Timer alarmTimer;
    static TimerTask alarmTask;
    static final String logTag = strings.StringDecoder.decode(-198466302544979L);
    public static String temperatureUnit = strings.StringDecoder.decode(-201627398474835L);
    public static String dashText = strings.StringDecoder.decode(-201640283376723L);
    public static boolean usbPollDone = false;
    public static boolean initDone = false;
    public static boolean wakeSent = false;
    public static boolean usbPollActive = false;
    public static String restoreTarget = strings.StringDecoder.decode(-201305275927635L);
    public static boolean displayEnabled = true;
    static boolean darkFlag = false;
    static boolean flagS3 = false;
    // Switches
    static boolean mirrorEnabled = true;
    public static boolean dashboardEnabled = false;
    TextView coolantTemp;
    TextView coolantLabel;
    TextView airTemp;
    TextView fuelValue;
    TextView fuelLabel;
    Context appContext;
    TextView consumption;
    String lastValue;
    TextView consumptionLabel;
    ArrayList cells;
    TextClock clockView;
    ImageView iconLeft;
    ImageView iconCenter;
    TableLayout cellsTable;
    ImageView iconRight;
    ProgressBar coolantBar;
    ProgressBar fuelBar;
    ProgressBar consumptionBar;
    private OrderCallback listener;
    ProgressBar boostBar;
    TextView boostValue;
    ProgressBar rangeBar;
    ProgressBar batteryBar;
    ProgressBar sumpBar;
    Timer pollTimer;
    TextView boostLabel;
    TimerTask pollTask;
    Timer flashTimer;
    TextView rangeValue;
    baudRate.DataHolder dataHolder;
    TextView rangeLabel;
    Button leftButton;
    Timer refreshTimer;
    TextView batteryVoltage;
    Button rightButton;
    TextView batteryLabel;
    ImageView ambientSymbol;
    TextView sumpValue;
    TextView sumpLabel;
    ImageView temperatureIcon;
    boolean aliveFlag;
    TextView odoValue;
    TextView odoUnit;
    TextView outletValue;
    TextView outletLabel;
    final String colorKeyA = strings.StringDecoder.decode(-181337972968531L);
    final String colorKeyB = strings.StringDecoder.decode(-180964310813779L);
    final String colorKeyC = strings.StringDecoder.decode(-183987967790163L);
    long lastTime = 0;
    boolean isActive = false;
    boolean hasConsumptionReading = false;
    int count = 0;
    String ignitionOn = strings.StringDecoder.decode(-183910658378835L);
    ArrayList historyList = new ArrayList<>();
    TextView cellDetail = null;
    boolean visibleFlag = true;
    boolean animated = true;
    boolean flagH = false;
    boolean flagI = false;
    private final BroadcastReceiver statusReceiver = new DataReceiver(this);
    float touchX = 0;
    float lastValue2 = 0;
    String themeName = strings.StringDecoder.decode(-183704499948627L);
    int accentColor = 0;
    int colorOff = 0;
    int barDrawable = 0;

    public static void stopUsbPolling() {
        // The flag is cleared before the timer is stopped, so polling reads as off even if the
        // cancel fails.
        usbPollActive = false;
        if ((usbPollTimer != null)) {
            try {
                // cancel() lets a task that is already running finish, and purge() drops the
                // cancelled tasks from the queue. A cancelled Timer accepts no new tasks, which is
                // why startUsbPolling builds a new one.
                usbPollTimer.cancel();
                usbPollTimer.purge();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static float dpToPx(float dp) {

        DisplayMetrics displayMetrics = MainActivity.resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 10 dp at densityDpi 480 gives 10 * 3.0 = 30 px.
        // Dividing by 160f keeps the fraction: 240 dpi gives 1.5, not 1. MainActivity.resources
        // must be set.
        return dp * (displayMetrics.densityDpi / 160f);
    }

    @SuppressLint("RestrictedApi")
    final void showNotification(String text, int id) {
        try {
            // Nothing is shown or played while displayEnabled is false. Any exception, including a
            // null activity after the fragment is detached, is swallowed, so a failed alert makes
            // no noise.
            if (displayEnabled) {
                // Prepare intent which is triggered if the user taps the notification
                Intent notificationIntent = new Intent(getContext(), getActivity().getClass());
                if (id == 20) {
                    notificationIntent.putExtra(strings.StringDecoder.decode(-206789949164627L), true);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
                // PendingIntent, so the extras from the latest call replace those of notifications
                // already on screen.
                @SuppressLint("UnspecifiedImmutableFlag") PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // biuld notification

                String NOTIFICATION_CHANNEL_ID = strings.StringDecoder.decode(-206828603870291L);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), NOTIFICATION_CHANNEL_ID);
                // -1 is 0xFFFFFFFF, opaque white. Auto-cancel removes the notification when it is
                // tapped.
                builder.setAutoCancel(true)
                        .setColor(-1)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.launcher_foreground)
                        .setTicker(strings.StringDecoder.decode(-206712639753299L))
                        .setContentTitle(getString(R.string.B_mostra))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setColor(-1)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_SOUND);
                // Id 20 gets the preferences icon, every other id the warning icon.
                if (id == 20) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), android.R.drawable.ic_menu_preferences));
                } else {
                    builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), android.R.drawable.stat_sys_warning));
                }
                // build and send notification
                NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(strings.StringDecoder.decode(-206772769295443L));
                // flagH and flagI record that alerts 2 and 3 were raised. They are set before
                // notify and stay set even when the manager is null.
                if (id == 2) {
                    flagH = true;
                } else if (id == 3) {
                    flagI = true;
                }
                if (mNotificationManager != null) {
                    // Reusing an id replaces the earlier notification with that id instead of
                    // adding another.
                    mNotificationManager.notify(id, builder.build());
                }
                // sound alert
                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.alert_all);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            }
        } catch (Exception ignored) {

        }

    }

    final Animation slideToRight() {
        // RELATIVE_TO_SELF values scale by the view's own size. This starts one full height below
        // and slides up into place, with X fixed at 0.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(5000);  // animation duration
        // Factor 1 gives a quadratic ease-in: slow at first, fastest at the end.
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    final Animation slideFromRight() {
        // Enters from one full width to the right and ends in place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(5000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    public static boolean isEnabledInPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false.
        return settings.getBoolean(strings.StringDecoder.decode(-184202716154963L), false);

    }

    final Animation slideToLeft() {
        // Moves from its place to one full width to the left.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(3000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    final Animation slideUp() {
        // Moves up by its own height.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(3000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    private void broadcastDataValues() {
        int temperature = IbusCommandHandler.counterTwo;
        // 0 is treated as no reading and is not broadcast. Each value has its own intent, so one
        // can go out without the other.
        if (temperature != 0) {
            Intent intent = new Intent(strings.StringDecoder.decode(-199698958158931L));
            intent.putExtra(strings.StringDecoder.decode(-198204309539923L), temperature);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        }
        int rpm = IbusCommandHandler.counterOne;
        if (rpm != 0) {
            Intent intent = new Intent(strings.StringDecoder.decode(-198358928362579L));
            intent.putExtra(strings.StringDecoder.decode(-197963791371347L), rpm);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        }


    }

    final void updateGauge(int value, final TextView textView, final TextView textView2, final ProgressBar bar) {
        if (getActivity() != null) {
            // Callers run on timer threads, so views are touched only inside runOnUiThread.
            // Nothing happens when the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The accepted range is -100 to 1000 inclusive.
                                                    // Outside it only the placeholder text changes, and
                                                    // the bar, colour and type keep their last state.
                                                    if ((value <= 1000 && value >= -100)) {
                                                        showTextOnUi(textView, String.valueOf(value));
                                                        // ProgressBar clamps to its min and max, so a
                                                        // negative value shows as an empty bar.
                                                        bar.setProgress(value);
                                                        // Styling needs visibleFlag and a context. Without
                                                        // them only the text and the progress update.
                                                        if (visibleFlag && getContext() != null) {
                                                            // A value equal to either limit takes the normal
                                                            // branch. With animation on, the alert is shown by
                                                            // the bar drawable, otherwise by text colour. Bold
                                                            // is set in both cases.
                                                            if (value < IbusCommandHandler.lowerTempLimit) {
                                                                if (animated) {
                                                                    if (!themeName.equals(strings.StringDecoder.decode(-181952153291859L))) {
                                                                        bar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.temp_alert_down));
                                                                    } else {
                                                                        bar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.temp_alert_down_old));
                                                                    }

                                                                } else {
                                                                    if (!themeName.equals(strings.StringDecoder.decode(-181836189174867L))) {
                                                                        textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.coolBlue));
                                                                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.coolBlue));
                                                                    } else {
                                                                        textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.coolBlueDark));
                                                                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.coolBlueDark));

                                                                    }

                                                                }
                                                                textView2.setTypeface(null, Typeface.BOLD);
                                                                textView.setTypeface(null, Typeface.BOLD);

                                                            } else if (value > IbusCommandHandler.upperTempLimit) {
                                                                textView2.setTypeface(null, Typeface.BOLD);
                                                                textView.setTypeface(null, Typeface.BOLD);
                                                                if (animated) {
                                                                    if (!themeName.equals(strings.StringDecoder.decode(-181874843880531L))) {
                                                                        bar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.temp_alert_up));
                                                                    } else {
                                                                        bar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.temp_alert_up_old));
                                                                    }

                                                                } else {
                                                                    if (!themeName.equals(strings.StringDecoder.decode(-181892023749715L))) {
                                                                        textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.coolWarning));
                                                                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.coolWarning));
                                                                    } else {
                                                                        textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.coolRed));
                                                                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.coolRed));

                                                                    }

                                                                }
                                                                // Only the upper limit calls markOverLimit.
                                                                markOverLimit();
                                                            } else {
                                                                // The normal range undoes both alert styles.
                                                                // accentColor and colorOff hold resource ids and
                                                                // must be set before a reading lands here, because
                                                                // id 0 makes the lookup throw, and that exception is
                                                                // only logged.
                                                                if (animated) {
                                                                    bar.setProgressDrawable(ContextCompat.getDrawable(getContext(), accentColor));
                                                                }
                                                                textView2.setTypeface(null, Typeface.NORMAL);
                                                                textView.setTypeface(null, Typeface.NORMAL);
                                                                textView2.setTextColor(ContextCompat.getColor(getContext(), colorOff));
                                                                textView.setTextColor(ContextCompat.getColor(getContext(), colorOff));
                                                            }
                                                        }
                                                    } else {
                                                        showTextOnUi(textView, strings.StringDecoder.decode(-181934973422675L));
                                                    }
                                                } catch (Exception e) {
                                                    Log.e(strings.StringDecoder.decode(-181496886758483L), e.getMessage());
                                                }
                                            }
                                        }
            );
        }
    }

    private void startRefreshTimer() {
        // Starts only while pollTimer is null, so repeated calls keep one timer. The first tick
        // runs at once, then one every 2 s.
        if ((pollTimer == null)) {
            pollTimer = new Timer();
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if ((isAdded())) {
                            baudRate.TemperatureReader main = new baudRate.TemperatureReader();
                            String temperature;
                            float reading = main.read();
                            String consumptionLabel;
                            String displayText = strings.StringDecoder.decode(-181733109959763L);
                            String text = strings.StringDecoder.decode(-181754584796243L);
                            // Only readings strictly between 0 and 150 count. 0 and below, or 150
                            // and above, show the placeholder.
                            if ((reading > 0.0f && reading < 150.0f)) {
                                // Fahrenheit branch: 20.0 becomes 20 * 1.8 + 32 = 68. Math.round
                                // turns the float into an int before the unit text is appended.
                                temperature = (Math.round((temperatureUnit.equals(strings.StringDecoder.decode(-181758879763539L))) ? reading * 1.8f + 32f : reading)) + strings.StringDecoder.decode(-181909203618899L) + dashText;

                            } else {
                                temperature = text;
                            }
                            int result = 0;
                            // Created on the first tick and reused by every later one.
                            if (dataHolder == null) {
                                dataHolder = new baudRate.DataHolder();
                            }
                            result = dataHolder.getValue();

                            // Zero or below counts as no reading.
                            if (result > 0) {
                                consumptionLabel = (Math.round(result)) + strings.StringDecoder.decode(-181900613684307L);
                            } else {
                                consumptionLabel = displayText;
                            }
                            final String infoText = strings.StringDecoder.decode(-181930678455379L) + temperature + strings.StringDecoder.decode(-181922088520787L) + consumptionLabel;

                            if ((clockView != null && getActivity() != null)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // The view is looked up again on the UI thread,
                                            // because it can be gone by the time the runnable
                                            // runs.
                                            if ((getView() != null)) {
                                                TextView textView = getView().findViewById(R.id.mainstatus);
                                                ImageView imageView = getView().findViewById(R.id.iconView);
                                                if (themeName.equals(strings.StringDecoder.decode(-181724520025171L))) {
                                                    imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.coolWhite), PorterDuff.Mode.SRC_IN);
                                                }
                                                if ((textView != null && imageView != null)) {
                                                    textView.setVisibility(View.VISIBLE);
                                                    imageView.setVisibility(View.VISIBLE);
                                                    textView.setText(infoText);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Once the fragment is no longer added, the tick stops the timer
                            // instead of reading.
                            stopTimer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // With a fixed rate, a late tick is followed by quick catch-up runs that keep the 2 s
            // average.
            pollTimer.scheduleAtFixedRate(pollTask, 0, 2000);
        }
    }

    public static void startUsbPolling() {
        // Does nothing unless dashboardEnabled is set.
        if ((dashboardEnabled)) {
            usbPollTimer = new Timer();
            usbPollActive = true;
            usbPollTask = new TimerTask() {
                public void run() {
                    // Becomes true at the first run and is never reset here.
                    usbPollDone = true;
                    // When no status update arrived in the last 2000 ms, one of two commands is
                    // re-sent, picked by the active source name. Otherwise the saved display text
                    // is restored.
                    if (System.currentTimeMillis() > IbusCommandHandler.StatusFlags.lastUpdateMillis + 2000) {
                        if (!IbusCommandHandler.activeSourceName.equals(strings.StringDecoder.decode(-232289170000979L))) {
                            UsbService.sendFrame(IbusCommandHandler.radioCommand, false);
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.clearCommand, false);
                        }
                    } else {
                        // Restoring is skipped while the receiver is busy, or while keep-alive and
                        // bleOn are both set.
                        if ((!IbusReceiver.busy && !(DashboardState.keepAliveActive && IbusCommandHandler.bleOn))) {
                            if ((Objects.equals(restoreTarget, strings.StringDecoder.decode(-232310644837459L)))) {
                                int counterTwo = IbusCommandHandler.counterTwo;
                                // -500 goes out as 0; any other value, including 0, is sent as it
                                // is.
                                if((counterTwo != -500))
                                {
                                    IbusCommandHandler.sendTextMessage(counterTwo);
                                }else {
                                    IbusCommandHandler.sendTextMessage(0);
                                }
                            }
                            if ((Objects.equals(restoreTarget, strings.StringDecoder.decode(-232482443529299L)))) {
                                IbusCommandHandler.showVolumeOnScreen(IbusCommandHandler.tempLastRaw);

                            }
                        }
                    }

                }
            };

            try {
                // First run after 1.3 s, then every 6 s. That is three times the 2 s freshness
                // window checked in the task.
                usbPollTimer.scheduleAtFixedRate(usbPollTask, 1300, 6000);
            } catch (NullPointerException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static void startTimers() {
        // The whole setup runs only once: initDone is set before any timer exists and is never
        // cleared here, so later calls only log. A java.util.Timer rejects a TimerTask that was
        // already scheduled, so every task below is a new object.
        if ((dashboardEnabled && !initDone)) {
            initDone = true;
            Log.i(strings.StringDecoder.decode(-183725974785107L), strings.StringDecoder.decode(-183661550275667L));
            // Modes 0, 2, 4 and 5 get five extra query timers unless flagS3 is set. The same test
            // guards building the tasks and scheduling them, and the null checks before scheduling
            // cover any case where the three tests disagree.
            if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && flagS3 == false) {
                pollTimerA = new Timer();
                doorTimer = new Timer();
                pollTimerC = new Timer();
                refreshTimer2 = new Timer();
                pollTimerE = new Timer();
                // With a connection the controller is connected instead. The five query timers are
                // still created but stay idle, because the schedule block also requires not
                // connected.
                if ((connected)) {
                    if ((ibusController != null)) {
                        ibusController.connect();
                    }
                }
            }

            wakeTimer = new Timer();
            indicatorTimer = new Timer();
            alarmTimer = new Timer();
            clockTimer = new Timer();
            frontTimer = new Timer();
            rangeTimer = new Timer();
            outletTimer = new Timer();
            speedTimer = new Timer();
            keepAliveTimer = new Timer();
            wakeTask = new TimerTask() {
                public void run() {
                    UsbService.sendFrame(IbusCommandHandler.presetG0, true);
                    wakeSent = true;
                }
            };
            outletTask = new TimerTask() {
                public void run() {
                    UsbService.sendFrame(IbusCommandHandler.leftPacket, false);
                }
            };
            keepAliveTask = new TimerTask() {
                public void run() {
                    UsbService.sendFrame(IbusCommandHandler.DISPLAY_ON_COMMAND, false);
                }
            };

            if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && flagS3 == false) {
                seatTask = new TimerTask() {
                    public void run() {
                        UsbService.sendFrame(IbusCommandHandler.buildQueryA2(), false);
                    }
                };
                doorTask = new TimerTask() {
                    public void run() {
                        UsbService.sendFrame(IbusCommandHandler.buildQueryB(), false);
                    }
                };
                windowTask = new TimerTask() {
                    public void run() {
                        UsbService.sendFrame(IbusCommandHandler.buildQueryC(), false);
                    }
                };

                lockTask = new TimerTask() {
                    public void run() {
                        UsbService.sendFrame(IbusCommandHandler.buildQueryB2(), false);
                    }
                };
                trunkTask = new TimerTask() {
                    public void run() {
                        UsbService.sendFrame(IbusCommandHandler.buildQueryA(), false);
                    }
                };
            }
            indicatorTask = new TimerTask() {
                public void run() {
                    UsbService.sendFrame(IbusCommandHandler.buildInitQuery(), false);
                }
            };
            alarmTask = new TimerTask() {
                public void run() {
                    Log.i(strings.StringDecoder.decode(-229269807991891L), strings.StringDecoder.decode(-229480261389395L));
                    UsbService.sendFrame(IbusCommandHandler.buildWakeCommand(), false);
                }
            };
            sensorTask = new TimerTask() {
                public void run() {
                    Log.i(strings.StringDecoder.decode(-229394362043475L), strings.StringDecoder.decode(-229450196618323L));
                    UsbService.sendFrame(IbusCommandHandler.DISPLAY_TEXT_COMMAND, false);
                }
            };

            startupTask = new TimerTask() {
                public void run() {
                    if ((!IbusCommandHandler.flagN0)) {
                        UsbService.sendFrame(IbusCommandHandler.StatusFlags.bitTableB, false);
                    }
                }
            };
            frontTask = new TimerTask() {
                public void run() {
                    if ((IbusCommandHandler.enabledJ1)) {
                        UsbService.sendFrame(IbusCommandHandler.buildTimeMessage(), false);
                    }
                }
            };
            rearTask = new TimerTask() {
                public void run() {
                    if ((IbusCommandHandler.enabledJ1)) {
                        UsbService.sendFrame(IbusCommandHandler.buildDateMessage(), false);
                    }
                }
            };
            // First-run delays are spread between 0 and 2700 ms, so the first sends are mostly
            // offset from one another. An IllegalStateException from one schedule call skips every
            // later call in this block, but the final send after the block still runs.
            try {
                // One-shot with no delay. The wake command goes out on the timer thread, and
                // wakeSent becomes true only after send returns.
                wakeTimer.schedule(wakeTask, 0);
                keepAliveTimer.scheduleAtFixedRate(keepAliveTask, 500, 10000);

                // Query polling needs a listed display mode, no connection and flagS3 clear.
                // Periods are 5 to 10 s.
                if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && (!connected && flagS3 == false)) {
                    if ((pollTimerA != null) && (seatTask != null)) {
                        pollTimerA.scheduleAtFixedRate(seatTask, 2700, 6000);
                    }
                    if ((doorTimer != null) && (doorTask != null)) {
                        doorTimer.scheduleAtFixedRate(doorTask, 800, 5000);
                    }
                    if ((pollTimerC != null) && (windowTask != null)) {
                        pollTimerC.scheduleAtFixedRate(windowTask, 1000, 5000);
                    }
                    if ((refreshTimer2 != null) && (lockTask != null)) {
                        refreshTimer2.scheduleAtFixedRate(lockTask, 1600, 10000);
                    }
                    if ((pollTimerE != null) && (trunkTask != null)) {
                        pollTimerE.scheduleAtFixedRate(trunkTask, 2200, 5000);
                    }
                }
                // Mirroring starts only for the matching active source with the switch on: first
                // after 1.2 s, then every 9 s.
                if (IbusCommandHandler.activeSourceName.equals(strings.StringDecoder.decode(-183846233869395L)) && mirrorEnabled) {
                    mirrorTimer = new Timer();
                    mirrorTask = new TimerTask() {
                        public void run() {
                            UsbService.sendFrame(IbusCommandHandler.PHONE_COMMAND, false);
                        }
                    };
                    mirrorTimer.scheduleAtFixedRate(mirrorTask, 1200, 9000);
                }
                // Each optional task starts only when fileName contains the matching string
                // resource. Otherwise its timer is created but stays idle.
                if (IbusCommandHandler.fileName.contains(MainActivity.resources.getString(R.string.C_spots))) {
                    indicatorTimer.scheduleAtFixedRate(indicatorTask, 1300, 10000);
                }
                if (IbusCommandHandler.fileName.contains(MainActivity.resources.getString(R.string.A_clock))) {
                    clockTimer.scheduleAtFixedRate(sensorTask, 1400, 15000);
                }

                if (IbusCommandHandler.fileName.contains(MainActivity.resources.getString(R.string.C_out))) {
                    outletTimer.scheduleAtFixedRate(outletTask, 700, 60000);
                }
                if (IbusCommandHandler.fileName.contains(MainActivity.resources.getString(R.string.A_allarme))) {
                    alarmTimer.scheduleAtFixedRate(alarmTask, 800, 4000);
                }
                // One-shot after 1 s. The task itself sends nothing while flagN0 is set.
                if (IbusCommandHandler.StatusFlags.enabledState) {
                    speedTimer.schedule(startupTask, 1000);
                }
                // Time and date go out once each, 200 ms apart, and only without a connection.
                // This test does not look at flagS3. Both tasks also send nothing while enabledJ1
                // is false.
                if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && !connected) {
                    frontTimer.schedule(frontTask, 2000);
                    rangeTimer.schedule(rearTask, 2200);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Sent on the calling thread right after scheduling, even when a schedule call above
            // failed.
            UsbService.sendFrame(IbusCommandHandler.DISPLAY_ALT_COMMAND, false);
        } else {
            Log.i(strings.StringDecoder.decode(-183863413738579L), strings.StringDecoder.decode(-183798989229139L));
        }
    }
}
