/*
 * Imports app settings from an XML document into default shared preferences. importSettings
 * collects the text of each entry element inside I-Bus_App_Settings into a map keyed by the
 * entry's first attribute value, then hands the map to restorePreferences, which writes each value
 * with the putter matching its class. Preferences whose keys are absent from the document keep
 * their current values.
 */
package xmlsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsXmlImporter {

    SharedPreferences prefs;

    public SettingsXmlImporter(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Values whose class is not String, Integer or Boolean are skipped; each write is applied on
     * its own.
     */
    void restorePreferences(Map target) {
        Set<Map.Entry<String, ?>> set = target.entrySet();

        for (Map.Entry<String, ?> entry : set) {
            if (entry.getValue().getClass().equals(String.class)) {
                System.out.println("String " + entry.getKey() + ", " + entry.getValue().toString());
                prefs.edit().putString(entry.getKey(), entry.getValue().toString()).apply();
            } else if (entry.getValue().getClass().equals(Integer.class)) {
                System.out.println("Integer " + entry.getKey() + ", " + entry.getValue().toString());
                prefs.edit().putInt(entry.getKey(), Integer.parseInt(entry.getValue().toString())).apply();
            } else if (entry.getValue().getClass().equals(Boolean.class)) {
                System.out.println("Boolean " + entry.getKey() + ", " + entry.getValue().toString());
                prefs.edit().putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue().toString())).apply();
            }
        }
    }

    public void importSettings(XmlPullParser parser) throws IOException, XmlPullParserException {

        String next = "";
        int eventType = parser.getEventType();
        boolean inSettings = false;
        boolean inEntry = false;
        Map map;
        String key = "";
        map = prefs.getAll();

        System.out.println(map.toString());
        // Clearing leaves only document entries in the map, so only those keys are rewritten.
        map.clear();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

                case XmlPullParser.START_TAG:
                    next = parser.getName();

                    switch (next) {
                        case "I-Bus_App_Settings":
                            inSettings = true;

                            break;

                        case "entry":
                            // Only entries whose first attribute has the expected name are read,
                            // and that attribute's value becomes the preference key.
                            if (parser.getAttributeCount() > 0)
                                if (Objects.equals(parser.getAttributeName(0), "do84BxL1nR")) {
                                    inEntry = true;
                                    key = parser.getAttributeValue(0);
                                    System.out.println(key);
                                }
                            break;

                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (Objects.equals(parser.getName(), "entry")) {
                        // Closing the entry stops text after it from being stored under the same
                        // key.
                        inEntry = false;
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (inSettings && inEntry) {
                        // Every value is parser text, so restorePreferences stores each with
                        // putString; a repeated key keeps the last text.
                        map.put(key, parser.getText());
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:
                    System.out.println("Start document");
                    break;
            }

            eventType = parser.next();

            next = parser.getName();

        }

        restorePreferences(map);
        System.out.println(map.toString());

    }
}
