package app.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.ButtonController;
import com.e39.ak.e39ibus.app.LightsIndicatorController;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.SignCheck;
import com.e39.ak.e39ibus.app.UsbService2;
import strings.StringDecoder;
import app.update.LicenseManager;
import app.sysalia.KeyStoreCipher;
import app.sysalia.SecureKeyCipher;
import app.sysalia.SensorHelper;
import app.sysalia.SignatureChecker;
import toast.CustomToast;
import app.ibus2.IbusCommands;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Objects;

public class DashboardFragment extends Fragment implements View.OnClickListener {
	TextView textRange;
	TextView ambientLabelText;
	public LightsIndicatorController appState;
	boolean usbReady;
	Animation blinkAnimation;
	CustomToast dataSink;
	SharedPreferences prefs;
	Context appContext;
	TextView boostText;
	ArrayList cellViews;
	ArrayList cellLayouts;
	ImageView iconView;
	private SecureKeyCipher stateSource;
	private KeyStoreCipher keyStore;
	ProgressBar boostBar;
	ProgressBar barOne;
	private OrderCallback listener;
	ProgressBar auxProgressBar;
	ProgressBar avgBar;
	TextView fuelView;
	TextView avgLabel;
	Button buttonB;
	TextView label3;
	Button buttonB2;
	Button buttonC;
	TextView labelS3;
	ImageView iconCenter;
	TextView label2;
	boolean aliveFlag;
	TextView labelW;
	TextView labelV;
	TextView averageLabel;
	TextView labelU;
	TextView averageValue;
	SensorHelper carHelper;
	TextView labelS;
	final String instanceTag = StringDecoder.decode(-183987967790163L);
	ArrayList history = new ArrayList<>();
	ArrayList activeTags = new ArrayList<>();
	boolean optionA = false;
	boolean autoflag = false;
	boolean altModeActive = false;
	TextView auxText = null;
	boolean flagC = false;
	boolean backgroundSet = false;
	boolean visibleFlag = true;
	private final BroadcastReceiver statusReceiver2 = new DataReceiver(this);
	String themeName = StringDecoder.decode(-183704499948627L);

	public interface OrderCallback {
		void onSelected(String input);
	}

	/**
	 * Posts the change to the UI thread so callers on other threads can use it.
	 */
	void setBoldStyle(final TextView label) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				label.setTypeface(null, Typeface.BOLD);
			}
		});
	}

	/**
	 * isAdded() is checked because getActivity() returns null while the fragment is detached.
	 */
	void setTextColorRes(final TextView label, final int colorRes) {
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override public void run() {
					if (label != null) {
						label.setTextColor(getResources().getColor(colorRes));
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement OrderCallback fails here, at attach time, with a
		// ClassCastException.
		try {
			this.listener = (OrderCallback) activity;
		} catch (Exception error) {
			throw new ClassCastException(activity.toString()
					+ StringDecoder.decode(-208550885755987L));
		}
	}

	/**
	 * Needs bindViews() and onCreateView() to have run first, because it dereferences the bound
	 * views and prefs. extraButtonsEnabled picks either the three buttons or the long-click
	 * gestures, never both.
	 */
	void bindClickListeners() {
		if (extraButtonsEnabled) {
			buttonB.setOnClickListener(this);
			buttonB2.setOnClickListener(this);
			buttonC.setOnClickListener(this);
			buttonB.setVisibility(View.VISIBLE);
			buttonB2.setVisibility(View.VISIBLE);
			buttonC.setVisibility(View.VISIBLE);
		} else {
			buttonB.setVisibility(View.GONE);
			buttonB2.setVisibility(View.GONE);
			buttonC.setVisibility(View.GONE);

			labelV.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					sendReminderOne(true);
					return true;
				}
			});

			labelU.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					sendReminderTwo(true);
					return true;
				}
			});

			textRange.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					resetTrip(true);
					return true;
				}
			});

			dataReady2 = prefs.getBoolean(StringDecoder.decode(-183433917008979L), false);
			labelW.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view){
					try {
						// The stored boolean decides which half runs, so each tap flips this label
						// between on and off.
						if (!prefs.getBoolean(StringDecoder.decode(-231984227322963L), false)) {
							dataReady2 = true;
							prefs.edit().putBoolean(StringDecoder.decode(-231906917911635L), true).apply();

							if (activeTags.contains(StringDecoder.decode(-231520370854995L))) {
								showTextOnUi(labelW, getString(2131951704));
								String task = getResources().getString(2131951795)
										.replaceAll(StringDecoder.decode(-231571910462547L), StringDecoder.decode(-231477421182035L));
								showTextOnUi(label2, task);
							}
							else {
								showTextOnUi(labelW, StringDecoder.decode(-231464536280147L));
								// The stored text goes through a replace before parsing. Text that
								// still doesn't parse throws NumberFormatException, which the
								// catch below swallows after the toggle pref has already been
								// written.
								float rpmDivider = Float.parseFloat(prefs.getString(StringDecoder.decode(-231486011116627L),
										StringDecoder.decode(-231709349416019L))
										.replace(StringDecoder.decode(-231589090331731L), StringDecoder.decode(-231614860135507L)));
								String type = prefs.getString(getString(2131952148), StringDecoder.decode(-231606270200915L));
								// map the stored option to its conversion factor
								int option = 0;
								// The hash is compared first and equals() confirms it, so a string
								// that only shares a hash still maps to -1. Option stays 0 only
								// when the hash is 49 and equals() also matches.
								int hashCode = type.hashCode();
								if (hashCode != 49) {
									if (hashCode != 48564) {
										if (hashCode == 1505537 && type.equals(StringDecoder.decode(-231640629939283L))) {
											option = 2;
										} else {
											option = -1;
										}
									} else if (type.equals(StringDecoder.decode(-231623450070099L))) {
										option = 1;
									} else {
										option = -1;
									}
								} else if (!type.equals(StringDecoder.decode(-231632040004691L))) {
									option = -1;
								}
								float refuel;
								switch (option) {
									case 0:
										// The factor depends only on which option the stored type
										// matched. For a divider of 2, option 0 gives 46.6, shown
										// as 46 because the int cast truncates.
										refuel = (float) (rpmDivider * 23.3);
										break;
									case 1:
										refuel = (float) (rpmDivider * 26.5);
										break;
									case 2:
										refuel = (float) (rpmDivider * 17.9);
										// Option 2 applies two factors in a row, 17.9 and then
										// 23.3. For a divider of 2 that is 35.8 and then 834.14,
										// shown as 834.
										rpmDivider = refuel;
										refuel = (float) (rpmDivider * 23.3);
										break;
									default:
										// An unmatched type uses the same 23.3 factor as option 0.
										refuel = (float) (rpmDivider * 23.3);
										break;
								}

								showTextOnUi(label2, StringDecoder.decode(-234565502667859L));
								showTextOnUi(labelV, String.valueOf((int) refuel));
							}
						} else {
							dataReady2 = false;
							String task = getResources().getString(2131951795);
							if (activeTags.contains(StringDecoder.decode(-234599862406227L))) {
								// useAltCalc is a static on UsbService2, so flipping it here
								// changes it for every reader in the process. It is persisted
								// right after.
								if (!UsbService2.useAltCalc) {
									UsbService2.useAltCalc = true;
									showTextOnUi(labelW, getString(2131951705));
									dataReady2 = true;
								} else {
									UsbService2.useAltCalc = false;
									showTextOnUi(labelW, offLabel);
								}
								prefs.edit().putBoolean(StringDecoder.decode(-234513963060307L), UsbService2.useAltCalc).apply();
								task = task.replaceAll(StringDecoder.decode(-234741596326995L), StringDecoder.decode(-234612747308115L));
							} else {
								showTextOnUi(labelW, offLabel);
								showTextOnUi(labelV, prefs.getString(StringDecoder.decode(-234634222144595L), StringDecoder.decode(-234307804630099L)));
							}

							showTextOnUi(label2, task);
							prefs.edit().putBoolean(StringDecoder.decode(-234324984499283L), dataReady2).apply();
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			});

			averageValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Mirrors the labelW toggle above, writing its result into labelU and
						// averageLabel.
						if (!prefs.getBoolean(StringDecoder.decode(-234213315349587L), false)) {
							showTextOnUi(averageValue, StringDecoder.decode(-234410883845203L));
							prefs.edit().putBoolean(StringDecoder.decode(-234432358681683L), true).apply();
							float rpmDivider = Float.parseFloat(prefs.getString(StringDecoder.decode(-234458128485459L),
									StringDecoder.decode(-235093783645267L))
									.replace(StringDecoder.decode(-235110963514451L), StringDecoder.decode(-235136733318227L)));
							String type = prefs.getString(getString(2131952148), StringDecoder.decode(-235128143383635L));
							// map the stored option to its conversion factor
							int option = 0;
							int hashCode = type.hashCode();
							if (hashCode != 49) {
								if (hashCode != 48564) {
									if (hashCode == 1505537 && type.equals(StringDecoder.decode(-235025064168531L))) {
										option = 2;
									} else {
										option = -1;
									}
								} else if (type.equals(StringDecoder.decode(-235145323252819L))) {
									option = 1;
								} else {
									option = -1;
								}
							} else if (!type.equals(StringDecoder.decode(-235153913187411L))) {
								option = -1;
							}
							float refuel;
							switch (option) {
								case 0:
									refuel = (float) (rpmDivider * 23.3);
									break;
								case 1:
									refuel = (float) (rpmDivider * 26.5);
									break;
								case 2:
									refuel = (float) (rpmDivider * 17.9);
									rpmDivider = refuel;
									refuel = (float) (rpmDivider * 23.3);
									break;
								default:
									refuel = (float) (rpmDivider * 23.3);
									break;
							}
							showTextOnUi(averageLabel, StringDecoder.decode(-235063718874195L));
							showTextOnUi(labelU, String.valueOf((int) refuel));
						} else {
							showTextOnUi(averageValue, offLabel);
							showTextOnUi(averageLabel, getString(2131951798));
							prefs.edit().putBoolean(StringDecoder.decode(-235235517566035L), false).apply();
							showTextOnUi(labelU, prefs.getString(StringDecoder.decode(-235261287369811L), StringDecoder.decode(-235209747762259L)));
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			});
		}

		// The three info-dialog listeners are bound on both paths.
		label2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!getActivity().isFinishing()) {
					showInfoDialog((byte) 1);
				}
			}
		});

		averageLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!getActivity().isFinishing()) {
					showInfoDialog((byte) 2);
				}
			}
		});

		labelS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!getActivity().isFinishing()) {
					showInfoDialog((byte) 3);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Every Exception and Error from a handler is swallowed, so a failing action gives no
		// feedback.
		try {
			switch (view.getId()) {
				case 2131296517:
					sendReminderOne(true);
					break;

				case 2131296518:
					sendReminderTwo(true);
					break;

				case 2131296519:
					resetTrip(true);
					break;

				case 2131296710:
					// The init sequence runs on its own thread so the click handler returns
					// without waiting for it.
					new Thread(new Runnable() {
						@Override public void run() {
							IbusCommands.runInitSequence();
						}
					}).start();

					sendMessage(getString(2131951843));
					break;
			}
		}
		catch (Exception | Error ignored) { }
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View root;
		Log.i(StringDecoder.decode(-184417464519763L), StringDecoder.decode(-184335860141139L));
		// Cleared before loadHistory() so recreating the view does not append a second copy.
		history.clear();
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		appContext = getActivity().getApplicationContext();
		stateSource = new SecureKeyCipher();
		if (carHelper == null) { carHelper = new SensorHelper(getContext()); }

		// fade in and out endlessly
		blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		blinkAnimation.setDuration(500);
		blinkAnimation.setStartOffset(20);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);

		try {
			keyStore = new KeyStoreCipher();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException error) {
			error.printStackTrace();
		}

		loadHistory();

		// usbReady is only ever set to true here, never back to false.
		if (SignCheck.verifySignZero(SignatureChecker.checkDebugSigners(getActivity())))
		{ usbReady = true; }

		// displayMode is static and is only overwritten in these branches. Otherwise the previous
		// value picks the layout.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			IbusCommandHandler.displayMode = 4;
		}

		dataSink = new CustomToast(getContext());

		if (Build.VERSION.SDK_INT >= 24) {
			if (getActivity().isInMultiWindowMode()) {
				IbusCommandHandler.displayMode = 4;
			} if (getActivity().isInPictureInPictureMode()) {
				IbusCommandHandler.displayMode = 6;
			}
		}

		flagC = false;
		Log.i(StringDecoder.decode(-184370219879507L), StringDecoder.decode(-182897046096979L) + IbusCommandHandler.displayMode);

		switch (IbusCommandHandler.displayMode) {
			case 1:
				root = layoutInflater.inflate(2131492961, viewGroup, false);
				break;

			case 2:
				root = layoutInflater.inflate(2131492953, viewGroup, false);
				break;

			case 3:
				root = layoutInflater.inflate(2131492960, viewGroup, false);
				break;

			case 0:
				root = layoutInflater.inflate(2131492952, viewGroup, false);
				break;

			case 5:
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = size.y;
				root = layoutInflater.inflate(2131492957, viewGroup, false);
				flagC = true;
				// Mode 5 sizes the centre block to screen height divided by this factor. With the
				// default 3.0, a 1920 px display gives 640 px. A stored 0 divides to Infinity,
				// which the int cast turns into Integer.MAX_VALUE.
				float dpiCorrection = prefs.getFloat(StringDecoder.decode(-182793966881875L), 3.0f);
				RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(2131296696);
				if (relativeLayout != null) {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							(int)((height/dpiCorrection)));
					rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					relativeLayout.setLayoutParams(rlp);
				}
				break;

			case 4:
				root = layoutInflater.inflate(2131493110, viewGroup, false);
				break;

			case 6:
				root = layoutInflater.inflate(2131492978, viewGroup, false);
				break;

			default:
				root = layoutInflater.inflate(2131492952, viewGroup, false);
				break;
		}

		// Only mode 6 inflates the grid, so the cast and findViewById are limited to that layout.
		if (IbusCommandHandler.displayMode == 6) {
			GridView gridView = (GridView) root.findViewById(2131296793);
			Context appContext = getActivity().getApplicationContext();

			String[] strArray = new String[] {
					appContext.getString(2131952606),
					appContext.getString(2131952541)
			};

			gridView.setAdapter(new ArrayAdapter(getActivity(), 2131492975, 2131297460, strArray));
		}

		if (Objects.equals(themeName, StringDecoder.decode(-183030190083155L)))
		{
			root.setBackgroundColor(getResources().getColor(2131099785));
		} else {
			root.setBackgroundColor(getResources().getColor(2131099695));
		}

		new LicenseManager(getContext(), getActivity());

		activeTimerFlag = new ButtonController();
		bindViews(root);

		try {
			backgroundSet = false;
			try {
				FileInputStream stream = appContext.openFileInput(StringDecoder.decode(-183038780017747L));
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				ImageView image = new ImageView(getContext());
				BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
				image.setImageDrawable(background);
				image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// The pref is a transparency percentage. 0 gives alpha 1.0 and 30 gives 0.7.
				image.setAlpha((100 - prefs.getInt(getString(2131952053), 0)) / 100f);
				((ViewGroup) root).addView(image, 0);
				backgroundSet = true;
			} catch (Exception error) {
				Log.i(StringDecoder.decode(-182948585704531L), StringDecoder.decode(-182592103418963L));
			}

			Log.i(StringDecoder.decode(-182583513484371L), StringDecoder.decode(-182759607143507L) + prefs.getInt(getString(2131952051), 0));
			// This replaces the theme colour set above. With no stored value the colour is 0,
			// which is transparent.
			root.setBackgroundColor(prefs.getInt(getString(2131952051), 0));
			// Transparent and black do not count as a custom background.
			if (prefs.getInt(getString(2131952051), 0) != Color.TRANSPARENT && prefs.getInt(getString(2131952051), 0) != Color.BLACK) {
				backgroundSet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView icon = (ImageView) root.findViewById(2131296331);
		if (icon != null)
		{
			icon.setOnLongClickListener(new LongClickListener(this, root));
			icon.setOnClickListener(new ClickListener(this, root));
			applyRowVisibility(root);
		}

		try {
			((MainActivity) getActivity()).getSupportActionBar().y(StringDecoder.decode(-182678002764883L));
		} catch (NullPointerException error) {
			error.printStackTrace();
		}

		optionA = true;
		Log.e(StringDecoder.decode(-182699477601363L), String.valueOf(IbusCommandHandler.displayMode));
		appState = new LightsIndicatorController();

		if (Build.VERSION.SDK_INT >= 26) {
			createNotificationChannel2();
		}

		return root;
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
		// listener is cleared before super.onDetach(), so callbacks after detach see null.
		aliveFlag = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		stopTimer();

		Log.i(StringDecoder.decode(-204698300091475L), StringDecoder.decode(-205441329433683L));
		// The timer is stopped before the flag is cleared.
		IbusCommandHandler.isTimerRunning2 = false;

		if (IbusCommandHandler.isMatchD()) {
			if (initDone && !isEnabledInPrefs(getActivity()) && !skipPause) {
				if (Build.VERSION.SDK_INT >= 24) {
					if (!getActivity().isInMultiWindowMode())
					{
						cancelTimers();
						// Views are restored only when restoreOnResume is set and restoreTarget is
						// neither of the two excluded values.
						if (restoreOnResume && !Objects.equals(restoreTarget, StringDecoder.decode(-205333955251283L))
								&& !Objects.equals(restoreTarget, StringDecoder.decode(-205368314989651L))) {
							restoreView();
						}
					}
				} else {
					cancelTimers();
					if (restoreOnResume && !Objects.equals(restoreTarget, StringDecoder.decode(-205540113681491L))
							&& !Objects.equals(restoreTarget, StringDecoder.decode(-205574473419859L))) {
						restoreView();
					}
				}
			}

			// skipPause suppresses a single pause only. It is reset whenever the isMatchD() branch
			// runs.
			skipPause = false;
		}

		// On N and later, the receivers stay registered in multi-window mode, so a fragment still
		// visible beside another app keeps getting updates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!getActivity().isInMultiWindowMode())
			{
				try {
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver2);
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
				} catch (Exception error) {
				}
			}
		} else {
			try {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver2);
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
			} catch (Exception error) {
			}
		}

		IbusCommandHandler.isFlagTwo = prefs.getBoolean(getString(2131952231), false);

		// The view is removed and the reference dropped, so the next pause does not try to remove
		// it again.
		if (auxText != null) {
			((RelativeLayout) requireView()).removeView(auxText);
			auxText = null;
		}
	}

	/**
	 * These statics are shared by every instance and last as long as the process. Other classes
	 * read and write them directly.
	 */
	static ButtonController activeTimerFlag;
	static final String baseTag = StringDecoder.decode(-198466302544979L);
	public static boolean skipPause = false;
	public static boolean extraButtonsEnabled = false;
	public static String offLabel = StringDecoder.decode(-201713297820755L);
	public static boolean initDone = false;
	public static boolean restoreOnResume = false;
	public static String restoreTarget = StringDecoder.decode(-201305275927635L);
	public static boolean dataReady2 = false;

}
