package uri;

import android.content.Context;

import java.util.List;

import v4.SourceConfiguration;

/**
 * Returns the URIs a configuration names, as a raw List.
 */
public interface UriLoader {
    List loadUris(Context context, SourceConfiguration configuration);
}
