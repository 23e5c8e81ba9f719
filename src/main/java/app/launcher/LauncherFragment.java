/*
 * Builds a grid of installed launcher apps when its view is created. It queries the package
 * manager for main/launcher activities, wraps each in an AppInfo, sorts them by label and binds
 * them through AppListAdapter. It then offsets the view below the tab bar. A static flag records
 * whether the fragment is between onResume and onPause.
 */
package app.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.adapter.AppListAdapter;

import com.e39.ak.e39ibus.app.IbusControlFragment;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LauncherFragment extends Fragment
{
    AppListAdapter adapter;
    GridView gridView;
    /**
     * Shared by all instances and set by the lifecycle callbacks below; it is true only between
     * onResume and onPause.
     */
    static public boolean resumed = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate your fragment layout file
        View view = inflater.inflate(R.layout.launcher_content, container, false);
        gridView = view.findViewById(R.id.gridView);
        ArrayList<AppInfo> apps = null;
        try {
            apps = new ArrayList<>();
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager manager = getContext().getPackageManager();
            List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

            // Each matching activity adds one entry, so a package with several launcher activities
            // appears more than once.
            for (ResolveInfo ai : availableActivities) {
                AppInfo app = new AppInfo();
                app.packageName = ai.activityInfo.packageName;
                app.label = String.valueOf(ai.loadLabel(manager));
                app.icon = ai.loadIcon(manager);
                apps.add(app);
            }
            // Ordering uses String.compareTo, which is case-sensitive: for example "Zoom" sorts
            // before "camera" because uppercase letters have lower code points.
            Collections.sort(apps, new Comparator<AppInfo>() {
                public int compare(AppInfo o1, AppInfo o2) {
                    return o1.label.compareTo(o2.label);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.e("list", String.valueOf(apps.size()));

        try {
            adapter = new AppListAdapter(getActivity(), R.layout.grid_view_item,apps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridView.setAdapter(adapter);

        // The top margin equals the tab bar height, so the grid starts below it.
        IbusControlFragment.setMargins2(view, 0, MainTabsFragment.tabHeight, 0, 0);
        return view;
    }
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
