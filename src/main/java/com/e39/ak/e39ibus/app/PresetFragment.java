/*
 * Edits, stores, plays back and sends timed rows of 23 feature flags, each with a duration in
 * units of 100 ms. The current row lives in the static bit0..bit22 fields: applyFlags copies a
 * stored row into them, storePreset copies them back into presetFlags and presetValues, and
 * buildLabel turns them into list text. The save button therefore builds a row from whatever those
 * fields and presetNumber hold at that moment. Rows are saved to and loaded from numbered
 * preference slots and exported as XML. They are replayed on worker threads that busy-wait on the
 * clock, and sent through IbusSettings one packet per row, with acknowledgements reported by
 * responseReceiver. onResume allocates the row arrays and onCreateView sets the static prefs, so
 * both must run before rows are touched.
 */
package com.e39.ak.e39ibus.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import strings.StringDecoder;
import app.sysalia.CheckableItem;
import app.sysalia.MinMaxInputFilter;
import app.sysalia.UriCallback;
import app.ibus.DiagnosticsFragment;
import app.ibus.IbusSettings;
import permission.PermissionRequester;
import filepicker.FilePicker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import toast.CustomToast;
import xmlsettings.LightXmlReader;
import app.dashboard.DashboardFragment;

/**
 * Also serves as the UriCallback that filePicker is created with, receiving the chosen file in
 * onUriSelected.
 */
public class PresetFragment extends Fragment implements UriCallback {
    /**
     * When this is set as onUriSelected finishes parsing, the list is rebuilt from preference slot
     * 10 and the flag is cleared again.
     */
    public static boolean importPending = false;
    /**
     * Shared by PlaybackThread, the start button, the list long press and onPause. It is volatile
     * so that clearing it on the UI thread is seen by the playback loop, which polls it on every
     * pass.
     */
    public static volatile boolean playing = false;
    /**
     * Set by BusDataHandler on every frame from the adapter (source 0xAA).
     */
    static boolean frameSeen = false;
    /**
     * Set by responseReceiver on the acknowledgement action. sendPresets polls it after each send
     * and resets it to false before the next packet, so one acknowledgement answers one packet.
     */
    boolean responseReceived = false;
    /**
     * Adds the scan entry to showPresetMenu, which moves the import entry from index 6 to 7. It
     * also lets the save dialog go on to confirmSend.
     */
    static boolean extendedOptions = false;
    /**
     * bit0 to bit22 hold the flags of the row being built or loaded, with index n of a presetFlags
     * row mapping to bitn. They are static scratch state shared by applyFlags, storePreset,
     * buildLabel and resetOptionFlags, so their values at the moment of a save decide what is
     * stored.
     */
    static boolean bit0 = false;
    static boolean bit1 = false;
    static boolean bit2 = false;
    static boolean bit3 = false;
    static boolean bit4 = false;
    static boolean bit5 = false;
    static boolean bit6 = false;
    static boolean bit7 = false;
    static boolean bit8 = false;
    static boolean bit9 = false;
    static boolean bit10 = false;
    static boolean bit11 = false;
    static boolean bit12 = false;
    static boolean bit13 = false;
    static boolean bit14 = false;
    static boolean bit15 = false;
    static boolean bit16 = false;
    static boolean bit17 = false;
    static boolean bit18 = false;
    static boolean bit19 = false;
    static boolean bit20 = false;
    static boolean bit21 = false;
    static boolean bit22 = false;

    /**
     * One image per feature flag. They are created once in bindIconViews and re-added to the two
     * side panels by showIcons on each update.
     */
    ImageView imageZ, imageA, imageB, imageC, imageD, imageE, imageF, imageG, imageH,
            imageI, imageJ, imageK, imageL, imageM, imageN, imageO, imageP, imageQ,
            imageR, imageS, imageT, imageU, imageV;

    RelativeLayout leftLayout;
    RelativeLayout rightLayout;

    /**
     * Slot index last chosen in the save dialog. The mode dialog later stores it plus one as
     * presetSlotOne or presetSlotTwo.
     */
    static int selectedIndex = 0;
    private static final SettingEntry[] options = {
            new SettingEntry(StringDecoder.decode(-276836570795091L), 0, false),
            new SettingEntry(StringDecoder.decode(-277051319159891L), 0, false)
    };

    /**
     * Allocated in onResume as 100 rows by 23 flags. Row i pairs with presetValues[i], and only
     * rows below presetCount are listed, played, exported or sent.
     */
    static boolean[][] presetFlags; //2D boolean array for preset options
    /**
     * Duration per row in units of 100 ms. A value of 25 plays for 2500 ms and appears as 2500 in
     * the label and in the exported XML.
     */
    static int[] presetValues;
    Spinner spinner;
    Button cancelButton, startButton, saveButton, sendButton, deleteButton;
    EditText presetField;
    FilePicker filePicker;
    CustomToast toaster;
    /**
     * One text line per built label, prefixed with its 1-based row number. buildLabel appends to
     * it and the delete handlers remove from it.
     */
    static ArrayList history;
    /**
     * Follows the number field through its TextWatcher. The save button stores it as the new row's
     * duration.
     */
    int presetNumber = 1;
    /**
     * Number of rows in the list, and the index the next save writes to. The save button caps it
     * at 99 so that row presetCount, which showSaveDialog also touches, stays inside
     * the 100-row arrays.
     */
    int presetCount = 0;
    /**
     * Position of the previous list tap, used to recognise a second tap on the same row.
     */
    int lastPosition = -1;
    ArrayAdapter adapter;
    ListView listView;
    /**
     * Accumulates tapped positions, each appended after a separator. The split of this string
     * drives the list click handler and showEditDialog.
     */
    String selection = StringDecoder.decode(-254223567981651L);
    static final String tag = StringDecoder.decode(-276870930533459L);
    /**
     * Set in onCreateView. saveFlags and saveValue read it directly, so they need the view to have
     * been created first.
     */
    static SharedPreferences prefs;

    /**
     * Handles the two local broadcasts registered in onResume. The acknowledgement action sets
     * responseReceived. The data action, when it carries its extra, decodes one row and appends it
     * through the save button.
     */
    BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-3010930838611L))) {
                responseReceived = true;
            }
            if (intent.getAction().equals(StringDecoder.decode(-252552825703507L)) && intent.hasExtra(StringDecoder.decode(-252531350867027L))) {
                try {
                    Bundle extras = intent.getBundleExtra(StringDecoder.decode(-251053882117203L));
                    // After a string substitution, the value is parsed as a float, multiplied by
                    // 10 and truncated, so 2.5 becomes 25 (2500 ms). The save button below stores
                    // it again via presetNumber.
                    presetValues[presetCount] = (int) (Float.valueOf(extras.getString(StringDecoder.decode(-251088241855571L)).replace(StringDecoder.decode(-250993752575059L), StringDecoder.decode(-251006637476947L))) * 10);
                    int bytesBuilt = 0;
                    int bitCursor = 0;
                    int[] extracted = new int[3];
                    // The flag string is split and its first three parts are read as hex bytes.
                    // With fewer than three parts the read throws, and the catch below drops the
                    // row.
                    String[] bytes = (extras.getString(StringDecoder.decode(-251010932444243L)).split(StringDecoder.decode(-251019522378835L)));
                    for (int i = 0; i < 3; i++) {
                        extracted[i] = Integer.parseInt(bytes[i], 16);
                    }

                    // Flag i is bit (i mod 8) of byte i / 8, lowest bit first. With bytes 01, 04
                    // and 40, flags 0, 10 and 22 are set. bitCursor wraps to 0 after bit 7 and
                    // moves on to the next byte.
                    for (int i = 0; i < 23; i++) {
                        presetFlags[presetCount][i] = ((extracted[bytesBuilt] & (1 << bitCursor)) == (1 << bitCursor));
                        if (bitCursor == 7) {
                            bytesBuilt++;
                            bitCursor = 0;
                            continue;
                        }
                        bitCursor++;
                    }
                    // The order matters. applyFlags loads the decoded row into the bit fields, and
                    // setText updates presetNumber through the TextWatcher, so performClick labels
                    // and stores exactly this row and advances presetCount.
                    applyFlags(presetCount);
                    presetField.setText(String.valueOf(presetValues[presetCount]));
                    saveButton.performClick();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private String[] defaultEntries = {StringDecoder.decode(-254210683079763L), StringDecoder.decode(-254257927720019L),
            StringDecoder.decode(-254150553537619L), StringDecoder.decode(-254163438439507L),
            StringDecoder.decode(-254880697977939L), StringDecoder.decode(-254927942618195L)};

    /**
     * Label, value and checked state for one setting; the options array holds two of them.
     */
    private static class SettingEntry {
        public String label;
        public int value;
        public boolean checked;

        public SettingEntry(String label, int value, boolean checked) {
            this.label = label;
            this.value = value;
            this.checked = checked;
        }
    }

    /**
     * Reads into presetFlags[preset] the flag count that saveFlags stored for this row and slot,
     * then each flag, defaulting to false. With no saved count nothing is touched and the row
     * keeps its old contents.
     */
    public static void loadFlags(int preset, int option, SharedPreferences prefs) {
        int presetEntries = prefs.getInt(StringDecoder.decode(-254803388566611L) + String.valueOf(preset) + StringDecoder.decode(-254713194253395L) + String.valueOf(option) + StringDecoder.decode(-253244315438163L), 0);
        for (int i = 0; i < presetEntries; i++) {
            presetFlags[preset][i] = prefs.getBoolean(StringDecoder.decode(-253214250667091L) + String.valueOf(preset) + StringDecoder.decode(-253433293999187L) + String.valueOf(option) + StringDecoder.decode(-253304444980307L) + i, false);
        }
    }

    /**
     * Reads the row count stored for slot option, then each row's value into presetValues[i],
     * defaulting to 1. Rows at or past that count are left unchanged.
     */
    public static void loadValues(int option, SharedPreferences prefs) {
        int presetEntries = prefs.getInt(StringDecoder.decode(-251165551266899L) + String.valueOf(option) + StringDecoder.decode(-250701694798931L), 0);
        for (int i = 0; i < presetEntries; i++) {
            presetValues[i] = prefs.getInt(StringDecoder.decode(-255035316800595L) + String.valueOf(option) + StringDecoder.decode(-254983777193043L) + i, 1);
        }

    }

    /**
     * Writes the flag count, then each flag, under keys built from row and slot, after first
     * removing a differently built key for each index. Returns commit's result, which is true only
     * when the write reached storage.
     */
    public static boolean saveFlags(boolean[] flags, int preset, int option) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(StringDecoder.decode(-254803388566611L) + String.valueOf(preset) + StringDecoder.decode(-254713194253395L) + String.valueOf(option) + StringDecoder.decode(-253244315438163L), flags.length);
        for (int i = 0; i < flags.length; i++) {
            prefsEditor.remove(StringDecoder.decode(-253252905372755L) + String.valueOf(preset) + StringDecoder.decode(-253179890928723L) + String.valueOf(option) + StringDecoder.decode(-253222840601683L) + i);
            prefsEditor.putBoolean(StringDecoder.decode(-253214250667091L) + String.valueOf(preset) + StringDecoder.decode(-253433293999187L) + String.valueOf(option) + StringDecoder.decode(-253304444980307L) + i, flags[i]);
        }

        return prefsEditor.commit();
    }

    /**
     * Stores one row's value under the slot and row key that loadValues reads, after removing a
     * key built from other parts. Returns commit's result.
     */
    public static boolean saveValue(int value, int option, int preset) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(StringDecoder.decode(-254820568435795L) + String.valueOf(option) + StringDecoder.decode(-255043906735187L) + preset);
        prefsEditor.putInt(StringDecoder.decode(-255035316800595L) + String.valueOf(option) + StringDecoder.decode(-254983777193043L) + preset, value);
        return prefsEditor.commit();
    }

    /**
     * Copies a stored row into bit0..bit22. The row needs at least 23 entries, which rows
     * allocated in onResume have.
     */
    static void applyFlags(int preset) {
        boolean[] buffer = presetFlags[preset];

        bit0 = buffer[0];
        bit1 = buffer[1];
        bit2 = buffer[2];
        bit3 = buffer[3];
        bit4 = buffer[4];
        bit5 = buffer[5];
        bit6 = buffer[6];
        bit7 = buffer[7];
        bit8 = buffer[8];
        bit9 = buffer[9];
        bit10 = buffer[10];
        bit11 = buffer[11];
        bit12 = buffer[12];
        bit13 = buffer[13];
        bit14 = buffer[14];
        bit15 = buffer[15];
        bit16 = buffer[16];
        bit17 = buffer[17];
        bit18 = buffer[18];
        bit19 = buffer[19];
        bit20 = buffer[20];
        bit21 = buffer[21];
        bit22 = buffer[22];

    }

    /**
     * Plays rows 0 up to presetCount - 1, each for its duration, then sends the default
     * command. Clearing the static playing flag stops it at the next check. Timing is a busy loop
     * on this thread.
     */
    class PlaybackThread extends Thread {
        /**
         * Index of the row being played. It advances after each row and is read by the UI
         * highlight runnables when they run.
         */
        int position = 0;

        @Override
        public void run() {
            // Marked active before the first row, so the pause button, a list long press or
            // onPause can clear it.
            playing = true;
            long currentTime;
            try {
                done:
                for (; ; ) {
                    // A row is highlighted on the UI thread only while playback is still active
                    // and rows remain; otherwise the outer loop stops.
                    if (playing && position < presetCount) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null)
                                            listView.getChildAt(position - listView.getFirstVisiblePosition()).setBackgroundColor(getResources().getColor(R.color.bgColor_sel));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } else {
                        break;
                    }

                    long iconTimer = System.currentTimeMillis();
                    long timingCounter = System.currentTimeMillis();
                    currentTime = 0;
                    boolean flag = true;

                    // Busy-waits on the clock for value × 100 ms and rechecks playing on every
                    // pass, so a pause ends the row early. A value of 0 breaks at once and nothing
                    // is sent for that row. A value of 45 runs for 4500 ms, with sends near 0,
                    // 2000 and 4000 ms.
                    while (playing) {
                        if (currentTime >= presetValues[position] * 100) {
                            break;
                        }
                        // flag makes the first send happen on the first pass only, before any time
                        // has been measured.
                        if (currentTime == 0 && flag) {
                            IbusCommandHandler.sendFeatureBits(presetFlags[position]);
                            showIcons(presetFlags[position]);
                            flag = false;
                        }
                        // Repeats the row's bits and icons every 2000 ms for as long as the row
                        // lasts.
                        if ((System.currentTimeMillis() - iconTimer) >= 2000) {
                            IbusCommandHandler.sendFeatureBits(presetFlags[position]);
                            showIcons(presetFlags[position]);
                            iconTimer = System.currentTimeMillis();
                        }
                        currentTime = System.currentTimeMillis() - timingCounter;
                    }

                    // Removes the icons after each row, whether it ended by time or by a pause.
                    clearHighlights();

                    // The check at the top of the loop ends playback once position reaches
                    // presetCount, so no row past the last saved one is played.
                    if (position == presetCount) {

                        position = 0;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listView.getChildAt(position - 1) != null)
                                        listView.getChildAt(position - 1).setBackgroundColor(getResources().getColor(R.color.bgColor));

                                }
                            });
                        }


                        break done;
                    } else {
                        // After the increment, position - 1 is the row that just finished, so its
                        // highlight is removed here.
                        position++;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (listView.getChildAt(position - 1 - listView.getFirstVisiblePosition()) != null)
                                            listView.getChildAt(position - 1 - listView.getFirstVisiblePosition()).setBackgroundColor(getResources().getColor(R.color.bgColor));
                                    } catch (Exception e) {

                                    }

                                }
                            });
                        }
                    }


                }


            } catch (Exception e) {

            }
            // Reached after the loop ends or after a caught exception. In both cases the default
            // command is sent and playing is cleared.
            UsbService.sendFrame(IbusCommandHandler.DEFAULT_COMMAND, true);
            playing = false;
        }
    }


    /**
     * Offers storage locations. The first entry is built on primary external storage alone, the
     * second on primary storage with the package name, and then one entry per removable volume
     * from getExternalDirs, also with the package name.
     */
    public void showPathDialog(String purpose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The title depends on purpose; the callers pass either the import value or the export
        // value.
        if (Objects.equals(purpose, StringDecoder.decode(-273709834603603L)))
            builder.setTitle(getResources().getString(R.string.import_presetfile));
        else
            builder.setTitle(getResources().getString(R.string.export_presetfile));

        final String[] extStorageDirs = getExternalDirs();
        //noinspection deprecation
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
        arrayAdapter.add(Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(-273757079243859L));
        arrayAdapter.add(Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(-273666884930643L) + getActivity().getPackageName() + StringDecoder.decode(-273301812710483L));
        for(String s : extStorageDirs) {
            arrayAdapter.add(s + StringDecoder.decode(-273336172448851L) + getActivity().getPackageName() + StringDecoder.decode(-273263158004819L));
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = (String)arrayAdapter.getItem(which);

                // For an export, the chosen entry is the directory that writeFile creates and
                // writes a numbered XML file into. A buildXml failure is only logged here, while
                // writeFile shows its own toast.
                if (Objects.equals(purpose, StringDecoder.decode(-251582163094611L))) {
                    try {
                        writeFile(buildXml(), strName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                else {
                    // For an import, the first entry opens filePicker, which was created with this
                    // fragment as its UriCallback. Any other entry opens ListFileActivity on that
                    // path.
                    if (which == 0) {
                        filePicker.open();
                    }
                    else {
                        Intent intent = new Intent(getActivity(), ListFileActivity.class);
                        intent.putExtra(StringDecoder.decode(-251629407734867L), strName);
                        intent.putExtra(StringDecoder.decode(-251633702702163L), true);
                        startActivity(intent);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Shows tips with one checkbox, and hides the second. The checkbox state is written to
     * preferences on every toggle, not when OK is pressed.
     */
    public void showFirstRunDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog, null);

        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
        final CheckBox checkBox2 = (CheckBox) dialogView.findViewById(R.id.checkBox2);
        checkBox2.setVisibility(View.GONE);
        final Button okButton = (Button) dialogView.findViewById(R.id.buttonDialogOk);
        //set dialogView
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        okButton.setEnabled(true);
        okButton.setVisibility(View.VISIBLE);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(StringDecoder.decode(-254395366673491L), isChecked).apply();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        TextView message = (TextView) dialogView.findViewById(R.id.dialogText);
        message.setText(getResources().getString(R.string.first_run_info));

        alertDialog.setTitle(getResources().getString(R.string.tips_and_notes));
        //present dialog
        alertDialog.show();
    }

    /**
     * Lists the six named slots, then with extendedOptions a scan entry at index 6, then the
     * import entry at index 6 or 7. Choosing a slot replaces the list with the rows saved in it.
     */
    public void showPresetMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        builder.setTitle(getResources().getString(R.string.load_preset));
        //noinspection deprecation
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.off));
        arrayAdapter.add(getResources().getString(R.string.cc));
        arrayAdapter.add(getResources().getString(R.string.ukbp1));
        arrayAdapter.add(getResources().getString(R.string.ukbp2));
        arrayAdapter.add(getResources().getString(R.string.nav));
        arrayAdapter.add(getResources().getString(R.string.memory));

        if (extendedOptions) {
            // The scan entry's label depends on IbusCommandHandler.brand; either way it sits at
            // index 6.
            if (IbusCommandHandler.brand.equals(StringDecoder.decode(-273868748393555L)))
                arrayAdapter.add(StringDecoder.decode(-273881633295443L));
            else
                arrayAdapter.add(StringDecoder.decode(-273800028916819L));
        }

        arrayAdapter.add(StringDecoder.decode(-274014777281619L));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 6 means the scan only when extendedOptions added that entry. Automatic
                // mode scans with command 0x10 and manual mode with 0x20.
                if (which == 6 && extendedOptions) {

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    //noinspection deprecation
                    final ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);
                    builder2.setTitle(getString(R.string.choose_operation_mode));
                    arrayAdapter2.add(getResources().getString(R.string.automatic));
                    arrayAdapter2.add(getResources().getString(R.string.manual));
                    builder2.setAdapter(arrayAdapter2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { if (which == 0) { startScan(true); } else {startScan(false);} }
                    });

                    builder2.show();


                } else if (which == 6 || (which == 7 && extendedOptions)) {
                    new PermissionRequester(getActivity()).request();
                    showPathDialog(StringDecoder.decode(-250907853229139L));
                } else {
                    // which is 0 to 5, the same index showSaveDialog saves under. Each row is
                    // loaded into presetFlags and copied into the bit fields so buildLabel can
                    // label it. The fields are then reset so they do not carry over into the next
                    // row.
                    int presetEntries = prefs.getInt(StringDecoder.decode(-251165551266899L) + String.valueOf(which) + StringDecoder.decode(-250701694798931L), 0);
                    loadValues(which, prefs);

                    // Clearing the list and presetCount drops any unsaved rows before the slot is
                    // loaded.
                    adapter.clear();
                    presetCount = 0;

                    for (int i = 0; i < presetEntries; i++) {
                        loadFlags(i, which, prefs);
                        applyFlags(i);
                        adapter.add(buildLabel(presetValues[i]));
                        presetCount++;
                        resetOptionFlags();
                    }
                }

            }
        });

        builder.show();
    }

    /**
     * Edit mode, shown once more than one row is tapped. Start opens showEditDialog, cancel
     * returns to the normal controls, and the delete and send buttons are hidden.
     */
    void showStopControls() {
        startButton.setText(getString(R.string.edit));
        cancelButton.setText(getString(android.R.string.cancel));
        deleteButton.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartControls();
            }
        });
    }

    /**
     * Restores the normal buttons: start toggles playback and shows pause or start, and cancel
     * opens the save dialog. It also resets selection and the background of each row view.
     */
    void showStartControls() {
        startButton.setText(getString(R.string.start));
        cancelButton.setText(getString(R.string.cancel));
        deleteButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only clears playing. PlaybackThread notices this on its next pass, sends
                // the default command and exits.
                if (!playing) {
                    (new PlaybackThread()).start();
                    startButton.setText(getString(R.string.pause));

                } else {
                    playing = false;
                    startButton.setText(getString(R.string.start));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        selection = StringDecoder.decode(-276368419359827L);
        // getChildAt only returns views that are on screen, so indices past them give null and are
        // skipped.
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.getChildAt(i) != null) {
                listView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bgColor));
            }


        }


    }

    /**
     * Clears all 23 bit fields, so the next label or store starts from no features.
     */
    static void resetOptionFlags() {
        bit0 = bit1 = bit2 = bit3 = bit4 = bit5 = bit6 = bit7 = bit8 = bit9 = bit10 = bit11 = false;
        bit12 = bit13 = bit14 = bit15 = bit16 = bit17 = bit18 = bit19 = bit20 = bit21 = bit22 = false;
    }

    /**
     * Fills the spinner with every feature name from preset_features, including index 0, which
     * buildLabel and writeFlags do not map to a flag.
     */
    public void loadSpinner(Context context) {
        String[] states = MainActivity.resources.getStringArray(R.array.preset_features);
        List<CheckableItem> listOfState = new ArrayList<CheckableItem>();
        int counter = 0;
        for (counter = 0; counter < states.length; counter++) {
            CheckableItem stateToInsert = new CheckableItem();
            stateToInsert.setName(states[counter]);
            stateToInsert.setEnabled(false);
            listOfState.add(stateToInsert);
        }

        SettingsAdapter adapter = new SettingsAdapter(context, 0, listOfState);
        spinner.setAdapter(adapter);
    }

    /**
     * Returns, for each removable volume, the part of its app files path before a separator.
     * getExternalFilesDirs may hold null for a volume that is not available. The exception this
     * raises adds the primary storage path instead, so that path can appear more than once.
     */
    public String[] getExternalDirs() {

        List<String> dirs = new ArrayList<String>();
        for (File file : getActivity().getExternalFilesDirs(null)) {
            try {
                String internalStorage = file.getPath().split(StringDecoder.decode(-273516561075283L))[0];
                if (Environment.isExternalStorageRemovable(file)) {
                    dirs.add(internalStorage);
                }
            } catch (Exception e) {
                dirs.add(Environment.getExternalStorageDirectory().getPath());
            }
        }
        String[] stringArray = new String[dirs.size()];
        for (int i = 0; i < dirs.size(); i++) {
            stringArray[i] = dirs.get(i);
        }

        return stringArray;
    }


    /**
     * Clears the list, then on a worker thread requests paired levels for indices 0 to 79 one at a
     * time, using command 0x10 in automatic mode and 0x20 in manual mode. Each index waits for
     * DiagnosticsFragment.statusCode to become nonzero.
     */
    public void startScan(final boolean mode) {
        adapter.clear();
        presetCount = 0;

        Thread  scanningThread = new Thread(new Runnable() {
            @Override
            public void run() {

                DiagnosticsFragment.statusCode = 0;

                for (int i = 0; i < 80; i++) {
                  int command  = !mode ? 0x20 : 0x10;
                    // presetCount follows the index being requested, so after the scan it holds
                    // the last index tried. The list itself is not filled here.
                    presetCount = i;
                    // Reset before each request, so an earlier reply is not taken as this index's
                    // answer.
                    DiagnosticsFragment.statusCode = 0;
                    IbusSettings.setPairedLevels(command, i);
                    long sendTimer = System.currentTimeMillis();
                    int tries = 0;
                    int status;
                    // Busy-waits, re-sending the request every 100 ms. Once the third resend is
                    // out, the status is read one last time, so an index gets at most four sends.
                    while (true) {
                        status = DiagnosticsFragment.statusCode;
                        if (status != 0 || tries >= 3) {
                            break;
                        }
                        if ((100 + sendTimer) < System.currentTimeMillis()) {
                            IbusSettings.setPairedLevels(command, i);
                            sendTimer = System.currentTimeMillis();
                            tries++;
                        }
                    }

                    // No reply after all the sends ends the scan with a message, and 0xFFFF ends
                    // it with a different one. Any other nonzero status moves on to the next
                    // index.
                    if (status == 0) {
                        toaster.showText(StringDecoder.decode(-251564983225427L));

                        break;
                    }
                    if (status == 0xFFFF) {
                        toaster.showText(StringDecoder.decode(-251260040547411L));
                        break;
                    }

                }

                DiagnosticsFragment.statusCode = 0;
            }

        });
        scanningThread.start();
    }

    /**
     * Acts only when icons are enabled (on by default) and the view and activity exist. The panels
     * are changed on the UI thread because the callers are playback threads.
     */
    void clearHighlights() {
        if (prefs.getBoolean(getString(R.string.show_icons), true)) {
            if (getView() != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                leftLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                                rightLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                                leftLayout.removeAllViews();
                                rightLayout.removeAllViews();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Blocks on 100 ms sleeps, so it runs on a worker thread through SendRunnable. It first sends
     * setDisplayOn until an acknowledgement arrives, then one six-value packet per row, each
     * retried until acknowledged. The first timeout sets timedOut, which skips sending for all
     * remaining rows. A failure or success message is shown on the UI thread at the end.
     */
    public void sendPresets(boolean includeOptionBits) {

        boolean timedOut = false;
        // Automatic mode (true) uses mask 0x10 and manual mode uses 0x20, matching startScan.
        int presetMask = (includeOptionBits) ? 0x10 : 0x20;
        int timeout = 0;

        // Up to four sends about 100 ms apart: timeout counts from 0 to 3, and the fifth pass sets
        // timedOut.
        do {
            if (responseReceived)
                break;
            if (timeout > 3) {
                timedOut = true;
                break;
            }
            IbusSettings.setDisplayOn(includeOptionBits);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeout++;
        }
        while (!responseReceived);

        // Cleared so the acknowledgement for setDisplayOn is not taken as the answer to the first
        // row.
        responseReceived = false;

        for (int i = 0; i < presetCount;) {
            // Packet layout: [0] is the mask, [1] the value's high byte, [2] its low byte, and
            // [3..5] the 23 flags packed 8 per byte, lowest bit first. In automatic mode, a value
            // of 300 (0x012C) with flags 0 and 9 gives 0x10, 1, 0x2C, 0x01, 0x02, 0.
            int[] buffer = new int[6];
            buffer[0] = presetMask;
            buffer[2] = (byte) (presetValues[i] & 0x00ff);
            buffer[1] = (byte) ((presetValues[i] & 0xff00) >> 8);

            int presetCursor = 3;
            int bitCursor = 0;
            int timeout2 = 0;
            boolean[] options = presetFlags[i];
            for (boolean b:options) {
                if (b)
                    buffer[presetCursor] = buffer[presetCursor] | (1 << bitCursor);

                if (bitCursor == 7 ) {
                    presetCursor++;
                    bitCursor = 0;
                } else {
                    bitCursor++;
                }
            }

            // Same retry scheme per packet: up to four sends, and once timedOut is set no further
            // packets go out.
            do {
                if (responseReceived || timedOut)
                    break;
                if (timeout2 > 3) {
                    timedOut = true;
                    break;
                }
                IbusSettings.sendSettingsPacket(buffer);

                timeout2++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            while (!responseReceived);
            // Reset so this row's acknowledgement does not count for the next packet.
            responseReceived = false;
            i++;
        }

        if (timedOut) {

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toaster.showText(getString(R.string.export_fail));
                }
            });


        } else {

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toaster.showText(getString(R.string.ts_success));
                }
            });
        }
    }

    /**
     * Must run before showIcons. It finds the two side panels and creates the 23 image views whose
     * instances showIcons re-adds on each update.
     */
    void bindIconViews(View view) {

        leftLayout = (RelativeLayout) view.findViewById(R.id.icon_layout_left);
        rightLayout = (RelativeLayout) view.findViewById(R.id.icon_layout_right);

        imageZ = new ImageView(getContext());
        imageA = new ImageView(getContext());
        imageB = new ImageView(getContext());
        imageC = new ImageView(getContext());
        imageD = new ImageView(getContext());
        imageE = new ImageView(getContext());
        imageF = new ImageView(getContext());
        imageG = new ImageView(getContext());
        imageH = new ImageView(getContext());
        imageI = new ImageView(getContext());
        imageJ = new ImageView(getContext());
        imageK = new ImageView(getContext());
        imageL = new ImageView(getContext());
        imageM = new ImageView(getContext());
        imageN = new ImageView(getContext());
        imageO = new ImageView(getContext());
        imageP = new ImageView(getContext());
        imageQ = new ImageView(getContext());
        imageR = new ImageView(getContext());
        imageS = new ImageView(getContext());
        imageT = new ImageView(getContext());
        imageU = new ImageView(getContext());
        imageV = new ImageView(getContext());


        imageZ.setImageResource(R.drawable.handsfree_clicked);
        imageA.setImageResource(R.drawable.music_clicked);
        imageB.setImageResource(R.drawable.park_cdc_clicked);
        imageC.setImageResource(R.drawable.park_ccm_clicked);
        imageD.setImageResource(R.drawable.screen_down_clicked);
        imageE.setImageResource(R.drawable.screen_up_clicked);
        imageF.setImageResource(R.drawable.drive_cdc_clicked);
        imageG.setImageResource(R.drawable.drive_ccm_clicked);
        imageH.setImageResource(R.drawable.dme_up_clicked);
        imageI.setImageResource(R.drawable.dme_down_clicked);
        imageJ.setImageResource(R.drawable.sound_up_clicked);
        imageK.setImageResource(R.drawable.sound_down_clicked);
        imageL.setImageResource(R.drawable.cdc_up_clicked);
        imageM.setImageResource(R.drawable.cdc_down_clicked);
        imageO.setImageResource(R.drawable.tv_down_clicked);
        imageN.setImageResource(R.drawable.tv_up_clicked);
        imageQ.setImageResource(R.drawable.bc_up_clicked);
        imageP.setImageResource(R.drawable.bc_down_clicked);
        imageR.setImageResource(R.drawable.bc_reset_clicked);
        imageT.setImageResource(R.drawable.radio_up_clicked);
        imageS.setImageResource(R.drawable.radio_down_clicked);
        imageU.setImageResource(R.drawable.rear_left_clicked);
        imageV.setImageResource(R.drawable.rear_right_clicked);

    }

    /**
     * Shows the images for a row's set flags on the UI thread. The panels are emptied first
     * because a view can have only one parent. Flags 21 and 22 show imageU and imageV.
     * Flag-to-image pairs are not in letter order, so edit them by
     * flag index.
     */
    void showIcons(final boolean[] buffer) {
        if (prefs.getBoolean(getString(R.string.show_icons), true)) {
            if (getView() != null) {
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                leftLayout.setBackgroundColor(getResources().getColor(R.color.bgColor_trans));
                                rightLayout.setBackgroundColor(getResources().getColor(R.color.bgColor_trans));
                                leftLayout.removeAllViews();
                                rightLayout.removeAllViews();
                                // U and V are added before the other images, so any later image in
                                // the same panel is drawn after them where they overlap.
                                if (buffer[21]) leftLayout.addView(imageU);
                                if (buffer[22]) rightLayout.addView(imageV);

                                if (buffer[0]) leftLayout.addView(imageZ);
                                if (buffer[1]) leftLayout.addView(imageA);
                                if (buffer[2]) rightLayout.addView(imageC);
                                if (buffer[3]) rightLayout.addView(imageB);
                                if (buffer[4]) leftLayout.addView(imageD);
                                if (buffer[5]) leftLayout.addView(imageE);
                                if (buffer[6]) rightLayout.addView(imageG);
                                if (buffer[7]) rightLayout.addView(imageF);
                                if (buffer[8]) leftLayout.addView(imageJ);
                                if (buffer[9]) leftLayout.addView(imageK);
                                if (buffer[10]) leftLayout.addView(imageH);
                                if (buffer[11]) leftLayout.addView(imageI);
                                if (buffer[12]) leftLayout.addView(imageL);
                                if (buffer[13]) leftLayout.addView(imageM);
                                if (buffer[14]) rightLayout.addView(imageO);
                                if (buffer[15]) rightLayout.addView(imageN);
                                if (buffer[16]) rightLayout.addView(imageQ);
                                if (buffer[17]) rightLayout.addView(imageP);
                                if (buffer[18]) rightLayout.addView(imageR);
                                if (buffer[19]) rightLayout.addView(imageT);
                                if (buffer[20]) rightLayout.addView(imageS);
                                boolean flag21 = buffer[21];
                                boolean flag22 = buffer[22];

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Serializes rows 0 to presetCount - 1 into an XML string. A root element holds one element
     * per row, carrying its index as an attribute, the flag labels from writeFlags and a value
     * element in milliseconds. With no rows the root element is empty.
     */
    public String buildXml() throws IOException {

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xmlSerializer.setOutput(writer);
        xmlSerializer.startDocument(StringDecoder.decode(-274517288455251L), true);
        xmlSerializer.setFeature(StringDecoder.decode(-273048409640019L), true);
        xmlSerializer.startTag(StringDecoder.decode(-273125719051347L), StringDecoder.decode(-273130014018643L));
        for (int i = 0; i < presetCount; i++) {
            xmlSerializer.startTag(StringDecoder.decode(-272777826700371L), StringDecoder.decode(-272764941798483L));
            xmlSerializer.attribute(StringDecoder.decode(-272799301536851L), StringDecoder.decode(-272803596504147L), String.valueOf(i));
            writeFlags(xmlSerializer, presetFlags[i]);
            xmlSerializer.startTag(StringDecoder.decode(-272721992125523L), StringDecoder.decode(-272726287092819L));
            // Written in milliseconds, so a stored 25 becomes 2500.
            xmlSerializer.text(String.valueOf(presetValues[i] * 100));
            xmlSerializer.endTag(StringDecoder.decode(-272734877027411L), StringDecoder.decode(-272893790817363L));
            xmlSerializer.endTag(StringDecoder.decode(-272902380751955L), StringDecoder.decode(-272906675719251L));
        }
        xmlSerializer.endTag(StringDecoder.decode(-272941035457619L), StringDecoder.decode(-272825071340627L));
        xmlSerializer.endDocument();
        return writer.toString();
    }

    /**
     * Parses the picked file with LightXmlReader, and the stream is closed even when parsing
     * throws. Parse and I/O failures show an import-failed toast; other exceptions propagate.
     */
    @Override
    public void onUriSelected(Uri uri) {
        Log.i(StringDecoder.decode(-276308289817683L), uri+StringDecoder.decode(-276518743215187L));
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // openInputStream can return null, which is why close is guarded below.
            InputStream is = requireContext().getContentResolver().openInputStream(uri);
            try {
                parser.setFeature(StringDecoder.decode(-276523038182483L), false);
                parser.setInput(is, null);
                (new LightXmlReader(requireContext())).readLightSequences(parser);
            } finally {
                if (is != null)
                    is.close();
            }

            // Rebuilds the list from preference slot 10 the same way showPresetMenu loads a
            // numbered slot, then clears importPending so later picks do not reload it. Slot 10 is
            // not one of the six slots showSaveDialog writes.
            if (importPending) {
               int presetEntries = prefs.getInt(StringDecoder.decode(-276226685439059L) + String.valueOf(10) + StringDecoder.decode(-276175145831507L), 0);
                loadValues(10, prefs);
                adapter.clear();
                presetCount = 0;
                for (int i = 0; i < presetEntries; i++) {
                    loadFlags(i, 10, prefs);
                    applyFlags(i);
                    adapter.add(buildLabel(presetValues[i]));
                    System.out.println(Arrays.toString(presetFlags[i]));
                    presetCount++;
                    resetOptionFlags();
                }
                importPending = false;
            }

        } catch (XmlPullParserException| IOException e) {
            toaster.showText(getString(R.string.toast_import_fail));
            e.printStackTrace();
        }

    }

    /**
     * Inflates the layout, creates the list adapter, history and prefs, and wires the buttons and
     * the list. The row arrays themselves come from onResume.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f__presets, container, false);

        listView = v.findViewById(R.id.listView);

        // The activity is cast to MainActivity; a missing action bar only skips setting the title.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.preset));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        DisplayFragment.setMargins(v, 0, MainTabsFragment.tabHeight, 0, 0);

        toaster = new CustomToast(getContext());

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        listView.setAdapter(adapter);

        history = new ArrayList<String>();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        presetField = v.findViewById(R.id.editPresetNumber);
        deleteButton = v.findViewById(R.id.button_delete);
        saveButton = v.findViewById(R.id.button_save);
        cancelButton = v.findViewById(R.id.button_cancel);
        startButton = v.findViewById(R.id.button_start);
        sendButton = v.findViewById(R.id.button_send);
        spinner = v.findViewById(R.id.spinnerPreset);
        presetField.setFilters(new InputFilter[]{new MinMaxInputFilter(StringDecoder.decode(-253115466419283L), StringDecoder.decode(-253141236223059L), getContext())});

        // Keeps presetNumber in step with the field, so setText from the receiver, a list tap or
        // the edit dialog also sets what the save button stores. Text equal to one fixed string is
        // ignored, and presetNumber then keeps its last value.
        presetField.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
                if (!Objects.equals(s.toString(), StringDecoder.decode(-254378186804307L)))
                    presetNumber = Integer.valueOf(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Appends a row from the current bit fields and presetNumber. The label is built before
        // storePreset writes row presetCount, so history numbers the new row correctly.
        // presetCount then advances and the bit fields are cleared.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presetCount < 99) {
                    adapter.add(buildLabel(presetNumber));
                    storePreset(presetNumber, presetCount);
                    presetCount++;
                    PresetFragment.resetOptionFlags();
                } else toaster.showText(getString(R.string.max_preset));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last row. presetCount is decremented first, then that label, its
                // stored row (value 0, no flags) and its history line are removed. If this throws
                // IndexOutOfBoundsException, presetCount has already dropped, so the retry works
                // on the row before it.
                if (adapter.getCount() != 0) {
                    try {
                        String item = (String) adapter.getItem(--presetCount);
                        adapter.remove(item);
                        PresetFragment.resetOptionFlags();
                        storePreset( 0, presetCount);
                        // history holds one line per row, so the entry at the new presetCount is
                        // the removed row's line.
                        history.remove(presetCount);

                    } catch (IndexOutOfBoundsException e) {
                        try {
                            String item = (String) adapter.getItem(--presetCount);
                            adapter.remove(item);
                            PresetFragment.resetOptionFlags();
                            storePreset( 0, presetCount);
                            history.remove(presetCount);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            toaster.showText(StringDecoder.decode(-254485560986707L));
                        }
                    }
                }
            }
        });

        // A long press clears all rows: rows 0 to presetCount inclusive get value 1 and no flags,
        // and history and presetCount are reset. Returning false leaves the press unconsumed, so
        // the normal click also fires on release and finds the adapter empty.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapter.clear();

                for (int i = 0; i <= presetCount; i++) {
                    resetOptionFlags();
                    storePreset( 1, i);
                }
                history.clear();
                presetCount = 0;

                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetMenu();
            }
        });
        // Until showStartControls replaces it, this listener only starts playback and cannot
        // pause.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playing) {
                    (new PlaybackThread()).start();
                }

            }
        });

        // checkSelected is split from selection before this tap is added. A second tap on the same
        // row while it holds exactly two parts loads that row into the bit fields and number field
        // and resets selection. Otherwise the row is highlighted and appended, and if more than
        // one part was already held the edit controls appear.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                String[] checkSelected = selection.split(StringDecoder.decode(-254202093145171L));

                if (lastPosition == pos && checkSelected.length == 2) {
                    applyFlags(pos);
                    presetField.setText(String.valueOf(presetValues[pos]));
                    toaster.showText(getString(R.string.ts_loaded));
                    if (view != null)
                        view.setBackgroundColor(getResources().getColor(R.color.bgColor));
                    selection = StringDecoder.decode(-254193503210579L);
                } else {
                    if (view != null)
                        view.setBackgroundColor(getResources().getColor(R.color.bgColor_sel));
                    selection += (StringDecoder.decode(-254197798177875L) + String.valueOf(pos));


                    if (checkSelected.length > 1) {
                        showStopControls();
                    }
                }
                // Updated on every tap, including the tap that loads a row.
                lastPosition = pos;
            }
        });

        // When nothing is playing, a long press plays just that row through startPlayback. If a
        // PlaybackThread is active, it stops it and sends the default command instead.
        // HighlightRunnable does not set playing, so the second check only sees PlaybackThread.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                if (pos <= presetCount && !playing) {
                    startPlayback(pos);
                    System.out.println(pos);
                }
                if (playing) {
                    playing = false;
                    UsbService.sendFrame(IbusCommandHandler.DEFAULT_COMMAND, true);
                }
                return false;
            }
        });


        // bindIconViews runs here, before any showIcons call, which only happens once playback
        // starts.
        loadSpinner(getActivity());
        applyButtonBackgrounds();
        bindIconViews(v);
        filePicker = new FilePicker(this, this);

        return v;
    }

    /**
     * Stops any PlaybackThread and sends the default command, and resets the buttons. It also
     * unregisters responseReceiver, so a running sendPresets no longer sees acknowledgements and
     * will time out.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(StringDecoder.decode(-253463358770259L), StringDecoder.decode(-253656632298579L));
        IbusCommandHandler.pageVisible = false;
        if (playing) {
            playing = false;
            UsbService.sendFrame(IbusCommandHandler.DEFAULT_COMMAND, true);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(responseReceiver);
        showStartControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(StringDecoder.decode(-253149826157651L), StringDecoder.decode(-253085401648211L));
        // Set here and cleared in onPause, so IbusCommandHandler can tell whether this page is
        // showing.
        IbusCommandHandler.pageVisible = true;
        // Dashboard timers are cancelled only once that fragment has finished its setup.
        if (DashboardFragment.initDone)
            DashboardFragment.cancelTimers();
        // The arrays are allocated on the first resume and kept, so rows held before a pause
        // are carried over along with the list labels and presetCount.
        if (presetFlags == null)
            presetFlags = new boolean[100][23];
        if (presetValues == null)
            presetValues = new int[100];

        clearHighlights();

        // Registers the acknowledgement action and the row-data action, paired with the unregister
        // in onPause. The first-run dialog then appears while its preference flag is false.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(-3010930838611L));
        intentFilter.addAction(StringDecoder.decode(-253772596415571L));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(responseReceiver, intentFilter);

        if (!prefs.getBoolean(StringDecoder.decode(-253888560532563L), false))
            showFirstRunDialog();

    }


    /**
     * Picks one button drawable by theme name, falling back to btn_bare for an unknown name, and
     * applies it to all five buttons.
     */
    void applyButtonBackgrounds() {
        String theme = MainActivity.themeName;
        int drawable = R.drawable.btn_bare;

        if (theme.equals(StringDecoder.decode(-273434956696659L))) {
            drawable = R.drawable.btn_bare;
        } else if (theme.equals(StringDecoder.decode(-273456431533139L))) {
            drawable = R.drawable.btn_blue;
        } else if (theme.equals(StringDecoder.decode(-273499381206099L))) {
            drawable = R.drawable.btn_green;
        } else if (theme.equals(StringDecoder.decode(-273370532187219L))) {
            drawable = R.drawable.btn_darkgreen;
        } else if (theme.equals(StringDecoder.decode(-273387712056403L))) {
            drawable = R.drawable.btn_grey;
        } else if (theme.equals(StringDecoder.decode(-273426366762067L))) {
            drawable = R.drawable.btn_magenta;
        } else if (theme.equals(StringDecoder.decode(-276321174719571L))) {
            drawable = R.drawable.btn_red;
        }
        // Context.getDrawable is used from API 23 up; older releases use the deprecated
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= 23) {
            startButton.setBackground(getActivity().getDrawable(drawable));
            cancelButton.setBackground(getActivity().getDrawable(drawable));
            deleteButton.setBackground(getActivity().getDrawable(drawable));
            saveButton.setBackground(getActivity().getDrawable(drawable));
            sendButton.setBackground(getActivity().getDrawable(drawable));
        } else {
            //noinspection deprecation
            startButton.setBackground(getResources().getDrawable(drawable));
            //noinspection deprecation
            cancelButton.setBackground(getResources().getDrawable(drawable));
            //noinspection deprecation
            deleteButton.setBackground(getResources().getDrawable(drawable));
            //noinspection deprecation
            saveButton.setBackground(getResources().getDrawable(drawable));
            //noinspection deprecation
            sendButton.setBackground(getResources().getDrawable(drawable));
        }

    }

    /**
     * Plays a single row on its own thread. Unlike PlaybackThread it does not set playing, so the
     * pause button and onPause do not stop it.
     */
    void startPlayback(int position) {
        Thread playbackThread = new Thread(new HighlightRunnable(this, position));
        playbackThread.start();
    }

    /**
     * Builds a row's label from the current bit fields: the feature name items[n + 1] for each set
     * bitn, then the value × 100. With bit0 and bit9 set and value 25, it names items[1] and
     * items[10] and shows 2500. It also appends a history line numbered presetCount + 1, so it
     * must run before presetCount is advanced for that row.
     */
    String buildLabel(int presetNumber) {
        String temp = StringDecoder.decode(-253686697069651L);
        String[] items = getResources().getStringArray(R.array.preset_features);
        if (bit0) temp += items[1] + StringDecoder.decode(-253690992036947L);
        if (bit1) temp += items[2] + StringDecoder.decode(-253703876938835L);
        if (bit2) temp += items[3] + StringDecoder.decode(-253699581971539L);
        if (bit3) temp += items[4] + StringDecoder.decode(-253575027919955L);
        if (bit4) temp += items[5] + StringDecoder.decode(-253605092691027L);
        if (bit5) temp += items[6] + StringDecoder.decode(-253617977592915L);
        if (bit6) temp += items[7] + StringDecoder.decode(-253613682625619L);
        if (bit7) temp += items[8] + StringDecoder.decode(-253626567527507L);
        if (bit8) temp += items[9] + StringDecoder.decode(-274135036365907L);
        if (bit9) temp += items[10] + StringDecoder.decode(-274147921267795L);
        if (bit10) temp += items[11] + StringDecoder.decode(-274143626300499L);
        if (bit11) temp += items[12] + StringDecoder.decode(-274156511202387L);
        if (bit12) temp += items[13] + StringDecoder.decode(-274186575973459L);
        if (bit13) temp += items[14] + StringDecoder.decode(-274062021921875L);
        if (bit14) temp += items[15] + StringDecoder.decode(-274057726954579L);
        if (bit15) temp += items[16] + StringDecoder.decode(-274070611856467L);
        if (bit16) temp += items[17] + StringDecoder.decode(-274100676627539L);
        if (bit17) temp += items[18] + StringDecoder.decode(-274113561529427L);
        if (bit18) temp += items[19] + StringDecoder.decode(-274109266562131L);
        if (bit19) temp += items[20] + StringDecoder.decode(-274259590417491L);
        if (bit20) temp += items[21] + StringDecoder.decode(-274289655188563L);
        if (bit21) temp += items[22] + StringDecoder.decode(-274302540090451L);
        if (bit22) temp += items[23] + StringDecoder.decode(-274298245123155L);



        temp += StringDecoder.decode(-274311130025043L) + String.valueOf(presetNumber * 100) + StringDecoder.decode(-274212345777235L);
        history.add((presetCount + 1) + StringDecoder.decode(-274229525646419L) + temp + StringDecoder.decode(-274242410548307L));


        return temp;
    }

    /**
     * Writes presetNumber and the 23 bit fields into row position. Callers set the bit fields
     * first, through applyFlags, or through resetOptionFlags for a cleared row.
     */
    void storePreset(int presetNumber, int position) {
        presetValues[position] = presetNumber;
        presetFlags[position][0] = bit0;
        presetFlags[position][1] = bit1;
        presetFlags[position][2] = bit2;
        presetFlags[position][3] = bit3;
        presetFlags[position][4] = bit4;
        presetFlags[position][5] = bit5;
        presetFlags[position][6] = bit6;
        presetFlags[position][7] = bit7;
        presetFlags[position][8] = bit8;
        presetFlags[position][9] = bit9;
        presetFlags[position][10] = bit10;
        presetFlags[position][11] = bit11;
        presetFlags[position][12] = bit12;
        presetFlags[position][13] = bit13;
        presetFlags[position][14] = bit14;
        presetFlags[position][15] = bit15;
        presetFlags[position][16] = bit16;
        presetFlags[position][17] = bit17;
        presetFlags[position][18] = bit18;
        presetFlags[position][19] = bit19;
        presetFlags[position][20] = bit20;
        presetFlags[position][21] = bit21;
        presetFlags[position][22] = bit22;

        presetValues[position] = presetNumber;
    }

    /**
     * Writes one element listing the German feature names of the set flags, so the text does not
     * depend on the device language. Flag i uses items2[i + 1]: flags 0 and 2 give items2[1] and
     * items2[3], each passed through a regex replacement and followed by a separator.
     */
    public void writeFlags(XmlSerializer xmlSerializer, boolean[] presetSettings) throws IOException {
        Locale locale = Locale.GERMAN;
        String[] items2 = MainActivity.getLocalizedResources(getActivity(), locale).getStringArray(R.array.preset_features);
        xmlSerializer.startTag(StringDecoder.decode(-272850841144403L), StringDecoder.decode(-272855136111699L));
        String buffer = StringDecoder.decode(-273572395650131L);
        for (int i = 1; i < items2.length;i++) {
            String label = items2[i].replaceAll(StringDecoder.decode(-273576690617427L),StringDecoder.decode(-273602460421203L));
            if (presetSettings[i - 1])
                buffer += label + StringDecoder.decode(-273593870486611L);
        }
        xmlSerializer.text(buffer);
        xmlSerializer.endTag(StringDecoder.decode(-273619640290387L), StringDecoder.decode(-273606755388499L));
    }

    /**
     * Creates the directory with mkdir, so its parent must already exist. It then picks the first
     * free file name, writes the XML plus a newline, and reports success or failure with a toast.
     */
    public void writeFile(String xmlString, String xmlDirectory) {

        File xmlDir = new File(xmlDirectory);

        if (xmlDir.exists())
            Log.d(StringDecoder.decode(-274044842052691L), StringDecoder.decode(-273933172902995L) + xmlDir.toString());
        else {

            try {
                if (xmlDir.mkdir())
                    Log.d(StringDecoder.decode(-274697677081683L), StringDecoder.decode(-274723446885459L) + xmlDir.toString());
                else
                    Log.d(StringDecoder.decode(-274654727408723L), StringDecoder.decode(-274852295904339L) + xmlDir.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File xmlFile = new File(xmlDirectory, StringDecoder.decode(-274800756296787L));
        int uniqueNumber = 1;
        // Tries the base name first, then numbered variants counting from 1. With the base file
        // and variant 1 present, the loop ends on variant 2 with uniqueNumber at 3.
        while (xmlFile.exists()) {
            xmlFile = new File(xmlDirectory, StringDecoder.decode(-274388439436371L) + String.valueOf(uniqueNumber) + StringDecoder.decode(-274512993487955L));
            uniqueNumber++;
        }

        if (!xmlFile.exists()) {
            try {
                xmlFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            xmlFile.delete();
            try {
                xmlFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            // Opened in append mode, but the file was just created, so the XML is its only
            // content.
            BufferedWriter buf = new BufferedWriter(new FileWriter(xmlFile, true));
            try {
                buf.append(xmlString);
                buf.newLine();
                buf.flush();
            } finally {
                buf.close();
            }
            toaster.showText(getString(R.string.toast_export_success));
        } catch (Exception e) {
            toaster.showText(getResources().getString(R.string.export_fail));
            e.printStackTrace();
        }

    }

    //Confirmation dialog before the presets are sent
    public void confirmSend(final boolean mode) {


        // Yes hands mode to ConfirmClickListener, which runs sendPresets on a new thread. true
        // selects mask 0x10 and false selects 0x20.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.timing));
        builder.setMessage(getString(R.string.warning_send_preset));

        builder.setPositiveButton(getString(R.string.yes), new ConfirmClickListener(this, mode));

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();


    }

    /**
     * Saves the current rows into one of six preference slots, or exports them to a file through
     * the seventh entry. After a slot save a follow-up dialog appears. Slot 0 switches
     * timingEnabledA3; the other slots request the clock and, on yes, let the user assign the slot
     * to automatic or manual mode.
     */
    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        builder.setTitle(getResources().getString(R.string.save));
        //noinspection deprecation
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.off));
        arrayAdapter.add(getResources().getString(R.string.cc));
        arrayAdapter.add(getResources().getString(R.string.ukbp1));
        arrayAdapter.add(getResources().getString(R.string.ukbp2));
        arrayAdapter.add(getResources().getString(R.string.nav));
        arrayAdapter.add(getResources().getString(R.string.memory));
        arrayAdapter.add(StringDecoder.decode(-273855863491667L));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                SharedPreferences.Editor prefsEditor = prefs.edit();

                // File export goes through showPathDialog, whose export branch writes buildXml
                // output.
                if (which == 6) { //user has chosen to save file
                    String prefix = StringDecoder.decode(-251131191528531L);
                    for (int i = 0; i < history.size(); i++) {
                        prefix += (String) history.get(i);
                    }

                    new PermissionRequester(getActivity()).request();
                    showPathDialog(StringDecoder.decode(-251118306626643L));

                } else {

                    selectedIndex = which;
                    // The row count is committed first. Each row from 0 to presetCount is then
                    // written with two commits of its own, one for the flags and one for the
                    // value.
                    prefsEditor.putInt(StringDecoder.decode(-251165551266899L) + String.valueOf(which) + StringDecoder.decode(-250701694798931L), presetCount);


                    prefsEditor.commit();
                    for (int i = 0; i <= presetCount; i++) {
                        saveFlags(presetFlags[i], i, which);
                        saveValue(presetValues[i], which, i);
                    }
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());





                    // Slot 0 only switches timingEnabledA3 and saves that choice; it never leads
                    // to a send.
                    if (which == 0) {
                        dialogBuilder.setMessage(getResources().getString(R.string.ts_pairedlevels) + StringDecoder.decode(-250710284733523L) + strName + StringDecoder.decode(-250736054537299L) + getResources().getString(R.string.location_A3));
                        dialogBuilder.setTitle(getResources().getString(R.string.edit_screen_timing));
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                IbusCommandHandler.timingEnabledA3 = true;
                                prefs.edit().putBoolean(StringDecoder.decode(-251182731136083L), IbusCommandHandler.timingEnabledA3).apply();

                            }
                        });

                        dialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                IbusCommandHandler.timingEnabledA3 = false;
                                prefs.edit().putBoolean(StringDecoder.decode(-251208500939859L), IbusCommandHandler.timingEnabledA3).apply();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        dialogBuilder.setMessage(getResources().getString(R.string.ts_pairedlevels) + StringDecoder.decode(-250748939439187L) + strName + StringDecoder.decode(-250740349504595L) + getResources().getString(R.string.pair_to_dme));
                        dialogBuilder.setTitle(getResources().getString(R.string.edit_screen_timing));


                        // Sent while the dialog is being built, before the user answers.
                        IbusSettings.requestClock();
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                //noinspection deprecation
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                                builder.setTitle(getString(R.string.choose_operation_mode));
                                arrayAdapter.add(getResources().getString(R.string.automatic));
                                arrayAdapter.add(getResources().getString(R.string.manual));
                                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String mode = (String) arrayAdapter.getItem(which);

                                        if (which == 0) {
                                            // Automatic stores the slot as presetSlotOne and sends
                                            // with mask 0x10; manual stores presetSlotTwo and uses
                                            // 0x20. The stored number is selectedIndex + 1, so
                                            // slot 2 is stored as 3. Sending only happens with
                                            // extendedOptions.
                                            IbusCommandHandler.presetSlotOne = selectedIndex + 1;
                                            prefs.edit().putString(getString(R.string.pref_ps1), String.valueOf(IbusCommandHandler.presetSlotOne)).apply();

                                            if (extendedOptions)
                                            confirmSend(true);

                                        } else {
                                            IbusCommandHandler.presetSlotTwo = selectedIndex + 1;
                                            prefs.edit().putString(getString(R.string.pref_ps2), String.valueOf(IbusCommandHandler.presetSlotTwo)).apply();
                                            if (extendedOptions)
                                            confirmSend(false);
                                        }

                                    }
                                });

                                builder.show();
                            }

                        });

                        dialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                    }
                    dialogBuilder.show();
                }
            }
        });
        builder.show();
    }

    /**
     * Repeats the selected rows. Choice which appends the whole selection which + 2 times, in tap
     * order, by loading each row into the bit fields and the number field and pressing save.
     * Choosing the first entry with rows 1 and 3 selected appends 1, 3, 1, 3.
     */
    void showEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.edit));
        String[] items = new String[]{
                StringDecoder.decode(-276355534457939L),
                StringDecoder.decode(-276381304261715L),
                StringDecoder.decode(-276372714327123L),
                StringDecoder.decode(-276261045177427L),
                StringDecoder.decode(-276252455242835L),
                StringDecoder.decode(-276278225046611L),
                StringDecoder.decode(-276269635112019L),
                StringDecoder.decode(-276295404915795L),
                StringDecoder.decode(-276286814981203L)};
        for (int i = 0; i < items.length; i++) {
            // Each entry gets the repetitions text as a suffix.
            items[i] += StringDecoder.decode(-276316879752275L) + getString(R.string.repetitions);
        }
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i <= which + 1; i++) {
                    for (String s : selection.split(StringDecoder.decode(-254365301902419L))) {
                        // Stops with a message once presetCount reaches 99, the save button's cap,
                        // and returns to the normal controls.
                        if (presetCount >= 99) {
                            toaster.showText(getString(R.string.max_preset));
                            showStartControls();
                            dialog.dismiss();
                            return;
                        }
                        // One fixed part of the selection is skipped, and a part that is not a
                        // number is only logged.
                        if (!s.equals(StringDecoder.decode(-254391071706195L))) {
                            try {
                                applyFlags(Integer.valueOf(s));
                                presetField.setText(String.valueOf(presetValues[Integer.valueOf(s)]));
                                saveButton.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                showStartControls();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showStartControls();
            }
        });
        builder.show();
    }
}
