/*
 * Key store factory for ACRA that reads a certificate of the given type from a file system path;
 * BaseKeyStoreFactory turns the stream into a key store.
 */
package app.keystore;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Objects;

import org.acra.ACRA;
import org.acra.security.BaseKeyStoreFactory;

public final class FileKeyStoreFactory extends BaseKeyStoreFactory {
    private final String filePath;

    public FileKeyStoreFactory(final String certificateType, final String filePath) {
        // A null certificate type fails here with NullPointerException, while a null path fails
        // only later, when the stream is opened.
        super(Objects.requireNonNull(certificateType));
        this.filePath = filePath;
    }

    @Override
    public InputStream getInputStream(final Context context) {
        try {
            return new FileInputStream(filePath);
        } catch (final FileNotFoundException e) {
            ACRA.log.e(
                    ACRA.LOG_TAG,
                    "Could not find File " + filePath, e);
            return null;
        }
    }
}
