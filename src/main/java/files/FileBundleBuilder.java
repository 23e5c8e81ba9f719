package files;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Puts a report text into a file in the app's files folder, ready to be attached to a log upload.
 */
public class FileBundleBuilder {
    private final Activity activity;
    private String text = "";

    public FileBundleBuilder(Activity activity) {
        this.activity = activity;
    }

    public FileBundleBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public File writeFile() throws IOException {
        File file = new File(activity.getFilesDir(), "diagnostic_log.txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
        return file;
    }
}
