package com.e39.ak.e39ibus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import strings.StringDecoder;

/**
 * Nothing in the app calls DiagnosticLogWriter (README): its own rules. The storage states it
 * compares are the host's, which reports them as the (hidden) names the code asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticLogWriterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readOnlyStorageIsAvailableButGetsNoDump() {
        DiagnosticLogWriter writer = new DiagnosticLogWriter(app);
        ShadowEnvironment.setExternalStorageState(StringDecoder.decode(-101146638584915L));
        assertTrue(writer.isStorageAvailable());
        assertFalse(writer.isStorageWritable());
        writer.dumpDebugLog();
        File folder = app.getExternalFilesDir(null);
        assertArrayEquals(new String[0], folder == null || folder.list() == null ? new String[0] : folder.list());

        ShadowEnvironment.setExternalStorageState(StringDecoder.decode(-100940480154707L));
        assertTrue(writer.isStorageWritable());
        ShadowEnvironment.setExternalStorageState("removed");
        assertFalse(writer.isStorageAvailable());
    }
}
