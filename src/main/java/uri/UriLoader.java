/*
 * Produces a list of URIs from a context and ACRA configuration.
 */
package uri;

import android.content.Context;

import java.util.List;

import org.acra.config.CoreConfiguration;

public interface UriLoader {
    List loadUris(Context context, CoreConfiguration configuration);
}
