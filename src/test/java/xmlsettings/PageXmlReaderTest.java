package xmlsettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class PageXmlReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static XmlPullParser parse(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /** A Deep OBD configuration: the config names the pages file, which lists the page files. */
    @Test
    public void readsDeepObdPagesIntoThePreferences() throws Exception {
        PageXmlReader reader = new PageXmlReader(context);
        assertEquals("pages.ccpages", reader.findIncludeFilename(parse(
                "<fragment><configuration><include filename=\"pages.ccpages\"/></configuration></fragment>")));
        assertArrayEquals(new String[]{"Motor.ccpage", "Info.ccpage"}, reader.readPageList(parse(
                "<fragment><pages><include filename=\"Motor.ccpage\"/><include filename=\"Errors.ccpage\"/>"
                        + "<include filename=\"Info.ccpage\"/></pages></fragment>")));

        reader.readStrings(parse("<fragment><page name=\"Motor\"><strings>"
                + "<string name=\"STAT_OEL\">Oil</string><string name=\"STAT_KUEHL\">Coolant</string>"
                + "</strings><strings lang=\"de\"><string name=\"STAT_OEL\">Oel</string></strings></page></fragment>"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("Motor", prefs.getString("DeepOBDPages", null));
        assertEquals("STAT_OEL;STAT_KUEHL;", prefs.getString("Motor_Jobs", null));
        assertEquals("Oil;Coolant;", prefs.getString("Motor_Names", null));
        assertEquals("Oel;", prefs.getString("Motor_Names_de", null));
    }
}
