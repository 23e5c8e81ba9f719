/*
 * Receives two kinds of broadcast and passes their contents on as local broadcasts for the app's
 * screens. The first kind is either a reply to a job that IdentThread sent, matched against
 * pendingJob and pendingSgbd to clear waitingForReply, or another message whose extras decide the
 * action it is re-sent under. The second kind carries a JSON list of sensor name and value pairs,
 * flattened into one intent's extras. Selected sensors are copied again under fixed keys, and one
 * of them is parsed into IbusCommandHandler.counterTwo. The static fields are shared with other
 * classes and are written both here and by IdentThread.
 */
package app.sysalia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard2.FaultMemoryFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import strings.StringDecoder;

public class IbusReceiver extends BroadcastReceiver {

    public static final String commandAction = StringDecoder.decode(-44496019950675L);
    public static final String statusAction = StringDecoder.decode(-43997803744339L);
    public static final String identAction = StringDecoder.decode(-44886861974611L);

    /**
     * Set to true as soon as a sensor intent carries the message extra, even if that message then
     * turns out null or ignored; nothing in this class resets it.
     */
    public static boolean dataReceived = false;
    /**
     * IdentThread sets this before it sends a job and polls it in a loop on another thread;
     * onReceive clears it when the matching reply arrives, and volatile makes that write visible
     * to the polling loop.
     */
    public static volatile boolean waitingForReply = false;
    /**
     * Identity of the job in flight; IdentThread overwrites both before each job, and a reply
     * clears waitingForReply only if its two extras equal these values.
     */
    public static String pendingSgbd = StringDecoder.decode(-45045775764563L);
    public static String pendingJob = StringDecoder.decode(-45050070731859L);

    /**
     * Sends a system-wide broadcast, not a local one, with one string extra made of a fixed prefix
     * followed by text; the Activity is used only as the Context that sends it.
     */
    public static void broadcastMessage(Activity context, String text) {

        Intent tintent = new Intent(StringDecoder.decode(-45775920204883L));
        tintent.putExtra(StringDecoder.decode(-44302746422355L), StringDecoder.decode(-44470250146899L) + text);
        context.sendBroadcast(tintent);

    }

    /**
     * Builds a new filter with two actions on each call, for whoever registers this receiver; it
     * registers nothing itself.
     */
    public IntentFilter createFilter() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(-91886689094739L));
        filter.addAction(StringDecoder.decode(-92075667655763L));

        return filter;
    }

    /**
     * Dispatches on the intent's action and ignores any other action. Each delivery is handled on
     * its own, so only the static fields carry state from one broadcast to the next.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Objects.equals(intent.getAction(), StringDecoder.decode(-90456464985171L))) {

            Log.i(StringDecoder.decode(-90228831718483L), StringDecoder.decode(-90250306554963L));
            // print received intent extra
            BaseBundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // Each extra is first logged as a String array; a value of any other type makes the
            // cast throw, and the catch logs it through its plain toString instead.
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                try {
                    Log.i(StringDecoder.decode(-90297551195219L), key + StringDecoder.decode(-91079235243091L) + Arrays.toString((String[]) bundle.get(key)) + StringDecoder.decode(-91100710079571L));
                } catch (Exception e) {
                    Log.i(StringDecoder.decode(-91092120144979L), key + StringDecoder.decode(-91027695635539L) +
                            bundle.get(key) + StringDecoder.decode(-91049170472019L));
                }
            }

            // An intent carrying both of these extras is treated as a job reply, so it is neither
            // forwarded nor answered with the broadcast below. A reply whose job or sgbd differs
            // from the pending one leaves waitingForReply set, so IdentThread keeps waiting until
            // its own timeout.
            if (intent.hasExtra(StringDecoder.decode(-91040580537427L)) && intent.hasExtra(StringDecoder.decode(-91246738967635L))) {
                // This is a response to a job intent we have sent
                if (intent.getStringExtra(StringDecoder.decode(-91147954719827L)).equals(pendingJob) && intent.getStringExtra(StringDecoder.decode(-90804357336147L)).equals(pendingSgbd))
                    waitingForReply = false;
            } else {
                // Other intents are re-sent locally under a new action chosen by their extras; a
                // type value that matches neither constant is not forwarded, but the broadcast at
                // the end is still sent.
                if (intent.hasExtra(StringDecoder.decode(-90825832172627L))) {
                    if (intent.getStringExtra(StringDecoder.decode(-90825832172627L)).equals(StringDecoder.decode(-90757112695891L))) {
                        intent.setAction(StringDecoder.decode(-90765702630483L));
                        // The flag is added to the same intent object before it is re-sent, so
                        // local receivers get all the original extras plus this flag.
                        intent.putExtra(StringDecoder.decode(-90980450995283L), true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else if (intent.getStringExtra(StringDecoder.decode(-90894551649363L)).equals(StringDecoder.decode(-93815129410643L))) {
                        intent.setAction(StringDecoder.decode(-93866669018195L));
                        intent.putExtra(StringDecoder.decode(-93780769672275L), true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // Cleared only in this branch, after the result has been handed to
                        // LocalBroadcastManager.
                        FaultMemoryFragment.busyFlag = false;
                    }
                } else if (intent.hasExtra(StringDecoder.decode(-93961158298707L))) {
                    // Forwarded with its extras unchanged and no added flag.
                    intent.setAction(StringDecoder.decode(-93870963985491L));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                // Sent for every non-reply intent of this action, whether or not it was forwarded
                // above, and as a global rather than a local broadcast.
                Intent tintent = new Intent(StringDecoder.decode(-93922503593043L));
                tintent.putExtra(StringDecoder.decode(-93686280391763L), StringDecoder.decode(-93626150849619L));
                context.sendBroadcast(tintent);
            }
        } else if (Objects.equals(intent.getAction(), StringDecoder.decode(-94352000322643L))) {

            try {
                // An intent without extras is dropped before any field is touched, so dataReceived
                // keeps its old value.
                if (intent.getExtras() == null) return;

                // The three checks below only log; none of them stops the processing that follows.
                String sensorBundle = intent.getStringExtra(StringDecoder.decode(-94540978883667L));
                if (Objects.equals(sensorBundle, StringDecoder.decode(-94450784570451L))) {
                    Log.i(StringDecoder.decode(-94485144308819L), StringDecoder.decode(-94141546925139L) + intent.getStringExtra(StringDecoder.decode(-94051352611923L)));
                }

                if (Objects.equals(sensorBundle, StringDecoder.decode(-94223151303763L))) {
                    Log.i(StringDecoder.decode(-94253216074835L), StringDecoder.decode(-94184496598099L) + intent.getStringExtra(StringDecoder.decode(-92749977521235L)));
                }

                if (Objects.equals(sensorBundle, StringDecoder.decode(-92659783208019L))) {
                    Log.i(StringDecoder.decode(-92848761769043L), StringDecoder.decode(-92780042292307L));
                }


                // Without the message extra the method returns before dataReceived is set.
                if (!intent.hasExtra(StringDecoder.decode(-92440739875923L))) {
                    return;
                }
                dataReceived = true;
                String message = intent.getStringExtra(StringDecoder.decode(-92440739875923L));
                // A null message, or one equal to the constant, is skipped after dataReceived has
                // already been set to true.
                if (message == null) return;
                if (message.equals(StringDecoder.decode(-92363430464595L))) return;


                // Malformed JSON or a missing array key throws JSONException, which the catch at
                // the end prints, so nothing is broadcast for that intent.
                JSONObject listOfSensorValues = new JSONObject(message);
                JSONArray sensorArray = listOfSensorValues.getJSONArray(StringDecoder.decode(-92384905301075L));

                // Both arrays have one slot per array entry and are filled at the same index i, so
                // sensors[i] and actualValues[i] always describe the same entry.
                String[] actualValues = new String[sensorArray.length()];
                String[] sensors = new String[sensorArray.length()];

                JSONObject sensor;
                // A single intent collects the values of every entry and is broadcast once, after
                // the loop.
                Intent tintent = new Intent(StringDecoder.decode(-92419265039443L));
                // An empty array sends nothing.
                if (sensorArray.length() > 0) {
                    int i = 0;
                    while (i <= sensorArray.length() - 1) {
                        sensor = sensorArray.getJSONObject(i);
                        sensors[i] = sensor.getString(StringDecoder.decode(-93282553465939L));
                        actualValues[i] =  sensor.getString(StringDecoder.decode(-93286848433235L));

                        // Each value is stored under its sensor's own name; if two entries share a
                        // name, the later value replaces the earlier one.
                        tintent.putExtra(sensor.getString(StringDecoder.decode(-93282553465939L)), sensor.getString(StringDecoder.decode(-93286848433235L)));

                        // Names are uppercased before the substring tests, so their case does not
                        // matter; the constants are used as given, except in the two tests that
                        // uppercase them as well. A name can match several groups, and its value
                        // is then copied under each group's key; a later entry that matches the
                        // same group overwrites the earlier copy.
                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-93222423923795L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-93415697452115L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-93325503138899L))) {
                            tintent.putExtra(StringDecoder.decode(-92990495689811L), actualValues[i]);
                            // the value may be an integer or a decimal number; -500 marks an unreadable value
                            try {
                                // Integer parsing is tried first. A decimal such as "12.7" fails
                                // there, is parsed as a double and cast to int, which drops the
                                // fraction toward zero: it gives 12, and "-3.9" gives -3.
                                IbusCommandHandler.counterTwo = Integer.parseInt(actualValues[i]);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                try {
                                    IbusCommandHandler.counterTwo = (int) Double.parseDouble(actualValues[i]);
                                }
                                catch (Exception exception) {
                                    exception.printStackTrace();
                                    IbusCommandHandler.counterTwo = -500;
                                }
                            }
                        }

                        // The remaining tests follow the same pattern: any of the listed
                        // substrings copies the value under one fixed key, without touching
                        // counterTwo.
                        if ((sensors[i].toUpperCase().contains(StringDecoder.decode(-93029150395475L))) || sensors[i].toUpperCase().contains(StringDecoder.decode(-92951840984147L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-93136524577875L))) {
                            tintent.putExtra(StringDecoder.decode(-93076395035731L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-93102164839507L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96035627502675L))) {
                            tintent.putExtra(StringDecoder.decode(-95979792927827L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-96173066456147L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96082872142931L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96108641946707L))) {
                            tintent.putExtra(StringDecoder.decode(-95756454628435L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95670555282515L).toUpperCase()) || sensors[i].toUpperCase().contains(StringDecoder.decode(-95704915020883L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-95885303647315L))) {
                            tintent.putExtra(StringDecoder.decode(-95807994235987L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95842353974355L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96551023578195L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96486599068755L))) {
                            tintent.putExtra(StringDecoder.decode(-96546728610899L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-96709937368147L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96740002139219L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96645512858707L))) {
                            tintent.putExtra(StringDecoder.decode(-96679872597075L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-96319095344211L).toUpperCase()) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96211721161811L))) {
                            tintent.putExtra(StringDecoder.decode(-96422174559315L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-96452239330387L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-96344865147987L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-94927525940307L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-94841626594387L))) {
                            tintent.putExtra(StringDecoder.decode(-94888871234643L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95099324632147L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-95000540384339L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-94631173196883L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-94588223523923L))) {
                            tintent.putExtra(StringDecoder.decode(-94790086986835L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-94704187640915L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-94729957444691L)) || sensors[i].toUpperCase().contains(StringDecoder.decode(-95498756590675L))) {
                            tintent.putExtra(StringDecoder.decode(-95404267310163L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95593245871187L))) {
                            tintent.putExtra(StringDecoder.decode(-95533116329043L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95584655936595L))) {
                            tintent.putExtra(StringDecoder.decode(-95176634043475L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95215288749139L))) {
                            tintent.putExtra(StringDecoder.decode(-95150864239699L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-95331252866131L))) {
                            tintent.putExtra(StringDecoder.decode(-95271123323987L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45428027853907L))) {
                            tintent.putExtra(StringDecoder.decode(-45475272494163L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45372193279059L))) {
                            tintent.putExtra(StringDecoder.decode(-45595531578451L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45513927199827L))) {
                            tintent.putExtra(StringDecoder.decode(-45187509685331L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45123085175891L))) {
                            tintent.putExtra(StringDecoder.decode(-45324948638803L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45260524129363L))) {
                            tintent.putExtra(StringDecoder.decode(-45281998965843L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45990668569683L))) {
                            tintent.putExtra(StringDecoder.decode(-46025028308051L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45969193733203L))) {
                            tintent.putExtra(StringDecoder.decode(-46153877326931L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-46059388046419L))) {
                            tintent.putExtra(StringDecoder.decode(-45728675564627L), actualValues[i]);
                        }

                        if (sensors[i].toUpperCase().contains(StringDecoder.decode(-45634186284115L))) {
                            tintent.putExtra(StringDecoder.decode(-45836049747027L), actualValues[i]);
                        }

                        i++;
                    }
                    // Non-null once any extra has been put, and every loop pass puts one before
                    // the group tests.
                    if (tintent.getExtras() != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(tintent);
                    }
                }
            } catch (JSONException ex) {ex.printStackTrace();} catch (NullPointerException ex) {ex.printStackTrace();}
        }
    }



}
