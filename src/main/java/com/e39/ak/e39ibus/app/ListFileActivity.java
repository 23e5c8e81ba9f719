/*
 * Shows a one-level file browser for the directory in the "path" extra and acts on the tapped file
 * according to which mode extra the launching intent carries. onCreate lists the entries that do
 * not start with a dot, filters files by the mode's extension, sorts them and hands title/subtitle
 * maps to CheckableAdapter, which tints checked rows. Tapping a directory starts a new instance of
 * this activity for that path with the same extras, so browsing builds a stack of instances that
 * back or the toolbar unwinds one level at a time. Tapping a file either imports XML (page
 * configuration, light sequences or settings), starts a flash install, opens a log dialog for the
 * checked logs, or copies an image into private storage as the background. In log mode, long
 * presses toggle a multi-selection that later taps read or clear.
 */
package com.e39.ak.e39ibus.app;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ibus.ApkInstallTask;
import app.diagnostics2.LogFeedbackDialog;
import app.dashboard.DashboardFragment;
import toast.CustomToast;
import xmlsettings.LightXmlReader;
import xmlsettings.PageXmlReader;
import xmlsettings.SettingsXmlImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListFileActivity extends ListActivity {
    CustomToast toaster;
    /**
     * Directory being listed, taken from the "path" extra; onListItemClick replaces it with the
     * parent when "..." is tapped.
     */
    private String currentDir;
    Toolbar toolbar;

    /**
     * Tests only the last path segment, case-sensitively: ("bin", "/sdcard/fw.bin") is true, while
     * ("xml", "/sdcard/a.XML") is false. A null name throws inside the try, so the exception is
     * printed and the result is false.
     */
    boolean hasExtension(String ext, String name) {
        try {
            String[] nameArr = name.split(File.separator);
            if(nameArr[nameArr.length - 1].endsWith("."+ext)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On API 25 and up, rebuilds the base context with the language saved under pref_language,
     * falling back to the device default, so this screen's strings follow the in-app language
     * choice. On older releases the base context passes through unchanged.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Locale locale;
            String savedLanguage;
            Configuration configuration = baseContext.getResources().getConfiguration();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseContext);
            savedLanguage = prefs.getString(baseContext.getString(R.string.pref_language), java.util.Locale.getDefault().getLanguage());
            locale = new Locale(savedLanguage);
            // Changes the process-wide default locale as well, not only this activity's resources.
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            baseContext = baseContext.createConfigurationContext(configuration);
        }
        super.attachBaseContext(baseContext);
    }

    /**
     * Uses integer division, so the result is truncated: 1536 bytes reads "1 kB" and 5,767,168
     * bytes reads "5 MB". A missing file has length 0 and reads "0 B".
     */
    public String formatSize(File file) {
        long sizeInBytes = file.length();
        if (sizeInBytes < 1024) {
            return sizeInBytes + " B";
        } else if (sizeInBytes < 1024 * 1024) {
            return sizeInBytes / 1024 + " kB";
        } else {
            return sizeInBytes / 1024 / 1024 + " MB";
        }
    }

    /**
     * Finishes only this folder's instance, so back returns to the previous folder's instance
     * underneath.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toaster = new CustomToast(getApplicationContext());
        setContentView(R.layout.activity_list_file);
        currentDir = "/";
        currentDir = getIntent().getStringExtra("path");
        Log.i("ListFile", "created, path " + currentDir);
        toolbar = findViewById(R.id.toolbar);
        // The title and the close-on-navigation action are only set up when the layout provides a
        // toolbar.
        if(toolbar != null) {
            toolbar.setTitle(currentDir);
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // Directories and files are kept in separate lists so that folders are shown first. "..."
        // is seeded into dirList as the parent-folder entry.
        ArrayList<String> fileList = new ArrayList<String>(),
                dirList = new ArrayList<String>();
        dirList.add("...");
        List<String> entries = new ArrayList<String>(), fileInfo = new ArrayList<String>();
        File dir = new File(currentDir);
        // An unreadable directory only gets a suffix on its title; the listing below still runs.
        if (!dir.canRead()) {
            setTitle(getTitle() + " (inaccessible)");
        }
        String[] fList = dir.list();
        if (fList != null) {
            for (String filename : fList) {
                // Entries whose names start with a dot are skipped, whether they are files or
                // directories.
                if (!filename.startsWith(".")) {
                    if (new File(currentDir + "/" + filename).isDirectory()) {
                        dirList.add(filename);
                    } else {
                        // The first mode extra that is true picks the filter. With no mode set,
                        // every file is listed.
                        if (getIntent().getBooleanExtra("DeepOBDConfig", false)) {
                            if (hasExtension("cccfg", filename)) {
                                fileList.add(filename);
                            }
                        } else if (getIntent().getBooleanExtra("FlashFile", false)) {
                            if (hasExtension("bin", filename)) {
                                fileList.add(filename);
                            }
                        } else if (getIntent().getBooleanExtra("App-Log", false)) {
                            if (hasExtension("txt", filename)) {
                                fileList.add(filename);
                            }
                        } else if (getIntent().getBooleanExtra("BackgroundImage", false)) {
                            if (hasExtension("jpg", filename) || hasExtension("png", filename) || hasExtension("jpeg", filename)) {
                                fileList.add(filename);
                            }
                        } else {
                            fileList.add(filename);
                        }
                    }
                }
            }
            // Natural String order is case-sensitive, so "Music" sorts before "alarms". "..."
            // sorts ahead of names that start with a letter or a digit.
            Collections.sort(dirList);
            Collections.sort(fileList);
            // Log files are shown in reverse name order, e.g. log_2.txt above log_1.txt.
            if (getIntent().getBooleanExtra("App-Log", false)) {
                Collections.reverse(fileList);
            }

            // fileInfo must line up with entries index for index: one blank subtitle for each
            // directory, then one size string for each file.
            for (int i = 0; i < dirList.size(); i++) {
                fileInfo.add("");
            }
            for (int i = 0; i < fileList.size(); i++) {
                fileInfo.add(formatSize(new File(currentDir + "/" + fileList.get(i))));
            }
            // The reset entry is inserted at index 0 of both dirList and fileInfo so they stay
            // aligned. It appears above "...", and onListItemClick recognises it by its label.
            if (getIntent().getBooleanExtra("BackgroundImage", false)) {
                dirList.add(0, getString(R.string.reset_default));
                fileInfo.add(0, "");
            }
            entries.addAll(dirList);
            entries.addAll(fileList);
        } else {
            if (currentDir.equals("/storage/emulated/0/Android/data/")) {
                dirList.add(getPackageName());
            }
            entries.addAll(dirList);
        }
        List<Map<String, String>> listData = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            Map<String, String> datum = new HashMap<>(2);
            datum.put("title", entries.get(i));
            // Covers the null-listing branch, where fileInfo stays empty and every row gets a
            // blank subtitle.
            if (i < fileInfo.size()) {
                datum.put("subtitle", fileInfo.get(i));
            } else {
                datum.put("subtitle", "");
            }
            listData.add(datum);
        }
        // "title" and "subtitle" fill the two text views of the stock two-line row.
        // onListItemClick reads "title" back to rebuild the path.
        CheckableAdapter adapter = new CheckableAdapter(this, listData, android.R.layout.simple_list_item_2,
                new String[]{"title", "subtitle"},
                new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(adapter);
        // Multi-selection is turned on whenever the "App-Log" extra exists, whatever its value;
        // the filtering above requires it to be true.
        if (getIntent().hasExtra("App-Log")) {
            getListView().setLongClickable(true);
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                    // Each long press toggles the row. notifyDataSetChanged makes CheckableAdapter
                    // repaint the backgrounds, and returning true consumes the press so no click
                    // follows.
                    if (getListView().isItemChecked(position)) {
                        getListView().setItemChecked(position, false);
                    } else {
                        getListView().setItemChecked(position, true);
                    }
                    adapter.notifyDataSetChanged();
                    Log.i("ListView", "selected " + position + " count " + getListView().getCheckedItemCount());
                    return true;
                }
            });
        }
    }

    /**
     * Paints each row from the list's checked state: card_focused when checked, black otherwise.
     * Only recycled views are tinted, so a freshly inflated row keeps the layout's background
     * until it is reused.
     */
    public class CheckableAdapter extends SimpleAdapter {
        public CheckableAdapter(Context context, List<Map<String, String>> data, int resource,
                                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                if (getListView().isItemChecked(position)) {
                    convertView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.card_focused));
                } else {
                    convertView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                }
            }
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ListFile", "paused");

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Toggles before testing, so the condition sees the state after the tap. Outside log mode
        // the list has no choice mode, the toggle has no effect, the count stays 0 and every tap
        // opens the entry.
        getListView().setItemChecked(position, !getListView().isItemChecked(position));
        // a click that unchecks an item while others stay checked clears the selection instead of opening it
        if(getListView().getCheckedItemCount() == 0 || (getListView().getCheckedItemCount() > 0 && getListView().isItemChecked(position))) {
            String selectedPath;
            SimpleAdapter adapter = (SimpleAdapter) getListAdapter();
            // Relies on getItem returning the map built in onCreate, which has the "title" key.
            String filename = (String) ((Map<String, Object>) adapter.getItem(position)).get("title");
            // Drops the last character, then cuts after the last separator: both
            // "/sdcard/Download" and "/sdcard/Download/" give "/sdcard/". At "/" the parent is
            // empty, and the path built below becomes "/" again.
            String parent = currentDir.substring(0, currentDir.length() - 1);
            parent = parent.substring(0, parent.lastIndexOf(File.separator) + 1);
            // Tapping "..." moves currentDir to the parent and clears the name, so the path below
            // is the parent folder itself.
            if (Objects.equals(filename, "...")) {
                currentDir = parent;
                filename = "";
            }
            // Joins with exactly one separator: "/sdcard/" + "a.xml" and "/sdcard" + "/" + "a.xml"
            // both give "/sdcard/a.xml". lastSelectedPath is only set in the second case.
            if (currentDir.endsWith(File.separator)) {
                selectedPath = currentDir + filename;
            } else {
                selectedPath = currentDir + File.separator + filename;
                ListFileActivity.lastSelectedPath = selectedPath;
            }
            Log.i("new path", selectedPath);
            File sel = new File(selectedPath);
            // A directory, including the parent, opens as a new instance that carries all of the
            // original extras with "path" replaced, so the mode and its filter survive navigation.
            if (sel.isDirectory()) {
                Intent newLaunch = new Intent(this, ListFileActivity.class);
                if (getIntent().getExtras() != null) {
                    newLaunch.putExtras(getIntent().getExtras());
                }
                newLaunch.putExtra("path", selectedPath);
                startActivity(newLaunch);
            } else if (getIntent().hasExtra("DeepOBDConfig")) {
                if (!hasExtension("cccfg", selectedPath)) {
                    toaster.showText(getString(R.string.wrong_file));
                    return;
                } else {
                    // Three-stage import. The tapped file names an include file, the include lists
                    // the page files, and each page file is passed to readStrings, with every name
                    // resolved against currentDir. An empty include name returns without
                    // finishing.
                    try {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        PageXmlReader reader = new PageXmlReader(getApplicationContext());
                        String include_filename;
                        try (InputStream in_s = new FileInputStream(new File(selectedPath))) {
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(in_s, null);
                            include_filename = reader.findIncludeFilename(parser);
                        }
                        if (!include_filename.equals("")) {
                            System.out.println("pages file " + currentDir + File.separator + include_filename);
                            selectedPath = currentDir + File.separator + include_filename;
                            XmlPullParser pagesParser = XmlPullParserFactory.newInstance().newPullParser();
                            String[] files;
                            try (InputStream pagesStream = new FileInputStream(new File(selectedPath))) {
                                pagesParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                pagesParser.setInput(pagesStream, null);
                                files = reader.readPageList(pagesParser);
                            }
                            if (files.length > 0) {
                                System.out.println("pages " + Arrays.toString(files));
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // The "DeepOBDPages" preference is emptied only when the include
                                // lists at least one page; an empty list leaves the earlier value
                                // in place.
                                preferences.edit().putString("DeepOBDPages", "").apply();
                                for (String s : files) {
                                    selectedPath = currentDir + File.separator + s;
                                    XmlPullParser dataParser = XmlPullParserFactory.newInstance().newPullParser();
                                    System.out.println("data " + selectedPath);
                                    // Each page gets its own stream and parser. A failing page
                                    // stops the loop through the catch below, and the pages before
                                    // it have already been read.
                                    try (InputStream dataStream = new FileInputStream(new File(selectedPath))) {
                                        dataParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                        dataParser.setInput(dataStream, null);
                                        reader.readStrings(dataParser);
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    } catch (XmlPullParserException | IOException e) {
                        toaster.showText(getString(R.string.wrong_file));
                        e.printStackTrace();
                        return;
                    }
                }
            } else if (getIntent().hasExtra("ImportLightList")) {
                // extension is only printed; the type check itself is hasExtension, so "A.XML" is
                // rejected.
                String extension = selectedPath.substring(selectedPath.length() - 4);
                System.out.println(extension);
                if (!hasExtension("xml", selectedPath)) {
                    toaster.showText(getString(R.string.wrong_file));
                    return;
                } else {
                    try {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        // The whole file is parsed by a single LightXmlReader while the stream is
                        // open; try-with-resources closes the stream even when reading throws.
                        try (InputStream in_s = new FileInputStream(new File(selectedPath))) {
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(in_s, null);
                            LightXmlReader reader = new LightXmlReader(getApplicationContext());
                            reader.readLightSequences(parser);
                        }
                    } catch (XmlPullParserException | IOException e) {
                        toaster.showText(getString(R.string.wrong_file));
                        e.printStackTrace();
                        return;
                    }
                }
            } else if (getIntent().hasExtra("ImportSettings")) {
                String extension = selectedPath.substring(selectedPath.length() - 4);
                System.out.println(extension);
                if (!hasExtension("xml", selectedPath)) {
                    toaster.showText(getString(R.string.wrong_file));
                    return;
                } else {
                    // Same shape as the light import, but the parser is handed to
                    // SettingsXmlImporter. Errors show the wrong-file toast and keep the browser
                    // open.
                    try {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        try (InputStream in_s = new FileInputStream(new File(selectedPath))) {
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(in_s, null);
                            SettingsXmlImporter reader = new SettingsXmlImporter(getApplicationContext());
                            reader.importSettings(parser);
                        }
                    } catch (XmlPullParserException | IOException e) {
                        toaster.showText(getString(R.string.wrong_file));
                        e.printStackTrace();
                        return;
                    }
                }
            } else if (getIntent().hasExtra("FlashFile")) {
                Log.i("ListFile", "file name: " + selectedPath);
                // A .bin file starts ApkInstallTask with the path. In both outcomes the method
                // returns without calling finish(), so this screen stays open.
                if (hasExtension("bin", selectedPath)) {
                    ApkInstallTask task = new ApkInstallTask(this, true);
                    task.execute(selectedPath);
                } else {
                    toaster.showText("wrong file");
                }
                return;
            } else if (getIntent().hasExtra("App-Log")) {
                if (hasExtension("txt", selectedPath)) {
                    // Collects the full path of every checked row in list order. items is sized to
                    // the check count, so cnt stays within its bounds.
                    String[] items = new String[getListView().getCheckedItemCount()];
                    Log.i("items", getListView().getCheckedItemCount() + " ");
                    int cnt = 0;
                    for(int i = 0; i < getListView().getCount(); i++) {
                        if(getListView().isItemChecked(i)) {
                            String checkedName = (String) ((Map<String, Object>) adapter.getItem(i)).get("title");
                            // Uses the same parent and join rules as the single-item path above,
                            // but on local copies, so a checked "..." row does not change
                            // currentDir.
                            String checkedParent = currentDir.substring(0, currentDir.length() - 1);
                            checkedParent = checkedParent.substring(0, checkedParent.lastIndexOf(File.separator) + 1);
                            String checkedDir = currentDir;
                            if (Objects.equals(checkedName, "...")) {
                                checkedDir = checkedParent;
                                checkedName = "";
                            }
                            if (checkedDir.endsWith(File.separator)) {
                                selectedPath = checkedDir + checkedName;
                            } else {
                                selectedPath = checkedDir + File.separator + checkedName;
                                ListFileActivity.lastSelectedPath = selectedPath;
                            }
                            Log.i("itemchecked", i + " " + selectedPath);
                            items[cnt] = selectedPath;
                            cnt++;
                        }
                    }
                    // When nothing is checked, e.g. a tap that unchecked the only checked row, the
                    // loop adds nothing and the tapped file alone is sent.
                    if(getListView().getCheckedItemCount() == 0) {
                        items = new String[] {selectedPath};
                    }
                    new LogFeedbackDialog().showLogDialog(this, items, false);
                } else {
                    toaster.showText("wrong file");
                }
                // Returns without finishing, so the list stays open behind the dialog.
                return;
            } else if (getIntent().hasExtra("BackgroundImage")) {
                Log.i("ListFile", "file name: " + selectedPath);
                // The reset entry is recognised by its label appearing in the built path; choosing
                // it deletes the private "background" copy.
                if (selectedPath.contains(getString(R.string.reset_default))) {
                    File backgroundFile = new File(getFilesDir().getAbsolutePath() + "/background");
                    Log.i("ListFile", "delete file: " + backgroundFile.getPath());
                    backgroundFile.delete();
                } else {
                    File image = new File(selectedPath);
                    // Copies the image into the app's private "background" file in 1 KB chunks,
                    // replacing any earlier copy. A copy error is only printed.
                    try (
                            InputStream in = new FileInputStream(image);
                            OutputStream out = openFileOutput("background", Context.MODE_PRIVATE)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Raised after either the reset or the copy, so DashboardFragment can tell that
                // the background changed.
                DashboardFragment.backgroundChanged = true;
            } else {
                return;
            }
            // Reached after a page, light or settings import or a background choice. It closes
            // only this folder's instance; folder instances opened earlier while browsing remain
            // beneath it.
            finish();
        } else {
            // Unchecks every position in the list.
            for(int i = 0; i < getListView().getCount(); i++) {
                getListView().setItemChecked(i, false);
            }
        }
    }

    /**
     * Static, so it is shared by every folder instance and outlives each of them.
     */
    static String lastSelectedPath;

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ListFile", "resumed");
        // In background mode, logs the visible row count and the first row view.
        if (getIntent().getBooleanExtra("BackgroundImage", false)) {
            Log.i("ChildCount", getListView().getChildCount() + " " + getListView().getChildAt(0));
        }
    }
}
