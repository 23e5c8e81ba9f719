/*
 * Checks whether ECUs answer an identification request. It either sends a checksummed frame
 * through UsbService or, when FaultMemoryFragment.ecuMode is set, broadcasts a job intent and
 * waits on IbusReceiver's reply state. identifyGroup repeats the request about once a second until
 * the static running flag is cleared elsewhere, which counts as success, or until a fixed number
 * of passes, which broadcasts a failure message. run checks the single ECU given to the
 * constructor, while IdentTask walks all of EcuInfo.ecus behind a progress dialog and stores the
 * names that answered.
 */
package app.sysalia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;

import java.util.Objects;
import strings.StringDecoder;

import app.dashboard2.FaultMemoryFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.diagnostics.EcuInfo;
import toast.CustomToast;

public class IdentThread extends Thread
{
	/**
	 * Shared by every instance and by other classes: identifyGroup sets it and keeps looping while
	 * it stays true.
	 */
	public static volatile boolean running = false;

	Context context;
	String ecuName;
	
	public IdentThread(String ecu, Context context)
	{
		this.ecuName = ecu;
		this.context = context;
	}
	
	/**
	 * Reused on every call; index 2 is overwritten with the looked-up ECU address, so a name not
	 * found in the list leaves the previous address in place.
	 */
	int[] commandBytes = new int[]{0x3F, 0x03, 0x00, 0x00, 0x00};
	int sentCount = 0;
	
	private boolean identifyGroup(String ecu){
		
		String groupName = "";
		
		for (EcuInfo info : EcuInfo.ecus){
			if (ecu.equals(info.name)){
				groupName = info.sgbdName;
				commandBytes[2] = info.address;
				break;
			}
		}
		Log.i("Ident groupName", groupName);
		
		running = true;
		
		// Outside ecuMode, some names also set a pending-query flag in IbusCommandHandler; IHKA
		// sets the same flag as GM.
		if (!FaultMemoryFragment.ecuMode) {
			if (Objects.equals(ecu, "LCM/LSZ")) {
				IbusCommandHandler.lcmQueryPending = true;
			} else if (Objects.equals(ecu, "DSP")) {
				IbusCommandHandler.isHeaderShown = true;
			} else if (Objects.equals(ecu, "PDC")) {
				IbusCommandHandler.pdcQueryPending = true;
			} else if (Objects.equals(ecu, "GM")) {
				IbusCommandHandler.gmQueryPending = true;
			} else if (Objects.equals(ecu, "IHKA")) {
				IbusCommandHandler.gmQueryPending = true;
			}
		}
		
		int[] identCommand = IbusCommandHandler.appendChecksum(commandBytes);
		
		sentCount = 0;

		long initTime = 0; 
		long timeStamp = 0;
		
		// Number of passes before giving up; in ecuMode it becomes 7. In USB mode frames go out at
		// about 0, 1, 2, 3 and 4 seconds, and after the fifth the count reaches 5, so the method
		// fails at once without waiting another second.
		int attemptCount = 5;
		
		while (running){
			timeStamp = System.currentTimeMillis();
			// initTime starts at 0, so the first pass sends at once; between passes the loop spins
			// instead of sleeping.
			if ((initTime + 1000) <= timeStamp){
				
				if (FaultMemoryFragment.ecuMode){
					// The job is broadcast only on the first pass; later passes just wait again
					// and add to the count.
					if (sentCount == 0){
						Intent intent = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
						intent.putExtra("custom_action", "ibus_app_job");
						intent.putExtra("ibus_job_sgbd", groupName);
						intent.putExtra("ibus_job_name", "ident");
						intent.putExtra("ibus_job_args", "0");
				
						// The pending identity is stored before the broadcast so that even a quick
						// reply can be matched.
						IbusReceiver.waitingForReply = true;
						IbusReceiver.pendingSgbd = groupName;
						IbusReceiver.pendingJob = "ident";
						context.sendBroadcast(intent);
					}
					
					// wait for the reply, at most six seconds after the last attempt
					while (IbusReceiver.waitingForReply){
						timeStamp = System.currentTimeMillis();
						
						if ((initTime + 6000) <= timeStamp){
							break;
						}
					}
					attemptCount = 7;
				} else {
					UsbService.sendFrame(identCommand, false);
				}
				
				initTime = System.currentTimeMillis();
				
				sentCount ++;
			}
			// The failure path below is reached only when the count equals the limit exactly.
			if (sentCount != attemptCount) continue;
			
			
			// We've sent the ident command many times and not gotten a reply.
			running = false;
			
			String message;
			if (IbusCommandHandler.isMatchG())
			{
				message = UsbService.identExpected ? context.getString(R.string.ident_expected) : context.getString(R.string.ident_noident);
			}
			else message = context.getString(R.string.ident_noreply);
			
			// No failure message is broadcast when the ECU name equals the initiating string.
			if (!ecu.equals(context.getString(R.string.ident_initiating)))
			{
				Intent intent = new Intent(StringDecoder.decode(-15535055473747L));
				intent.putExtra("IDENT_MESSAGE", message);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			return false;
		}
		
		// Reached only when running was cleared during the loop, which runIdentification treats as
		// the ECU being present.
		return true;
	}


	public void startIdentify() {
		new IdentTask(context).execute();
	}


	/**
	 * Identifies every known ECU in turn while showing the progress in a dialog.
	 */
	public class IdentTask extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog progressDialog;
		CustomToast helper;

		public IdentTask(Context context) {
			this.context = context;
			progressDialog = new ProgressDialog(context);
			helper = new CustomToast(context);
		}

		/**
		 * Runs on the AsyncTask's worker thread, so each identifyGroup call blocks there and the
		 * ECUs are checked one after another.
		 */
		protected String runIdentification(String... params) {
			String ecuList = "";


			// This job, with placeholder values, is broadcast both on cancel and after the last
			// ECU.
			Intent i = new Intent("de.holeschak.bmw_deep_obd.Action.Command");
			i.putExtra("custom_action", "ibus_app_job");
			i.putExtra("ibus_job_sgbd", "unknown");
			i.putExtra("ibus_job_name", "unknown");
			i.putExtra("ibus_job_args", "unknown");


			final int identListSize = EcuInfo.ecus.length;

			progressDialog.setMax(identListSize);

			int ecuNumber = 1;
			for (EcuInfo info : EcuInfo.ecus) {

				// Cancellation is checked only between ECUs, so the ECU in progress is finished
				// first.
				if(isCancelled()){
					context.sendBroadcast(i);
					return "";
				}

				publishProgress("" + ecuNumber, info.name);

				boolean ecuPresent = identifyGroup(info.name);

				if (ecuPresent) {
					ecuList += info.name + ";";

					Intent intent = new Intent(StringDecoder.decode(-15535055473747L));
					intent.putExtra("IDENT_MESSAGE", context.getString(R.string.ident_foundecu) + ": " + info.name);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
				ecuNumber++;
				long ts = System.currentTimeMillis();
			}

			context.sendBroadcast(i);


			// Drops the trailing separator; when no ECU was found the list stays empty, and split
			// then yields one empty string.
			if(ecuList.length() > 0)
				ecuList = ecuList.substring(0, ecuList.length()-1);


			// Saved as one semicolon-joined string under this preference key.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AvailableECUs", ecuList).apply();

			Intent intent = new Intent(StringDecoder.decode(-15535055473747L));
			intent.putExtra("IDENT_ECU_LIST", ecuList.split(";"));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


			return "";
		}

		protected void dismissProgress(String result) {
			progressDialog.getProgress();
			progressDialog.dismiss();

		}

		protected void updateProgress(String... values){
			// values[0] is the 1-based ECU number from runIdentification, shown against the
			// maximum set to the list length.
			progressDialog.setProgress(Integer.parseInt(values[0]));
			progressDialog.setMessage(context.getString(R.string.ident_title) + ": " + values[1] + "...");
		}



		@Override
		protected String doInBackground(String... params) {
			return runIdentification(params);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(context.getString(R.string.ident_initiating));
			progressDialog.setIndeterminate(false);
			// Temporary maximum; runIdentification replaces it with the number of ECUs.
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);


			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
							dialog.dismiss();
						}
					});

			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}
	}


	/**
	 * Runs identifyGroup on this thread for the single ECU and discards its result.
	 */
	@Override
	public void run() {
		identifyGroup(ecuName);
	}
}
