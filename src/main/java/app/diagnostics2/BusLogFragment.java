/*
 * Shows a live, timestamped list of bus messages and builds a diagnostics report from it.
 * onCreateView builds the buttons and the list adapter. onResume registers busReceiver for
 * busAction and onPause unregisters it, so lines are added only while the fragment is resumed.
 * Each matching broadcast is turned into a timestamped line in logAdapter. The send-log button
 * checks a permission and either calls sendDiagnostics directly or requests the permission;
 * onRequestPermissionsResult then calls sendDiagnostics if it is granted. sendDiagnostics packs
 * device data, app version, the log lines and every shared preference into a file. In debug mode a
 * dialog also lets the user send stored or typed hex frames through UsbService.
 */
package app.diagnostics2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import strings.StringDecoder;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.DisplayFragment;
import toast.CustomToast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import files.FileBundleBuilder;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;

public class BusLogFragment extends Fragment {

    /**
     * Public action constant. busAction below is both the action the receiver filters on in
     * onResume and the one it compares in onReceive.
     */
    public static final String logAction = StringDecoder.decode(-52265615789139L);
    public static String busAction = StringDecoder.decode(-52454594350163L);

    CustomToast messageNotifier;

    private Button btnModeFirst;
    private Button btnModeSecond;
    private Button btnSendLog;
    private Button btnClear;
    private Button btnEditCommands;

    public static Boolean visibilityFlag;
    /**
     * The chained assignment sets both static flags to FALSE. resumedFlag is then set true in
     * onResume and false in onPause, so other classes can read it.
     */
    public static Boolean resumedFlag = visibilityFlag = Boolean.FALSE;
    /**
     * Static, so the mode chosen here outlives the fragment instance and is shared by every
     * instance. It is overwritten by the first, second and clear buttons.
     */
    public static String selectedMode= StringDecoder.decode(-50981420567635L);

    /**
     * Both thresholds start at zero.
     */
    double thresholdFirst = 0;
    double thresholdSecond = 0;

    ListView logList;
    /**
     * Raw adapter holding every displayed log line as a String. sendDiagnostics reads it back by
     * index and casts each item to String.
     */
    ArrayAdapter logAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast activity or its action bar may be null. The resulting NullPointerException is
        // only printed, and the view is still built.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_log));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        View rootView = inflater.inflate(R.layout.fragment_bus_log, container, false);
        // Offsets the top margin by the tab bar height so the list starts below the tabs.
        DisplayFragment.setMargins(rootView, 0, MainTabsFragment.tabHeight, 0, 0);

        logList = rootView.findViewById(R.id.list_log);

        logAdapter = new ArrayAdapter(getActivity(), R.layout.fragment_bus_log_item);
        logList.setAdapter(logAdapter);

        // In debug mode two integer preferences are shown at the top of the log, each read with a
        // default of 0 when the key is absent.
        if(IbusCommandHandler.debugEnabled){
            logAdapter.add(StringDecoder.decode(-49740175019091L) + PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getInt(StringDecoder.decode(-50418779851859L), 0));

            logAdapter.add(StringDecoder.decode(-50350060375123L) + PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getInt(StringDecoder.decode(-50466024492115L), 0));
        }

        btnModeFirst = rootView.findViewById(R.id.btn_first);
        btnModeFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = StringDecoder.decode(-46364330724435L);
            }
        });

        btnModeSecond = rootView.findViewById(R.id.btn_second);
        btnModeSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = StringDecoder.decode(-46372920659027L);
            }
        });

        btnClear = rootView.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also resets selectedMode to its own decoded value before the adapter is
                // emptied.
                selectedMode = StringDecoder.decode(-47081590262867L);

                logAdapter.clear();
            }
        });

        btnEditCommands = rootView.findViewById(R.id.btn_edit_cmd);
        // INVISIBLE keeps the button's layout space, so the layout doesn't shift between debug and
        // normal builds.
        btnEditCommands.setVisibility(View.INVISIBLE);

        if (IbusCommandHandler.debugEnabled){
            btnEditCommands.setVisibility(View.VISIBLE);
            btnEditCommands.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(btnEditCommands.getText());

                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Saved commands are stored as one preference string. Splitting it on the
                    // decoded separator gives one list entry per command, and the same separator
                    // joins entries when a new command is saved below.
                    String[] commands = prefs.getString(StringDecoder.decode(-46905496603731L), StringDecoder.decode(-50002168024147L))
                            .split(StringDecoder.decode(-46914086538323L));

                    final ArrayAdapter<String> commandAdapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_bus_log_item);
                    commandAdapter.addAll(commands);

                    final ListView commandList = new ListView(getActivity());
                    commandList.setAdapter(commandAdapter);
                    // Minimum height is given in pixels, so the list keeps some height even when
                    // few commands are stored.
                    commandList.setMinimumHeight(40);
                    commandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Tapping a saved command sends it again. The text is first
                                // cleaned with the decoded pattern and must hold a whole number of
                                // hex pairs.
                                String commandText = commandAdapter.getItem(position).replaceAll(StringDecoder.decode(-47090180197459L), StringDecoder.decode(-47115950001235L));
                                // An odd-length or empty string is rejected by throwing, which
                                // jumps to the catch block and shows the failure toast instead of
                                // sending.
                                if (!((commandText.length() % 2) == 0) || commandText.isEmpty()) {
                                    throw new NumberFormatException();
                                }

                                // patch the length byte and clear the checksum placeholder before sending
                                int realLength = (commandText.length() / 2) - 2;
                                StringBuilder buf = new StringBuilder(commandText);
                                String hexLength = Integer.toHexString(realLength);
                                // Only the first two hex digits are copied. A length of 0x1A0 or
                                // more would be truncated to its leading two digits.
                                if (hexLength.length() > 1) {
                                    buf.setCharAt(2, hexLength.charAt(0));
                                    buf.setCharAt(3, hexLength.charAt(1));
                                } else {
                                    buf.setCharAt(2, '0');
                                    buf.setCharAt(3, hexLength.charAt(0));
                                }
                                // The last byte is zeroed before the bytes are parsed and passed
                                // to appendChecksum. The resulting int array is what sendFrame
                                // transmits.
                                buf.setCharAt(commandText.length() - 2, '0');
                                buf.setCharAt(commandText.length() - 1, '0');

                                int[] data = IbusCommandHandler.appendChecksum(IbusCommandHandler.parseHexBytes(buf.toString()));
                                UsbService.sendFrame(data, false);

                                Toast.makeText(getContext(), StringDecoder.decode(-47120244968531L), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), StringDecoder.decode(-47068705360979L), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    commandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // Long-press deletes the entry, rebuilds the joined string from what
                            // remains and writes it back to preferences. Returning true consumes
                            // the gesture, so the click listener does not also fire.
                            commandAdapter.remove(commandAdapter.getItem(position));
                            String resultString = StringDecoder.decode(-47270568823891L);
                            // The separator is added only before items after the first, so the
                            // joined string has no leading or trailing separator.
                            for (int count = 0; count < commandAdapter.getCount(); count++) {
                                if (count > 0) {
                                    resultString += StringDecoder.decode(-47274863791187L);
                                }
                                resultString += commandAdapter.getItem(count);
                            }
                            prefs.edit().putString(StringDecoder.decode(-47266273856595L), resultString).apply();

                            Toast.makeText(getContext(), StringDecoder.decode(-47193259412563L), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    });

                    final EditText input = new EditText(getActivity());
                    input.setHint(StringDecoder.decode(-49997873056851L));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Autofill hints exist only from API 26 (Android O). Older devices skip
                        // them, and the stored commands are offered as hints.
                        input.setAutofillHints(commands);
                    }
                    // Forces upper-case text entry for the hex string.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                    final LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(commandList);
                    layout.addView(input);

                    // Wrapping the list and input in a ScrollView lets the dialog body scroll when
                    // many commands are saved.
                    final ScrollView scrollView = new ScrollView(getActivity());
                    scrollView.setPadding(10, 0, 10, 0);
                    scrollView.addView(layout);

                    builder.setView(scrollView);

                    builder.setPositiveButton(StringDecoder.decode(-49942038482003L), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String inputText = input.getText().toString();
                                // Typed input goes through the same cleaning, length check and
                                // length/checksum patching as a tapped command.
                                String commandText = inputText.replaceAll(StringDecoder.decode(-46729402944595L), StringDecoder.decode(-46755172748371L));
                                if (!((commandText.length() % 2) == 0) || commandText.isEmpty()) {
                                    throw new NumberFormatException();
                                }

                                // patch the length byte and clear the checksum placeholder before sending
                                int realLength = (commandText.length() / 2) - 2;
                                StringBuilder buf = new StringBuilder(commandText);
                                String hexLength = Integer.toHexString(realLength);
                                if (hexLength.length() > 1) {
                                    buf.setCharAt(2, hexLength.charAt(0));
                                    buf.setCharAt(3, hexLength.charAt(1));
                                } else {
                                    buf.setCharAt(2, '0');
                                    buf.setCharAt(3, hexLength.charAt(0));
                                }
                                buf.setCharAt(commandText.length() - 2, '0');
                                buf.setCharAt(commandText.length() - 1, '0');

                                int[] data = IbusCommandHandler.appendChecksum(IbusCommandHandler.parseHexBytes(buf.toString()));
                                UsbService.sendFrame(data, false);

                                Toast.makeText(getContext(), StringDecoder.decode(-46759467715667L), Toast.LENGTH_SHORT).show();

                                // Saving happens only after a successful send. Any invalid input
                                // has already thrown into the catch block, so it is never stored.
                                String oldData = prefs.getString(StringDecoder.decode(-46905496603731L), StringDecoder.decode(-46909791571027L));
                                // Do not add empty line to list
                                if (oldData.isEmpty()) {
                                    oldData = inputText;
                                } else {
                                    oldData = inputText + StringDecoder.decode(-46914086538323L) + oldData;
                                }
                                prefs.edit().putString(StringDecoder.decode(-46905496603731L), oldData).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), StringDecoder.decode(-49856139136083L), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
            });
        }

        // Used by sendDiagnostics to report file creation errors.
        messageNotifier = new CustomToast(getContext());

        btnSendLog = rootView.findViewById(R.id.btn_send_log);
        btnSendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, requestStoragePermission asks for it and the
                // report is built later from onRequestPermissionsResult. Otherwise the report is
                // built at once.
                int permissionCheck= ContextCompat.checkSelfPermission(getActivity(), StringDecoder.decode(-49576966261843L));
                boolean permissionGranted= (permissionCheck == PackageManager.PERMISSION_GRANTED);

                if(!permissionGranted) {
                    requestStoragePermission();
                } else {
                    sendDiagnostics();
                }
            }
        });

        // Runs after every button has been looked up, because applyButtonTheme sets a background
        // on each of them.
        applyButtonTheme();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        resumedFlag = false;
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(busReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
        // Code 1 matches the request made in requestStoragePermission. Only a granted first result
        // starts the report, and a denial does nothing.
        case 1: {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                sendDiagnostics();

            }
            return;
        }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumedFlag = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(busAction);
        // Local broadcasts stay inside the app. Only intents whose action equals busAction reach
        // busReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(busReceiver, filter);
    }

    /**
     * Picks one button selector from the theme preference by comparing it with six decoded names.
     * Any unmatched or default value falls through to the base selector, and the chosen drawable
     * is then applied to all five buttons.
     */
    void applyButtonTheme() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String theme = preferences.getString(getString(R.string.pref_key_interface_theme), StringDecoder.decode(-52665047747667L));
        int drawableId;
        if (theme.equals(StringDecoder.decode(-52252730887251L))) {
            drawableId = R.drawable.btn_custom_selector_hellbox;
        } else if (theme.equals(StringDecoder.decode(-52325745331283L))) {
            drawableId = R.drawable.btn_custom_selector_azure;
        } else if (theme.equals(StringDecoder.decode(-52342925200467L))) {
            drawableId = R.drawable.btn_custom_selector_droid;
        } else if (theme.equals(StringDecoder.decode(-52347220167763L))) {
            drawableId = R.drawable.btn_custom_selector_gelb;
        } else if (theme.equals(StringDecoder.decode(-52686522584147L))) {
            drawableId = R.drawable.btn_custom_selector;
        } else if (theme.equals(StringDecoder.decode(-52695112518739L))) {
            drawableId = R.drawable.btn_custom_selector_bf;
        } else {
            drawableId = R.drawable.btn_custom_selector_base;
        }
        // Each button receives its own getDrawable result rather than one shared object.
        btnModeFirst.setBackground(ContextCompat.getDrawable(getActivity(), drawableId));
        btnModeSecond.setBackground(ContextCompat.getDrawable(getActivity(), drawableId));
        btnClear.setBackground(ContextCompat.getDrawable(getActivity(), drawableId));
        btnEditCommands.setBackground(ContextCompat.getDrawable(getActivity(), drawableId));
        btnSendLog.setBackground(ContextCompat.getDrawable(getActivity(), drawableId));
    }

    /**
     * Turns each bus broadcast into one timestamped line in logAdapter. Intents with another
     * action, or without the required extra, are ignored.
     */
    private BroadcastReceiver busReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Objects.equals(intent.getAction(), busAction)){
                if (intent.hasExtra(StringDecoder.decode(-46450230070355L))) {
                    // The adapter change is posted to the UI thread so the list view updates
                    // there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Calendar cal = Calendar.getInstance();
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
                            int month = cal.get(Calendar.MONTH) + 1;
                            int year = cal.get(Calendar.YEAR);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            int sec = cal.get(Calendar.SECOND);
                            int ms = cal.get(Calendar.MILLISECOND);

                            String msg = intent.getStringExtra(StringDecoder.decode(-46398690462803L));
                            StringBuilder sb = new StringBuilder();
                            String strMonth= String.valueOf(month);
                            String strDay= String.valueOf(day);
                            String strHour= String.valueOf(hour);
                            String strMin= String.valueOf(min);
                            String strSec= String.valueOf(sec);
                            String strMs= String.valueOf(ms);

                            // Fields below 10 get a decoded prefix for fixed width.
                            if (month < 10){ strMonth= StringDecoder.decode(-46252661574739L) + strMonth; }
                            if (day < 10) { strDay= StringDecoder.decode(-46278431378515L) + strDay; }
                            if (hour < 10) { strHour= StringDecoder.decode(-46269841443923L) + strHour; }
                            if (min < 10) { strMin= StringDecoder.decode(-46295611247699L) + strMin; }
                            if (sec < 10) { strSec= StringDecoder.decode(-46287021313107L) + strSec; }
                            // Milliseconds are checked twice. For ms = 7 both prefixes are added,
                            // for ms = 42 only the first, and for ms = 500 neither.
                            if (ms < 100) { strMs= StringDecoder.decode(-46312791116883L) + strMs; }
                            if (ms < 10) { strMs= StringDecoder.decode(-46304201182291L) + strMs; }

                            // Order is year, month, day, hour, minute, second, milliseconds, then
                            // the message, with a decoded separator between each.
                            sb.append(year).append(StringDecoder.decode(-46192532032595L)).append(strMonth)
                                    .append(StringDecoder.decode(-46183942098003L)).append(strDay).append(StringDecoder.decode(-46209711901779L))
                                    .append(strHour).append(StringDecoder.decode(-46201121967187L)).append(strMin)
                                    .append(StringDecoder.decode(-46226891770963L)).append(strSec).append(StringDecoder.decode(-46218301836371L))
                                    .append(strMs).append(StringDecoder.decode(-46244071640147L)).append(msg);

                            logAdapter.add(sb.toString());
                        }
                    });
                }
            }
        }
    };

    /**
     * Checks one permission and, if it is not granted, requests the permission checked by the
     * send-log button, using request code 1.
     */
    public void requestStoragePermission(){

        int permissionCheck= ContextCompat.checkSelfPermission(getActivity(), StringDecoder.decode(-51891953634387L));
        boolean permissionGranted= permissionCheck== PackageManager.PERMISSION_GRANTED;

        if(!permissionGranted){
            requestPermissions(new String[]{StringDecoder.decode(-49576966261843L)}, 1);
        }
    }


    public void sendDiagnostics() {
        String serialData;
        // Manufacturer, model and serial form one device line, joined by decoded separators.
        String deviceData= Build.MANUFACTURER + StringDecoder.decode(-50122427108435L) + Build.MODEL +
                StringDecoder.decode(-50113837173843L) + Build.SERIAL;
        // Fallback name and a versionCode of 0 remain if the package lookup throws.
        String versionName= StringDecoder.decode(-50139606977619L);
        int versionCode= 0;
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName= packageInfo.versionName;
            versionCode= packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String osData= Build.VERSION.RELEASE + StringDecoder.decode(-50036527762515L) + String.valueOf(Build.VERSION.SDK_INT);
        StringBuilder sb1=new StringBuilder();
        // Every log line is followed by a decoded separator, so an empty log gives an empty
        // serialData.
        for(int i=0; i<logAdapter.getCount(); i++){
            sb1.append((String)logAdapter.getItem(i)).append(StringDecoder.decode(-50027937827923L));
        }
        serialData=sb1.toString();

        StringBuilder sb2 = new StringBuilder();

        // The report body is assembled as fixed decoded labels around the display label, device
        // data, OS data, version name and code, and the serial log.
        sb2.append(StringDecoder.decode(-50053707631699L)).append(StringDecoder.decode(-50294225800275L))
                .append(IbusCommandHandler.getDisplayLabel()).append(StringDecoder.decode(-50165376781395L)).append(StringDecoder.decode(-50191146585171L))
                .append(deviceData).append(StringDecoder.decode(-50229801290835L)).append(StringDecoder.decode(-50221211356243L)).append(osData)
                .append(StringDecoder.decode(-48666433195091L)).append(StringDecoder.decode(-48657843260499L)).append(versionName)
                .append(StringDecoder.decode(-48881181559891L)).append(String.valueOf(versionCode)).append(StringDecoder.decode(-48894066461779L)).append(StringDecoder.decode(-48919836265555L))
                .append(StringDecoder.decode(-48911246330963L)).append(StringDecoder.decode(-48816757050451L)).append(StringDecoder.decode(-48455979797587L))
                .append(StringDecoder.decode(-48447389862995L)).append(serialData).append(StringDecoder.decode(-48473159666771L)).append(StringDecoder.decode(-48464569732179L))
                .append(StringDecoder.decode(-48387260320851L)).append(StringDecoder.decode(-48378670386259L))
                .append(StringDecoder.decode(-48404440190035L)).append(StringDecoder.decode(-48597713718355L));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Appends every stored preference as key, separator, value, followed by an entry
        // terminator. Map iteration order is not fixed.
        Map<String,?> keys = sharedPref.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            sb2.append(entry.getKey()).append(StringDecoder.decode(-48589123783763L)).append(entry.getValue().toString());

            sb2.append(StringDecoder.decode(-48602008685651L));
        }
        sb2.append(StringDecoder.decode(-48627778489427L)).append(StringDecoder.decode(-48619188554835L));
        StringDecoder.decode(-48644958358611L);

        Intent intent = new Intent(StringDecoder.decode(-48541879143507L));
        intent.setType(StringDecoder.decode(-49327858158675L));

        intent.putExtra(StringDecoder.decode(-49469592079443L), new String[]{getString(R.string.email_address)});

        intent.putExtra(StringDecoder.decode(-49018620513363L), StringDecoder.decode(-49160354434131L));

        // The report is written only after a per-package directory under external storage exists.
        // A failed creation shows the error toast and returns early.
        File dir;
        try {
            dir= new File(Environment.getExternalStorageDirectory(), StringDecoder.decode(-49065865153619L) + getActivity().getPackageName() + StringDecoder.decode(-52033687555155L));
            if (!dir.exists()) {
                boolean dirWrited = false;
                try {
                    // mkdir creates only the last path segment. If a parent is missing it returns
                    // false, and the method stops at the check below.
                    dirWrited= dir.mkdir();
                    if(dirWrited){
                        Log.i(StringDecoder.decode(-52007917751379L), StringDecoder.decode(-52162536574035L) + dir.toString());
                    } else {
                        Log.e(StringDecoder.decode(-52093817097299L), StringDecoder.decode(-52110996966483L) + dir.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dirWrited = false;
                }
                if (!dirWrited) {
                    messageNotifier.showText(getString(R.string.text_error_file_creation));
                    return;
                }

            } else {
                Log.i(StringDecoder.decode(-52085227162707L), StringDecoder.decode(-51964968078419L) + dir.toString());
            }

            // FileBundleBuilder writes the report text and returns the file. Its path is then
            // handed to LogFeedbackDialog as a one-element array, with true as the third argument.
            File txtDiag = new FileBundleBuilder(getActivity()).setText(sb2.toString()).writeFile();
            Log.i(StringDecoder.decode(-51784579451987L), StringDecoder.decode(-51702975073363L) + txtDiag.getPath());

            LogFeedbackDialog feedbackDialog = new LogFeedbackDialog();
            String[] filePath = new String[]{txtDiag.getPath()};
            feedbackDialog.showLogDialog(getActivity(), filePath, true);

        } catch (Exception e) {
            e.printStackTrace();
            messageNotifier.showText(getString(R.string.text_error_file_creation));
        }
    }
}
