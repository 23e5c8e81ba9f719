package tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.e39.ak.e39ibus.app.R;

import java.io.File;

import backup.ScanningHelper;

/**
 * Backs the settings up in the background into the app's own external files folder, then tells
 * the outcome with a toast.
 */
public class SettingsTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public SettingsTask(Activity activity) {
        context = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        return new ScanningHelper(context).exportTo(new File(dir, "settings.xml"));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Toast.makeText(context, context.getString(success ? R.string.exportSuccess : R.string.exportFail),
                Toast.LENGTH_SHORT).show();
    }
}
