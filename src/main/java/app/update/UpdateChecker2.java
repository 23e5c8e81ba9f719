/*
 * Checks a server for a newer build of the app and guides the user through getting it. The
 * constructor gathers the version, device and OS details and fills the Constants key fields.
 * checkForUpdate then starts UpdateTask, which queries ServerClient off the UI thread and passes
 * the ActivationResult to onPostExecute. A success with a usable download URL leads to
 * showUpdateDialog, an empty or matching URL leads to showUpToDateDialog, and other result codes
 * show a toast. The dialogShown flag is shared by these paths, and downloadUrl carries the URL
 * from handleResult to the download buttons.
 */
package app.update;

import strings.StringDecoder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.core.content.FileProvider;

import app.sysalia.ApkDownloadTask;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.crypto.ActivationManager;
import permission.PermissionRequester;
import toast.CustomToast;

import java.io.File;

public class UpdateChecker2 {
	
	
	Context context;
	Activity activity;
	SharedPreferences prefs;
	CustomToast messenger;
	private String serverEndpoint;
	private String deviceInfo;
	private String versionName;
	private String buildFlavor;
	private int versionCode;
	private String osInfo;
	/**
	 * Replaced in handleResult only when the server returns a usable URL. downloadUpdate and the
	 * dialog buttons read this field, so a download started before a successful check uses this
	 * initial decoded value.
	 */
	public String downloadUrl  = StringDecoder.decode(-169728676367443L);
	/**
	 * While dialogShown is true, the next up-to-date dialog or error toast is skipped, and every
	 * result path sets it back to false. updateFound is set when an update dialog is built and is
	 * never cleared here.
	 */
	public boolean dialogShown = false, updateFound=false;
	
		
	
	
	static {
		// Runs once when the class is loaded; if the library cannot be loaded, System.loadLibrary
		// throws UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary(StringDecoder.decode(-169385078983763L));
	}



	
	/**
	 * Copied from IbusCommandHandler.forceCheck on each checkForUpdate call. It is sent to
	 * ServerClient and helps pick the dialog wording.
	 */
	boolean forceUpdate=false;
	


	public UpdateChecker2(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.prefs = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
		messenger = new CustomToast(context);
		// All five static key fields are derived the same way: an inner decodeString of
		// ez8ak29V(0) and do84BxL1nR(), then an outer decodeString with ez8ak29V(n), where n runs
		// from 1 to 5. Each new instance rewrites them.
		Constants.secondKey = ActivationManager.decodeString(ActivationManager.ez8ak29V(2), ActivationManager.decodeString(ActivationManager.ez8ak29V(0),ActivationManager.do84BxL1nR()));
		Constants.firstKey = ActivationManager.decodeString(ActivationManager.ez8ak29V(1), ActivationManager.decodeString(ActivationManager.ez8ak29V(0),ActivationManager.do84BxL1nR()));
		Constants.fourthKey = ActivationManager.decodeString(ActivationManager.ez8ak29V(4), ActivationManager.decodeString(ActivationManager.ez8ak29V(0),ActivationManager.do84BxL1nR()));
		Constants.thirdKey = ActivationManager.decodeString(ActivationManager.ez8ak29V(3), ActivationManager.decodeString(ActivationManager.ez8ak29V(0),ActivationManager.do84BxL1nR()));
		Constants.fifthKey = ActivationManager.decodeString(ActivationManager.ez8ak29V(5), ActivationManager.decodeString(ActivationManager.ez8ak29V(0),ActivationManager.do84BxL1nR()));


		// If the package lookup throws, only the stack trace is printed. versionName, deviceInfo,
		// osInfo, serverEndpoint and buildFlavor stay null and versionCode stays 0, and a later
		// check passes those values to ServerClient.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			versionName = info.versionName;
			versionCode = info.versionCode;

			// Manufacturer, model and serial number
			deviceInfo = Build.MANUFACTURER + StringDecoder.decode(-169732971334739L) + Build.MODEL + StringDecoder.decode(-169724381400147L) + Build.SERIAL;
			
			String androidVersion = Build.VERSION.RELEASE;
			int androidSdk = Build.VERSION.SDK_INT;
			osInfo = androidVersion + StringDecoder.decode(-169612712250451L) + String.valueOf(androidSdk);

			serverEndpoint = StringDecoder.decode(-169604122315859L);
			buildFlavor = StringDecoder.decode(-169625597152339L);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Called from onPostExecute, so it already runs on the UI thread. The isFinishing check keeps
	 * dialogs from being attached to an activity that is closing.
	 */
	private void handleResult(ActivationResult result) {
		
		final String url = result.getDownloadUrl();
		

		if(activity.isFinishing()) {
			return;
		}

		// An empty URL, or one equal to the decoded constant, means no update. The up-to-date
		// dialog is suppressed when dialogShown is set or while IbusCommandHandler.isButtonHeld is
		// true.
		if(url.isEmpty() || url.equals(StringDecoder.decode(-169346424278099L))) {
			if(!dialogShown) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!IbusCommandHandler.isButtonHeld) showUpToDateDialog();

						
					}
				});
			}
			dialogShown = false;
		}
		else {
			// Because this is already the UI thread, runOnUiThread runs the dialog code at once.
			// downloadUrl is assigned right after, before the user can press any button.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!IbusCommandHandler.isButtonHeld) showUpdateDialog(result);
					
				}
			});
			downloadUrl = url;
			
		}
	}

	/**
	 * Builds the title, the message and the installed versionName from resources joined by decoded
	 * separators. The neutral button only dismisses the dialog.
	 */
	public void showUpToDateDialog() {
		
		AlertDialog.Builder upToDate = new AlertDialog.Builder(context);

		upToDate.setTitle(context.getResources().getString(R.string.update) + StringDecoder.decode(-169458093427795L) + context.getResources().getString(R.string.up_title));
		upToDate.setMessage(context.getResources().getString(R.string.up_installed) + StringDecoder.decode(-169449503493203L) + context.getString(R.string.api)  + StringDecoder.decode(-169337834343507L) + versionName);
		upToDate.setNeutralButton(StringDecoder.decode(-169350719245395L), new OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		// Any exception from show is swallowed, so the user then sees nothing and no error is
		// reported.
		try {
			upToDate.show();

		}catch (Exception e) {}


	}

	public void showUpdateDialog(ActivationResult info) {
		
		
		  AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
		  LayoutInflater adbInflater = LayoutInflater.from(context);
		  
		  updateFound = true;
		  
		  // The forced wording is used only when forceUpdate is true and the server message
		  // contains the decoded marker. Otherwise the new-version wording is used. Both messages
		  // show the installed versionName and the server's getVersionName.
		  if(forceUpdate && info.getMessage().contains(StringDecoder.decode(-169836050549843L))) {
			  updateDialog.setTitle(context.getResources().getString(R.string.update) + StringDecoder.decode(-169840345517139L) + context.getResources().getString(R.string.up_title));
			  updateDialog.setMessage(context.getResources().getString(R.string.update_current) + StringDecoder.decode(-169750151203923L) + context.getResources().getString(R.string.api) + StringDecoder.decode(-169741561269331L) + versionName + StringDecoder.decode(-169754446171219L) + context.getResources().getString(R.string.prompt_version) + StringDecoder.decode(-169775921007699L)
					+ info.getVersionName());
		  } else {
			  updateDialog.setTitle(context.getResources().getString(R.string.update) + StringDecoder.decode(-169788805909587L) + context.getResources().getString(R.string.up_title));
			  updateDialog.setMessage(context.getResources().getString(R.string.update_new_version) + StringDecoder.decode(-169402258852947L) + context.getResources().getString(R.string.api) + StringDecoder.decode(-169393668918355L) + versionName + StringDecoder.decode(-169423733689427L) + context.getResources().getString(R.string.prompt_version) + StringDecoder.decode(-169428028656723L)
					+ info.getVersionName());
		  }
		  updateDialog.setIcon(R.drawable.ic_launcher);
		  
		
		
		  
		  // The file name is the last piece of downloadUrl split on the decoded separator; for
		  // example, a URL that splits into four pieces gives the fourth. The file is looked up
		  // under the public Downloads directory. If it exists, the user can install it or
		  // download it again; if not, a download starts once storage permission is granted.
		  updateDialog.setPositiveButton(context.getResources().getString(R.string.download), new OnClickListener() {
	  		    @Override
	  		    public void onClick(DialogInterface dialog, int which) {

	  		        // Open the apk package if exists
					String file = downloadUrl.split(StringDecoder.decode(-169698611596371L))[downloadUrl.split(StringDecoder.decode(-169698611596371L)).length - 1];
					String dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + StringDecoder.decode(-169690021661779L) + file;
					final File fl = new File(dest);
					if(fl.exists()) {
						AlertDialog.Builder existDialog = new AlertDialog.Builder(context);
						existDialog.setTitle(context.getString(R.string.up_title));
						existDialog.setMessage(context.getString(R.string.exist_apk));
						existDialog.setNegativeButton(context.getString(R.string.no_download), new OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Uri uri = null;
								// uri stays null below N but is only used in the N-and-above
								// branch. Older versions build a plain file URI from dest instead.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									uri = FileProvider.getUriForFile(activity, StringDecoder.decode(-170737993682003L), fl);
								}

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									Intent install = new Intent(StringDecoder.decode(-170875432635475L));
									install.setData(uri);
									install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

									// On O and above without install permission, the app settings
									// page for this package is opened, with a fallback settings
									// intent if that fails. A guide dialog is then shown, and its
									// button starts the install only if permission has been
									// granted by then.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										// Check if we have unknown apps permission
										if (!context.getPackageManager().canRequestPackageInstalls()) {
											// We don't have permission, send user to settings

											Intent unknownApps = new Intent(StringDecoder.decode(-170643504401491L));
											// Both Exception and Error fall back to the same
											// settings intent.
											try {
												unknownApps.setData(Uri.parse(StringDecoder.decode(-171382238776403L) + context.getPackageName()));
												context.startActivity(unknownApps);
												
											} catch (Exception e) {
												// Fallback settings screen
												Intent fallback = new Intent(StringDecoder.decode(-171266274659411L));
												context.startActivity(fallback);
												
											} catch (Error e) {
												
												// Fallback settings screen
												Intent fallback = new Intent(StringDecoder.decode(-171266274659411L));
												context.startActivity(fallback);
												
											}
											// Create a dialog to guide the user
											AlertDialog.Builder permissionDialog = new AlertDialog.Builder(context);
											permissionDialog.setTitle(context.getString(R.string.up_title));
											permissionDialog.setMessage(context.getString(R.string.alow_third));
											permissionDialog.setPositiveButton(context.getString(R.string.allow), new OnClickListener() {
	
												@Override
												public void onClick(DialogInterface paramDialogInterface, int paramInt) {
													// If permission is still missing, pressing the
													// button does nothing and the dialog closes.
													if (context.getPackageManager().canRequestPackageInstalls()) {
														// User granted permission, start install
														context.startActivity(install);
													}
												}
											});
											permissionDialog.show();
											
											
										} else {
											// We have permission, proceed with install
											context.startActivity(install);
										}
									} else {
										// Android versions below O don't need this check
										context.startActivity(install);
									}
								} else {
									// For Android versions below N
									Intent intent = new Intent(StringDecoder.decode(-171042936360019L));
									intent.setDataAndType(Uri.fromFile(new File(dest)), StringDecoder.decode(-171038641392723L));
									context.startActivity(intent);
								}
							}
						});
						// Re-downloads over the existing file. When checkStoragePermission returns
						// false, nothing more happens here.
						existDialog.setPositiveButton(context.getString(R.string.download), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								PermissionRequester per = new PermissionRequester(activity);
								if(per.checkStoragePermission()) {
	
									ApkDownloadTask task = new ApkDownloadTask(context);
									task.execute(new String[] { downloadUrl });
	
									
								}
								
							}
						});
						existDialog.show();
					} else {
						// Apk don't exist, download it
							PermissionRequester per = new PermissionRequester(activity);
							if(per.checkStoragePermission()) {
	
									ApkDownloadTask task = new ApkDownloadTask(context);
									task.execute(new String[] { downloadUrl });
	
									
							}
	
						}
	
	  		    }
	  		});
		  
		  // The negative button does nothing beyond closing the dialog.
		  updateDialog.setNegativeButton(context.getResources().getString(R.string.no_download), new OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        
			    }
			});
		 
		
		  // Exceptions from show are ignored here too, but updateFound has already been set to
		  // true.
		  try {
			  updateDialog.show();
		  } catch (Exception e) {
			
		  }
		
	}

	/**
	 * Starts the download directly, skipping the storage permission check and the existing-file
	 * prompt that the dialog path uses.
	 */
	public void downloadUpdate() {
		ApkDownloadTask task = new ApkDownloadTask(context);
		task.execute(new String[] { downloadUrl });
	}

	/**
	 * A new UpdateTask is created on every call because an AsyncTask instance can execute only
	 * once.
	 */
	public void checkForUpdate() {
		Log.i(StringDecoder.decode(-169629892119635L), StringDecoder.decode(-169818870680659L));
		forceUpdate = IbusCommandHandler.forceCheck;
		new UpdateTask().execute();
	}

	private final class UpdateTask extends AsyncTask<Void, Void, Void> {

		private ActivationResult result;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on a background thread. The result is kept in a field so onPostExecute can read
			// it on the UI thread.
			result = new ServerClient(serverEndpoint, versionName, versionCode, deviceInfo, StringDecoder.decode(-169715791465555L), StringDecoder.decode(-169702906563667L), StringDecoder.decode(-169707201530963L), forceUpdate).checkLicense(activity);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// resultOk goes to handleResult, resultNotFound shows the try-again message, and any
			// other code shows the generic error. Each toast is skipped when dialogShown is set,
			// and the flag is then reset.
			if(this.result.getResultCode() == Constants.resultOk) {
				handleResult(this.result);
			} else if(this.result.getResultCode() == Constants.resultNotFound) {
				if(!dialogShown) {
					showMessage(context.getString(R.string.up_error_try));
				}
				dialogShown = false;
			} else {
				if(!dialogShown) {
					showMessage(context.getString(R.string.up_error));
				}
				dialogShown = false;
			}
			
			
		}
	}

	/**
	 * Posts to the UI thread, so it is safe to call from any thread.
	 */
	public void showMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messenger.showText(message);
				
			}
		});
	}
	
}
