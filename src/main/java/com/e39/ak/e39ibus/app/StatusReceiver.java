/*
 * Answers a decoded start action by broadcasting status snapshots as JSON strings in intent
 * extras, each sent to the app package name plus a decoded suffix. In order, it sends: one object
 * per radio button, built from an inflated settings layout and preferences; a stored preference
 * string split into a list; and button names picked by IbusCommandHandler.StatusFlags. It then
 * starts a Timer that broadcasts a table of live IbusCommandHandler and DashboardFragment values
 * every second. A second decoded action cancels that timer. The timer is held in a field, so the
 * stop action only cancels a timer started on the same receiver object.
 */
package com.e39.ak.e39ibus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;
import app.dashboard.DashboardFragment;

public class StatusReceiver extends BroadcastReceiver {
    /**
     * Null means no periodic broadcast is running on this object. It is set by the first start
     * action and reset to null by the stop action.
     */
    Timer refreshTimer = null;
    /**
     * A new task is built on every start action, but it is scheduled only when refreshTimer is
     * null. While a timer already runs, the new task is never scheduled.
     */
    TimerTask refreshTask;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every outgoing action is this package name plus a decoded suffix, so listeners must
        // register for the prefixed names.
        String pkg = context.getPackageName();

        if(intent.getAction().equals(StringDecoder.decode(-23343306017875L))){
            Log.i(StringDecoder.decode(-24009025948755L), StringDecoder.decode(-23953191373907L));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Array order sets the JSON order: button 6 comes last, after 7 and 8, giving eight
            // entries.
            int[] ids = new int[] {R.id.rb_button_1, R.id.rb_button_2, R.id.rb_button_3, R.id.rb_button_4, R.id.rb_button_5, R.id.rb_button_7, R.id.rb_button_8, R.id.rb_button_6};

            Intent returnIntent = new Intent(pkg + StringDecoder.decode(-24172234706003L));
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonA = new JSONArray();
            try {
                // The layout is inflated without a parent only so the default texts of its
                // TextViews can be read. It is never displayed.
                View statusView = ((LayoutInflater) context.getSystemService(StringDecoder.decode(-24107810196563L))).inflate(R.layout.single_device_settings, null);
                for (int i = 0; i<ids.length; i++) {
                    int id = ids[i];
                    // The resource entry name is used three ways: in the JSON, as part of
                    // preference keys, and to derive the companion text view's name.
                    String rbNumber = context.getResources().getResourceEntryName(id);
                    JSONObject rb = new JSONObject();
                    rb.put(StringDecoder.decode(-23764212812883L), rbNumber.replace(StringDecoder.decode(-23686903401555L), StringDecoder.decode(-23875881962579L)));
                    // Finds the matching text view at runtime. The id is looked up by a decoded
                    // prefix plus the entry name with a substring replaced, using a decoded
                    // resource type and this package.
                    int textBoxid = context.getResources().getIdentifier(StringDecoder.decode(-23862997060691L) +rbNumber.replace(StringDecoder.decode(-23905946733651L), StringDecoder.decode(-23820047387731L)), StringDecoder.decode(-23824342355027L), pkg);
                    TextView textBox = (TextView) statusView.findViewById(textBoxid);
                    // The layout's default text for this button is sent alongside the stored
                    // preference values.
                    rb.put(StringDecoder.decode(-23837227256915L), textBox.getText());
                    // The boolean preferences use the key pattern prefix plus entry name with
                    // default false. The string preferences use entry name plus suffix with a
                    // decoded default.
                    rb.put(StringDecoder.decode(-22376938376275L), prefs.getBoolean(StringDecoder.decode(-22282449095763L)+rbNumber, false));
                    rb.put(StringDecoder.decode(-22480017591379L), prefs.getString(rbNumber
                            + StringDecoder.decode(-22522967264339L), StringDecoder.decode(-22415593081939L)));
                    rb.put(StringDecoder.decode(-22407003147347L), DashboardFragment.defaultText);
                    rb.put(StringDecoder.decode(-22067700730963L), prefs.getBoolean(StringDecoder.decode(-22093470534739L)+rbNumber, false));
                    rb.put(StringDecoder.decode(-22007571188819L), prefs.getString(rbNumber
                            + StringDecoder.decode(-22205139684435L), StringDecoder.decode(-22226614520915L)));
                    // One object per id, appended in the order of the ids array.
                    jsonA.put(rb);
                }

                jsonObject.put(StringDecoder.decode(-22243794390099L), jsonA);
            }catch(JSONException e){
                e.printStackTrace();
            }

            // The payload is a JSON string extra, not a Bundle structure, so the other side must
            // parse it.
            returnIntent.putExtra(StringDecoder.decode(-22157895044179L), jsonObject.toString());
            Log.i(StringDecoder.decode(-22883744517203L), StringDecoder.decode(-22832204909651L));
            context.sendBroadcast(returnIntent);
            //stored list, split into a JSON array
            Intent returnIntent2 = new Intent(pkg+StringDecoder.decode(-22870859615315L));
            String savedValues = prefs.getString(StringDecoder.decode(-22982528765011L), StringDecoder.decode(-22643226348627L));

            // String.split treats the decoded separator as a regular expression and drops trailing
            // empty pieces. An empty stored value still yields one element, an empty string.
            String[] array = savedValues.split(StringDecoder.decode(-22647521315923L));

            JSONObject jsonObject2 = new JSONObject();
            JSONArray jsonA2 = new JSONArray();
            // Each piece is put as a JSON string, in stored order.
            for (String item: array ) {
                jsonA2.put(item);
            }
            try {
                jsonObject2.put(StringDecoder.decode(-22673291119699L), jsonA2);
            }catch(JSONException e){
                e.printStackTrace();
            }
            returnIntent2.putExtra(StringDecoder.decode(-22591686741075L), jsonObject2.toString());
            Log.i(StringDecoder.decode(-22690470988883L), jsonObject2.toString());
            context.sendBroadcast(returnIntent2);

            //button names for the flags that are set
            JSONObject jsonObject3 = new JSONObject();
            JSONArray jsonA3 = new JSONArray();

            // Indexes are fixed: cc_button_names must hold at least 22 entries (highest index 21),
            // and cc_enabled_values at least 9 (index 8), or an ArrayIndexOutOfBoundsException is
            // thrown.
            String[] cc_enabled_values = context.getResources().getStringArray(R.array.cc_enabled_values);
            String[] cc_button_names = context.getResources().getStringArray(R.array.cc_button_names);
            // Each group flag (T, S, U, V) combined with a sub-flag selects a different name. For
            // example, G adds index 5 under T, 6 under S, 7 under U and 8 under V. Group flags are
            // checked independently, so if T and S both hold along with G, both names 5 and 6 are
            // added.
            if(IbusCommandHandler.StatusFlags.flagT){
                if(IbusCommandHandler.StatusFlags.flagG){
                    jsonA3.put(cc_button_names[5]);
                }
                if(IbusCommandHandler.StatusFlags.flagH){
                    jsonA3.put(cc_button_names[9]);
                }
                if(IbusCommandHandler.StatusFlags.flagI){
                    jsonA3.put(cc_button_names[11]);
                }
                if(IbusCommandHandler.StatusFlags.flagJ){
                    jsonA3.put(cc_button_names[13]);
                }
                if(IbusCommandHandler.StatusFlags.flagM){
                    jsonA3.put(cc_button_names[1]);
                }
            }
            if(IbusCommandHandler.StatusFlags.flagS){
                if(IbusCommandHandler.StatusFlags.flagG){
                    jsonA3.put(cc_button_names[6]);
                }
                if(IbusCommandHandler.StatusFlags.flagH){
                    jsonA3.put(cc_button_names[10]);
                }
                if(IbusCommandHandler.StatusFlags.flagI){
                    jsonA3.put(cc_button_names[12]);
                }
                if(IbusCommandHandler.StatusFlags.flagJ){
                    jsonA3.put(cc_button_names[14]);
                }
                if(IbusCommandHandler.StatusFlags.flagL){
                    jsonA3.put(cc_button_names[2]);
                }
            }
            if(IbusCommandHandler.StatusFlags.flagU){
                if(IbusCommandHandler.StatusFlags.flagG){
                    jsonA3.put(cc_button_names[7]);
                }
                if(IbusCommandHandler.StatusFlags.flagK){
                    jsonA3.put(cc_button_names[15]);
                }
                if(IbusCommandHandler.StatusFlags.flagP){
                    jsonA3.put(cc_button_names[20]);
                }
                if(IbusCommandHandler.StatusFlags.flagM){
                    jsonA3.put(cc_button_names[3]);
                }
            }
            if(IbusCommandHandler.StatusFlags.flagV){
                if(IbusCommandHandler.StatusFlags.flagG){
                    jsonA3.put(cc_button_names[8]);
                }
                if(IbusCommandHandler.StatusFlags.flagK){
                    jsonA3.put(cc_button_names[16]);
                }
                if(IbusCommandHandler.StatusFlags.flagP){
                    jsonA3.put(cc_button_names[21]);
                }
                if(IbusCommandHandler.StatusFlags.flagL){
                    jsonA3.put(cc_button_names[4]);
                }
            }
            // flagR is the only case that takes its text from cc_enabled_values rather than
            // cc_button_names.
            if(IbusCommandHandler.StatusFlags.flagR){
                jsonA3.put(cc_enabled_values[8]);
            }
            // flagW and flagX add their names regardless of any group flag.
            if(IbusCommandHandler.StatusFlags.flagW){
                jsonA3.put(cc_button_names[17]);
            }
            if(IbusCommandHandler.StatusFlags.flagX){
                jsonA3.put(cc_button_names[18]);
            }

            try {
                jsonObject3.put(StringDecoder.decode(-25641113521235L), jsonA3);
            }catch(JSONException e){
                e.printStackTrace();
            }
            // Third broadcast, carrying the flag-based name list.
            Intent returnIntent3 = new Intent(pkg + StringDecoder.decode(-25572394044499L));
            returnIntent3.putExtra(StringDecoder.decode(-25800027311187L), jsonObject3.toString());
            context.sendBroadcast(returnIntent3);

            //broadcast every second
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    Intent returnIntent4 = new Intent(pkg + StringDecoder.decode(-18262359706707L));
                    JSONObject jsonObject4 = new JSONObject();
                    JSONArray jsonA4 = new JSONArray();

                    try {
                        // Each row holds four entries: a decoded key with a decoded constant, a
                        // label from string resources, a current value, and a fourth value from
                        // DashboardFragment or a resource.
                        JSONObject jsonText6 = new JSONObject();
                        jsonText6.put(StringDecoder.decode(-18202230164563L), StringDecoder.decode(-18352554019923L));
                        jsonText6.put(StringDecoder.decode(-18395503692883L), context.getResources().getString(R.string.button));
                        jsonText6.put(StringDecoder.decode(-18279539575891L), IbusCommandHandler.labelF);
                        jsonText6.put(StringDecoder.decode(-18339669118035L), DashboardFragment.defaultText);
                        jsonA4.put(jsonText6);
                        JSONObject jsonText11 = new JSONObject();
                        jsonText11.put(StringDecoder.decode(-21264541846611L), StringDecoder.decode(-21294606617683L));
                        jsonText11.put(StringDecoder.decode(-21221592173651L), context.getResources().getString(R.string.device_name));
                        jsonText11.put(StringDecoder.decode(-21414865701971L), IbusCommandHandler.deviceName);
                        jsonText11.put(StringDecoder.decode(-21303196552275L), DashboardFragment.temperatureUnit);
                        jsonA4.put(jsonText11);
                        JSONObject jsonText16 = new JSONObject();
                        jsonText16.put(StringDecoder.decode(-21341851257939L), StringDecoder.decode(-20959599168595L));
                        jsonText16.put(StringDecoder.decode(-21015433743443L), context.getResources().getString(R.string.temperatures_celcius));
                        jsonText16.put(StringDecoder.decode(-20933829364819L), IbusCommandHandler.labelC);
                        jsonText16.put(StringDecoder.decode(-21097038122067L), DashboardFragment.tempUnitSetting);
                        jsonA4.put(jsonText16);
                        JSONObject jsonText21 = new JSONObject();
                        jsonText21.put(StringDecoder.decode(-21135692827731L), StringDecoder.decode(-21028318645331L));
                        jsonText21.put(StringDecoder.decode(-21084153220179L), context.getResources().getString(R.string.language_code));
                        jsonText21.put(StringDecoder.decode(-21827182562387L), IbusCommandHandler.languageCode);
                        jsonText21.put(StringDecoder.decode(-21715513412691L), DashboardFragment.tempUnitSetting);
                        jsonA4.put(jsonText21);
                        JSONObject jsonText26 = new JSONObject();
                        jsonText26.put(StringDecoder.decode(-21754168118355L), StringDecoder.decode(-21921671842899L));
                        jsonText26.put(StringDecoder.decode(-21960326548563L), context.getResources().getString(R.string.mode));
                        jsonText26.put(StringDecoder.decode(-21878722169939L), IbusCommandHandler.labelE);
                        jsonText26.put(StringDecoder.decode(-21904491973715L), DashboardFragment.modeSetting);
                        jsonA4.put(jsonText26);
                        JSONObject jsonText31 = new JSONObject();
                        jsonText31.put(StringDecoder.decode(-21530829818963L), StringDecoder.decode(-21560894590035L));
                        jsonText31.put(StringDecoder.decode(-21466405309523L), context.getResources().getString(R.string.single_pushes));
                        // counter is converted to a string here, while values such as
                        // repeatDelayMs and isSingleTapEnabled are put directly. Their JSON types
                        // therefore follow the field types.
                        jsonText31.put(StringDecoder.decode(-21505060015187L), String.valueOf(IbusCommandHandler.counter));
                        jsonText31.put(StringDecoder.decode(-21668268772435L), DashboardFragment.modeSetting);
                        jsonA4.put(jsonText31);
                        JSONObject jsonText36 = new JSONObject();
                        jsonText36.put(StringDecoder.decode(-21586664393811L), StringDecoder.decode(-21599549295699L));
                        jsonText36.put(StringDecoder.decode(-21616729164883L), context.getResources().getString(R.string.name));
                        jsonText36.put(StringDecoder.decode(-20160735251539L), IbusCommandHandler.labelN);
                        jsonText36.put(StringDecoder.decode(-20186505055315L), context.getResources().getString(R.string.self_talk));
                        jsonA4.put(jsonText36);
                        JSONObject jsonText41 = new JSONObject();
                        jsonText41.put(StringDecoder.decode(-20087720807507L), StringDecoder.decode(-20117785578579L));
                        jsonText41.put(StringDecoder.decode(-20289584270419L), context.getResources().getString(R.string.gear));
                        jsonText41.put(StringDecoder.decode(-20328238976083L), IbusCommandHandler.labelG);
                        jsonText41.put(StringDecoder.decode(-20250929564755L), DashboardFragment.temperatureUnit);
                        jsonA4.put(jsonText41);
                        JSONObject jsonText46 = new JSONObject();
                        jsonText46.put(StringDecoder.decode(-19860087540819L), StringDecoder.decode(-19907332181075L));
                        jsonText46.put(StringDecoder.decode(-19804252965971L), context.getResources().getString(R.string.hex));
                        jsonText46.put(StringDecoder.decode(-19825727802451L), IbusCommandHandler.labelH);
                        jsonText46.put(StringDecoder.decode(-20023296298067L), DashboardFragment.temperatureUnit);
                        jsonA4.put(jsonText46);
                        JSONObject jsonText51 = new JSONObject();
                        jsonText51.put(StringDecoder.decode(-20061951003731L), StringDecoder.decode(-19954576821331L));
                        jsonText51.put(StringDecoder.decode(-19993231526995L), context.getResources().getString(R.string.retry_count));
                        jsonText51.put(StringDecoder.decode(-20701901130835L), String.valueOf(IbusCommandHandler.retryCount));
                        jsonText51.put(StringDecoder.decode(-20624591719507L), StringDecoder.decode(-20663246425171L));
                        jsonA4.put(jsonText51);
                        JSONObject jsonText56 = new JSONObject();
                        jsonText56.put(StringDecoder.decode(-20650361523283L), StringDecoder.decode(-20835045117011L));
                        jsonText56.put(StringDecoder.decode(-20873699822675L), context.getResources().getString(R.string.alt_display_status));
                        // The label text depends on altDisplayState, and each branch stores it
                        // under its own decoded key.
                        if(DashboardFragment.altDisplayState) {
                            jsonText56.put(StringDecoder.decode(-20774915574867L), context.getResources().getString(R.string.enabled));
                        }else{
                            jsonText56.put(StringDecoder.decode(-20422728256595L), context.getResources().getString(R.string.disabled));
                        }
                        jsonText56.put(StringDecoder.decode(-20448498060371L), StringDecoder.decode(-20366893681747L));
                        jsonA4.put(jsonText56);
                        JSONObject jsonText60 = new JSONObject();
                        jsonText60.put(StringDecoder.decode(-20371188649043L), StringDecoder.decode(-20401253420115L));
                        jsonText60.put(StringDecoder.decode(-20573052111955L), context.getResources().getString(R.string.three_press));
                        jsonText60.put(StringDecoder.decode(-20611706817619L), IbusCommandHandler.isSingleTapEnabled);
                        jsonText60.put(StringDecoder.decode(-20500037667923L), DashboardFragment.defaultText);
                        jsonA4.put(jsonText60);
                        JSONObject jsonText65 = new JSONObject();
                        jsonText65.put(StringDecoder.decode(-23442090265683L), StringDecoder.decode(-23454975167571L));
                        jsonText65.put(StringDecoder.decode(-23377665756243L), context.getResources().getString(R.string.repeat_delay_s));
                        jsonText65.put(StringDecoder.decode(-23399140592723L), IbusCommandHandler.repeatDelayMs);
                        jsonText65.put(StringDecoder.decode(-23596709088339L), DashboardFragment.distanceSetting);
                        jsonA4.put(jsonText65);
                        JSONObject jsonText70 = new JSONObject();
                        jsonText70.put(StringDecoder.decode(-23635363794003L), StringDecoder.decode(-23527989611603L));
                        jsonText70.put(StringDecoder.decode(-23562349349971L), context.getResources().getString(R.string.identification));
                        jsonText70.put(StringDecoder.decode(-23188687195219L), IbusCommandHandler.labelI);
                        jsonText70.put(StringDecoder.decode(-23214456998995L), context.getResources().getString(R.string.ami));
                        jsonA4.put(jsonText70);

                        JSONObject jsonText75 = new JSONObject();

                        // The whole table goes under one decoded key. If any put above throws, the
                        // rows are lost and "{}" is sent.
                        jsonObject4.put(StringDecoder.decode(-23132852620371L), jsonA4);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    returnIntent4.putExtra(StringDecoder.decode(-23304651312211L), jsonObject4.toString());
                    context.sendBroadcast(returnIntent4);
                }
            };
            // Only the first start action creates and schedules a Timer. A delay of 0 sends the
            // first table at once, then every 1000 ms at a fixed rate, which catches up after
            // delayed runs.
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(refreshTask, 0, 1000);
            }

            // The DashboardFragment startup calls happen only when isMatchF is true. Timers start
            // only if initDone is false, and USB polling only if restoreOnResume is false.
            if(IbusCommandHandler.isMatchF()) {
                if(!DashboardFragment.initDone) {
                    DashboardFragment.startTimers();
                }
                if(!DashboardFragment.restoreOnResume) {
                    DashboardFragment.startUsbPolling();
                }
            }
        }

        // This check is evaluated separately from the start check rather than as an else branch,
        // so it runs for every intent.
        if(intent.getAction().equals(StringDecoder.decode(-25718422932563L))){
            Log.i(StringDecoder.decode(-25417775221843L), StringDecoder.decode(-25499379600467L));
            // A cancelled Timer cannot be scheduled again, so the field is reset to null and the
            // next start action builds a new Timer.
            if(refreshTimer != null) { //final cleanup
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }
}
