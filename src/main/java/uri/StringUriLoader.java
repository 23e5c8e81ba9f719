/*
 * Turns the attachment URI strings of an ACRA CoreConfiguration into a list of parsed Uri objects,
 * in their original order. A string that fails to parse is logged through ACRA and skipped. An
 * element that is not a String throws ClassCastException out of the method, since the cast sits
 * outside the try.
 */
package uri;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;

public final class StringUriLoader implements UriLoader {
    @Override
    public List loadUris(Context context, CoreConfiguration configuration) {
        Iterable uriStrings = (Iterable)configuration.getAttachmentUris();
        List destination = new ArrayList();
        Iterator iterator = uriStrings.iterator();

        // The outer loop runs only once: the inner loop drains the iterator and the return follows
        // it.
        while(true) {
            while(iterator.hasNext()) {
                Object element = iterator.next();
                String string = (String)element;
                Uri uri;
                try {
                    uri = Uri.parse(string);
                } catch (Exception e) {
                    ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + string, e);
                    uri = null;
                }

                if (uri != null) {
                    destination.add(uri);
                }
            }

            return destination;
        }
    }
}
