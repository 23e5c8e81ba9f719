/*
 * Turns broadcasts into changes of the reverse state held in IbusCommandHandler. Two actions from
 * StringDecoder start or stop a task that runs after a one-second delay, and VOLUMEUP and
 * VOLUMEDOWN set levels on the BusTimer passed in. Each broadcast is handled on a new thread.
 * startReverseTimer and stopReverseTimer are synchronized on the receiver, and the task takes the
 * same lock and checks that it is still current and active, so a stop that arrives during the
 * delay cancels it. The task sets static flags in IbusCommandHandler and PdcFragment, can send a
 * local PDC switch broadcast, may set the volume and starts loops; the stop path undoes the volume
 * and loop changes.
 */
package com.e39.ak.e39ibus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import audio.BusTimer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dashboard.PdcFragment;

import java.util.Objects;
import strings.StringDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class ReverseReceiver extends BroadcastReceiver {
    /**
     * True from a start until the next stop. IbusCommandHandler.reverseActive is set only once the
     * task actually runs, so a stop within the one-second delay has nothing to undo.
     */
    boolean active = false;
    Timer timer;
    TimerTask timerTask;
    /**
     * Replaced on every broadcast and used later by the task for LocalBroadcastManager.
     */
    Context context;
    BusTimer volumeController;

    public ReverseReceiver(BusTimer timer) {
        volumeController = timer;
    }

    synchronized void startReverseTimer(){

        // A new start is ignored while a task is pending (active) or has already run
        // (reverseActive). Each accepted start creates a fresh Timer, because a cancelled one
        // cannot be reused.
        if (!IbusCommandHandler.reverseActive && !active){
            active = true;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (ReverseReceiver.this) {
                    // timer.cancel does not stop a run that is already waiting for the lock, so a
                    // task that has been replaced or stopped returns here without doing anything.
                    if (timerTask != this || !active) return;
                    Intent newPDCs = new Intent("com.e39.ak.e39ibus.app.NEW_PDC_SWITCH");
                    if(IbusCommandHandler.sendPdcSwitch){
                        LocalBroadcastManager.getInstance(context).sendBroadcast(newPDCs);
                        Log.i("PDC", "SWITCH sent");

                        IbusCommandHandler.lastReverseTime = System.currentTimeMillis();
                        IbusCommandHandler.pdcSwitchSent = true;
                        // The keep-alive thread starts only when none is running and either bleOn
                        // or reverseMode is set.
                        if(!PdcFragment.keepAliveActive && (IbusCommandHandler.bleOn || IbusCommandHandler.reverseMode)){
                            PdcFragment.keepAliveActive = true;
                            PdcFragment.warningActive = true;
                            new PdcFragment.KeepAliveThread().start();
                        }
                    }
                    try {
                        IbusCommandHandler.reverseActive = true;
                        IbusCommandHandler.refreshState();

                        if(IbusCommandHandler.isClockShown){
                            // The volume changes only when the clock is shown, the volume is not
                            // already active and savedVolume is below the limit. For example, with
                            // savedVolume 10 and a limit of 20 the level becomes 10 and active
                            // turns true; with savedVolume 25 nothing changes.
                            if(!IbusCommandHandler.active && IbusCommandHandler.savedVolume < volumeController.getLimit()){
                                volumeController.setLevel(IbusCommandHandler.savedVolume);
                                IbusCommandHandler.active = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!IbusCommandHandler.loopStarted) {
                        try {
                            // The 100 ms pause separates the two loop starts. loopStarted is set
                            // even if either call throws, so they are not retried.
                            IbusCommandHandler.startLoop();
                            Thread.sleep(100);
                            IbusCommandHandler.startLightLoop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IbusCommandHandler.loopStarted = true;
                    }
                    }
                }
            };
            try {
                // Runs once, 1000 ms from now.
                timer.schedule(timerTask, 1000);
            } catch (IllegalStateException e) {
                Log.e("ReverseTimer", e.getMessage());
            }
        }

    }

    synchronized void stopReverseTimer(){
        if(active){
            active = false;
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(IbusCommandHandler.reverseActive){
                IbusCommandHandler.refreshState();

                if(IbusCommandHandler.isClockShown){
                    // The saved level is restored unless a wake was requested, and only if this
                    // path had set active.
                    if(IbusCommandHandler.active && !IbusCommandHandler.wakeRequested){
                        volumeController.setLevel(volumeController.getSavedLevel());
                        IbusCommandHandler.active = false;
                    }
                }
                if (IbusCommandHandler.loopStarted) {
                    try {
                        // Mirrors the start. The loop ends, and 100 ms later the timer is
                        // restarted; reverseActive is cleared last, after the cleanup.
                        IbusCommandHandler.endLoop();
                        Thread.sleep(100);
                        IbusCommandHandler.restartTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IbusCommandHandler.loopStarted = false;
                }
                IbusCommandHandler.reverseActive = false;
            }
        }
    }

    /**
     * These actions must match the strings onReceive compares; any other action gets no handling.
     */
    public IntentFilter createIntentFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(-53876228525139L));
        filter.addAction(StringDecoder.decode(-54129631595603L));
        filter.addAction("VOLUMEUP");
        filter.addAction("VOLUMEDOWN");
        return  filter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        // A new thread per broadcast lets onReceive return at once and keeps the 100 ms sleeps off
        // the main thread. The volume branches are not synchronized, so two broadcasts can run
        // them at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-53876228525139L))) {

                    startReverseTimer();
                }
                if (Objects.equals(intent.getAction(), StringDecoder.decode(-54129631595603L))) {
                    stopReverseTimer();
                }
                if (Objects.equals(intent.getAction(), "VOLUMEDOWN")  ){
                    if(IbusCommandHandler.isClockShown){
                        if(!IbusCommandHandler.active && IbusCommandHandler.savedVolume < volumeController.getLimit()){
                            volumeController.setLevel(IbusCommandHandler.savedVolume);
                            IbusCommandHandler.active = true;
                        }
                    }
                }
                // VOLUMEUP raises the level to the limit and clears active, but only while the
                // clock is shown and active is set.
                if (Objects.equals(intent.getAction(), "VOLUMEUP") && IbusCommandHandler.isClockShown){
                    if(IbusCommandHandler.active){
                        volumeController.setLevel(volumeController.getLimit());
                        IbusCommandHandler.active = false;
                    }
                }
            }
        }).start();
    }
}
