/*
 * Saves a string to a file as UTF-8, creating missing parent folders first; the activity passed to
 * the constructor is not kept.
 */
package app.io;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a text into a file, replacing what the file held.
 */
public class TextFileWriter {
    public TextFileWriter(Activity activity) {
    }

    public void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // The try-with-resources block flushes and closes the stream, also when write throws.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }
}
