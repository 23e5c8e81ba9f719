/*
 * Maps named key presses to actions: broadcasting a key code, sending a code through
 * LauncherManager, starting an app, writing a volume step frame through UsbService, or dispatching
 * media key events. buildStatus turns a received int frame into a key name, debounced by a static
 * timestamp, and two of its results use the same encoded constants that handleAction compares key
 * names against. handleAction reads a toggle preference on every call and takes one of two paths:
 * assignments resolved and dispatched generically, or built-in behavior for assignments left at
 * their defaults. stepVolume and handleAction share the static IbusCommands.target, which
 * stepVolume keeps within 0 to 0x57.
 */
package com.e39.ak.e39ibus.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import app.car.CarKeyCodes;
import app.car.LauncherManager;
import app.ibus2.IbusCommands;
import strings.StringDecoder;
import toast.CustomToast;

public class KeyActionHandler {
    /**
     * Static, so the debounce window in buildStatus is shared by every instance and by both
     * debounced cases. It starts at 0, so the first call passes the 200 ms check.
     */
    static long lastPressTime;
    /**
     * Overwritten from preferences at the start of each handleAction call, so its value only
     * reflects the most recent call.
     */
    boolean enabled = true;
    /**
     * Used only to show the text returned by stepVolume, cancelling any active text first.
     */
    CustomToast display;

    /**
     * Used for preference lookups, broadcasts and starting activities; it is the same Context that
     * was passed to the constructor.
     */
    Context context;

    public KeyActionHandler(Context c){
        display = new CustomToast(c);
        context = c;
    }

    public String stepVolume(int keycode, Context c, boolean fromRemote){
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        // up is true when getBitValue returns 0 for these arguments. handleAction calls this with
        // 0x33 from one branch and 0x32 from another, which pick the two directions.
        boolean up = IbusCommandHandler.getBitValue(keycode, 0x01, 0x03) == 0;
        // The step comes from a string preference. A stored value that is not numeric makes
        // parseInt throw NumberFormatException out of this method.
        int step = Integer.parseInt(mPreferences.getString(c.getString(R.string.rmt_action_step), StringDecoder.decode(-226989180357715L)));


        // reduced step when starting from the maximum target value
        if (IbusCommands.target == 0x57 && up){
            // Only the steps 5, 2, 7 and 10 are reduced; any other step is used as is. For
            // example, with step 5 and target 0x57 (87), up gives step 2, so target becomes 85.
            switch (step){
                case 5:
                    step = 2;
                    break;
                case 2:
                    step = 1;
                    break;
                case 7:
                    step = 3;
                    break;
                case 10:
                    step = 7;
                    break;
            }
        }

        // An up press subtracts the step and a down press adds it. The clamping below keeps target
        // in 0..0x57. For example, target 85 plus a step of 10 gives 95, which is clamped to 87.
        IbusCommands.target += (up ? -1*step : step);
        if (IbusCommands.target > 0x57) IbusCommands.target = 0x57;
        if (IbusCommands.target < 0x00) IbusCommands.target = 0x00;

        // The returned text carries the new target value after clamping, and handleAction passes
        // it to display.showText.
        if (up) return c.getString(R.string.volume_up) + StringDecoder.decode(-226980590423123L) + String.valueOf(IbusCommands.target);
        else return c.getString(R.string.volume_down) + StringDecoder.decode(-227006360226899L) + String.valueOf(IbusCommands.target);
    }

    /**
     * Reads frame[3] and frame[4] when frame[3] is 0x3B or 0x32, so the frame needs at least five
     * entries there and at least four otherwise. frame[2] is only examined when frame[3] is
     * neither of those values.
     */
    String buildStatus(int [] frame){
        if (frame[3] == 0x3B){
            // This constant is the same one handleAction compares against in its forward-key
            // branches, so this result feeds straight into that dispatch.
            if (frame[4] == 0x01) return StringDecoder.decode(-224815926905939L);
            if (frame[4] == 0x11) return StringDecoder.decode(-225627675724883L);
            if (frame[4] == 0x21) return StringDecoder.decode(-225541776378963L);
            if (frame[4] == 0x08) return StringDecoder.decode(-225589021019219L);
            if (frame[4] == 0x18) return StringDecoder.decode(-226314870492243L);
            if (frame[4] == 0x28) return StringDecoder.decode(-226228971146323L);
            if (frame[4] == 0x80) return StringDecoder.decode(-226276215786579L);
            // Both 0x40 and 0x02 map to the same result. Any other frame[4] under 0x3B falls
            // through to the default below.
            if (frame[4] == 0x40 || frame[4] == 0x02) return StringDecoder.decode(-226435129576531L);
            return StringDecoder.decode(-226452309445715L);
        } else
        if (frame[3] == 0x32) {
            if (frame[4] == 0x11){
                // A press at t=1000 ms followed by one at t=1150 ms gives a gap of 150, which is
                // not above 200, so the second press returns the alternate value and lastPressTime
                // stays at 1000.
                if ((System.currentTimeMillis() - lastPressTime) > 200){ //debouncer
                    lastPressTime = System.currentTimeMillis();
                    // Same constant as the flagT-guarded branch at handleAction's assignment 273,
                    // which can trigger a volume step frame.
                    return StringDecoder.decode(-226473784282195L);
                } else return StringDecoder.decode(-226362115132499L);
            } else
            if (frame[4] == 0x10) {
                // Shares lastPressTime with the 0x11 case, so pressing one right after the other
                // is debounced across both.
                if ((System.currentTimeMillis() - lastPressTime) > 200){
                    lastPressTime = System.currentTimeMillis();
                    return StringDecoder.decode(-226366410099795L);
                } else return StringDecoder.decode(-226417949707347L);
            } else return StringDecoder.decode(-226027107683411L);
        } else
        if (frame[2] == 0xC8) {
            if (frame[3] == 0x01) {
                // The reply is sent only when frame[3] is 0x01, but the same status string is
                // returned either way. appendChecksum is applied to the six-int frame before
                // sending.
                UsbService.sendFrame(IbusCommandHandler.appendChecksum(new int[]{0xC8, 0x04, 0xFF, 0x02, 0x00, 0x00}), false);
            }
            return StringDecoder.decode(-226031402650707L);
        } else return StringDecoder.decode(-226018517748819L);
    }

    /**
     * changer is used only on the disabled path, and only when CdChangerController.statusBit1Set
     * is true.
     */
    public void handleAction(String keyName, CdChangerController changer){

        SystemClock.uptimeMillis();


        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        Log.i(StringDecoder.decode(-226022812716115L), keyName);


        // Defaults to true, so the first branch runs until the preference is explicitly turned
        // off.
        enabled = mPreferences.getBoolean(context.getString(R.string.rmt_action_rmtlauncher_toggle),true);





        if (enabled) {
            Intent intent = new Intent(StringDecoder.decode(-226039992585299L));


            // extraKeyString is the extra name under which the numeric key code is broadcast.
            // action starts at a fixed decoded value and is replaced by the assignment preference
            // for each recognised key.
            String extraKeyString = StringDecoder.decode(-226005632846931L);
            String action = StringDecoder.decode(-226177431538771L);
            PackageManager manager = context.getPackageManager();
            if (keyName.equals(StringDecoder.decode(-226198906375251L))) {
                // Each assignment is stored as a string. The numeric defaults are the codes used
                // when nothing has been configured.
                action = mPreferences.getString(context.getString(2131952277), "316");
            } else if (keyName.equals(StringDecoder.decode(-226220381211731L))) {
                action = mPreferences.getString(context.getString(2131952241), "256");
            } else if (keyName.equals(StringDecoder.decode(-226100122127443L))) {
                // This key broadcasts code 257 directly and leaves action at its initial value, so
                // the dispatch below still runs with that value.
                intent.putExtra(extraKeyString, 257);
                context.sendBroadcast(intent);
            } else if (keyName.equals(StringDecoder.decode(-226108712062035L))) {
                action = mPreferences.getString(context.getString(R.string.rmt_action_plp_assignment), "300");
            } else if (keyName.equals(StringDecoder.decode(-226147366767699L))) {
                action = mPreferences.getString(context.getString(R.string.rmt_action_stp_assignment), "302");
            } else if (keyName.equals(StringDecoder.decode(-224626948344915L))) {
                action = mPreferences.getString(context.getString(R.string.rmt_action_trs_assignment), "301");
            } else if (keyName.equals(StringDecoder.decode(-224815926905939L))) {
                action = mPreferences.getString(context.getString(R.string.rmt_action_fwd_assignment), "299");
            } else if (keyName.equals(StringDecoder.decode(-226473784282195L))) {
                action = mPreferences.getString(context.getString(2131952357), "273");
                // Only when flagT is set and the assignment is still the default 273 does this key
                // become a volume step. action is replaced, then a step frame with the configured
                // step and direction false is sent, and stepVolume(0x33) updates target and
                // returns the text shown.
                if (IbusCommands.flagT && action.equals("273")) {
                    action = StringDecoder.decode(-224416494947411L);
                    UsbService.sendFrame(IbusCommands.buildStepFrame(Integer.parseInt(mPreferences.getString(context.getString(R.string.rmt_action_step), StringDecoder.decode(-224403610045523L))), false), false);
                    display.cancelActive();
                    display.showText(stepVolume(0x33,context,true));
                }
            } else if (keyName.equals(StringDecoder.decode(-224777272200275L))) {
                action = mPreferences.getString(context.getString(R.string.rmt_action_prv_assignment), "281");
                if (IbusCommands.flagT && action.equals("281")) {
                    action = StringDecoder.decode(-224429379849299L);
                    int step = Integer.parseInt(mPreferences.getString(context.getString(R.string.rmt_action_step), StringDecoder.decode(-224433674816595L)));
                    // reduced step when starting from the maximum target value
                    if (IbusCommands.target == 0x57){
                        switch (step){
                            case 5:
                                step = 2;
                                break;
                            case 2:
                                step = 1;
                                break;
                            case 7:
                                step = 3;
                                break;
                            case 10:
                                step = 7;
                                break;
                        }
                    }
                    UsbService.sendFrame(IbusCommands.buildStepFrame(step, true), false);
                    display.cancelActive();
                    display.showText(stepVolume(0x32, context, true));

                }
            }

            try {
                // An empty action does nothing. A numeric action is sent as a key code, and a
                // non-numeric one ends up in the NumberFormatException handler.
                if (!action.isEmpty()) {

                    // This path is taken only on devices whose model or device string matches and
                    // where a LauncherManager instance exists. Every other device receives the
                    // plain broadcast.
                    if ((Build.MODEL.contains(StringDecoder.decode(-224425084882003L)) || Build.DEVICE.contains(StringDecoder.decode(-224347775470675L))) && LauncherManager.getInstance() != null) {
                        // A name is tried first. A result of 0 means no match, and the action is
                        // then parsed as a number and mapped; a non-numeric action that also has
                        // no name match throws and reaches the catch below.
                        int code = CarKeyCodes.getCodeByName(action);
                        if (code == 0) {
                            code = CarKeyCodes.mapSourceCode(Integer.parseInt(action));
                            Log.i(StringDecoder.decode(-224519574162515L), StringDecoder.decode(-224566818802771L) + code + StringDecoder.decode(-224468034554963L) + CarKeyCodes.getNameByCode(code));
                        }
                        LauncherManager.getInstance().sendMcuKey(code);
                    }else {
                        // For example, action "300" broadcasts extra 300. A package name makes
                        // parseInt throw before anything is sent.
                        intent.putExtra(extraKeyString, Integer.parseInt(action));
                        context.sendBroadcast(intent);
                    }
                }
            } catch (NumberFormatException i) {
                // Non-numeric actions are either one fixed special value, which starts an
                // activity, or treated as a package name to launch.
                if (action.equals(StringDecoder.decode(-224459444620371L))) {
                    Intent activityIntent = new Intent(StringDecoder.decode(-225159524289619L));
                    context.startActivity(activityIntent);
                } else {
                    Intent launchIntent = manager.getLaunchIntentForPackage(action);
                    if (launchIntent != null) {
                        //null check in case the package name was not found
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the launch is made from the
                        // application context, not from an Activity.
                        context.getApplicationContext().startActivity(launchIntent);
                    }
                }
            }
        }else{
            // On this path only assignments still at their defaults get built-in behavior. Any
            // other assignment value is left in action and launched as a package below.
            AudioManager audioManager = context.getSystemService(AudioManager.class);

            if(audioManager != null){
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);



                String action = StringDecoder.decode(-224923301088339L);
                if (keyName.equals(StringDecoder.decode(-224944775924819L))) {
                    action = mPreferences.getString(context.getString(2131952277), "316");
                    // At the default 316, this starts an explicit component with an int extra of 7
                    // and sets action to a follow-up value. If starting fails, the exception is
                    // printed and action takes a fallback value instead.
                    if (action.equals("316")){
                        try {
                            Intent classIntent = new Intent();
                            String packageName = StringDecoder.decode(-228110166821971L);
                            String className = StringDecoder.decode(-228015677541459L);
                            classIntent.setClassName(packageName, className);
                            ComponentName component = new ComponentName(packageName, className);
                            Intent startIntent = new Intent();
                            startIntent.setComponent(component);
                            startIntent.putExtra(StringDecoder.decode(-227732209699923L), 7);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(startIntent);
                            action = StringDecoder.decode(-227611950615635L);
                        } catch (Exception e) {
                            e.printStackTrace();
                            action = StringDecoder.decode(-227599065713747L);
                        }
                    }
                } else if (keyName.equals(StringDecoder.decode(-224966250761299L))) {
                    action = mPreferences.getString(context.getString(2131952241), "256");
                    if (action.equals("256")){
                        // At the default 256, the code is swapped for a fixed value, which the
                        // dispatch below then handles.
                        action = StringDecoder.decode(-227869648653395L);
                    }
                } else if (keyName.equals(StringDecoder.decode(-224983430630483L))) {
                    // Sends a down and up pair so receivers see a complete press. action keeps its
                    // initial value.
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                } else if (keyName.equals(StringDecoder.decode(-224854581611603L))) {
                    action = mPreferences.getString(context.getString(R.string.rmt_action_plp_assignment), "300");
                    if (action.equals("300")){
                        // When statusBit1Set is true, the changer handles the key and action is
                        // replaced. Otherwise a media key is sent and action stays "300", which is
                        // then passed to getLaunchIntentForPackage, and the null check guards that
                        // result.
                        if(CdChangerController.statusBit1Set){
                            changer.startPlayback();
                            action = StringDecoder.decode(-228535368584275L);
                        }else{
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                        }
                    }
                } else if (keyName.equals(StringDecoder.decode(-224815926905939L))) {
                    action = mPreferences.getString(context.getString(R.string.rmt_action_fwd_assignment), "299");
                    if (action.equals("299")){
                        // Follows the same pattern as the previous branch: the changer call when
                        // statusBit1Set is true, otherwise a media key event pair.
                        if(CdChangerController.statusBit1Set){
                            changer.enableRepeat();
                            action = StringDecoder.decode(-228539663551571L);
                        }else{
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        }
                    }
                } else if (keyName.equals(StringDecoder.decode(-225069329976403L))) {
                    action = mPreferences.getString(context.getString(R.string.rmt_action_stp_assignment), "302");
                    if (action.equals("302")){
                        // Follows the same changer-or-media-key choice, with
                        // KEYCODE_MEDIA_FAST_FORWARD as the fallback.
                        if(CdChangerController.statusBit1Set){
                            changer.stopPlayback();
                            action = StringDecoder.decode(-228526778649683L);
                        }else{
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
                        }
                    }
                } else if (keyName.equals(StringDecoder.decode(-225120869583955L))) {
                    action = mPreferences.getString(context.getString(R.string.rmt_action_trs_assignment), "301");
                    if (action.equals("301")){
                        // Follows the same changer-or-media-key choice, with KEYCODE_MEDIA_REWIND
                        // as the fallback.
                        if(CdChangerController.statusBit1Set){
                            changer.disableIntro();
                            action = StringDecoder.decode(-228531073616979L);
                        }else{
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_REWIND));
                        }
                    }
                } else if (keyName.equals(StringDecoder.decode(-225034970238035L)) || keyName.equals(StringDecoder.decode(-227968432901203L))) {
                    // The fallbacks match the defaults "301" and "302", so with either
                    // preference unset this key still acts. It acts only when both hold
                    // exactly those codes, and action keeps its initial value.
                    if(mPreferences.getString(context.getString(R.string.rmt_action_trs_assignment), "301").equals("301") && mPreferences.getString(context.getString(R.string.rmt_action_stp_assignment), "302").equals("302")) {
                        if(CdChangerController.statusBit1Set){
                            changer.disableIntro();
                        }else{
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                        }
                    }
                } else if (keyName.equals(StringDecoder.decode(-227998497672275L))) {
                    action = mPreferences.getString(context.getString(2131952357), "273");
                    if (action.equals("273")){
                        // At the default 273, this broadcasts a fixed action instead of stepping
                        // volume as the enabled path may. action is replaced afterwards.
                        Intent broadcastIntent = new Intent(StringDecoder.decode(-228552548453459L));
                        context.sendBroadcast(broadcastIntent);
                        action = StringDecoder.decode(-228664217603155L);
                    }
                } else if (keyName.equals(StringDecoder.decode(-227921188260947L))) {
                    action = mPreferences.getString(context.getString(R.string.rmt_action_prv_assignment), "281");
                    if (action.equals("281")){
                        // This mirrors the previous branch for the default 281, sending a
                        // different fixed broadcast.
                        Intent broadcastIntent = new Intent(StringDecoder.decode(-228668512570451L));
                        context.sendBroadcast(broadcastIntent);
                        action = StringDecoder.decode(-228264785644627L);
                    }
                }

                try {
                    if (!action.isEmpty()) {
                        // One fixed action value starts an activity. Any other non-empty value is
                        // treated as a package name.
                        if (action.equals(StringDecoder.decode(-228251900742739L))) {
                            Intent activityIntent = new Intent(StringDecoder.decode(-228419404467283L));
                            context.startActivity(activityIntent);
                        } else {
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(action);
                            if (launchIntent != null) {
                                //null check in case the package name was not found
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(launchIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Reached only when getSystemService returns no AudioManager. In that case no key
                // is handled.
                System.out.println(StringDecoder.decode(-226783021927507L));
            }
        }
    }
}
