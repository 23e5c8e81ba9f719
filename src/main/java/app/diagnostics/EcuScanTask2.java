/*
 * Runs a fault-memory read in the background while a cancellable progress dialog shows which id or
 * ECU is being queried. doInBackground picks a range of ids from params[0] and looks up the ECU
 * address and sgbd name in EcuInfo.ecus or in the AvailableECUs preference. For each id it then
 * either sends a checksummed frame through UsbService or broadcasts a job intent and waits on
 * IbusReceiver. Progress reaches the dialog through publishProgress and onProgressUpdate, and
 * onPostExecute closes it. Coordination runs mainly through static flags. This task sets
 * readingFaults to false only after itCount attempts, so an id finishes sooner only if other code
 * clears it.
 */
package app.diagnostics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import app.dashboard2.FaultMemoryFragment;
import app.sysalia.IbusReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.UsbService;
import toast.CustomToast;
import strings.StringDecoder;

public class EcuScanTask2 extends AsyncTask<String, String, String> {
    private Context context;
    private ProgressDialog progressDialog;
    CustomToast errorReporter;
    EcuInfo2 ecuInfo;

    /**
     * The dialog and toast helper are created from the given context, so the task holds that
     * context for its whole run; ecuInfo only supplies the label that chooses the GM id range.
     */
    public EcuScanTask2 (Context context, EcuInfo2 ecuInfo) {
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.errorReporter = new CustomToast(this.context);
        this.ecuInfo = ecuInfo;
    }

    /**
     * Both cancel routes call cancel(true). The loops in doInBackground check isCancelled only
     * between waits, so a cancel takes effect once the current busy wait (up to 300 ms or 6 s)
     * ends. The max of 100 is replaced by the real id count in doInBackground.
     */
    protected void onPreExecute () {
        super.onPreExecute();
        this.progressDialog.setMessage(MainActivity.instance.getString(2131952613) + "...");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgressStyle(1);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                EcuScanTask2.this.cancel(true);
            }
        });
        this.progressDialog.setButton(-2, this.context.getString(17039360), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                EcuScanTask2.this.cancel(true);
                dialogInterface.dismiss();
            }
        });
        this.progressDialog.show();
    }

    protected String doInBackground(String... params) {
        String sgbd = "";
        String errMsg = sgbd;
        boolean replyReceived = false;
        boolean isError = false;
        int lastId = 0;
        int firstId = 1;
        // Request frame template: index 2 receives the ECU address and index 4 the current id
        // before each send; the other values stay fixed, and a checksum is appended per send.
        int[] ecuFaultPayload = new int[]{63, 4, 0, 4, 0, 0};

        FaultMemoryFragment.deepMode = false;
        String fragmentName = params[0];
        String ecuName = this.ecuInfo.resolveEcuName(fragmentName);

        // Each target raises one static FaultMemoryFragment flag and sets an inclusive id range;
        // e.g. "LCM/LSZ" reads ids 1 to 12. "DSP" has no break and falls into default, so it reads
        // id 1 only.
        switch (fragmentName) {
            case "GM":
                FaultMemoryFragment.scanDone = true;
                // These two label families start at id 0, giving six reads (0 to 5) instead of
                // five.
                if (ecuName.contains("ZKE5") || ecuName.contains("BC1")) {
                    firstId = 0;
                    lastId = 5;
                } else {
                    firstId = 1;
                    lastId = 5;
                }
                break;
            case "LCM/LSZ":
                FaultMemoryFragment.jobPending = true;
                firstId = 1;
                lastId = 12;
                break;
            case "IHKA":
                FaultMemoryFragment.pendingClear = true;
                firstId = 1;
                lastId = 10;
                break;
            case "PDC":
                FaultMemoryFragment.listLoaded = true;
                firstId = 1;
                lastId = 2;
                break;
            case "DSP":
                FaultMemoryFragment.dataLoaded = true;
            default:
                lastId = 1;
                break;
        }
        // Narrows single-ECU scans to id 1; in the multi-ECU branch below, lastId is overwritten
        // with the ECU count.
        if (FaultMemoryFragment.ecuMode) {
            firstId = 1;
            lastId = 1;
        }

        EcuInfo[] ecus = EcuInfo.ecus;
        // For a single target, the first dictionary entry whose name equals params[0] supplies the
        // address and sgbd; with no match, the address stays 0 and sgbd stays empty.
        if (!params[0].equals(this.context.getString(2131951629))) {
            int length = ecus.length;
            for (int index = 0; index < length; index++) {
                EcuInfo ecuInfo = ecus[index];
                if (params[0].equals(ecuInfo.name)) {
                    ecuFaultPayload[2] = ecuInfo.address;
                    sgbd = ecuInfo.sgbdName;
                    break;
                }
            }
        } else {

            // Semicolon-separated names, each matched against EcuInfo.ecus by position; e.g.
            // "A;B;C" gives three entries and lastId 3, so ids 1 to 3 map to ecus[0] to ecus[2].
            // An empty or missing preference leaves the full dictionary in place.
            String availableEcus = PreferenceManager.getDefaultSharedPreferences(context).getString("AvailableECUs", "");
            if (availableEcus != null && !availableEcus.isEmpty()) {
                String[] currentECUsArray = availableEcus.split(";");
                if (currentECUsArray.length > 0) {
                    EcuInfo[] tempECUs = new EcuInfo[currentECUsArray.length];
                    for (int counter = 0; counter < currentECUsArray.length; counter++) {
                        for (EcuInfo dictECU : EcuInfo.ecus) {
                            if (currentECUsArray[counter].equals(dictECU.name)) {
                                tempECUs[counter] = dictECU;
                                break;
                            }
                        }
                    }
                    ecus = tempECUs;
                }
            }
            lastId =  ecus.length;
        }

        // Inclusive count of ids; e.g. GM with ids 0 to 5 gives 6.
        this.progressDialog.setMax((lastId - firstId) + 1);
        while (firstId <= lastId && !isCancelled()) {
            ecuFaultPayload[4] = firstId;
            if (params[0].equals(this.context.getString(2131951629))) {
                // In multi-ECU mode the id doubles as a 1-based index into ecus, so each pass
                // targets a different ECU.
                ecuFaultPayload[2] = ecus[firstId - 1].address;
            }
            int[] appendedPayload = IbusCommandHandler.appendChecksum(ecuFaultPayload);
            FaultMemoryFragment.readingFaults = true;
            if (params[0].equals(this.context.getString(2131951629))) {
                publishProgress(new String[]{"" + firstId, ecus[firstId - 1].name});
            } else {
                publishProgress(new String[]{"" + firstId});
            }
            int count = 0;
            long start = 0;
            // Number of timed attempts before giving up on this id; raised to 7 only in ecuMode
            // when scanning several ECUs.
            int itCount = 5;
            while (FaultMemoryFragment.readingFaults) {
                if (isCancelled()) {
                    break;
                }
                // start begins at 0, so the first attempt fires at once; after that, attempts are
                // at least one second apart, counted from the end of the previous wait.
                if (start + 1000 <= System.currentTimeMillis()) {

                    // send ibus request fault memory via obd server com bridge
                    if (FaultMemoryFragment.ecuMode) {
                        FaultMemoryFragment.deepMode = true;

                        FaultMemoryFragment.jobPending = false;
                        FaultMemoryFragment.dataLoaded = false;
                        FaultMemoryFragment.listLoaded = false;
                        FaultMemoryFragment.scanDone = false;

                        // The job intent is broadcast only on the first attempt; later attempts
                        // only wait again for waitingForReply to clear.
                        if (count == 0) {
                            Intent intent = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
                            intent.putExtra("custom_action", "ibus_app_job");

                            if (params[0].equals(this.context.getString(2131951629))) {
                                EcuInfo ecuInfo = ecus[firstId - 1];
                                sgbd = ecuInfo.sgbdName;
                                fragmentName = ecuInfo.name;
                                itCount = 7;
                            }

                            replyReceived = false;
                            IbusReceiver.waitingForReply = true;
                            IbusReceiver.pendingSgbd = sgbd;
                            IbusReceiver.pendingJob = "fs_lesen";
                            intent.putExtra("ibus_job_sgbd", sgbd);
                            intent.putExtra("ibus_job_name", "fs_lesen");
                            intent.putExtra("ibus_job_args", "0");
                            context.sendBroadcast(intent);
                        }
                        // wait up to 6 seconds for the reply
                        start = System.currentTimeMillis();
                        // Busy-waits without sleeping until the flag is cleared elsewhere or 6 s
                        // pass.
                        while (IbusReceiver.waitingForReply && (start + 6000) > System.currentTimeMillis()) {
                        }
                        if (!IbusReceiver.waitingForReply) {
                            replyReceived = true;
                        }
                    } else {

                        // deepMode is raised only while the last id is being read.
                        if (firstId == lastId) {
                            FaultMemoryFragment.deepMode = true;
                        }

                        System.out.println(start + " <= " + System.currentTimeMillis() + " count " + count);
                        UsbService.sendFrame(appendedPayload, false);
                        start = System.currentTimeMillis();
                        FaultMemoryFragment.faultsChanged = false;
                        // Spins up to 300 ms for faultsChanged, which is reset to false just
                        // before, so only a change after this send ends the wait early.
                        while (!FaultMemoryFragment.faultsChanged && (start + 300) > System.currentTimeMillis()) {
                        }
                    }
                    count++;
                }
                // Reached once count hits itCount, e.g. the fifth serial send without
                // readingFaults being cleared; the message depends on isMatchG, the mode and
                // whether a reply or a connection was seen.
                if (count == itCount) {
                    if (IbusCommandHandler.isMatchG()) {
                        Intent faultsIntent = new Intent(StringDecoder.decode(-16222250241107L));
                        if (FaultMemoryFragment.ecuMode) {
                            if (replyReceived) {
                                errMsg = this.context.getString(2131952509);
                            } else {
                                errMsg = this.context.getString(2131952502);
                            }
                        } else {
                            if (UsbService.connected) {
                                errMsg = this.context.getString(2131952509);
                            } else {
                                errMsg = this.context.getString(2131952515);
                            }
                        }

                        faultsIntent.putExtra("FAULT_ERROR", fragmentName + ": " + errMsg);
                        LocalBroadcastManager.getInstance(this.context).sendBroadcast(faultsIntent);

                    } else {
                        errMsg = this.context.getString(2131952514);
                    }

                    FaultMemoryFragment.readingFaults = false;
                    // A single-ECU scan shows the message and stops entirely; a multi-ECU scan
                    // moves on to the next ECU without a toast.
                    if (!params[0].equals(this.context.getString(2131951629))) {
                        this.errorReporter.showText(errMsg);
                        isError = true;
                        break;
                    }
                }
            }
            if (isError) {
                break;
            }
            firstId++;
        }
        FaultMemoryFragment.jobPending = false;
        FaultMemoryFragment.dataLoaded = false;
        FaultMemoryFragment.listLoaded = false;
        FaultMemoryFragment.scanDone = false;
        // End of the OBD session: send an empty job
        if (FaultMemoryFragment.ecuMode) {
            String ecuSgbd = "unknown";
            String ecuJob = "unknown";
            String ecuArgs = "unknown";
            Intent intent = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
            intent.putExtra("custom_action", "ibus_app_job");
            intent.putExtra("ibus_job_sgbd", ecuSgbd);
            intent.putExtra("ibus_job_name", ecuJob);
            intent.putExtra("ibus_job_args", ecuArgs);
            context.sendBroadcast(intent);
        }
        return "";
    }

    /**
     * values[0] is the current id; a second value comes only in multi-ECU mode and names the ECU
     * in the message.
     */
    protected void onProgressUpdate(String... values) {
        this.progressDialog.setProgress(Integer.parseInt(values[0]));
        if (values.length > 1) {
            this.progressDialog.setMessage(this.context.getString(2131952610) + ": " + values[1] + "...");
        }
    }

    /**
     * Runs only when the task was not cancelled; on cancel, the dialog is dismissed by its own
     * cancel paths.
     */
    protected void onPostExecute(String result) {
        this.progressDialog.getProgress();
        this.progressDialog.dismiss();
    }
}
