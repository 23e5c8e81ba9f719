/*
 * Shows car data in gauges, bars and text cells, and keeps repeating bus requests going while the
 * screen is visible. onCreateView picks a layout from IbusCommandHandler.displayMode, and
 * bindViews finds the views, wires their listeners and builds a draggable grid whose order is kept
 * in preferences. onResume applies settings and theme and registers three local broadcast
 * receivers. Once dashboardEnabled is set and USB is connected, it starts the static timers of
 * startTimers and startUsbPolling, whose tasks hand frames to UsbService.sendFrame; onPause and
 * the reset routines stop them through cancelTimers. Static flags such as initDone outlive one
 * instance and block a second start.
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.sysalia.KeyStoreCipher;
import app.sysalia.SecureKeyCipher;
import app.sysalia.SensorHelper;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.ButtonController;
import com.e39.ak.e39ibus.app.CarStatusFlags;
import com.e39.ak.e39ibus.app.LightsIndicatorController;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.TempScale;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import toast.CustomToast;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusReceiver;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import java.util.Objects;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import strings.StringDecoder;
import java.text.DateFormat;
import java.util.Arrays;
import android.app.NotificationChannel;
import android.text.TextUtils;
import java.util.HashMap;
import app.sysalia.NotificationHelper;
import app.sysalia.ChannelFactory;
import android.content.ClipData;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TableRow;
import com.e39.ak.e39ibus.app.UsbService2;
import java.util.Locale;
import app.sysalia.DisplayConfig;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import com.e39.ak.e39ibus.app.SignCheck;
import app.update.LicenseManager;
import app.sysalia.SignatureChecker;
import app.ibus2.IbusCommands;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import java.util.Collections;
import java.util.Set;
import java.util.Calendar;
import java.util.HashSet;
import static strings.StringDecoder.decode;
import com.e39.ak.e39ibus.app.CdChangerController;
import com.e39.ak.e39ibus.app.DspTabsFragment;
import com.e39.ak.e39ibus.app.KeyActionHandler;
import baudRate.DataHolder;
import android.view.DragEvent;

/**
 * Also serves as the click listener for the optional extra buttons and buttonA, which onClick
 * tells apart by view id. The static fields are shared by every instance and by other classes, so
 * a newly created instance finds the timers and flags that an earlier one left behind.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the chosen theme value. applyTheme overwrites it from preferences, and many branches
     * compare it with fixed values to choose between two colour sets. Until applyTheme runs, it
     * keeps its initial value.
     */
    String themeName = strings.StringDecoder.decode(-183704499948627L);
    /**
     * Progress drawable resource id of the current theme, set by applyTheme from its fuelDrawable.
     * While it is still 0, the setProgressDrawable calls that use it fail, and their catch blocks
     * swallow the error.
     */
    int accentColor = 0;

    /**
     * Callback that the hosting activity must implement. onAttach casts the activity to it, and
     * onResume calls onSelected with a fixed value unless MainActivity.currentMode already equals
     * another fixed value.
     */
    public interface OrderCallback{
        void onSelected(String itemClicked);
    }
    /**
     * Each timer below is paired with the task it runs. All are static: startTimers creates them
     * and cancelTimers cancels and purges them. A java.util.Timer cannot be scheduled again after
     * cancel, so each start builds fresh Timer and TimerTask objects instead of rescheduling old
     * ones.
     */
    static Timer wakeTimer;
    static TimerTask wakeTask;
    static Timer mirrorTimer;
    static TimerTask mirrorTask;
    static Timer pollTimerA;
    static TimerTask seatTask;
    static Timer pollTimerC;
    static TimerTask windowTask;
    static Timer refreshTimer3;
    static TimerTask lockTask;
    static Timer pollTimerE;
    static TimerTask trunkTask;
    static Timer indicatorTimer;
    static TimerTask indicatorTask;
    static Timer alarmTimer;
    /**
     * When true, startTimers calls activeTimerFlag.connect() and leaves the five poll tasks
     * unscheduled, and cancelTimers calls stopPolling. resetTrip and the reminder resets then take
     * their background-thread path instead of sending a single frame.
     */
    public static boolean connected;
    static TimerTask alarmTask;
    static Timer statusTimer;
    static TimerTask statusTask;
    /**
     * Counter for startupTimer.onTick, raised by 2 on each tick. It is static, so its value
     * carries over between fragment instances.
     */
    static int progressTicks;
    static CountDownTimer startupCountdown;
    /**
     * ButtonController made fresh in each onCreateView and held statically, so the static timer
     * methods and the background reset threads can reach it. Code that calls it without a null
     * test relies on onCreateView having run first.
     */
    static ButtonController activeTimerFlag;
    static Timer usbPollTimer;
    static TimerTask usbPollTask;
    static Timer clockTimer;
    static TimerTask sensorTask;
    static Timer speedTimer;
    static TimerTask startupTask;
    static Timer frontTimer;
    static TimerTask frontTask;
    public static boolean serviceRunning;
    static Timer rangeTimer;
    static TimerTask rearTask;
    static Timer outletTimer;
    static TimerTask outletTask;
    static Timer keepAliveTimer;
    static TimerTask keepAliveTask;
    public static final String prefKeyOne = strings.StringDecoder.decode(-198822784830547L);
    public static final String prefKeyTwo = strings.StringDecoder.decode(-199003173456979L);
    public static final String prefKeyThree = strings.StringDecoder.decode(-198582266661971L);
    static final String defaultLabel = strings.StringDecoder.decode(-198466302544979L);
    static final String prefKeyFour = strings.StringDecoder.decode(-198676755942483L);
    static final String logTag = MainActivity.class.getSimpleName();
    /**
     * Lets one onPause pass without cancelling the timers. onPause clears it again, but only
     * inside its IbusCommandHandler.isMatchD() branch.
     */
    public static boolean skipPause=false;
    public static boolean alertActive = false;
    /**
     * Chooses between two control styles in bindClickListeners. True shows buttonB, buttonB2 and
     * buttonC wired to onClick. False hides them and puts the same actions on long clicks of
     * labelV, labelU and textRange. applyMinWidths also widens the first cell layout to 160 dp
     * when this is set.
     */
    public static boolean extraButtonsEnabled = false;
    /**
     * Padding string read by applyPadding: its first three separated fields are top, start and
     * end, in dp.
     */
    public static String paddingConfig=strings.StringDecoder.decode(-201575858867283L);
    /**
     * Dimming percentage. applyTheme turns it into an alpha of (100 - dimLevel) / 100 for the
     * progress bars, so 30 gives 0.7.
     */
    public static int dimLevel = 0;
    public static String settingKeyA = strings.StringDecoder.decode(-201494254488659L);
    public static boolean sensorReady = false;
    public static String dashValue = strings.StringDecoder.decode(-201507139390547L);
    public static String modeSetting = strings.StringDecoder.decode(-201545794096211L);
    public static String unitLabel = strings.StringDecoder.decode(-201704707886163L);
    public static String defaultText = strings.StringDecoder.decode(-201717592788051L);
    public static String offLabel = strings.StringDecoder.decode(-201713297820755L);
    public static String tempUnitSetting= strings.StringDecoder.decode(-201756247493715L);
    public static String temperatureUnit = strings.StringDecoder.decode(-201627398474835L);
    public static String dashText = strings.StringDecoder.decode(-201640283376723L);
    public static String distanceSetting = strings.StringDecoder.decode(-201670348147795L);
    public static String distanceLabel = strings.StringDecoder.decode(-201661758213203L);
    public static String settingKeyM=strings.StringDecoder.decode(-201288096058451L);
    public static boolean ambientOn = false;
    public static boolean wasStarted = false;
    /**
     * Full-scale value for the rpm bars. applyValue case 3 and dataReceiver set progress to value
     * * 100 / rpmMax, so 3250 fills half of a 100-step bar. A value of 0 would throw
     * ArithmeticException, which their catch blocks absorb.
     */
    public static int rpmMax = 6500;
    public static boolean alertEnabled = false;
    public static int startDelayMs = 3000;
    /**
     * Divisor for the fuel bars and the reference for the fuelView click handlers: 26 * 100 / 65
     * gives 40. dataReceiver skips its bar update when this is 0.
     */
    public static int fuelTankSize = 65;
    /**
     * Set to true on each run of usbPollTask.
     */
    public static boolean usbPollDone = false;
    /**
     * Guard for startTimers. It is set when the timers start and cleared by cancelTimers, so a
     * second startTimers call before a cancel only logs and returns. onResume and onPause also
     * read it to decide whether to start or cancel.
     */
    public static boolean initDone = false;
    public static boolean wakeSent = false;
    /**
     * Together with restoreTarget, tells onPause whether to call restoreState after cancelling the
     * timers; two fixed restoreTarget values skip it. startUsbPolling also compares restoreTarget
     * to decide which text to send again.
     */
    public static boolean restoreOnResume=false;
    public static String restoreTarget = strings.StringDecoder.decode(-201305275927635L);
    public static boolean isNavEnabled = true;
    public static boolean showAlt = true;
    public static boolean showImages = true;
    public static boolean hideDrag = true;
    public static boolean displayEnabled = true;
    /**
     * Set in loadSettings from a preference. applyValue case 13 shows the raw integer while this
     * is false, or while UsbService2.rawMode is set, and value / 1000 formatted otherwise.
     * onResume picks a flow mode label only while it is true.
     */
    public static boolean dataReady = false;
    static String defaultTitle=strings.StringDecoder.decode(-201343930633299L);
    static boolean overrideSet = false;
    /**
     * timerRunning and darkFlag together pick one of three figures for coolantLabelValue: the
     * accumulated value (timerRunning), an estimate from the current value and a stored factor
     * (darkFlag), or the plain current value (neither). The labelQ0 click in loadSettings cycles
     * them and stores both in preferences.
     */
    static boolean timerRunning = false;
    static boolean darkFlag = false;
    static int reconnectCount = 0;
    static boolean layoutLocked = false;
    /**
     * Set by showWarnings once it has posted a warning notification. onResume starts showWarnings
     * only while this is false, so warnings appear once per process unless nothing was due.
     */
    static boolean startedThread = false;
    /**
     * Read from preferences in onResume. When true, startTimers may schedule mirrorTask and
     * dataReceiver writes the ambient value. When false, onResume and dataReceiver write a fixed
     * text instead.
     */
    static boolean mirrorEnabled = true;
    /**
     * Makes checkReminders run only once per process, from the delayed start in onResume.
     */
    static boolean syncDone = false;
    public static boolean altDisplayState=false;
    private static boolean resumed = false;
    public static boolean debugToggle=false;
    static boolean restartPending = false;
    static boolean syncPending = false;
    /**
     * Master switch for startTimers and startUsbPolling, which do nothing while it is false.
     * onResume sets it two seconds after a resume when carHelper is not ready. No code in this
     * class clears it.
     */
    public static boolean dashboardEnabled = false;
    long lastCheckTime;
    TextView averageValue;
    int counter;
    TextView averageText;
    public LightsIndicatorController appState;
    TextView averageLabel;
    boolean usbReady;
    TextView fuelConsumptionView;
    TextView ambientText;
    Animation blinkAnimation;
    TextView ambientLabelText;
    TextView ambientView;
    TextView distanceView;
    TextView distanceText;
    TextView fuelLabel;
    baudRate.DataHolder dataHolder;
    TextView fuelView;
    TextView coolantLabelUnit;
    TextView avgLabel;
    TextView headerText;
    SharedPreferences prefs;
    TextView headlineText;
    Context appContext;
    TextView avgValueText;
    TextView avgText;
    TextView avgUnitText;
    /**
     * Intent extra keys that dataReceiver looks up for custom grid cells; each key is used only if
     * keys also holds it. applyValue case 16 also checks it for one resource string.
     */
    ArrayList extraKeys = new ArrayList<>();
    TextView coolantLabelValue;
    TextView statusText;
    TextView alertText;
    /**
     * Default grid order. loadDragLayout builds it by joining the resource entry names of the
     * label views in the inflated rows, each followed by the separator. It is the fallback
     * whenever the saved order is missing or empty.
     */
    String lastValue;
    TextView boostText;
    /**
     * values and keys come from loadHistory as parallel lists: the label text at an index in
     * values belongs to the key at the same index in keys. populateGrid, showSelectionDialog, the
     * drag listener and dataReceiver all map between them with indexOf.
     */
    ArrayList values;
    /**
     * Kinds of data seen or shown. populateGrid clears it and adds the key of each custom cell it
     * builds. dataReceiver adds a resource string for each kind of extra it meets, skipping
     * duplicates.
     */
    ArrayList history = new ArrayList<>();
    TextClock clockView;
    ImageView iconLeft;
    ImageView iconCenter;
    TableLayout gaugeTable;
    ImageView iconLeft2;
    private SecureKeyCipher stateSource;
    ProgressBar fuelBar;
    private KeyStoreCipher keyStore;
    ProgressBar coolantBar;
    ProgressBar alertBar;
    TextView boostValue;
    ProgressBar gauge3;
    private OrderCallback listener;
    TextView ampsText;
    ProgressBar auxProgressBar;
    TextView coolantValue;
    ProgressBar boostBar;
    TextView clockLabel;
    ProgressBar barOne;
    TextView fuelGaugeValue;
    ProgressBar auxProgressBar2;
    TextView fuelText;
    ProgressBar avgBar;
    Timer pollTimer;
    TextView baroText;
    RelativeLayout leftPanel;
    TimerTask pollTask;
    Timer refreshTimer;
    TextView airView;
    RelativeLayout bottomPanel;
    CustomToast dataSink;
    TimerTask refreshTask;
    TextView airView2;
    Button leftButton;
    /**
     * Tags chosen in a string-set preference, refilled in onResume. applyValue updates a view only
     * when its tag is present, while dataReceiver skips a value when its tag is present. So each
     * value has one writer, depending on the selection.
     */
    ArrayList activeTags = new ArrayList<>();
    Timer flashTimer;
    TextView airView3;
    Button rightButton;
    ArrayList groups;
    TimerTask flashTask;
    TextView airView4;
    ImageView statusIcon;
    TextView airView5;
    Button upButton;
    TextView airView6;
    Button downButton;
    TextView airView7;
    ImageView warningIcon;
    TextView clockText;
    ImageView lightIcon;
    TextView clockHoursValue;
    boolean hasChanged;
    TextView clockSecondsValue;
    TextView headerView;
    TextView clockLabel2;
    TextView countText;
    TextView fuelView2;
    TextView textRange;
    /**
     * Created once per instance in onCreateView. onResume uses its ready flag to choose between
     * the delayed start and an immediate start, and calls start() on the delayed path.
     */
    SensorHelper carHelper;
    TextView fuelBarLabel;
    final String keyPrimary = strings.StringDecoder.decode(-181389512576083L);
    final String keyExtra = strings.StringDecoder.decode(-181312203164755L);
    final String colorKeyA = strings.StringDecoder.decode(-181337972968531L);
    final String colorKeyB = strings.StringDecoder.decode(-180964310813779L);
    final String keySecondary = strings.StringDecoder.decode(-180899886304339L);
    final String keyTertiary = strings.StringDecoder.decode(-181101749767251L);
    final String keyOption = strings.StringDecoder.decode(-181037325257811L);
    final String keyPrefix = strings.StringDecoder.decode(-183987967790163L);
    /**
     * When true, the average slot shows IbusCommandHandler.retryCount instead of the gauge value,
     * and applyValue case 23 and dataReceiver skip updateGauge. loadSettings restores it from
     * preferences and the avgText click toggles it.
     */
    boolean isBusy = false;
    public static boolean pendingUpdate = false;
    long lastSentTime = 0L;
    int counterA = 0;
    ArrayList itemList = new ArrayList<>();
    ArrayList cellLayouts = new ArrayList<>();
    ArrayList keys = new ArrayList<>();
    long lastUpdateTime = 0L;
    int counterB = 0;
    boolean hasTankReading = false;
    /**
     * hasFuelReading and hasConsumptionReading form a three-state alert mode: none, consumption or
     * fuel. The mode is stored in preferences and cycled by alertModeText. applyValue and
     * dataReceiver use the two flags to decide which formula writes fuelConsumptionView.
     */
    boolean hasFuelReading = false;
    boolean hasConsumptionReading = false;
    boolean warningShown = false;
    /**
     * isActive and altModeActive choose the fuel slot mode. isActive shows two bar readings,
     * altModeActive shows the speed value with colour steps, and neither shows the default text. A
     * clockText click leaves at most one of them true, and bindViews restores both from
     * preferences.
     */
    boolean isActive = false;
    boolean altModeActive = false;
    boolean boostModeOn = false;
    boolean boostPeak = false;
    boolean pendingRefresh = false;
    int updateCount = 0;
    /**
     * Prefix of the preference key that stores the grid order. The full key is this prefix, a
     * fixed middle part and the current displayMode, so each display mode keeps its own order.
     */
    String ignitionOn = strings.StringDecoder.decode(-183910658378835L);
    /**
     * Preference key under which timerRunning is stored.
     */
    String lastSeen = strings.StringDecoder.decode(-184112521841747L);
    /**
     * Label TextViews of the grid, parallel by index with cellLayouts, which holds each label's
     * value layout. populateGrid and dataReceiver depend on the indexes matching, so every
     * addition must go to both lists together.
     */
    ArrayList cellViews = new ArrayList<>();
    boolean backgroundSet = false;
    boolean layoutDirty = false;
    TextView boostView = null;
    /**
     * Read from preferences in bindViews. updateGauge recolours only when this is true,
     * populateGrid widens the gap before the second label column, and applyPadding takes 5 dp off
     * the start padding.
     */
    boolean visibleFlag = true;
    boolean panelForced = false;
    boolean wasPaused = false;
    boolean firstRun = true;
    /**
     * Read from preferences in bindViews. When true, alarms and theme changes swap progress
     * drawables; when false, they recolour the text instead.
     */
    boolean animated = true;
    int itemLimit = 36;
    long delayMs = 100L;
    boolean delayedStart = false;
    int retryCounter = 0;

    // Fills the startup progress bar, then shows the "off" state and hides the bar.
    CountDownTimer startupTimer = new CountDownTimer(TempScale.computeSpeedLimit() * 1000, 2000L) {
        // At the end of the countdown the fuel slot switches to its finished look. altDisplayState
        // is set, and on the UI thread the bar is filled, the icon and text are replaced, and
        // IbusCommandHandler.labelO gets the same text. The bar and text are left alone while
        // isActive or altModeActive is set, because those modes own the slot.
        @Override
        public void onFinish() {
            try {
                altDisplayState = true;
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if( fuelBar != null && !isActive && !altModeActive) {
                                    fuelBar.setProgress(100);
                                }
                                if(iconLeft != null) {
                                    iconLeft.setImageResource(2131231313);
                                }
                                if(fuelText != null && !isActive && !altModeActive) {
                                    if(animated) {
                                        fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, accentColor));
                                    }
                                    if (themeName.equals(strings.StringDecoder.decode(-229261218057299L))){
                                        fuelText.setTextColor(getResources().getColor(2131099695));
                                    }else{
                                        fuelText.setTextColor(getResources().getColor(2131100473));
                                    }
                                    fuelText.setText(getResources().getString(2131951911));
                                    fuelText.setTypeface(null, Typeface.NORMAL);
                                    IbusCommandHandler.labelO= getResources().getString(2131951911);

                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    //Hide old progress bar after 5 seconds
                    Thread.sleep(5000L);
                    // The Thread.sleep above blocks whichever thread runs onFinish for five
                    // seconds; onResume calls onFinish from a thread of its own. The bar is hidden
                    // only if the slot is still in the default mode when the pause ends.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(fuelBar != null && !isActive && !altModeActive) {
                                        fuelBar.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs every two seconds during the countdown and moves the bar from 50 toward 100.
        @Override
        public void onTick(long millisUntilDone) {
            try {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int ticks = progressTicks += 2;
                                if(fuelBar != null && !isActive && !altModeActive) {

                                    // Progress is ticks * 100 / limit / 2 + 50 in integer steps,
                                    // where limit is TempScale.computeSpeedLimit() in seconds.
                                    // With limit 10, the first tick gives 2*100/10/2+50 = 60 and
                                    // the fifth gives 100. A limit of 0 throws
                                    // ArithmeticException, which the empty catch absorbs.
                                    fuelBar.setProgress(ticks * 100 / TempScale.computeSpeedLimit() / 2 + 50);
                                }
                            } catch (Exception e) {
                            }

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared by blinkTimer and fadeTimer to remember which of two colours was shown last. If both
     * timers run at once, each flips it for the other.
     */
    boolean blinkState = false;
    /**
     * Blinks the fuel slot for ten seconds. Every 500 ms tick swaps the icon and the text colour
     * or drawable, about 20 swaps in all. onFinish then leaves the alarm look in place.
     */
    CountDownTimer blinkTimer = new CountDownTimer(10000L, 500L) {
        @Override
        public void onFinish() {
            try {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Ends in the same look that onTick shows when blinkState is
                                // false.
                                if (iconLeft != null) {
                                    iconLeft.setImageResource(2131231385);
                                }
                                if(fuelText != null && !isActive && !altModeActive) {
                                    if (themeName.equals(strings.StringDecoder.decode(-232271990131795L))){
                                        fuelText.setTextColor(getResources().getColor(2131099714));
                                    }else{
                                        fuelText.setTextColor(getResources().getColor(2131100453));
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Alternates between two looks: when blinkState is true the normal
                                // look returns and the flag clears; otherwise the alarm look is
                                // applied and the flag sets.
                                if (blinkState) {
                                    if (iconLeft != null) {
                                        iconLeft.setImageResource(2131231313);
                                    }
                                    if(fuelText !=null && !isActive && !altModeActive) {
                                        if (themeName.equals(strings.StringDecoder.decode(-232383659281491L))){
                                            fuelText.setTextColor(getResources().getColor(2131099695));
                                        }else{
                                            fuelText.setTextColor(getResources().getColor(2131100473));
                                        }
                                    }
                                    blinkState = false;

                                } else {
                                    if (iconLeft != null) {
                                        iconLeft.setImageResource(2131231385);

                                    }
                                    if(fuelText !=null && !isActive && !altModeActive) {
                                        if (themeName.equals(strings.StringDecoder.decode(-232392249216083L))){
                                            if(animated) {
                                                fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231285));
                                            }else{
                                                fuelText.setTextColor(getResources().getColor(2131100474));
                                            }
                                        }else{
                                            if(animated) {
                                                fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231283));
                                            }else{
                                                fuelText.setTextColor(getResources().getColor(2131100453));
                                            }
                                        }
                                    }
                                    blinkState = true;
                                }
                            } catch (Exception e) {
                            }

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Flashes coolantValue and clockLabel between two colours every 500 ms for five seconds.
     * onFinish then restores the first colour and clears blinkState. If either view is missing,
     * the ticks change nothing.
     */
    CountDownTimer fadeTimer = new CountDownTimer(5000L, 500L) {
        @Override
        public void onFinish() {
            try {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                blinkState = false;
                                if(coolantValue != null && clockLabel != null) {
                                    coolantValue.setTextColor(getResources().getColor(2131100473));
                                    clockLabel.setTextColor(getResources().getColor(2131100473));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(coolantValue != null && clockLabel !=null) {
                                try {
                                    // The same blinkState flag decides the colour, so a running
                                    // blinkTimer changes which colour comes next.
                                    if (blinkState == false) {
                                        coolantValue.setTextColor(getResources().getColor(2131100453));
                                        clockLabel.setTextColor(getResources().getColor(2131100453));
                                        blinkState = true;

                                    } else {
                                        coolantValue.setTextColor(getResources().getColor(2131100473));
                                        clockLabel.setTextColor(getResources().getColor(2131100473));
                                        blinkState = false;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    boolean blinking = false;
    boolean dimmed = false;
    CharSequence channelName = strings.StringDecoder.decode(-184164061449299L);
    int dragMode = 0;
    int dragStartY = 0;
    int dragOffset = 0;
    boolean dragging = false;
    View draggedView = null;
    int selectedIndex = -1;
    long lastTouchTime = 0L;

    /**
     * Listens for two actions. The first refreshes the car status icons and the side panel; the
     * second reapplies the lights display. Both act only while the fragment is added and the pager
     * shows tab 0, and both post their work to the UI thread.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isAdded()) {
                    if (intent.getAction().equals(strings.StringDecoder.decode(-10312375241811L))) {
                        if (getActivity() != null) {
                            if (MainTabsFragment.viewPager.getCurrentItem() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            try {
                                                CarStatusFlags.updateIcons(getView());
                                                View view = leftPanel;
                                                ImageView settings = (ImageView) getView().findViewById(2131296331);
                                                // The panel shows when showAlt is set and either the
                                                // settings icon is not visible or panelForced is
                                                // true. Otherwise it is removed and
                                                // IbusCommandHandler.isFlagTwo is restored from
                                                // preferences. With hideDrag set, the panel is left
                                                // untouched.
                                                if (view != null && !hideDrag) {
                                                    if (showAlt && (settings.getVisibility() != View.VISIBLE || panelForced == true)) {
                                                        IbusCommandHandler.isFlagTwo = false;
                                                        view.setVisibility(View.VISIBLE);
                                                        view.setVisibility(View.VISIBLE);
                                                    } else {
                                                        IbusCommandHandler.isFlagTwo = prefs.getBoolean(getString(2131952231), false);
                                                        view.setVisibility(View.GONE);
                                                    }
                                                }
                                            } catch(Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    }
                    // The second action is ignored when the intent carries a certain extra.
                    // Otherwise applyLights gets false when either of two other extras is present,
                    // and true when neither is.
                    if (intent.getAction().equals(strings.StringDecoder.decode(-233401566530643L))
                            && !intent.hasExtra(strings.StringDecoder.decode(-233547595418707L))) {
                        if (getActivity() != null) {
                            if (MainTabsFragment.viewPager.getCurrentItem() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            if (intent.hasExtra(strings.StringDecoder.decode(-234806020836435L)) || intent.hasExtra(strings.StringDecoder.decode(-234977819528275L))) {
                                                appState.applyLights(getActivity(), getView(), false);
                                            } else {
                                                appState.applyLights(getActivity(), getView(), true);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }


        }

    };


    /**
     * Set by startUsbPolling and cleared by stopUsbPolling. onResume checks it so that polling is
     * started only once.
     */
    public static boolean usbPollActive = false;
    /**
     * When true, startTimers neither creates nor schedules the five poll timers, even in display
     * modes 0, 2, 4 and 5.
     */
    static boolean flagS3 = false;
    TextView coolantTemp;
    TextView coolantLabel;
    TextView airTemp;
    TextView fuelValue;
    TextView consumption;
    TextView consumptionLabel;
    ArrayList cells;
    TableLayout cellsTable;
    ImageView iconRight;
    ProgressBar consumptionBar;
    ProgressBar rangeBar;
    ProgressBar batteryBar;
    ProgressBar sumpBar;
    TextView boostLabel;
    TextView rangeValue;
    TextView rangeLabel;
    TextView batteryVoltage;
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
    long lastTime = 0;
    int count = 0;
    ArrayList historyList = new ArrayList<>();
    TextView cellDetail = null;
    boolean flagH = false;
    boolean flagI = false;
    /**
     * Handles the six actions registered in onResume by starting one BroadcastUpdateTask thread
     * per intent.
     */
    private final BroadcastReceiver usbStatusReceiver = new DataReceiver(this);
    float touchX = 0;
    float lastValue2 = 0;
    /**
     * colorOff is the text colour resource for normal gauge values and is set by applyTheme.
     * barDrawable is also set there, but nothing in this class reads it.
     */
    int colorOff = 0;
    int barDrawable = 0;

    /**
     * usbPollActive is cleared first so that onResume may start polling again. The timer is
     * cancelled and purged, but the field keeps the dead Timer until startUsbPolling replaces it.
     * With no timer, the call only clears the flag.
     */
    public static void stopUsbPolling() {
        usbPollActive = false;
        if ((usbPollTimer != null)) {
            try {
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

    /**
     * Posts a notification with the given text and plays an alert sound, but only while
     * displayEnabled is set. id 20 marks the launch intent with an extra and uses the preferences
     * icon; other ids use the warning icon, and ids 2 and 3 also set flagH or flagI. Posting the
     * same id again replaces the earlier notification. Any exception is swallowed, including one
     * from a null activity after detach.
     */
    @SuppressLint("RestrictedApi")
    final void showNotification(String text, int id) {
        try {
            if (displayEnabled) {
                // Prepare intent which is triggered if the user taps the notification
                Intent notificationIntent = new Intent(getContext(), getActivity().getClass());
                if (id == 20) {
                    notificationIntent.putExtra(strings.StringDecoder.decode(-206789949164627L), true);
                }

                // With FLAG_UPDATE_CURRENT and request code 0, every notification here shares one
                // PendingIntent, and each call replaces its extras with the latest ones.
                @SuppressLint("UnspecifiedImmutableFlag") PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // biuld notification

                String NOTIFICATION_CHANNEL_ID = strings.StringDecoder.decode(-207245215698003L);
                // The channel id comes from the same encoded constant that
                // createNotificationChannel2 uses, so on API 26 and later the notification goes to
                // that channel.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), NOTIFICATION_CHANNEL_ID);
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
                if (id == 20) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), android.R.drawable.ic_menu_preferences));
                } else {
                    builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), android.R.drawable.stat_sys_warning));
                }
                // build and send notification
                NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(NotificationManager.class);
                // flagH and flagI record that notification 2 or 3 was posted; this method only
                // sets them.
                if (id == 2) {
                    flagH = true;
                } else if (id == 3) {
                    flagI = true;
                }
                if (mNotificationManager != null) {
                    mNotificationManager.notify(id, builder.build());
                }
                // sound alert
                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.alert_all);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * TranslateAnimation takes fromX, toX, fromY and toY, each relative to the view's own size.
     * Here only Y changes, from one view height below the resting place back to it, over five
     * seconds. AccelerateInterpolator(1) makes the speed grow with the square of the elapsed time.
     */
    final Animation slideToRight() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(5000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    /**
     * Moves the view from one view width to the right back to its resting place over five seconds;
     * Y stays the same.
     */
    final Animation slideFromRight() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(5000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    /**
     * Reads one boolean from the default shared preferences, false when unset. While it is true,
     * onPause keeps the timers running.
     */
    public static boolean isEnabledInPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(strings.StringDecoder.decode(-184202716154963L), false);

    }

    /**
     * Moves the view from its resting place to one view width to the left over three seconds.
     */
    final Animation slideToLeft() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(3000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    /**
     * Moves the view from its resting place up by one view height over three seconds; X stays the
     * same.
     */
    final Animation slideUp() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(3000);  // animation duration
        animation.setInterpolator(new AccelerateInterpolator(1));
        return animation;
    }

    /**
     * Broadcasts the latest IbusCommandHandler.counterTwo and counterOne on two local actions,
     * each only when it is non-zero. onResume calls it once, so receivers get the last values
     * right after a resume. The -500 that dataReceiver stores in counterTwo for an unreadable
     * value is non-zero and is therefore sent.
     */
    private void broadcastDataValues() {
        int temperature = IbusCommandHandler.counterTwo;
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

    /**
     * Writes a value into a text view and its bar and, when visibleFlag is set, colours them by
     * range. Values from -100 to 1000 are shown. Below IbusCommandHandler.lowerLimit the text
     * turns bold with the low alert drawable or blue text. Above upperLimit it turns bold with the
     * high alert look, and playAlertSound runs. Otherwise the theme look returns. With limits 60
     * and 110, 120 is high and 80 is normal. textView2 is the unit label.
     */
    final void updateGauge(int value, final TextView textView, final TextView textView2, final ProgressBar bar) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if ((value <= 1000 && value >= -100)) {
                                                        showTextOnUi(textView, String.valueOf(value));
                                                        bar.setProgress(value);
                                                        if (visibleFlag && getContext() != null) {
                                                            if (value < IbusCommandHandler.lowerLimit) {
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

                                                            } else if (value > IbusCommandHandler.upperLimit) {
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
                                                                playAlertSound();
                                                            } else {
                                                                // The normal range restores accentColor and
                                                                // colorOff, so applyTheme must have run first.
                                                                // Before that both are 0, and the lookup fails into
                                                                // the catch below, which only logs.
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
                                                        // Values out of range, including the -500 that
                                                        // dataReceiver uses for unreadable input, show a
                                                        // fixed text and leave the bar where it was.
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

    /**
     * Starts a task that repeats every two seconds, only when none is running (pollTimer is null);
     * stopTimer cancels it and clears the field. Each run reads a temperature, formats it, reads
     * DataHolder's value and writes both into the mainstatus text on the UI thread. When the
     * fragment is no longer added, the task stops its own timer.
     */
    private void startRefreshTimer() {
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
                            // Only readings strictly between 0 and 150 are shown; others give a
                            // fixed text. For one temperatureUnit value the reading is converted
                            // as r * 1.8 + 32 before rounding, so 20.0 becomes 68.
                            if ((reading > 0.0f && reading < 150.0f)) {
                                temperature = (Math.round((temperatureUnit.equals(strings.StringDecoder.decode(-181758879763539L))) ? reading * 1.8f + 32f : reading)) + strings.StringDecoder.decode(-181909203618899L) + dashText;

                            } else {
                                temperature = text;
                            }
                            int result = 0;
                            if (dataHolder == null) {
                                dataHolder = new baudRate.DataHolder();
                            }
                            result = dataHolder.getValue();

                            // Positive results are rounded and given a fixed suffix; 0 or less
                            // shows a fixed text.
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
                            stopTimer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Fixed-rate scheduling with no delay: the first run happens at once, then every 2000
            // ms, and late runs are caught up.
            pollTimer.scheduleAtFixedRate(pollTask, 0, 2000);
        }
    }

    /**
     * Replaces any running USB poll with a new timer whose task first runs after 1.3 s and then
     * every 6 s. Does nothing until dashboardEnabled is set. Each run marks usbPollDone. If no bus
     * status update arrived in the last two seconds, it sends a source frame again; otherwise it
     * refreshes the text chosen by restoreTarget.
     */
    public static void startUsbPolling() {
        if ((dashboardEnabled)) {
            stopUsbPolling();
            usbPollTimer = new Timer();
            usbPollActive = true;
            usbPollTask = new TimerTask() {
                public void run() {
                    usbPollDone = true;
                    // activeSourceName decides which of the two source frames is sent.
                    if (System.currentTimeMillis() > IbusCommandHandler.StatusFlags.lastUpdateMillis + 2000) {
                        if (!IbusCommandHandler.activeSourceName.equals(strings.StringDecoder.decode(-232289170000979L))) {
                            UsbService.sendFrame(IbusCommandHandler.RADIO_COMMAND, false);
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.CLEAR_COMMAND, false);
                        }
                    } else {
                        // Nothing is sent while IbusReceiver.busy is set, or while
                        // PdcFragment.keepAliveActive and IbusCommandHandler.bleOn are both set.
                        if ((!IbusReceiver.busy && !(PdcFragment.keepAliveActive && IbusCommandHandler.bleOn))) {
                            if ((Objects.equals(restoreTarget, strings.StringDecoder.decode(-232310644837459L)))) {
                                int counterTwo = IbusCommandHandler.counterTwo;
                                // -500 marks an unreadable value in counterTwo (see dataReceiver),
                                // so 0 is sent in its place.
                                if((counterTwo != -500))
                                {
                                    IbusCommandHandler.sendTextMessage(counterTwo);
                                }else {
                                    IbusCommandHandler.sendTextMessage(0);
                                }
                            }
                            // A second restoreTarget value refreshes through showVolumeOnScreen
                            // with tempLastRaw instead.
                            if ((Objects.equals(restoreTarget, strings.StringDecoder.decode(-232482443529299L)))) {
                                IbusCommandHandler.showVolumeOnScreen(IbusCommandHandler.tempLastRaw);

                            }
                        }
                    }

                }
            };

            try {
                usbPollTimer.scheduleAtFixedRate(usbPollTask, 1300, 6000);
            } catch (NullPointerException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates and schedules the static bus timers once per start. It proceeds only when
     * dashboardEnabled is set and initDone is clear, and it sets initDone, so repeated calls from
     * onResume, resetTrip or the reminder threads do nothing until cancelTimers clears it. Which
     * tasks run depends on displayMode, connected, flagS3, the source name and which resource
     * strings IbusCommandHandler.fileName contains.
     */
    public static void startTimers() {
        if ((dashboardEnabled && !initDone)) {
            initDone = true;
            Log.i(strings.StringDecoder.decode(-183725974785107L), strings.StringDecoder.decode(-183661550275667L));
            // The five poll timers exist only in display modes 0, 2, 4 and 5 with flagS3 clear,
            // and cancelTimers uses the same mode test. In connected mode they are still created,
            // but activeTimerFlag.connect() runs instead of their scheduling.
            if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && flagS3 == false) {
                pollTimerA = new Timer();
                statusTimer = new Timer();
                pollTimerC = new Timer();
                refreshTimer3 = new Timer();
                pollTimerE = new Timer();
                if ((connected)) {
                    if ((activeTimerFlag != null)) {
                        activeTimerFlag.connect();
                    }
                }
            }

            // These nine timers are created in every mode, so cancelTimers can cancel them without
            // a mode test.
            wakeTimer = new Timer();
            indicatorTimer = new Timer();
            alarmTimer = new Timer();
            clockTimer = new Timer();
            frontTimer = new Timer();
            rangeTimer = new Timer();
            outletTimer = new Timer();
            speedTimer = new Timer();
            keepAliveTimer = new Timer();
            // wakeTask runs once at start and records in wakeSent that its frame went out.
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
                statusTask = new TimerTask() {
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
            // indicatorTask, alarmTask and sensorTask are always created, but each is scheduled
            // only when fileName contains its resource string.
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

            // startupTask, frontTask and rearTask check their flags (flagN0, enabledJ1) when they
            // run, not when they are scheduled.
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
            try {
                // Start offsets and periods in ms: keepAlive 500/10000; the poll tasks 2700/6000,
                // 800/5000, 1000/5000, 1600/10000 and 2200/5000; mirror 1200/9000; indicator
                // 1300/10000; clock 1400/15000; outlet 700/60000; alarm 800/4000. The offsets
                // spread the first frames over about three seconds. startupTask, frontTask and
                // rearTask run only once.
                wakeTimer.schedule(wakeTask, 0);
                keepAliveTimer.scheduleAtFixedRate(keepAliveTask, 500, 10000);

                // Scheduling also requires connected to be false. In connected mode, only
                // activeTimerFlag.connect() ran above.
                if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && (!connected && flagS3 == false)) {
                    if ((pollTimerA != null) && (seatTask != null)) {
                        pollTimerA.scheduleAtFixedRate(seatTask, 2700, 6000);
                    }
                    if ((statusTimer != null) && (statusTask != null)) {
                        statusTimer.scheduleAtFixedRate(statusTask, 800, 5000);
                    }
                    if ((pollTimerC != null) && (windowTask != null)) {
                        pollTimerC.scheduleAtFixedRate(windowTask, 1000, 5000);
                    }
                    if ((refreshTimer3 != null) && (lockTask != null)) {
                        refreshTimer3.scheduleAtFixedRate(lockTask, 1600, 10000);
                    }
                    if ((pollTimerE != null) && (trunkTask != null)) {
                        pollTimerE.scheduleAtFixedRate(trunkTask, 2200, 5000);
                    }
                }
                // mirrorTimer is created only here, when the source name matches and mirrorEnabled
                // is set. That is why cancelTimers tests it for null.
                if (IbusCommandHandler.activeSourceName.equals(strings.StringDecoder.decode(-183846233869395L)) && mirrorEnabled) {
                    mirrorTimer = new Timer();
                    mirrorTask = new TimerTask() {
                        public void run() {
                            UsbService.sendFrame(IbusCommandHandler.PHONE_COMMAND, false);
                        }
                    };
                    mirrorTimer.scheduleAtFixedRate(mirrorTask, 1200, 9000);
                }
                // fileName is compared with localized strings from MainActivity.resources, which
                // must already be set.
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
                if (IbusCommandHandler.StatusFlags.enabledState) {
                    speedTimer.schedule(startupTask, 1000);
                }
                if ((IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) && !connected) {
                    frontTimer.schedule(frontTask, 2000);
                    rangeTimer.schedule(rearTask, 2200);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Runs on the caller's thread right after scheduling. An IllegalStateException during
            // scheduling is logged and does not prevent it.
            UsbService.sendFrame(IbusCommandHandler.DISPLAY_ALT_COMMAND, false);
        } else {
            Log.i(strings.StringDecoder.decode(-183863413738579L), strings.StringDecoder.decode(-183798989229139L));
        }
    }
	/**
	 * keepModeTimers keeps the five mode poll timers running through cancelTimers. timersLocked
	 * makes cancelTimers do nothing at all, which leaves initDone set, so startTimers stays
	 * blocked as well.
	 */
	static boolean keepModeTimers = false;
	static boolean timersLocked = false;
	TextView distanceUnitText;
	TextView airText;
	TextView speedUnitText;
	TextView captionText;
	TextView rangeUnitText;
	TextView switchStatusText;
	TextView fuelUnitText;
	TextView messageText;
	TextView optionValue;
	TextView speedText;
	TextView outsideText;
	TextView consumptionUnitText;
	TextView infoText;
	TextView airValueText;
	TextView clockValue;
	TextView dateText;
	ProgressBar engineTempBar;
	TextView consumptionText;
	TextView voltageText;
	TextView rangeText;
	TextView oilText;
	TimerTask blinkTask;
	Button mainButton;
	TextView switchVal;
	Button middleButton;
	TextView infoUnitText;
	TextView statusUnitText;
	ImageView iconView;
	TextView mainValueText;
	TextView auxUnitText;
	TextView mainUnitText;
	TextView auxValueText;
	ArrayList entries = new ArrayList<>();

	/**
	 * Clears pollTimer so that the null test in startRefreshTimer lets it build a new one. Does
	 * nothing when no poll is running.
	 */
	private void stopTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}
	}

	/**
	 * Stops everything that startTimers and startUsbPolling started, unless timersLocked is set.
	 * The timers are cancelled one after another inside one try. If any of them is null, as when
	 * startTimers never ran, the NullPointerException ends the sequence at that timer and the
	 * later ones stay as they were.
	 */
	public static void cancelTimers() {
		if (!timersLocked) {
			// initDone is cleared first so that a later startTimers call can run again.
			initDone = false;
			stopUsbPolling();
			try {
				Log.i(StringDecoder.decode(-184670867590227L), StringDecoder.decode(-184606443080787L));
				int mode = IbusCommandHandler.displayMode;
				// these timers only run in the display modes 0, 2, 4 and 5
				if ((mode == 0 || mode == 2 || mode == 4 || mode == 5) && !keepModeTimers) {
					// Failures here have their own catch, so the common timers below are still
					// cancelled.
					try {
						pollTimerA.cancel();
						pollTimerA.purge();
						pollTimerC.cancel();
						pollTimerC.purge();
						refreshTimer3.cancel();
						refreshTimer3.purge();
						statusTimer.cancel();
						statusTimer.purge();
						pollTimerE.cancel();
						pollTimerE.purge();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
					// In connected mode polling was handed to activeTimerFlag, so it is told to
					// stop.
					try {
						if (connected)
							activeTimerFlag.stopPolling();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
				}
				clockTimer.cancel();
				clockTimer.purge();
				wakeTimer.cancel();
				wakeTimer.purge();
				indicatorTimer.cancel();
				indicatorTimer.purge();
				rangeTimer.cancel();
				rangeTimer.purge();
				alarmTimer.cancel();
				alarmTimer.purge();
				frontTimer.cancel();
				frontTimer.purge();
				outletTimer.cancel();
				outletTimer.purge();
				speedTimer.cancel();
				speedTimer.purge();
				keepAliveTimer.cancel();
				keepAliveTimer.purge();
				if (mirrorTimer != null) {
					mirrorTimer.cancel();
					mirrorTimer.purge();
				}
			} catch (NullPointerException | IllegalStateException npe) {
				npe.printStackTrace();
			}
		}
	}

	/**
	 * Sets text on the UI thread from any thread and logs the text with the view's resource entry
	 * name. Does nothing for a null view, or when the fragment is not added or has no activity at
	 * call time. Views created in code have no id, so getResourceEntryName throws
	 * NotFoundException and only the text is logged.
	 */
	public void showTextOnUi(final TextView textView, final String text) {
		if (textView != null && isAdded() && getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						textView.setText(text);
						try {
							Log.i(StringDecoder.decode(-187411056725075L), StringDecoder.decode(-187449711430739L) + text
									+ StringDecoder.decode(-187376696986707L)
									+ getResources().getResourceEntryName(textView.getId()));
						} catch (Resources.NotFoundException error) {
							Log.i(StringDecoder.decode(-187003034831955L), StringDecoder.decode(-186921430453331L) + text);
						}
					} catch (Exception pe) {
						pe.printStackTrace();
					}
				}
			});
	}

	/**
	 * Offers grid entries that are not in options for adding. Position 0 restores the default
	 * order in lastValue. Any other position appends the chosen entry's name to options and saves
	 * the result as the order for the current displayMode. Shown labels and stored names are kept
	 * in parallel lists, items1 and itemData, so a position maps to a name. With options a and b
	 * and a hidden cell c labelled C, the dialog lists the fixed first text and C, and picking C
	 * saves a, b, c.
	 */
	void showSelectionDialog(final String[] options) {
		AlertDialog.Builder d1 = new AlertDialog.Builder(getActivity());
		StringBuilder optionsSb = new StringBuilder(),
				myValSb = new StringBuilder();
		lastValue.split(StringDecoder.decode(-196147020205139L));
		// collect the cells that are not among the given options
		for (int i = 0; i < cellViews.size(); i++) {
			StringDecoder.decode(-196172790008915L);
			Log.i(StringDecoder.decode(-196159905107027L), ((TextView) cellViews.get(i)).getText()
					.toString());
			// A cell counts as shown when its resource entry name equals one of the options. Cells
			// without an id are never offered by this loop.
			boolean shown = false;
			for (String option : options) {
				if (((TextView) cellViews.get(i)).getId() != -1 && getResources()
						.getResourceEntryName(((TextView) cellViews.get(i))
								.getId()).equals(option)) {
					shown = true;
					break;
				}
			}
			if (!shown) {
				Log.e(StringDecoder.decode(-195833487592531L), ((TextView) cellViews.get(i)).getText()
						.toString());
				if (((TextView) cellViews.get(i)).getId() != -1) {
					optionsSb.append(((TextView) cellViews.get(i))
							.getText());
					optionsSb.append(StringDecoder.decode(-195932271840339L));
					myValSb.append(getResources().getResourceEntryName(
							((TextView) cellViews.get(i)).getId()));
					myValSb.append(StringDecoder.decode(-195923681905747L));
				}
			}
		}
		String[] items1;
		// The last character is dropped before splitting. Slot 0 of items1 is left for the fixed
		// first entry, which is filled in after the merge below.
		if (optionsSb.length() > 0) {
			optionsSb.deleteCharAt(optionsSb.length() - 1);
			String[] array = optionsSb.toString().split(StringDecoder.decode(-195932271840339L));
			items1 = new String[array.length + 1];
			// slot 0 is kept for the "stop" entry
			for (int i = 0; i < array.length; i++) {
				items1[i + 1] = array[i];
			}
		} else {
			items1 = new String[1];
		}
		ArrayList itemData = new ArrayList<>(Arrays.asList(myValSb.toString().split(StringDecoder.decode(-195923681905747L))));
		// An empty builder splits into one empty string. Removing it keeps itemData the same
		// length as items1 before the fixed first entry goes in at 0.
		if (((String) itemData.get(0)).isEmpty()) itemData.remove(0);
		itemData.add(0, getString(2131953138));
		// Custom entries from loadHistory that are not already in options are appended to both the
		// shown list and the stored list, so both grow by the same count.
		if (values.size() > 0) {
			Log.e(StringDecoder.decode(-195966631578707L), values.size() + StringDecoder.decode(-195880732232787L) + values);
			ArrayList originalList = new ArrayList<>(values);
			for (String option : options) {
				Log.i(StringDecoder.decode(-195872142298195L), option);
				originalList.remove(option);
			}
			ArrayList optList = new ArrayList<>();
			optList.addAll(Arrays.asList(items1));
			optList.addAll(originalList);
			items1 = Arrays.copyOf(optList.toArray(), optList.size(), String[].class);
			itemData.addAll(originalList);
			Log.e(StringDecoder.decode(-196606581705811L), originalList.size() + StringDecoder.decode(-196658121313363L) + originalList);
		}
		// Slot 0 shows the same fixed text that itemData holds at index 0, so both lists agree at
		// position 0.
		items1[0] = getString(2131953138);
		final String[] array = Arrays.copyOf(itemData.toArray(), itemData.size(), String[].class);
		// Index 0 is preselected. The listener dismisses the dialog at once, so one tap both
		// selects an entry and acts on it.
		d1.setSingleChoiceItems(items1, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						Log.i(StringDecoder.decode(-178812532198483L), array[position]);
						dialog.dismiss();
						itemList = new ArrayList<>();
						// Position 0 writes lastValue back as the saved order and rebuilds the
						// grid from it.
						if (position == 0) {
							prefs.edit().putString(ignitionOn + StringDecoder.decode(-178864071806035L)
											+ String.valueOf(IbusCommandHandler.displayMode),
									lastValue).apply();
							populateGrid(prefs.getString(ignitionOn + StringDecoder.decode(-181776059632723L)
											+ String.valueOf(IbusCommandHandler.displayMode),
									lastValue).split(StringDecoder.decode(-181767469698131L)));
						} else {
							// Otherwise itemList becomes options plus the chosen name. It is
							// joined with the separator for storage and passed to populateGrid as
							// an array.
							itemList.addAll(Arrays.asList(options));
							itemList.add(array[position]);
							StringBuilder sb = new StringBuilder();
							String[] top = new String[itemList.size()];
							for (int i = 0; i < itemList.size(); i++) {
								top[i] = (String) itemList.get(i);
								sb.append((String) itemList.get(i));
								sb.append(StringDecoder.decode(-203710457613395L));
							}
							Log.i(StringDecoder.decode(-181784649567315L), sb.toString());
							prefs.edit().putString(ignitionOn + StringDecoder.decode(-203701867678803L)
											+ String.valueOf(IbusCommandHandler.displayMode),
									sb.toString()).apply();
							populateGrid(top);
						}
					}
				});
		d1.show();
	}

	/**
	 * Shows the stored statistics of one trip profile. Types 1 and 2 are the two profiles with a
	 * reset button. Type 3 is the third profile, whose reset button is hidden, and any other type
	 * also takes the third profile's name and distance. Elapsed time is stored as a millisecond
	 * string and shown as days, hours and minutes. A check box per profile is written straight
	 * back to preferences.
	 */
	public void showInfoDialog(final byte type) {
		final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		View dialogView = LayoutInflater.from(getActivity()).inflate(2131492899, null);
		CheckBox cb = dialogView.findViewById(2131296587);
		alert.setView(dialogView);
		TextView dt = dialogView.findViewById(2131296626);
		TextView sp = dialogView.findViewById(2131296620);
		TextView tm = dialogView.findViewById(2131296622);
		TextView ds = dialogView.findViewById(2131296624);
		String profileName;
		int profileDistance;
		// A stored distance is used only when it is positive, so a negative value shows as 0.
		if (type == 1) {
			profileName = getString(2131951795);
			if (prefs.getInt(getString(2131952101), 0) > 0)
				profileDistance = prefs.getInt(getString(2131952101), 1);
			else
				profileDistance = 0;
		} else if (type == 2) {
			profileName = getString(2131951798);
			if (prefs.getInt(getString(2131952105), 0) > 0)
				profileDistance = prefs.getInt(getString(2131952105), 1);
			else
				profileDistance = 0;
		} else {
			profileName = getString(2131951616);
			if (prefs.getInt(getString(2131952028), 0) > 0)
				profileDistance = prefs.getInt(getString(2131952028), 1);
			else
				profileDistance = 0;
		}
		// For types 1 and 2, resetCurrent is labelled with the profile name and resets that
		// profile through TripResetClickListener.
		Button resetCurrent = dialogView.findViewById(2131296530);
		ds.setText(String.valueOf(profileDistance) + StringDecoder.decode(-206948862954579L) + distanceLabel);
		if (type == 1 || type == 2) {
			resetCurrent.setText(profileName + StringDecoder.decode(-206974632758355L) + getString(2131952482));
			resetCurrent.setOnClickListener(new TripResetClickListener(this, profileName, type));
		}
		if (type == 1) {
			// Milliseconds become minutes, then days are hours / 24, then hours % 24 and minutes %
			// 60. 93,780,000 ms gives 1563 minutes and 26 hours, shown as 1 day, 2 hours and 3
			// minutes. A stored string that is not a number throws NumberFormatException out of
			// this method.
			long tm1 = Long.parseLong(prefs.getString(getString(2131952099), StringDecoder.decode(-206966042823763L))) / 1000L / 60L;
			long hours = tm1 / 60L;
			tm.setText(hours / 24L + StringDecoder.decode(-206854373674067L) + hours % 24L + StringDecoder.decode(-206871553543251L) + tm1 % 60L
					+ StringDecoder.decode(-206888733412435L));
			// The start time is a millisecond string, formatted with the default DateFormat
			// instance.
			dt.setText(DateFormat.getInstance()
					.format(Long.valueOf(Long.parseLong(prefs.getString(getString(2131952100), StringDecoder.decode(-206897323347027L))))));
			sp.setText(String.valueOf(prefs.getInt(getString(2131952098), 0)) + StringDecoder.decode(-207610287918163L) + unitLabel);
			alert.setTitle(getResources().getString(2131951795));
			cb.setChecked(prefs.getBoolean(getString(2131952041), false));
		} else if (type == 2) {
			long tm2 = Long.parseLong(prefs.getString(getString(2131952103), StringDecoder.decode(-207601697983571L))) / 1000L / 60L;
			long hours = tm2 / 60L;
			tm.setText(hours / 24L + StringDecoder.decode(-207627467787347L) + hours % 24L + StringDecoder.decode(-207644647656531L) + tm2 % 60L
					+ StringDecoder.decode(-207661827525715L));
			dt.setText(DateFormat.getInstance()
					.format(Long.valueOf(Long.parseLong(prefs.getString(getString(2131952104), StringDecoder.decode(-207532978506835L))))));
			sp.setText(String.valueOf(prefs.getInt(getString(2131952102), 0)) + StringDecoder.decode(-207558748310611L) + unitLabel);
			alert.setTitle(getResources().getString(2131951798));
			cb.setChecked(prefs.getBoolean(getString(2131952042), false));
		} else if (type == 3) {
			if (resetCurrent != null) resetCurrent.setVisibility(View.GONE);
			long tm2 = Long.parseLong(prefs.getString(getString(2131952026), StringDecoder.decode(-207550158376019L))) / 1000L / 60L;
			long hours = tm2 / 60L;
			tm.setText(hours / 24L + StringDecoder.decode(-207575928179795L) + hours % 24L + StringDecoder.decode(-207593108048979L) + tm2 % 60L
					+ StringDecoder.decode(-207747726871635L));
			dt.setText(DateFormat.getInstance()
					.format(Long.valueOf(Long.parseLong(prefs.getString(getString(2131952027), StringDecoder.decode(-207756316806227L))))));
			sp.setText(String.valueOf(prefs.getInt(getString(2131952025), 0)) + StringDecoder.decode(-207782086610003L) + unitLabel);
			alert.setTitle(getResources().getString(2131951616));
			cb.setChecked(prefs.getBoolean(getString(2131952037), false));
		}
		// The check box writes its profile's flag on every change. For types other than 1 to 3 it
		// writes nothing.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (type == 1) {
					prefs.edit().putBoolean(getString(2131952041), b).apply();
				} else if (type == 2) {
					prefs.edit().putBoolean(getString(2131952042), b).apply();
				} else if (type == 3) {
					prefs.edit().putBoolean(getString(2131952037), b).apply();
				}
			}
		});
		Button ok = dialogView.findViewById(2131296533);
		ok.setText(getString(2131953126));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		// The dialog buttons copy mainButton's background and text colour when that button exists
		// in the layout.
		if (mainButton != null) {
			ok.setBackground(mainButton.getBackground());
			ok.setTextColor(mainButton.getCurrentTextColor());
			if (resetCurrent != null) {
				resetCurrent.setBackground(mainButton.getBackground());
				resetCurrent.setTextColor(mainButton.getCurrentTextColor());
			}
		}
		alert.show();
	}

	/**
	 * Resets the third trip profile. The start time becomes now, the elapsed time gets a fixed
	 * string, two counters become 0, and an optional extra counter is cleared as well. The bus
	 * reset then goes out as one frame when not connected. When connected, a new thread stops the
	 * timers, waits 300 ms, calls requestAvgSpeed, waits 300 ms, calls sendToggle and starts the
	 * timers again.
	 */
	void resetTrip(final boolean toast) {
		prefs.edit().putString(appContext.getString(2131952027),
				String.valueOf(System.currentTimeMillis())).apply();
		prefs.edit().putString(appContext.getString(2131952026), StringDecoder.decode(-210152908557395L)).apply();
		prefs.edit().putInt(appContext.getString(2131952025), 0).apply();
		prefs.edit().putInt(appContext.getString(2131952028), 0).apply();
		if (prefs.getBoolean(appContext.getString(2131952183), false)) {
			prefs.edit().putInt(appContext.getString(2131952182)
					+ StringDecoder.decode(-210144318622803L), 0).apply();
			prefs.edit().putString(appContext.getString(2131952182), StringDecoder.decode(-210191563263059L)).apply();
		}
		if (!connected) {
			UsbService.sendFrame(IbusCommandHandler.buildQueryE(), true);
		} else {
			// The restart works because cancelTimers cleared initDone. With timersLocked set, both
			// calls do nothing and the timers keep running.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DashboardFragment.cancelTimers();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					DashboardFragment.activeTimerFlag.requestAvgSpeed();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					DashboardFragment.activeTimerFlag.sendToggle();
					try {
						DashboardFragment.startTimers();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
				}
			}).start();
		}
		// Shows a toast only for manual resets; checkReminders passes false.
		if (toast)
			sendMessage(appContext.getResources().getString(2131952624));
	}

	/**
	 * Scales text sizes to the screen. A base size comes from the screen height in inches times
	 * 22, divided by 4.6 in portrait or 2.5 in landscape or multi-window. Three derived sizes
	 * (value, button and dpad) are then shifted by the font-size preference. setTextSizeSp skips
	 * missing text views, but the buttons are used directly. populateGrid calls this after each
	 * row.
	 */
	void resizeTexts() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float convertO;
		if (getActivity().getResources().getConfiguration()
				.orientation == Configuration.ORIENTATION_PORTRAIT) {
			convertO = 4.6F;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode())
				convertO = 2.5F;
		} else {
			convertO = 2.5F;
		}
		// The integer math comes first: 1080 px at 480 dpi gives 1080*22/480 = 49, and 49 / 2.5 =
		// 19.6 is truncated to 19. Multi-window then takes 5 off. The button size is base - 2 (17)
		// and the dpad size base - 8 (11).
		int textSize = (int) (metrics.heightPixels * 22 / metrics.densityDpi / convertO);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode())
			textSize = textSize - 5;
		int textSizeButton = textSize - 2, textSizeDpad = textSize - 8;

		// the chosen font size shifts all three sizes
		String fontSize = prefs.getString(getString(2131952144), StringDecoder.decode(-204311753034835L));
		// The raw setting is published in the static origin before it is interpreted.
		origin = fontSize;
		if (fontSize.equals(StringDecoder.decode(-204324637936723L))) {
			textSizeButton = textSize - 10;
			textSizeDpad = textSize - 12;
			textSize = textSize - 8;
		} else if (fontSize.equals(StringDecoder.decode(-204234443623507L))) {
			textSizeButton = textSize - 6;
			textSizeDpad = textSize - 10;
			textSize = textSize - 4;
		} else if (fontSize.equals(StringDecoder.decode(-204277393296467L))) {
			textSizeButton = textSize + 2;
			textSizeDpad = textSize - 4;
			textSize = textSize + 4;
		} else if (fontSize.equals(StringDecoder.decode(-204294573165651L))) {
			textSizeButton = textSize + 6;
			textSizeDpad = textSize;
			textSize = textSize + 8;
		}
		setTextSizeSp(messageText, textSize);
		setTextSizeSp(captionText, textSize);
		setTextSizeSp(infoText, textSize);
		setTextSizeSp(airText, textSize);
		setTextSizeSp(airValueText, textSize);
		setTextSizeSp(headerText, textSize);

		// Display mode 1 resizes only mainButton. The other listed modes also resize the status
		// and value texts and the three other buttons, which bindViews looks up for the same
		// modes.
		int displayMode = IbusCommandHandler.displayMode;
		if (displayMode == 0 || displayMode == 2 || displayMode == 4 || displayMode == 1 ||
				displayMode == 5) {
			if (displayMode != 1) {
				setTextSizeSp(statusText, textSize);
				setTextSizeSp(statusUnitText, textSizeButton);
				setTextSizeSp(infoUnitText, textSizeButton);
				setTextSizeSp(mainValueText, textSize);
				setTextSizeSp(auxValueText, textSize);
				setTextSizeSp(mainUnitText, textSizeButton);
				setTextSizeSp(ampsText, textSizeButton);
				setTextSizeSp(auxUnitText, textSizeButton);
				setTextSizeSp(averageValue, textSizeButton);
				setTextSizeSp(averageText, textSize);
				setTextSizeSp(distanceText, textSizeButton);
				setTextSizeSp(distanceUnitText, textSizeButton);
				rightButton.setTextSize(textSizeDpad);
				leftButton.setTextSize(textSizeDpad);
				middleButton.setTextSize(textSizeDpad);
			}
			// mainButton is sized in dp from the base size: 19 gives dp(29) high and dp(59) wide.
			mainButton.setTextSize(textSizeDpad);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mainButton.getLayoutParams();
			param.height = (int) dpToPx(textSize + 10);
			param.width = (int) dpToPx(textSize + 40);
			mainButton.setLayoutParams(param);
		}
		// The clock size is setting * height in inches / 2.5: 20 on a 1080 px, 480 dpi screen
		// gives 20*1080/480 = 45, then 18. A setting that is not a number throws
		// NumberFormatException.
		int textSizeClock = (int) (Integer.parseInt(prefs.getString(getString(2131952145), StringDecoder.decode(-204470666824787L)))
				* metrics.heightPixels / metrics.densityDpi / 2.5);
		if (clockView != null) {
			clockView.setTextSize(textSizeClock);
			clockView.setFormat24Hour(prefs.getString(getString(2131952084), StringDecoder.decode(-204483551726675L))
					.replace(StringDecoder.decode(-204492141661267L), StringDecoder.decode(-204380472511571L)));
			clockView.setFormat12Hour(prefs.getString(getString(2131952084), StringDecoder.decode(-204371882576979L))
					+ StringDecoder.decode(-204414832249939L));
		}

		setTextSizeSp(clockLabel, textSizeClock);
		setTextSizeSp(clockValue, textSizeClock);
		setTextSizeSp(dateText, textSizeClock);
		setTextSizeSp(fuelText, textSize);
		setTextSizeSp(rangeText, textSize);
		setTextSizeSp(consumptionText, textSize);
		setTextSizeSp(speedText, textSize);
		setTextSizeSp(fuelUnitText, textSizeButton);
		setTextSizeSp(rangeUnitText, textSizeButton);
		setTextSizeSp(consumptionUnitText, textSizeButton);
		setTextSizeSp(speedUnitText, textSizeButton);
		setTextSizeSp(coolantLabel, textSizeButton);
		setTextSizeSp(coolantValue, textSizeButton);
		setTextSizeSp(ambientText, textSizeButton);
		setTextSizeSp(oilText, textSizeButton);
		setTextSizeSp(voltageText, textSizeButton);
		setTextSizeSp(boostText, textSizeButton);
		setTextSizeSp(optionValue, textSizeButton);
		setTextSizeSp(switchStatusText, textSizeButton);
		setTextSizeSp(avgText, textSizeButton);
		// Display modes 2 and 3 shrink three texts by four more.
		if (IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 3) {
			setTextSizeSp(avgText, textSizeButton - 4);
			setTextSizeSp(infoText, textSizeButton - 4);
			setTextSizeSp(consumptionUnitText, textSizeButton - 4);
		}
		setTextSizeSp(avgValueText, textSizeButton);
		setTextSizeSp(avgUnitText, textSizeButton);
		setTextSizeSp(headlineText, textSizeButton);
		setTextSizeSp(switchVal, textSizeButton);
		setTextSizeSp(fuelGaugeValue, textSizeButton);
		setTextSizeSp(outsideText, textSizeButton);
		setTextSizeSp(alertText, textSizeDpad);
	}
    TextView label2;
    TextView label3;
    boolean optionA = false;
    boolean boostModeA = false;
    boolean boostModeB = false;
    boolean boostModeC = false;
    boolean secondaryModeOn = false;

    // Sets the minimum width of both layouts according to the chosen screen scale.
    void applyMinWidths(RelativeLayout layout, RelativeLayout layout1){
        // The scale preference maps four fixed values to 90, 110, 180 and 210 dp. Any other value
        // uses 150 dp, or 160 dp for the first layout when extraButtonsEnabled is set.
        // populateGrid passes the same layout twice for two-column rows.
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
        // Sizes a grid cell's label (tv1) and its value and unit views (tv2, tv3) with the base
        // formula of resizeTexts: height in inches * 22 / 4.6 or 2.5, minus 5 in multi-window. The
        // label gets the base size and the value and unit get two less. The scale preference
        // shifts both by +8, -8, +4 or -4 for four fixed values. A base of 19 gives 19 and 17, or
        // 27 and 25 with the first scale value.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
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
        int initialW = (int)((preScale/density)/calcVar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(getActivity().isInMultiWindowMode())
            {
                initialW = initialW - 5;
            }
        }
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

    /**
     * Runs the three periodic resets that are due. First, any of three timestamps still at 0 is
     * set to the current time. Then, for each enabled reset, a second timestamp is read under the
     * first key plus a fixed suffix, and the reset runs once 30 minutes (1,800,000 ms) have passed
     * since that time. A stored value that is not a number throws NumberFormatException to the
     * caller, and onResume catches it.
     */
    void checkReminders() {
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
        if(prefs.getBoolean(getString(R.string.txt_useRem1),false)) {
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
            if(Long.parseLong(prefs.getString(getString(R.string.txt_remAutoResetSent) + StringDecoder.decode(-197834942352467L), StringDecoder.decode(-197461280197715L))) + (30*60*1000L) <= System.currentTimeMillis())
            {
                resetTrip(false);
            }
        }
    }

    // Resets reminder 1, appends the reset to its stored log and sends the reset command.
    void sendReminderOne(boolean manual)
    {
        // Clears reminder 1's date and counters, appends a stored string and the current time to
        // its history, and triggers the bus reset. It is called manually (with a toast) or from
        // checkReminders and the scheduled task (without one). Any exception is logged, and the
        // rest of the reset is skipped.
        try
        {
            prefs.edit().putString(appContext.getString(R.string.txt_rem1Sent), String.valueOf(System.currentTimeMillis())).apply();
            prefs.edit().putString(appContext.getString(R.string.txt_rem1Date), StringDecoder.decode(-207773496675411L)).apply();
            prefs.edit().putInt(appContext.getString(R.string.txt_hiddenRemDays), 0).apply();
            prefs.edit().putInt(appContext.getString(R.string.txt_rem1Val), 0).apply();
            // The history is two separator-joined strings, the log values and their timestamps,
            // under keys ending in 1. Both lists are edited together, so index i in one matches
            // index i in the other.
            ArrayList<String> logs = new ArrayList<>(Arrays.asList(prefs.getString(appContext.getString(R.string.txt_rem1log)+String.valueOf(1), StringDecoder.decode(-207799266479187L)).split(StringDecoder.decode(-207803561446483L))));
            ArrayList<String> timestamps = new ArrayList<>(Arrays.asList(prefs.getString(appContext.getString(R.string.txt_rem1tms) + String.valueOf(1), StringDecoder.decode(-207794971511891L)).split(StringDecoder.decode(-207679007394899L))));
            Log.i(StringDecoder.decode(-207670417460307L), logs.toString() + StringDecoder.decode(-207352589880403L) + timestamps.toString() + StringDecoder.decode(-207343999945811L) + prefs.getString(StringDecoder.decode(-207386949618771L), StringDecoder.decode(-207472848964691L)));
            logs.add(prefs.getString(StringDecoder.decode(-207490028833875L), StringDecoder.decode(-207438489226323L)));
            timestamps.add(String.valueOf(System.currentTimeMillis()));
            // Oldest entries are dropped until 29 remain. With 29 stored, adding one makes 30, and
            // one entry is removed from the front of each list.
            while (logs.size() > 29) {
                logs.remove(0);
                timestamps.remove(0);
            }
            Log.i(StringDecoder.decode(-207455669095507L), logs.toString() + StringDecoder.decode(-210371951889491L) + timestamps.toString());
            String input1 = TextUtils.join(StringDecoder.decode(-210397721693267L), logs);
            String input2 = TextUtils.join(StringDecoder.decode(-210389131758675L), timestamps);
            prefs.edit().putString(appContext.getString(R.string.txt_rem1log) + String.valueOf(1),input1).apply();
            prefs.edit().putString(appContext.getString(R.string.txt_rem1tms) + String.valueOf(1), input2).apply();
            // Same two paths as resetTrip, with requestConsumption1 as the reset call.
            if(!connected)
            {
                UsbService.sendFrame(IbusCommandHandler.buildQueryF(), true);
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
            if(manual) {
                sendMessage(appContext.getResources().getString(R.string.txt_Rem1Reset));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the timer that fires reminder 1. Any earlier timer is cancelled, and the new task
     * first runs after period ms, then every period ms. Each run parses
     * IbusCommandHandler.statusValue and calls sendReminderOne(false) only when it is a positive
     * integer; non-numeric values are ignored. A period of 0 or less makes scheduleAtFixedRate
     * throw IllegalArgumentException, which is why onResume calls this only for positive settings.
     */
    void scheduleReminderOne(long period) {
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
                    int value = Integer.parseInt(IbusCommandHandler.statusValue);
                    if (value > 0) {
                        sendReminderOne(false);
                    }
                }
                catch (NumberFormatException e){}
            }
        };
        refreshTimer.scheduleAtFixedRate(blinkTask, period, period);
    }

    // Resets reminder 2, appends the reset to its stored log and sends the reset command.
    void sendReminderTwo(boolean manual)
    {
        // Same steps as sendReminderOne for reminder 2, with its own date and counters, history
        // keys ending in 2, and requestConsumption2 in connected mode.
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

    /**
     * Same as scheduleReminderOne for reminder 2, using flashTimer and flashTask.
     */
    void scheduleReminderTwo(long period) {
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

    /**
     * Registers the high-importance channel that showNotification posts to, with lights and a
     * vibration pattern. onCreateView calls it only on API 26 and later. Creating a channel again
     * with the same id does not add a second channel.
     */
    public void createNotificationChannel2() {
            NotificationHelper.init();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = ChannelFactory.create(StringDecoder.decode(-207245215698003L), channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(getContext().getColor(R.color.colorPrimary));
            channel.enableVibration(true);
            // In a vibration pattern the first value is a pause and the rest alternate between
            // vibrating and pausing, in ms: wait 100, vibrate 200, wait 300, and so on.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);

    }


    /**
     * Stops reminder 1's timer and drops its task. When nothing is scheduled, it only logs.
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
     * Same as cancelReminderOne for reminder 2's flashTimer.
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

    /**
     * Builds the parallel keys and values lists for custom cells. A stored list of names is split,
     * and four strings are read for each name: keys, brand-specific keys, values and
     * brand-specific values, where the brand-specific ones are keyed with
     * IbusCommandHandler.brand. A name whose key list is empty is skipped. Otherwise characters in
     * both value lists are replaced, and the brand-specific pair is used whenever its key list
     * splits into at least one element.
     */
    void loadHistory(){
        String concatenated = prefs.getString(StringDecoder.decode(-199840692079699L), StringDecoder.decode(-200051145477203L));
        String[] pref = concatenated.split(StringDecoder.decode(-200055440444499L));
        // keys and values are replaced only when the split gives at least one name; otherwise the
        // previous lists stay.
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
    TextView boostViewUnit;

    TextView labelV;
    static boolean sharedFlag=false;
    /**
     * Marks the reset state of the average slot. While it is set, applyValue case 23 leaves the
     * gauge alone.
     */
    boolean avgReset=false;
boolean layoutCompacted=false;
boolean layoutInitialized=false;
boolean firstStart=true;
    TextView boostUnit;
    /**
     * Entry point for values from other classes. ident picks the target, and the message is taken
     * as a String or an Integer; non-Integer messages count as 0 in the numeric cases. Each case
     * acts only when activeTags holds its tag, the reverse of dataReceiver, which skips tagged
     * values.
     */
    @SuppressWarnings("UnnecessaryBoxing")
    public void applyValue(Object message, int ident){

        Object messageValue=message;
        String messageString=StringDecoder.decode(-199467029924947L);
        int messageInt=0;

        try{
            if(message instanceof String)
                messageString=(String) messageValue;
            // only whole-number values are taken over, any other type counts as 0
            if(messageValue instanceof Integer)
                messageInt=Integer.valueOf((Integer)messageValue).intValue();
        }catch(Exception e){e.printStackTrace();}



        switch(ident){

            case 12:
                if (activeTags.contains(StringDecoder.decode(-199926591425619L))) {
                    try {
                        showTextOnUi(distanceView, String.valueOf(messageInt));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Case 13 shows the raw integer while dataReady is false or UsbService2.rawMode is
            // set. Otherwise it shows value / 1000 in the fixed format, so 12345 becomes 12.345
            // before formatting.
            case 13:
                if (activeTags.contains(StringDecoder.decode(-199252281560147L))) {
                    try {
                        if ((!dataReady)||UsbService2.rawMode)
                            showTextOnUi(labelV, String.valueOf(messageInt));
                        else
                            showTextOnUi(labelV, String.format(Locale.getDefault(), StringDecoder.decode(-199166382214227L), messageInt/1000f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Case 1 writes only in consumption mode, that is, hasConsumptionReading without
            // hasFuelReading. When a preference is off, the value is divided by 1.355817, so 300
            // becomes 221. The bar is value * 100 / DisplayConfig.maxTorque.
            case 1:
                if(activeTags.contains(StringDecoder.decode(-199471324892243L)))
                try {
                if(hasConsumptionReading&&!hasFuelReading) {
                    if(!prefs.getBoolean(getString(R.string.key_gp4), true))
                        messageInt=(int) (messageInt / 1.355817);
                    showTextOnUi(fuelConsumptionView, String.valueOf(messageInt));
                    alertBar.setProgress((messageInt * 100) / DisplayConfig.maxTorque);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Case 2 writes only when neither alert mode is on. Unless DisplayConfig.powerInPs is
            // set, the value is divided by 1.36 (150 gives 110). The bar is value * 100 /
            // DisplayConfig.maxPower.
            case 2:
                if(activeTags.contains(StringDecoder.decode(-199089072802899L)))
                try{
                    if (!hasConsumptionReading&&!hasFuelReading) {
                        if(!DisplayConfig.powerInPs)
                            messageInt=(int)(messageInt/1.36);
                        showTextOnUi(fuelConsumptionView, String.valueOf(messageInt));
                        alertBar.setProgress((messageInt * 100) / DisplayConfig.maxPower);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Case 8 sets the bar to value * 100 / fuelTankSize, so 26 of 65 gives 40.
            case 8:
                if(activeTags.contains(StringDecoder.decode(-199187857050707L)))
                    try{
                            showTextOnUi(boostText,String.valueOf(messageInt));
                            boostBar.setProgress((messageInt*100)/fuelTankSize);

                    }catch(Exception e){e.printStackTrace();}
                break;

            // Case 16: with hasChanged set, the text goes to clockText and fuelText unless
            // extraKeys holds a certain resource string. Without it, textRange is made visible and
            // shows a label followed by the message string.
            case 16:
                if(activeTags.contains(StringDecoder.decode(-199226511756371L)))
                    try{
                        if(hasChanged) {
                            if(!extraKeys.contains(getString(R.string.key_am))) {
                                showTextOnUi(clockText, getResources().getString(R.string.key_eg2).replace(StringDecoder.decode(-199247986592851L), StringDecoder.decode(-199239396658259L)));
                                showTextOnUi(fuelText, messageString);
                            }

                        }else{
                            if(textRange!=null) {
                                textRange.setVisibility(View.VISIBLE);
                                showTextOnUi(textRange, new String(getResources().getString(R.string.key_eg2) + StringDecoder.decode(-199260871494739L) + messageString));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;

            case 6:
                if(activeTags.contains(StringDecoder.decode(-199020353326163L)))
                        updateGauge(messageInt,boostView, boostViewUnit,gauge3);
                        break;

            case 4:
                if(activeTags.contains(StringDecoder.decode(-199114842606675L)))
                    try{
                        showTextOnUi(ambientText, String.valueOf(messageInt));
                    }catch(Exception e){e.printStackTrace();}
                break;

            // Case 3 also stores the value in count, which dataReceiver uses in its formulas, and
            // in IbusCommandHandler.rpmValue. The bar is value * 100 / rpmMax.
            case 3:
                if(activeTags.contains(StringDecoder.decode(-199097662737491L)))
                    try{
                        count=messageInt;
                        IbusCommandHandler.rpmValue=String.valueOf(messageInt);
                        showTextOnUi(clockLabel, String.valueOf(messageInt));
                        barOne.setProgress(messageInt*100/rpmMax);
                    }catch(Exception e){e.printStackTrace();}
                break;


            // Case 9 is skipped while timerRunning or darkFlag is set, because coolantLabelValue
            // then shows another figure. formatNumber adds the group separators.
            case 9:
                if(activeTags.contains(StringDecoder.decode(-199913706523731L)))
                    try{
                        if(!timerRunning&&!darkFlag)
                            showTextOnUi(coolantLabelValue,formatNumber(String.valueOf(messageInt)));
                    }catch(Exception e){e.printStackTrace();}
                break;
            // Case 23 leaves the average gauge alone while avgReset or isBusy is set.
            case 23:
                if (activeTags.contains(StringDecoder.decode(-199054713064531L))) {
                    if (avgReset==false&&!isBusy)
                        updateGauge(messageInt, avgValueText, avgUnitText, avgBar);
                }
                break;

        }
    }
    /**
     * Moves the boost label, value and unit into the layout positions of the average row, then
     * hides that row. The boost views take the average views' LayoutParams objects themselves.
     * applyRowVisibility calls this for one key in display modes 2 and 3, after bindViews has run.
     */
    public void compactLayout() {
        ViewGroup.LayoutParams lbl1=boostLabel.getLayoutParams();
        ViewGroup.LayoutParams tv1=boostText.getLayoutParams();
        ViewGroup.LayoutParams u1=boostUnit.getLayoutParams();
        boostLabel.setLayoutParams(avgText.getLayoutParams());
        boostText.setLayoutParams(avgValueText.getLayoutParams());
        boostUnit.setLayoutParams(avgUnitText.getLayoutParams());
        avgText.setVisibility(View.GONE);
        avgValueText.setVisibility(View.GONE);
        avgUnitText.setVisibility(View.GONE);

        layoutCompacted=true;
    }

    /**
     * Shows the last known values from IbusCommandHandler, first reloading six of them from
     * preferences when a preference is on. Each value is written only when it differs from its
     * fixed text, so an unset value leaves the layout text in place. onResume calls this only
     * while IbusCommandHandler.isNavActive() is true.
     */
    public void refreshValues() {

        if (prefs.getBoolean(getString(R.string.key_eg), false)) {
            IbusCommandHandler.fuelLevel=prefs.getString(StringDecoder.decode(-205471394204755L), StringDecoder.decode(-205132091788371L));
            IbusCommandHandler.mileage =prefs.getString(StringDecoder.decode(-205153566624851L), StringDecoder.decode(-205063372311635L));
            IbusCommandHandler.headerValue=prefs.getString(StringDecoder.decode(-205089142115411L), StringDecoder.decode(-205265235774547L));
            IbusCommandHandler.voltage =prefs.getString(StringDecoder.decode(-205269530741843L), StringDecoder.decode(-205217991134291L));
            IbusCommandHandler.amps=prefs.getString(StringDecoder.decode(-205239465970771L), StringDecoder.decode(-208211583339603L));
            IbusCommandHandler.average =prefs.getString(StringDecoder.decode(-208215878306899L), StringDecoder.decode(-208147158830163L));
        }

        if(!IbusCommandHandler.fuelLevel.equals(StringDecoder.decode(-208134273928275L)))
            showTextOnUi(boostText, String.valueOf(IbusCommandHandler.fuelLevel));

            // Header, voltage, amps, distance and average are written only in layout modes 0, 2, 4
            // and 5. Voltage and amps are also skipped when their hide preference is on.
            if (IbusCommandHandler.layoutMode==0|| IbusCommandHandler.layoutMode==2|| IbusCommandHandler.layoutMode==4||IbusCommandHandler.layoutMode==5) {
                if(!IbusCommandHandler.headerValue.equals(StringDecoder.decode(-208138568895571L)))
                    showTextOnUi(headerText, IbusCommandHandler.headerValue);
                if(!IbusCommandHandler.voltage.equals(StringDecoder.decode(-208297482685523L))&&!prefs.getBoolean(StringDecoder.decode(-208301777652819L),false))
                    showTextOnUi(labelV,String.valueOf(IbusCommandHandler.voltage));
                if(!IbusCommandHandler.amps.equals(StringDecoder.decode(-208327547456595L))&&!prefs.getBoolean(StringDecoder.decode(-208349022293075L),false))
                    showTextOnUi(ampsText,String.valueOf(IbusCommandHandler.amps));
                if(!IbusCommandHandler.distance.equals(StringDecoder.decode(-208237353143379L)))
                    showTextOnUi(distanceView, String.valueOf(IbusCommandHandler.distance));
                if(!IbusCommandHandler.average.equals(StringDecoder.decode(-208241648110675L)))
                    showTextOnUi(averageText, String.valueOf(IbusCommandHandler.average));

            }

            if(!IbusCommandHandler.boost.equals(StringDecoder.decode(-208263122947155L)))
                showTextOnUi(boostView, String.valueOf(IbusCommandHandler.boost));
            if(!IbusCommandHandler.fuelValue.equals(StringDecoder.decode(-208267417914451L)))
                showTextOnUi(fuelLabel, String.valueOf(IbusCommandHandler.fuelValue));
            if(!IbusCommandHandler.avgValue.equals(StringDecoder.decode(-208254533012563L)))
                showTextOnUi(avgValueText, String.valueOf(IbusCommandHandler.avgValue));


            // The mileage slot follows the timerRunning and darkFlag rule: nothing is written
            // while darkFlag is set, altMileage while timerRunning is set, and mileage otherwise.
            if(!IbusCommandHandler.mileage.equals(StringDecoder.decode(-208258827979859L))&&!darkFlag)
                if(timerRunning)
                    showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.altMileage)));
                else
                    showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.mileage)));


        // For one app variant, the activity's title view gets a fixed text.
        if(Objects.equals(MainActivity.appVariant, StringDecoder.decode(-208284597783635L))) {
            TextView v=getActivity().findViewById(R.id.maximus_text_title);
            if(v!=null)
                v.setText(StringDecoder.decode(-207893755759699L));
        }


    }

    /**
     * Starts reminder timer 1 for message 1 and reminder timer 2 for any other value;
     * timerInterval is in ms.
     */
    public void dispatchUpdate(int message, long timerInterval) {
         if (message == 1)
            scheduleReminderOne(timerInterval);
        else
            scheduleReminderTwo(timerInterval);
        Log.i(StringDecoder.decode(-196331703798867L), StringDecoder.decode(-196387538373715L) + message + StringDecoder.decode(-196288754125907L) + timerInterval);
    }

    /**
     * Rebuilds the grid of labels and values from an ordered list of tag names. Rows are emptied,
     * and rows are added until two views per tag fit. For each tag, a new custom cell is built
     * when loadHistory's values contain it; otherwise the existing label with that resource entry
     * name and its value layout are added back. synchronized so that two calls cannot interleave.
     * An empty array leaves the grid untouched.
     */
    synchronized void populateGrid(String[] tags) {
        if(tags.length>0) {
            for (int y = 0; y < gaugeTable.getChildCount(); y++)
                ((TableRow) gaugeTable.getChildAt(y)).removeAllViews();
            boolean multiWindow=false;

            if (Build.VERSION.SDK_INT >= 24) {
                multiWindow=getActivity().isInMultiWindowMode();

            }

            // Portrait always uses 2 columns, one tag per row. Landscape uses 4 columns, two tags
            // per row, unless layoutMode is 4 or the activity is in multi-window mode.
            int numCol = (getActivity().getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)?2:IbusCommandHandler.layoutMode!=4&&!multiWindow?4:2;
            // each tag takes two cells in a row: its label and its value layout
            Log.i(StringDecoder.decode(-197452690263123L),gaugeTable.getChildCount()+StringDecoder.decode(-197371085884499L)+((float)tags.length/(float)numCol*2.0f)+Math.round((float)tags.length/(float)numCol*2.0f));

                // add rows until the table can hold all tags
                if (gaugeTable.getChildCount() < Math.round((float) tags.length / (float) numCol * 2.0f)) {
                    // Rows needed = round(tags / numCol * 2): 6 tags in 4 columns need 3 rows, and
                    // 5 tags need round(2.5) = 3. Extra rows left from earlier calls stay empty.
                    for (int y = gaugeTable.getChildCount(); y < Math.round((float) tags.length / (float) numCol * 2.0f); y++) {
                        TableRow t = new TableRow(requireContext());
                        t.setPadding(0, (int) getResources().getDimension(R.dimen.padding_top),0,0);
                        gaugeTable.addView(t);
                    }
                }

            // history is refilled with the keys of the custom cells this call builds.
            history.clear();
            int window=0;
            int lastRow=0;
            for (int x = 0; x < gaugeTable.getChildCount(); x++) {
                TableRow x1 = (TableRow) gaugeTable.getChildAt(x);
                // window is the first tag to try for this row. On every row after the first, it
                // moves to one past each tag as that tag is handled, so the next row starts where
                // this one stopped. The first row instead advances it by numCol / 2 below.
                for (int tagCounter = window; tagCounter < tags.length; tagCounter++) {
                    if (lastRow != x)
                        window = tagCounter + 1;
                    WindowManager windowManager = getActivity().getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    Point outPoint = new Point();
                    display.getSize(outPoint);

                    int screenHeight = outPoint.y;

                    // One fixed tag value is skipped and takes no cell.
                    if (!tags[tagCounter].equals(StringDecoder.decode(-197388265753683L))) {
                        // Custom cells are built fresh, and the key at the same index in keys is
                        // recorded in history.
                        if ((values != null) && (values.contains(tags[tagCounter]))) {
                            history.add(keys.get(values.indexOf(tags[tagCounter])));

                            TextView textView = new TextView(requireContext());
                            String dashValue = StringDecoder.decode(-197409740590163L);
                            // The label is the tag up to one character before its last marker,
                            // trimmed; a tag without the marker is used whole, trimmed. The unit
                            // is the text between two markers, when both occur.
                            String translated = (tags[tagCounter].lastIndexOf(StringDecoder.decode(-197392560720979L)) != -1) ? tags[tagCounter].substring(0, ((tags[tagCounter].lastIndexOf(StringDecoder.decode(-197383970786387L))) - 1)).trim() : tags[tagCounter].trim();
                            if (tags[tagCounter].contains(StringDecoder.decode(-197396855688275L)) && tags[tagCounter].contains(StringDecoder.decode(-197422625492051L)))
                                dashValue = tags[tagCounter].substring(tags[tagCounter].lastIndexOf(StringDecoder.decode(-197414035557459L)) + 1, tags[tagCounter].lastIndexOf(StringDecoder.decode(-197577244314707L))).trim();

                            // New labels become drag sources and targets, like the layout's own
                            // labels in loadDragLayout.
                            textView.setOnDragListener(new ReorderDragListener());
                            textView.setOnLongClickListener(new DragStartListener());
                            textView.setText(translated);
                            RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_cell_layout, null);
                            // A white background is used when a preference matches a fixed value.
                            if (prefs.getString(getString(R.string.key_sd3), StringDecoder.decode(-197568654380115L)).equals(StringDecoder.decode(-197590129216595L)))
                                setBackgroundColorRes(rl, R.color.component_background_white);

                            TextView textView2 = rl.findViewById(R.id.textView2);

                            TextView avgV = rl.findViewById(R.id.avgV);
                            // The label, value and unit are sized before they are added. The label
                            // goes into the row first, then its value layout, and both are
                            // appended to cellViews and cellLayouts at the same index.
                            layoutLabels( textView, textView2, avgV);
                            x1.addView(textView);
                            textView.setPadding(0,0,0,0);
                            cellViews.add(textView);
                            avgV.setText(dashValue);
                            x1.addView(rl);
                            rl.setPadding(0,0,0,0);
                            cellLayouts.add(rl);
                            ViewGroup.LayoutParams params = rl.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                            rl.setLayoutParams(params);
                            // An incomplete row clears the first child's padding. A full 4-column
                            // row pads the second label by the left_padding dimension, or by twice
                            // it plus screenHeight / (textRatio + 1) when visibleFlag is set: 8
                            // px, 1080 px and 3 give 16 + 270 = 286 px.
                            if (x1.getChildCount() < numCol)
                                x1.getChildAt(0).setPadding(0, 0, 0, 0);
                            else if (numCol == 4) {
                                float textRatio = prefs.getFloat(StringDecoder.decode(-197633078889555L), 3f);
                                int padding = (int) getResources().getDimension(R.dimen.left_padding);
                                if (visibleFlag)
                                    padding = (int) (padding * 2 + (screenHeight / (textRatio + 1)));
                                x1.getChildAt(2).setPadding(padding, 0, 0, 0);
                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(3));
                            } else
                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(1));


                        } else
                            for (int u = 0; u < cellViews.size(); u++) {
                                // Tags from the layout reuse their existing views: the label whose
                                // resource entry name equals the tag and the value layout at the
                                // same index are added back, unless the row is already full.
                                try {
                                    if (((TextView) cellViews.get(u)).getId() != View.NO_ID && getResources().getResourceEntryName(((TextView) cellViews.get(u)).getId()).equals(tags[tagCounter])) {
                                        if (x1.getChildCount() >= numCol)
                                            break;
                                        try {
                                            x1.addView((View) cellViews.get(u));
                                            x1.addView((View) cellLayouts.get(u));
                                            if (x1.getChildCount() < numCol)
                                                x1.getChildAt(0).setPadding(0, 0, 0, 0);
                                            else if (numCol == 4) {
                                                float textRatio = prefs.getFloat(StringDecoder.decode(-196065415826515L), 3f);
                                                int padding = (int) getResources().getDimension(R.dimen.left_padding);
                                                if (visibleFlag)
                                                    padding = (int) (padding * 2 + (screenHeight / (textRatio + 1)));

                                                x1.getChildAt(2).setPadding(padding, 0, 0, 0);
                                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(3));
                                            } else
                                                applyMinWidths((RelativeLayout) x1.getChildAt(1), (RelativeLayout) x1.getChildAt(1));

                                        } catch (Exception e) {
                                            Log.e(tags[tagCounter], StringDecoder.decode(-195992401382483L) + x + StringDecoder.decode(-196035351055443L) + tagCounter);
                                            e.printStackTrace();
                                        }
                                    }


                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }


                        // Stop filling this row once it holds numCol views.
                        if (x1.getChildCount() == numCol) {
                            break;
                        }
                    }


                }
                // the first row holds numCol / 2 tags
                if (x == 0) window += numCol / 2;

                // With an odd tag count in 4 columns, the row at index tags.length / 2 is the last
                // one and only half full, so two Spaces fill it and the loop ends. With 5 tags
                // that is row 2, which holds the fifth tag and two Spaces.
                if (tags.length % 2 != 0 && numCol == 4 && x == tags.length / 2) {
                    Space sp = new Space(getContext());
                    Space sp2 = new Space(getContext());
                    x1.addView(sp);
                    x1.addView(sp2);
                    break;
                }

                // Text sizes are applied again after every row.
                resizeTexts();
                lastRow = x;




                }

        }
    }

    /**
     * Sizes are in sp, so the user's font scale also applies; a null view is skipped.
     */
    void setTextSizeSp(TextView textView,int size){
        if(textView!=null)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * Applies paddingConfig to the cvLayout view, only in layout modes 0, 1 and 5 and only while
     * the fragment view exists. Missing fields count as 0. A field that is not a number, or an
     * empty config, throws NumberFormatException to the caller.
     */
    public void applyPadding(){
        if(((IbusCommandHandler.layoutMode ==0)||(IbusCommandHandler.layoutMode ==5)||(IbusCommandHandler.layoutMode ==1))&&getView()!=null) {
            View cvView = getView().findViewById(R.id.cvLayout);

            //to proper padding
            String[] config = paddingConfig.split(StringDecoder.decode(-183442506943571L));
            int top = (config.length > 0) ? Integer.valueOf(config[0]) : 0;
            int start = (config.length > 1) ? Integer.valueOf(config[1]) : 0;
            int end = (config.length > 2) ? Integer.valueOf(config[2]) : 0;
            // The start padding loses 5 dp while visibleFlag is set, so a start of 20 becomes 15.
            // The bottom padding is always 0.
            int left=visibleFlag?(start-5):start;

            cvView.setPadding((int) dpToPx(left), (int) dpToPx(top), (int) dpToPx(end), (int) 0);
        }
    }

    /**
     * Inserts a group separator before the last three digits and again before the three before
     * them, so at most two separators appear: 1234567 becomes 1, 234 and 567 joined by the
     * separator, and 1234567890 becomes 1234, 567 and 890. Strings of three characters or fewer
     * come back unchanged. Two localeSetting values select the other separator.
     */
    public String formatNumber(String name){
        String separator= StringDecoder.decode(-207210855959635L);
        if(Objects.equals(IbusCommandHandler.localeSetting, StringDecoder.decode(-207236625763411L)) || Objects.equals(IbusCommandHandler.localeSetting, StringDecoder.decode(-207223740861523L)))
            separator= StringDecoder.decode(-207253805632595L);

        if (name.length() > 3) {
            String nameFirst=name.substring(0,name.length()-3);
            String nameLast=name.substring(name.length()-3,name.length());

            if(nameFirst.length() > 3)
                nameFirst=nameFirst.substring(0,nameFirst.length()-3)+separator+nameFirst.substring(nameFirst.length()-3,nameFirst.length());
            name= nameFirst+separator+nameLast;
        }
        return name;
    }

    void setBackgroundColorRes(RelativeLayout view,int color){
        if(view!=null)
            view.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Colours only the RelativeLayout value cells of each grid row; the label TextViews keep their
     * background.
     */
    void setAllBackgrounds(int color){
        for (int x = 0; x < gaugeTable.getChildCount(); x++) {
            if(gaugeTable.getChildAt(x) instanceof TableRow){
                TableRow x1 = (TableRow) gaugeTable.getChildAt(x);
                for(int l=0;l<x1.getChildCount();l++){
                    if(x1.getChildAt(l) instanceof RelativeLayout)
                        setBackgroundColorRes((RelativeLayout)x1.getChildAt(l),color);
                }
            }

        }
    }
	Button buttonB;
	Button buttonB2;
	Button buttonC;
	TextView labelS3;
	TextView labelW;
	TextView labelU;
	TextView labelS;
	boolean autoflag = false;
	TextView auxText = null;
	boolean flagC = false;

	void setBoldStyle(final TextView label) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				label.setTypeface(null, Typeface.BOLD);
			}
		});
	}

	void setTextColorRes(final TextView label, final int colorRes) {
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override public void run() {
					if (label != null) {
						label.setTextColor(getResources().getColor(colorRes));
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			this.listener = (OrderCallback) activity;
		} catch (Exception error) {
			throw new ClassCastException(activity.toString()
					+ StringDecoder.decode(-208550885755987L));
		}
	}

	void bindClickListeners() {
		if (extraButtonsEnabled) {
			buttonB.setOnClickListener(this);
			buttonB2.setOnClickListener(this);
			buttonC.setOnClickListener(this);
			buttonB.setVisibility(View.VISIBLE);
			buttonB2.setVisibility(View.VISIBLE);
			buttonC.setVisibility(View.VISIBLE);
		} else {
			buttonB.setVisibility(View.GONE);
			buttonB2.setVisibility(View.GONE);
			buttonC.setVisibility(View.GONE);

			labelV.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					sendReminderOne(true);
					return true;
				}
			});

			labelU.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					sendReminderTwo(true);
					return true;
				}
			});

			textRange.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					resetTrip(true);
					return true;
				}
			});

			dataReady2 = prefs.getBoolean(StringDecoder.decode(-183433917008979L), false);
			labelW.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view){
					try {
						if (!prefs.getBoolean(StringDecoder.decode(-231984227322963L), false)) {
							dataReady2 = true;
							prefs.edit().putBoolean(StringDecoder.decode(-231906917911635L), true).apply();

							if (activeTags.contains(StringDecoder.decode(-231520370854995L))) {
								showTextOnUi(labelW, getString(2131951704));
								String task = getResources().getString(2131951795)
										.replaceAll(StringDecoder.decode(-231571910462547L), StringDecoder.decode(-231477421182035L));
								showTextOnUi(label2, task);
							}
							else {
								showTextOnUi(labelW, StringDecoder.decode(-231464536280147L));
								float rpmDivider = Float.parseFloat(prefs.getString(StringDecoder.decode(-231486011116627L),
										StringDecoder.decode(-231709349416019L))
										.replace(StringDecoder.decode(-231589090331731L), StringDecoder.decode(-231614860135507L)));
								String type = prefs.getString(getString(2131952148), StringDecoder.decode(-231606270200915L));
								// map the stored option to its conversion factor
								int option = 0;
								int hashCode = type.hashCode();
								if (hashCode != 49) {
									if (hashCode != 48564) {
										if (hashCode == 1505537 && type.equals(StringDecoder.decode(-231640629939283L))) {
											option = 2;
										} else {
											option = -1;
										}
									} else if (type.equals(StringDecoder.decode(-231623450070099L))) {
										option = 1;
									} else {
										option = -1;
									}
								} else if (!type.equals(StringDecoder.decode(-231632040004691L))) {
									option = -1;
								}
								float refuel;
								switch (option) {
									case 0:
										refuel = (float) (rpmDivider * 23.3);
										break;
									case 1:
										refuel = (float) (rpmDivider * 26.5);
										break;
									case 2:
										// For a divider of 2 that is 35.8, shown as 35.
										refuel = (float) (rpmDivider * 17.9);
										break;
									default:
										refuel = (float) (rpmDivider * 23.3);
										break;
								}

								showTextOnUi(label2, StringDecoder.decode(-234565502667859L));
								showTextOnUi(labelV, String.valueOf((int) refuel));
							}
						} else {
							dataReady2 = false;
							String task = getResources().getString(2131951795);
							if (activeTags.contains(StringDecoder.decode(-234599862406227L))) {
								if (!UsbService2.useAltCalc) {
									UsbService2.useAltCalc = true;
									showTextOnUi(labelW, getString(2131951705));
									dataReady2 = true;
								} else {
									UsbService2.useAltCalc = false;
									showTextOnUi(labelW, offLabel);
								}
								prefs.edit().putBoolean(StringDecoder.decode(-234513963060307L), UsbService2.useAltCalc).apply();
								task = task.replaceAll(StringDecoder.decode(-234741596326995L), StringDecoder.decode(-234612747308115L));
							} else {
								showTextOnUi(labelW, offLabel);
								showTextOnUi(labelV, prefs.getString(StringDecoder.decode(-234634222144595L), StringDecoder.decode(-234307804630099L)));
							}

							showTextOnUi(label2, task);
							prefs.edit().putBoolean(StringDecoder.decode(-234324984499283L), dataReady2).apply();
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			});

			averageValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (!prefs.getBoolean(StringDecoder.decode(-234213315349587L), false)) {
							showTextOnUi(averageValue, StringDecoder.decode(-234410883845203L));
							prefs.edit().putBoolean(StringDecoder.decode(-234432358681683L), true).apply();
							float rpmDivider = Float.parseFloat(prefs.getString(StringDecoder.decode(-234458128485459L),
									StringDecoder.decode(-235093783645267L))
									.replace(StringDecoder.decode(-235110963514451L), StringDecoder.decode(-235136733318227L)));
							String type = prefs.getString(getString(2131952148), StringDecoder.decode(-235128143383635L));
							// map the stored option to its conversion factor
							int option = 0;
							int hashCode = type.hashCode();
							if (hashCode != 49) {
								if (hashCode != 48564) {
									if (hashCode == 1505537 && type.equals(StringDecoder.decode(-235025064168531L))) {
										option = 2;
									} else {
										option = -1;
									}
								} else if (type.equals(StringDecoder.decode(-235145323252819L))) {
									option = 1;
								} else {
									option = -1;
								}
							} else if (!type.equals(StringDecoder.decode(-235153913187411L))) {
								option = -1;
							}
							float refuel;
							switch (option) {
								case 0:
									refuel = (float) (rpmDivider * 23.3);
									break;
								case 1:
									refuel = (float) (rpmDivider * 26.5);
									break;
								case 2:
									refuel = (float) (rpmDivider * 17.9);
									break;
								default:
									refuel = (float) (rpmDivider * 23.3);
									break;
							}
							showTextOnUi(averageLabel, StringDecoder.decode(-235063718874195L));
							showTextOnUi(labelU, String.valueOf((int) refuel));
						} else {
							showTextOnUi(averageValue, offLabel);
							showTextOnUi(averageLabel, getString(2131951798));
							prefs.edit().putBoolean(StringDecoder.decode(-235235517566035L), false).apply();
							showTextOnUi(labelU, prefs.getString(StringDecoder.decode(-235261287369811L), StringDecoder.decode(-235209747762259L)));
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			});
		}

		label2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!getActivity().isFinishing()) {
					showInfoDialog((byte) 1);
				}
			}
		});

		averageLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!getActivity().isFinishing()) {
					showInfoDialog((byte) 2);
				}
			}
		});

		labelS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!getActivity().isFinishing()) {
					showInfoDialog((byte) 3);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case 2131296517:
					sendReminderOne(true);
					break;

				case 2131296518:
					sendReminderTwo(true);
					break;

				case 2131296519:
					resetTrip(true);
					break;

				case 2131296710:
					new Thread(new Runnable() {
						@Override public void run() {
							IbusCommands.runInitSequence();
						}
					}).start();

					sendMessage(getString(2131951843));
					break;
			}
		}
		catch (Exception | Error ignored) { }
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View root;
		Log.i(StringDecoder.decode(-184417464519763L), StringDecoder.decode(-184335860141139L));
		history.clear();
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		appContext = getActivity().getApplicationContext();
		stateSource = new SecureKeyCipher();
		if (carHelper == null) { carHelper = new SensorHelper(getContext()); }

		// fade in and out endlessly
		blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		blinkAnimation.setDuration(500);
		blinkAnimation.setStartOffset(20);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);

		try {
			keyStore = new KeyStoreCipher();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException error) {
			error.printStackTrace();
		}

		loadHistory();

		if (SignCheck.verifySignZero(SignatureChecker.checkDebugSigners(getActivity())))
		{ usbReady = true; }

		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			IbusCommandHandler.displayMode = 4;
		}

		dataSink = new CustomToast(getContext());

		if (Build.VERSION.SDK_INT >= 24) {
			if (getActivity().isInMultiWindowMode()) {
				IbusCommandHandler.displayMode = 4;
			} if (getActivity().isInPictureInPictureMode()) {
				IbusCommandHandler.displayMode = 6;
			}
		}

		flagC = false;
		Log.i(StringDecoder.decode(-184370219879507L), StringDecoder.decode(-182897046096979L) + IbusCommandHandler.displayMode);

		switch (IbusCommandHandler.displayMode) {
			case 1:
				root = layoutInflater.inflate(2131492961, viewGroup, false);
				break;

			case 2:
				root = layoutInflater.inflate(2131492953, viewGroup, false);
				break;

			case 3:
				root = layoutInflater.inflate(2131492960, viewGroup, false);
				break;

			case 0:
				root = layoutInflater.inflate(2131492952, viewGroup, false);
				break;

			case 5:
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = size.y;
				root = layoutInflater.inflate(2131492957, viewGroup, false);
				flagC = true;
				float dpiCorrection = prefs.getFloat(StringDecoder.decode(-182793966881875L), 3.0f);
				RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(2131296696);
				if (relativeLayout != null) {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							(int)((height/dpiCorrection)));
					rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					relativeLayout.setLayoutParams(rlp);
				}
				break;

			case 4:
				root = layoutInflater.inflate(2131493110, viewGroup, false);
				break;

			case 6:
				root = layoutInflater.inflate(2131492978, viewGroup, false);
				break;

			default:
				root = layoutInflater.inflate(2131492952, viewGroup, false);
				break;
		}

		if (IbusCommandHandler.displayMode == 6) {
			GridView gridView = (GridView) root.findViewById(2131296793);
			Context appContext = getActivity().getApplicationContext();

			String[] strArray = new String[] {
					appContext.getString(2131952606),
					appContext.getString(2131952541)
			};

			gridView.setAdapter(new ArrayAdapter(getActivity(), 2131492975, 2131297460, strArray));
		}

		if (Objects.equals(themeName, StringDecoder.decode(-183030190083155L)))
		{
			root.setBackgroundColor(getResources().getColor(2131099785));
		} else {
			root.setBackgroundColor(getResources().getColor(2131099695));
		}

		new LicenseManager(getContext(), getActivity());

		activeTimerFlag = new ButtonController();
		bindViews(root);

		try {
			backgroundSet = false;
			try {
				FileInputStream stream = appContext.openFileInput(StringDecoder.decode(-183038780017747L));
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				ImageView image = new ImageView(getContext());
				BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
				image.setImageDrawable(background);
				image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				image.setAlpha((100 - prefs.getInt(getString(2131952053), 0)) / 100f);
				((ViewGroup) root).addView(image, 0);
				backgroundSet = true;
			} catch (Exception error) {
				Log.i(StringDecoder.decode(-182948585704531L), StringDecoder.decode(-182592103418963L));
			}

			Log.i(StringDecoder.decode(-182583513484371L), StringDecoder.decode(-182759607143507L) + prefs.getInt(getString(2131952051), 0));
			root.setBackgroundColor(prefs.getInt(getString(2131952051), 0));
			if (prefs.getInt(getString(2131952051), 0) != Color.TRANSPARENT && prefs.getInt(getString(2131952051), 0) != Color.BLACK) {
				backgroundSet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView icon = (ImageView) root.findViewById(2131296331);
		if (icon != null)
		{
			icon.setOnLongClickListener(new LongClickListener(this, root));
			icon.setOnClickListener(new ClickListener(this, root));
			applyRowVisibility(root);
		}

		try {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(StringDecoder.decode(-182678002764883L));
		} catch (NullPointerException error) {
			error.printStackTrace();
		}

		optionA = true;
		Log.e(StringDecoder.decode(-182699477601363L), String.valueOf(IbusCommandHandler.displayMode));
		appState = new LightsIndicatorController();

		if (Build.VERSION.SDK_INT >= 26) {
			createNotificationChannel2();
		}

		return root;
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
		aliveFlag = false;
		// a pause in multi-window mode leaves the receivers registered
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(usbStatusReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();

		stopTimer();

		Log.i(StringDecoder.decode(-204698300091475L), StringDecoder.decode(-205441329433683L));
		IbusCommandHandler.isTimerRunning2 = false;

		if (IbusCommandHandler.isMatchD()) {
			if (initDone && !isEnabledInPrefs(getActivity()) && !skipPause) {
				if (Build.VERSION.SDK_INT >= 24) {
					if (!getActivity().isInMultiWindowMode())
					{
						cancelTimers();
						if (restoreOnResume && !Objects.equals(restoreTarget, StringDecoder.decode(-205333955251283L))
								&& !Objects.equals(restoreTarget, StringDecoder.decode(-205368314989651L))) {
							restoreState();
						}
					}
				} else {
					cancelTimers();
					if (restoreOnResume && !Objects.equals(restoreTarget, StringDecoder.decode(-205540113681491L))
							&& !Objects.equals(restoreTarget, StringDecoder.decode(-205574473419859L))) {
						restoreState();
					}
				}
			}

			skipPause = false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!getActivity().isInMultiWindowMode())
			{
				try {
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(usbStatusReceiver);
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
				} catch (Exception error) {
				}
			}
		} else {
			try {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(usbStatusReceiver);
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
			} catch (Exception error) {
			}
		}

		IbusCommandHandler.isFlagTwo = prefs.getBoolean(getString(2131952231), false);

		if (auxText != null) {
			((RelativeLayout) requireView()).removeView(auxText);
			auxText = null;
		}
	}
	public static boolean dataReady2 = false;
    static boolean dragActive = false;
    static boolean reminderActive = false;
    public static boolean rangeTimerReady = false;
    TextView boostTextAlt;
    ImageView leftIcon;
    ProgressBar secondaryBar;
    ProgressBar extraBar;
    TextView primaryLabel;
    ProgressBar auxBar;
    TextView secondaryLabel;
    TextView tertiaryLabel;
    TextView extraLabel;
    ProgressBar loadingBar;
    ProgressBar auxLoadingBar;
    TextView statusLabel;
    Button ejectButton;
    TextView infoLabel;
    Button actionButton;
    TextView noteLabel;
    TextView unitLabelView;
    TextView flowUnitLabel;
    TextView flowModeLabel;
    TextView bottomLabel;
    TextView mirrorText;
    public static boolean layoutChanged = false;
    ArrayList pendingTags = new ArrayList<>();
    boolean layoutApplied = false;
    TextView overlayText = null;
    boolean verticalMirror = false;
    boolean flatPanelStyle = false;
    int pageIndex = 0;


    class DragStartListener implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View view)
        {
            ClipData dragData = ClipData.newPlainText(StringDecoder.decode(-181398102510675L), StringDecoder.decode(-181385217608787L));

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);


            // Starts the drag

            //noinspection deprecation
            view.startDrag(dragData,  // the data to be dragged
                    myShadow,  // the drag shadow builder
                    view,
                    0
            );
            dragTargetLeft.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            return true;
        }



    }
    String defaultGridOrder;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(StringDecoder.decode(-202464917097555L), StringDecoder.decode(-203207946439763L));
        IbusCommandHandler.dashboardVisible = true;
        darkFlag = prefs.getBoolean(getString(R.string.prefkey_darkMirror), false);
        mirrorEnabled = prefs.getBoolean(getString(R.string.prefkey_MirrorText), true);
        if (!mirrorEnabled) { showTextOnUi(mirrorText, StringDecoder.decode(-203242306178131L));
        }
        else if ((mirrorText != null) && !prefs.getString(getString(R.string.prefkey_widthOffset), StringDecoder.decode(-203263781014611L)).isEmpty()) {
            try {

                int widthOffset = Integer.parseInt(prefs.getString(getString(R.string.prefkey_widthOffset), StringDecoder.decode(-203255191080019L)));
                if (verticalMirror) {
                    if (widthOffset > 0)
                    mirrorText.setPadding(0, (int) dpToPx(widthOffset), 0, 0);
                    else mirrorText.setPadding(0, 0, 0, (int) dpToPx(widthOffset * -1));
                    } else {
                    if (widthOffset > 0)
                    mirrorText.setPadding((int) dpToPx(widthOffset), 0, 0, 0);
                    else mirrorText.setPadding(0, 0, (int) dpToPx(widthOffset * -1), 0);
                }
            } catch (Exception e) {e.printStackTrace();}

        }
        if (IbusCommandHandler.fuelSampleCount < 60) {
            rangeTimerReady = false;
            try {if (fuelText != null && !prefs.getBoolean(StringDecoder.decode(-203143521930323L), false) && !prefs.getBoolean(StringDecoder.decode(-203199356505171L), false)) {
                fuelText.setText(getString(R.string.msg_compute_fuel_range));
                if (!themeName.equals(StringDecoder.decode(-203280960883795L))) {
                            if (animated) fuelBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.segmented_red));
                    else fuelText.setTextColor(getResources().getColor(R.color.red));
                } else {
                            if (animated) fuelBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.segmented_red_normal));
                    else fuelText.setTextColor(getResources().getColor(R.color.brightred));
                }
            }}catch(Exception e) {e.printStackTrace();}
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (rangeTimerReady && IbusCommandHandler.timerEnabled) try {
                    startupTimer.onFinish();
                }
                catch (Exception ignored) {}
            }
        }).start();

        if (ejectButton != null) {
            ejectButton.setEnabled(false);
            ejectButton.setVisibility(View.INVISIBLE);

            if (prefs.getBoolean(getString(R.string.prefkey_showbteject), true) && IbusCommandHandler.isPhoneSourceActive() && IbusCommandHandler.isEjectSupported()) {
                ejectButton.setEnabled(true);
                ejectButton.setVisibility(View.VISIBLE);
            }
        }
        try {
            isNavEnabled = MainActivity.prefs.getBoolean(getString(R.string.prefkey_enableNavIcon), true);
            loadSettings();
            applyTheme();

            UsbService2.pulsesPerRev = Integer.parseInt(prefs.getString(getString(R.string.prefkey_rpmpulserev), StringDecoder.decode(-203302435720275L)));
            UsbService2.useAltCalc = prefs.getBoolean(StringDecoder.decode(-203293845785683L), false);
            applyPadding();
            if(getView() != null) CarStatusFlags.updateIcons(getView());

            appState.applyLights(getActivity(),getView(),false);
            if ((leftPanel != null) && (bottomPanel != null)) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int panelHeight = (int) ((Integer.parseInt(prefs.getString(getString(R.string.prefkey_panelTextSize), StringDecoder.decode(-202988903107667L))) * dm.heightPixels / dm.densityDpi) / 2.5);


                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                params3.height = (int) dpToPx((float) panelHeight + 6);

                params3.topMargin = (getView().findViewById(R.id.relLayout1).getPaddingTop() / 2) - panelHeight;
                bottomPanel.setLayoutParams(params3);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) leftPanel.getLayoutParams();

                params2.height = (int) dpToPx((float) panelHeight + 6);

                leftPanel.setLayoutParams(params2);
                leftPanel.setMinimumHeight(panelHeight);
                if (showAlt && getView() != null)   {
                    ImageView img = getView().findViewById(R.id.dragTarget);
                    if (!hideDrag) {
                        if  (((img).getVisibility() == View.VISIBLE) && !verticalMirror) {
                            leftPanel.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.GONE);
                        }
                        else {
                            leftPanel.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        leftPanel.setVisibility(View.INVISIBLE);
                        bottomPanel.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    IbusCommandHandler.panelsHiddenPref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.prefkey_flagtwo), false);
                    leftPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                }
                showTextOnUi(boostText, IbusReceiver.lastMessage);
                showTextOnUi(boostTextAlt, IbusReceiver.lastMessage);
                if (themeName.equals(StringDecoder.decode(-202984608140371L)) || flatPanelStyle) {
                    try {
                        ViewGroup panel;
                        if (!hideDrag) {
                            panel = leftPanel;
                        } else {
                            panel = bottomPanel;
                        }
                        if (panel.getChildAt(0) instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) panel.getChildAt(0);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                                    if (flatPanelStyle) {
                                        if (i == 0) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.surface));
                                        }
                                        if (i == 1) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.surface));
                                        }
                                    }
                                    else {
                                        if (i == 0) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackground(getResources().getDrawable(R.drawable.rect_bg_blue));
                                        }
                                        if (i == 1) {
                                            ((FrameLayout) linearLayout.getChildAt(i)).setBackground(getResources().getDrawable(R.drawable.rect_bg_alt));
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            layoutChanged = false;
            if (!Objects.equals(MainActivity.currentMode, StringDecoder.decode(-202890118859859L))) {
                try {
                    this.listener.onSelected(StringDecoder.decode(-202911593696339L));
                } catch (Exception ignored) {ignored.printStackTrace();
                }
            }
            if (IbusCommandHandler.isNavActive()) {
                refreshValues();
            }
        } catch (Exception ex) {ex.printStackTrace(); }
        try {
            int displayMode = IbusCommandHandler.displayMode;
            if (displayMode == 0 || displayMode == 2 || displayMode == 4 || displayMode == 5) {
                bindClickListeners();
            }
            appContext.sendBroadcast(new Intent(StringDecoder.decode(-202915888663635L)));

            updateIconVisibility();
            int mirrorY = (int) dpToPx(Integer.parseInt(prefs.getString(getString(R.string.prefkey_mirrorY), StringDecoder.decode(-203049032649811L))));
            if (clockView != null) {
                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params6.bottomMargin = mirrorY;
                params7.leftMargin = params6.leftMargin;
                clockView.setLayoutParams(params6);
                params6 = (RelativeLayout.LayoutParams) clockLabel.getLayoutParams();
                params6.bottomMargin = mirrorY;
                clockLabel.setLayoutParams(params6);

                TextView labelText = getView().findViewById(R.id.labelText);
                ImageView segmentImage = getView().findViewById(R.id.segmentImage);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int panelHeight = (int) ((Integer.parseInt(prefs.getString(getString(R.string.prefkey_panelTextSize), StringDecoder.decode(-205961020476499L))) * dm.heightPixels / dm.densityDpi) / 2.5);

                overlayText = new TextView(requireContext());

                ((RelativeLayout) requireView()).addView(overlayText);
                overlayText.setVisibility(View.GONE);
                overlayText.setLayoutParams(params7);
                setTextSizeSp(overlayText, panelHeight);
                params7.bottomMargin = mirrorY;
                params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (labelText != null && segmentImage != null) {

                    params6 = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
                    params6.bottomMargin = mirrorY;

                    labelText.setLayoutParams(params6);
                    params6 = (RelativeLayout.LayoutParams) segmentImage.getLayoutParams();
                    params6.bottomMargin = mirrorY;
                    params6.height = (int) dpToPx(panelHeight);
                    params6.addRule(RelativeLayout.CENTER_IN_PARENT);
                    segmentImage.setLayoutParams(params6);

                    setTextSizeSp(labelText, panelHeight);
                    params7.addRule(RelativeLayout.END_OF, labelText.getId());
                }
                else params7.addRule(RelativeLayout.END_OF, clockView.getId());


            }
        } catch (Exception ex) {ex.printStackTrace(); }
        final IntentFilter intentFilter;
        intentFilter = new IntentFilter();

        intentFilter.addAction(StringDecoder.decode(-13778413849683L));
        intentFilter.addAction(StringDecoder.decode(-17549395135571L));
        intentFilter.addAction(StringDecoder.decode(-8766187015251L));
        intentFilter.addAction(StringDecoder.decode(-206137114135635L));

        intentFilter.addAction(StringDecoder.decode(-205617423092819L));
        intentFilter.addAction(StringDecoder.decode(-205772041915475L));
        try {
            // If registration fails, the error is printed and the rest of onResume still runs. A
            // pause in multi-window mode left the receivers registered, so they are taken off
            // first and registered once.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(usbStatusReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(usbStatusReceiver, intentFilter);

            IntentFilter filter = new IntentFilter();
            filter.addAction(StringDecoder.decode(-10312375241811L));
            filter.addAction(StringDecoder.decode(-206227308448851L));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, filter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter(StringDecoder.decode(-206407697075283L)));
        } catch (Exception ex) {ex.printStackTrace(); }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!startedThread) {
                        showWarnings();

                    } } catch (Exception ex) {ex.printStackTrace();}
            }
        }).start();
        if (prefs.getBoolean(StringDecoder.decode(-204797084339283L), false) || IbusCommandHandler.isRadioActive())
        {
            Intent intent = new Intent(StringDecoder.decode(-204840034012243L));
            getActivity().sendBroadcast(intent);
        }
        if (loadingBar !=null) loadingBar.setVisibility(View.INVISIBLE);
        if (auxLoadingBar !=null) auxLoadingBar.setVisibility(View.INVISIBLE);
        if (prefs.getBoolean(getString(R.string.prefkey_continuousPollingMode), false)) {
            startRefreshTimer();
        }
        try {
            if (!carHelper.ready) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dashboardEnabled = true;
                        Log.d(StringDecoder.decode(-187312272477267L), StringDecoder.decode(-187230668098643L));
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!syncDone) {
                                            checkReminders();
                                            syncDone = true;
                                        }

                                        int serviceDistance = prefs.getInt(getString(R.string.prefkey_servicereminder) + "1", 0);
                                        if (serviceDistance > 0) {
                                            reminderActive = true;
                                            dispatchUpdate(1, serviceDistance * 60000L);
                                        } else reminderActive = false;

                                        int serviceDistance2 = prefs.getInt(getString(R.string.prefkey_servicereminder) + "2", 0);
                                        if (serviceDistance2 > 0) {
                                            reminderActive = true;
                                            dispatchUpdate(2, serviceDistance2 * 60000L);
                                        } else reminderActive = false;

                                        // Timers and USB polling start only when polling is
                                        // allowed, the USB link is up, the handler has started and
                                        // the first tab is showing. The initDone and
                                        // usbPollActive flags stop a second start.
                                        if (IbusCommandHandler.isPollingAllowed() && !initDone && UsbService.connected && IbusCommandHandler.startedFlag && MainTabsFragment.viewPager.getCurrentItem() == 0) {
                                            if (!initDone) startTimers();
                                            if (!usbPollActive) startUsbPolling();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } catch (Exception ex) {ex.printStackTrace();}
                    }

                }, 2000);
                lastCheckTime = System.currentTimeMillis();
                carHelper.start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (IbusCommandHandler.isPollingAllowed() && !initDone && UsbService.connected && IbusCommandHandler.startedFlag && MainTabsFragment.viewPager.getCurrentItem() == 0) {
                            if (!initDone) startTimers();
                            if (!usbPollActive) startUsbPolling();
                        }

                    }
                }).start();
            }
            broadcastDataValues();
        } catch (Exception ex) {ex.printStackTrace(); }
        Set<String> selections = prefs.getStringSet(getString(R.string.prefkey_secondaryRegData), Collections.emptySet());
        activeTags.clear();
        if (!selections.isEmpty()) {
            activeTags.addAll(selections);
            if (activeTags.contains(StringDecoder.decode(-204642465516627L)) && flowUnitLabel != null) {
                boolean useAltCalc = UsbService2.useAltCalc = prefs.getBoolean(StringDecoder.decode(-204556566170707L), false);
                if (dataReady) {
                    if (useAltCalc) showTextOnUi(flowModeLabel, getString(R.string.msg_flow1));
                    else showTextOnUi(flowModeLabel, getString(R.string.msg_flow0));
                }
                String tempt = getResources().getString(R.string.format_boost).replaceAll(StringDecoder.decode(-204767019568211L), StringDecoder.decode(-204672530287699L));
                showTextOnUi(flowUnitLabel,tempt);
            }
        }
    }


    void clearBoldStyle(TextView l) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                l.setTypeface(null, Typeface.NORMAL);
            }
        });
    }
    void loadDragLayout() {

        cellViews = new ArrayList<TextView>();
        cellLayouts = new ArrayList<RelativeLayout>();
        lastValue = StringDecoder.decode(-203688982776915L);
        for (int i = 0; i < gaugeTable.getChildCount(); i++) {
            // get the next row

            TableRow tableRow = (TableRow) (gaugeTable.getChildAt(i));
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                if (tableRow.getChildAt(j) instanceof TextView) {
                    final TextView currentView = (TextView) tableRow.getChildAt(j);
                    lastValue += getResources().getResourceEntryName(currentView.getId()) + StringDecoder.decode(-203710457613395L);
                    cellViews.add(currentView);
                    currentView.setOnDragListener(new ReorderDragListener());
                    currentView.setOnLongClickListener(new DragStartListener());
                }
                if (tableRow.getChildAt(j) instanceof RelativeLayout) {
                    RelativeLayout currentView = (RelativeLayout) tableRow.getChildAt(j);
                    cellLayouts.add(currentView);
                }
            }
        }
        String[] gridData = prefs.getString(ignitionOn + StringDecoder.decode(-203701867678803L) + IbusCommandHandler.displayMode, lastValue).split(StringDecoder.decode(-203710457613395L));
        try {
                if (gridData.length < 1|| gridData[0].equals(StringDecoder.decode(-203719047547987L))) {
                    prefs.edit().putString(ignitionOn + StringDecoder.decode(-203723342515283L) + IbusCommandHandler.displayMode, lastValue).apply(); // default
                gridData = prefs.getString(ignitionOn + StringDecoder.decode(-203749112319059L) + IbusCommandHandler.displayMode, lastValue).split(StringDecoder.decode(-203740522384467L));
            }
        }
        catch (Exception ex) {
            prefs.edit().putString(ignitionOn + StringDecoder.decode(-203903731141715L) + IbusCommandHandler.displayMode, lastValue).apply(); // default
            ex.printStackTrace();
            gridData = prefs.getString(ignitionOn + StringDecoder.decode(-203895141207123L) + IbusCommandHandler.displayMode, lastValue).split(StringDecoder.decode(-203920911010899L));
        }
        Log.i(StringDecoder.decode(-203912321076307L), Arrays.toString(gridData));

        // now populate all elements defined in the layout xml
        populateGrid(gridData);


    }

    void updateIconVisibility() {
        if (leftIcon != null && iconCenter != null) {
            if (showImages) {
                iconCenter.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.VISIBLE);
            } else {
                iconCenter.setVisibility(View.INVISIBLE);
                leftIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
    static boolean stopSearchingFlag = false;
    TextView oilTempText;
    TextView voltageLabel;
    TextView fuelValueText;
    TextView speedLabel;
    ProgressBar pressureBar;
    ProgressBar tempGauge;
    TextView rpmText;
    Button menuButton;
    Button modeButton;
    Button resetButton;
    TextView oilPressureText;
    Button infoButton;
    ImageView logoView;
    TextView titleText;


    void applyTheme() {
        String themeValue = prefs.getString(getString(R.string.key_theme), StringDecoder.decode(-183356607597651L));
        themeName = themeValue;
        int fuelDrawable = 2131231278,
                buttonDrawable        = 2131231240,
                background    = 2131099727,
                fuelTextColor;

        // Set styles
        if (themeValue.equals(StringDecoder.decode(-183360902564947L))) {
            barDrawable     = 2131099714;
            fuelTextColor     = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183382377401427L))) {
            barDrawable     = 2131099714;
            buttonDrawable        = 2131231243;
            fuelDrawable = 2131231281;
            fuelTextColor     = 2131099695;
            background    = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183562766027859L))) {
            barDrawable     = 2131100473;
            buttonDrawable        = 2131231251;
            fuelDrawable = 2131231284;
            fuelTextColor     = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183571355962451L))) {
            barDrawable     = 2131100453;
            buttonDrawable        = 2131231244;
            fuelDrawable = 2131231283;
            fuelTextColor     = 2131100473;
        } else if (themeValue.equals(StringDecoder.decode(-183588535831635L))) {
            barDrawable     = 2131099696;
            buttonDrawable        = 2131231231;
            fuelTextColor     = 2131100473;
            fuelDrawable = 2131231279;
        } else if (themeValue.equals(StringDecoder.decode(-183489751583827L))) {
            barDrawable     = 2131099777;
            buttonDrawable        = 2131231242;
            fuelTextColor     = 2131100473;
            fuelDrawable = 2131231280;
        } else if (themeValue.equals(StringDecoder.decode(-183498341518419L))) {
            barDrawable     = 2131100474;
            buttonDrawable        = 2131231252;
            fuelDrawable = 2131231285;
            fuelTextColor     = 2131100473;
        } else {
            barDrawable     = 2131099714;
            fuelTextColor     = 2131100473;
        }

        // dimming
        double alpha = (double) (100 - dimLevel) / 100;
        accentColor = fuelDrawable;
        colorOff = fuelTextColor;
        setAllBackgrounds(backgroundSet ? 2131100471 : background);

        setTextColorRes(headerText, fuelTextColor);
        setTextColorRes(clockView, fuelTextColor);
        setTextColorRes(consumptionText, fuelTextColor);
        setTextColorRes(clockLabel2, fuelTextColor);
        setTextColorRes(oilPressureText, fuelTextColor);
        setTextColorRes(fuelValueText, fuelTextColor);
        setTextColorRes(distanceView, fuelTextColor);
        setTextColorRes(airValueText, fuelTextColor);
        setTextColorRes(clockSecondsValue, fuelTextColor);
        setTextColorRes(ambientText, fuelTextColor);
        setTextColorRes(clockHoursValue, fuelTextColor);
        setTextColorRes(fuelView, fuelTextColor);
        setTextColorRes(clockLabel, fuelTextColor);
        setTextColorRes(coolantValue, fuelTextColor);
        setTextColorRes(consumptionLabel, fuelTextColor);
        setTextColorRes(rangeLabel, fuelTextColor);
        setTextColorRes(consumptionUnitText, fuelTextColor);
        setTextColorRes(rangeUnitText, fuelTextColor);
        setTextColorRes(ampsText, fuelTextColor);
        setTextColorRes(averageValue, fuelTextColor);
        setTextColorRes(avgLabel, fuelTextColor);
        setTextColorRes(avgText, fuelTextColor);
        setTextColorRes(avgValueText, fuelTextColor);
        setTextColorRes(airView, fuelTextColor);
        setTextColorRes(ambientLabelText, fuelTextColor);
        setTextColorRes(distanceText, fuelTextColor);
        setTextColorRes(coolantLabelUnit, fuelTextColor);
        setTextColorRes(coolantLabelValue, fuelTextColor);
        setTextColorRes(oilTempText, fuelTextColor);
        setTextColorRes(alertText, fuelTextColor);
        setTextColorRes(headlineText, fuelTextColor);
        setTextColorRes(messageText, fuelTextColor);
        setTextColorRes(baroText, fuelTextColor);
        setTextColorRes(avgUnitText, fuelTextColor);
        setTextColorRes(textRange, fuelTextColor);
        setTextColorRes(statusText, fuelTextColor);
        setTextColorRes(voltageText, fuelTextColor);
        setTextColorRes(voltageLabel, fuelTextColor);
        setTextColorRes(rpmText, fuelTextColor);
        setTextColorRes(speedText, fuelTextColor);
        setTextColorRes(speedLabel, fuelTextColor);
        setTextColorRes(speedUnitText, fuelTextColor);
        setTextColorRes(titleText, fuelTextColor);

        if (IbusCommandHandler.displayMode == 0 || IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 4 || IbusCommandHandler.displayMode == 5) {
            if(IbusCommandHandler.displayMode != 1) {
                modeButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
                resetButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
                infoButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
            }
            menuButton.setBackground(ContextCompat.getDrawable(appContext, buttonDrawable));
        }


        

        // progress bars
        if (tempGauge != null) {
            if(themeName.equals(StringDecoder.decode(-183545586158675L))) {
                fuelText.setTextColor(getResources().getColor(2131099695));
            } else {
                fuelText.setTextColor(getResources().getColor(2131100473));
            }
            tempGauge.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            alertBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            if (!animated || isActive) {
                fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            } else {
                if(themeName.equals(StringDecoder.decode(-183141859232851L))) {
                    fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231280));
                } else {
                    fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231279));
                }
            }
            avgBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            boostBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
            pressureBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));

            tempGauge.setAlpha((float) alpha);
            alertBar.setAlpha((float) alpha);
            boostBar.setAlpha((float) alpha);
            pressureBar.setAlpha((float) alpha);
            boostBar.setAlpha((float) alpha);
            fuelBar.setAlpha((float) alpha);
            avgBar.setAlpha((float) alpha);
        }
        if (auxProgressBar2 != null)auxProgressBar2.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));
        if (auxProgressBar != null) auxProgressBar.setProgressDrawable(ContextCompat.getDrawable(appContext, fuelDrawable));

        if (Objects.equals(temperatureUnit, StringDecoder.decode(-183180513938515L))) {avgBar.setMax(212);tempGauge.setMax((int) (IbusCommandHandler.tempValue * 1.8 + 32.0));} else {avgBar.setMax(100);tempGauge.setMax(IbusCommandHandler.tempValue);}

        if(fuelText != null && !IbusCommandHandler.fuelWarning || Objects.equals(themeName, StringDecoder.decode(-183176218971219L))) {
            if(themeName.equals(StringDecoder.decode(-183077434723411L))) {
                fuelText.setTextColor(getResources().getColor(2131099695));
            } else {
                fuelText.setTextColor(getResources().getColor(2131100473));
            }
            }
    }


/////////////////////// Region: UI Visibility Helpers ///////////////////////

    void applyRowVisibility(View view) {
        if (IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 3) {
            if(!IbusCommandHandler.averageEnabled) {
                avgLabel.setVisibility(View.GONE);
                avgText.setVisibility(View.GONE);
                avgValueText.setVisibility(View.GONE);
            }
            if(!IbusCommandHandler.airEnabled ) {
                airView.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
                ambientLabelText.setVisibility(View.GONE);
            }
if(Objects.equals(IbusCommandHandler.currentKey, StringDecoder.decode(-204676825254995L))) {
                compactLayout();
                alertText.setVisibility(View.GONE);
                headlineText.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
            }
        } else if (IbusCommandHandler.displayMode == 10) {

            TableRow[] rows = {(TableRow) view.findViewById(R.id.TableRow02), (TableRow) view.findViewById(R.id.TableRow08),
                            (TableRow) view.findViewById(R.id.TableRow09), (TableRow) view.findViewById(R.id.TableRow10),
                            (TableRow) view.findViewById(R.id.TableRow11), (TableRow) view.findViewById(R.id.TableRow12),
                            (TableRow) view.findViewById(R.id.TableRow13), (TableRow) view.findViewById(R.id.TableRow14),
                            (TableRow) view.findViewById(R.id.TableRow15), (TableRow) view.findViewById(R.id.TableRow03),
                            (TableRow) view.findViewById(R.id.TableRow04), (TableRow) view.findViewById(R.id.TableRow05),
                            (TableRow) view.findViewById(R.id.TableRow06), (TableRow) view.findViewById(R.id.TableRow07)};

for(TableRow row:rows)row.setVisibility(8);
            final String[] initialSelections = {
                    getString(R.string.gps),
                    getString(R.string.data_sensors),
                    getString(R.string.system),
                    getString(R.string.settings)
            };

            Set<String> defaultSet = new HashSet<>();
            Collections.addAll(defaultSet, initialSelections);

            Set<String> selectedSet = prefs.getStringSet(getString(R.string.key_internal_settings), defaultSet);

            String[] selections = selectedSet.toArray(new String[selectedSet.size()]);
            final String[] options = {
                    getString(R.string.gps),
                    getString(R.string.sound),
                    getString(R.string.data_sensors),
                    getString(R.string.consumption),
                    getString(R.string.battery),
                    getString(R.string.system),
                    getString(R.string.settings),
                    getString(R.string.sound_test),
                    getString(R.string.accelerometer),
                    getString(R.string.temperatures),
                    getString(R.string.hud),
                    getString(R.string.check_warnings),
                    getString(R.string.files),
                    getString(R.string.stats)
            };

for(String set:selections)
             for(int i=0;i<14;)
                                            {
                    if (set.equals(options[i]))
                                       {rows[i].setVisibility(View.VISIBLE);}
             i++;}

        }
    }

    public void showWarnings() {
        int[] tireIds = {R.id.tireFL, R.id.tireFR, R.id.tireRL, R.id.tireRR,
                R.id.battery, R.id.washer, R.id.oil, R.id.brake};
        boolean[] tireWarnings = new boolean[8];

        int index = 0;
        for (int id : tireIds) {
            String tireName = getResources().getResourceEntryName(id);

            if (prefs.getBoolean(StringDecoder.decode(-197255121767507L) + tireName, false)) {
                String tireValue = prefs.getString(tireName + StringDecoder.decode(-197280891571283L), StringDecoder.decode(-196881459612755L));
                if (Integer.valueOf(tireValue) <= 500) {
                    tireWarnings[index] = true; }
            }
            if (prefs.getBoolean(StringDecoder.decode(-196907229416531L) + tireName, false)) {
                String warningDateStr = prefs.getString(tireName + StringDecoder.decode(-196821330070611L), StringDecoder.decode(-196842804907091L));
                if (warningDateStr.contains(StringDecoder.decode(-196859984776275L))) {
                    Calendar now = Calendar.getInstance();
                    int currentMonth = now.get(Calendar.MONTH) + 1; // Calendar.MONTH is 0-based
                    int currentYear = now.get(Calendar.YEAR);

                    String[] parts = warningDateStr.split(StringDecoder.decode(-196851394841683L));
                    if (currentYear >= Integer.valueOf(parts[1]) && (currentMonth >= Integer.valueOf(parts[0]) || currentYear > Integer.valueOf(parts[1]))) {
                        tireWarnings[index] = true;                      }
                }
            }
            index++;
        }


        StringBuilder message = new StringBuilder();
        for (index = 0; index < tireWarnings.length; index++) {
            if (tireWarnings[index]) {
                String tireName = getResources().getResourceEntryName(tireIds[index]);
                String comment = prefs.getString(tireName + StringDecoder.decode(-196877164645459L), StringDecoder.decode(-197053258304595L));
                if (!comment.isEmpty()) {
                    if (!message.toString().equals(StringDecoder.decode(-197057553271891L))) {
                        message.append(StringDecoder.decode(-197079028108371L));
                    }
                    String customMessage = prefs.getString(tireName + StringDecoder.decode(-196958769024083L),StringDecoder.decode(-197014603598931L));
                    message.append(customMessage);
                } else {
                    switch (index) {
                        case 0:
                            message.append(getString(R.string.car_tire_front_left));
                            break;
                        case 1:
                            if (!message.toString().equals(StringDecoder.decode(-197001718697043L))) {
                                message.append(StringDecoder.decode(-197006013664339L));
                            }
                            message.append(getString(R.string.car_tire_front_right));
                            break;
                        case 2:
                            if (!message.toString().equals(StringDecoder.decode(-197710388300883L))) {
                                message.append(StringDecoder.decode(-197731863137363L));
                            }
                            message.append(getString(R.string.car_tire_rear_left));
                            break;
                        case 3:
                            if (!message.toString().equals(StringDecoder.decode(-197749043006547L))) {
                                message.append(StringDecoder.decode(-197753337973843L));
                            }
                            message.append(getString(R.string.car_rear_right));
                            break;
                        case 4:
                            if (!message.toString().equals(StringDecoder.decode(-197770517843027L))) {
                                message.append(StringDecoder.decode(-197757632941139L));
                            }
                            message.append(getString(R.string.car_battery));
                            break;
                        case 5:
                            if (!message.toString().equals(StringDecoder.decode(-197637373856851L))) {
                                message.append(StringDecoder.decode(-197641668824147L));
                            }
                            message.append(getString(R.string.car_washer));
                            break;
                        case 6:
                            if (!message.toString().equals(StringDecoder.decode(-197658848693331L))) {
                                message.append(StringDecoder.decode(-197680323529811L));
                            }
                            message.append(getString(R.string.car_oil));
                            break;
                        default:
                    }
                }
            }
        }


        if (!message.toString().equals(StringDecoder.decode(-197697503398995L)))  {
        final String alertMessage = getString(R.string.car_warnings) + StringDecoder.decode(-197701798366291L) + message.toString();
        showNotification(alertMessage, 20);
        startedThread = true;
        }
    }
    void sendMessage(String message) {
        dataSink.showText(message);
    }


            public void setProgressOnUi(ProgressBar progressBar, int progress) {
        try {
        if (progressBar == null || !isAdded() || getActivity() == null) {
            return; }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        } catch (Exception ignored) {
        }

    }
    boolean flagD = false;
    TextView labelQ;
    TextView labelQ0;

    void loadSettings() {
        if (Objects.equals(modeSetting, StringDecoder.decode(-204410537282643L))) {
            dashValue = getResources().getStringArray(R.array.boost_values)[1];
        } else {
            dashValue = getResources().getStringArray(R.array.boost_values)[0];
        }

        if (Objects.equals(tempUnitSetting, StringDecoder.decode(-204427717151827L))) {
            offLabel = getResources().getStringArray(R.array.temp_values)[1];
        } else if (Objects.equals(tempUnitSetting, StringDecoder.decode(-204032580160595L))) {
            offLabel = getResources().getStringArray(R.array.temp_values)[0];
        } else {
            offLabel = getResources().getStringArray(R.array.temp_values)[2];
        }
        if (Objects.equals(defaultText, StringDecoder.decode(-204075529833555L))) {
            unitLabel = defaultText;
        } else {
            unitLabel = getResources().getStringArray(R.array.temp_units)[1];
            if (Objects.equals(unitLabel, StringDecoder.decode(-204092709702739L))) {
                unitLabel = StringDecoder.decode(-203968155651155L);
            }
        }
        if (Objects.equals(temperatureUnit, StringDecoder.decode(-203963860683859L))) {
            dashText = getResources().getStringArray(R.array.dash_values)[1];
        } else {
            dashText = getResources().getStringArray(R.array.dash_values)[0];
        }

        if (distanceSetting.equalsIgnoreCase(getResources().getString(R.string.miles))) {
            distanceLabel = getResources().getString(R.string.miles);
        } else {
            distanceLabel = getResources().getString(R.string.kilometres);
        }
        if (DisplayConfig.enabled) {
            showTextOnUi(headlineText, getString(R.string.status_ready));
        } else {
            showTextOnUi(headlineText, getString(R.string.status_stopped));
        }

        hasFuelReading = prefs.getBoolean(StringDecoder.decode(-203976745585747L), false);
        hasConsumptionReading = prefs.getBoolean(StringDecoder.decode(-204191493950547L), false);
        if (hasFuelReading) {
            alertActive = true;
            showTextOnUi(alertText, getString(R.string.fuel_low_alert));
            showTextOnUi(headlineText, StringDecoder.decode(-204097004670035L));
            setProgressOnUi(alertBar, 0);
        }
        if (hasConsumptionReading) {
            alertActive = true;
            showTextOnUi(alertText, getString(R.string.motor_detected));
            if (prefs.getBoolean(getString(R.string.reset_trigger), true)) {
                showTextOnUi(headlineText, getString(R.string.car_ignition));
            } else {
                showTextOnUi(headlineText, getString(R.string.car_removed));
            }

            setProgressOnUi(alertBar, 0);
        }
        int modelType = IbusCommandHandler.modelType;
        if (modelType != 0 && modelType != 2 && modelType != 4 && modelType != 5) {
            showTextOnUi(clockHoursValue, dashText);
            showTextOnUi(averageText, dashText);
            showTextOnUi(airView, dashValue);
            showTextOnUi(avgUnitText, dashText);
            showTextOnUi(fuelLabel, distanceLabel);
            showTextOnUi(coolantLabelUnit, unitLabel);
            if (timerRunning) {
                showTextOnUi(labelQ0, getString(R.string.mah));
            } else {
                showTextOnUi(labelQ0, getString(R.string.amp));
            }
            labelQ0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!timerRunning) {

                        showTextOnUi(labelQ0, getString(R.string.amp));
                        timerRunning = false;
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.currentValue)));

                    } else {

                        labelQ0.setText(getString(R.string.mah));
                        timerRunning = true;
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.accumulatedValue)));
                    }
                }
            });

            coolantLabelValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!timerRunning) {
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.currentValue)));
                    }
                }
            });
        } else {
            showTextOnUi(labelQ, unitLabel);
            showTextOnUi(clockHoursValue, dashText);

            if (prefs.getBoolean(StringDecoder.decode(-204101299637331L), false)) {
                dataReady = true;
                showTextOnUi(label2, StringDecoder.decode(-204161429179475L));
                showTextOnUi(labelU, StringDecoder.decode(-202683960429651L));
            } else {
                dataReady = false;
                showTextOnUi(labelU, offLabel);
            }
            if (prefs.getBoolean(StringDecoder.decode(-202688255396947L), false)) {
                showTextOnUi(label3, StringDecoder.decode(-202610945985619L));
                showTextOnUi(averageValue, StringDecoder.decode(-202645305723987L));
            } else {
                showTextOnUi(averageValue, offLabel);
            }
            showTextOnUi(averageText, dashText);
            showTextOnUi(boostText, dashValue);
            showTextOnUi(airView, dashValue);
            showTextOnUi(avgUnitText, dashText);
            showTextOnUi(fuelLabel, distanceLabel);
            timerRunning = prefs.getBoolean(lastSeen, false);
            darkFlag = prefs.getBoolean(StringDecoder.decode(-202804219513939L), false);
            if (timerRunning) {
                showTextOnUi(labelQ0, getString(R.string.mah));
                showTextOnUi(coolantLabelUnit, unitLabel);
            } else {
                if (darkFlag) {
                    showTextOnUi(labelQ0, StringDecoder.decode(-202855759121491L));
                    showTextOnUi(coolantLabelUnit, StringDecoder.decode(-202744089971795L));
                } else {
                    showTextOnUi(labelQ0, getString(R.string.amp));
                    showTextOnUi(coolantLabelUnit, unitLabel);
                }
            }
            labelQ0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (timerRunning && !darkFlag) {
                        timerRunning = false;
                        darkFlag = true;
                        showTextOnUi(coolantLabelUnit, StringDecoder.decode(-233749458881619L));
                        try {
                            int max = Integer.parseInt((IbusCommandHandler.currentValue));
                            float myAmps;
                            if (prefs.getBoolean(StringDecoder.decode(-233779523652691L), true)) {
                                showTextOnUi(labelQ0, StringDecoder.decode(-233693624306771L));
                                myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-233882602867795L), StringDecoder.decode(-233831063260243L)).replace(StringDecoder.decode(-233848243129427L), StringDecoder.decode(-233839653194835L)));

                            } else {
                                showTextOnUi(labelQ0, StringDecoder.decode(-236751641021523L));
                                myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-236803180629075L), StringDecoder.decode(-236889079974995L)).replace(StringDecoder.decode(-236906259844179L), StringDecoder.decode(-236897669909587L)));

                            }
                            Log.e(StringDecoder.decode(-236923439713363L), String.valueOf(prefs.getString(getString(R.string.battery_type), StringDecoder.decode(-236837540367443L))));
                            float battery;
                            String battType = prefs.getString(getString(R.string.battery_type), StringDecoder.decode(-236828950432851L));
                            // The factor applied to the reading depends on the battery type
                            if (battType.equals(StringDecoder.decode(-236854720236627L))) {
                                battery = (float) (myAmps * (max * 0.0233));
                            } else if (battType.equals(StringDecoder.decode(-236846130302035L))) {
                                battery = (float) (myAmps * (max * 0.0265));
                            } else if (battType.equals(StringDecoder.decode(-236863310171219L))) {
                                battery = (float) (myAmps * (max * 0.0179));
                            } else {
                                battery = (float) (myAmps * (max * 0.0233));
                            }
                            showTextOnUi(coolantLabelValue, formatNumber(String.valueOf((int) battery)));
                        } catch (NumberFormatException e) {
                            Log.e(StringDecoder.decode(-236489648016467L), e.getMessage());
                        }

                    } else if (!timerRunning && darkFlag) {
                        showTextOnUi(labelQ0, getString(R.string.amp));
                        timerRunning = false;
                        darkFlag = false;
                        showTextOnUi(coolantLabelUnit, defaultText);
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.currentValue)));

                    } else {
                        showTextOnUi(labelQ0, getString(R.string.mah));
                        timerRunning = true;
                        darkFlag = false;
                        showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.accumulatedValue)));
                    }
                    prefs.edit().putBoolean(lastSeen, timerRunning).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-236399453703251L), darkFlag).apply();


                }
            });
            coolantLabelValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!timerRunning) {
                            if (darkFlag) {

                                int max = Integer.parseInt(IbusCommandHandler.currentValue);
                                float myAmps;
                                if (!prefs.getBoolean(StringDecoder.decode(-236450993310803L), true)) {
                                    showTextOnUi(labelQ0, StringDecoder.decode(-236639971871827L));
                                    myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-236554072525907L), StringDecoder.decode(-237327166639187L)).replace(StringDecoder.decode(-237344346508371L), StringDecoder.decode(-237232677358675L)));
                                    prefs.edit().putBoolean(StringDecoder.decode(-237224087424083L), true).apply();


                                } else {
                                    showTextOnUi(labelQ0, StringDecoder.decode(-237275627031635L));
                                    myAmps = Float.parseFloat(prefs.getString(StringDecoder.decode(-237464605592659L), StringDecoder.decode(-237413065985107L)).replace(StringDecoder.decode(-237017928993875L), StringDecoder.decode(-237043698797651L)));
                                    prefs.edit().putBoolean(StringDecoder.decode(-237035108863059L), false).apply();


                                }

                                Log.i(StringDecoder.decode(-236949209517139L), max + StringDecoder.decode(-237000749124691L) + myAmps);
                                float battery;
                                String battType = prefs.getString(getString(R.string.battery_type), StringDecoder.decode(-237215497489491L));
                                if (battType.equals(StringDecoder.decode(-237206907554899L))) {
                                    battery = (float) (myAmps * (max * 0.0233));
                                } else if (battType.equals(StringDecoder.decode(-237095238405203L))) {
                                    battery = (float) (myAmps * (max * 0.0265));
                                } else if (battType.equals(StringDecoder.decode(-237112418274387L))) {
                                    battery = (float) (myAmps * (max * 0.0179));
                                } else {
                                    battery = (float) (myAmps * (max * 0.0233));
                                }


                                Log.i(StringDecoder.decode(-237116713241683L), String.valueOf(battery));

                                showTextOnUi(coolantLabelUnit, StringDecoder.decode(-235665014295635L));

                                showTextOnUi(coolantLabelValue, formatNumber(String.valueOf((int) battery)));

                            } else {

                                coolantLabelValue.setText(formatNumber(String.valueOf(IbusCommandHandler.currentValue)));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        coolantLabelValue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (timerRunning == true) {
                    IbusCommandHandler.accumulatedValue = 0;
                    showTextOnUi(coolantLabelValue, formatNumber(String.valueOf(IbusCommandHandler.accumulatedValue)));
                    // Persisted through MainActivity.prefs rather than prefs.
                    MainActivity.prefs.edit().putInt(StringDecoder.decode(-235660719328339L), IbusCommandHandler.accumulatedValue).apply();
                    sendMessage(getString(R.string.mah) + StringDecoder.decode(-235596294818899L) + getString(R.string.reset));
                    return true;
                } else {
                    return true;
                }
            }
        });


        if (prefs.getBoolean(StringDecoder.decode(-202756974873683L), false) && !prefs.getBoolean(StringDecoder.decode(-202396197620819L), false)) {
            this.isBusy = true;
            this.avgText.setText(getResources().getString(R.string.battery_avg));
            this.avgUnitText.setVisibility(View.GONE);
            this.avgValueText.setText(String.valueOf(IbusCommandHandler.retryCount));
            this.setProgressOnUi(this.avgBar, IbusCommandHandler.retryCount);
        }
        if (prefs.getBoolean(StringDecoder.decode(-202340363045971L), false)) {
            this.isBusy = true;
            this.avgReset = true;
            try {
                this.avgText.setText(StringDecoder.decode(-202542226508883L));
                this.avgUnitText.setVisibility(View.GONE);
                this.avgValueText.setText(StringDecoder.decode(-202537931541587L));
                this.avgUnitText.setTypeface(null, Typeface.NORMAL);
                this.avgValueText.setTypeface(null, Typeface.NORMAL);
                setTextColorRes(this.avgValueText, R.color.colorRed);
                setTextColorRes(this.avgUnitText, R.color.colorRed);
                this.setProgressOnUi(this.avgBar, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.avgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isBusy = !isBusy;
                avgReset = false;

                try {

                    if (isBusy) {
                        avgText.setText(getResources().getString(R.string.battery_avg));
                        avgUnitText.setVisibility(View.GONE);
                        avgValueText.setText(String.valueOf(IbusCommandHandler.retryCount));
                        setProgressOnUi(avgBar, IbusCommandHandler.retryCount);

                    } else {
                        avgText.setText(getResources().getString(R.string.battery_cons));
                        avgUnitText.setVisibility(View.VISIBLE);
                        if (IbusCommandHandler.consumptionValue.isEmpty()) {
                            avgValueText.setText(StringDecoder.decode(-235587704884307L));
                        } else {
                            avgValueText.setText(IbusCommandHandler.consumptionValue);
                            setProgressOnUi(avgBar, Integer.parseInt(IbusCommandHandler.consumptionValue));
                        }
                    }
                    prefs.edit().putBoolean(StringDecoder.decode(-235604884753491L), isBusy).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-235793863314515L), false).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        avgValueText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isBusy = true;
                avgReset = true;
                try {
                    avgText.setText(StringDecoder.decode(-189064619134035L));
                    avgUnitText.setVisibility(View.GONE);
                    avgValueText.setText(StringDecoder.decode(-189094683905107L));
                    avgUnitText.setTypeface(null, Typeface.NORMAL);
                    avgValueText.setTypeface(null, Typeface.NORMAL);
                    setTextColorRes(avgValueText, R.color.colorRed);
                    setTextColorRes(avgUnitText, R.color.colorRed);
                    setProgressOnUi(avgBar, 0);
                    prefs.edit().putBoolean(StringDecoder.decode(-189021669461075L), isBusy).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-188660892208211L), avgReset).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        avgValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Objects.equals(IbusCommandHandler.statusText, StringDecoder.decode(-188570697894995L))) {
                    debugToggle = !debugToggle;
                }
            }
        });
        fuelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int value = Integer.parseInt(fuelView.getText().toString());

                    if (fuelTankSize > value) {
                        prefs.edit().putInt(StringDecoder.decode(-188600762666067L), (fuelTankSize - value)).apply();

                        showTextOnUi(fuelView, String.valueOf(fuelTankSize));
                        setProgressOnUi(auxProgressBar, 100);
                        sendMessage(getString(R.string.fuel_concumption) + StringDecoder.decode(-188806921096275L) + getString(R.string.tank_full));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fuelView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                try {
                    int x = Integer.parseInt(fuelView.getText().toString()) - prefs.getInt(StringDecoder.decode(-188832690900051L), 0);
                    prefs.edit().putInt(StringDecoder.decode(-188763971423315L), 0).apply();
                    showTextOnUi(fuelView, String.valueOf(x));
                    if (fuelTankSize > 0) {
                        setProgressOnUi(auxProgressBar, (x * 100) / fuelTankSize);
                    }
                    sendMessage(getString(R.string.fuel_concumption) + StringDecoder.decode(-187320862411859L) + getString(R.string.reset));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }
    TextView modeHintView = null;
    ImageView iconOne;
    ImageView dragTargetLeft;
    Button buttonA;

    TextView hudTitleText;
    TextView hudValueText;
    TextView hudUnitText;
    TextView leftInfoTitle;
    TextView leftInfoValue;
    TextView leftInfoUnit;
    TextView rightInfoTitle;
    TextView rightInfoValue;
    TextView rightInfoUnit;
    TextView bottomInfoTitle;
    TextView bottomInfoValue;
    TextView bottomInfoUnit;
    TextView alertModeText;
    TextView alertIconText;
    TextView warningTextRight;
    Timer timer;
    long lastAlertTime = 0;


    void bindViews(View v) {
        int dmode = com.e39.ak.e39ibus.app.IbusCommandHandler.displayMode;
        if ( dmode == 0 || dmode == 2 || dmode == 4  || dmode == 1 || dmode == 5) {

            buttonB = v.findViewById(2131296517);
            buttonB2 = v.findViewById(2131296518);
            buttonC = v.findViewById(2131296519);


            buttonA = v.findViewById(2131296710);
            mainButton = v.findViewById(R.id.main_button);
            leftButton = v.findViewById(R.id.left_button);
            middleButton = v.findViewById(R.id.middle_button);
            rightButton = v.findViewById(R.id.right_button);

            iconOne = v.findViewById(2131296892);
            if (iconOne != null) {
                iconOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.e39.ak.e39ibus.app.IbusCommandHandler.buildModelPacket(false);
                    }
                });
            }

            buttonA.setOnClickListener(this);
            buttonA.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (com.e39.ak.e39ibus.app.IbusCommandHandler.isPhoneActive()) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(2131296631, new DspTabsFragment()).commit();
                    }
                    return true;
                }
            });

            hudTitleText = v.findViewById(2131297191);
            hudValueText = v.findViewById(2131297192);
            hudUnitText = v.findViewById(2131297193);
            leftInfoTitle = v.findViewById(2131296628);
            leftInfoValue = v.findViewById(2131296616);
            leftInfoUnit = v.findViewById(2131296615);
            rightInfoTitle = v.findViewById(2131296629);
            rightInfoValue = v.findViewById(2131296618);
            rightInfoUnit = v.findViewById(2131296617);
            bottomInfoTitle = v.findViewById(2131296489);
            bottomInfoValue = v.findViewById(2131296491);
            bottomInfoUnit = v.findViewById(2131296490);
        }

        clockView = v.findViewById(2131297462);
        headerText = v.findViewById(2131296891);

        clockSecondsValue = v.findViewById(2131297458);
        clockHoursValue = v.findViewById(2131297457);
        ambientText = v.findViewById(2131297456);
        fuelGaugeValue = v.findViewById(2131296841);
        boostView = v.findViewById(2131296640);
        averageText = v.findViewById(2131296642);
        ambientView = v.findViewById(2131296641);

        statusText = v.findViewById(2131297350);
        distanceView = v.findViewById(2131297356);
        airView = v.findViewById(2131297355);

        avgText = v.findViewById(2131297071);
        avgValueText = v.findViewById(2131297073);
        avgUnitText = v.findViewById(2131297072);
        baroText = v.findViewById(2131297551);
        ambientLabelText = v.findViewById(2131297553);
        distanceText = v.findViewById(2131297552);
        averageLabel = v.findViewById(2131296764);
        label2 = v.findViewById(R.id.label_2);
        labelS = v.findViewById(R.id.label_s);
        labelV = v.findViewById(R.id.label_v);
        labelU = v.findViewById(R.id.label_u);
        labelW = v.findViewById(R.id.label_w);
        averageValue = v.findViewById(R.id.average_value);
        textRange = v.findViewById(2131296766);
        boostText = v.findViewById(2131296765);
        avgLabel = v.findViewById(2131296304);
        fuelView = v.findViewById(2131296306);
        fuelLabel = v.findViewById(2131296305);
        fuelConsumptionView = v.findViewById(2131296344);
        coolantLabelValue = v.findViewById(2131297255);
        coolantLabelUnit = v.findViewById(2131297254);
        alertModeText = v.findViewById(2131297162);
        alertText = v.findViewById(2131297164);
        alertIconText = v.findViewById(2131297163);
        fuelText = v.findViewById(2131296727);
        clockText = v.findViewById(2131296726);

        // gauge
        fuelBar = v.findViewById(2131297181);
        coolantBar = v.findViewById(2131297180);
        barOne = v.findViewById(2131297186);
        boostBar = v.findViewById(2131297185);
        avgBar = v.findViewById(2131297178);
        gauge3 = v.findViewById(2131297177);
        alertBar = v.findViewById(2131297179);
        auxProgressBar2 = v.findViewById(2131297183);
        auxProgressBar = v.findViewById(2131297184);
        iconLeft2 = v.findViewById(2131296827);
        iconCenter = v.findViewById(2131296829);
        headerView = v.findViewById(2131297505);
        warningTextRight = v.findViewById(2131297506);



        visibleFlag = prefs.getBoolean(getString(2131952110), true);
        animated = prefs.getBoolean(getString(2131952237), true);

        try {
            if (hideDrag) {
                // alternative icon views when the drag layout is hidden
                iconLeft2 = v.findViewById(2131296828);
                iconCenter = v.findViewById(2131296830);
            }

            KeyActionHandler kh = new KeyActionHandler(getContext());
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kh.handleAction(decode(-234814610771027L), new CdChangerController());
                }
            });
            warningTextRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kh.handleAction(decode(-234857560443987L), new CdChangerController());
                }
            });

            if (iconCenter != null && iconLeft2 != null) {
                iconCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kh.handleAction(decode(-234866150378579L), new CdChangerController());
                    }
                });
                iconLeft2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kh.handleAction(decode(-234767366130771L), new CdChangerController());
                    }
                });
            }
        } catch (Exception e) {}

        try {
            // restore the gauge mode saved on the last toggle
            isActive = prefs.getBoolean(decode(-183086024658003L), false);
            altModeActive = prefs.getBoolean(decode(-183279298186323L), false);

            if (isActive) {

                showTextOnUi(clockText, getString(2131952519));
                showTextOnUi(fuelText, decode(-183223463611475L));

                try {
                    int max = prefs.getInt(getString(2131952056), 2000);
                    coolantBar.setMax(max);
                    coolantBar.setVisibility(View.VISIBLE);
                    fuelBar.setMax(max);
                    fuelText.setTypeface(null, Typeface.NORMAL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (altModeActive) {

                showTextOnUi(clockText, getString(2131951980));
                showTextOnUi(fuelText, decode(-183262118317139L) + dashText);

                try {

                    fuelBar.setProgress(0);

                    if (temperatureUnit.equals(decode(-203779177090131L))) {
                        fuelBar.setMax(100);
                    } else {
                        fuelBar.setMax(212);
                    }
                    coolantBar.setVisibility(View.GONE);
                    fuelText.setTypeface(null, Typeface.NORMAL);
                    if (themeName.equals(decode(-203774882122835L))) {
                        fuelText.setTextColor(getResources().getColor(2131099695));
                    } else {
                        fuelText.setTextColor(getResources().getColor(2131100473));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ( animated) {
                if (themeName.equals(decode(-203817831795795L))) {
                    fuelText.setTextColor(getResources().getColor(2131099695));
                } else {
                    fuelText.setTextColor(getResources().getColor(2131100473));
                }
            }

            fuelConsumptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boostModeA) {
                        boostModeA = false;
                    }
                    com.e39.ak.e39ibus.app.IbusCommandHandler.fuelRefreshRequested = true;
                }
            });

            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boostModeB) {
                        boostModeB = false;
                    }
                }
            });

            baroText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boostModeC) {
                        boostModeC = false;
                    }
                }
            });


            // cycles through trip computer, temperature gauge and off
            clockText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    if (!isActive && !altModeActive) {
                        showTextOnUi(clockText, getString(2131952519));
                        showTextOnUi(fuelText, decode(-233315667184723L));

                        try {
                            coolantBar.setProgress(0);
                            coolantBar.setMax(2800);
                            coolantBar.setVisibility(View.VISIBLE);
                            fuelBar.setProgress(0);
                            fuelBar.setMax(2800);
                            fuelText.setTypeface(null, Typeface.NORMAL);
                            if ( animated) {
                                fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, accentColor));
                            }
                            if (themeName.equals(decode(-233337142021203L))) {
                                fuelText.setTextColor(getResources().getColor(2131099695));
                            } else {
                                fuelText.setTextColor(getResources().getColor(2131100473));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isActive = true;
                        altModeActive = false;
                    } else if (!altModeActive && isActive) {
                        showTextOnUi(clockText, getString(2131951980));
                        showTextOnUi(fuelText, decode(-233242652740691L) + dashText);

                        try {

                            fuelBar.setProgress(0);


                            if (temperatureUnit.equals(decode(-233264127577171L))) {
                                fuelBar.setMax(100);
                            } else {
                                fuelBar.setMax(212);
                            }
                            coolantBar.setVisibility(View.GONE);

                            fuelText.setTypeface(null, Typeface.NORMAL);
                            if (themeName.equals(decode(-233277012479059L))) {
                                fuelText.setTextColor(getResources().getColor(2131099695));
                            } else {
                                fuelText.setTextColor(getResources().getColor(2131100473));
                            }
                            clearBoldStyle(fuelText);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        altModeActive = true;
                        isActive = false;

                        if (modeHintView != null) {
                            modeHintView.setVisibility(View.GONE);

                        }
                    } else {
                        showTextOnUi(clockText, getResources().getString(2131951906));
                        isActive = false;
                        altModeActive = false;
                        try {
                            fuelBar.setProgress(0);
                            fuelBar.setMax(100);
                            coolantBar.setVisibility(View.GONE);
                            if (!altDisplayState) {
                                showTextOnUi(fuelText, getResources().getString(2131951909));
                                fuelText.setTypeface(null, Typeface.BOLD);
                                if (themeName.equals(decode(-233285602413651L))) {
                                    if (animated) {
                                        fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231280));
                                    } else {
                                        fuelText.setTextColor(getResources().getColor(2131099777));
                                    }
                                } else {
                                    if (animated) {
                                        fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, 2131231279));
                                    } else {
                                        fuelText.setTextColor(getResources().getColor(2131099696));
                                    }
                                }

                            } else {

                                showTextOnUi(fuelText, getResources().getString(2131951911));

                                if (animated) {
                                    fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, accentColor));
                                }
                                if (themeName.equals(decode(-233994272017491L))) {
                                    fuelText.setTextColor(getResources().getColor(2131099695));
                                } else {
                                    fuelText.setTextColor(getResources().getColor(2131100473));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    prefs.edit().putBoolean(decode(-234037221690451L), isActive).apply();
                    prefs.edit().putBoolean(decode(-233938437442643L), altModeActive).apply();
                }
            });

            alertModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        alertActive = false;
                        // cycles through off, consumption and fuel alert mode
                        if (!hasFuelReading && !hasConsumptionReading) {
                            hasConsumptionReading = true;
                        } else {
                            if (hasConsumptionReading && !hasFuelReading) {
                                hasConsumptionReading = false;
                                hasFuelReading = true;
                            } else if (hasFuelReading) {
                                hasConsumptionReading = false;
                                hasFuelReading = false;
                            }
                        }
                        prefs.edit().putBoolean(decode(-234174660643923L), hasFuelReading).apply();
                        prefs.edit().putBoolean(decode(-234080171363411L), hasConsumptionReading).apply();

                        if (hasFuelReading) {
                            alertActive = true;
                            showTextOnUi(alertModeText, getString(2131952520));
                            showTextOnUi(alertIconText, decode(-233745163914323L));
                        } else {
                            if (hasConsumptionReading) {
                                alertActive = true;
                                showTextOnUi(alertModeText, getResources().getString(2131952778));

                                if (prefs.getBoolean(getString(2131952338), true)) {
                                    showTextOnUi(alertIconText, getResources().getString(2131952780));
                                } else {
                                    showTextOnUi(alertIconText, getResources().getString(2131952781));
                                }

                            } else {
                                alertActive = false;
                                showTextOnUi(alertModeText, getResources().getString(2131952581));

                                if (DisplayConfig.useMiles) {
                                    showTextOnUi(alertIconText, getResources().getString(2131952585));
                                } else {
                                    showTextOnUi(alertIconText, getResources().getString(2131952584));
                                }

                            }
                        }
                        showTextOnUi(alertText, decode(-233732279012435L));
                        setProgressOnUi(alertBar, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            dragTargetLeft = v.findViewById(2131296675);
            dragTargetLeft.setOnDragListener(new ReorderDragListener());

            iconView = v.findViewById(2131296446);
            iconView.setOnDragListener(new ReorderDragListener());

        } catch (Exception e) {}

        gaugeTable = v.findViewById(2131296329);
        leftPanel = v.findViewById(2131297507);
        bottomPanel = v.findViewById(2131297508);

        int modeCheck = com.e39.ak.e39ibus.app.IbusCommandHandler.displayMode;
        boolean check = modeCheck == 0  || modeCheck == 1 || modeCheck == 4 || modeCheck == 5;

        if (check) {

            try {
                loadDragLayout();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    void playAlertSound () {
        if (!alertEnabled) return;
        if (com.e39.ak.e39ibus.app.IbusCommandHandler.isAudioActive()) {
            // prevent overlapping by time comparision
            long nowTime = System.currentTimeMillis();
            if ( lastAlertTime + 4000 >= nowTime ) {
                return;
            }
            Log.i(StringDecoder.decode(-196546452163667L),StringDecoder.decode(-196602286738515L) + com.e39.ak.e39ibus.app.IbusCommandHandler.driverCallback + StringDecoder.decode(-196696776019027L)+com.e39.ak.e39ibus.app.IbusCommandHandler.counterOne);
            // A new player is created on every call that passes the throttle, and released when
            // its sound ends.
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), 2131886080);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    try {
                        player.start();
                        lastAlertTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        }
    }
    public static boolean imperialUnits;
    TextView labelK;
    ArrayList history2 = new ArrayList<>();

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!isAdded()) return;

                String action = intent.getAction();
                if (Objects.equals(action, StringDecoder.decode(-235725143837779L))) {

                    boolean valueRpmExists = intent.hasExtra(StringDecoder.decode(-235351481683027L));

                    if (valueRpmExists) {
                        if (!history.contains(getString(2131952526))) {
                            history.add(getString(2131952526));
                        }
                        if (!activeTags.contains(StringDecoder.decode(-235561935080531L))) {
                            int speed;
                            try {
                                speed = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-235458855865427L)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    speed = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-236201885207635L)));
                                } catch (Exception c) {
                                    c.printStackTrace();
                                    speed = -500;
                                }
                            }
                            IbusCommandHandler.counterTwo = speed;
                            if (speed != -500 && avgValueText != null && avgUnitText != null && !isBusy) {
                                if (temperatureUnit.equals(StringDecoder.decode(-236240539913299L)))
                                    speed = (int) (speed * 1.8) + 32;
                                updateGauge(speed, avgValueText, avgUnitText, avgBar);
                            }
                        }
                    }
                    if (intent.hasExtra(StringDecoder.decode(-236133165730899L)) &&
                            intent.hasExtra(StringDecoder.decode(-236335029193811L))) {

                        if (!history.contains(getString(2131952526))) {
                            history.add(getString(2131952526));
                        }
                        if (!activeTags.contains(StringDecoder.decode(-236377978866771L))) {
                            int engineLoad = -500;
                            boolean loadRead = true;
                            if (!valueRpmExists) {
                                try {
                                    int rpmVal = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-236274899651667L)));
                                    if (!intent.hasExtra(StringDecoder.decode(-235944187169875L))) {
                                        engineLoad = (int) (IbusCommandHandler.scale * 67.2529 * Math.log(rpmVal / 1000.0F) + 310.0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loadRead = false;
                                }
                            }
                            // the voltage is only read when the sensor value above could be parsed
                            if (loadRead) {
                                try {
                                    float vuetron = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-235845402922067L)));
                                    IbusCommandHandler.brightnessOff = vuetron / 1000.0F;
                                    if (vuetron > IbusCommandHandler.brightnessHigh * 1000.0F) {
                                        IbusCommandHandler.overHighLimit = true;
                                        vuetron = 0;
                                    } else if (vuetron < IbusCommandHandler.brightnessMid * 1000.0F) {
                                        vuetron = 100;
                                    } else {
                                        vuetron = 100 - (int) ((vuetron - (IbusCommandHandler.brightnessMid * 1000.0F)) * 100.0F / 400.0F);
                                    }
                                    IbusCommandHandler.retryCount = (int) vuetron;
                                    if (!valueRpmExists) {
                                        IbusCommandHandler.updateLevelLabel(engineLoad);
                                        if (temperatureUnit.equals(StringDecoder.decode(-236060151286867L)))
                                            engineLoad = (int) (engineLoad * 1.8) + 32;
                                        IbusCommandHandler.valueText = String.valueOf(engineLoad);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (avgValueText != null && avgUnitText != null) {
                                if (isBusy) {
                                    showTextOnUi(avgValueText, String.valueOf(IbusCommandHandler.retryCount));
                                    setProgressOnUi(avgBar, IbusCommandHandler.retryCount);
                                }
                                else updateGauge(engineLoad, avgValueText, avgUnitText, avgBar);
                            }
                        }
                    }
                    try {
                        int transmission = 0;
                        if (intent.hasExtra(StringDecoder.decode(-236055856319571L)))
                            transmission = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-235991431810131L)));
                        if (intent.hasExtra(StringDecoder.decode(-236047266384979L)) && isActive) {
                            int fuelValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186182696078419L)));
                            if (prefs.getBoolean(getString(2131952057), true)) {
                                fuelValue -= transmission;
                            }
                            clearBoldStyle(fuelText);
                            String displayMode = prefs.getString(getString(2131952233), StringDecoder.decode(-186105386667091L));
                            if (displayMode.equals(StringDecoder.decode(-186122566536275L))) {
                                setProgressOnUi(barOne, fuelValue);
                                showTextOnUi(fuelText, String.format(Locale.getDefault(), StringDecoder.decode(-186139746405459L), fuelValue / 1000f) + StringDecoder.decode(-186144041372755L));
                            } else if (displayMode.equals(StringDecoder.decode(-186302955162707L))) {
                                int decimal = fuelValue / 10;
                                setProgressOnUi(barOne, decimal);
                                showTextOnUi(fuelText, decimal + StringDecoder.decode(-186320135031891L));
                            } else {
                                int conv = (int) (fuelValue * 0.14503774f);
                                setProgressOnUi(barOne, conv / 10);
                                showTextOnUi(fuelText, String.format(Locale.getDefault(), StringDecoder.decode(-186358789737555L), conv / 10f) + StringDecoder.decode(-186242825620563L));
                            }

                        }
                        if (intent.hasExtra(StringDecoder.decode(-186247120587859L)) && isActive) {
                            int speedValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185907818171475L)));
                            if (prefs.getBoolean(getString(2131952057), true)) {
                                speedValue -= transmission;
                            }
                            String displayMode = prefs.getString(getString(2131952233), StringDecoder.decode(-185860573531219L));
                            if (displayMode.equals(StringDecoder.decode(-185877753400403L)))
                                setProgressOnUi(coolantBar, speedValue);
                            else if (displayMode.equals(StringDecoder.decode(-186032372223059L)))
                                setProgressOnUi(coolantBar, speedValue / 10);
                            else {
                                int conv = (int) (speedValue * 0.14503774f);
                                setProgressOnUi(coolantBar, conv / 10);
                            }
                        }

                        if (intent.hasExtra(StringDecoder.decode(-186049552092243L))) {
                            if (!history.contains(getString(2131952596))) {
                                history.add(getString(2131952596));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-186083911830611L))) {
                                showTextOnUi(clockLabel, formatNumber(intent.getStringExtra(StringDecoder.decode(-185963652746323L)).replace(StringDecoder.decode(-185998012484691L), StringDecoder.decode(-185989422550099L))));
                                count = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185993717517395L)));
                                IbusCommandHandler.rpmText = String.valueOf(count);
                                setProgressOnUi(auxProgressBar, (count * 100) / rpmMax);
                            }
                        }

                        if (intent.hasExtra(StringDecoder.decode(-186715272023123L))) {
                            if (!history.contains(getString(2131952695))) {
                                history.add(getString(2131952695));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-186775401565267L))) {
                                if (modeSetting.equals(StringDecoder.decode(-186646552546387L))) {
                                    try {
                                        showTextOnUi(distanceView, String.valueOf((int) (Float.parseFloat(intent.getStringExtra(StringDecoder.decode(-186663732415571L))) * 0.621371)));
                                    } catch (NumberFormatException e) {
                                        Log.e(StringDecoder.decode(-186861300911187L), e.getMessage());
                                    }
                                } else {
                                    showTextOnUi(distanceView, intent.getStringExtra(StringDecoder.decode(-186887070714963L)));
                                }
                            }
                        }
                        if (intent.hasExtra(StringDecoder.decode(-186809761303635L))) {
                            if (!history.contains(getString(2131952832))) {
                                history.add(getString(2131952832));
                            }
                            String ambientValue = intent.getStringExtra(StringDecoder.decode(-186448984050771L));
                            if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-186500523658323L))) {
                                ambientValue = ambientValue.replace(StringDecoder.decode(-186375969606739L), StringDecoder.decode(-186367379672147L));
                            }
                            showTextOnUi(ambientLabelText, ambientValue);
                        }
                        boolean consumptionFlag = false;
                        if (intent.hasExtra(StringDecoder.decode(-186393149475923L))) {
                            if (!history.contains(getString(2131952581))) {
                                history.add(getString(2131952581));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-186423214246995L))) {
                                if (!hasFuelReading && !hasConsumptionReading) {
                                    int consumptionValue;
                                    if (DisplayConfig.powerInPs) consumptionValue = (int) (Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186590717971539L))) * 1.36) * count / 9550;
                                    else {
                                        consumptionValue = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186517703527507L))) * count / 9550;
                                    }
                                    showTextOnUi(fuelConsumptionView, String.valueOf(consumptionValue));
                                    alertBar.setMax(100);
                                    setProgressOnUi(alertBar, consumptionValue * 100 / DisplayConfig.maxPower);
                                    consumptionFlag = true;
                                }
                                if (hasConsumptionReading) {
                                    double valFuel = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-186564948167763L)));
                                    if (!prefs.getBoolean(getString(2131952338), true)) valFuel /= 1.355817;
                                    showTextOnUi(fuelConsumptionView, String.valueOf((int) valFuel));
                                    alertBar.setMax(100);
                                    setProgressOnUi(alertBar, (int) valFuel * 100 / DisplayConfig.maxTorque);
                                }
                            }
                        }
                        int throttle = 100;
                        if (intent.hasExtra(StringDecoder.decode(-185083184450643L))) {
                            throttle = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185117544189011L)));
                        }
                        if (intent.hasExtra(StringDecoder.decode(-185014464973907L)) &&
                                !consumptionFlag) {
                            if (!history.contains(getString(2131952778))) {
                                history.add(getString(2131952778));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-185207738502227L))) {
                                final double boost = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185220623404115L)));
                                int throttleOpen = (100 - throttle) * 240 / 100 + 200;
                                double fuelBurnRate = ((boost / 14.7) * 0.76 * count * 6 * 30.0) / throttleOpen / 1000.0;
                                if (!hasFuelReading) {
                                    if (hasConsumptionReading) {
                                        double valFuel2 = fuelBurnRate * 9550.0 / count;
                                        if (!prefs.getBoolean(getString(2131952338), true)) valFuel2 /= 1.355817;
                                        showTextOnUi(fuelConsumptionView, String.valueOf((int) valFuel2));
                                        alertBar.setMax(100);
                                        setProgressOnUi(alertBar, (int) valFuel2 * 100 / DisplayConfig.maxTorque);
                                    } else {
                                        if (DisplayConfig.powerInPs) fuelBurnRate = fuelBurnRate * 1.36;
                                        showTextOnUi(fuelConsumptionView, String.valueOf((int) fuelBurnRate));
                                        alertBar.setMax(100);
                                        setProgressOnUi(alertBar, (int) fuelBurnRate * 100 / DisplayConfig.maxPower);
                                    }
                                }
                            }
                        }
                        boolean instantFuelEconomyActive = false;
                        if (intent.hasExtra(StringDecoder.decode(-185139019025491L)) &&
                                intent.hasExtra(StringDecoder.decode(-185194853600339L))) {
                            try {
                                if (hasFuelReading) {
                                    String minVal = intent.getStringExtra(StringDecoder.decode(-184821191445587L));
                                    String maxVal = intent.getStringExtra(StringDecoder.decode(-184739587066963L));
                                    int minEconomy = (int) (Double.parseDouble(minVal) * 100.0);
                                    int maxEconomy = (int) (Double.parseDouble(maxVal) * 100.0);
                                    if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-184950040464467L)) && !Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-184954335431763L))) {
                                        minVal = minVal.replace(StringDecoder.decode(-184967220333651L), StringDecoder.decode(-184958630399059L));
                                        maxVal = maxVal.replace(StringDecoder.decode(-184984400202835L), StringDecoder.decode(-184975810268243L));
                                    }
                                    showTextOnUi(fuelConsumptionView, minVal + StringDecoder.decode(-184864141118547L) + maxVal);
                                    setProgressOnUi(alertBar, (minEconomy + maxEconomy) / 2);
                                    alertBar.setMax(1000);
                                    instantFuelEconomyActive = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                instantFuelEconomyActive = false;
                            }
                        }
                        if (intent.hasExtra(StringDecoder.decode(-184855551183955L)) && intent.hasExtra(StringDecoder.decode(-184907090791507L)) && hasFuelReading && !instantFuelEconomyActive) {
                            double speedVal = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185645825166419L)));
                            double fuelFlow = Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185559925820499L)));
                            int consumptionKmL = (int) (speedVal * 100.0 / (fuelFlow * 0.85 * 14.5));
                            if (consumptionKmL > 1000) {
                                showTextOnUi(fuelConsumptionView, StringDecoder.decode(-185748904381523L));
                            } else {
                                String imperialStr = StringDecoder.decode(-185766084250707L);
                                if (!Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-185791854054483L)) &&
                                        !Objects.equals(IbusCommandHandler.brand, StringDecoder.decode(-185796149021779L)))
                                    imperialStr = StringDecoder.decode(-185809033923667L);
                                String kmlValue = String.valueOf(consumptionKmL);
                                while (kmlValue.length() < 3) kmlValue = StringDecoder.decode(-185800443989075L) + kmlValue;
                                StringBuilder gasValueKml = new StringBuilder(kmlValue);
                                gasValueKml.insert(gasValueKml.length() - 2, imperialStr);
                                showTextOnUi(fuelConsumptionView, String.valueOf(gasValueKml.toString()));
                            }
                            setProgressOnUi(alertBar, consumptionKmL);
                            alertBar.setMax(1000);
                        }
                        if (intent.hasExtra(StringDecoder.decode(-185688774839379L))) {
                            if (!history.contains(getString(2131951980))) {
                                history.add(getString(2131951980));
                            }
                            int speed = (int) Double.parseDouble(intent.getStringExtra(StringDecoder.decode(-185744609414227L)));
                            if (altModeActive) {
                                // The text colour steps at 70 and 130 on the value before unit
                                // conversion. For the listed themeName values a step is skipped,
                                // which leaves the previous colour in place.
                                if (speed < 70 && !Objects.equals(themeName, StringDecoder.decode(-185370947259475L))) {
                                    setTextColorRes(fuelText, 2131099696);
                                } else if (speed >= 70 && speed < 130) {
                                    if (Objects.equals(themeName, StringDecoder.decode(-185392422095955L)))
                                        setTextColorRes(fuelText, 2131099695);
                                    else setTextColorRes(fuelText, 2131100473);
                                } else if (speed >= 130 && !Objects.equals(themeName, StringDecoder.decode(-185297932815443L))) {
                                    setTextColorRes(fuelText, 2131100453);
                                }
                                if (temperatureUnit.equals(StringDecoder.decode(-185315112684627L))) {
                                    speed = (int) (speed * 1.8) + 32;
                                }
                                clearBoldStyle(fuelText);

                                if (intent.hasExtra(StringDecoder.decode(-185327997586515L))) {
                                    char gear = IbusCommandHandler.PADDING_CHAR;
                                    if (gear != 'P' && gear != 'N' && (intent.getStringExtra(StringDecoder.decode(-185504091245651L)).contains(StringDecoder.decode(-185525566082131L))
                                            || IbusCommandHandler.PADDING_CHAR != 'R'))
                                        showTextOnUi(fuelText, String.valueOf(speed) + StringDecoder.decode(-185413896932435L) + dashText + StringDecoder.decode(-185405306997843L) + intent.getStringExtra(StringDecoder.decode(-185422486867027L)));
                                    else
                                        showTextOnUi(fuelText, String.valueOf(speed) + StringDecoder.decode(-185461141572691L) + dashText + StringDecoder.decode(-188373129399379L) + IbusCommandHandler.PADDING_CHAR);
                                } else {
                                    showTextOnUi(fuelText, String.valueOf(speed) + StringDecoder.decode(-188390309268563L) + dashText);
                                }

                                if (labelW != null) labelW.setVisibility(View.INVISIBLE);
                            } else if (labelW != null) {
                                if (speed < 70 && !Objects.equals(themeName, StringDecoder.decode(-188381719333971L))) {
                                    setTextColorRes(labelW, 2131099696);
                                } else if (speed >= 70 && speed < 130) {
                                    if (Objects.equals(themeName, StringDecoder.decode(-188420374039635L)))
                                        setTextColorRes(labelW, 2131099695);
                                    else setTextColorRes(labelW, 2131100473);
                                } else if (speed >= 130 && !Objects.equals(themeName, StringDecoder.decode(-188291525020755L))) {
                                    setTextColorRes(labelW, 2131100453);
                                }
                                if (temperatureUnit.equals(StringDecoder.decode(-188308704889939L))) {
                                    speed = (int) (speed * 1.8) + 32;
                                }

                                if (intent.hasExtra(StringDecoder.decode(-188338769661011L))) {
                                    char gear = IbusCommandHandler.PADDING_CHAR;
                                    if (gear != 'P' && gear != 'N' && (intent.getStringExtra(StringDecoder.decode(-188497683450963L)).contains(StringDecoder.decode(-188536338156627L))
                                            || IbusCommandHandler.PADDING_CHAR != 'R'))
                                        showTextOnUi(labelW, String.valueOf(speed) + StringDecoder.decode(-188562107960403L) + dashText + StringDecoder.decode(-188553518025811L) + intent.getStringExtra(StringDecoder.decode(-188433258941523L)));
                                    else
                                        showTextOnUi(labelW, String.valueOf(speed) + StringDecoder.decode(-188489093516371L) + dashText + StringDecoder.decode(-188480503581779L) + IbusCommandHandler.PADDING_CHAR);
                                } else {
                                    showTextOnUi(labelW, String.valueOf(speed) + StringDecoder.decode(-188085366590547L) + dashText);
                                }
                            }

                        }

                        if (intent.hasExtra(StringDecoder.decode(-188111136394323L))) {
                            if (mirrorEnabled) {
                                if (temperatureUnit.equals(StringDecoder.decode(-188020942081107L))) {
                                    float temp = Float.parseFloat(intent.getStringExtra(StringDecoder.decode(-188033826982995L)));
                                    showTextOnUi(ambientView, String.format(Locale.getDefault(), StringDecoder.decode(-188252870315091L), temp * 1.8 + 32.0) + StringDecoder.decode(-188257165282387L) + dashText);
                                } else {
                                    showTextOnUi(ambientView, intent.getStringExtra(StringDecoder.decode(-188282935086163L)) + StringDecoder.decode(-188192740772947L) + dashText);
                                }
                            } else if (getActivity() != null && isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTextOnUi(ambientView, StringDecoder.decode(-235738028739667L));
                                    }
                                });
                            }
                        }

                        if (intent.hasExtra(StringDecoder.decode(-188218510576723L))) {
                            if (!history.contains(getString(2131952965))) {
                                history.add(getString(2131952965));
                            }
                            if (!activeTags.contains(StringDecoder.decode(-188948655017043L))) {
                                int parkValue = Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-188849870769235L)));

                                if (Objects.equals(distanceSetting, StringDecoder.decode(-188892820442195L)))
                                    parkValue = IbusCommandHandler.usGallons ? Math.round(parkValue * 0.264172f) : Math.round(parkValue * 0.219969f);

                                IbusCommandHandler.labelJ = String.valueOf(parkValue);
                                showTextOnUi(fuelView, String.valueOf(parkValue));
                                int tankSize = fuelTankSize;
                                if (tankSize != 0) {
                                    setProgressOnUi(boostBar, parkValue * 100 / tankSize);
                                }
                            }
                        }

                        if (!extraKeys.isEmpty()) {
                            for (String cellKey : (ArrayList<String>) extraKeys) {
                                if (intent.hasExtra(cellKey) && keys.contains(cellKey)) {
                                    String updateVal = intent.getStringExtra(cellKey);

                                    // cell labels are matched by their text; the value view sits in the layout at the same index
                                    int counts = 0;
                                    for (TextView cellForUpdate : (ArrayList<TextView>) cellViews) {
                                        String labelFull = (String) values.get(keys.indexOf(cellKey));
                                        String labelMethod = labelFull.contains(StringDecoder.decode(-189047439264851L)) ? labelFull.substring(0, labelFull.lastIndexOf(StringDecoder.decode(-189073209068627L)) - 1).trim() : labelFull.trim();

                                        if (cellForUpdate.getId() == -1 && cellForUpdate.getText().equals(labelMethod)) {
                                            LinearLayout mainLlayut = (LinearLayout) ((RelativeLayout) cellLayouts.get(counts)).getChildAt(0);
                                            TextView unusedTView = (TextView) mainLlayut.getChildAt(0);
                                            unusedTView.setText(updateVal);
                                        }
                                        counts += 1;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean flagJ = false;
    View anchorView = null;
    int lastTargetIndex = -1;

    class ReorderDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handles each of the expected events
            View targetView = (View) event.getLocalState();
            try {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION: {
                        if (targetView == v) {
                            return true;
                        }
                        String swapItemNew = StringDecoder.decode(-181449642118227L);
                        String swapItemOld = StringDecoder.decode(-181445347150931L);
                        // True only when the drag has just moved over another view
                        boolean anchorChanged;
                        if (anchorView != v) {
                            anchorView = v;
                            anchorChanged = true;
                        } else {
                            anchorChanged = false;
                        }
                        Log.i(StringDecoder.decode(-181436757216339L), StringDecoder.decode(-181630030744659L) + targetView + StringDecoder.decode(-181569901202515L) + v);
                        Log.i(StringDecoder.decode(-181578491137107L), StringDecoder.decode(-182338700348499L) + cellViews.contains(targetView) + StringDecoder.decode(-182287160740947L) + cellViews.contains(v));
                        if (v != iconView && v != dragTargetLeft && cellViews.contains(targetView) && cellViews.contains(v)) {
                            Log.i(StringDecoder.decode(-182278570806355L), StringDecoder.decode(-182471844334675L) + prefs.getString(ignitionOn + StringDecoder.decode(-182398829890643L) + String.valueOf(IbusCommandHandler.displayMode), lastValue));
                            String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-203701867678803L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-203710457613395L));
                            if (savedStringValues.length < 1) {
                                prefs.edit().putString(ignitionOn + StringDecoder.decode(-182441779563603L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).apply();
                                savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-182433189629011L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-182046642572371L));
                            }
                            if (!flagJ) {
                                itemList = new ArrayList<>();
                                itemList.addAll(Arrays.asList(savedStringValues));
                                flagJ = true;
                            }

                            Log.i(StringDecoder.decode(-182038052637779L), StringDecoder.decode(-181977923095635L) + System.currentTimeMillis());
                            int newPos = 0;
                            int oldPos = 0;

                            if (v.getId() != -1) {
                                swapItemNew = getResources().getResourceEntryName(v.getId());
                                newPos = itemList.indexOf(swapItemNew);
                            } else {
                                if (values != null) {
                                    for (String value : (ArrayList<String>) values) {
                                        if (value.contains(StringDecoder.decode(-181986513030227L)) && value.contains(StringDecoder.decode(-182012282834003L))) {
                                            if (value.substring(0, value.lastIndexOf(StringDecoder.decode(-182003692899411L)) - 1).trim().equals(((TextView) v).getText().toString())) {
                                                swapItemNew = value;
                                                newPos = itemList.indexOf(swapItemNew);
                                                break;
                                            }
                                        } else {
                                            if (value.trim().equals(((TextView) v).getText().toString().trim())) {
                                                swapItemNew = value;
                                                newPos = itemList.indexOf(swapItemNew);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (targetView.getId() != -1) {
                                swapItemOld = getResources().getResourceEntryName(targetView.getId());
                                oldPos = itemList.indexOf(swapItemOld);
                            } else {
                                if (values != null) {
                                    for (String value : (ArrayList<String>) values) {
                                        if (value.contains(StringDecoder.decode(-182029462703187L)) && value.contains(StringDecoder.decode(-182020872768595L))) {
                                            if (value.substring(0, value.lastIndexOf(StringDecoder.decode(-182184081525843L)) - 1).trim().equals(((TextView) targetView).getText().toString())) {
                                                swapItemOld = value;
                                                oldPos = itemList.indexOf(swapItemOld);
                                            }
                                        } else {
                                            if (value.trim().equals(((TextView) targetView).getText().toString().trim())) {
                                                swapItemOld = value;
                                                oldPos = itemList.indexOf(swapItemOld);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (anchorChanged || newPos != lastTargetIndex) {
                                Log.e(StringDecoder.decode(-182175491591251L), StringDecoder.decode(-182209851329619L) + swapItemOld + StringDecoder.decode(-182106772114515L) + swapItemNew +
                                        StringDecoder.decode(-182154016754771L) + oldPos + StringDecoder.decode(-180663663103059L) + newPos + StringDecoder.decode(-180702317808723L));
                                itemList.remove(swapItemOld);
                                itemList.add(newPos, swapItemOld);
                                itemList.remove(swapItemNew);
                                itemList.add(oldPos, swapItemNew);
                                String[] items = new String[itemList.size()];
                                for (int i = 0; i < (itemList).size(); i++) {
                                    items[i] = (String) itemList.get(i);
                                }
                                populateGrid(items);
                                // the hovered item now stands at oldPos
                                lastTargetIndex = oldPos;
                            }
                        }
                        if (v == dragTargetLeft && anchorChanged) {
                            flagJ = true;
                            String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-203701867678803L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-203710457613395L));
                            Log.i(StringDecoder.decode(-180607828528211L), Arrays.toString(savedStringValues) + "");
                            itemList = new ArrayList<>();
                            itemList.addAll(Arrays.asList(savedStringValues));
                            if (itemList.size() > 1) {
                                if (targetView.getId() != -1) {
                                    itemList.remove(getResources().getResourceEntryName(targetView.getId()));
                                } else {
                                    if (values != null) {
                                        for (String value : (ArrayList<String>) values) {
                                            if (value.contains(StringDecoder.decode(-180646483233875L)) && value.contains(StringDecoder.decode(-180809691991123L))) {
                                                if (value.substring(0, value.lastIndexOf(StringDecoder.decode(-180801102056531L)) - 1).trim().equals(((TextView) targetView).getText().toString())) {
                                                    itemList.remove(value);
                                                }
                                            } else {
                                                if (value.trim().equals(((TextView) targetView).getText().toString().trim())) {
                                                    itemList.remove(value);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.i(StringDecoder.decode(-180826871860307L), Arrays.toString(savedStringValues) + "");
                            String[] items = new String[itemList.size()];
                            for (int i = 0; i < (itemList).size(); i++) {
                                items[i] = (String) itemList.get(i);
                            }
                            populateGrid(items);
                        }
                        break;
                    }
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if (v == dragTargetLeft) {
                            ((View) v).setBackgroundColor(getResources().getColor(R.color.hintGray));
                        }
                        if (v == iconView) {
                            ((View) v).setBackgroundColor(getResources().getColor(R.color.gales));
                            flagJ = true;
                        }
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        if (v == dragTargetLeft) {
                            dragTargetLeft.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-203701867678803L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-203710457613395L));
                            itemList = new ArrayList<>();
                            Log.i(StringDecoder.decode(-181230598786131L), StringDecoder.decode(-181144699440211L) + System.currentTimeMillis());
                            itemList.addAll(Arrays.asList(savedStringValues));
                            flagJ = true;
                            populateGrid(savedStringValues);
                            anchorView = null;
                        }
                        if (v == iconView) {
                            iconView.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                        }
                        break;

                    case DragEvent.ACTION_DROP:
                        try {
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                            dragTargetLeft.setVisibility(View.INVISIBLE);
                            iconView.setVisibility(View.INVISIBLE);
                            dragTargetLeft.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            iconView.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            anchorView = null;
                            if (flagJ) {
                                flagJ = false;
                                if (v == iconView) {
                                    if (!getActivity().isFinishing()) {
                                        String[] savedStringValues = prefs.getString(ignitionOn + StringDecoder.decode(-203701867678803L) + String.valueOf(IbusCommandHandler.displayMode), lastValue).split(StringDecoder.decode(-203710457613395L));
                                        showSelectionDialog(savedStringValues);
                                    }
                                } else {
                                    Log.e(StringDecoder.decode(-180762447350867L), String.valueOf(itemList.size()) + StringDecoder.decode(-180397375130707L) + String.valueOf(flagJ));
                                    StringBuilder builder = new StringBuilder();
                                    Log.i(StringDecoder.decode(-180410260032595L), StringDecoder.decode(-180332950621267L) + System.currentTimeMillis());
                                    for (int i = 0; i < itemList.size(); i++) {
                                        builder.append(itemList.get(i));
                                        builder.append(StringDecoder.decode(-203710457613395L));
                                    }
                                    final SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString(ignitionOn + StringDecoder.decode(-203701867678803L) + String.valueOf(IbusCommandHandler.displayMode), builder.toString());
                                    edit.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case DragEvent.ACTION_DRAG_ENDED:
                        // Hides the drop targets, resets their backgrounds and saves the order
                        try {
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                            dragTargetLeft.setVisibility(View.INVISIBLE);
                            iconView.setVisibility(View.INVISIBLE);
                            dragTargetLeft.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            iconView.setBackground(getResources().getDrawable(R.drawable.border_white_trans_2dp));
                            anchorView = null;
                            if (flagJ) {
                                StringBuilder builder = new StringBuilder();
                                flagJ = false;
                                Log.e(StringDecoder.decode(-180358720425043L), String.valueOf(itemList.size()) + StringDecoder.decode(-180543404018771L) + String.valueOf(flagJ));
                                Log.i(StringDecoder.decode(-180590648659027L), StringDecoder.decode(-180500454345811L) + System.currentTimeMillis());
                                for (int i = 0; i < itemList.size(); i++) {
                                    builder.append(itemList.get(i));
                                    builder.append(StringDecoder.decode(-203710457613395L));
                                }
                                final SharedPreferences.Editor edit = prefs.edit();
                                edit.putString(ignitionOn + StringDecoder.decode(-203701867678803L) + String.valueOf(IbusCommandHandler.displayMode), builder.toString());
                                edit.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i(StringDecoder.decode(-181187649113171L), StringDecoder.decode(-181196239047763L));
                e.printStackTrace();
            }
            return true;
        }
    }

    // Read or set by other classes as DashboardFragment.*; no piece declared them.
    // origin is the font size setting (CustomToast, DisplayFragment), its default until resizeTexts reads it.
    public static String origin = StringDecoder.decode(-204311753034835L);
    public static boolean settingsReset = false;
    public static boolean speedometerOpened = false;
    public static boolean backgroundChanged = false;
    public static boolean refreshNeeded = false;
    public static boolean fontChanged = false;
    public static boolean userMale = false;
    public static boolean show24Hour = false;
    public static boolean showExtra = false;
    public static boolean showDetails = false;
    public static boolean useAlternate = false;
    public static boolean modeSelected = false;
    public static boolean modeEnabled = false;
    public static boolean autoHide = false;
    public static boolean fahrenheitEnabled = false;
    public static boolean introStarted = false;
    public static String sourceSelection;
    public static String secondaryMode;
    public static String tempUnit;
    public static String tempUnitLabel;
    public static String econOptionL;
    public static String econOptionLLabel;
    public static String econOptionK;
    public static String econOptionKLabel;
    public static String shownTemp;
    public static String shownTempLabel;
    public static String rpmOption;
    public static String durationUnit;
    public static String dashType;
    public static int customDuration = 0;
    public static int firstInterval = 0;
    public static int secondInterval = 0;
    public static int percentage = 0;
    // Written by BroadcastUpdateTask from the header broadcast, read by CounterViewUpdater.
    int counterC = 0;
    int counterD = 0;
    TextView labelV0;
    TextView subHeaderView;

    /**
     * Sends the display screen named by restoreTarget again, through the same delayed send that
     * the bus handlers use when the dashboard takes the display back.
     */
    public static void restoreState() {
        IbusCommandHandler.scheduleDelayedSend(IbusCommandHandler.resolveDelay(0, true), true);
    }

    /**
     * Receives the dashboard data broadcasts and hands each one to a BroadcastUpdateTask on its
     * own thread, since the task may wait (startupTimer.onFinish sleeps) and posts its view
     * changes to the UI thread itself.
     */
    static class DataReceiver extends BroadcastReceiver {
        final DashboardFragment fragment;

        DataReceiver(DashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(new BroadcastUpdateTask(this, intent, context)).start();
        }
    }
}
