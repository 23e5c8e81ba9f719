package app.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.ButtonController;
import com.e39.ak.e39ibus.app.UsbService;
import data.DataHolder;
import strings.StringDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardFragment extends Fragment implements View.OnClickListener {
	/**
	 * These timers are static so the static cancelTimers can reach them without a fragment
	 * instance. Any of them may still be null.
	 */
	static Timer uiTimer;
	static Timer averageTimer;
	static Timer rangeTimer;
	static Timer consumptionTimer;
	static Timer temperatureTimer;
	static Timer blinkTimer;
	public static boolean connected;
	static Timer mirrorTimer;
	static ButtonController displayController;
	static Timer dataTimer;
	static Timer gaugeTimer;
	static Timer sensorTimer;
	static Timer statusTimer;
	static Timer lightTimer;
	static Timer tripTimer;
	static Timer clockTimer;
	static final String settingKey = StringDecoder.decode(-198466302544979L);
	public static String unitLabel = StringDecoder.decode(-201704707886163L);
	public static String distanceLabel = StringDecoder.decode(-201661758213203L);
	public static boolean initDone = false;
	public static boolean dataReady = false;
	static boolean darkFlag = false;
	/**
	 * When true, cancelTimers leaves the mode-specific timers and the display polling running.
	 */
	static boolean keepModeTimers = false;
	static boolean timersLocked = false;
	TextView distanceText;
	TextView distanceUnitText;
	TextView airText;
	TextView speedUnitText;
	TextView avgValueText;
	Animation blinkAnimation;
	TextView captionText;
	TextView rangeUnitText;
	TextView switchStatusText;
	TextView fuelUnitText;
	TextView messageText;
	TextView optionValue;
	TextView speedText;
	TextView boostText;
	TextView outsideText;
	SharedPreferences prefs;
	TextView avgText;
	Context appContext;
	TextView consumptionUnitText;
	TextView infoText;
	TextView airValueText;
	ArrayList itemList;
	TextView coolantLabel;
	TextView avgUnitText;
	TextView clockLabel;
	String lastValue;
	TextView clockValue;
	ArrayList cellViews;
	TextClock clockView;
	ProgressBar fuelBar;
	TextView dateText;
	ProgressBar engineTempBar;
	private OrderCallback listener;
	TextView headerText;
	TextView headlineText;
	TextView coolantValue;
	TextView consumptionText;
	ProgressBar boostBar;
	TextView voltageText;
	Timer pollTimer;
	TextView rangeText;
	Timer refreshTimer;
	TextView oilText;
	RelativeLayout bottomPanel;
	DataHolder dataHolder;
	TimerTask blinkTask;
	TextView fuelGaugeValue;
	Button mainButton;
	TextView fuelText;
	Button leftButton;
	ArrayList values;
	TextView ambientText;
	TextView switchVal;
	Button middleButton;
	TextView infoUnitText;
	Button rightButton;
	TextView statusUnitText;
	TextView statusText;
	ImageView iconView;
	TextView mainValueText;
	TextView auxUnitText;
	TextView mainUnitText;
	TextView auxValueText;
	TextView alertText;
	TextView ampsText;
	TextView averageValue;
	TextView averageText;
	final String baseKey = StringDecoder.decode(-183987967790163L);
	int dragMode = 0;
	ArrayList entries = new ArrayList<>();
	ArrayList history = new ArrayList<>();
	boolean isActive = false;
	String keyPrefix = StringDecoder.decode(-183910658378835L);
	boolean animated = true;
	String themeName = StringDecoder.decode(-183704499948627L);
	int barDrawable = 0;

	/**
	 * A cancelled java.util.Timer cannot take new tasks, so the field is set to null and the next
	 * user has to create a fresh Timer. A second call does nothing.
	 */
	private void stopTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}
	}

	/**
	 * Does nothing while timersLocked is set; otherwise it clears initDone before any timer is
	 * touched.
	 */
	public static void cancelTimers() {
		if (!timersLocked) {
			initDone = false;
			try {
				Log.i(StringDecoder.decode(-184670867590227L), StringDecoder.decode(-184606443080787L));
				int mode = IbusCommandHandler.displayMode;
				// these timers only run in the display modes 0, 2, 4 and 5
				if ((mode == 0 || mode == 2 || mode == 4 || mode == 5) && !keepModeTimers) {
					// These five timers and the polling are touched only in display modes 0, 2, 4
					// and 5. A failure here is only logged, so the common timers below are still
					// cancelled.
					try {
						dataTimer.cancel();
						dataTimer.purge();
						gaugeTimer.cancel();
						gaugeTimer.purge();
						sensorTimer.cancel();
						sensorTimer.purge();
						statusTimer.cancel();
						statusTimer.purge();
						lightTimer.cancel();
						lightTimer.purge();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
					try {
						// stopPolling is only called while connected is true.
						if (connected)
							displayController.stopPolling();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
				}
				// One try covers this whole list. A timer that is still null throws
				// NullPointerException, which ends the block, so the timers after it in the list
				// stay as they are.
				clockTimer.cancel();
				clockTimer.purge();
				tripTimer.cancel();
				tripTimer.purge();
				averageTimer.cancel();
				averageTimer.purge();
				rangeTimer.cancel();
				rangeTimer.purge();
				consumptionTimer.cancel();
				consumptionTimer.purge();
				temperatureTimer.cancel();
				temperatureTimer.purge();
				blinkTimer.cancel();
				blinkTimer.purge();
				uiTimer.cancel();
				uiTimer.purge();
				// mirrorTimer is the only one here that is checked for null first.
				if (mirrorTimer != null) {
					mirrorTimer.cancel();
					mirrorTimer.purge();
				}
			} catch (NullPointerException | IllegalStateException npe) {
				npe.printStackTrace();
			}
		}
	}

	/**
	 * Callers may run on timer threads, so the text is posted to the UI thread. Nothing is shown
	 * when the view is null or the fragment is not attached to an activity.
	 */
	public void showTextOnUi(final TextView textView, final String text) {
		if (textView != null && isAdded() && getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						textView.setText(text);
						try {
							Log.i(StringDecoder.decode(-187411056725075L), StringDecoder.decode(-187449711430739L) + text
									+ StringDecoder.decode(-187376696986707L)
									+ getResources().getResourceEntryName(textView.getId()));
						} catch (Resources.NotFoundException error) {
							Log.i(StringDecoder.decode(-187003034831955L), StringDecoder.decode(-186921430453331L) + text);
						}
					} catch (Exception pe) {
						pe.printStackTrace();
					}
				}
			});
	}

	/**
	 * Builds a single-choice list of the grid cells that are not among options. items1 holds the
	 * labels and array holds the matching keys. Both lists must stay the same length and in the
	 * same order, because the clicked position indexes array directly.
	 */
	void showSelectionDialog(final String[] options) {
		AlertDialog.Builder d1 = new AlertDialog.Builder(getActivity());
		StringBuilder optionsSb = new StringBuilder(),
				myValSb = new StringBuilder();
		lastValue.split(StringDecoder.decode(-196147020205139L));
		// collect the cells that are not among the given options
		for (int i = 0; i < cellViews.size(); i++) {
			StringDecoder.decode(-196172790008915L);
			Log.i(StringDecoder.decode(-196159905107027L), ((TextView) cellViews.get(i)).getText()
					.toString());
			boolean shown = false;
			for (String option : options) {
				if (((TextView) cellViews.get(i)).getId() != -1 && getResources()
						.getResourceEntryName(((TextView) cellViews.get(i))
								.getId()).equals(option)) {
					shown = true;
					break;
				}
			}
			if (!shown) {
				Log.e(StringDecoder.decode(-195833487592531L), ((TextView) cellViews.get(i)).getText()
						.toString());
				// Cells without an id (-1) are logged but left out. Otherwise getResourceEntryName
				// would fail on them.
				if (((TextView) cellViews.get(i)).getId() != -1) {
					optionsSb.append(((TextView) cellViews.get(i))
							.getText());
					optionsSb.append(StringDecoder.decode(-195932271840339L));
					myValSb.append(getResources().getResourceEntryName(
							((TextView) cellViews.get(i)).getId()));
					myValSb.append(StringDecoder.decode(-195923681905747L));
				}
			}
		}
		String[] items1;
		if (optionsSb.length() > 0) {
			// Removes only the last character, which is the trailing separator after the final
			// label.
			optionsSb.deleteCharAt(optionsSb.length() - 1);
			String[] array = optionsSb.toString().split(StringDecoder.decode(-195949451709523L));
			items1 = new String[array.length + 1];
			// slot 0 is kept for the "stop" entry
			for (int i = 0; i < array.length; i++) {
				items1[i + 1] = array[i];
			}
		} else {
			items1 = new String[1];
		}
		ArrayList itemData = new ArrayList<>(Arrays.asList(myValSb.toString().split(StringDecoder.decode(-195940861774931L))));
		// Splitting an empty key list gives one empty element. It is dropped so the keys stay in
		// line with the labels.
		if (((String) itemData.get(0)).isEmpty()) itemData.remove(0);
		// Index 0 of both lists holds the same string resource. Position 0 therefore always means
		// "restore the saved layout".
		itemData.add(0, getString(2131953138));
		// Entries from values are added to both lists as label and key alike. remove() drops only
		// the first match of each option, so duplicates in values survive.
		if (values.size() > 0) {
			Log.e(StringDecoder.decode(-195966631578707L), values.size() + StringDecoder.decode(-195880732232787L) + values);
			ArrayList originalList = new ArrayList<>(values);
			for (String option : options) {
				Log.i(StringDecoder.decode(-195872142298195L), option);
				originalList.remove(option);
			}
			ArrayList optList = new ArrayList<>();
			optList.addAll(Arrays.asList(items1));
			optList.addAll(originalList);
			// copyOf with String[].class throws ArrayStoreException if any element is not a
			// String.
			items1 = Arrays.copyOf(optList.toArray(), optList.size(), String[].class);
			itemData.addAll(originalList);
			Log.e(StringDecoder.decode(-196606581705811L), originalList.size() + StringDecoder.decode(-196658121313363L) + originalList);
		}
		items1[0] = getString(2131953138);
		final String[] array = Arrays.copyOf(itemData.toArray(), itemData.size(), String[].class);
		d1.setSingleChoiceItems(items1, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						Log.i(StringDecoder.decode(-178812532198483L), array[position]);
						dialog.dismiss();
						itemList = new ArrayList<>();
						// Position 0 saves lastValue under this display mode's key, then rebuilds
						// the grid from what was just stored.
						if (position == 0) {
							prefs.edit().putString(keyPrefix + StringDecoder.decode(-178864071806035L)
											+ String.valueOf(IbusCommandHandler.displayMode),
									lastValue).apply();
							populateGrid(prefs.getString(keyPrefix + StringDecoder.decode(-181776059632723L)
											+ String.valueOf(IbusCommandHandler.displayMode),
									lastValue).split(StringDecoder.decode(-181767469698131L)));
						} else {
							// Any other choice makes the new layout the current options plus the
							// chosen key. It is saved per display mode with a separator after
							// every key, the last one included.
							itemList.addAll(Arrays.asList(options));
							itemList.add(array[position]);
							StringBuilder sb = new StringBuilder();
							String[] top = new String[itemList.size()];
							for (int i = 0; i < itemList.size(); i++) {
								top[i] = (String) itemList.get(i);
								sb.append((String) itemList.get(i));
								sb.append(StringDecoder.decode(-181793239501907L));
							}
							Log.i(StringDecoder.decode(-181784649567315L), sb.toString());
							prefs.edit().putString(keyPrefix + StringDecoder.decode(-181698750221395L)
											+ String.valueOf(IbusCommandHandler.displayMode),
									sb.toString()).apply();
							populateGrid(top);
						}
					}
				});
		d1.show();
	}

	public void showInfoDialog(final byte type) {
		final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		View dialogView = LayoutInflater.from(getActivity()).inflate(2131492899, null);
		CheckBox cb = dialogView.findViewById(2131296587);
		alert.setView(dialogView);
		TextView dt = dialogView.findViewById(2131296626);
		TextView sp = dialogView.findViewById(2131296620);
		TextView tm = dialogView.findViewById(2131296622);
		TextView ds = dialogView.findViewById(2131296624);
		String profileName;
		int profileDistance;
		// The stored distance is used only when it is positive, so zero or negative values show as
		// 0.
		if (type == 1) {
			profileName = getString(2131951795);
			if (prefs.getInt(getString(2131952101), 0) > 0)
				profileDistance = prefs.getInt(getString(2131952101), 1);
			else
				profileDistance = 0;
		} else if (type == 2) {
			profileName = getString(2131951798);
			if (prefs.getInt(getString(2131952105), 0) > 0)
				profileDistance = prefs.getInt(getString(2131952105), 1);
			else
				profileDistance = 0;
		} else {
			profileName = getString(2131951616);
			if (prefs.getInt(getString(2131952028), 0) > 0)
				profileDistance = prefs.getInt(getString(2131952028), 1);
			else
				profileDistance = 0;
		}
		Button resetCurrent = dialogView.findViewById(2131296530);
		ds.setText(String.valueOf(profileDistance) + StringDecoder.decode(-206948862954579L) + distanceLabel);
		// Only types 1 and 2 get a reset action. Type 3 hides the button, and any other type
		// leaves time, date and speed unfilled.
		if (type == 1 || type == 2) {
			resetCurrent.setText(profileName + StringDecoder.decode(-206974632758355L) + getString(2131952482));
			resetCurrent.setOnClickListener(new TripResetClickListener(this, profileName, type));
		}
		if (type == 1) {
			// The stored start value is a millisecond string, turned into whole minutes and shown
			// as days, hours and minutes. For example, 90061000 ms is 1501 min, which is 25 h,
			// shown as 1 d 1 h 1 min. A non-numeric string throws NumberFormatException.
			long tm1 = Long.parseLong(prefs.getString(getString(2131952099), StringDecoder.decode(-206966042823763L))) / 1000L / 60L;
			long hours = tm1 / 60L;
			tm.setText(hours / 24L + StringDecoder.decode(-206854373674067L) + hours % 24L + StringDecoder.decode(-206871553543251L) + tm1 % 60L
					+ StringDecoder.decode(-206888733412435L));
			dt.setText(DateFormat.getInstance()
					.format(Long.valueOf(Long.parseLong(prefs.getString(getString(2131952100), StringDecoder.decode(-206897323347027L))))));
			sp.setText(String.valueOf(prefs.getInt(getString(2131952098), 0)) + StringDecoder.decode(-207610287918163L) + unitLabel);
			alert.setTitle(getResources().getString(2131951795));
			cb.setChecked(prefs.getBoolean(getString(2131952041), false));
		} else if (type == 2) {
			long tm2 = Long.parseLong(prefs.getString(getString(2131952103), StringDecoder.decode(-207601697983571L))) / 1000L / 60L;
			long hours = tm2 / 60L;
			tm.setText(hours / 24L + StringDecoder.decode(-207627467787347L) + hours % 24L + StringDecoder.decode(-207644647656531L) + tm2 % 60L
					+ StringDecoder.decode(-207661827525715L));
			dt.setText(DateFormat.getInstance()
					.format(Long.valueOf(Long.parseLong(prefs.getString(getString(2131952104), StringDecoder.decode(-207532978506835L))))));
			sp.setText(String.valueOf(prefs.getInt(getString(2131952102), 0)) + StringDecoder.decode(-207558748310611L) + unitLabel);
			alert.setTitle(getResources().getString(2131951798));
			cb.setChecked(prefs.getBoolean(getString(2131952042), false));
		} else if (type == 3) {
			if (resetCurrent != null) resetCurrent.setVisibility(View.GONE);
			long tm2 = Long.parseLong(prefs.getString(getString(2131952026), StringDecoder.decode(-207550158376019L))) / 1000L / 60L;
			long hours = tm2 / 60L;
			tm.setText(hours / 24L + StringDecoder.decode(-207575928179795L) + hours % 24L + StringDecoder.decode(-207593108048979L) + tm2 % 60L
					+ StringDecoder.decode(-207747726871635L));
			dt.setText(DateFormat.getInstance()
					.format(Long.valueOf(Long.parseLong(prefs.getString(getString(2131952027), StringDecoder.decode(-207756316806227L))))));
			sp.setText(String.valueOf(prefs.getInt(getString(2131952025), 0)) + StringDecoder.decode(-207782086610003L) + unitLabel);
			alert.setTitle(getResources().getString(2131951616));
			cb.setChecked(prefs.getBoolean(getString(2131952037), false));
		}
		// The checkbox writes back to the same key it was read from, for the same type.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (type == 1) {
					prefs.edit().putBoolean(getString(2131952041), b).apply();
				} else if (type == 2) {
					prefs.edit().putBoolean(getString(2131952042), b).apply();
				} else if (type == 3) {
					prefs.edit().putBoolean(getString(2131952037), b).apply();
				}
			}
		});
		Button ok = dialogView.findViewById(2131296533);
		ok.setText(getString(2131953126));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		// Both dialog buttons copy the main button's background and text colour when it exists.
		if (mainButton != null) {
			ok.setBackground(mainButton.getBackground());
			ok.setTextColor(mainButton.getCurrentTextColor());
			if (resetCurrent != null) {
				resetCurrent.setBackground(mainButton.getBackground());
				resetCurrent.setTextColor(mainButton.getCurrentTextColor());
			}
		}
		alert.show();
	}

	void resetTrip(final boolean toast) {
		// Records now as the new start time and zeroes the counters read by showInfoDialog for
		// type 3.
		prefs.edit().putString(appContext.getString(2131952027),
				String.valueOf(System.currentTimeMillis())).apply();
		prefs.edit().putString(appContext.getString(2131952026), StringDecoder.decode(-210152908557395L)).apply();
		prefs.edit().putInt(appContext.getString(2131952025), 0).apply();
		prefs.edit().putInt(appContext.getString(2131952028), 0).apply();
		if (prefs.getBoolean(appContext.getString(2131952183), false)) {
			prefs.edit().putInt(appContext.getString(2131952182)
					+ StringDecoder.decode(-210144318622803L), 0).apply();
			prefs.edit().putString(appContext.getString(2131952182), StringDecoder.decode(-210191563263059L)).apply();
		}
		if (!connected) {
			UsbService.sendFrame(IbusCommandHandler.resetTripCommand(), true);
		} else {
			// The pauses run on their own thread so the UI thread is not blocked. Timers are
			// cancelled before the two requests go out 300 ms apart, and startTimers is called
			// even if cancelling failed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DashboardFragment.cancelTimers();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					DashboardFragment.displayController.requestAvgSpeed();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					DashboardFragment.displayController.sendToggle();
					try {
						DashboardFragment.startTimers();
					} catch (Exception pe) {
						pe.printStackTrace();
					}
				}
			}).start();
		}
		if (toast)
			sendMessage(appContext.getResources().getString(2131952624));
	}

	void resizeTexts() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float convertO;
		if (getActivity().getResources().getConfiguration()
				.orientation == Configuration.ORIENTATION_PORTRAIT) {
			convertO = 4.6F;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode())
				convertO = 2.5F;
		} else {
			convertO = 2.5F;
		}
		// heightPixels * 22 / densityDpi is integer division before the float step. For example,
		// in portrait 1920 * 22 / 480 = 88, and 88 / 4.6 gives 19. In landscape 1080 * 22 / 480 =
		// 49, and 49 / 2.5 gives 19.
		int textSize = (int) (metrics.heightPixels * 22 / metrics.densityDpi / convertO);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode())
			textSize = textSize - 5;
		int textSizeButton = textSize - 2, textSizeDpad = textSize - 8;

		// the chosen font size shifts all three sizes
		String fontSize = prefs.getString(getString(2131952144), StringDecoder.decode(-204311753034835L));
		// In each branch textSize is changed last, so the button and dpad sizes come from the
		// unshifted value.
		if (fontSize.equals(StringDecoder.decode(-204324637936723L))) {
			textSizeButton = textSize - 10;
			textSizeDpad = textSize - 12;
			textSize = textSize - 8;
		} else if (fontSize.equals(StringDecoder.decode(-204234443623507L))) {
			textSizeButton = textSize - 6;
			textSizeDpad = textSize - 10;
			textSize = textSize - 4;
		} else if (fontSize.equals(StringDecoder.decode(-204277393296467L))) {
			textSizeButton = textSize + 2;
			textSizeDpad = textSize - 4;
			textSize = textSize + 4;
		} else if (fontSize.equals(StringDecoder.decode(-204294573165651L))) {
			textSizeButton = textSize + 6;
			textSizeDpad = textSize;
			textSize = textSize + 8;
		}
		setTextSizeSp(messageText, textSize);
		setTextSizeSp(captionText, textSize);
		setTextSizeSp(infoText, textSize);
		setTextSizeSp(airText, textSize);
		setTextSizeSp(airValueText, textSize);
		setTextSizeSp(headerText, textSize);

		int displayMode = IbusCommandHandler.displayMode;
		if (displayMode == 0 || displayMode == 2 || displayMode == 4 || displayMode == 1 ||
				displayMode == 5) {
			// Mode 1 resizes only the main button. Modes 3 and above 5 skip this whole block.
			if (displayMode != 1) {
				setTextSizeSp(statusText, textSize);
				setTextSizeSp(statusUnitText, textSizeButton);
				setTextSizeSp(infoUnitText, textSizeButton);
				setTextSizeSp(mainValueText, textSize);
				setTextSizeSp(auxValueText, textSize);
				setTextSizeSp(mainUnitText, textSizeButton);
				setTextSizeSp(ampsText, textSizeButton);
				setTextSizeSp(auxUnitText, textSizeButton);
				setTextSizeSp(averageValue, textSizeButton);
				setTextSizeSp(averageText, textSize);
				setTextSizeSp(distanceText, textSizeButton);
				setTextSizeSp(distanceUnitText, textSizeButton);
				rightButton.setTextSize(textSizeDpad);
				leftButton.setTextSize(textSizeDpad);
				middleButton.setTextSize(textSizeDpad);
			}
			mainButton.setTextSize(textSizeDpad);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mainButton.getLayoutParams();
			// The main button's size follows the text size. For example, textSize 19 gives 29 dp
			// by 59 dp.
			param.height = (int) dpToPx(textSize + 10);
			param.width = (int) dpToPx(textSize + 40);
			mainButton.setLayoutParams(param);
		}
		// The setting must parse as an int, or NumberFormatException is thrown. For example, 10 *
		// 1920 / 480 = 40, and 40 / 2.5 = 16.
		int textSizeClock = (int) (Integer.parseInt(prefs.getString(getString(2131952145), StringDecoder.decode(-204470666824787L)))
				* metrics.heightPixels / metrics.densityDpi / 2.5);
		if (clockView != null) {
			clockView.setTextSize(textSizeClock);
			clockView.setFormat24Hour(prefs.getString(getString(2131952084), StringDecoder.decode(-204483551726675L))
					.replace(StringDecoder.decode(-204492141661267L), StringDecoder.decode(-204380472511571L)));
			clockView.setFormat12Hour(prefs.getString(getString(2131952084), StringDecoder.decode(-204371882576979L))
					+ StringDecoder.decode(-204414832249939L));
		}

		setTextSizeSp(clockLabel, textSizeClock);
		setTextSizeSp(clockValue, textSizeClock);
		setTextSizeSp(dateText, textSizeClock);
		setTextSizeSp(fuelText, textSize);
		setTextSizeSp(rangeText, textSize);
		setTextSizeSp(consumptionText, textSize);
		setTextSizeSp(speedText, textSize);
		setTextSizeSp(fuelUnitText, textSizeButton);
		setTextSizeSp(rangeUnitText, textSizeButton);
		setTextSizeSp(consumptionUnitText, textSizeButton);
		setTextSizeSp(speedUnitText, textSizeButton);
		setTextSizeSp(coolantLabel, textSizeButton);
		setTextSizeSp(coolantValue, textSizeButton);
		setTextSizeSp(ambientText, textSizeButton);
		setTextSizeSp(oilText, textSizeButton);
		setTextSizeSp(voltageText, textSizeButton);
		setTextSizeSp(boostText, textSizeButton);
		setTextSizeSp(optionValue, textSizeButton);
		setTextSizeSp(switchStatusText, textSizeButton);
		setTextSizeSp(avgText, textSizeButton);
		// This must stay after the earlier calls. In modes 2 and 3 it overrides the sizes already
		// given to these three views.
		if (IbusCommandHandler.displayMode == 2 || IbusCommandHandler.displayMode == 3) {
			setTextSizeSp(avgText, textSizeButton - 4);
			setTextSizeSp(infoText, textSizeButton - 4);
			setTextSizeSp(consumptionUnitText, textSizeButton - 4);
		}
		setTextSizeSp(avgValueText, textSizeButton);
		setTextSizeSp(avgUnitText, textSizeButton);
		setTextSizeSp(headlineText, textSizeButton);
		setTextSizeSp(switchVal, textSizeButton);
		setTextSizeSp(fuelGaugeValue, textSizeButton);
		setTextSizeSp(outsideText, textSizeButton);
		setTextSizeSp(alertText, textSizeDpad);
	}
}
