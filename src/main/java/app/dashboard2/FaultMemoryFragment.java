/*
 * Shows a fault-memory screen where the user picks a control unit, reads its identification data,
 * reads or erases its stored faults and shares the result as a text file. Button and spinner
 * handlers start background tasks (EcuScanTask2, EcuScanTask, IdentThread). Their results come
 * back as local broadcasts, and faultReceiver turns them into table rows inside resultScroll.
 * Fault replies are collected into faultEntries until an end marker arrives; then showSummary
 * hands a table to FaultRowBuilder on a new thread, which posts FaultUiUpdater to the UI thread to
 * place it. Static flags shared with other classes pick the reply format and gate processing, and
 * the receiver is registered only between onResume and onPause.
 */
package app.dashboard2;

import app.diagnostics.EcuInfo2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import strings.StringDecoder;

import app.diagnostics.EcuInfo;
import app.diagnostics.EcuScanTask;
import app.diagnostics.EcuScanTask2;
import app.diagnostics.FaultRecord;
import app.dashboard.DashboardFragment;
import app.sysalia.IdentThread;
import app.sysalia.IbusReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.HexFormat;
import app.io.TextFileWriter;
import toast.CustomToast;

public class FaultMemoryFragment extends Fragment {
    /**
     * Fault replies other than erase confirmations are ignored while this is false; it is cleared
     * on pause, on resume and when a reply carries the end marker, so it must be set elsewhere
     * before each read.
     */
    public static boolean readingFaults = false;
    /**
     * Chooses between two modes: the stored or known unit list with an all-units entry and faults
     * parsed from string-array extras, or four fixed units whose faults arrive as raw bytes and
     * are decoded by FaultRowBuilder.
     */
    public static boolean ecuMode = false;
    public static boolean busyFlag = false;
    public static boolean resumed = false;
    /**
     * When set, erase confirmations draw a status table, fault counts are raised by 9 and the end
     * marker triggers showSummary.
     */
    public static boolean deepMode = false;
    public static boolean jobPending = false;
    public static boolean pendingClear = false;
    public static boolean scanDone = false;
    public static boolean listLoaded = false;
    public static boolean dataLoaded = false;
    /**
     * Set whenever an erase confirmation or the end marker of a fault read arrives.
     */
    public static boolean faultsChanged = false;
    final String logTag = "FaultMemory";
    private Spinner ecuSpinner;
    Button readButton;
    Button scanButton;
    Button eraseButton;
    SwitchCompat ecuModeSwitch;
    FloatingActionButton shareFab;
    ScrollView resultScroll;
    SharedPreferences prefs;
    CustomToast notifier;
    EcuInfo2 identity = new EcuInfo2();
    /**
     * Holds FaultRecord objects; the read button replaces it with a new list, faultReceiver
     * appends to it, and FaultRowBuilder reads it and then clears it.
     */
    ArrayList faultEntries;
    ArrayList scanResults;
    String preferenceValue = "00";
    /**
     * Text of the chosen spinner item, compared against the localized placeholder and all-units
     * strings to pick a mode, and also used in the share file name and the fixed-unit decoder
     * switch.
     */
    String selectedEcu = "";
    /**
     * Name from the previous ecu-mode fault reply, used to drop repeated replies for the same unit
     * during an all-units read; the read button resets it so the first reply is kept.
     */
    String lastEcuName = "";
    /**
     * Drawn as a divider row between fault blocks and between units in an all-units read.
     */
    String separatorLine = "_____________________________________________";
    /**
     * Preference key; when true the fault-memory info dialog is not shown on resume.
     */
    String faultDialogKey = "FaultDialog";
    /**
     * Preference key; when true the info dialog is not shown when the mode switch is turned on.
     */
    String deepObdDialogKey = "FaultDialogDeepOBD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View paneView = inflater.inflate(R.layout.fragment_fault_memory, container, false);
        Log.i(logTag, "onCreate");
        // The activity or its action bar may be missing, so a NullPointerException here is only
        // logged and the view is still built.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.fault_memory));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ecuSpinner = paneView.findViewById(R.id.ecuSpinner);
        readButton = paneView.findViewById(R.id.readButton);
        scanButton = paneView.findViewById(R.id.scanButton);
        eraseButton = paneView.findViewById(R.id.eraseButton);
        ecuModeSwitch = paneView.findViewById(R.id.ecuModeSwitch);
        shareFab = paneView.findViewById(R.id.shareFab);
        resultScroll = paneView.findViewById(R.id.resultScrollView);
        notifier = new CustomToast(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored list is one string separated by semicolons, e.g. "A;B" gives two entries; an
        // empty string gives an empty array, so populateEcuSpinner falls back to its built-in
        // names.
        String availableEcus = prefs.getString("AvailableECUs", "");
        if (availableEcus != null) {
            if (!availableEcus.isEmpty()) {
                String[] availableEcuArray = availableEcus.split(";");
                populateEcuSpinner(availableEcuArray);
            } else {
                String[] availableEcuArray = new String[0];
                populateEcuSpinner(availableEcuArray);
            }
        }
        if (MainActivity.themeName.equals("Light")) {
            ecuSpinner.setPopupBackgroundResource(R.color.lightBG);
        }
        readButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // selectedEcu is "" until the spinner reports a selection, so this guard shows an
                // error toast instead of starting a read with no unit.
                if (!selectedEcu.isEmpty()) {
                    resultScroll.removeAllViews();
                    // A fresh list is made for each read so records from an earlier read are not
                    // shown again.
                    faultEntries = new ArrayList();
                    shareFab.setVisibility(4);
                    // The task gets the current identity so the read can use the data from the
                    // last identification reply.
                    new EcuScanTask2(getActivity(), identity).execute(selectedEcu);
                    lastEcuName = "";
                } else {
                    Toast.makeText(getActivity(), "Ein Fehler ist aufgetreten, bitte versuche es erneut.", 0).show();
                }
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultScroll.removeAllViews();
                // The scan task is given the unit name as it stands, even when nothing has been
                // chosen yet.
                new EcuScanTask(getActivity()).execute(selectedEcu);
                scanResults = new ArrayList();
            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultScroll.removeAllViews();
                // The result view is emptied before the dialog opens, so earlier results are gone
                // even if the dialog is cancelled.
                showClearDialog();
            }
        });
        shareFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareFaults();
            }
        });
        ecuModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The spinner contents depend on ecuMode, so the flag is set first and the list is
                // rebuilt below in both directions.
                if (checked) {
                    ecuMode = true;
                    // The deep-mode info dialog appears each time the switch is turned on until
                    // its do-not-show box has been ticked, and never while the activity is
                    // finishing.
                    if (!prefs.getBoolean(deepObdDialogKey, false) && !getActivity().isFinishing()) {
                        showDeepObdDialog();
                    }
                } else {
                    ecuMode = false;
                }
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String availableEcus = prefs.getString("AvailableECUs", "");
                if (availableEcus != null && !availableEcus.isEmpty()) {
                    String[] availableEcuArray = availableEcus.split(";");
                    populateEcuSpinner(availableEcuArray);
                } else {
                    String[] availableEcuArray = new String[0];
                    populateEcuSpinner(availableEcuArray);
                }
            }
        });
        ecuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                // Every selection clears the shown results and hides the share button before the
                // branches below decide which buttons appear.
                selectedEcu = arg0.getItemAtPosition(position).toString();
                shareFab.setVisibility(4);
                resultScroll.removeAllViews();
                if (selectedEcu.equals(getString(R.string.select_ecu))) {
                    readButton.setVisibility(4);
                    scanButton.setVisibility(4);
                    eraseButton.setVisibility(4);
                } else if (selectedEcu.equals(getString(R.string.all_ecus))) {
                    String availableEcus = prefs.getString("AvailableECUs", "");
                    if (availableEcus != null && availableEcus.isEmpty()) {
                        showClearDialog();
                    }
                    eraseButton.setVisibility(0);
                    readButton.setVisibility(0);
                    scanButton.setVisibility(4);
                } else {
                    // For a single unit the buttons stay hidden until the identification reply
                    // arrives; faultReceiver then shows the read button.
                    new IdentThread(selectedEcu, getActivity()).start();
                    readButton.setVisibility(4);
                    scanButton.setVisibility(4);
                    eraseButton.setVisibility(4);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Read with a default of "0", which differs from the field's initial "00".
        preferenceValue = prefs.getString(getString(R.string.debug_setup), "0");
        // Resets the command handler's state whenever its thread is running when the view is
        // created.
        if (IbusCommandHandler.threadRunning) {
            IbusCommandHandler.resetState();
        }
        return paneView;
    }

    /**
     * Handles two actions: the identity action (text messages, identity data and unit lists) and
     * the fault action (erase confirmations and fault replies).
     */
    BroadcastReceiver faultReceiver = new BroadcastReceiver() {
        public void onReceive(Context receiveContext, Intent intent) {
            String identString;
            TableLayout diagTable;
            // The extras are checked in a fixed order and only the first one present is handled: a
            // text message, raw identity bytes, a unit name list, or named identity fields.
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-15535055473747L))) {
                if (intent.hasExtra("IDENT_MESSAGE")) {
                    identString = intent.getStringExtra("IDENT_MESSAGE");
                    // A plain text message from the identification is shown as a toast and nothing
                    // else changes.
                    notifier.showText(identString);
                } else if (intent.hasExtra(StringDecoder.decode(-16299559652435L))) {
                    // The read button is only made visible once the reply has been parsed and
                    // shown. A failed parse is logged and clears the identity.
                    int[] identBytes = intent.getIntArrayExtra(StringDecoder.decode(-16299559652435L));
                    try {
                        identity = new EcuInfo2(identBytes);
                        // The label is resolved from the chosen spinner name rather than taken
                        // from the reply.
                        identity.label = identity.resolveEcuName(selectedEcu);
                        // Clearing this flag marks the identification as finished; the
                        // named-fields branch below does the same.
                        IdentThread.running = false;
                        // In all-units mode no identity table is drawn, so the view keeps what it
                        // holds, but the read button is still shown.
                        if (!selectedEcu.equals(getString(R.string.all_ecus))) {
                            resultScroll.removeAllViews();
                            diagTable = new TableLayout(getContext());
                            ArrayList diagList = new ArrayList();
                            diagList.add(new String[]{getString(R.string.ecu_name) + ":", identity.label});
                            diagList.add(new String[]{getString(R.string.bmw_number) + ":", identity.partNumber});
                            diagList.add(new String[]{getString(R.string.supplier_name) + ":", identity.manufacturerName});
                            // Software revision is shown as two hex values joined by a slash:
                            // swRevision, then diagnosticIndex.
                            diagList.add(new String[]{getString(R.string.software_rev) + ":", HexFormat.toHex(new int[]{identity.swRevision}) + "/" + HexFormat.toHex(new int[]{identity.diagnosticIndex})});
                            diagList.add(new String[]{getString(R.string.hardware_rev) + ":", HexFormat.toHex(new int[]{identity.hwRevision})});
                            diagList.add(new String[]{getString(R.string.production_code) + ":", HexFormat.toHex(new int[]{identity.subType})});
                            diagList.add(new String[]{getString(R.string.ecu_type) + ":", HexFormat.toHex(new int[]{identity.ecuType})});
                            diagList.add(new String[]{getString(R.string.ecu_name_id) + ":", HexFormat.toHex(new int[]{identity.flags})});
                            diagList.add(new String[]{getString(R.string.stg_nummer) + ":", HexFormat.toHex(new int[]{identity.variant})});
                            // Each label/value pair becomes one two-cell row in the table.
                            Iterator diagIterator = diagList.iterator();
                            while (diagIterator.hasNext()) {
                                String[] nameValuePair = (String[]) diagIterator.next();
                                ViewGroup diagRow = new TableRow(getContext());
                                TextView labelView = new TextView(getContext());
                                TextView valueView = new TextView(getContext());
                                valueView.setGravity(8388613);
                                labelView.setText(nameValuePair[0]);
                                valueView.setText(nameValuePair[1]);
                                diagRow.addView(labelView);
                                diagRow.addView(valueView);
                                diagTable.addView(diagRow);
                            }
                            resultScroll.addView(diagTable);
                        }
                        readButton.setVisibility(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        identity = new EcuInfo2();
                    }
                } else if (intent.hasExtra("IDENT_ECU_LIST")) {
                    String[] supportedEcuNames = intent.getStringArrayExtra("IDENT_ECU_LIST");
                    populateEcuSpinner(supportedEcuNames);
                    showEcuListDialog(supportedEcuNames);
                } else if (intent.hasExtra("IDENT_NAMES")) {
                    IdentThread.running = false;
                    identity = new EcuInfo2();
                    // All numeric fields share one try, so the first malformed value stops parsing
                    // and every later numeric field keeps its default.
                    try {
                        if (intent.hasExtra("ID_COD_INDEX")) {
                            // Hex text is parsed base 16, e.g. "1A" gives 26.
                            identity.subType = Integer.parseInt(intent.getStringExtra("ID_COD_INDEX"), 16);
                        }
                        if (intent.hasExtra("ID_BUS_INDEX")) {
                            identity.hwRevision = Integer.parseInt(intent.getStringExtra("ID_BUS_INDEX"), 16);
                        }
                        if (intent.hasExtra("ID_DIAG_INDEX")) {
                            identity.ecuType = Integer.parseInt(intent.getStringExtra("ID_DIAG_INDEX"), 16);
                        }
                        if (intent.hasExtra("ID_SW_NR")) {
                            identity.flags = Integer.parseInt(intent.getStringExtra("ID_SW_NR"), 16);
                        }
                        if (intent.hasExtra("ID_HW_NR")) {
                            identity.variant = Integer.parseInt(intent.getStringExtra("ID_HW_NR"), 16);
                        }
                        if (intent.hasExtra("ID_DATUM_KW")) {
                            identity.swRevision = Integer.parseInt(intent.getStringExtra("ID_DATUM_KW"), 16);
                        }
                        if (intent.hasExtra("ID_DATUM_JAHR")) {
                            identity.diagnosticIndex = Integer.parseInt(intent.getStringExtra("ID_DATUM_JAHR"), 16);
                        }
                        if (intent.hasExtra("ID_LIEF_NR")) {
                            // Unlike the other numeric fields, the supplier number is parsed as
                            // decimal.
                            identity.manufacturerCode = Integer.parseInt(intent.getStringExtra("ID_LIEF_NR"));
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // The text fields are outside the try, so they are still set when a numeric
                    // field failed to parse.
                    if (intent.hasExtra("ID_LIEF_TEXT")) {
                        identity.manufacturerName = intent.getStringExtra("ID_LIEF_TEXT");
                    }
                    if (intent.hasExtra("ID_BMW_NR")) {
                        identity.partNumber = intent.getStringExtra("ID_BMW_NR");
                    }
                    if (intent.hasExtra("VARIANTE")) {
                        identity.label = intent.getStringExtra("VARIANTE");
                    }
                    // Draws the same nine-row table as the raw-byte branch.
                    if (!selectedEcu.equals(getString(R.string.all_ecus))) {
                        resultScroll.removeAllViews();
                        diagTable = new TableLayout(getContext());
                        ArrayList diagList = new ArrayList();
                        diagList.add(new String[]{getString(R.string.ecu_name) + ":", identity.label});
                        diagList.add(new String[]{getString(R.string.bmw_number) + ":", identity.partNumber});
                        diagList.add(new String[]{getString(R.string.supplier_name) + ":", identity.manufacturerName});
                        diagList.add(new String[]{getString(R.string.software_rev) + ":", HexFormat.toHex(new int[]{identity.swRevision}) + "/" + HexFormat.toHex(new int[]{identity.diagnosticIndex})});
                        diagList.add(new String[]{getString(R.string.hardware_rev) + ":", HexFormat.toHex(new int[]{identity.hwRevision})});
                        diagList.add(new String[]{getString(R.string.production_code) + ":", HexFormat.toHex(new int[]{identity.subType})});
                        diagList.add(new String[]{getString(R.string.ecu_type) + ":", HexFormat.toHex(new int[]{identity.ecuType})});
                        diagList.add(new String[]{getString(R.string.ecu_name_id) + ":", HexFormat.toHex(new int[]{identity.flags})});
                        diagList.add(new String[]{getString(R.string.stg_nummer) + ":", HexFormat.toHex(new int[]{identity.variant})});
                        for (String[] nameValuePair: (Iterable<String[]>) diagList) {
                            ViewGroup diagRow = new TableRow(getContext());
                            TextView labelView = new TextView(getContext());
                            TextView valueView = new TextView(getContext());
                            valueView.setGravity(8388613);
                            labelView.setText(nameValuePair[0]);
                            valueView.setText(nameValuePair[1]);
                            diagRow.addView(labelView);
                            diagRow.addView(valueView);
                            diagTable.addView(diagRow);
                        }
                        resultScroll.addView(diagTable);
                    }
                    readButton.setVisibility(0);
                }
            }
            // Fault-action replies are either erase confirmations, which are handled whatever
            // readingFaults holds, or fault data, which is handled only during a read.
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-16222250241107L))) {
                String ibusMessage;
                TableRow diagRow;
                int rowIndex;
                int g;
                if (intent.hasExtra(StringDecoder.decode(-1507692285011L))) {
                    // faultsChanged is set for every erase confirmation, but rows are drawn only
                    // in deep mode.
                    faultsChanged = true;
                    if (deepMode) {
                        diagTable = new TableLayout(getContext());
                        TableRow deletedRow = new TableRow(getContext());
                        TextView rowText = new TextView(getContext());
                        // From API 23 the color is resolved against the activity theme; older
                        // versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= 23) {
                            rowText.setTextColor(getResources().getColor(R.color.minorColor, getActivity().getTheme()));
                        } else {
                            rowText.setTextColor(getResources().getColor(R.color.minorColor));
                        }
                        rowText.setTextSize(20.0F);
                        rowText.setText(getString(R.string.faults_deleted));
                        deletedRow.addView(rowText);
                        diagTable.addView(deletedRow);
                        // the status row replaces the deleted row when a job status is present
                        diagRow = deletedRow;
                        // The status row is built only when both the job status and the unit name
                        // are present, and reads as "name: status".
                        if (intent.hasExtra("JOB_STATUS") && intent.hasExtra("VARIANTE")) {
                            diagRow = new TableRow(getContext());
                            TextView statusText = new TextView(getContext());
                            diagRow.addView(statusText);
                            statusText.setText(intent.getStringExtra("VARIANTE") + ": " + intent.getStringExtra("JOB_STATUS"));
                        }
                        // Two empty rows are inserted at index 0 one after the other, so both end
                        // up before the status row.
                        if (selectedEcu.equals(getString(R.string.all_ecus)) && resultScroll.getChildCount() != 0) {
                            // append to the table already shown for all ECUs
                            diagTable.removeAllViews();
                            diagTable.addView(diagRow);
                            ViewGroup separatorBefore = new TableRow(getContext());
                            separatorBefore.addView(new TextView(getContext()));
                            diagTable.addView(separatorBefore, 0);
                            ViewGroup separatorAfter = new TableRow(getContext());
                            separatorAfter.addView(new TextView(getContext()));
                            diagTable.addView(separatorAfter, 0);
                            // Each row is copied into an array and the temporary table is emptied
                            // before the rows are added to the shown table, because an Android
                            // view may have only one parent at a time.
                            TableLayout statusTable = (TableLayout) resultScroll.getChildAt(0);
                            int statusRowCount = diagTable.getChildCount();
                            TableRow[] statusRows = new TableRow[statusRowCount];
                            rowIndex = 0;
                            while (rowIndex < diagTable.getChildCount()) {
                                statusRows[rowIndex] = (TableRow) diagTable.getChildAt(rowIndex);
                                rowIndex++;
                            }
                            diagTable.removeAllViews();
                            for (g = 0; g < statusRowCount; g++) {
                                statusTable.addView(statusRows[g]);
                            }
                        } else {
                            // When no status row was built, diagRow is still the first child of
                            // the table, so adding it again is skipped; a status row is added
                            // below the deleted row.
                            if (diagTable.getChildAt(0) != diagRow) {
                                diagTable.addView(diagRow);
                            }
                            resultScroll.addView(diagTable);
                        }
                        notifier.showText(getString(R.string.faults_deleted));
                    }
                } else if (readingFaults) {
                    // In all-units mode a reply whose unit name matches the previous reply is
                    // dropped entirely; for a single unit, repeated names are still processed.
                    if (ecuMode && intent.hasExtra("ECU_NAME")) {
                        ibusMessage = intent.getStringExtra("ECU_NAME");
                        if (lastEcuName.equals(ibusMessage)) {
                            if (selectedEcu.equals(getString(R.string.all_ecus))) {
                                return;
                            }
                        }
                        lastEcuName = ibusMessage;
                    }
                    // An error reply returns early, so nothing is added to faultEntries for it.
                    if (intent.hasExtra("FAULT_ERROR")) {
                        // Outside all-units mode, or when nothing is shown yet, the view is
                        // replaced by a one-row table with the error text and the ready toast is
                        // shown.
                        if (!selectedEcu.equals(getString(R.string.all_ecus)) || resultScroll.getChildCount() == 0) {
                            diagTable = new TableLayout(getContext());
                            diagRow = new TableRow(getContext());
                            TextView errorText = new TextView(getContext());
                            errorText.setText(intent.getStringExtra("FAULT_ERROR") + "\n");
                            diagRow.addView(errorText);
                            diagTable.addView(diagRow);
                            resultScroll.removeAllViews();
                            resultScroll.addView(diagTable);
                            notifier.showText(getString(R.string.dtc_ready));
                            return;
                        }
                        // In all-units mode later errors are appended to the first cell of the
                        // shown table, one line per error, so every unit's error ends up in one
                        // text block.
                        ViewGroup diagRow2 = (TableRow) ((TableLayout) resultScroll.getChildAt(0)).getChildAt(0);
                        TextView errorText = (TextView) diagRow2.getChildAt(0);
                        String errorMessage = intent.getStringExtra("FAULT_ERROR");
                        errorText.setText(errorText.getText().toString() + errorMessage + "\n");
                        return;
                    }
                    int[] faultErrorText = new int[0];
                    Log.i("FaultCode", intent.toString() + " " + HexFormat.toHex(intent.getIntArrayExtra(StringDecoder.decode(-16462768409683L))));
                    Bundle extras = intent.getExtras();
                    // Every extra is logged: a String[] value is printed element by element, and
                    // any other value makes the cast throw and is printed as it stands.
                    for (String key : extras.keySet()) {
                        try {
                            Log.i("Array ExtraIntent", key + " = \"" + Arrays.toString((String[]) extras.get(key)) + "\"");
                        } catch (Exception ex) {
                            Log.i("Extra Intent", key + " = \"" + extras.get(key) + "\"");
                        }
                    }
                    // The raw error code is read only outside ecuMode; it stays 0 otherwise, and 0
                    // means no raw record is added below.
                    int errorCodes = 0;
                    if (intent.hasExtra(StringDecoder.decode(-16385458998355L))) {
                        try {
                            if (!ecuMode) {
                                errorCodes = intent.getIntExtra(StringDecoder.decode(-16385458998355L), 0);
                            }
                        } catch (Exception e2) {
                        }
                    }
                    if (intent.hasExtra(StringDecoder.decode(-16462768409683L))) {
                        faultErrorText = intent.getIntArrayExtra(StringDecoder.decode(-16462768409683L));
                    }
                    int faultCount = 0;
                    if (intent.hasExtra(StringDecoder.decode(-16273789848659L))) {
                        faultCount = intent.getIntExtra(StringDecoder.decode(-16273789848659L), 0);
                        // In deep mode the count is raised by 9 before it is stored, e.g. 3
                        // becomes 12.
                        if (deepMode) {
                            faultCount += 9;
                        }
                    }
                    // The string-array extras are parallel arrays in which index k describes one
                    // fault location; this path runs only when both locations and types are
                    // present.
                    if (ecuMode && intent.hasExtra("FAULT_LOCATIONS") && intent.hasExtra("FAULT_TYPES")) {
                        String[] extPosNumbers;
                        boolean patternMatched = false;
                        String[] faultLocations = intent.getStringArrayExtra("FAULT_LOCATIONS");
                        String[] faultTypes = intent.getStringArrayExtra("FAULT_TYPES");
                        String[] envConditions = intent.getStringArrayExtra("ENVIRONMENTAL_CONDITIONS");
                        String[] envValues = intent.getStringArrayExtra("ENVIRONMENTAL_VALUES");
                        String[] envUnits = intent.getStringArrayExtra("ENVIRONMENTAL_UNITS");
                        String[] faultCodes = intent.getStringArrayExtra("FAULT_CODES");
                        // without hex codes, decimal fault numbers are sent instead
                        if (faultCodes == null) {
                            patternMatched = true;
                            faultCodes = intent.getStringArrayExtra("FAULT_CODES_NO");
                        }
                        String[] packetSizes = intent.getStringArrayExtra("NUMBER_OF_FAULTCODES");
                        // A missing logistic counter becomes "-1", which FaultRowBuilder treats as
                        // absent and for which it draws no progress-counter row.
                        String logisticCounters;
                        if (intent.hasExtra("LOGISTIC_COUNTER")) {
                            logisticCounters = intent.getStringExtra("LOGISTIC_COUNTER");
                        } else {
                            logisticCounters = "-1";
                        }
                        // A null location array gives no iterations, and empty location entries
                        // are skipped without a record.
                        int len = faultLocations != null ? faultLocations.length : 0;
                        for (int k = 0; k < len; k++) {
                            if (faultLocations[k].isEmpty()) {
                                continue;
                            }
                            int[] convertedErrorCodesHex = new int[0];
                            String[] faultTypesArray = new String[0];
                            extPosNumbers = new String[0];
                            String[] extValues = new String[0];
                            String[] extUnits = new String[0];
                            // Any exception thrown inside this block, such as a null environment
                            // array or a non-numeric packet size, drops only this location's
                            // record; the loop goes on with the next index.
                            try {
                                if (faultCodes[k] != null) {
                                    try {
                                        if (patternMatched) {
                                            convertedErrorCodesHex = new int[]{
                                                    Integer.parseInt(faultCodes[k])
                                            };
                                        } else {
                                            // Spaces are removed before the hex text is parsed,
                                            // e.g. "12 34" becomes "1234".
                                            convertedErrorCodesHex = IbusCommandHandler.parseHexBytes(faultCodes[k].replaceAll(" ", ""));
                                        }
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }

                                }
                                if (faultTypes[k] != null) {
                                    try {
                                        // Multi-line values are split on CRLF so that
                                        // FaultRowBuilder gives each line its own row; the three
                                        // environment arrays below are split the same way and are
                                        // matched by index.
                                        faultTypesArray = faultTypes[k].split("\r\n");
                                    } catch (Exception e5) {
                                        e5.printStackTrace();
                                    }
                                }
                                if (envConditions[k] != null) {
                                    try {
                                        extPosNumbers = envConditions[k].split("\r\n");
                                    } catch (Exception e6) {
                                        e6.printStackTrace();
                                    }
                                }
                                if (envValues[k] != null) {
                                    try {
                                        extValues = envValues[k].split("\r\n");
                                    } catch (Exception e7) {
                                        e7.printStackTrace();
                                    }
                                }
                                if (envUnits[k] != null) {
                                    try {
                                        extUnits = envUnits[k].split("\r\n");
                                    } catch (Exception e7) {
                                        e7.printStackTrace();
                                    }
                                }
                                // The packet size and the logistic counter are parsed as decimal.
                                faultEntries.add(new FaultRecord(Integer.parseInt(packetSizes[k]), faultCount, Integer.parseInt(logisticCounters), convertedErrorCodesHex, faultLocations[k], faultTypesArray, extPosNumbers, extValues, extUnits));
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                        }
                    } else if (errorCodes != 0) {
                        // Outside ecuMode each reply with a non-zero code becomes one record
                        // holding the code, the count and the raw byte array.
                        faultEntries.add(new FaultRecord(errorCodes, faultCount, faultErrorText));
                    }
                    // The end marker stops collecting further replies until readingFaults is set
                    // again.
                    if (intent.hasExtra(StringDecoder.decode(-16046156581971L))) {
                        faultsChanged = true;
                        readingFaults = false;
                    }
                    // The collected records are drawn only in deep mode; otherwise they stay in
                    // faultEntries.
                    if (deepMode && intent.hasExtra(StringDecoder.decode(-16046156581971L))) {
                        showSummary(intent);
                    }
                }
            }
        }

    };

    /**
     * Builds two header rows, the unit name and the number of collected blocks, then appends the
     * blocks on a new thread through FaultRowBuilder, which later posts FaultUiUpdater to place
     * the finished table.
     */
    private synchronized void showSummary(Intent intent) {
        TableLayout summaryTable = new TableLayout(getContext());
        ViewGroup titleRow = new TableRow(getContext());
        TextView titleView = new TextView(getContext());
        faultEntries.size();
        titleView.setTextSize(20.0F);
        String ecuName;
        // In ecuMode the unit name comes from the reply; otherwise it is resolved from the stored
        // identity and the spinner name.
        if (ecuMode) {
            ecuName = intent.getStringExtra("ECU_NAME");
        } else {
            ecuName = identity.resolveEcuName(selectedEcu);
        }

        titleView.setText(getString(R.string.ecu_name) + ": " + ecuName);
        titleRow.addView(titleView);
        summaryTable.addView(titleRow);
        ViewGroup countRow = new TableRow(getContext());
        TextView countView = new TextView(getContext());
        String faultCountMessage = faultEntries.size() + " ";
        if (Build.VERSION.SDK_INT >= 23) {
            countView.setTextColor(getResources().getColor(R.color.minorColor, getActivity().getTheme()));
        } else {
            countView.setTextColor(getResources().getColor(R.color.minorColor));
        }
        countView.setTextSize(20.0F);
        // Exactly one entry uses the singular wording, e.g. "1 " plus fault_block; 0 or 2 and more
        // use fault_blocks.
        if (faultEntries.size() == 1) {
            faultCountMessage = faultCountMessage + getString(R.string.fault_block);
        } else {
            faultCountMessage = faultCountMessage + getString(R.string.fault_blocks);
        }
        countView.setText(faultCountMessage);
        countRow.addView(countView);
        summaryTable.addView(countRow);
        new Thread(new FaultRowBuilder(
                this, summaryTable)).start();
    }

    /**
     * Offers an all-units identification, a cancel button and, when a stored unit list exists, a
     * button that clears that list.
     */
    private void showClearDialog() {
        AlertDialog.Builder clearDialog = new AlertDialog.Builder(getActivity());
        clearDialog.setTitle(getString(R.string.all_ecus));
        clearDialog.setMessage(getString(R.string.dtc_clear_message));
        clearDialog.setPositiveButton(getString(R.string.question_all), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // startIdentify is used here rather than start, as in the spinner handler.
                new IdentThread(getString(R.string.all_ecus), getActivity()).startIdentify();
                dialog.dismiss();
            }
        });
        clearDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A final local copy is needed so the neutral button's listener can write to it.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String availableEcus = prefs.getString("AvailableECUs", "");
        if (availableEcus != null && !availableEcus.isEmpty()) {
            clearDialog.setNeutralButton(getString(R.string.reset_list), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the stored list and rebuilding the spinner from an empty array
                    // makes ecuMode fall back to the built-in unit names.
                    prefs.edit().putString("AvailableECUs", "").apply();
                    String[] availableEcuArray = new String[0];
                    populateEcuSpinner(availableEcuArray);
                    dialog.dismiss();
                }
            });
        }
        clearDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        clearDialog.show();
    }

    /**
     * Shows the identified unit names in one message and offers an update button that runs the
     * all-units identification again.
     */
    private void showEcuListDialog(String[] ecuNames) {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
        listDialog.setTitle(getString(R.string.all_ecus));
        String dialogMessage = getString(R.string.available_ecus) + ":\n";
        // Names are joined with ", " and no comma follows the last one, e.g. ["A","B"] gives "A,
        // B" after the heading line.
        for (int i = 0; i < ecuNames.length; i++) {
            dialogMessage = dialogMessage + ecuNames[i];
            if (i != ecuNames.length - 1) {
                dialogMessage = dialogMessage + ", ";
            }
        }
        listDialog.setMessage(dialogMessage);
        listDialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        listDialog.setNegativeButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new IdentThread(getString(R.string.all_ecus), getActivity()).startIdentify();
                dialog.dismiss();
            }
        });
        listDialog.show();
    }

    /**
     * Turns the shown table into tab-separated text, writes it to a file in the app's files
     * directory and opens a share chooser for it; any failure, such as an empty result view, is
     * only logged.
     */
    void shareFaults() {
        try {
            TableLayout outputTable = (TableLayout) resultScroll.getChildAt(0);
            String outputText = "";
            // Cells in a row are joined by tabs and each row ends with a newline, e.g. a
            // "Name:"/"X" row gives "Name:\tX\n"; rows with no cells add nothing.
            for (int row = 0; row < outputTable.getChildCount(); row++) {
                ViewGroup dataRow = (TableRow) outputTable.getChildAt(row);
                for (int cell = 0; cell < dataRow.getChildCount(); cell++) {
                    outputText = outputText + ((TextView) dataRow.getChildAt(cell)).getText();
                    if (cell != dataRow.getChildCount() - 1) {
                        outputText = outputText + "\t";
                    } else {
                        outputText = outputText + "\n";
                    }
                }
            }
            File tempParFile = new File(getActivity().getFilesDir(), getString(R.string.fault_memory) + "_" + selectedEcu + ".txt");
            TextFileWriter parWriter = new TextFileWriter(getActivity());
            parWriter.write(tempParFile, outputText);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            Uri parUri;
            if (Build.VERSION.SDK_INT >= 24) {
                parUri = FileProvider.getUriForFile(getActivity(), "com.e39.ak.e39ibus.app.provider", tempParFile);
                shareIntent.putExtra("android.intent.extra.STREAM", parUri);
            } else {
                parUri = Uri.parse("file://" + tempParFile.getAbsolutePath());
                shareIntent.putExtra("android.intent.extra.STREAM", parUri);
            }
            shareIntent.setType("text/plain");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share File");
            // Each app that can handle the chooser is granted access to the URI before the chooser
            // opens.
            for (ResolveInfo resolvedInfo : getActivity().getPackageManager().queryIntentActivities(chooserIntent, 65536)) {
                String packageName = resolvedInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, parUri, 3);
            }
            startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static mode means a new instance of this fragment starts with the fixed
        // four-unit list.
        ecuMode = false;
        Log.i(logTag, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing readingFaults and removing the receiver stops fault replies from being handled
        // while the fragment is not resumed.
        readingFaults = false;
        resumed = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(faultReceiver);
        // Paired with the control message sent in onResume.
        IbusReceiver.broadcastMessage(getActivity(), "I-BUS_App");
        Log.i(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
        // Every read and load flag is reset, so a read must be started again after returning to
        // this screen.
        jobPending = false;
        listLoaded = false;
        dataLoaded = false;
        readingFaults = false;
        resumed = true;
        // Dashboard timers are cancelled, but only once the dashboard has been initialised.
        if (DashboardFragment.initDone) {
            DashboardFragment.cancelTimers();
        }
        if (DashboardFragment.restoreOnResume) {
            DashboardFragment.restoreState();
        }
        // The info dialog appears on every resume until its do-not-show box has been ticked, and
        // never while the activity is finishing.
        if (!prefs.getBoolean(faultDialogKey, false) && !getActivity().isFinishing()) {
            showInfoDialog();
        }
        // Registers for the same two actions that faultReceiver compares against.
        IntentFilter faultActionFilter = new IntentFilter();
        faultActionFilter.addAction(StringDecoder.decode(-16222250241107L));
        faultActionFilter.addAction(StringDecoder.decode(-15535055473747L));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(faultReceiver, faultActionFilter);
        IbusReceiver.broadcastMessage(getActivity(), "I-BUS_App_Control");
    }

    /**
     * The checkbox writes the preference each time it is toggled, so unticking it before closing
     * the dialog clears the setting again.
     */
    public void showInfoDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
        infoDialog.setTitle(getResources().getString(R.string.info));
        infoDialog.setMessage(getResources().getString(R.string.fault_memory_info));
        CheckBox checkboxDoNotShow = new CheckBox(getActivity());
        checkboxDoNotShow.setText(getString(R.string.check_to_not_show_again));
        infoDialog.setView(checkboxDoNotShow);
        checkboxDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(faultDialogKey, isChecked).apply();
            }
        });
        infoDialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * Works the same way as showInfoDialog, but under the deep-mode key with the deep-mode text.
     */
    public void showDeepObdDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
        infoDialog.setTitle(getResources().getString(R.string.info));
        infoDialog.setMessage(getResources().getString(R.string.deep_obd_info));
        CheckBox checkboxDoNotShow = new CheckBox(getActivity());
        checkboxDoNotShow.setText(getString(R.string.check_to_not_show_again));
        infoDialog.setView(checkboxDoNotShow);
        checkboxDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(deepObdDialogKey, isChecked).apply();
            }
        });
        infoDialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * Rebuilds the spinner adapter. In ecuMode it uses the given names, or the names of
     * EcuInfo.ecus when the array is empty; otherwise it uses the four fixed names that
     * FaultRowBuilder knows how to decode.
     */
    public void populateEcuSpinner(String[] ecuNameList) {
        ArrayAdapter ecuAdapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item);
        if (ecuMode) {
            if (ecuNameList.length > 0) {
                for (String ecuName : ecuNameList) {
                    ecuAdapter.add(ecuName);
                }
            } else {
                for (EcuInfo ecu : EcuInfo.ecus) {
                    ecuAdapter.add(ecu.name);
                }
            }
        } else {
            ecuAdapter.add("DSP");
            ecuAdapter.add("GM");
            ecuAdapter.add("LCM/LSZ");
            ecuAdapter.add("PDC");
        }
        // The sort is case-sensitive String order and runs before the special entries are
        // inserted, so they stay at the top.
        ecuAdapter.sort(new Comparator<String>() {
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        // The placeholder is always at position 0 and, in ecuMode only, all-units is at position
        // 1, e.g. ["PDC","DSP"] in ecuMode gives placeholder, all units, DSP, PDC.
        ecuAdapter.insert(getString(R.string.select_ecu), 0);
        if (ecuMode) {
            ecuAdapter.insert(getString(R.string.all_ecus), 1);
        }
        ecuSpinner.setAdapter(ecuAdapter);
    }

}
