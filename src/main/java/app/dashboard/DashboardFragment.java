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

/**
 * Dashboard tab. It holds the gauge views and static flags that other classes read or set. It also
 * runs three countdown animations and a broadcast receiver that update the fuel label, left icon,
 * coolant readout and side panel.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    String themeName = strings.StringDecoder.decode(-183704499948627L);
    int accentColor = 0;

    /**
     * Callback that receives the selected item as a string.
     */
    public interface OrderCallback{
        void onSelected(String itemClicked);
    }
    /**
     * These timers and tasks are static, so they outlive any single fragment instance and all
     * instances share them.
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
     * This is public and static, so other classes read and write it directly.
     */
    public static boolean connected;
    static TimerTask alarmTask;
    static Timer statusTimer;
    static TimerTask statusTask;
    static int progressTicks;
    static CountDownTimer startupCountdown;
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
     * These public static flags and labels are process-wide and shared by every instance of this
     * fragment.
     */
    public static boolean skipPause=false;
    public static boolean alertActive = false;
    public static boolean extraButtonsEnabled = false;
    public static String paddingConfig=strings.StringDecoder.decode(-201575858867283L);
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
    public static int rpmMax = 6500;
    public static boolean alertEnabled = false;
    public static int startDelayMs = 3000;
    public static int fuelTankSize = 65;
    public static boolean usbPollDone = false;
    public static boolean initDone = false;
    public static boolean wakeSent = false;
    public static boolean restoreOnResume=false;
    public static String restoreTarget = strings.StringDecoder.decode(-201305275927635L);
    public static boolean isNavEnabled = true;
    public static boolean showAlt = true;
    public static boolean showImages = true;
    public static boolean hideDrag = true;
    public static boolean displayEnabled = true;
    public static boolean dataReady = false;
    static String defaultTitle=strings.StringDecoder.decode(-201343930633299L);
    static boolean overrideSet = false;
    static boolean timerRunning = false;
    static boolean darkFlag = false;
    static int reconnectCount = 0;
    static boolean layoutLocked = false;
    static boolean startedThread = false;
    static boolean mirrorEnabled = true;
    static boolean syncDone = false;
    public static boolean altDisplayState=false;
    private static boolean resumed = false;
    public static boolean debugToggle=false;
    static boolean restartPending = false;
    static boolean syncPending = false;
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
    ArrayList extraKeys;
    TextView coolantLabelValue;
    TextView statusText;
    TextView alertText;
    String lastValue;
    TextView boostText;
    ArrayList values;
    ArrayList history;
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
    ArrayList activeTags;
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
    boolean isBusy = false;
    boolean pendingUpdate = false;
    long lastSentTime = 0L;
    int counterA = 0;
    ArrayList itemList = new ArrayList<>();
    ArrayList cellLayouts = new ArrayList<>();
    ArrayList keys = new ArrayList<>();
    long lastUpdateTime = 0L;
    int counterB = 0;
    boolean hasTankReading = false;
    boolean hasFuelReading = false;
    boolean hasConsumptionReading = false;
    boolean warningShown = false;
    boolean isActive = false;
    boolean altModeActive = false;
    boolean boostModeOn = false;
    boolean boostPeak = false;
    boolean pendingRefresh = false;
    int updateCount = 0;
    String ignitionOn = strings.StringDecoder.decode(-183910658378835L);
    String lastSeen = strings.StringDecoder.decode(-184112521841747L);
    ArrayList cellViews = new ArrayList<>();
    boolean backgroundSet = false;
    boolean layoutDirty = false;
    TextView boostView = null;
    boolean visibleFlag = true;
    boolean panelForced = false;
    boolean wasPaused = false;
    boolean firstRun = true;
    boolean animated = true;
    int itemLimit = 36;
    long delayMs = 100L;
    boolean delayedStart = false;
    int retryCounter = 0;

    // Fills the startup progress bar, then shows the "off" state and hides the bar.
    CountDownTimer startupTimer = new CountDownTimer(TempScale.computeSpeedLimit() * 1000, 2000L) {
        @Override
        public void onFinish() {
            try {
                altDisplayState = true;
                // On finish, the bar is set to full and the label switches to the 2131951911 text,
                // using a color chosen by theme.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Neither the startup nor the blink timer touches fuelBar or
                                // fuelText while isActive or altModeActive is set.
                                if( fuelBar != null && !isActive && !altModeActive) {
                                    fuelBar.setProgress(100);
                                }
                                if(iconLeft != null) {
                                    iconLeft.setImageResource(2131231313);
                                }
                                if(fuelText != null && !isActive && !altModeActive) {
                                    if(animated) {
                                        // accentColor is passed as a drawable resource id, so a
                                        // value of 0 here is not a valid drawable.
                                        fuelBar.setProgressDrawable(ContextCompat.getDrawable(appContext, accentColor));
                                    }
                                    if (themeName.equals(strings.StringDecoder.decode(-229261218057299L))){
                                        fuelText.setTextColor(getResources().getColor(2131099695));
                                    }else{
                                        fuelText.setTextColor(getResources().getColor(2131100473));
                                    }
                                    fuelText.setText(getResources().getString(2131951911));
                                    fuelText.setTypeface(null, Typeface.NORMAL);
                                    // This keeps IbusCommandHandler.labelO equal to the text shown
                                    // in fuelText.
                                    IbusCommandHandler.labelO= getResources().getString(2131951911);

                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    //Hide old progress bar after 5 seconds
                    Thread.sleep(5000L);
                    // The fragment can detach during the 5-second sleep, so the activity is
                    // checked again before the bar is hidden.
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

        @Override
        public void onTick(long millisUntilDone) {
            try {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // progressTicks is static, so every instance of this fragment adds
                                // to the same counter. ticks takes the value after the increment.
                                int ticks = progressTicks += 2;
                                if(fuelBar != null && !isActive && !altModeActive) {

                                    // progressTicks climbs by 2 per 2-second tick, so this maps it
                                    // to 50..100. With a limit of 10, the first tick gives
                                    // 2*100/10/2+50 = 60 and the tick where progressTicks reaches
                                    // 10 gives 100. The integer division runs left to right, and
                                    // an odd limit can overshoot, for example 8*100/7/2+50 = 107,
                                    // which the bar caps at its maximum. The mapping assumes
                                    // progressTicks starts at zero.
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
    boolean blinkState = false;
    /**
     * Blinks the left icon and fuel label every 500 ms for 10 seconds, about 20 toggles. It ends
     * on the 2131231385 icon with the text color restored.
     */
    CountDownTimer blinkTimer = new CountDownTimer(10000L, 500L) {
        @Override
        public void onFinish() {
            try {
                if (isAdded()) {
                    // isAdded() implies an activity is attached at this moment.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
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
                                // blinkState is also toggled and reset by fadeTimer, so running
                                // both timers at once interleaves their toggles.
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
                                            // When animated is set, the blink swaps the bar's
                                            // drawable instead of recoloring the text. The "on"
                                            // half below still recolors the text in either case.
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
     * Flashes coolantValue and clockLabel between two colors every 500 ms for 5 seconds. It
     * finishes on color 2131100473 whatever half it stopped in.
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
                                // This resets the flag that blinkTimer also reads, so a blink
                                // sequence that starts afterwards begins in its "off" half.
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
                            // Both views must be present, because they are always recolored as a
                            // pair.
                            if(coolantValue != null && clockLabel !=null) {
                                try {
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
     * Runs the UI work through runOnUiThread and catches every exception, so a bad intent or
     * missing view only logs a stack trace.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isAdded()) {
                    // Each action is compared separately, so one intent can take at most one of
                    // the two paths.
                    if (intent.getAction().equals(strings.StringDecoder.decode(-234891920182355L))) {
                        if (getActivity() != null) {
                            // Updates are skipped unless the pager is showing its first page. An
                            // intent that arrives while another page is shown is dropped, not
                            // queued.
                            if (MainTabsFragment.viewPager.getCurrentItem() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            try {
                                                CarStatusFlags.updateIcons(getView());
                                                View view = leftPanel;
                                                ImageView settings = (ImageView) getView().findViewById(2131296331);
                                                // While hideDrag is true (its default), the receiver
                                                // never changes leftPanel's visibility or
                                                // IbusCommandHandler.isFlagTwo.
                                                if (view != null && !hideDrag) {
                                                    // The panel is shown when showAlt is on and either
                                                    // the settings icon is not visible or panelForced is
                                                    // set. Showing it clears isFlagTwo. Hiding it
                                                    // restores isFlagTwo from the stored preference,
                                                    // defaulting to false.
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
                    // This action is ignored whenever the intent carries the extra checked on the
                    // next line.
                    if (intent.getAction().equals(strings.StringDecoder.decode(-233401566530643L))
                            && !intent.hasExtra(strings.StringDecoder.decode(-233547595418707L))) {
                        if (getActivity() != null) {
                            if (MainTabsFragment.viewPager.getCurrentItem() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            // If either extra is present, the lights are applied
                                            // with false as the last argument; otherwise with
                                            // true.
                                            if (intent.hasExtra(strings.StringDecoder.decode(-234806020836435L)) || intent.hasExtra(strings.StringDecoder.decode(-234977819528275L))) {
                                                // The intent is captured by the Runnable and read
                                                // again when it runs on the UI thread.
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


}
