/*
 * Imports light sequences from an XML stream into preset storage through PresetFragment.
 * readLightSequences first builds, for every language the app lists, the localized light names
 * with spaces turned to underscores, then walks the parser's events. Start tags set flags that
 * decide which text events are read; a lights text is matched against the name lists to fill a row
 * of 23 on/off flags, and a timer text fills the slot for the current sequence. On each closing
 * lightlist tag the count, flags and timers are saved under slot 10 and
 * PresetFragment.importPending is raised.
 */
package xmlsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.PresetFragment;
import com.e39.ak.e39ibus.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import strings.StringDecoder;

public class LightXmlReader {

    SharedPreferences prefs;
    Context context;
    /**
     * One array per app language; indexes 1 to 23 are matched against lights text, so each
     * localized lights_array needs at least 24 entries.
     */
    ArrayList<String[]> lightNames;
    /**
     * Rows are indexed by the sequenz position attribute: up to 100 sequences of 23 lights each.
     */
    boolean lightStates[][];
    /**
     * With 100 slots, the timer of a 100th sequence falls outside the array and is dropped by the
     * catch in the text branch.
     */
    int timers[];

    public LightXmlReader(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;

    }

    public void readLightSequences(XmlPullParser parser) throws IOException, XmlPullParserException {

        String[] languages = context.getResources().getStringArray(R.array.languages);

        lightNames = new ArrayList<String[]>();

        for (int l = 0; l < languages.length; l++) {
            Resources res = MainActivity.getLocalizedResources(context, new Locale(languages[l]));
            String[] list = res.getStringArray(R.array.lights_array);
            // Starts at 1, so the first entry keeps its spaces while the rest are compared in
            // underscore form.
            for (int i = 1; i < list.length; i++) {
                list[i] = list[i].replaceAll(" ","_");
            }

            lightNames.add(list);

        }

        // Replaced on each call, so states and timers from an earlier import do not carry over.
        lightStates = new boolean[100][23];
        timers = new int[100];

        String timer = "";

        int eventType = parser.getEventType();
        boolean inLights = false;
        boolean inTimer = false;
        boolean inSeq = false;
        // Row to fill for the current sequence; keeps its previous value when a sequenz tag lacks
        // a leading position attribute.
        int lightlist = 0;
        // Holds the latest start tag name, so text after a closing tag still sees the tag before
        // it; inLights and inTimer stop that trailing text from being read a second time.
        String next = "";
        int size = 0;

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

                case XmlPullParser.START_TAG:
                    next = parser.getName();

                    System.out.println("next tag " + next);

                    switch (next) {
                        case "lightlist":
                            inSeq = true;
                            break;

                        case "sequenz":
                            if (parser.getAttributeCount() > 0)
                                if (Objects.equals(parser.getAttributeName(0), "position"))
                                    lightlist = Integer.valueOf(parser.getAttributeValue(0));
                            // A sequence without a timer still advances size, leaving its timer
                            // slot at 0.
                            size += 1;
                            inLights = true;
                            inTimer = true;

                            break;
                        case "timer":

                            break;
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (Objects.equals(parser.getName(), "lightlist")) {

                        // Stores the sequence count under a key made of two decoded fragments
                        // around slot number 10.
                        prefs.edit().putInt(StringDecoder.decode(-251165551266899L) + String.valueOf(10) + StringDecoder.decode(-250701694798931L), size).apply();

                        // Row i pairs with timer i+1, so rows and timers line up only when
                        // positions run from 0 in document order.
                        for (int i = 0; i < size; i++) {
                            PresetFragment.saveFlags(lightStates[i], i, 10);
                            System.out.println(Arrays.toString(lightStates[i]));
                            // timers are stored by sequence count, starting at 1
                            PresetFragment.saveValue(timers[i+1], 10, i);
                            System.out.println(timers[i]);
                        }
                        System.out.println(Arrays.toString(timers));
                        PresetFragment.importPending = true;
                        inSeq = false;
                        size = 0;
                    }
                    break;

                case XmlPullParser.TEXT:
                    try {
                        if (inSeq) {

                            if (inLights && Objects.equals(next, "lights")) {



                                // Tries each language in order and stops after the first whose
                                // names appear; each try overwrites the row, so with no match the
                                // row ends all false. contains is a substring test, so a name
                                // inside a longer listed name also matches.
                                for (String[] lightSet : lightNames) {
                                    boolean wrongLang = false;
                                    for (int i = 0; i < 23; i++) {

                                        if(parser.getText().contains(lightSet[i+1]))
                                            wrongLang = true;
                                        lightStates[lightlist][i] = parser.getText().contains(lightSet[i + 1]);
                                        System.out.println(parser.getText() + " = " + lightSet[i + 1]);
                                    }
                                    if(wrongLang)
                                        break;
                                }
                                inLights = false;
                            }
                            if (Objects.equals(next, "timer")) {
                                if (inTimer) {
                                    timer = parser.getText();
                                    try {
                                        // Divides by 100, so 1500 stores 15; non-integer text
                                        // leaves the slot unchanged.
                                        timers[size] = Integer.parseInt(timer) / 100;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    inTimer = false;

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:
                    System.out.println("Start document");
                    break;

            }

            eventType = parser.next();
            parser.getName();

        }

    }
}
