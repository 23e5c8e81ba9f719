/*
 * Reads page configuration XML into default shared preferences, each method walking its
 * XmlPullParser from the current event to the end of the document. findIncludeFilename and
 * readPageList pull filename attributes out of include tags, the first returning one name inside
 * configuration and the second the whole list up to the closing pages tag. readStrings takes one
 * page's name plus its job keys and display texts per language, stores them as
 * semicolon-terminated strings keyed by page name, and appends the page name to the DeepOBDPages
 * list. Parse errors are caught and printed, so callers get an empty result or partly written
 * preferences rather than an exception.
 */
package xmlsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

public class PageXmlReader {

    SharedPreferences prefs;

    public PageXmlReader(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Returns the first attribute value of the first include tag met inside configuration,
     * provided that attribute is named filename; includes outside configuration or with another
     * first attribute are ignored. Returns an empty string when none is found or parsing fails.
     */
    public String findIncludeFilename(XmlPullParser parser) {

        boolean inPages = false;
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        System.out.println("Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                                case "configuration":
                                    inPages = true;
                                    break;
                                case "include":
                                    if(parser.getAttributeCount()>0)
                                    if (inPages  && Objects.equals(parser.getAttributeName(0), "filename")) {
                                        return parser.getAttributeValue(0);
                                    }
                                    break;
                            }

                        break;

                    case XmlPullParser.END_TAG:
                        if (Objects.equals(parser.getName(), "configuration")) {

                            inPages = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";


    }

    /**
     * Collects include filenames and returns them at the first closing pages tag; if the document
     * ends without one, or parsing fails, the gathered list is dropped and an empty array comes
     * back.
     */
    public String[] readPageList(XmlPullParser parser) {

        // Starting true means include tags before any pages tag are counted too.
        boolean inPages = true;
        try {
            int eventType = parser.getEventType();
            ArrayList<String> pageslist = new ArrayList<String>();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for text events, but the switch on name runs only for start
                // tags, where it is set.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        switch (name) {
                            case "pages":
                                inPages = true;
                                break;
                            case "include":
                                if(parser.getAttributeCount()>0)
                                if (inPages  && Objects.equals(parser.getAttributeName(0), "filename")) {
                                    // The check is case-sensitive and matches Errors anywhere in
                                    // the value.
                                    if (!parser.getAttributeValue(0).contains("Errors"))
                                        pageslist.add(parser.getAttributeValue(0));
                                }
                                break;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (Objects.equals(parser.getName(), "pages")) {
                            String pages[] = new String[pageslist.size()];
                            for (int i = 0; i < pageslist.size(); i++) {
                                pages[i] = pageslist.get(i);
                            }

                            return pages;
                        }
                        if (Objects.equals(parser.getName(), "pages")) {

                            inPages = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[]{};

    }

    /**
     * The page name is fixed once, by the first page tag's name attribute or by the text of a
     * !PAGE_NAME string, and prefixes every key written; each strings block writes name_Jobs and
     * name_Names, or with a lang attribute name_Jobs_lang and name_Names_lang.
     */
    public void readStrings(XmlPullParser parser) {

        String next = "";
        boolean inString = false, inStrings = false;
        int stringsCount = 0;
        boolean newPage = false;
        String name = "";
        // jobs builds the list for the current block; pagesStrings is reused, first for the
        // DeepOBDPages list and then for the display names.
        String jobs = "", pagesStrings = "";
        String language = "";
        // Parallel lists: the n-th job key pairs with the n-th display text.
        ArrayList<String> curJobs = new ArrayList<String>();
        ArrayList<String> curNames = new ArrayList<String> ();
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        next = parser.getName();

                        switch (next) {
                            case "page":
                                // the first page "name" attribute becomes the page name
                                if (parser.getAttributeCount()>0 && Objects.equals(parser.getAttributeName(0), "name") && name.equals("")) {
                                    // The placeholder !PAGE_NAME leaves name empty so a later
                                    // !PAGE_NAME string can supply it.
                                    if (!parser.getAttributeValue(0).equals("!PAGE_NAME")) {
                                        name = parser.getAttributeValue(0);


                                        // Adds a separator only when the list already has entries,
                                        // so "A" plus page B gives "A;B".
                                        pagesStrings = prefs.getString("DeepOBDPages", "");

                                        if (!pagesStrings.equals(""))
                                            pagesStrings += ";";
                                        prefs.edit().putString("DeepOBDPages", pagesStrings + name).apply();
                                    }
                                }
                                break;
                            case "strings":
                                stringsCount++;
                                System.out.println(stringsCount + " " + parser.getAttributeCount());
                                if (parser.getAttributeCount()>0) {
                                    // A strings tag whose first attribute is not lang never sets
                                    // inStrings, so its strings are ignored; the keys are emptied
                                    // here, so they stay empty if parsing fails inside the block.
                                    if (Objects.equals(parser.getAttributeName(0), "lang")) {
                                        language = parser.getAttributeValue(0);

                                        Log.e("language", language);
                                        prefs.edit().putString(name + "_Jobs_" + parser.getAttributeValue(0), "").apply();
                                        prefs.edit().putString(name + "_Names_" + parser.getAttributeValue(0), "").apply();
                                        inStrings = true;
                                    }
                                }
                                else{
                                    prefs.edit().putString(name + "_Jobs", "").apply();
                                    prefs.edit().putString(name + "_Names", "").apply();

                                    language = "";
                                    inStrings = true;
                                }

                                prefs.getInt("OBDNumber", 0);

                                break;
                            case "string":
                                // collect the job keys of the current strings block

                                if (inStrings){

                                    // A !PAGE_NAME string arms newPage only while no name is
                                    // known, so its text becomes the page name.
                                    if (Objects.equals(parser.getAttributeValue(0), "!PAGE_NAME")) {
                                        if(name.equals(""))
                                            newPage = true;
                                        Log.e("pagename",  "!PAGE_NAME");
                                    }

                                    else if(!Objects.equals(parser.getAttributeValue(0), name)){
                                        curJobs.add(parser.getAttributeValue(0));
                                        System.out.println(parser.getAttributeValue(0));
                                        newPage =false;
                                        inString = true;
                                    }
                                }
                                break;
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        if (Objects.equals(parser.getName(), "strings")) {
                            if (inStrings) {

                                pagesStrings = "";
                                // Joins with trailing separators, so jobs A and B with texts x and
                                // y give "A;B;" and "x;y;". If fewer texts than jobs were
                                // collected, get throws and the outer catch ends the parse.
                                for (int n = 0; n < curJobs.size(); n++) {
                                    jobs += curJobs.get(n) + ";";
                                    pagesStrings += curNames.get(n) + ";";
                                    Log.e(curJobs.get(n),curNames.get(n));
                                }
                                // Clearing keeps the next block, such as another language, from
                                // inheriting these entries.
                                curJobs.clear();
                                curNames.clear();
                                if(language.equals("")) {
                                    Log.e(name , jobs);
                                    prefs.edit().putString(name + "_Jobs", jobs).apply();
                                    jobs = "";
                                    prefs.edit().putString(name + "_Names", pagesStrings).apply();
                                    pagesStrings = "";
                                }
                                else {
                                    Log.e(name , language);
                                    prefs.edit().putString(name + "_Jobs_" + language, jobs).apply();
                                    jobs = "";
                                    prefs.edit().putString(name + "_Names_" + language, pagesStrings).apply();
                                    pagesStrings = "";
                                }
                            }
                            inStrings = false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only the first text event after a job string is taken, because inString
                        // is cleared below on every text event.
                        if (inStrings && inString) {
                            System.out.println(parser.getText());
                            curNames.add(parser.getText());
                        }
                        // A !PAGE_NAME string whose body is Engine makes Engine the key prefix,
                        // and it is appended to DeepOBDPages with the same separator rule as
                        // above.
                        if(newPage && name.equals("")) {
                            name = parser.getText();
                            Log.e("pagename", name+" name");
                            pagesStrings = prefs.getString("DeepOBDPages", "");
                            if(!pagesStrings.equals(""))
                                pagesStrings += ";";
                            prefs.edit().putString("DeepOBDPages",pagesStrings + name ).apply();
                            newPage= false;
                        }
                        inString = false;
                        break;

                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            Log.e("Parsing failed", "Error");
            e.printStackTrace();
        }

    }
}
