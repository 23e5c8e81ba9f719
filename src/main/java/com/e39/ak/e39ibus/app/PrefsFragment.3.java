package com.e39.ak.e39ibus.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import backup.ScanningHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dashboard.DashboardFragment;
import app.ibus2.IbusCommands;
import strings.StringDecoder;
import toast.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PrefsFragment extends androidx.preference.h_2 {
	public static boolean debugEnabled = false;
	CustomToast toaster;
	/**
	 * These fields are static, so choice dialog progress is shared by all instances and kept for
	 * the life of the process.
	 */
	static String[] pendingSerials;
	static int listMode;
	static String lastSelection = StringDecoder.decode(-403542400994387L);
	String defaultKey = StringDecoder.decode(-396799302339667L);

	void onPreferenceSelected(Preference preference) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		v().h(new androidx.recyclerview.widget.d_2(getContext(), 1));
	}


	public void showStorageChooser() {

		String[] a = getRemovableStorages();

		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.select_dialog_item);
		// Primary storage is always the first entry, and removable storages follow in the order
		// getRemovableStorages returns them.
		adapter.add(Environment.getExternalStorageDirectory().toString());
		for (String s : a) {
			adapter.add(s);

		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				String name = adapter.getItem(i);
				Intent intent = new Intent(getActivity(), ListFileActivity.class);
				intent.putExtra(StringDecoder.decode(-160614755765331L), name);
				intent.putExtra(StringDecoder.decode(-160636230601811L), true);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	public void showFileOperations() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.select_dialog_item);
		adapter.add(StringDecoder.decode(-402052047342675L));
		adapter.add(StringDecoder.decode(-402064932244563L));
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int mode) {
				String[] a = getRemovableStorages();

				final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
						android.R.layout.select_dialog_item);
				// List order is the primary storage root, then a directory with the package name
				// on primary storage, then the same package directory on each removable storage.
				adapter.add(Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(-160876748770387L));
				adapter.add(Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(-160846683999315L) + getActivity().getPackageName() + StringDecoder.decode(-161031367593043L));
				for (String s : a) {
					adapter.add(s + StringDecoder.decode(-161065727331411L) + getActivity().getPackageName() + StringDecoder.decode(-160992712887379L));
				}

				AlertDialog.Builder pathDialog = new AlertDialog.Builder(getActivity());
				pathDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						String path = adapter.getItem(i);

						// Item 1 of the first list imports. Any other item exports to the chosen
						// directory.
						if (mode == 1)
							importSettings(path);
						else {
							File dbFile = new File(path + StringDecoder.decode(-162422936996947L));
							ScanningHelper sc = new ScanningHelper(getActivity());
							boolean success = sc.exportTo(dbFile);
							if (success) {
								toaster.showText(getString(R.string.exportSuccess));
							} else {
								toaster.showText(getString(R.string.exportFail));
							}
						}
					}
				});
				pathDialog.show();
			}
		});
		dialog.show();

	}

	public void importSettings(String path) {
		Map<String, ?> n =
				MainActivity.prefs.getAll();
		n.remove(MainActivity.autoStartKey);
		n.remove(IbusCommandHandler.backupExcludedKey);
		n.remove(IbusCommandHandler.importExcludedKey);
		File dbFile = new File(path + StringDecoder.decode(-402086407081043L));
		ScanningHelper sc = new ScanningHelper(getActivity());
		// The outcome is reported only by a toast.
		boolean success = sc.importFrom(dbFile);

		if (success)
			toaster.showText(getResources().getString(R.string.importPrefSuccess));
		else
			toaster.showText(getResources().getString(R.string.importPrefFail));
	}

	void showPermissionDialog(boolean Yes) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		// Yes only decides whether a title is shown. The message and buttons are always the same.
		if (Yes) dialog.setTitle(getString(R.string.permissions));
		dialog.setMessage(getString(R.string.permissionAllow));
		dialog.setPositiveButton(getString(R.string.dial_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(StringDecoder.decode(-160722129947731L))
						.setData(Uri.parse(StringDecoder.decode(-161503813995603L) + getContext().getPackageName()));
				startActivity(intent);
			}
		});
		dialog.setNegativeButton(getString(R.string.dial_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	public void showSeekBarDialog(final String title, final String key, final int maxProgress, final int defValue, final String symbol) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(title);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.seekbar_pref_layout, null);
		alertDialog.setView(view);
		SeekBar seekBar = view.findViewById(R.id.seek);
		final TextView textView = view.findViewById(R.id.value);
		int progress = MainActivity.prefs.getInt(key, defValue);

		// the tab height is stored in steps of ten
		if (Objects.equals(key, getString(R.string.tabHeight)))
			progress = progress / 10;
		// For this one key a checkbox is appended that writes useDSP as soon as it is toggled,
		// defaulting to checked. The cast requires the root of seekbar_pref_layout to be a
		// LinearLayout.
		if (Objects.equals(key, getString(2131952131))) {
			final CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setText(getString(R.string.silentMode));
			checkBox.setChecked(MainActivity.prefs.getBoolean(getString(R.string.useDSP), true));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					MainActivity.prefs.edit().putBoolean(getString(R.string.useDSP), isChecked).apply();

				}
			});
			((LinearLayout) view).addView(checkBox);
		}

		// If either view is missing from the layout, the dialog still opens with its OK button but
		// without a working slider.
		if (textView != null && seekBar != null) {
			seekBar.setMax(maxProgress);
			seekBar.setProgress(progress);
			textView.setText(String.valueOf(progress) + StringDecoder.decode(-400961125649491L) + symbol);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// getString fails once the fragment is detached, so changes that arrive after
					// that are dropped.
					if (!isAdded()) return;
					// Every move is saved at once. OK only closes the dialog, and nothing restores
					// the old value.
					MainActivity.prefs.edit().putInt(key, progress).apply();
					textView.setText(String.valueOf(progress) + StringDecoder.decode(-160567511125075L) + symbol);
					// The static copies are updated here so code that reads them sees the new
					// value without reading the preferences again.
					if (Objects.equals(key, getString(R.string.lightValue)))
						IbusCommandHandler.lastEventTime = progress;
					if (Objects.equals(key, getString(R.string.minLeds)))
						IbusCommandHandler.minLeds = progress;
					if (Objects.equals(key, getString(R.string.brightValue)))
						IbusCommandHandler.brightValue = progress;
					if (Objects.equals(key, getString(R.string.counter)))
						IbusCommands.counter = progress;
					if (Objects.equals(key, getString(R.string.target)))
						IbusCommands.target = progress;
					if (Objects.equals(key, getString(R.string.fms_count)))
						IbusCommandHandler.fmsCount = progress;
					if (Objects.equals(key, getString(R.string.fms_test)))
						IbusCommandHandler.fmsTest = progress;
					// The raw step was already written above, so this second write replaces it
					// with the scaled value. A slider at 12 ends up stored as 120, which matches
					// the division by ten when the dialog opens.
					if (Objects.equals(key, getString(R.string.tabHeight))) {
						MainTabsFragment.tabHeight = progress * 10;
						MainActivity.prefs.edit().putInt(key, MainTabsFragment.tabHeight).apply();
					}
					if (Objects.equals(key, getString(R.string.lengthAnswer)))
						IbusCommandHandler.runDuration = progress;
					if (Objects.equals(key, getString(R.string.limitLevel)))
						IbusCommandHandler.limitLevel = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}

		alertDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	public void showResetDialog() {
		// Any failure, such as a detached fragment, is swallowed and no dialog appears.
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(getString(R.string.resetShield));
			b.setMessage(getString(R.string.areYou) + StringDecoder.decode(-403812983934035L) + getString(R.string.reset));
			b.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The flag is set before finish so the dashboard can see that the settings
					// were wiped.
					MainActivity.prefs.edit().clear().apply();
					dialog.dismiss();
					DashboardFragment.settingsReset = true;
					getActivity().finish();
				}
			});
			b.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			b.show();
		} catch (Exception ignored) {
		}
	}

	public void showChoiceDialog(final String[] inputs, final int[] serials) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be cancelled, so OK is the only way out, and OK is where listMode and
		// lastSelection are reset.
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.selectCommand));
		final String[] serialsString = getResources().getStringArray(R.array.titleArray);
		final String[] inputsString = getResources().getStringArray(R.array.valueArray);

		pendingSerials = new String[inputs.length];
		final String[] serialsCopy = new String[inputs.length];

		for (int j = 0; j < inputs.length; j++) {

			for (int i = 0; i < inputsString.length; i++) {
				boolean contains = Objects.equals(inputs[j], inputsString[i]);
			}

			lastSelection += (j + 1) + StringDecoder.decode(-401906018454611L) + serialsString[serials[j]];
			if (j < inputs.length)
				lastSelection += StringDecoder.decode(-401936083225683L);
			pendingSerials[j] = serialsString[serials[j]];
			serialsCopy[j] = inputsString[serials[j]];
		}

		toaster.showText(lastSelection);



		builder.setSingleChoiceItems(pendingSerials, 0,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						if (listMode == 0)
							lastSelection = StringDecoder.decode(-162212483599443L);
						// Slots are filled in order, one per tap, whichever row is tapped. Once
						// all are filled, one tap only advances the counter, and the next tap
						// resets it to 0 and clears the text.
						if (listMode < inputs.length) {
							// which indexes serials, so serials needs at least inputs.length
							// entries. Each value in serials must also be a valid index into both
							// titleArray and valueArray.
							pendingSerials[listMode] = serialsString[serials[which]];
							serialsCopy[listMode] = inputsString[serials[which]];

							lastSelection += StringDecoder.decode(-162216778566739L) + (listMode + 1) + StringDecoder.decode(-162242548370515L) + serialsString[serials[which]];
							toaster.showText(lastSelection);
							if (listMode <= inputs.length)
								lastSelection += StringDecoder.decode(-162392872225875L);
							listMode++;
						} else if (listMode > inputs.length) {
							listMode = 0;
							lastSelection = StringDecoder.decode(-162388577258579L);
							toaster.showText(StringDecoder.decode(-162410052095059L));
						} else ++listMode;
						System.out.println(lastSelection);
					}


				});

		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The values from valueArray are sent, not the titles shown in the list.
				IbusCommandHandler.sendMenuItems(serialsCopy);
				listMode = 0;
				lastSelection = StringDecoder.decode(-162418642029651L);

			}
		});
		builder.show();
	}

	public void showLayoutDialog(int which) {

		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

			// The dialog is created first because bindItemClickListener takes the dialog instance.
			// Its view is set before show.
			AlertDialog alertDialog = dialog.create();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_dialog_menu, null);
			loadItems();
			setupListView(view, which);
			bindItemClickListener(alertDialog, which);
			alertDialog.setView(view);
			alertDialog.show();

		} catch (Exception ignored) {
		}
	}


	public String[] getRemovableStorages() {
		List<String> removableStorages = new ArrayList<>();
		// Entries can be null for storage that is not available. The resulting exception is caught
		// per entry, so the remaining entries are still checked.
		File[] externalFiles = getActivity().getExternalFilesDirs(null);

			for (File f : externalFiles)
			try {
				// split takes a regular expression, and only the part before the first match is
				// kept.
				String externalPath = f.getPath().split(StringDecoder.decode(-400583168527443L))[0];

				if (Environment.isExternalStorageRemovable(f)) {
					removableStorages.add(externalPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		// If nothing removable is found, the result is an empty array, so callers add no extra
		// rows.
		String[] sStorInfoArr = new String[removableStorages.size()];
		for (int i = 0; i < removableStorages.size(); i++) {
			sStorInfoArr[i] = removableStorages.get(i);
		}

		return sStorInfoArr;
	}

	@Override
	public boolean f(Preference preference) {
		if (preference instanceof PreferenceScreen) {
			if (((PreferenceScreen) preference).B() != null &&
					((PreferenceScreen) preference).B().equals(getString(R.string.general))) {

					// A missing preference, or a switch that is not a SwitchPreference, is printed
					// and skipped. The call still reaches super below.
					try {
						PreferenceCategory serviceCategory = b(getString(R.string.serviceCategory));
						PreferenceCategory usbCategory = b(getString(R.string.usbSerial));
						PreferenceCategory btCategory = b(getString(R.string.btPref));
						PreferenceCategory bt2Category = b(getString(R.string.BT2Pref));
						TwoStatePreference auto = (SwitchPreference) b(getString(2131952033));
						TwoStatePreference icom = (SwitchPreference) b(getString(2131952203));

						// While UsbService runs, the stored flag decides which of the two switches
						// is on. When the service is not running, both switches are handled
						// together.
						if (UsbService.serviceRunning) {
							if (MainActivity.prefs.getBoolean(getString(2131952203), false)) {
								auto.X0(false);
								icom.X0(true);
								((PreferenceScreen) preference).g1(serviceCategory);
								((PreferenceScreen) preference).g1(usbCategory);
								((PreferenceScreen) preference).g1(btCategory);
								((PreferenceScreen) preference).g1(bt2Category);
							} else {
								auto.X0(true);
								icom.X0(false);
								((PreferenceScreen) preference).X0(serviceCategory);
								((PreferenceScreen) preference).X0(usbCategory);
								((PreferenceScreen) preference).X0(btCategory);
								((PreferenceScreen) preference).X0(bt2Category);
							}
						} else {
							icom.X0(false);
							auto.X0(true);
							((PreferenceScreen) preference).g1(auto);
							((PreferenceScreen) preference).g1(icom);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		return super.f(preference);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 7 with a result intent is handled. -1 is RESULT_OK, and the intent is
		// passed back to the caller before the activity closes.
		if (requestCode == 7 && intent != null) {
			if (intent.getAction().equals(StringDecoder.decode(-403838753737811L))) {
				getActivity().setResult(-1, intent);
				getActivity().finish();
			} else if (intent.getAction().equals(StringDecoder.decode(-404062092037203L))) {
				getActivity().setResult(-1, intent);
				getActivity().finish();
			}
		}
	}

	@Override
	public void e(PreferenceScreen preferenceScreen) {

		// Each opened screen gets a new PrefsFragment, with the screen's B() value passed as its
		// argument.
		Fragment fragment = new PrefsFragment();
		Bundle args = new Bundle();
		Log.i(StringDecoder.decode(-396786417437779L), StringDecoder.decode(-396472884825171L) + preferenceScreen.B());
		args.putString(StringDecoder.decode(-396498654628947L), preferenceScreen.B());
		fragment.setArguments(args);
		this.getFragmentManager()
				.p()
				.p(android.R.id.content, fragment)
				.f(null)
				.h();

	}


	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode(-400518744018003L));
		filter.addAction(StringDecoder.decode(-400342650358867L));
		filter.addAction(StringDecoder.decode(-400381305064531L));
		filter.addAction(StringDecoder.decode(-401287543163987L));
		// Registering in onResume pairs with unregistering in onPause, so broadcasts are only
		// received while the fragment is in the foreground. Keep the two calls paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(usbReceiver, filter);
		Log.i(StringDecoder.decode(-400776442055763L), StringDecoder.decode(-400991190420563L));
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println(StringDecoder.decode(-403873113476179L));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(usbReceiver);
		Log.i(StringDecoder.decode(-401025550158931L), StringDecoder.decode(-400931060878419L));
	}

	}
