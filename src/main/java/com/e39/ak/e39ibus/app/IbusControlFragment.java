/*
 * A Fragment that shows a grid of CD-changer style controls, drives a CdChangerController from
 * button presses and mirrors playback state received by broadcast. onCreateView inflates the grid,
 * shifts it below the tab bar, creates a fresh controller and wires the buttons through bindViews.
 * onResume registers ibusReceiver and onPause unregisters it, so updates reach the screen only
 * while the fragment is resumed. The receiver writes the static CdChangerController.statusBit1Set
 * and the controller's highBitSet and discPresent, which onClick and the delayed check started in
 * onResume read later. On each resume the disc is stopped and, after a short delay, another
 * package may be launched, with MainActivity brought back two seconds after that.
 */
package com.e39.ak.e39ibus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.ibus2.IbusCommands;
import strings.StringDecoder;
import toast.CustomToast;

public class IbusControlFragment extends Fragment implements View.OnClickListener {

    /**
     * Decoded once when the class loads, so every reader sees the same key strings; B to F are
     * public, G and H are package-private.
     */
    public static final String PREF_KEY_B = StringDecoder.decode(-102448013675603L);
    public static final String PREF_KEY_C = StringDecoder.decode(-103195337985107L);
    public static final String PREF_KEY_D = StringDecoder.decode(-103096553737299L);
    public static final String PREF_KEY_E = StringDecoder.decode(-103311302102099L);
    public static final String PREF_KEY_F = StringDecoder.decode(-103229697723475L);
    static final String PREF_KEY_G = StringDecoder.decode(-102851740601427L);
    static final String PREF_KEY_H = StringDecoder.decode(-103010654391379L);
    /**
     * Created in onCreateView; the receiver and all listeners dereference it, so none of them may
     * run before the view has been created.
     */
    CdChangerController controller;
    Button dspButton;
    Button muteButton;
    Button presetButton1;
    Button presetButton2;
    Button presetButton3;
    Button presetButton4;
    Button presetButton5;
    Button presetButton6;
    ImageButton modeButton;
    ImageButton playButton;
    ImageButton resetButton;
    ImageButton seekBackButton;
    ImageButton seekForwardButton;
    TextView statusText;
    /**
     * Each extra is optional and handled on its own, so one broadcast can carry any subset of the
     * updates. An exception part way through, for example from a view that is not bound, is logged
     * and drops the remaining updates of that broadcast.
     */
    BroadcastReceiver ibusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-10492763868243L))) {
                try {
                    if (intent.hasExtra(StringDecoder.decode(-9152734071891L))) {
                        // Static, so the value is shared by every controller instance and read by
                        // onClick and by the delayed check in onResume; a missing value defaults
                        // to false.
                        CdChangerController.statusBit1Set = intent.getBooleanExtra(StringDecoder.decode(-9152734071891L), false);
                        if (CdChangerController.statusBit1Set) {
                            playButton.setImageResource(android.R.drawable.ic_media_pause);
                        }
                        else {
                            playButton.setImageResource(android.R.drawable.ic_media_play);
                        }
                    }
                    if (intent.hasExtra(StringDecoder.decode(-9195683744851L))) {
                        // Later decides whether a suffix is added to the status text and whether
                        // the rescan button disables or enables shuffle.
                        controller.highBitSet = intent.getBooleanExtra(StringDecoder.decode(-9195683744851L), false);
                    }
                    // Disc and track are applied only when both extras arrive together, so neither
                    // falls back to the getIntExtra default of 0.
                    if (intent.hasExtra(StringDecoder.decode(-9208568646739L)) && intent.hasExtra(StringDecoder.decode(-9307352894547L))) {
                        String newDisc = controller.setDiscTrack(intent.getIntExtra(StringDecoder.decode(-9208568646739L), 0), intent.getIntExtra(StringDecoder.decode(-9307352894547L), 0));
                        // Because highBitSet is assigned above, a broadcast that carries both
                        // values already uses its own new flag here.
                        if (controller.highBitSet) {
                            newDisc += StringDecoder.decode(-99029219707987L);
                        }
                        statusText.setText(newDisc);
                    }
                    if (intent.hasExtra(StringDecoder.decode(-9131259235411L))) {
                        // getBooleanArrayExtra gives null when the value is not a boolean array,
                        // and that null replaces any earlier array.
                        controller.discPresent = intent.getBooleanArrayExtra(StringDecoder.decode(-9131259235411L));
                    }
                }
                catch (Exception e) {
                    Log.e(StringDecoder.decode(-98990565002323L), StringDecoder.decode(-99192428465235L));
                }
            }
        }
    };

    /**
     * The instanceof test also fails for null layout params, so a view that has none is left
     * unchanged; requestLayout makes the new margins take effect.
     */
    public static void setMargins2(View view, int l, int t, int r, int b) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

    /**
     * Skips a null view, so a layout without one of the ids leaves that button unwired instead of
     * throwing.
     */
    private void bindClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_I:
                if (!this.controller.getDiscStatus(1).equals(StringDecoder.decode(-102787316091987L))) {
                    this.statusText.setText(StringDecoder.decode(-102791611059283L));
                    break;
                }
                break;
            case R.id.btn_II:
                if (!this.controller.getDiscStatus(2).equals(StringDecoder.decode(-102688531844179L))) {
                    this.statusText.setText(StringDecoder.decode(-102710006680659L));
                    break;
                }
                break;
            case R.id.btn_III:
                if (!this.controller.getDiscStatus(3).equals(StringDecoder.decode(-102332049558611L))) {
                    this.statusText.setText(StringDecoder.decode(-102336344525907L));
                    break;
                }
                break;
            case R.id.btn_IV:
                if (!this.controller.getDiscStatus(4).equals(StringDecoder.decode(-102370704264275L))) {
                    this.statusText.setText(StringDecoder.decode(-102357819362387L));
                    break;
                }
                break;
            case R.id.btn_V:
                if (!this.controller.getDiscStatus(5).equals(StringDecoder.decode(-102254740147283L))) {
                    this.statusText.setText(StringDecoder.decode(-102259035114579L));
                    break;
                }
                break;
            case R.id.btn_VI:
                if (!this.controller.getDiscStatus(6).equals(StringDecoder.decode(-102293394852947L))) {
                    this.statusText.setText(StringDecoder.decode(-102314869689427L));
                    break;
                }
                break;
        }
        // Runs for every click; the preset ids match no case here, so they end after the first
        // switch.
        switch (v.getId()) {
            case R.id.btn_play:
                CdChangerController cdChangerController;
                // Play acts as a toggle on the shared statusBit1Set flag: when it is set the scan
                // is stopped, otherwise intro mode is disabled.
                if (CdChangerController.statusBit1Set) {
                    this.controller.stopScan();
                }
                else {
                    cdChangerController = this.controller;
                    cdChangerController.disableIntro();
                    // The frame is sent only while the phone source is active and the stored
                    // display preference equals one fixed value; apply() saves the new preference
                    // value asynchronously.
                    if (IbusCommandHandler.isPhoneSourceActive() && PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_disp_cmd_value_key), StringDecoder.decode(-102546797923411L)).equals(StringDecoder.decode(-102568272759891L))) {
                        // appendChecksum runs before sending, so the frame goes out with its
                        // checksum appended.
                        UsbService.sendFrame(IbusCommandHandler.appendChecksum(IbusCommands.frameE), false);
                        new CustomToast(getActivity()).showText(getString(R.string.text_reenable_nav_dsp));
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(StringDecoder.decode(-102744366419027L), StringDecoder.decode(-102774431190099L)).apply();
                    }
                }
                break;
            // The muteButton field holds this id; shuffle is disabled when highBitSet is set and
            // enabled otherwise.
            case R.id.btn_rescan:
                cdChangerController = this.controller;
                if (cdChangerController.highBitSet) {
                    cdChangerController.disableShuffle();
                }
                else {
                    cdChangerController.enableShuffle();
                }
                break;
            case R.id.btn_repeat:
                this.controller.enableRepeat();
                break;
            case R.id.btn_reset:
                this.controller.disableRepeat();
                break;
            // The dspButton field holds this id; the next track is always requested, then frameD
            // is sent under the same phone-source and preference test used for play, and both
            // paths end the method.
            case R.id.btn_skip:
                this.controller.nextTrack();
                if (IbusCommandHandler.isPhoneSourceActive() && PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.pref_disp_cmd_value_key), StringDecoder.decode(-102486668381267L)).equals(StringDecoder.decode(-102508143217747L))) {
                    UsbService.sendFrame(IbusCommandHandler.appendChecksum(IbusCommands.frameD), false);
                    new CustomToast(getActivity()).showText(getString(R.string.text_reenable_phone_dsp));
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(StringDecoder.decode(-102512438185043L), StringDecoder.decode(-102439423741011L)).apply();
                    return;
                }
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ibus_control_style_grid_layout, container, false);
        // A missing activity or action bar raises NullPointerException, which is printed and
        // ignored; the title is then left as it was.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.label_ibus_commands));
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The top margin of the tab height keeps the grid below the tabs; it has effect only if
        // the inflated root has margin layout params.
        setMargins2(view, 0, MainTabsFragment.tabHeight, 0, 0);
        // A new controller is created each time the view is created, so controller state does not
        // survive view recreation.
        this.controller = new CdChangerController();
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(StringDecoder.decode(-102628402302035L), StringDecoder.decode(-102654172105811L));
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        requireContext().unregisterReceiver(this.ibusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(StringDecoder.decode(-99991292382291L), StringDecoder.decode(-100051421924435L));
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(-99948342709331L));
        // Only broadcasts from this app are delivered.
        if (Build.VERSION.SDK_INT >= 26) {
            requireContext().registerReceiver(this.ibusReceiver, new IntentFilter(StringDecoder.decode(-10492763868243L)), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(this.ibusReceiver, new IntentFilter(StringDecoder.decode(-10492763868243L)));
        }
        // Runs on every resume, before the delayed check below.
        this.controller.stopDisc();
        // The background thread waits about 100 ms, then switches to the UI thread only if the
        // fragment is still added and has an activity; otherwise nothing more happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (IbusControlFragment.this.isAdded() && IbusControlFragment.this.getActivity() != null) {
                    IbusControlFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The launch logic runs only while statusBit1Set is false; any
                            // exception from it is printed, and disableIntro still runs
                            // afterwards.
                            if (!CdChangerController.statusBit1Set) {
                                try {
                                    Intent intent = IbusControlFragment.this.getActivity().getPackageManager().getLaunchIntentForPackage(StringDecoder.decode(-99136593890387L));
                                    // With the radio active and the preference matching, frameE is
                                    // sent and a toast shown instead of launching; in every other
                                    // case the package is launched and MainActivity is restarted
                                    // 2000 ms later.
                                    if (IbusCommandHandler.isRadioActive()) {
                                        if (PreferenceManager.getDefaultSharedPreferences(IbusControlFragment.this.getActivity()).getString(IbusControlFragment.this.getString(R.string.pref_disp_cmd_value_key), StringDecoder.decode(-99888213167187L)).equals(StringDecoder.decode(-99789428919379L))) {
                                            UsbService.sendFrame(IbusCommandHandler.appendChecksum(IbusCommands.frameE), false);
                                            new CustomToast(IbusControlFragment.this.getActivity()).showText(IbusControlFragment.this.getString(R.string.text_reenable_nav_dsp));
                                            PreferenceManager.getDefaultSharedPreferences(IbusControlFragment.this.getActivity()).edit().putString(StringDecoder.decode(-99810903755859L), StringDecoder.decode(-99995587349587L)).apply();
                                        }
                                        else {
                                            IbusControlFragment.this.getContext().getApplicationContext().startActivity(intent);
                                            // The Timer runs the task once on its own thread, and
                                            // the task cancels the timer so that thread ends.
                                            final Timer relaunchTimer = new Timer();
                                            relaunchTimer.schedule(new TimerTask() {
                                                                     @Override
                                                                     public void run() {
                                                                         try {
                                                                             // If the fragment has been detached within the two
                                                                             // seconds, getActivity() or getContext() returns
                                                                             // null and the resulting exception is printed; the
                                                                             // timer is still cancelled.
                                                                             Intent intent = new Intent(IbusControlFragment.this.getActivity(), MainActivity.class);
                                                                             intent.addFlags(268435456);
                                                                             IbusControlFragment.this.getContext().getApplicationContext().startActivity(intent);
                                                                         }
                                                                         catch (Exception | Error e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                         relaunchTimer.cancel();
                                                                     }
                                                                 },
                                                    2000L);
                                        }
                                    }
                                    else {
                                        // Same launch-and-return sequence as the radio branch,
                                        // without checking the preference.
                                        IbusControlFragment.this.getContext().getApplicationContext().startActivity(intent);
                                        final Timer relaunchTimer = new Timer();
                                        relaunchTimer.schedule(new TimerTask() {
                                                                 @Override
                                                                 public void run() {
                                                                     try {
                                                                         Intent intent = new Intent(IbusControlFragment.this.getActivity(), MainActivity.class);
                                                                         intent.addFlags(268435456);
                                                                         IbusControlFragment.this.getContext().getApplicationContext().startActivity(intent);
                                                                     }
                                                                     catch (Exception | Error e) {
                                                                         e.printStackTrace();
                                                                     }
                                                                     relaunchTimer.cancel();
                                                                 }
                                                             },
                                                2000L);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                IbusControlFragment.this.controller.disableIntro();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The field names differ from the ids they hold (dspButton has btn_skip, muteButton
     * btn_rescan, modeButton btn_repeat); onClick dispatches by id, so the id decides the
     * behaviour. The seek buttons are dereferenced directly, so unlike the click buttons a missing
     * seek id throws NullPointerException.
     */
    public void bindViews(View view) {
        resetButton = (ImageButton) view.findViewById(R.id.btn_reset);
        modeButton = (ImageButton) view.findViewById(R.id.btn_repeat);
        playButton = (ImageButton) view.findViewById(R.id.btn_play);
        seekBackButton = (ImageButton) view.findViewById(R.id.btn_back);
        seekForwardButton = (ImageButton) view.findViewById(R.id.btn_forward);
        presetButton1 = (Button) view.findViewById(R.id.btn_I);
        presetButton2 = (Button) view.findViewById(R.id.btn_II);
        presetButton3 = (Button) view.findViewById(R.id.btn_III);
        presetButton4 = (Button) view.findViewById(R.id.btn_IV);
        presetButton5 = (Button) view.findViewById(R.id.btn_V);
        presetButton6 = (Button) view.findViewById(R.id.btn_VI);
        dspButton = (Button) view.findViewById(R.id.btn_skip);
        muteButton = (Button) view.findViewById(R.id.btn_rescan);
        statusText = (TextView) view.findViewById(R.id.status_text_view);
        bindClickListener(this.resetButton);
        bindClickListener(this.modeButton);
        bindClickListener(this.playButton);

        // Returning true consumes the whole gesture, so this view never sees a click; action 0
        // calls startPlayback, action 1 calls disableIntro, and all other actions are ignored.
        this.seekBackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action != 0) {
                    if (action == 1) {
                        IbusControlFragment.this.controller.disableIntro();
                    }
                }
                else {
                    IbusControlFragment.this.controller.startPlayback();
                }
                return true;
            }
        });
        // Mirrors the back button, except that action 0 calls stopPlayback.
        this.seekForwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action != 0) {
                    if (action == 1) {
                        IbusControlFragment.this.controller.disableIntro();
                    }
                }
                else {
                    IbusControlFragment.this.controller.stopPlayback();
                }
                return true;
            }
        });
        bindClickListener(this.presetButton1);
        bindClickListener(this.presetButton2);
        bindClickListener(this.presetButton3);
        bindClickListener(this.presetButton4);
        bindClickListener(this.presetButton5);
        bindClickListener(this.presetButton6);
        bindClickListener(this.dspButton);
        bindClickListener(this.muteButton);
    }
}
