/*
 * Queries the package manager off the UI thread for every activity in the launcher category and
 * turns each match into an AppInfo with package name, label and icon. doInBackground builds the
 * list, and onPostExecute hands it on through deliverResult.
 */
package app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppInfo>>
{
    PackageManager packageManager;
    ArrayList<AppInfo> apps;

    /**
     * Only the package manager is kept, taken from the activity when the task is created.
     */
    public AppLoadTask(Activity activity)
    {
        packageManager = activity.getPackageManager();
    }

    private void loadApps()
    {
        apps = new ArrayList<AppInfo>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
        for(ResolveInfo ri : availableActivities)
        {
            AppInfo app = new AppInfo();
            app.packageName = ri.activityInfo.packageName;
            app.label = ri.loadLabel(packageManager).toString();
            app.icon = ri.loadIcon(packageManager);
            apps.add(app);
        }
    }

    @Override
    protected ArrayList<AppInfo> doInBackground(Void... uns)
    {
        loadApps();
        return apps;
    }

    /**
     * Calls the base class onPostExecute directly, because calling the override here would recurse
     * back into this method.
     */
    protected void deliverResult(ArrayList<AppInfo> result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfo> result)
    {
        deliverResult(result);
    }
}
