/*
 * Filters incoming Android messages and turns a numeric command from the message bundle into
 * either a preset sequence load or a CD changer action. handleMessage first checks the message
 * object and a bundle string against decoded constants, then reads the command as an int. While
 * neither CdChangerController.statusBit1Set nor pendingAction is set, commands 283 to 288 may load
 * preset sequences 0 to 5, and every other command stops there. Otherwise the command goes to the
 * controller. pendingAction is static, so its value is shared by every handler instance, and
 * command 257 sets or clears it.
 */
package com.e39.ak.e39ibus.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import settings.SettingsStore;
import strings.StringDecoder;
import toast.CustomToast;

public class BusMessageHandler extends Handler {
    private final static String tagString = StringDecoder.decode(-252763279101011L);
    private final static String keyName = StringDecoder.decode(-252797638839379L);
    private final static String valueName = StringDecoder.decode(-252814818708563L);
    private final static String prefKey = StringDecoder.decode(-252406796815443L);

    //behavior
    public static boolean suspended = false;
    /**
     * Set true by command 257 while statusBit1Set holds, and false by 257 otherwise. While it is
     * true, commands skip the preset branch and go to the controller switch.
     */
    public static boolean pendingAction = false;
    boolean initialized = false;
    int lastCode = 0;
    CdChangerController controller;
    DataStore dataStore;
    CustomToast settingsStore;
    Context context;

    /**
     * Registers this handler with the given SettingsStore under two decoded keys so that store's
     * messages reach handleMessage. The dataStore field gets a new DataStore built from the
     * context, not the SettingsStore parameter.
     */
    public BusMessageHandler(CdChangerController controller, SettingsStore dataStore, Context context){
        this.controller = controller;
        this.context = context;
        dataStore.registerListener(this, StringDecoder.decode(-252033134660691L));
        dataStore.registerListener(this, StringDecoder.decode(-251930055445587L));
        settingsStore = new CustomToast(context);
        this.dataStore = new DataStore(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any message whose obj does not equal the decoded marker is ignored. A null obj also
        // fails this equals check.
        if (StringDecoder.decode(-251973005118547L).equals(msg.obj)) {
            BaseBundle data = msg.getData();
            try {
                // Second filter: if the bundle lacks this key, getString returns null and the
                // message is dropped.
                if (StringDecoder.decode(-252694559624275L).equals(data.getString(StringDecoder.decode(-252711739493459L)))) {
                    // A missing key makes getInt return 0. No case handles 0, so such a message
                    // ends up doing nothing.
                    int command = data.getInt(StringDecoder.decode(-252716034460755L));
                    Log.i(StringDecoder.decode(-252621545180243L), StringDecoder.decode(-252651609951315L) + data.getString(StringDecoder.decode(-252844883479635L)) + StringDecoder.decode(-252866358316115L) + data.getInt(StringDecoder.decode(-252857768381523L)));
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    //neither flag set: only load a sequence, if the preference is on
                    if(command != -1 && !CdChangerController.statusBit1Set && !pendingAction) {
                        boolean dectis = prefs.getBoolean(context.getString(R.string.dectis_pref), false);
                        if(dectis){
                            PresetFragment.playing = false;
                            // Maps codes to zero-based sequence indexes, for example 285 becomes
                            // loadSequence(2). Codes outside 283 to 288 load nothing.
                            switch (command) {
                                case 283:
                                    IbusCommandHandler.loadSequence(0);
                                    break;
                                case 284:
                                    IbusCommandHandler.loadSequence(1);
                                    break;
                                case 285:
                                    IbusCommandHandler.loadSequence(2);
                                    break;
                                case 286:
                                    IbusCommandHandler.loadSequence(3);
                                    break;
                                case 287:
                                    IbusCommandHandler.loadSequence(4);
                                    break;
                                case 288:
                                    IbusCommandHandler.loadSequence(5);
                                    break;
                            }
                        }


                        return;
                    }
                    if (command != -1) {
                        switch (command) {
                        // Toggles a pending state. When status bit 1 is set, the scan is stopped
                        // and pendingAction is set so later commands keep reaching this switch.
                        // The next 257 that arrives with the bit clear resets pendingAction and
                        // disables intro.
                        case 257:
                            if(CdChangerController.statusBit1Set){
                                pendingAction = true;
                                controller.stopScan();
                            }else {
                                pendingAction = false;
                                controller.disableIntro();
                            }
                            break;
                        // Disc numbers here are one-based, so 283 asks for disc 1, while the
                        // preset branch maps the same code to sequence 0.
                        case 283:
                            controller.getDiscStatus(1);
                            break;
                        case 284:
                            controller.getDiscStatus(2);
                            break;
                        case 285:
                            controller.getDiscStatus(3);
                            break;
                        case 286:
                            controller.getDiscStatus(4);
                            break;
                        case 287:
                            controller.getDiscStatus(5);
                            break;
                        case 288:
                            controller.getDiscStatus(6);
                            break;
                        case 299:
                            controller.enableRepeat();
                            break;
                        case 300:
                            controller.disableRepeat();
                            break;
                        case 301:
                            controller.stopPlayback();
                            break;
                        case 302:
                            controller.startPlayback();
                            break;
                        default:
                        }
                    }

                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

}
