package app.sysalia;

import android.net.Uri;

/**
 * Implementations receive the Uri that was chosen.
 */
public interface UriCallback {
    void onUriSelected(Uri uri);
}
