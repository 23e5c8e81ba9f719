/*
 * Runs a fault-memory query for one named unit, or for every unit in a stored list, as a
 * background task with a cancelable progress dialog. doInBackground resolves the target from
 * EcuInfo.ecus and then runs numbered jobs. Each job either resends a checksummed frame through
 * UsbService and waits up to 300 ms for FaultMemoryFragment.faultsChanged, or, in ecuMode,
 * broadcasts a job intent and waits up to 6 s for IbusReceiver.waitingForReply to clear.
 * Coordination with the receiving side goes only through these static flags: a job ends when
 * FaultMemoryFragment.busyFlag is cleared, the task is cancelled, or the retry limit is reached.
 */
package app.diagnostics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import app.dashboard2.FaultMemoryFragment;
import app.sysalia.IbusReceiver;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import toast.CustomToast;

public class EcuScanTask extends AsyncTask<String, String, String> {
    /**
     * Used for string resources, the default preferences and sending broadcasts.
     */
    private Context context;
    /**
     * Created in the constructor, so onPreExecute, onProgressUpdate and onPostExecute all work on
     * the same dialog.
     */
    private ProgressDialog progressDialog;
    CustomToast reporter;

    public EcuScanTask(Context context) {
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.reporter = new CustomToast(this.context);
    }

    @Override
    protected String doInBackground(String... arguments) {
        // cmd[2] receives the target address and cmd[4] the job number; the checksum is appended
        // to a copy for each job.
        int[] cmd = new int[] {0x3f, 0x04,
                0x00, 0x05, 0x00, 0x00};

        // Cleared at the start; it is set again on the final frame-mode job or on every ecuMode
        // pass.
        FaultMemoryFragment.deepMode = false;

        int jobCount = 0;
        EcuInfo[] ecus = EcuInfo.ecus;

        // Sets the number of numbered jobs per unit and raises one request flag on
        // FaultMemoryFragment. For example, "PDC" gives 2 jobs (cmd[4] = 1, 2) and "LCM/LSZ" gives
        // 12; both "IHKA" and "LCM/LSZ" raise jobPending.
        switch (arguments[0]) {
            case "GM":
                FaultMemoryFragment.scanDone = true;
                jobCount = 1;
                break;
            case "DSP":
                FaultMemoryFragment.dataLoaded = true;
                jobCount = 1;
                break;
            case "PDC":
                FaultMemoryFragment.listLoaded = true;
                jobCount = 2;
                break;
            case "IHKA":
                FaultMemoryFragment.jobPending = true;
                jobCount = 1;
                break;
            case "LCM/LSZ":
                FaultMemoryFragment.jobPending = true;
                jobCount = 12;
                break;
            default:
                jobCount = 1;
        }

        // The ecuMode broadcast carries no job number, so a single job runs whatever the switch
        // chose.
        if (FaultMemoryFragment.ecuMode) {
            jobCount = 1;
        }

        String sgbdName = "";
        // The "all units" choice is recognised by comparing with the localized string. The
        // preference holds names separated by ';', e.g. "DSC;PDC" gives a two-entry array filled
        // in that order by name match. With no stored list the whole built-in table is scanned.
        if (arguments[0].equals(context.getString(R.string.all_units))) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String ecuList = appPreferences.getString("AvailableECUs", "");
            if (ecuList != null && !ecuList.isEmpty()) {
                String[] ecuEntries = ecuList.split(";");
                if (ecuEntries.length > 0) {
                    ecus = new EcuInfo[ecuEntries.length];
                    for (int i = 0; i < ecuEntries.length; i++) {
                        for (EcuInfo ecuInfo : EcuInfo.ecus) {
                            if (ecuEntries[i].equals(ecuInfo.name)) {
                                ecus[i] = ecuInfo;
                                break;
                            }
                        }
                    }
                }
            }
            // Overrides both the switch and the ecuMode value: one job per unit.
            jobCount = ecus.length;
        } else {
            // Single target: the first name match sets the address byte and sgbdName. With no
            // match cmd[2] stays 0x00 and sgbdName stays empty.
            for (EcuInfo ecuInfo : ecus) {
                if (arguments[0].equals(ecuInfo.name)) {
                    cmd[2] = ecuInfo.address;
                    sgbdName = ecuInfo.sgbdName;
                    break;
                }
            }
        }
        progressDialog.setMax(jobCount);
        boolean cancel = false;

        // Jobs are numbered from 1, so the last published progress equals the dialog maximum.
        for (int i = 1; i <= jobCount; i++) {
            if (isCancelled()) {
                break;
            }

            cmd[4] = i;
            // In all-units mode, i selects the unit (ecus[i - 1]) and the job byte is pinned to 1.
            if (arguments[0].equals(context.getString(R.string.all_units))) {
                cmd[2] = ecus[i - 1].address;
                cmd[4] = 1;
            }
            // The packet is rebuilt for every job because cmd[2] or cmd[4] changes.
            int[] packet = IbusCommandHandler.appendChecksum(cmd);

            // The wait loop below runs until this flag is cleared by the receiving side, the task
            // is cancelled, or the retry limit is hit.
            FaultMemoryFragment.busyFlag = true;
            if (arguments[0].equals(context.getString(R.string.all_units))) {
                // The second value makes updateProgress show the unit name in the dialog message.
                publishProgress(i + "", ecus[i - 1].name);
            } else {
                publishProgress(i + "");
            }

            // previousTime starts at 0, so the first pass fires immediately; later passes fire at
            // most once per second. count counts passes, and maxCount is the limit (5, raised to 7
            // for all-units ecuMode).
            long previousTime = 0;
            int count = 0;
            int maxCount = 5;
            while (FaultMemoryFragment.busyFlag) {
                if (isCancelled()) {
                    break;
                }

                if (previousTime + 1000 <= System.currentTimeMillis()) {
                    // In ecuMode the per-name request flags are cleared and deepMode is set on
                    // every pass.
                    if (FaultMemoryFragment.ecuMode) {
                        FaultMemoryFragment.deepMode = true;
                        FaultMemoryFragment.jobPending = false;
                        FaultMemoryFragment.dataLoaded = false;
                        FaultMemoryFragment.listLoaded = false;
                        FaultMemoryFragment.scanDone = false;

                        // The intent is broadcast only on the first pass; later passes only wait
                        // again. The SGBD and job name are recorded on IbusReceiver before
                        // sending.
                        if (count == 0) {
                            Intent intent = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
                            intent.putExtra("custom_action", "ibus_app_job");
                            if (arguments[0].equals(context.getString(R.string.all_units))) {
                                // Set inside the first pass, so the higher limit is already in
                                // place when count is first compared with maxCount.
                                maxCount = 7;
                                sgbdName = ecus[i - 1].sgbdName;
                            }
                            IbusReceiver.waitingForReply = true;
                            IbusReceiver.pendingSgbd = sgbdName;
                            IbusReceiver.pendingJob = "fs_loeschen";
                            intent.putExtra("ibus_job_sgbd", sgbdName);
                            intent.putExtra("ibus_job_name", "fs_loeschen");
                            intent.putExtra("ibus_job_args", "0");
                            context.sendBroadcast(intent);
                        }
                        previousTime = System.currentTimeMillis();
                        // Spins without sleeping until the reply flag is cleared or 6 s have
                        // passed since the broadcast.
                        while (IbusReceiver.waitingForReply) {
                            if (previousTime + 6000 <= System.currentTimeMillis()) {
                                break;
                            }
                        }
                    } else {
                        // In frame mode deepMode is raised only for the last numbered job.
                        if (i == jobCount) {
                            FaultMemoryFragment.deepMode = true;
                        }

                        System.out.println(previousTime + " <= " + System.currentTimeMillis() + " count " + count);

                        // Sent again on each pass, so an unanswered job is sent up to maxCount
                        // times.
                        UsbService.sendFrame(packet, false);

                        previousTime = System.currentTimeMillis();
                        // Cleared before waiting, so only a change after this send ends the 300 ms
                        // wait early.
                        FaultMemoryFragment.faultsChanged = false;

                        while (!FaultMemoryFragment.faultsChanged) {
                            if (previousTime + 300 <= System.currentTimeMillis()) {
                                break;
                            }
                        }
                    }

                    // Counted once per timed pass in either mode, not once per loop iteration.
                    count++;
                }

                // When the limit is reached, the message is chosen as follows: if isMatchG() is
                // false, board_monitor_not_available; if it is true and UsbService.notAvailable is
                // set, no_available; otherwise ecu_not_response. A single-target scan shows the
                // toast and stops all jobs. An all-units scan stays silent and moves on to the
                // next unit.
                if (count == maxCount) {
                    String toastMessage;
                    if (IbusCommandHandler.isMatchG()) {
                        if (UsbService.notAvailable) {
                            toastMessage = context.getString(R.string.no_available);
                        } else {
                            toastMessage = context.getString(R.string.ecu_not_response);
                        }
                    } else {
                        toastMessage = context.getString(R.string.board_monitor_not_available);
                    }

                    FaultMemoryFragment.readingFaults = false;

                    // Don't show for all units queries
                    if (!arguments[0].equals(context.getString(R.string.all_units))) {
                        reporter.showText(toastMessage);
                        cancel = true;
                    }
                    break;
                }
            }

            if (cancel) {
                break;
            }
        }

        // Reset the request flags
        FaultMemoryFragment.jobPending = false;
        FaultMemoryFragment.dataLoaded = false;
        FaultMemoryFragment.listLoaded = false;
        FaultMemoryFragment.scanDone = false;
        if (FaultMemoryFragment.ecuMode) {
            // In ecuMode a final broadcast with "unknown" in all three job extras follows the
            // scan.
            Intent intent = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
            intent.putExtra("custom_action", "ibus_app_job");
            intent.putExtra("ibus_job_sgbd", "unknown");
            intent.putExtra("ibus_job_name", "unknown");
            intent.putExtra("ibus_job_args", "unknown");
            context.sendBroadcast(intent);
        }
        return "";
    }

    /**
     * Closes the dialog after doInBackground returns.
     */
    protected void dismissProgress(String o) {
        progressDialog.getProgress();

        progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(String result) {
        dismissProgress(result);
    }

    @Override
    protected void onPreExecute() {
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so on that
        // path the dialog closes through its own dismissal, not through dismissProgress.
        super.onPreExecute();

        progressDialog.setMessage(MainActivity.instance.getString(R.string.fault_code_query) + "...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Both the back action and the negative button call cancel(true), which makes
        // isCancelled() true so both loops in doInBackground stop at their next check.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancel(true);
                arg0.dismiss();
            }
        });

        progressDialog.show();
    }

    /**
     * value[0] must be a decimal integer string, as published by doInBackground; an optional
     * second value is the unit name for the message.
     */
    protected void updateProgress(String... value) {
        progressDialog.setProgress(Integer.parseInt(value[0]));

        if (value.length > 1) {
            progressDialog.setMessage(context.getString(R.string.fault_code_query) + ": " + value[1] + "...");
        }
    }

    /**
     * Runs on the UI thread, so dialog updates happen here rather than in doInBackground.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }
}
