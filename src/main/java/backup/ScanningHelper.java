package backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import xmlsettings.SettingsXmlImporter;

/**
 * Saves the app's settings (its default shared preferences) to a file and reads them back, in the
 * XML form that SettingsXmlImporter reads (ListFileActivity's settings import): one "entry" a
 * setting, the key in its attribute, the value as its text. The importer restores every value as
 * text, so only the text settings are saved.
 */
public class ScanningHelper {

    private final Context context;
    private final SharedPreferences prefs;

    public ScanningHelper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Writes the settings to file; false when the file can't be written. */
    public boolean exportTo(File file) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "I-Bus_App_Settings");
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    xml.startTag(null, "entry").attribute(null, "do84BxL1nR", entry.getKey());
                    xml.text((String) entry.getValue()).endTag(null, "entry");
                }
            }
            xml.endTag(null, "I-Bus_App_Settings");
            xml.endDocument();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores every setting found in file over the current ones; settings the file lacks are kept.
     * False when the file can't be read.
     */
    public boolean importFrom(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            new SettingsXmlImporter(context).importSettings(parser);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
