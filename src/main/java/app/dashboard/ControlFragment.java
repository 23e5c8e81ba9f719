/*
 * Builds a control screen whose switches and buttons send bus frames through UsbService when
 * DashboardFragment.connected is false, and otherwise send the user to DisplayFragment.
 * onCreateView wires every listener and restores saved switch states. onResume applies theme and
 * text sizes and registers controlDataReceiver with LocalBroadcastManager, and onPause unregisters
 * it. Incoming frames go from the receiver to handleControlData, which updates the timer texts and
 * switches and calls updateIndicators. Each of these posts its view work to the UI thread. The
 * shared listenersEnabled flag is cleared while code sets switches from bus data, so the switch
 * listeners send nothing back onto the bus during those updates.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.TimerPickerFragment;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.DisplayFragment;
import com.e39.ak.e39ibus.app.ButtonController;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.IbusControlFragment;
import app.sysalia.MinMaxInputFilter;
import toast.CustomToast;
import coding.CodingManager2;
import app.util.DimensionUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Objects;

import strings.StringDecoder;

/**
 * Instance state lives in the view fields and the listener flag. The static flags and frame arrays
 * are shared by every instance and by other classes in the package.
 */
public class ControlFragment extends Fragment {

    /**
     * Filled from MainActivity.prefs in onCreateView on every view creation. timer2Enabled and
     * limitEnabled are also rewritten by their switch listeners, so the statics follow the last
     * switch change on the not-connected path.
     */
    static boolean timer1Enabled;
    static boolean timer2Enabled;
    static boolean limitEnabled;

    /**
     * Set to true just before TimerPickerFragment is shown. While lowPickPending is true the
     * timer1Switch listener ignores changes, and while highPickPending is true the timer2Switch
     * listener does the same. This class sets them but never clears them; it only reads them.
     */
    public static boolean lowPickPending;
    public static boolean highPickPending;

    /**
     * The default shared preferences of the hosting activity, used for the button mode and the
     * enable-controls setting. The saved switch states and the speed limit use MainActivity.prefs
     * instead.
     */
    SharedPreferences prefs;
    CustomToast logger;

    CompoundButton primarySwitch;
    CompoundButton secondarySwitch;
    Button rtsLowButton;
    Button rtsHighButton;
    CompoundButton timer1Switch;
    CompoundButton timer2Switch;
    Button timer1Button;
    Button timer2Button;
    Button auxVentButton;
    Button auxHeatButton;
    Button settingsButton;
    Button lcmInfoButton;
    Button limitSettingsButton;
    CompoundButton limitSwitch;
    Button speedLimitButton;
    TextView speedText;
    TextView timer1Text;
    TextView timer2Text;
    TextView titleText;
    ImageView indicatorImage;
    Animation blinkAnimation;
    String speedLimitInput;

    /**
     * Each array holds one frame byte per int element. These public static arrays can be read, and
     * changed, by any class that holds them.
     */
    public static int[] timer1OnFrame = new int[]{0x3f, 0x06, 0x00, 0x0c, 0x01, 0x31, 0x01, 0x04}, timer1OffFrame = {0x3f, 0x06, 0x00, 0x0c, 0x01, 0x30, 0x01, 0x05},
            timer2OnFrame = {0x3f, 0x06, 0x00, 0x0c, 0x02, 0x31, 0x01, 0x07},
            timer2OffFrame = {0x3f, 0x06, 0x00, 0x0c, 0x02, 0x30, 0x01, 0x06},
            timer1SetOnFrame = {0x3f, 0x06, 0x00, 0x0c, 0x01, 0x39, 0x01, 0x00},
            timer1SetOffFrame = {0x3f, 0x06, 0x00, 0x0c, 0x01, 0x3a, 0x01, 0x00},
            timer2SetOnFrame = {0x3f, 0x06, 0x00, 0x0c, 0x02, 0x39, 0x01, 0x00},
            timer2SetOffFrame = {0x3f, 0x06, 0x00, 0x0c, 0x02, 0x3a, 0x01, 0x00},
            speedOnFrame = {0x3f, 0x05, 0x9b, 0x0c, 0x05, 0x00, 0x00},
            speedOffFrame = {0x3f, 0x05, 0x9b, 0x0c, 0x06, 0x00, 0x00},
            speedSetOnFrame = {0x3f, 0x05, 0x51, 0x0c, 0x05, 0x00, 0x00},
            speedSetOffFrame = {0x3f, 0x05, 0x51, 0x0c, 0x06, 0x00, 0x00},
            auxVentOnFrame = {0x3f, 0x06, 0x00, 0x0c, 0x03, 0x02, 0x01, 0x00},
            auxVentOffFrame = {0x3f, 0x06, 0x00, 0x0c, 0x03, 0x06, 0x01, 0x00},
            timer1ReadFrame = {0x3f, 0x06, 0x00, 0x0c, 0x01, 0x19, 0x01, 0x00},
            timer2ReadFrame = {0x3f, 0x06, 0x00, 0x0c, 0x02, 0x21, 0x01, 0x00},
            lightOnFrame = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x46, 0x00},
            lightOffFrame = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x44, 0x00},
            lockOnFrame = {0x3f, 0x05, 0x00, 0x0c, 0x7f, 0x01, 0x00},
            lockOffFrame = {0x3f, 0x05, 0x08, 0x0c, 0x02, 0x01, 0x00},
            sideOnFrame = {0x3f, 0x05, 0x00, 0x0c, 0x53, 0x01, 0x00},
            sideOffFrame = {0x3f, 0x05, 0x00, 0x0c, 0x55, 0x01, 0x00},
            frontOnFrame = {0x3f, 0x05, 0x00, 0x0c, 0x42, 0x01, 0x00},
            frontOffFrame = {0x3f, 0x05, 0x00, 0x0c, 0x43, 0x01, 0x00},
            rearOnFrame = {0x3f, 0x05, 0x00, 0x0c, 0x53, 0x01, 0x00},
            rearOffFrame = {0x3f, 0x05, 0x00, 0x0c, 0x55, 0x01, 0x00},
            doorOnFrame = {0x3f, 0x05, 0x00, 0x0c, 0x42, 0x01, 0x00},
            doorOffFrame = {0x3f, 0x05, 0x00, 0x0c, 0x43, 0x01, 0x00},
            auxHeatOnFrame = {0x3f, 0x06, 0x00, 0x0c, 0xe0, 0x01, 0x00, 0x00},
            auxHeatOffFrame = {0x3f, 0x06, 0x00, 0x0c, 0xe2, 0x01, 0x00, 0x00};
    /**
     * Same layout as the arrays above but package-private, so only classes in app.dashboard can
     * reach them directly.
     */
    static int[] heatStatusFrame = {0x3f, 0x05, 0x00, 0x0c, 0x83, 0x01, 0x00},
            ventStatusFrame = {0x3f, 0x05, 0x00, 0x0c, 0x82, 0x01, 0x00},
            lockStatusFrame = {0x3f, 0x05, 0x00, 0x0c, 0x7f, 0x01, 0x00},
            lcmOnFrame = {0x3f, 0x06, 0x9c, 0x0c, 0x00, 0xe3, 0x00, 0x00},
            lcmOffFrame = {0x3f, 0x06, 0x9c, 0x0c, 0x00, 0x27, 0x00, 0x00};

    /**
     * Parses the timer responses in handleControlData. In the speed dialog it also builds and
     * sends the packet and digit sequence.
     */
    ButtonController frameDecoder = new ButtonController();

    // Switch listeners only act while this is true; it is cleared while switches are updated from bus data
    boolean primaryOn, secondaryOn, listenersEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_control, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        logger = new CustomToast(getActivity());
        primarySwitch = v.findViewById(R.id.primarySwitch);
        secondarySwitch = v.findViewById(R.id.secondarySwitch);
        rtsLowButton = v.findViewById(R.id.rtsLowButton);
        rtsHighButton = v.findViewById(R.id.rtsHighButton);
        timer1Switch = v.findViewById(R.id.timer1Switch);
        timer2Switch = v.findViewById(R.id.timer2Switch);
        timer1Button = v.findViewById(R.id.timer1Button);
        timer2Button = v.findViewById(R.id.timer2Button);
        auxVentButton = v.findViewById(R.id.auxVentButton);
        auxHeatButton = v.findViewById(R.id.auxHeatButton);
        settingsButton = v.findViewById(R.id.controlSettingsButton);
        lcmInfoButton = v.findViewById(R.id.lcmInfoButton);
        limitSettingsButton = v.findViewById(R.id.limitSettingsButton);
        limitSwitch = v.findViewById(R.id.speedLimitSwitch);
        speedLimitButton = v.findViewById(R.id.speedLimitButton);
        speedText = v.findViewById(R.id.display);
        timer1Text = v.findViewById(R.id.timer1Text);
        timer2Text = v.findViewById(R.id.timer2Text);
        titleText = v.findViewById(R.id.title_control);
        indicatorImage = v.findViewById(R.id.indicatorImage);
        // Fades alpha from 0 to 1 over 500 ms after a 20 ms offset, then plays in reverse,
        // forever. One full on-off blink therefore takes about 1000 ms. updateIndicators starts
        // and clears it on indicatorImage.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // Speed controls are hidden when connected, or when displayMode is 1 or 3. In those modes
        // the text and switch state come only from bus frames.
        if (DashboardFragment.connected || IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 3) {
            speedText.setVisibility(View.GONE);
            limitSwitch.setVisibility(View.GONE);
            speedLimitButton.setVisibility(View.GONE);
        }

        // When connected, the tap only swaps in DisplayFragment. Otherwise lowPickPending is set
        // before the picker opens, so any timer1Switch change made while picking does not send a
        // frame.
        rtsLowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DashboardFragment.connected) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                } else {
                    lowPickPending = true;
                    new TimerPickerFragment().show(getActivity().getFragmentManager(), "TimePicker");
                }
            }
        });

        // Sends a normal app-wide broadcast, not a LocalBroadcastManager one. Returning true
        // consumes the long press, so the short-click listener does not also run.
        rtsLowButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getActivity().sendBroadcast(new Intent("com.e39.ak.e39ibus.app.usbservice.RTS_LOW"));
                logger.showText("RTS low");
                return true;
            }
        });

        // Mirrors rtsLowButton but sets highPickPending, which mutes the timer2Switch listener
        // instead.
        rtsHighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DashboardFragment.connected) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                } else {
                    highPickPending = true;
                    new TimerPickerFragment().show(getActivity().getFragmentManager(), "TimePicker");
                }
            }
        });

        rtsHighButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getActivity().sendBroadcast(new Intent("com.e39.ak.e39ibus.app.usbservice.RTS_HIGH"));
                logger.showText("RTS high");
                return true;
            }
        });

        // Each tap starts a separate FlashThread. Nothing here waits for or limits threads from
        // earlier taps.
        timer1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IbusCommandHandler.FlashThread().start();
            }
        });

        // Stores true for the button-mode setting and shows entry 1 of the button_mode array.
        // timer2Button's long press stores false and shows entry 0, so true is paired with index 1
        // and false with index 0.
        timer1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                prefs.edit().putBoolean(getString(R.string.setting_button_mode), true).apply();
                logger.showText(getString(R.string.button_mode) + " " + getResources().getStringArray(R.array.button_mode)[1]);
                return true;
            }
        });

        timer2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IbusCommandHandler.SweepThread().start();
            }
        });

        timer2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                prefs.edit().putBoolean(getString(R.string.setting_button_mode), false).apply();
                logger.showText(getString(R.string.button_mode) + " " + getResources().getStringArray(R.array.button_mode)[0]);
                return true;
            }
        });

        // Hidden unconditionally, whatever the connection state or display mode.
        v.findViewById(R.id.auxheatLayout).setVisibility(View.GONE);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new IbusControlFragment()).commit();
            }
        });

        // Reads the stored coding index, defaulting to 0. Indexes 20 through 36 select "LCM" and
        // anything above 36 selects "LSZ", after which prepareWrite runs. Below 20 only a message
        // is shown. For example, 25 gives LCM, 40 gives LSZ, and an index never saved (0) gives
        // the cant_read_coding message.
        lcmInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodingManager2 cm = new CodingManager2(getContext());
                cm.codingIndex = MainActivity.prefs.getInt("LCM CI", 0);
                if (cm.codingIndex >= 20) {
                    if (cm.codingIndex <= 36)
                        cm.moduleId = "LCM";
                    else
                        cm.moduleId = "LSZ";
                    cm.prepareWrite();
                } else {
                    cm.showMessage(getString(R.string.cant_read_coding));
                }
            }
        });

        // When connected, unchecking the switch re-enters this listener with isChecked false. That
        // nested call commits its own DisplayFragment replacement and stops, because it has
        // nothing left to uncheck.
        primarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenersEnabled) {
                    // On, this sends the getKeyBytesA frame. Off, it sends the heartbeat command.
                    // primaryOn records the last state sent.
                    if (!DashboardFragment.connected) {
                        if (isChecked) {
                            UsbService.sendFrame(IbusCommandHandler.getKeyBytesA(), true);
                            primaryOn = true;
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.buildHeartbeatCommand(), true);
                            primaryOn = false;
                        }
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                        if (isChecked)
                            primarySwitch.setChecked(false);
                    }
                }
            }
        });

        // Same shape as the primary switch: on sends getKeyBytesC and off sends getKeyBytesB, both
        // with the same boolean flag passed to sendFrame.
        secondarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenersEnabled) {
                    if (!DashboardFragment.connected) {
                        if (isChecked) {
                            UsbService.sendFrame(IbusCommandHandler.getKeyBytesC(), true);
                            secondaryOn = true;
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.getKeyBytesB(), true);
                            secondaryOn = false;
                        }
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                        if (isChecked)
                            secondarySwitch.setChecked(false);
                    }
                }
            }
        });

        // Changes are dropped while listenersEnabled is false (bus-driven updates) or while
        // lowPickPending is set.
        timer1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenersEnabled && !lowPickPending) {
                    if (!DashboardFragment.connected) {
                        if (isChecked) {
                            UsbService.sendFrame(IbusCommandHandler.buildFrameW1(), true);
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.buildFrameV1(), true);
                        }
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                        if (isChecked)
                            timer1Switch.setChecked(false);
                    }
                }
            }
        });

        // Only the not-connected path updates the static timer2Enabled and saves "SwitchTimer2".
        // The connected path leaves both unchanged.
        timer2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenersEnabled && !highPickPending) {
                    if (!DashboardFragment.connected) {
                        if (isChecked) {
                            UsbService.sendFrame(IbusCommandHandler.buildFrameY1(), true);
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.buildFrameX1(), true);
                        }
                        timer2Enabled = isChecked;
                        MainActivity.prefs.edit().putBoolean("SwitchTimer2", isChecked).apply();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                        if (isChecked)
                            timer2Switch.setChecked(false);
                    }
                }
            }
        });

        limitSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
            }
        });

        // The saving code below sits outside the listenersEnabled check, so it runs for bus-driven
        // changes and for the restore in onCreateView too. The only early exit is connected plus
        // checked. For example, when not connected, toggling off sends buildSetPageCommandA and
        // saves false. When connected, toggling on is reverted, and the nested unchecked call
        // saves false.
        limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenersEnabled) {
                    if (!DashboardFragment.connected) {
                        if (isChecked) {
                            UsbService.sendFrame(IbusCommandHandler.buildSetPageCommandB(), true);
                        } else {
                            UsbService.sendFrame(IbusCommandHandler.buildSetPageCommandA(), true);
                        }
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                        if (isChecked) {
                            limitSwitch.setChecked(false);
                            return;
                        }
                    }
                }

                limitEnabled = isChecked;
                MainActivity.prefs.edit().putBoolean("SwitchLimit", isChecked).apply();
            }
        });

        // The isFinishing check keeps the dialog from being shown over an activity that is
        // closing.
        speedLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DashboardFragment.connected) {
                    if (!getActivity().isFinishing())
                        showSpeedLimitDialog();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DisplayFragment()).commit();
                }
            }
        });

        // Saved states are loaded first. listenersEnabled is set true before
        // limitSwitch.setChecked further down, so that call reaches the listener. If the restored
        // value differs from the switch's current state, the listener sends the matching set-page
        // frame and saves the value again.
        timer1Enabled = MainActivity.prefs.getBoolean("SwitchTimer1", false);
        timer2Enabled = MainActivity.prefs.getBoolean("SwitchTimer2", false);
        limitEnabled = MainActivity.prefs.getBoolean("SwitchLimit", false);
        listenersEnabled = true;
        // The label defaults to an empty string, so on first run the display shows a space
        // followed by DashboardFragment.dashValue.
        IbusCommandHandler.labelP = MainActivity.prefs.getString("SpeedLimit", "");
        speedText.setText(IbusCommandHandler.labelP + " " + DashboardFragment.dashValue);

        // The speed limit section is shown unless the show-offroad setting has been turned off;
        // the default is true.
        if (MainActivity.prefs.getBoolean(getString(R.string.setting_show_offroad), true))
            v.findViewById(R.id.speedLimitLayout).setVisibility(View.VISIBLE);
        else
            v.findViewById(R.id.speedLimitLayout).setVisibility(View.GONE);

        // primarySwitch is only visible while IbusCommandHandler.paused is true. The connected
        // branch below hides it anyway.
        if (IbusCommandHandler.paused) {
            primarySwitch.setVisibility(View.VISIBLE);
        } else {
            primarySwitch.setVisibility(View.GONE);
        }

        // In connected mode the direct-control widgets are hidden and limitSettingsButton is
        // shown. Its tap leads to DisplayFragment.
        if (!DashboardFragment.connected)
            limitSwitch.setChecked(limitEnabled);
        else {
            primarySwitch.setVisibility(View.GONE);
            secondarySwitch.setVisibility(View.GONE);
            timer1Switch.setVisibility(View.GONE);
            timer2Switch.setVisibility(View.GONE);
            rtsLowButton.setVisibility(View.GONE);
            rtsHighButton.setVisibility(View.GONE);
            timer1Text.setVisibility(View.GONE);
            timer2Text.setVisibility(View.GONE);
            limitSettingsButton.setVisibility(View.VISIBLE);
        }
        return v;
    }

    BroadcastReceiver controlDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked before reading data. The int array is the frame the bus handler
            // puts in its data extra.
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-8190661397587L))) {
                // If the extra is missing, a null array is passed to handleControlData.
                final int[] data = intent.getIntArrayExtra(StringDecoder.decode(-7812704275539L));
                handleControlData(data);
            }
        }
    };

    ArrayList commandQueue = new ArrayList();
    ArrayList pendingRequests = new ArrayList();

    /**
     * Each name's number is the decimal value at index 5. For example, queryFrame68 holds 0x44 =
     * 68 and queryFrame101 holds 0x65 = 101.
     */
    int[] queryFrame68 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x44, 0x00},
            queryFrame69 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x45, 0x00},
            queryFrame70 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x46, 0x00},
            queryFrame71 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x47, 0x00},
            queryFrame101 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x65, 0x00},
            queryFrame102 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x66, 0x00},
            queryFrame11 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x0b, 0x00},
            queryFrame64 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x40, 0x00},
            queryFrame0 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x00, 0x00},
            queryFrame1 = {0x3f, 0x05, 0x00, 0x0c, 0x00, 0x01, 0x00},
            pollFrameA = {0x3b, 0x04, 0x80, 0x41, 0x11, 0x00},
            pollFrameB = {0x3b, 0x04, 0x80, 0x41, 0x12, 0x00};


    long retryDelayMs = 10;

    /**
     * Picks a branch by the name IbusCommandHandler.mapCommandName gives the frame. View updates
     * go through runOnUiThread or setTextSafe, so this may be called off the UI thread. It needs a
     * fragment attached to an activity, because getActivity() is dereferenced directly.
     */
    public void handleControlData(int[] data) {
        String command = IbusCommandHandler.mapCommandName(data);
        switch (command){
            case "Timer1":
                boolean enabled = false;
                // In display modes 1 and 3 the enabled state comes from the frame itself. Any
                // value 42 from index 4 onward counts as enabled. Outside those modes enabled
                // stays false here, and updateIndicators supplies the state instead.
                if (IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 3) {
                    for (int i = 4; i < data.length; i++) {
                        if (data[i] == 42) {
                            enabled = true;
                            break;
                        }
                    }
                    boolean finalEnabled1 = enabled;
                    // The switch is updated on the UI thread with listenersEnabled cleared, so
                    // matching it to the bus does not send a timer frame back. setChecked is only
                    // called when the state actually differs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listenersEnabled = false;
                            if (finalEnabled1) {
                                if (!timer1Switch.isChecked()) {
                                    timer1Switch.setChecked(true);
                                }
                            } else {
                                if (timer1Switch.isChecked()) {
                                    timer1Switch.setChecked(false);
                                }
                            }
                            listenersEnabled = true;
                        }
                    });

                }
                // parseResponse runs twice on the same data. temp keeps only digits, colons and
                // hyphens; upperCase keeps only capital letters. For example, "*07:30 PM" gives
                // temp "07:30" and upperCase "PM", and the text becomes "*07:30 PM" when enabled.
                String temp = frameDecoder.parseResponse(data, command).replaceAll("[^\\d:-]", "");
                String upperCase = frameDecoder.parseResponse(data, command).replaceAll("[^A-Z]", "");
                System.out.println(temp);
                // Results of two characters or fewer are ignored, and the previous timer text
                // stays on screen.
                if (temp.length() > 2) {
                    if(enabled) {
                        temp = "*" + temp;
                    }
                    else
                    {
                        // Outside modes 1 and 3, a star already on the label (set by
                        // updateIndicators) is carried over to the new time, so a refresh does not
                        // drop the enabled mark.
                        if(timer1Text.getText().toString().contains("*") && IbusCommandHandler.displayMode != 1 && IbusCommandHandler.displayMode != 3)
                            temp = "*" + temp;
                    }
                    // AM and PM are checked independently. If both letter pairs appear in the
                    // parsed text, both suffixes are appended.
                    if (upperCase.contains("AM"))
                        temp += " AM";
                    if (upperCase.contains("PM"))
                        temp += " PM";
                    setTextSafe(timer1Text, temp);
                }
                break;

            // Same handling as Timer1, but for timer2Switch and timer2Text.
            case "Timer2":
                boolean secondEnabled = false;
                if (IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 3) {
                    for (int i = 4; i < data.length; i++) {
                        if (data[i] == 42) { // ASCII *
                            secondEnabled = true;
                            break;
                        }
                    }
                    boolean finalEnabled = secondEnabled;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listenersEnabled = false;
                            if (finalEnabled) {
                                if (!timer2Switch.isChecked()) {
                                    timer2Switch.setChecked(true);
                                }
                            } else {
                                if (timer2Switch.isChecked()) {
                                    timer2Switch.setChecked(false);
                                }
                            }
                            listenersEnabled = true;
                        }
                    });

                }
                String val = frameDecoder.parseResponse(data, command).replaceAll("[^\\d:-]", "");
                String val2 = frameDecoder.parseResponse(data, command).replaceAll("[^A-Z]", "");
                System.out.println(val);
                if (val.length() > 2) {
                    if(secondEnabled) {
                        val = "*" + val;
                    }
                    else
                    {
                        if(timer2Text.getText().toString().contains("*") && IbusCommandHandler.displayMode != 1 && IbusCommandHandler.displayMode != 3)
                            val = "*" + val;
                    }
                    if (val2.contains("AM"))
                        val += " AM";
                    if (val2.contains("PM"))
                        val += " PM";
                    setTextSafe(timer2Text, val);
                }
                break;


            case "Limit":
                // The decoded text is shown as-is, replacing the label built from the saved limit
                // and dashValue.
                String display = IbusCommandHandler.decodeDisplayText(data, command);
                setTextSafe(speedText, display);
                break;

            case "AuxHeatOn":

                break;
            case "AuxHeatOff":

                break;
            case "AuxVentOn":

                break;
            case "AuxVentOff":

                break;
        }
        // This check runs after the switch, whatever the command name. Any frame whose index 3 is
        // 0x2A is also passed to updateIndicators. That method reads data[5], so such frames must
        // have at least six elements.
        if (data[3] == 0x2A)
            updateIndicators(data);
    }

    /**
     * Unregistering here pairs with the registration in onResume, so no frames are handled while
     * the fragment is not resumed. Exceptions are only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.i("Control", "paused");
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(controlDataReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theme and text sizes are reapplied on every resume, so settings changed on another screen
     * show up on return. INVISIBLE, unlike GONE, keeps the settings button's space in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.i("Control", "resumed");
        try {
            applyTheme();
            applyTextSizes();
            if (prefs.getBoolean(getString(R.string.ibus_enable_controls), false))
                settingsButton.setVisibility(View.VISIBLE);
            else
                settingsButton.setVisibility(View.INVISIBLE);
            // Registered again on every resume with the same decoded action that onReceive checks,
            // so the receiver and filter stay in step.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controlDataReceiver, new IntentFilter(StringDecoder.decode(-8190661397587L)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps MainActivity.themeName to one background for the regular buttons and one for
     * lcmInfoButton. Any unlisted name falls to the black drawables. Only "Light" also sets text
     * colors and the fragment background.
     */
    void applyTheme() {
        int buttonBackground, lcmButtonBackground;
        switch (MainActivity.themeName) {
            case "Blue":
                buttonBackground = R.drawable.button_1_blue;
                lcmButtonBackground = R.drawable.button_1_blue_lcm;
                break;
            case "White":
                buttonBackground = R.drawable.button_1_white;
                lcmButtonBackground = R.drawable.button_1_white_lcm;
                break;
            case "Green":
                buttonBackground = R.drawable.button_1_green;
                lcmButtonBackground = R.drawable.button_1_green_lcm;
                break;
            case "Yellow":
                buttonBackground = R.drawable.button_1_yellow;
                lcmButtonBackground = R.drawable.button_1_yellow_lcm;
                break;
            case "Red":
                buttonBackground = R.drawable.button_1_red;
                lcmButtonBackground = R.drawable.button_1_red_lcm;
                break;
            case "Light":
                // Context.getColor and getDrawable need API 23. Older devices use the Resources
                // methods, which take no theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timer1Switch.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    timer2Switch.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    primarySwitch.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    secondarySwitch.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    limitSwitch.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    titleText.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    timer1Text.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    timer2Text.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    speedText.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    settingsButton.setTextColor(getActivity().getColor(R.color.text_primary_day));
                    if (getView() != null) {
                        getView().setBackgroundColor(getActivity().getColor(R.color.fragment_background_day));
                    }
                } else {
                    timer1Switch.setTextColor(getResources().getColor(R.color.text_primary_day));
                    timer2Switch.setTextColor(getResources().getColor(R.color.text_primary_day));
                    primarySwitch.setTextColor(getResources().getColor(R.color.text_primary_day));
                    secondarySwitch.setTextColor(getResources().getColor(R.color.text_primary_day));
                    limitSwitch.setTextColor(getResources().getColor(R.color.text_primary_day));
                    titleText.setTextColor(getResources().getColor(R.color.text_primary_day));
                    timer1Text.setTextColor(getResources().getColor(R.color.text_primary_day));
                    timer2Text.setTextColor(getResources().getColor(R.color.text_primary_day));
                    speedText.setTextColor(getResources().getColor(R.color.text_primary_day));
                    settingsButton.setTextColor(getResources().getColor(R.color.text_primary_day));
                    if (getView() != null) {
                        getView().setBackgroundColor(getResources().getColor(R.color.fragment_background_day));
                    }
                }
                buttonBackground = R.drawable.button_1_light;
                lcmButtonBackground = R.drawable.button_1_light_lcm;
                break;
            default:
                buttonBackground = R.drawable.button_1_black;
                lcmButtonBackground = R.drawable.button_1_black_lcm;
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rtsLowButton.setBackground(getActivity().getDrawable(buttonBackground));
            rtsHighButton.setBackground(getActivity().getDrawable(buttonBackground));
            timer1Button.setBackground(getActivity().getDrawable(buttonBackground));
            timer2Button.setBackground(getActivity().getDrawable(buttonBackground));
            settingsButton.setBackground(getActivity().getDrawable(buttonBackground));
            auxVentButton.setBackground(getActivity().getDrawable(buttonBackground));
            auxHeatButton.setBackground(getActivity().getDrawable(buttonBackground));
            speedLimitButton.setBackground(getActivity().getDrawable(buttonBackground));
            limitSettingsButton.setBackground(getActivity().getDrawable(buttonBackground));
            lcmInfoButton.setBackground(getActivity().getDrawable(lcmButtonBackground));
        } else {
            rtsLowButton.setBackground(getResources().getDrawable(buttonBackground));
            rtsHighButton.setBackground(getResources().getDrawable(buttonBackground));
            timer1Button.setBackground(getResources().getDrawable(buttonBackground));
            timer2Button.setBackground(getResources().getDrawable(buttonBackground));
            settingsButton.setBackground(getResources().getDrawable(buttonBackground));
            auxVentButton.setBackground(getResources().getDrawable(buttonBackground));
            auxHeatButton.setBackground(getResources().getDrawable(buttonBackground));
            speedLimitButton.setBackground(getResources().getDrawable(buttonBackground));
            limitSettingsButton.setBackground(getResources().getDrawable(buttonBackground));
            lcmInfoButton.setBackground(getResources().getDrawable(lcmButtonBackground));
        }
    }

    /**
     * The input accepts digits only and is filtered with a 0 to 255 range. On confirm, an empty
     * field shows a toast and closes the dialog without changes. Otherwise limitSwitch is checked
     * first, so when not connected its listener can send the enable frame before the value itself
     * is sent.
     */
    void showSpeedLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.enter_speed));
        builder.setMessage(getActivity().getResources().getString(R.string.deviation_warning));
        // Set up the input
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new MinMaxInputFilter("0", "255", getContext())});
        builder.setView(input);
        builder.setIcon(R.drawable.info);
        input.setTextColor(getResources().getColor(R.color.info_text_color));

        // Set up the buttons
        builder.setPositiveButton(getActivity().getResources().getString(R.string.set_speed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                speedLimitInput = input.getText().toString();
                if (speedLimitInput.compareTo("") != 0) {
                    limitSwitch.setChecked(true);
                    if (DashboardFragment.connected) {
                        // Connected path: one packet from buildPacket(9, false), then the digits
                        // sent between two sendDigitMode calls.
                        UsbService.sendFrame(frameDecoder.buildPacket(9, false), false);
                        frameDecoder.sendDigitMode();
                        frameDecoder.sendNumber(speedLimitInput);
                        frameDecoder.sendDigitMode();
                    } else
                        UsbService.sendFrame(IbusCommandHandler.buildSettingMessage(Integer.valueOf(speedLimitInput)), true);
                    speedText.setText(speedLimitInput + " " + DashboardFragment.dashValue);
                    MainActivity.prefs.edit().putString("SpeedLimit", speedLimitInput).apply();
                    IbusCommandHandler.labelP = speedLimitInput;
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.speed_invalid), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    // Apply text sizes in sp; buttons get a smaller size than switches and labels
    void applyTextSizes() {
        // TextView.setTextSize(float) already uses sp, so direct calls and setTextSizeSp give the
        // same unit. For example, sp 24 gives 24 for switches and labels and 16 for buttons.
        int sp = DimensionUtil.getTextSizeSp(getResources());
        setTextSizeSp(titleText, sp);
        primarySwitch.setTextSize(sp);
        secondarySwitch.setTextSize(sp);
        rtsLowButton.setTextSize(sp - 8);
        rtsHighButton.setTextSize(sp - 8);
        timer1Switch.setTextSize(sp);
        timer2Switch.setTextSize(sp);
        timer1Button.setTextSize(sp - 8);
        timer2Button.setTextSize(sp - 8);
        settingsButton.setTextSize(sp - 8);
        auxVentButton.setTextSize(sp - 8);
        auxHeatButton.setTextSize(sp - 8);
        limitSwitch.setTextSize(sp);
        speedLimitButton.setTextSize(sp - 8);
        setTextSizeSp(timer1Text, sp);
        setTextSizeSp(timer2Text, sp);
    }

    /**
     * Reads four bit tests from data[5] and runs them on the UI thread with listenersEnabled
     * cleared, so no switch sends frames during the sync. The order matters. The steady-icon check
     * comes first, so a later blink check overrides it. In modes 1 and 3 the blink-driven
     * primarySwitch state can then be overridden by the following check. If all four tests are
     * clear, the icon is hidden and both main switches are unchecked.
     */
    public void updateIndicators(final int[] data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listenersEnabled = false;
                if (IbusCommandHandler.getBitValue(data[5], 1, 1) == 1 || IbusCommandHandler.getBitValue(data[5], 0, 3) == 1) {
                    indicatorImage.setVisibility(View.VISIBLE);
                    indicatorImage.clearAnimation();
                }
                if (IbusCommandHandler.getBitValue(data[5], 1, 0) == 1) {
                    indicatorImage.setVisibility(View.VISIBLE);
                    indicatorImage.startAnimation(blinkAnimation);
                    if (IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 3) {
                        primarySwitch.setChecked(true);
                    } else {
                        secondarySwitch.setChecked(true);
                    }
                } else {
                    if (IbusCommandHandler.displayMode == 1 || IbusCommandHandler.displayMode == 3) {
                        primarySwitch.setChecked(false);
                    } else {
                        secondarySwitch.setChecked(false);
                    }
                }
                if (IbusCommandHandler.getBitValue(data[5], 0, 2) == 1) {
                    indicatorImage.setVisibility(View.VISIBLE);
                    indicatorImage.startAnimation(blinkAnimation);
                    primarySwitch.setChecked(true);
                } else {
                    if (primarySwitch.isChecked()) {
                        primarySwitch.setChecked(false);
                    }
                }
                // Outside modes 1 and 3 the timer switches and stars follow these bits. Any
                // existing star is stripped before one is added, so repeats do not stack. For
                // example, "*07:30" becomes "07:30" and then "*07:30".
                if (IbusCommandHandler.displayMode != 1 && IbusCommandHandler.displayMode != 3) {
                    if (IbusCommandHandler.getBitValue(data[5], 1, 1) == 1) {
                        if (!timer1Switch.isChecked()) {
                            timer1Switch.setChecked(true);
                        }
                        String s = timer1Text.getText().toString();
                        s = s.replace("*", "");
                        s = "*" + s;
                        setTextSafe(timer1Text, s);
                    } else {
                        if (timer1Switch.isChecked()) {
                            timer1Switch.setChecked(false);
                        }
                        String s = timer1Text.getText().toString();
                        s = s.replace("*", "");
                        setTextSafe(timer1Text, s);
                    }

                    if (IbusCommandHandler.getBitValue(data[5], 0, 3) == 1) {
                        if (!timer2Switch.isChecked()) {
                            timer2Switch.setChecked(true);
                        }
                        String s1 = timer2Text.getText().toString();
                        s1 = s1.replace("*", "");
                        s1 = "*" + s1;
                        setTextSafe(timer2Text, s1);
                    } else {
                        if (timer2Switch.isChecked()) {
                            timer2Switch.setChecked(false);
                        }
                        String s1 = timer2Text.getText().toString();
                        s1 = s1.replace("*", "");
                        setTextSafe(timer2Text, s1);
                    }
                }
                if (IbusCommandHandler.getBitValue(data[5], 1, 1) != 1 && IbusCommandHandler.getBitValue(data[5], 0, 3) != 1 && IbusCommandHandler.getBitValue(data[5], 1, 0) != 1 && IbusCommandHandler.getBitValue(data[5], 0, 2) != 1) {
                    indicatorImage.setVisibility(View.INVISIBLE);
                    indicatorImage.clearAnimation();
                    if (secondarySwitch.isChecked()) {
                        secondarySwitch.setChecked(false);
                    }
                    if (primarySwitch.isChecked()) {
                        primarySwitch.setChecked(false);
                    }
                }
                listenersEnabled = true;
            }
        });
    }

    // Sets the text size in sp, skipping a missing view
    void setTextSizeSp(TextView tv, int sp) {
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * The guard is checked only when posting. The text is applied later on the UI thread, or at
     * once if already on it, so callers on any thread can use it. If the fragment is detached, or
     * the view or activity is null, the call does nothing.
     */
    public void setTextSafe(TextView textView, String text) {
        if (textView != null && isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            });
        }
    }
}
