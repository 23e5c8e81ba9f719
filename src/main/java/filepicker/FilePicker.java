package filepicker;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.sysalia.UriCallback;

/**
 * Lets the user pick a file through the system picker and hands its Uri to the callback. It
 * must be built while the fragment is created (before it starts), as the fragment registers the
 * picker result then. A cancelled pick calls nothing.
 */
public class FilePicker {
    ActivityResultLauncher<String> launcher;

    public FilePicker(Fragment fragment, final UriCallback callback) {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                if (uri != null) {
                    callback.onUriSelected(uri);
                }
            }
        });
    }

    public void open() {
        launcher.launch("*/*");
    }
}
