/*
 * Shows a seven-band equalizer and a volume control. Each band change goes to the DSP over
 * UsbService as a level frame, and DSP state reported back through a local broadcast is mirrored
 * onto the controls. onCreateView binds views, wires listeners and applies the theme, in that
 * order; onResume restores the volume and the saved memo, sends the matching config frame and
 * registers dspDataReceiver, which onPause removes again. Incoming data reaches setVolume and
 * applyDspData, which clear the shared static sendToUsb flag while they move seek bars, so the
 * listeners update labels and preferences without transmitting. Volume is handled either through
 * head-unit key presses (MCU mode) or through IbusCommands step and target state, chosen in
 * setupListeners from preferences.
 */
package app.equalizer;

import app.car.LauncherManager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.BusMessageHandler;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import app.ibus2.IbusCommands;
import toast.CustomToast;
import audio.BusTimer;
import settings.SettingsStore;
import app.util.DimensionUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

/**
 * Band seek bars run 0..20, and every band value shown or sent is progress times 5, so levels span
 * 0..100 in steps of 5, with a default of progress 10 (level 50).
 */
public class EqualizerFragment extends Fragment {

    /**
     * Gate read by every band listener and by both volume-slider paths before they transmit.
     * setVolume and applyDspData set it false around programmatic setProgress calls. Because it is
     * static, all instances of this fragment share it.
     */
    static boolean sendToUsb = true;

    /**
     * Seven band sliders plus volumeSeek. setupListeners gives the band bars max 20. volumeSeek
     * gets 30, the STREAM_MUSIC maximum or 87, depending on the volume mode.
     */
    SeekBar seek1kHz, seek2kHz, seek5kHz, seek12kHz,
            seek80Hz, seek200Hz, seek500Hz, volumeSeek;

    /**
     * The up and down buttons are shown only when buttonVolumeMode is set. sourceButton opens
     * showSourceDialog, memoButton opens showMemoDialog, and resetButton starts
     * IbusCommands.runInitSequence.
     */
    Button volumeUpButton, volumeDownButton, sourceButton, memoButton, resetButton;

    /**
     * Band labels show progress times 5, and volumeText shows the raw volume value. onResume hides
     * all these labels unless the dsp_extended preference is on. popupValue is visible only while
     * a slider is being dragged.
     */
    TextView volumeText, label80Hz, label200Hz, label500Hz,
            label1kHz, label2kHz, label5kHz, label12kHz, popupValue, memoText;

    static int[] cmdBytesA = {0x3F, 0x04, 0x6A, 0x08, 0x53, 0x0A};
    static int[] cmdBytesB = {0x3F, 0x04, 0x6A, 0x08, 0x45, 0x1C};


    /**
     * Memo number passed to every buildLevelFrame* call. memoToIndex yields only 1, 2 or 3, and presets
     * also count as 1.
     */
    public static int dspMemo = 1;
    /**
     * Read from pref_volume_mode in setupListeners. True shows the up/down buttons and hides
     * volumeSeek; false does the reverse.
     */
    static boolean buttonVolumeMode;
    /**
     * Default shared preferences, assigned in onCreateView before setupListeners reads slider
     * positions and mode flags. The band keys ("80Hz" and the others) store raw progress 0..20,
     * not the value times 5.
     */
    SharedPreferences prefs;
    /**
     * Assigned in onResume and reassigned by the MCU stepping thread. The button handlers and
     * setupListeners use local AudioManager variables instead.
     */
    AudioManager audioManager;
    /**
     * Toast helper, created first in onCreateView because the reset button, the step buttons and
     * the source dialog all show text through it.
     */
    CustomToast notifier;
    /**
     * Holds the slider value at drag start in MCU mode, and the latest slider value in the other
     * mode.
     */
    int lastVolume;

    /**
     * Stays null on devices whose Build.MODEL contains "XTRONS_IX" or whose Build.DEVICE contains
     * "Kingpad". Every volume read then falls back to AudioManager STREAM_MUSIC, and the MCU
     * slider gets the stream maximum as its range instead of 30.
     */
    BusTimer volumeController = null;
    int retryCount = 0;

    /**
     * The order of steps matters: prefs must exist before setupListeners reads it, and findViews
     * must bind the widget fields before setupListeners and applyTheme use them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        notifier=new CustomToast(getContext());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.equalizer, container, false);
        // The default preferences of the activity's base context, shared with the rest of the app
        // through the same keys.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        // A BusTimer is built only on hardware other than the two device names checked here.
        if (!(android.os.Build.MODEL.contains("XTRONS_IX") || android.os.Build.DEVICE.contains("Kingpad"))) {
            volumeController = new BusTimer(new SettingsStore(), getActivity());
        }

        // getSupportActionBar can return null, so the NullPointerException is caught and logged
        // instead of aborting view creation.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
        // The root background follows MainActivity.themeName here, while applyTheme reads the
        // pref_app_theme preference separately for the controls.
        if (Objects.equals(MainActivity.themeName, "Light")) {
            view.setBackgroundColor(getResources().getColor(R.color.bg_eq_light));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.bg_eq));
        }
        // findViews, then setupListeners, then applyTheme: each later step depends on the fields
        // bound by the first.
        findViews(view);
        setupListeners(view);
        applyTheme(view);
        return view;
    }

    /**
     * Unregisters the receiver so DSP broadcasts stop moving sliders while the fragment is paused.
     * Any exception is logged so that a failed unregister does not crash the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("Equalizer", "resumed");
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dspDataReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores state each time the fragment returns to the foreground: the volume slider, the memo
     * text and dspMemo, the config frame for that memo, the band enable state and the label
     * visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Equalizer", "paused");
        try {
            // Listens for NEW_DSP_DATA. This is paired with the unregister in onPause, so the
            // receiver is registered only while the fragment is resumed.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dspDataReceiver, new IntentFilter("com.e39.ak.e39ibus.app.NEW_DSP_DATA"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Volume source: with both the MCU setting (default off) and the equalizer-volume setting
        // (default on) enabled, the live value from volumeController or STREAM_MUSIC is used;
        // otherwise the stored eqalizer_vol is used, default 40. Going through setVolume keeps any
        // of these values from being transmitted.
        if (prefs.getBoolean(getString(R.string.Settings_Mcu), false)) {
            if (prefs.getBoolean(getString(R.string.Settings_Equalizer_Volume), true)) {
                if (volumeController == null) {
                    audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // No BusTimer on this device, so the music stream volume is taken as the
                    // current value.
                    setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } else {
                    setVolume(volumeController.getVolume());
                }
            } else {
                setVolume(prefs.getInt(getString(R.string.eqalizer_vol), 40));
            }
        } else {
            setVolume(prefs.getInt(getString(R.string.eqalizer_vol), 40));
        }
        // The stored memo name picks both dspMemo and the config frame. A name matching none of
        // the six strings sends no frame and leaves the band enable state as it was.
        String memo = prefs.getString("DSP-Memo", getString(R.string.dsp_memo1));
        // Forced back to true so that the band listeners transmit again after this point.
        sendToUsb = true;
        // memoToIndex calls equals on its argument, so the null check has to come before it.
        if (memo != null) dspMemo = memoToIndex(memo);
        memoText.setText(memo);

        // Presets 1–3 lock the band sliders and send configFrame29, 2A or 2B. Memos 1–3 unlock
        // them and send configFrame2C, 2D or 2E, the same order showMemoDialog uses. The second
        // sendFrame argument is false here and true in showMemoDialog.
        if (Objects.equals(memo, getResources().getString(R.string.dsp_preset1))) {
            disableBands();
            UsbService.sendFrame(IbusCommands.configFrame29, false);
        }
        if (Objects.equals(memo, getResources().getString(R.string.dsp_preset2))) {
            disableBands();
            UsbService.sendFrame(IbusCommands.configFrame2A, false);
        }
        if (Objects.equals(memo, getResources().getString(R.string.dsp_preset3))) {
            disableBands();
            UsbService.sendFrame(IbusCommands.configFrame2B, false);
        }
        if (Objects.equals(memo, getResources().getString(R.string.dsp_memo1))) {
            enableBands();
            UsbService.sendFrame(IbusCommands.configFrame2C, false);
        }
        if (Objects.equals(memo, getResources().getString(R.string.dsp_memo2))) {
            enableBands();
            UsbService.sendFrame(IbusCommands.configFrame2D, false);
        }
        if (Objects.equals(memo, getResources().getString(R.string.dsp_memo3))) {
            enableBands();
            UsbService.sendFrame(IbusCommands.configFrame2E, false);
        }
        // dsp_extended (default off) toggles the numeric labels. GONE also removes the space they
        // take in the layout.
        if (prefs.getBoolean(getString(R.string.dsp_extended), false)) {
            volumeText.setVisibility(View.VISIBLE);
            label80Hz.setVisibility(View.VISIBLE);
            label200Hz.setVisibility(View.VISIBLE);
            label500Hz.setVisibility(View.VISIBLE);
            label1kHz.setVisibility(View.VISIBLE);
            label2kHz.setVisibility(View.VISIBLE);
            label5kHz.setVisibility(View.VISIBLE);
            label12kHz.setVisibility(View.VISIBLE);
        } else {
            volumeText.setVisibility(View.GONE);
            label80Hz.setVisibility(View.GONE);
            label200Hz.setVisibility(View.GONE);
            label500Hz.setVisibility(View.GONE);
            label1kHz.setVisibility(View.GONE);
            label2kHz.setVisibility(View.GONE);
            label5kHz.setVisibility(View.GONE);
            label12kHz.setVisibility(View.GONE);
        }

    }

    /**
     * Picks one button background, one thumb, and one horizontal and one vertical progress
     * drawable from pref_app_theme. "Dark", or any name not listed, keeps the defaults, and only
     * "Light" also changes the background colour passed to DimensionUtil.
     */
    void applyTheme(View view) {
        String themeName = prefs.getString(getString(R.string.pref_app_theme), "Dark");

        int button = R.drawable.circle_button;
        int background = R.color.eq_foreground;
        int seekBar = R.drawable.seek_bar_style;
        int vseekBar = R.drawable.vseek_bar_style;
        int thumb = R.drawable.thumb;

        switch (themeName) {
            case "Yellow":
                button = R.drawable.circle_button5;
                seekBar = R.drawable.seek_bar_style5;
                vseekBar = R.drawable.vseek_bar_style5;
                thumb = R.drawable.thumb5;
                break;
            case "Red":
                button = R.drawable.circle_button1;
                seekBar = R.drawable.seek_bar_style1;
                vseekBar = R.drawable.vseek_bar_style1;
                thumb = R.drawable.thumb1;
                break;
            case "Blue":
                button = R.drawable.circle_button2;
                seekBar = R.drawable.seek_bar_style2;
                vseekBar = R.drawable.vseek_bar_style2;
                thumb = R.drawable.thumb2;
                break;
            case "Green":
                button = R.drawable.circle_button3;
                seekBar = R.drawable.seek_bar_style3;
                vseekBar = R.drawable.vseek_bar_style3;
                thumb = R.drawable.thumb3;
                break;
            case "Light":
                button = R.drawable.circle_button0;
                background = R.color.bg_eq;
                seekBar = R.drawable.seek_bar_style0;
                vseekBar = R.drawable.vseek_bar_style0;
                thumb = R.drawable.thumb0;
                break;
            case "White":
                button = R.drawable.circle_button4;
                seekBar = R.drawable.seek_bar_style4;
                vseekBar = R.drawable.vseek_bar_style4;
                thumb = R.drawable.thumb4;
                break;
        }
        // Activity.getDrawable is used from API 23 (M) up, and Resources.getDrawable below it. The
        // two volume buttons are null-checked here but not elsewhere.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sourceButton.setBackground(getActivity().getDrawable(button));
            memoButton.setBackground(getActivity().getDrawable(button));
            resetButton.setBackground(getActivity().getDrawable(button));
            if (volumeDownButton != null && volumeUpButton != null) {
                volumeDownButton.setBackground(getActivity().getDrawable(button));
                volumeUpButton.setBackground(getActivity().getDrawable(button));
            }
        } else {
            sourceButton.setBackground(getResources().getDrawable(button));
            memoButton.setBackground(getResources().getDrawable(button));
            resetButton.setBackground(getResources().getDrawable(button));
            if (volumeDownButton != null && volumeUpButton != null) {
                volumeDownButton.setBackground(getResources().getDrawable(button));
                volumeUpButton.setBackground(getResources().getDrawable(button));
            }
        }
        // Every slider, the volume bar included, gets the same thumb resource.
        volumeSeek.setThumb(getResources().getDrawable(thumb));
        seek1kHz.setThumb(getResources().getDrawable(thumb));
        seek2kHz.setThumb(getResources().getDrawable(thumb));
        seek5kHz.setThumb(getResources().getDrawable(thumb));
        seek12kHz.setThumb(getResources().getDrawable(thumb));
        seek80Hz.setThumb(getResources().getDrawable(thumb));
        seek200Hz.setThumb(getResources().getDrawable(thumb));
        seek500Hz.setThumb(getResources().getDrawable(thumb));

        // volumeSeek takes the vertical style; the seven band bars take the horizontal one.
        volumeSeek.setProgressDrawable(getResources().getDrawable(vseekBar));
        seek1kHz.setProgressDrawable(getResources().getDrawable(seekBar));
        seek2kHz.setProgressDrawable(getResources().getDrawable(seekBar));
        seek5kHz.setProgressDrawable(getResources().getDrawable(seekBar));
        seek12kHz.setProgressDrawable(getResources().getDrawable(seekBar));
        seek80Hz.setProgressDrawable(getResources().getDrawable(seekBar));
        seek200Hz.setProgressDrawable(getResources().getDrawable(seekBar));
        seek500Hz.setProgressDrawable(getResources().getDrawable(seekBar));

        // Applies the theme's background colour through the root view, which must be a ViewGroup
        // for this cast to succeed.
        new DimensionUtil().applyColor((ViewGroup) view, ContextCompat.getColor(getContext(), background));
    }

    /**
     * Used while a preset is active, from onResume and from applyDspData cases 1–3. Disabling
     * blocks touch, but programmatic setProgress calls still move the bars.
     */
    public void disableBands() {
        seek80Hz.setEnabled(false);
        seek200Hz.setEnabled(false);
        seek500Hz.setEnabled(false);
        seek1kHz.setEnabled(false);
        seek2kHz.setEnabled(false);
        seek5kHz.setEnabled(false);
        seek12kHz.setEnabled(false);
    }

    /**
     * Counterpart for the three user memos: applyDspData cases 4–6 and the memo branches of
     * onResume.
     */
    public void enableBands() {
        seek80Hz.setEnabled(true);
        seek200Hz.setEnabled(true);
        seek500Hz.setEnabled(true);
        seek1kHz.setEnabled(true);
        seek2kHz.setEnabled(true);
        seek5kHz.setEnabled(true);
        seek12kHz.setEnabled(true);
    }

    /**
     * Wires every control and picks one of two volume implementations from Settings_Mcu and
     * Settings_Equalizer_Volume. It runs from onCreateView after findViews, each time the view is
     * created.
     */
    void setupListeners(View view) {
        memoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMemoDialog();
            }
        });

        buttonVolumeMode = prefs.getBoolean(getString(R.string.pref_volume_mode), false);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // runInitSequence runs on a worker thread so the UI thread is not blocked. The
                // toast appears right away and does not wait for the sequence to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IbusCommands.runInitSequence();
                    }
                }).start();
                notifier.showText(getString(R.string.toast_dsp_reset));
            }
        });


        // The saved progress is restored before the listener is attached, so this setProgress
        // fires no listener and sends nothing. Stored values are raw 0..20; the default 10 means
        // level 50. setMax(20) comes after it, which leaves a stored value within 0..20 unchanged.
        seek80Hz.setProgress(prefs.getInt("80Hz", 10));
        seek80Hz.setMax(20);
        seek80Hz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 80kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameG(i * 5, dspMemo), false);

                    popupValue.setText(String.valueOf(i * 5));
                }
                // The raw progress is saved, not i*5, which matches how the restore above reads it
                // back.
                prefs.edit().putInt("80Hz", i).apply();
                label80Hz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // popupValue is shared by all sliders: shown on touch-down, hidden on release, and
                // filled in by whichever slider is moving.
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern as 80 Hz: raw progress is restored, the max is 20, and level i*5 is sent,
        // here through buildLevelFrameC.
        seek200Hz.setProgress(prefs.getInt("200Hz", 10));
        seek200Hz.setMax(20);
        seek200Hz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 200kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameC(i * 5, dspMemo), false);
                    popupValue.setText(String.valueOf(i * 5));
                }
                prefs.edit().putInt("200Hz", i).apply();
                label200Hz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern; 500 Hz sends through buildLevelFrameE.
        seek500Hz.setProgress(prefs.getInt("500Hz", 10));
        seek500Hz.setMax(20);
        seek500Hz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 500kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameE(i * 5, dspMemo), false);
                    popupValue.setText(String.valueOf(i * 5));
                }
                prefs.edit().putInt("500Hz", i).apply();
                label500Hz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern; 1 kHz sends through buildLevelFrameB.
        seek1kHz.setProgress(prefs.getInt("1kHz", 10));
        seek1kHz.setMax(20);
        seek1kHz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 1kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameB(i * 5, dspMemo), false);

                    popupValue.setText(String.valueOf(i * 5));
                }
                prefs.edit().putInt("1kHz", i).apply();
                label1kHz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern; 2 kHz sends through buildLevelFrameD.
        seek2kHz.setProgress(prefs.getInt("2kHz", 10));
        seek2kHz.setMax(20);
        seek2kHz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 2kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameD(i * 5, dspMemo), false);

                    popupValue.setText(String.valueOf(i * 5));
                }
                prefs.edit().putInt("2kHz", i).apply();
                label2kHz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern; 5 kHz sends through buildLevelFrameF.
        seek5kHz.setProgress(prefs.getInt("5kHz", 10));
        seek5kHz.setMax(20);
        seek5kHz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 5kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameF(i * 5, dspMemo), false);

                    popupValue.setText(String.valueOf(i * 5));
                }
                prefs.edit().putInt("5kHz", i).apply();
                label5kHz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern; 12 kHz sends through buildLevelFrameA.
        seek12kHz.setProgress(prefs.getInt("12kHz", 10));
        seek12kHz.setMax(20);
        seek12kHz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("Seekbar progress 12kHz " + i * 5);

                if (sendToUsb) {
                    UsbService.sendFrame(IbusCommands.buildLevelFrameA(i * 5, dspMemo), false);

                    popupValue.setText(String.valueOf(i * 5));
                }
                prefs.edit().putInt("12kHz", i).apply();
                label12kHz.setText(String.valueOf(i * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popupValue.setVisibility(View.INVISIBLE);
            }
        });

        // MCU mode: volume changes by simulated head-unit key presses, not by I-Bus step frames.
        // This branch needs both Settings_Mcu (default false) and Settings_Equalizer_Volume
        // (default true).
        if (prefs.getBoolean(getString(R.string.Settings_Mcu), false) && prefs.getBoolean(getString(R.string.Settings_Equalizer_Volume), true)) {
            volumeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentVolume;
                    if (volumeController != null) {
                        currentVolume = volumeController.getVolume();
                    } else {
                        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    // volumeText shows current+1 right away, before the key is sent. The value is
                    // not capped at the slider maximum, so it can read one above it.
                    volumeText.setText(String.valueOf(currentVolume + 1));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // BusMessageHandler.suspended stays true during the key press and for
                            // 300 ms after it, on a worker thread. Key 55 goes through
                            // LauncherManager when an instance exists; otherwise a
                            // com.microntek.irkeyDown broadcast with keyCode 0x111 is sent.
                            BusMessageHandler.suspended = true;
                            if (LauncherManager.getInstance() != null) {
                                LauncherManager.getInstance().sendMcuKey(55);
                            } else {
                                Intent intent = new Intent("com.microntek.irkeyDown");
                                intent.putExtra("keyCode", 0x111);
                                getActivity().sendBroadcast(intent);
                            }
                            try {
                                // The wait keeps suspended set for a while after the key before it
                                // is cleared.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BusMessageHandler.suspended = false;
                        }
                    }).start();

                }
            });

            // Mirror of volume up, but with key 56 or keyCode 0x119.
            volumeDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentVolume;
                    if (volumeController != null) {
                        currentVolume = volumeController.getVolume();
                    } else {
                        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }

                    // The display has a floor of 0, so a press at 0 still shows 0 while the down
                    // key is still sent.
                    if (currentVolume == 0){
                        volumeText.setText(String.valueOf(0));
                    }else {
                        volumeText.setText(String.valueOf(currentVolume - 1));
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BusMessageHandler.suspended = true;
                            if (LauncherManager.getInstance() != null) {
                                LauncherManager.getInstance().sendMcuKey(56);
                            } else {
                                Intent intent = new Intent("com.microntek.irkeyDown");
                                intent.putExtra("keyCode", 0x119);
                                getActivity().sendBroadcast(intent);
                            }
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BusMessageHandler.suspended = false;
                        }
                    }).start();
                }
            });


            // Slider range is a fixed 30 with a BusTimer, otherwise the STREAM_MUSIC maximum.
            // Progress starts at the current volume and is set before the listener below exists,
            // so nothing is sent here.
            int currentVolume;
            if (volumeController != null) {
                volumeSeek.setMax(30);
                currentVolume = volumeController.getVolume();
            } else {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            }

            volumeSeek.setProgress(currentVolume);

            volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // During a drag only the text follows the slider; nothing is sent until the
                    // finger lifts.
                    popupValue.setText(String.valueOf(i));
                    volumeText.setText(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    popupValue.setVisibility(View.VISIBLE);
                    // suspended is raised at touch-down and cleared by the stepping thread after
                    // it finishes.
                    BusMessageHandler.suspended = true;
                    lastVolume = volumeSeek.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    popupValue.setVisibility(View.INVISIBLE);
                    // The slider value becomes the target, and a worker thread steps toward it one
                    // key at a time. When sendToUsb is false, no thread starts.
                    int target = volumeSeek.getProgress();
                    System.out.println("Seekbar progress volume " + target);
                    if (sendToUsb) {

                        // step the volume one key press at a time until it reaches the slider value
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // One intent object is reused for every broadcast in the loop;
                                // only its keyCode extra changes.
                                Intent intent = new Intent("com.microntek.irkeyDown");
                                int currentVolume;
                                if (volumeController != null) {
                                    currentVolume = volumeController.getVolume();
                                } else {
                                    audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    Log.d("current Volume stream", currentVolume + " != " + target);
                                }
                                // The keyCode is preset from the direction, and the loop sets it
                                // again before each broadcast.
                                if (currentVolume > target) {
                                    intent.putExtra("keyCode", 0x119);
                                } else {
                                    intent.putExtra("keyCode", 0x111);
                                }
                                // The loop counts presses in a local variable and does not read
                                // the volume again. Example: current 12 and target 15 give three
                                // up presses (13, 14, 15) about 30 ms apart, then the 300 ms wait
                                // before suspended is cleared. Equal values skip the loop
                                // entirely.
                                while (currentVolume != target) {

                                    Log.d("current Volume", currentVolume + " != " + target);
                                    if (currentVolume > target) {
                                        if (LauncherManager.getInstance() != null) {
                                            LauncherManager.getInstance().sendMcuKey(56);
                                        } else {
                                            intent.putExtra("keyCode", 0x119);
                                            getActivity().sendBroadcast(intent);
                                        }
                                        currentVolume--;
                                    } else {
                                        if (LauncherManager.getInstance() != null) {
                                            LauncherManager.getInstance().sendMcuKey(55);
                                        } else {
                                            intent.putExtra("keyCode", 0x111);
                                            getActivity().sendBroadcast(intent);
                                        }
                                        currentVolume++;
                                    }
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Extra pause after the last key before suspended is cleared.
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                BusMessageHandler.suspended = false;
                            }
                        }).start();
                    }
                }
            });
        } else {
            // Otherwise volume lives in IbusCommands.step and target and is sent as step frames.
            // Up adds step to target only while step < 15, with a cap of 87: target 85 with step 5
            // becomes 87. The new target is saved under eqalizer_vol and buildStepFrame(step,
            // false) is sent. The toast always shows target, even when nothing was sent.
            volumeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (IbusCommands.step < 15) {
                        IbusCommands.step = IbusCommands.step;

                        IbusCommands.target = IbusCommands.target + IbusCommands.step;
                        if (IbusCommands.target > 87) {
                            IbusCommands.target = 87;
                        }
                        prefs.edit().putInt(getString(R.string.eqalizer_vol), IbusCommands.target).apply();
                        UsbService.sendFrame(IbusCommands.buildStepFrame(IbusCommands.step, false), false);

                    }
                    // The previous toast is cancelled first so that quick repeated presses do not
                    // queue up messages.
                    notifier.cancelActive();
                    notifier.showText(getString(R.string.step_up)+" "+String.valueOf(IbusCommands.target));
                }
            });

            // Down only runs while step > 0. It subtracts step with a floor of 0 (target 3 with
            // step 5 gives 0) and sends buildStepFrame(step, true).
            volumeDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (IbusCommands.step > 0) {

                        IbusCommands.target = IbusCommands.target - IbusCommands.step;
                        if (IbusCommands.target < 0) {
                            IbusCommands.target = 0;
                        }
                        IbusCommands.step = IbusCommands.step;
                        prefs.edit().putInt(getString(R.string.eqalizer_vol), IbusCommands.target).apply();
                        UsbService.sendFrame(IbusCommands.buildStepFrame(IbusCommands.step, true), false);

                    }
                    notifier.cancelActive();
                    notifier.showText(getString(R.string.step_down)+" "+String.valueOf(IbusCommands.target));
                }
            });

            // The initial position comes from the pref_volume key (default 10) before setMax(87),
            // which pulls a larger stored value down to 87. onResume later moves the bar again
            // through setVolume.
            volumeSeek.setProgress(prefs.getInt(getString(R.string.pref_volume), 10));
            volumeSeek.setMax(87);

            volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    System.out.println("Seekbar progress volume " + i);
                    // previous keeps the old target before it is overwritten. setLevel then runs
                    // on a worker thread with that value while IbusCommands.target already holds
                    // i.
                    int previous = IbusCommands.target;
                    IbusCommands.target = i;
                    if (sendToUsb) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                IbusCommands.setLevel(previous);
                            }
                        }).start();
                        popupValue.setText(String.valueOf(i));
                    }
                    // Target and eqalizer_vol update even when sendToUsb is false, so a setVolume
                    // call that moves the bar still sets IbusCommands.target, just without
                    // sending.
                    prefs.edit().putInt(getString(R.string.eqalizer_vol), IbusCommands.target).apply();
                    lastVolume = i;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    popupValue.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    popupValue.setVisibility(View.INVISIBLE);
                }
            });
        }

        // The labels are filled once here from the restored positions, because the restoring
        // setProgress calls ran before any listener existed.
        volumeText.setText(String.valueOf(volumeSeek.getProgress()));
        label80Hz.setText(String.valueOf(seek80Hz.getProgress() * 5));
        label200Hz.setText(String.valueOf(seek200Hz.getProgress() * 5));
        label500Hz.setText(String.valueOf(seek500Hz.getProgress() * 5));
        label1kHz.setText(String.valueOf(seek1kHz.getProgress() * 5));
        label2kHz.setText(String.valueOf(seek2kHz.getProgress() * 5));
        label5kHz.setText(String.valueOf(seek5kHz.getProgress() * 5));
        label12kHz.setText(String.valueOf(seek12kHz.getProgress() * 5));


        // Exactly one of the two volume controls is shown: the buttons or the slider.
        if (buttonVolumeMode) {
            volumeSeek.setVisibility(View.GONE);
            volumeDownButton.setVisibility(View.VISIBLE);
            volumeUpButton.setVisibility(View.VISIBLE);
        } else {
            volumeSeek.setVisibility(View.VISIBLE);
            volumeDownButton.setVisibility(View.GONE);
            volumeUpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Moves volumeSeek without transmitting. The listener runs inside setProgress while sendToUsb
     * is false, and the flag is restored afterwards. It must run on the UI thread; onResume and
     * dspDataReceiver call it from there.
     */
    public void setVolume(int v) {
        sendToUsb = false;
        volumeSeek.setProgress(v);
        sendToUsb = true;
    }

    /**
     * Handles NEW_DSP_DATA broadcasts. One intent may carry a volume extra, an EQ int array, or
     * both, and each is applied on its own. The volume default of 0 is never used, because the
     * value is read only when the extra exists.
     */
    BroadcastReceiver dspDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.e39.ak.e39ibus.app.NEW_DSP_DATA")) {
                if (intent.hasExtra("com.e39.ak.e39ibus.app.NEW_DSP_VOLUME")) {
                    int val = intent.getIntExtra("com.e39.ak.e39ibus.app.NEW_DSP_VOLUME", 0);
                    setVolume(val);
                }
                if (intent.hasExtra("com.e39.ak.e39ibus.app.NEW_DSP_EQ_DATA")) {
                    final int[] data = intent.getIntArrayExtra("com.e39.ak.e39ibus.app.NEW_DSP_EQ_DATA");
                    applyDspData(data);
                }
            }
        }

    };

    /**
     * Sets the memo, the band sliders and the stored values to match a DSP status array. The array
     * must be non-null and hold at least 14 entries, since indices 4 to 13 are read. sendToUsb
     * stays false for the whole update, so the band listeners refresh labels and preferences
     * without sending frames back.
     */
    public void applyDspData(final int[] data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // syncing dsp settings with the received data

                sendToUsb = false;

                // data[4] codes 1–3 are the presets (bands locked) and 4–6 the user memos (bands
                // unlocked); the matching string is shown and saved as DSP-Memo. Any other code
                // leaves the memo text, the preference and the band state untouched.
                switch (data[4]) {
                    case 1:
                        memoText.setText(getResources().getString(R.string.dsp_preset1));
                        disableBands();
                        prefs.edit().putString("DSP-Memo", getResources().getString(R.string.dsp_preset1)).apply();
                        break;
                    case 2:
                        memoText.setText(getResources().getString(R.string.dsp_preset2));
                        disableBands();
                        prefs.edit().putString("DSP-Memo", getResources().getString(R.string.dsp_preset2)).apply();
                        break;
                    case 3:
                        memoText.setText(getResources().getString(R.string.dsp_preset3));
                        disableBands();
                        prefs.edit().putString("DSP-Memo", getResources().getString(R.string.dsp_preset3)).apply();
                        break;
                    case 4:
                        memoText.setText(getResources().getString(R.string.dsp_memo1));
                        enableBands();
                        prefs.edit().putString("DSP-Memo", getResources().getString(R.string.dsp_memo1)).apply();
                        break;
                    case 5:
                        memoText.setText(getResources().getString(R.string.dsp_memo2));
                        enableBands();
                        prefs.edit().putString("DSP-Memo", getResources().getString(R.string.dsp_memo2)).apply();
                        break;
                    case 6:
                        memoText.setText(getResources().getString(R.string.dsp_memo3));
                        enableBands();
                        prefs.edit().putString("DSP-Memo", getResources().getString(R.string.dsp_memo3)).apply();
                        break;
                }

                // dspMemo comes from the displayed text, so an unrecognised data[4] keeps the
                // index of the previous memo.
                dspMemo = memoToIndex(memoText.getText().toString());

                // data[5] is stored unchanged under room.
                prefs.edit().putInt("room", data[5]).apply();

                // data[6] is stored with 32 subtracted: 40 becomes 8, and values below 32 become
                // negative.
                int echoVolInit = data[6] - 32;
                prefs.edit().putInt("echo", echoVolInit).apply();

                // each band reports a base code for 50, base+1..base+10 for 55..100 and base+17..base+26 for 45..0
                int _80 = 50;
                // 80 Hz uses base 0: code 7 gives 85 (progress 17) and code 20 gives 30 (progress
                // 6). Codes 11–16, or any code outside the table, leave the default 50 (progress
                // 10).
                switch (data[7]) {
                    case 0:
                        _80 = 50;
                        break;
                    case 1:
                        _80 = 55;
                        break;
                    case 2:
                        _80 = 60;
                        break;
                    case 3:
                        _80 = 65;
                        break;
                    case 4:
                        _80 = 70;
                        break;
                    case 5:
                        _80 = 75;
                        break;
                    case 6:
                        _80 = 80;
                        break;
                    case 7:
                        _80 = 85;
                        break;
                    case 8:
                        _80 = 90;
                        break;
                    case 9:
                        _80 = 95;
                        break;
                    case 10:
                        _80 = 100;
                        break;
                    case 26:
                        _80 = 0;
                        break;
                    case 25:
                        _80 = 5;
                        break;
                    case 24:
                        _80 = 10;
                        break;
                    case 23:
                        _80 = 15;
                        break;
                    case 22:
                        _80 = 20;
                        break;
                    case 21:
                        _80 = 25;
                        break;
                    case 20:
                        _80 = 30;
                        break;
                    case 19:
                        _80 = 35;
                        break;
                    case 18:
                        _80 = 40;
                        break;
                    case 17:
                        _80 = 45;
                        break;
                }
                // When the value changes, setProgress already saves 80Hz through the listener. The
                // explicit put also covers the case where the progress did not change.
                seek80Hz.setProgress(_80 / 5);
                prefs.edit().putInt("80Hz", _80 / 5).apply();

                // 200 Hz, base 32: code 37 gives 75 (progress 15) and code 53 gives 25 (progress
                // 5).
                int _200 = 50;
                switch (data[8]) {
                    case 32:
                        _200 = 50;
                        break;
                    case 33:
                        _200 = 55;
                        break;
                    case 34:
                        _200 = 60;
                        break;
                    case 35:
                        _200 = 65;
                        break;
                    case 36:
                        _200 = 70;
                        break;
                    case 37:
                        _200 = 75;
                        break;
                    case 38:
                        _200 = 80;
                        break;
                    case 39:
                        _200 = 85;
                        break;
                    case 40:
                        _200 = 90;
                        break;
                    case 41:
                        _200 = 95;
                        break;
                    case 42:
                        _200 = 100;
                        break;
                    case 58:
                        _200 = 0;
                        break;
                    case 57:
                        _200 = 5;
                        break;
                    case 56:
                        _200 = 10;
                        break;
                    case 55:
                        _200 = 15;
                        break;
                    case 54:
                        _200 = 20;
                        break;
                    case 53:
                        _200 = 25;
                        break;
                    case 52:
                        _200 = 30;
                        break;
                    case 51:
                        _200 = 35;
                        break;
                    case 50:
                        _200 = 40;
                        break;
                    case 49:
                        _200 = 45;
                        break;
                }
                seek200Hz.setProgress(_200 / 5);
                prefs.edit().putInt("200Hz", _200 / 5).apply();

                // 500 Hz, base 64: code 70 gives 80 and code 86 gives 20.
                int _500 = 50;
                switch (data[9]) {
                    case 64:
                        _500 = 50;
                        break;
                    case 65:
                        _500 = 55;
                        break;
                    case 66:
                        _500 = 60;
                        break;
                    case 67:
                        _500 = 65;
                        break;
                    case 68:
                        _500 = 70;
                        break;
                    case 69:
                        _500 = 75;
                        break;
                    case 70:
                        _500 = 80;
                        break;
                    case 71:
                        _500 = 85;
                        break;
                    case 72:
                        _500 = 90;
                        break;
                    case 73:
                        _500 = 95;
                        break;
                    case 74:
                        _500 = 100;
                        break;
                    case 90:
                        _500 = 0;
                        break;
                    case 89:
                        _500 = 5;
                        break;
                    case 88:
                        _500 = 10;
                        break;
                    case 87:
                        _500 = 15;
                        break;
                    case 86:
                        _500 = 20;
                        break;
                    case 85:
                        _500 = 25;
                        break;
                    case 84:
                        _500 = 30;
                        break;
                    case 83:
                        _500 = 35;
                        break;
                    case 82:
                        _500 = 40;
                        break;
                    case 81:
                        _500 = 45;
                        break;
                }
                seek500Hz.setProgress(_500 / 5);
                prefs.edit().putInt("500Hz", _500 / 5).apply();

                // 1 kHz, base 96: code 106 gives 100 and code 122 gives 0.
                int _1000 = 50;
                switch (data[10]) {
                    case 96:
                        _1000 = 50;
                        break;
                    case 97:
                        _1000 = 55;
                        break;
                    case 98:
                        _1000 = 60;
                        break;
                    case 99:
                        _1000 = 65;
                        break;
                    case 100:
                        _1000 = 70;
                        break;
                    case 101:
                        _1000 = 75;
                        break;
                    case 102:
                        _1000 = 80;
                        break;
                    case 103:
                        _1000 = 85;
                        break;
                    case 104:
                        _1000 = 90;
                        break;
                    case 105:
                        _1000 = 95;
                        break;
                    case 106:
                        _1000 = 100;
                        break;
                    case 122:
                        _1000 = 0;
                        break;
                    case 121:
                        _1000 = 5;
                        break;
                    case 120:
                        _1000 = 10;
                        break;
                    case 119:
                        _1000 = 15;
                        break;
                    case 118:
                        _1000 = 20;
                        break;
                    case 117:
                        _1000 = 25;
                        break;
                    case 116:
                        _1000 = 30;
                        break;
                    case 115:
                        _1000 = 35;
                        break;
                    case 114:
                        _1000 = 40;
                        break;
                    case 113:
                        _1000 = 45;
                        break;
                }
                seek1kHz.setProgress(_1000 / 5);
                prefs.edit().putInt("1kHz", _1000 / 5).apply();

                // 2 kHz, base 128: code 131 gives 65 and code 148 gives 30.
                int _2000 = 50;
                switch (data[11]) {
                    case 128:
                        _2000 = 50;
                        break;
                    case 129:
                        _2000 = 55;
                        break;
                    case 130:
                        _2000 = 60;
                        break;
                    case 131:
                        _2000 = 65;
                        break;
                    case 132:
                        _2000 = 70;
                        break;
                    case 133:
                        _2000 = 75;
                        break;
                    case 134:
                        _2000 = 80;
                        break;
                    case 135:
                        _2000 = 85;
                        break;
                    case 136:
                        _2000 = 90;
                        break;
                    case 137:
                        _2000 = 95;
                        break;
                    case 138:
                        _2000 = 100;
                        break;
                    case 154:
                        _2000 = 0;
                        break;
                    case 153:
                        _2000 = 5;
                        break;
                    case 152:
                        _2000 = 10;
                        break;
                    case 151:
                        _2000 = 15;
                        break;
                    case 150:
                        _2000 = 20;
                        break;
                    case 149:
                        _2000 = 25;
                        break;
                    case 148:
                        _2000 = 30;
                        break;
                    case 147:
                        _2000 = 35;
                        break;
                    case 146:
                        _2000 = 40;
                        break;
                    case 145:
                        _2000 = 45;
                        break;
                }
                seek2kHz.setProgress(_2000 / 5);
                prefs.edit().putInt("2kHz", _2000 / 5).apply();

                // 5 kHz, base 160: code 160 gives 50 and code 177 gives 45.
                int _5000 = 50;
                switch (data[12]) {
                    case 160:
                        _5000 = 50;
                        break;
                    case 161:
                        _5000 = 55;
                        break;
                    case 162:
                        _5000 = 60;
                        break;
                    case 163:
                        _5000 = 65;
                        break;
                    case 164:
                        _5000 = 70;
                        break;
                    case 165:
                        _5000 = 75;
                        break;
                    case 166:
                        _5000 = 80;
                        break;
                    case 167:
                        _5000 = 85;
                        break;
                    case 168:
                        _5000 = 90;
                        break;
                    case 169:
                        _5000 = 95;
                        break;
                    case 170:
                        _5000 = 100;
                        break;
                    case 186:
                        _5000 = 0;
                        break;
                    case 185:
                        _5000 = 5;
                        break;
                    case 184:
                        _5000 = 10;
                        break;
                    case 183:
                        _5000 = 15;
                        break;
                    case 182:
                        _5000 = 20;
                        break;
                    case 181:
                        _5000 = 25;
                        break;
                    case 180:
                        _5000 = 30;
                        break;
                    case 179:
                        _5000 = 35;
                        break;
                    case 178:
                        _5000 = 40;
                        break;
                    case 177:
                        _5000 = 45;
                        break;
                }
                seek5kHz.setProgress(_5000 / 5);
                prefs.edit().putInt("5kHz", _5000 / 5).apply();

                // 12 kHz, base 192: code 195 gives 65 and code 218 gives 0.
                int _12000 = 50;
                switch (data[13]) {
                    case 192:
                        _12000 = 50;
                        break;
                    case 193:
                        _12000 = 55;
                        break;
                    case 194:
                        _12000 = 60;
                        break;
                    case 195:
                        _12000 = 65;
                        break;
                    case 196:
                        _12000 = 70;
                        break;
                    case 197:
                        _12000 = 75;
                        break;
                    case 198:
                        _12000 = 80;
                        break;
                    case 199:
                        _12000 = 85;
                        break;
                    case 200:
                        _12000 = 90;
                        break;
                    case 201:
                        _12000 = 95;
                        break;
                    case 202:
                        _12000 = 100;
                        break;
                    case 218:
                        _12000 = 0;
                        break;
                    case 217:
                        _12000 = 5;
                        break;
                    case 216:
                        _12000 = 10;
                        break;
                    case 215:
                        _12000 = 15;
                        break;
                    case 214:
                        _12000 = 20;
                        break;
                    case 213:
                        _12000 = 25;
                        break;
                    case 212:
                        _12000 = 30;
                        break;
                    case 211:
                        _12000 = 35;
                        break;
                    case 210:
                        _12000 = 40;
                        break;
                    case 209:
                        _12000 = 45;
                        break;
                }
                seek12kHz.setProgress(_12000 / 5);
                prefs.edit().putInt("12kHz", _12000 / 5).apply();
                // Restored only at the end, so none of the setProgress calls above transmit
                // anything.
                sendToUsb = true;
            }
        }
        );
    }

    /**
     * Offers radio and CD as a single-choice list. The checked row is 0 when DSP Source is "Tuner"
     * (also the default) and 1 for any other stored value.
     */
    public void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_input));
        int checked = prefs.getString("DSP Source", "Tuner").equals("Tuner") ? 0 : 1;
        builder.setSingleChoiceItems(new String[]{getString(R.string.source_radio), getString(R.string.source_cd)}, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Row 0 sends audioFrameA1 and row 1 sends audioFrameA0, each after
                // IbusCommandHandler.appendChecksum, and then the choice is saved. The dialog
                // closes after any tap.
                switch (i) {
                    case 0:
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(IbusCommands.audioFrameA1), false);
                        notifier.showText(getString(R.string.tuner_input_toast));
                        prefs.edit().putString("DSP Source", "Tuner").apply();
                        break;
                    case 1:
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(IbusCommands.audioFrameA0), false);
                        notifier.showText(getString(R.string.cd_input_toast));
                        prefs.edit().putString("DSP Source", "CD").apply();
                        break;
                    default:
                        break;
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Lists the six memo names in the same order as onResume's frame table and sends the matching
     * config frame with the second argument set to true.
     */
    public void showMemoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);

        arrayAdapter.add(getResources().getString(R.string.dsp_preset1));
        arrayAdapter.add(getResources().getString(R.string.dsp_preset2));
        arrayAdapter.add(getResources().getString(R.string.dsp_preset3));
        arrayAdapter.add(getResources().getString(R.string.dsp_memo1));
        arrayAdapter.add(getResources().getString(R.string.dsp_memo2));
        arrayAdapter.add(getResources().getString(R.string.dsp_memo3));


        //define onclick event for an item in the list
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Only the frame is sent here. In this class, memoText, DSP-Memo and dspMemo
                // change only in onResume and applyDspData, so the display changes once
                // applyDspData receives a matching data[4].
                switch (which) {
                    case 0:
                        UsbService.sendFrame(IbusCommands.configFrame29, true);
                        break;
                    case 1:
                        UsbService.sendFrame(IbusCommands.configFrame2A, true);
                        break;
                    case 2:
                        UsbService.sendFrame(IbusCommands.configFrame2B, true);
                        break;
                    case 3:
                        UsbService.sendFrame(IbusCommands.configFrame2C, true);
                        break;
                    case 4:
                        UsbService.sendFrame(IbusCommands.configFrame2D, true);
                        break;
                    case 5:
                        UsbService.sendFrame(IbusCommands.configFrame2E, true);
                        break;
                    default:
                        break;
                }

            }
        });

        builder.show();

    }

    /**
     * Binds every widget field. It must run before setupListeners and applyTheme, which use these
     * fields without binding them again. The source button's click handler is attached here rather
     * than in setupListeners.
     */
    void findViews(View view) {
        sourceButton = (Button) view.findViewById(R.id.source);
        sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSourceDialog();
            }
        });
        memoText = (TextView) view.findViewById(R.id.DSPmemo);
        // The memo text size comes from DimensionUtil.getTextSizeSp.
        memoText.setTextSize(DimensionUtil.getTextSizeSp(getResources()));
        popupValue = (TextView) view.findViewById(R.id.popupValue);

        resetButton = (Button) view.findViewById(R.id.reset);
        volumeUpButton = (Button) view.findViewById(R.id.VolumeUp);
        volumeDownButton = (Button) view.findViewById(R.id.VolumeDown);

        memoButton = (Button) view.findViewById(R.id.DSPbutton);

        seek1kHz = (SeekBar) view.findViewById(R.id.seek1kHz);
        seek2kHz = (SeekBar) view.findViewById(R.id.seek2kHz);
        seek5kHz = (SeekBar) view.findViewById(R.id.seek5kHz);
        seek12kHz = (SeekBar) view.findViewById(R.id.seek12kHz);
        seek80Hz = (SeekBar) view.findViewById(R.id.seek80Hz);
        seek200Hz = (SeekBar) view.findViewById(R.id.seek200Hz);
        seek500Hz = (SeekBar) view.findViewById(R.id.seek500Hz);
        // volumeSeek is bound from the seekBar id, the one shared by both volume modes.
        volumeSeek = (SeekBar) view.findViewById(R.id.seekBar);

        volumeText = (TextView) view.findViewById(R.id.volumeText);
        label80Hz = (TextView) view.findViewById(R.id.label80Hz);
        label200Hz = (TextView) view.findViewById(R.id.label800Hz);
        label500Hz = (TextView) view.findViewById(R.id.label500Hz);
        label1kHz = (TextView) view.findViewById(R.id.label1kHz);
        label2kHz = (TextView) view.findViewById(R.id.label2kHz);
        label5kHz = (TextView) view.findViewById(R.id.label5kHz);
        label12kHz = (TextView) view.findViewById(R.id.label12kHz);
    }

    /**
     * Maps memo2 to 2 and memo3 to 3; memo1 and every other string fall through to 1, so preset3
     * gives 1. The argument must be non-null because equals is called on it, which onResume checks
     * before calling.
     */
    int memoToIndex(String string) {
        int index = 1;
        if (string.equals(getString(R.string.dsp_memo1))) {
            index = 1;
        } else if (string.equals(getString(R.string.dsp_memo2))) {
            index = 2;
        } else if (string.equals(getString(R.string.dsp_memo3))) {
            index = 3;
        } else {
            index = 1;
        }
        return index;
    }


}
