/*
 * Shows live diagnostic values from broadcasts sent by a separate OBD app, laid out two per row in
 * a list, and lets the user move between configured pages. Page names and their job names and
 * labels come from shared preferences; loadPages rebuilds the job lookup lists on each resume, and
 * showObdData uses them to turn parsed broadcast data into labelled rows. The receiver is
 * registered in onResume and unregistered in onPause, so data only arrives while the fragment is
 * visible. Broadcast payloads are parsed off the UI thread by ObdParseTask, and the result is
 * rendered back on the UI thread.
 */
package app.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.sysalia.ObdRowAdapter;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.ListFileActivity;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment extends Fragment {
    ListView pageList;
    ObdRowAdapter adapter;
    Button storageButton, resetButton;
    ImageView prevPageView, nextPageView;
    TextView pageTitleView;
    GridView gridView;
    /**
     * Row maps shared by loadPages and showObdData; each map has the keys First to Fourth, holding
     * two name/value pairs that the adapter shows side by side.
     */
    private ArrayList rows;
    SharedPreferences prefs;
    /**
     * Parallel lists matched by index: a job name from the broadcast is looked up in jobNames, and
     * the label at the same index in jobLabels is shown for it.
     */
    ArrayList jobNames, jobLabels;

    /**
     * Runs parseObdData on a background thread and hands the result to showObdData on the UI
     * thread; a null result from bad or empty input leaves the display as it was.
     */
    private final class ObdParseTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... strings) {
            return parseInBackground(strings);
        }

        protected String[] parseInBackground(String... responseArr) {
            return parseObdData(responseArr[0]);
        }

        protected void deliverResult(String[] result) {
            super.onPostExecute(result);
            showObdData(result);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            deliverResult(strings);
        }
    }
    /**
     * Expects the three strings built by parseObdData: page name, comma-separated names and
     * comma-separated values, matched by position.
     */
    void showObdData(String[] obdData) {
        if (obdData == null) {
            return;
        }
        // Angle brackets are removed so the title matches the page names used in preferences, for
        // example "<Engine>" becomes "Engine", which the prev/next handlers compare against.
        currentPage = obdData[0].replace("<", "").replace(">", "");
        pageTitleView.setText(currentPage);
        // Both lists end with a comma, and String.split drops the trailing empty entry, so "a,b,"
        // gives two items.
        String[] obdNames = obdData[1].split(",");
        String[] obdValues = obdData[2].split(",");
        rows.clear();
        HashMap row = new HashMap();
        int shown = 0;
        // Stops at the shorter of the two arrays so a name is never read without a value.
        for (int i = 0; i < obdValues.length && i < obdNames.length; i++) {
            boolean match = false;
            int posI = 0;
            // No break, so if a job name is listed twice the label at the last matching index is
            // used.
            for (int k = 0; k < jobNames.size(); k++) {
                if (Objects.equals(obdNames[i], jobNames.get(k))) {
                    match = true;
                    posI =k;
                }
            }
            if (match) {
                String value = obdValues[i];
                String name = (String) jobLabels.get(posI);
                // A unit in brackets at the end of a label moves to the value: label "Speed [rpm]"
                // with value "2200" shows as "Speed" and "2200 rpm".
                if (name.contains("[") && name.contains("]")) {
                    int start = name.lastIndexOf("[");
                    int end = name.lastIndexOf("]");
                    String unit = name.substring(start + 1, end);
                    value = value + " " + unit;
                    name = name.substring(0, start).trim();
                }
                // Only matched entries are counted, so the first, third and later matches start a
                // new row and the second, fourth and later fill the right half of the row just
                // added; an odd count leaves the last row with an empty right half.
                if (shown % 2 == 0) {
                    row = new HashMap();
                    row.put("First", name);
                    row.put("Second", value);
                    row.put("Third", "");
                    row.put("Fourth", "");
                    rows.add(row); // add single column, second column filled by the next match
                } else {
                    row.put("Third", name);
                    row.put("Fourth", value);
                }
                shown++;
            }
        }
        adapter = new ObdRowAdapter(getActivity(), rows);
        pageList.setAdapter(adapter);
    }
    /**
     * Returns the root paths of removable volumes that have app-specific external directories, or
     * the primary external storage path if anything throws.
     */
    public String[] getRemovableStorageDirs() {
        try {
            List<String> dirs = new ArrayList<>();
            File[] files = getActivity().getExternalFilesDirs(null);
            for (File file : files) {
                // Drops everything from "/Android" on, turning an app-specific directory such as
                // "/storage/XXXX/Android/data/pkg/files" into the volume root "/storage/XXXX".
                String dir = file
                        .getPath()
                        .split("/Android")[0];
                if (Environment.isExternalStorageRemovable(file)) {
                    dirs.add(dir);
                }
            }
            String[] dirsArray = new String[dirs.size()];
            for (int i = 0; i < dirs.size(); i++) {
                dirsArray[i] = dirs.get(i);
            }
            return dirsArray;
        } catch (Exception e) {
            return new String[]{Environment.getExternalStorageDirectory().toString()};

        }
    }
    /**
     * Asks the OBD app to switch to the named page; the new page's data then comes back through
     * obdReceiver and replaces the rows.
     */
    void openPage(String page) {
        Intent intent2 = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
        intent2.putExtra("action", "new_page:"+page);
        Log.e("newpage", intent2.getStringExtra("action"));
        getActivity().sendBroadcast(intent2);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.content_obd_layout, container, false);
        // Views and preferences are looked up here, so loadPages, applyTheme and the click
        // handlers depend on onCreateView having run first.
        gridView = new GridView(getActivity());
        pageList = (ListView) rootView.findViewById(R.id.pageData);
        rows = new ArrayList();
        pageTitleView = rootView.findViewById(R.id.pageTitle);
        nextPageView = rootView.findViewById(R.id.nextPageView);
        prevPageView = rootView.findViewById(R.id.prevPageView);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storageButton = rootView.findViewById(R.id.storageButton);
        resetButton = rootView.findViewById(R.id.resetButton);
        String storageStr = getString(R.string.deep_obd_menu_import_from_sd);
        String resetStr = getString(R.string.reset_pages);
        // Letters are stacked vertically, one per line
        String[] words = storageStr.split("");
        // String.split("") yields one string per character, so "SD" becomes "S\nD\n", with a
        // trailing line break.
        String steredStr = "";
        for (String word : words)
            steredStr += word + "\n";
        words = resetStr.split("");
        String resStr = "";
        for (String word : words)
            resStr += word + "\n";
        resetButton.setText(resStr);
        storageButton.setText(steredStr);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetDialog();
            }
        });
        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStorageDialog();
            }
        });
        prevPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages are stored as one semicolon-separated string; moving back wraps from the
                // first page to the last, so with "A;B;C" and current page "A" it opens "C".
                String[] pages = prefs.getString("DeepOBDPages", "").split(";");
                boolean ok = false;
                for (int i = 0; i < pages.length; i++) {
                    if (pages[i].equals(currentPage) && !currentPage.equals("")) {
                        if (i == 0) {
                            openPage(pages[pages.length -1]);
                        }
                        else {
                            openPage(pages[i - 1]);
                        }
                        ok =true;
                        break;
                    }
                }
                // If the current page is empty or not in the list, it falls back to the first
                // page, unless no pages are configured, in which case split yields a single empty
                // string.
                if (!ok && !pages[0].isEmpty()) {
                    openPage(pages[0]);
                }

            }
        });
        nextPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lookup as the previous-page handler, moving forward and wrapping from the
                // last page to the first, so with "A;B;C" and current page "C" it opens "A".
                String[] pages = prefs.getString("DeepOBDPages", "").split(";");
                boolean ok = false;
                for (int i = 0; i < pages.length; i++) {
                    if (pages[i].equals(currentPage) && !currentPage.equals("")) {
                        if (i == pages.length - 1) {
                            openPage(pages[0]);
                        }
                        else {
                            openPage(pages[i + 1]);
                        }
                        ok =true;
                        break;
                    }
                }
                if (!ok && !pages[0].isEmpty()) {
                    openPage(pages[0]);
                }

            }
        });
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i("OBD", "paused");
        // Pairs with registerObdReceiver in onResume; each pause removes the registration made by
        // the previous resume.
        getActivity().unregisterReceiver(obdReceiver);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request code used by requestStoragePermission.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }
    String currentPage = "";
    int pageCount = 0;
    @Override
    public void onResume() {
        super.onResume();
        Log.i("OBD", "resumed");
        try {
            // Both calls are in one try block, so an exception in loadPages also skips applyTheme,
            // while the receiver is still registered below.
            loadPages();
            applyTheme();
        } catch ( Exception e) {
            e.printStackTrace();
        }
        registerObdReceiver();

    }
    /**
     * Picks the rounded button background for the current theme; Dark and any unlisted name keep
     * the black drawable, and only Light also changes the root and list backgrounds.
     */
    void applyTheme() {
        int backgr = R.drawable.black_round;
        switch (MainActivity.themeName) {
            case "Dark":
                break;
            case "Light":
                // On API 23 and newer, colours and drawables are read through the Context getters;
                // older versions use the Resources methods.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getView() != null) {
                        getView().setBackgroundColor(getActivity().getColor(R.color.background));
                    }
                    pageList.setBackgroundColor(getActivity().getColor(R.color.md_white_1000));
                }
                else {
                    if (getView()!= null) {
                        getView().setBackgroundColor(getResources().getColor(R.color.background));
                    }
                    pageList.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                }
                backgr = R.drawable.light_round;
                break;
            case "Red":
                backgr = R.drawable.red_round;
                break;
            case "Green":
                backgr = R.drawable.green_round;
                break;
            case "Blue":
                backgr = R.drawable.blue_round;
                break;
            case "Yellow":
                backgr = R.drawable.yellow_round;
                break;
            case "White":
                backgr = R.drawable.white_round;
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storageButton.setBackground(getActivity().getDrawable(backgr));
            resetButton.setBackground(getActivity().getDrawable(backgr));
        }
        else {
            storageButton.setBackground(getResources().getDrawable(backgr));
            resetButton.setBackground(getResources().getDrawable(backgr));
        }
    }
    /**
     * Rebuilds jobNames and jobLabels from every configured page and fills the list with page
     * names, two per row, until live data replaces them.
     */
    void loadPages() {
        String[] pages = prefs.getString("DeepOBDPages", "").split(";");
        jobNames = new ArrayList();
        jobLabels = new ArrayList();
        // With no pages stored, split gives one empty string; the list is cleared, and both job
        // lists stay empty, so showObdData will match nothing.
        if (pages.length == 0 || pages[0].isEmpty()) {
            rows.clear();
            pageList.setAdapter(new ObdRowAdapter(getActivity(), rows));
            return;
        }
        System.out.println("allpages " + Arrays.toString(pages));

        rows.clear();
        HashMap row = new HashMap();
        for (int i =0; i < pages.length; i++) {
            System.out.println("page " + pages[i]);
            String[] obdId = prefs.getString(pages[i] + "_Jobs", "").split(";");
            // A brand-specific job list, with the key suffixed by IbusCommandHandler.brand, is
            // used instead of the generic one whenever its first entry is not empty.
            String[] obdIdCar = prefs.getString(pages[i] + "_Jobs_" + IbusCommandHandler.brand, "").split(";");

            String[] obdName = prefs.getString(pages[i] + "_Names", "").split(";");
            String[] obdNameCar = prefs.getString(pages[i] + "_Names_" + IbusCommandHandler.brand, "").split(";");

            if (obdIdCar[0].isEmpty()) {
                jobNames.addAll(Arrays.asList(obdId));
                jobLabels.addAll(Arrays.asList(obdName));
            }
            else {
                jobNames.addAll(Arrays.asList(obdIdCar));
                jobLabels.addAll(Arrays.asList(obdNameCar));
            }
            // Even indices start a row and odd indices complete it, so pages "A;B;C" give rows (A,
            // B) and (C, empty); a row is only added once it is complete or holds the last page.
            if ((i+1) % 2 != 0) {
                row = new HashMap();
                row.put("First", pages[i]);
                row.put("Second", "");
                if (i+1 == pages.length) {
                    row.put("Third", "");
                    row.put("Fourth", "");
                    rows.add(row); // add single column
                }
            } else {
                row.put("Third", pages[i]);
                row.put("Fourth", "");
                rows.add(row); // add double column
            }

        }

        adapter = new ObdRowAdapter(getActivity(), rows);
        pageList.setAdapter(adapter);
    }
    /**
     * Turns the JSON payload into page name, names and values, with each name and value followed
     * by a comma; returns null for null, empty or malformed input.
     */
    private String[] parseObdData(String responseArr) {
        if (responseArr == null || responseArr.equals("") ) {
            return null;
        }
        JSONObject json;

        try {
            json = new JSONObject(responseArr);

            String PageName = json.getString("PageName");
            JSONArray ObdData = json.getJSONArray("ObdData");
            StringBuilder obdValues = new StringBuilder();
            StringBuilder obdNames = new StringBuilder();
            // Entries are read in array order, so the nth name and the nth value always come from
            // the same JSON object.
            for (int i = 0; i <= ObdData.length() - 1; i++) {
                JSONObject jobj = ObdData.getJSONObject(i);
                String Name = jobj.getString("Name");
                obdNames.append(Name).append(",");
                String Value = jobj.getString("Value");
                obdValues.append(Value).append(",");
            }
            return new String[]{PageName, obdNames.toString(), obdValues.toString()};
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Requests the write permission with code 1 if it is not yet granted; the request is
     * asynchronous, so the caller continues before the user answers.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Log the error
            Log.d("myAppName", "permission:WRITE_EXTERNAL_STORAGE: NOT granted!");

            // Permission not granted, request it
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    /**
     * Only handles the info action, and only when the intent has an obd_data extra; each broadcast
     * starts a new parse task, and any exception is printed and dropped so a bad intent cannot
     * stop the receiver.
     */
    final BroadcastReceiver obdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (Objects.equals(action, "de.holeschak.bmw_deep_obd.Notification.Info")) {
                    if ((intent.getExtras() != null) && intent.hasExtra("obd_data")) {
                        ObdParseTask obdParseTask = new ObdParseTask();
                        String[] input = new String[]{intent.getStringExtra("obd_data")};
                        obdParseTask.execute(input);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private void registerObdReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.holeschak.bmw_deep_obd.Notification.Info");
        // androidx.core 1.6.0 (pinned) has no ContextCompat.registerReceiver with flags; the
        // platform call does the same: exported on 33 and later, plain before.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(obdReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            requireContext().registerReceiver(obdReceiver, intentFilter);
        }
    }
    /**
     * Broadcasts a fixed payload on the same action the receiver listens for, so the parse and
     * display path can be run without the OBD app; only entries whose names are in jobNames will
     * show.
     */
    public void sendSampleData() {
        String data = "{\"PageName\":\"<I-BUS App>\",\"ObdData\":[{\"Name\":\"!JOB#STATUS_MESSWERTEBLOCK#STAT_MOTORDREHZAHL_MWB_WERT\",\"Result\":\"STAT_MOTORDREHZAHL_MWB_WERT\",\"Value\":\"2200\"},{\"Name\":\"!JOB#STATUS_MESSWERTEBLOCK#STAT_AN_LUFTTEMP_MWB_WERT\",\"Result\":\"STAT_AN_LUFTTEMP_MWB_WERT\",\"Value\":\"24\"},{\"Name\":\"!JOB#STATUS_MESSWERTEBLOCK#STAT_OEL_TEMP_MWB_WERT\",\"Result\":\"STAT_OEL_TEMP_MWB_WERT\",\"Value\":\"55\"},{\"Name\":\"!JOB#STATUS_MESSWERTEBLOCK#STAT_ZUENDWINKEL_MWB_WERT\",\"Result\":\"STAT_ZUENDWINKEL_MWB_WERT\",\"Value\":\"85\"},{\"Name\":\"!JOB#STATUS_ANMUBT#STAT_ANMUBT_WERT\",\"Result\":\"STAT_ANMUBT_WERT\",\"Value\":\"14.3\"},{\"Name\":\"!JOB#STATUS_ldmADF#STAT_ldmADF_WERT\",\"Result\":\"STAT_ldmADF_WERT\",\"Value\":\"987\"},{\"Name\":\"!JOB#STATUS_AROIST_5#STAT_AROIST_5_WERT\",\"Result\":\"STAT_AROIST_5_WERT\",\"Value\":\"140\"}]}";
        System.out.println(data);
        Intent ibusIntent = new Intent("de.holeschak.bmw_deep_obd.Notification.Info");
        ibusIntent.putExtra("obd_data",data);
        getActivity().sendBroadcast(ibusIntent);
    }
    public void showResetDialog()
    {

        AlertDialog.Builder builder;
        LayoutInflater inflater;
        builder = new AlertDialog.Builder(getActivity());
        inflater = LayoutInflater.from(getActivity());

        builder.setTitle(getResources().getString(R.string.reset_pages));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes every preference whose key contains "_Jobs", "_Names" or
                        // "DeepOBDPages", clearing the page list and each page's job and label
                        // lists, including brand-specific ones.
                        Set set =  prefs.getAll().entrySet();
                        Iterator i=set.iterator();
                        while (i.hasNext()) {
                            Map.Entry me=(Map.Entry)i.next();
                            String key = (String) me.getKey();
                            if (key.contains("_Jobs") || key.contains("_Names") || key.contains("DeepOBDPages")) {
                                prefs.edit().remove(key).apply();
                            }
                        }

                        dialog.dismiss();

                        // Reloading afterwards empties both job lists and the displayed rows,
                        // since no pages remain.
                        loadPages();
                    }
                })
        ;
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();

    }
    public void showStorageDialog()
    {

        AlertDialog.Builder builder;
        LayoutInflater inflater;
        builder = new AlertDialog.Builder(getActivity());
        inflater = LayoutInflater.from(getActivity());
        // The permission prompt may still be open when the dialog appears; the list is built
        // either way.
        requestStoragePermission();
        builder.setTitle(getResources().getString(R.string.deep_obd_select_storage));
        final String [] dir =  getRemovableStorageDirs();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
        // The primary external storage is always the first choice, followed by any removable
        // volume roots.
        listAdapter.add(Environment.getExternalStorageDirectory().toString());
        for (String name : dir) {
            listAdapter.add(name);
        }

        builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The chosen root is passed to the file browser along with a flag that marks the
                // selection as an OBD configuration import.
                String dir = listAdapter.getItem(which);
                Intent favoritesIntent = new Intent(getActivity(), ListFileActivity.class);
                favoritesIntent.putExtra("path", dir);
                // Set Flag saying it is deep OBD inputs
                favoritesIntent.putExtra("DeepOBDConfig", true);
                startActivity(favoritesIntent);


            }
        });
        builder.show();

    }
}
