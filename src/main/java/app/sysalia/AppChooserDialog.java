/*
 * Shows a single-choice dialog of installed apps loaded by AppLoadTask and sorted by label,
 * marking the app already saved for a numbered slot. When a row is tapped, that app's package name
 * is saved to the default shared preferences under a key derived from the slot. show runs
 * loadApps, setupList and bindItemClick in that order: the list must be loaded before the adapter
 * is built, and the list view must be found before the click listener is bound. Slots 1 and 2 use
 * string-resource keys; any other number uses "AppSelection" plus the slot minus 2, so slot 5
 * writes "AppSelection3" and slot 0 writes "AppSelection-2".
 */
package app.sysalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import app.launcher.AppInfo;
import app.launcher.AppLoadTask;
import com.e39.ak.e39ibus.app.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class AppChooserDialog {
    ListView listView;
    Activity activity;
    /**
     * Filled by loadApps, then sorted and given extra leading entries in setupList. getView and
     * the click listener both index it by list position, so its order must match the adapter's.
     */
    private List apps;

    public AppChooserDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes under the same key rule that getView reads. Choosing the "none" entry stores an empty
     * package name, which equals the default read in getView, so that row shows checked while
     * nothing is saved.
     */
    private void bindItemClick(final AlertDialog alertDialog, final int checkbox) {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppChooserDialog.this.activity.getApplicationContext());
                switch (checkbox) {
                    case 1:
                        sharedPreferences.edit().putString(AppChooserDialog.this.activity.getString(R.string.saveViaAmpedSpotify),((AppInfo) AppChooserDialog.this.apps.get(position)).packageName).apply();
                        break;
                    case 2:
                        sharedPreferences.edit().putString(AppChooserDialog.this.activity.getString(R.string.saveViaButtonSpotify),((AppInfo) AppChooserDialog.this.apps.get(position)).packageName).apply();
                        break;
                    default:
                        sharedPreferences.edit().putString("AppSelection"+String.valueOf(checkbox - 2),((AppInfo) AppChooserDialog.this.apps.get(position)).packageName).apply();
                        break;
                }
                alertDialog.dismiss();
            }
        });
    }

    private void loadApps() {
        try {
            // execute(...).get() blocks the calling thread until the load finishes. If it throws,
            // apps keeps its old value, null on first use, and the sort in setupList then throws
            // into the silent catch in show.
            this.apps = (List) new AppLoadTask(this.activity).execute(new Void[0]).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupList(View view, final int checkbox) {
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter is given this same list object, so the sort and insertions made below,
        // before setAdapter, appear in it.
        ArrayAdapter<AppInfo> arrayAdapter = new ArrayAdapter<AppInfo>(this.activity, R.layout.row, this.apps) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = AppChooserDialog.this.activity.getLayoutInflater().inflate(R.layout.row, null);
                }
                ((ImageView) convertView.findViewById(2131296470)).setImageDrawable(((AppInfo) AppChooserDialog.this.apps.get(position)).icon);
                CheckedTextView appName = (CheckedTextView) convertView.findViewById(R.id.autoCompleteTextView1);

                // Re-reads the saved package for the slot each time a row is bound, using the same
                // key choice as the click handler.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppChooserDialog.this.activity.getApplicationContext());
                String selectedApp = "";
                if (checkbox == 1) {
                    selectedApp = sharedPreferences.getString(AppChooserDialog.this.activity.getString(R.string.saveViaAmpedSpotify),"");
                } else if (checkbox == 2) {
                    selectedApp = sharedPreferences.getString(AppChooserDialog.this.activity.getString(R.string.saveViaButtonSpotify),"");
                } else {
                    selectedApp = sharedPreferences.getString("AppSelection"+String.valueOf(checkbox - 2),"");
                }
                // Compares the adapter's item at this position with the saved package. On a match
                // it checks the row and scrolls the list to it.
                if (AppChooserDialog.this.listView.getAdapter() != null) {
                    if (Objects.equals(((AppInfo) AppChooserDialog.this.listView.getAdapter().getItem(position)).packageName, selectedApp)) {
                        appName.setChecked(true);
                        AppChooserDialog.this.listView.setSelection(position);
                    } else {
                        appName.setChecked(false);
                    }
                }
                appName.setText(((AppInfo) AppChooserDialog.this.apps.get(position)).label);
                return convertView;
            }
        };

        // Sorts by the labels' own compareTo before the extra entries are inserted, so those
        // entries stay at the top.
        Collections.sort(this.apps, new Comparator<AppInfo>() {
            public int compareByLabel(AppInfo a, AppInfo b) {
                return a.label.compareTo(b.label);
            }

            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                return compareByLabel(o1, o2);
            }
        });

        // Slots above 2 get two leading entries whose package name and label are the same string
        // resource. Choosing one saves that string instead of a real package.
        if (checkbox > 2) {
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = this.activity.getString(R.string.phoneCall);
            appInfo.label = this.activity.getString(R.string.phoneCall);
            appInfo.icon = this.activity.getResources().getDrawable(android.R.drawable.ic_dialog_dialer);
            this.apps.add(0, appInfo);

            AppInfo appInfo2 = new AppInfo();
            appInfo2.packageName = this.activity.getString(R.string.pinSymbol);
            appInfo2.label = this.activity.getString(R.string.pinSymbol);
            appInfo2.icon = this.activity.getResources().getDrawable(android.R.drawable.checkbox_off_background);
            this.apps.add(1, appInfo2);
        } else {
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = "";
            appInfo.label = this.activity.getString(R.string.cNoneItem);
            appInfo.icon = this.activity.getResources().getDrawable(android.R.drawable.ic_notification_clear_all);
            this.apps.add(0, appInfo);
        }
        this.listView.setAdapter(arrayAdapter);
    }

    /**
     * Any exception here means no dialog appears and nothing is logged.
     */
    public void show(int checkbox) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            View inflate = LayoutInflater.from(this.activity).inflate(R.layout.dialog_list, null);

            loadApps();
            setupList(inflate, checkbox);
            bindItemClick(alertDialog, checkbox);

            alertDialog.setView(inflate);
            alertDialog.show();
        } catch (Exception e) {
        }
    }
}
