/*
 * Shows vehicle details received over the bus and an oil level bar, and lets the user change
 * display settings that are sent back as one bus frame. Each onResume starts a DataRequestThread,
 * which keeps sending request frames until the receiver has set the vehicle-info and country-code
 * flags. It also starts a DisplayUpdateThread, which mirrors changes in IbusCommandHandler's oil
 * level and indicator values onto the views through the UI thread. A local broadcast receiver,
 * registered in onResume and unregistered in onPause, sets those flags and calls refreshDisplay,
 * which copies parsed static strings from IbusCommandHandler into the text views. The two flags
 * and the running flag are shared between the UI thread and the worker threads.
 */
package app.dashboard2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainActivity;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;
import com.e39.ak.e39ibus.app.UsbService;
import com.e39.ak.e39ibus.app.DisplayFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dashboard.DashboardFragment;
import toast.CustomToast;
import app.util.DimensionUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * View fields are assigned in onCreateView, and the methods that may run before or without them
 * skip null views.
 */
public class VehicleInfoFragment extends Fragment {

    TextView rowTextOne;
    TextView indicatorText;
    TextView rowTextTwo;
    TextView rowTextThree;
    TextView rowTextFour;
    TextView rowTextFive;
    TextView rowTextSix;
    TextView secondaryInfoText;
    TextView thirdInfoText;
    TextView primaryInfoText;
    TextView oilSensorText;
    TextView oilToggleView;
    TextView fourthInfoText;
    TextView fifthInfoText;
    TextView combinedInfoText;
    ImageView settingsButton;
    ProgressBar oilLevelBar;
    TextView oilDetailLabel;
    /**
     * Set by the receiver or by sendVehicleInfo and cleared by DataRequestThread after a
     * successful round. While false, requestVehicleInfo keeps sending the vehicle-info request
     * frame.
     */
    boolean vehicleInfoReceived;
    /**
     * Works like vehicleInfoReceived but for the country code. While false, requestVehicleInfo
     * keeps sending DISPLAY_ALT_COMMAND.
     */
    boolean countryCodeReceived = false;
    /**
     * Marked volatile so that the false written by onPause on the UI thread is seen by
     * DisplayUpdateThread's loop, which then exits.
     */
    volatile boolean running = false;
    int requestAttempts = 0;
    CustomToast toaster;
    /**
     * Last indicator character posted to indicatorText. A change is pushed only when
     * IbusCommandHandler.indicatorChar differs from it, so any first value other than '9' is shown
     * at once.
     */
    char lastIndicator = '9';
    /**
     * Last oil level posted to the bar. Because it starts at 0, an initial retryCount of 0 is
     * never posted by the update thread.
     */
    int lastOilLevel = 0;

    /**
     * Sends one request round before the loop and up to ten more inside it, each followed by a 500
     * ms wait. Each round sleeps 200 ms inside requestVehicleInfo, so the worst case is 200 + 10 ×
     * (200 + 500) = 7200 ms before the thread gives up without a toast.
     */
    public class DataRequestThread extends Thread {

        @Override
        public void run() {
            requestAttempts = 0;
            requestVehicleInfo();
            boolean success = false;
            for (int i = 0; i < 10; i++) {

                requestVehicleInfo();
                long startTime = System.currentTimeMillis();
                // wait up to 500 ms for the answers before asking again
                while (startTime + 500 > System.currentTimeMillis()) {
                    try {

                        // Waiting continues unless vehicle info has arrived and either isMatchA()
                        // is false or the country code has also arrived. For example, info=true,
                        // country=false, isMatchA=false ends the wait, while the same flags with
                        // isMatchA=true keep waiting.
                        if ((IbusCommandHandler.isMatchA() || !vehicleInfoReceived) && (!countryCodeReceived || !vehicleInfoReceived)) {
                            continue;
                        }
                        // When the fragment is detached there is no activity to post to, so the
                        // loop keeps spinning until the 500 ms window closes.
                        if (getActivity() == null) {
                            continue;
                        }
                        // The toast, the flag reset and refreshDisplay all touch views or
                        // resources, so they run on the UI thread. Clearing both flags means the
                        // next onResume sends the requests again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showText(getResources().getString(2131953245));
                                countryCodeReceived = false;
                                vehicleInfoReceived = false;
                                refreshDisplay();
                            }
                        });
                        // Set as soon as the runnable is posted, before it runs, so the outer loop
                        // stops without waiting for the UI thread.
                        success = true;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Without success, the next round calls requestVehicleInfo again, which re-sends
                // only the frames whose flags are still false.
                if (success)break;

            }

        }


    }

    /**
     * Worker threads may not touch views, so this posts setText to the UI thread. A null view is
     * ignored, but the fragment must be attached because getActivity() is used to post.
     */
    public void setTextOnUiThread(final TextView textView, final String text) {
        if (textView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout by its numeric resource id, then passes MainTabsFragment.tabHeight
        // to DisplayFragment.setMargins for the root view.
        View rootView = inflater.inflate(2131492972, container, false);
        DisplayFragment.setMargins(rootView, 0, MainTabsFragment.tabHeight, 0, 0);

        toaster = new CustomToast(getContext());

        oilLevelBar = rootView.findViewById(R.id.seekBar);
        // Only the Light theme swaps the bar's background drawable.
        if (MainActivity.themeName.equals("Light")) {
            oilLevelBar.setBackground(getResources().getDrawable(2131231761));
        }
        // A missing action bar raises a NullPointerException, which is caught and logged so the
        // view is still built.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        oilToggleView = rootView.findViewById(R.id.viewToggleTextView);
        oilDetailLabel = rootView.findViewById(R.id.oilDetailLabel);
        oilSensorText = rootView.findViewById(R.id.oilSensorText);

        rowTextOne = rootView.findViewById(R.id.rowTextOne);
        rowTextTwo = rootView.findViewById(R.id.rowTextTwo);
        rowTextThree = rootView.findViewById(R.id.rowTextThree);
        rowTextFour = rootView.findViewById(R.id.rowTextFour);
        rowTextSix = rootView.findViewById(R.id.rowTextSix);
        rowTextFive = rootView.findViewById(R.id.rowTextFive);
        primaryInfoText = rootView.findViewById(R.id.engineTypeCodeText);
        secondaryInfoText = rootView.findViewById(R.id.secondaryInfoText);
        thirdInfoText = rootView.findViewById(R.id.thirdInfoText);
        fourthInfoText = rootView.findViewById(R.id.fourthInfoText);
        fifthInfoText = rootView.findViewById(R.id.fifthInfoText);
        combinedInfoText = rootView.findViewById(R.id.combinedInfoText);
        indicatorText = rootView.findViewById(R.id.indicatorText);
        settingsButton = rootView.findViewById(R.id.cogwheelImageView);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsDialog();
            }
        });

        // Both oil detail views start hidden. Tapping oilToggleView shows them, and nothing in
        // this class hides them again.
        oilDetailLabel.setVisibility(View.GONE);
        oilSensorText.setVisibility(View.GONE);
        oilToggleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                oilDetailLabel.setVisibility(View.VISIBLE);
                oilSensorText.setVisibility(View.VISIBLE);
            }
        });
        // With source "E46" and retryCount 0, the oil bar and toggle are hidden and get no
        // listeners. In every other case USB polling starts, unless
        // DashboardFragment.restoreOnResume is set, and the bar gets its tap and long-press
        // handlers.
        if (Objects.equals(IbusCommandHandler.activeSourceName, "E46") && IbusCommandHandler.retryCount == 0) {
            oilLevelBar.setVisibility(View.INVISIBLE);
            oilToggleView.setVisibility(View.INVISIBLE);
        } else {
            if (!DashboardFragment.restoreOnResume){DashboardFragment.startUsbPolling();}
            // A tap sets brightnessMid and brightnessHigh to brightnessOff minus and plus 0.2, for
            // example 1.0 gives 0.8 and 1.2. These are saved under OilLevelMax and OilLevelMin.
            // retryCount is set to 50 as well, because DisplayUpdateThread copies retryCount onto
            // the bar.
            oilLevelBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SharedPreferences sPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
                    IbusCommandHandler.brightnessMid = IbusCommandHandler.brightnessOff - 0.2f;
                    IbusCommandHandler.brightnessHigh = IbusCommandHandler.brightnessOff + 0.2f;
                    sPreferences.edit().putFloat("OilLevelMax", IbusCommandHandler.brightnessMid).apply();
                    sPreferences.edit().putFloat("OilLevelMin", IbusCommandHandler.brightnessHigh).apply();
                    IbusCommandHandler.retryCount = 50;
                    oilLevelBar .setProgress(50);
                    toaster.showText(getString(2131952529) + " " + getString(2131953164));
                }
            });
            // A long press uses brightnessOff and brightnessOff + 0.4, for example 1.0 and 1.4,
            // and a level of 100. Returning true consumes the press, so the tap handler does not
            // also fire.
            oilLevelBar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    IbusCommandHandler.brightnessMid = IbusCommandHandler.brightnessOff;
                    IbusCommandHandler.brightnessHigh = IbusCommandHandler.brightnessOff + 0.4f;
                    SharedPreferences sPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sPreferences.edit().putFloat("OilLevelMax", IbusCommandHandler.brightnessMid).apply();
                    sPreferences.edit().putFloat("OilLevelMin", IbusCommandHandler.brightnessHigh).apply();
                    IbusCommandHandler.retryCount = 100;
                    oilLevelBar .setProgress(100);
                    toaster.showText(getString(2131952529) + " max " + getString(2131953164));
                    return true;
                }
            });
        }
        // Runs after every findViewById, so each field already holds its view or null.
        updateTextSizes();
        return rootView;
    }

    /**
     * While running stays true, re-reads the shared values on each pass and posts only the values
     * that changed. Any exception ends the thread silently.
     */
    public class DisplayUpdateThread extends Thread {

        @Override
        public void run() {
            try {
                while (running) {
                    // The oil level is not mirrored when the source is "E46", which matches the
                    // hidden bar in onCreateView.
                    if (IbusCommandHandler.retryCount != lastOilLevel && !Objects.equals(IbusCommandHandler.activeSourceName, "E46")) {
                        lastOilLevel = IbusCommandHandler.retryCount;
                        setProgressOnUiThread(oilLevelBar, lastOilLevel);
                    }

                    // Read once into a local so the comparison and the posted text use the same
                    // character even if the static field changes in between.
                    char newIndicator = IbusCommandHandler.indicatorChar;

                    if (newIndicator != lastIndicator) {
                        lastIndicator = newIndicator;
                        setTextOnUiThread(indicatorText, String.valueOf(newIndicator));
                    }


                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Clearing running ends DisplayUpdateThread. A DataRequestThread already running is not
     * stopped here and finishes its rounds on its own.
     */
    @Override
    public void onPause() {
        super.onPause();
        running = false;
        Log.i("VehicleInfo", "paused");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
    }

    /**
     * Every resume starts a fresh request thread and a fresh display thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("VehicleInfo", "resumed");
        new DataRequestThread().start();
        // Polling starts only when DashboardFragment.restoreOnResume is false and the source is
        // not "E46".
        if (!DashboardFragment.restoreOnResume && !IbusCommandHandler.activeSourceName.equals("E46"))DashboardFragment.startUsbPolling();

        // running must be true before DisplayUpdateThread starts, or its loop would see false and
        // exit at once.
        running = true;
        new DisplayUpdateThread().start();
        // Only the two actions handled in dataReceiver are registered. The receiver is removed
        // again in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.e39.ak.e39ibus.app.NEW_VEHINF_DATA");
        filter.addAction("com.e39.ak.e39ibus.app.NEW_OILSENSOR_DATA");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, filter);

    }

    /**
     * Same pattern as setTextOnUiThread, but for a progress bar. A null bar is skipped, and an
     * attached activity is required.
     */
    public void setProgressOnUiThread(final ProgressBar progressBar, final int progress) {
        if (progressBar != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressBar.setProgress(progress);

                }
            });
        }
    }


    /**
     * Builds six spinners whose listeners edit the values frame in place. The positive button
     * appends a checksum to that frame and sends it, and it also sends any menu items stored in
     * preferences.
     */
    void showSettingsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(2131952923));
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        final Spinner spinnerLanguage = new Spinner(getContext());
        final Spinner spinnerUnit = new Spinner(getContext());
        final Spinner spinnerDash = new Spinner(getContext());
        final Spinner spinnerLatch = new Spinner(getContext());
        final Spinner spinnerOff = new Spinner(getContext());
        final Spinner spinnerDashText = new Spinner(getContext());

        int arrayAdapterItem = android.R.layout.simple_list_item_1;
        ArrayAdapter<CharSequence> adapterLanguages = new ArrayAdapter<CharSequence>(getActivity(), arrayAdapterItem);
        ArrayAdapter<String> adapterUnits = new ArrayAdapter<String>(getActivity(), arrayAdapterItem);
        ArrayAdapter<String> adapterDash = new ArrayAdapter<String>(getActivity(), arrayAdapterItem);
        ArrayAdapter<String> adapterLatch = new ArrayAdapter<String>(getActivity(), arrayAdapterItem);
        ArrayAdapter<String> adapterOff = new ArrayAdapter<String>(getActivity(), arrayAdapterItem);
        ArrayAdapter<String> adapterDashText = new ArrayAdapter<String>(getActivity(), arrayAdapterItem);

        // Eight language entries. Their positions 0 to 7 are the indexes mapped to byte offsets in
        // the language listener below.
        adapterLanguages.add(getString(2131951983));
        adapterLanguages.add(getString(2131951915));
        adapterLanguages.add(getString(2131951917));
        adapterLanguages.add(getString(2131952023));
        adapterLanguages.add(getString(2131952694));
        adapterLanguages.add(getString(2131951953));
        adapterLanguages.add(getString(2131951890));
        adapterLanguages.add(getString(2131952638));

        String[] items = getResources().getStringArray(2130903082);
        String[] items2 = getResources().getStringArray(2130903083);
        String[] items3 = getResources().getStringArray(2130903085);
        String[] items4 = getResources().getStringArray(2130903081);
        String[] items5 = getResources().getStringArray(2130903084);
        adapterUnits.addAll(items);
        adapterDash.addAll(items2);
        adapterLatch.addAll(items3);
        adapterOff.addAll(items4);
        adapterDashText.addAll(items5);

        spinnerLanguage.setAdapter(adapterLanguages);
        spinnerUnit.setAdapter(adapterUnits);
        spinnerDash.setAdapter(adapterDash);
        spinnerLatch.setAdapter(adapterLatch);
        spinnerOff.setAdapter(adapterOff);
        spinnerDashText.setAdapter(adapterDashText);

        // Both branches give the same popup background to five spinners. Only the Light theme also
        // sets it on the language spinner.
        if (MainActivity.themeName.equals("Light")) {
            spinnerLanguage.setPopupBackgroundResource(2131099778);
            spinnerUnit.setPopupBackgroundResource(2131099778);
            spinnerDash.setPopupBackgroundResource(2131099778);
            spinnerLatch.setPopupBackgroundResource(2131099778);
            spinnerOff.setPopupBackgroundResource(2131099778);
            spinnerDashText.setPopupBackgroundResource(2131099778);
        } else {
            spinnerUnit.setPopupBackgroundResource(2131099778);
            spinnerDash.setPopupBackgroundResource(2131099778);
            spinnerLatch.setPopupBackgroundResource(2131099778);
            spinnerOff.setPopupBackgroundResource(2131099778);
            spinnerDashText.setPopupBackgroundResource(2131099778);
        }

        // display settings message; the spinners below fill in its language and flag bytes
        int[] values = {59, 07, 128, 21, IbusCommandHandler.sourceCodeA, 00, 00, IbusCommandHandler.settingsCode, 0};

        // Captured as final so that the positive-button handler can read the menu selections when
        // it is clicked.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Resets values[4] to sourceCodeA and adds an offset for the chosen position, so repeated
        // selections do not pile up. The offsets for positions 0 to 7 are 0, 1, 2, 3, 4, 6, 9 and
        // 10. For example, position 5 gives sourceCodeA + 6.
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                values[4] = IbusCommandHandler.sourceCodeA;
                switch (position) {
                    case 1:
                        values[4]++;
                        break;
                    case 2:
                        values[4] = values[4] + 2;
                        break;
                    case 3:
                        values[4] = values[4] + 3;
                        break;
                    case 4:
                        values[4] = values[4] + 4;
                        break;
                    case 5:
                        values[4] = values[4] + 6;
                        break;
                    case 6:
                        values[4] = values[4] + 9;
                        break;
                    case 7:
                        values[4] = values[4] + 10;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 0 sets bit 0x40 in values[5] and bit 0x10 in values[6], and any other position
        // clears both bits. The other bits of those bytes are kept.
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    values[5] = values[5] & ~0x40;
                    values[6] = values[6] & ~0x10;
                } else {
                    values[5] = values[5] | 0x40;
                    values[6] = values[6] | 0x10;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 0 clears bits 0x30 of values[5], which include 0x10, and any other position
        // sets them. For example, 0x41 becomes 0x71.
        spinnerDash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    values[5] = values[5] & ~0x10;
                    values[5] = values[5] & ~0x30;
                } else {
                    values[5] = values[5] | 0x10;
                    values[5] = values[5] | 0x30;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Toggles only bit 0x2 of values[5]. Position 0 clears it and any other position sets it.
        spinnerDashText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    values[5] = values[5] | 0x2;
                } else {
                    values[5] = values[5] & ~0x2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Toggles only bit 0x1 of values[5] in the same way.
        spinnerLatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    values[5] = values[5] | 0x1;
                } else {
                    values[5] = values[5] & ~0x1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Overwrites all of values[6]: the base is 0x10 when the unit spinner is at position 0,
        // otherwise 0. Position 1 adds 1 and positions 2 and up add 15. For example, unit 0 with
        // off at 2 gives 0x1F, and unit 1 with off at 1 gives 0x01.
        spinnerOff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerUnit.getSelectedItemPosition() == 0) {
                    values[6] = 0x10;
                } else {
                    values[6] = 0x0;
                }
                if (position != 0) {
                    if (position == 1) {
                        values[6]++;
                    } else {
                        values[6] += 15;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reads the saved language under a resource-string key. The default,
        // Locale.getDefault().getDisplayLanguage(), is a language name rather than a code like
        // "de", so without a saved value it falls to the default case and selects position 1.
        switch (prefs.getString(getString(2131952368), Locale.getDefault().getDisplayLanguage())) {
            case "":
                spinnerLanguage.setSelection(1);
                break;
            case "de":
                spinnerLanguage.setSelection(0);
                break;
            case "en":
                spinnerLanguage.setSelection(1);
                break;
            case "es":
                spinnerLanguage.setSelection(4);
                break;
            case "fr":
                spinnerLanguage.setSelection(5);
                break;
            case "it":
                spinnerLanguage.setSelection(3);
                break;
            case "nl":
                spinnerLanguage.setSelection(6);
                break;
            case "ru":
                spinnerLanguage.setSelection(7);
                break;
            default:
                spinnerLanguage.setSelection(1);
                break;
        }
        // Each two-option spinner is preselected by comparing DashboardFragment's current label
        // with the adapter's first item. Any other value, including an unknown one, selects
        // position 1.
        if (DashboardFragment.dashValue.equals(adapterDash.getItem(0))) {
            spinnerDash.setSelection(0);
        } else {
            spinnerDash.setSelection(1);
        }
        if (DashboardFragment.unitLabel.equals(adapterUnits.getItem(0))) {
            spinnerUnit.setSelection(0);
        } else {
            spinnerUnit.setSelection(1);
        }
        if (DashboardFragment.dashText.equals(adapterDashText.getItem(0))) {
            spinnerDashText.setSelection(0);
        } else {
            spinnerDashText.setSelection(1);
        }
        if (DashboardFragment.distanceLabel.equals(adapterLatch.getItem(0))) {
            spinnerLatch.setSelection(0);
        } else {
            spinnerLatch.setSelection(1);
        }
        // The off spinner has three options. A label matching neither of the first two items
        // selects position 2.
        if (DashboardFragment.offLabel.equals(adapterOff.getItem(0))) {
            spinnerOff.setSelection(0);
        } else if (DashboardFragment.offLabel.equals(adapterOff.getItem(1))) {
            spinnerOff.setSelection(1);
        } else {
            spinnerOff.setSelection(2);
        }

        // Only the language and unit spinners get a label. The other four are added to the layout
        // unlabelled.
        TextView languageLabel = new TextView(getContext());
        languageLabel.setText(getString(2131953229));
        TextView unitLabelView = new TextView(getContext());
        unitLabelView.setText(getString(2131951752));

        layout.addView(languageLabel);
        layout.addView(spinnerLanguage);
        layout.addView(unitLabelView);
        layout.addView(spinnerUnit);
        layout.addView(spinnerDash);
        layout.addView(spinnerOff);
        layout.addView(spinnerDashText);
        layout.addView(spinnerLatch);
        // Padding values here are raw pixels, not dp.
        layout.setPadding(50, 0, 50, 0);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setPadding(50, 0, 50, 0);
        scrollView.addView(layout);

        dialogBuilder.setView(scrollView);

        // Sends the frame as the listeners last left it, with the checksum appended. Preselections
        // above also reach the listeners, so unchanged spinners still contribute their bits.
        dialogBuilder.setPositiveButton(getString(2131953126), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UsbService.sendFrame(IbusCommandHandler.appendChecksum(values), false);
                // The stored menu selections are sent only when the set is non-empty. The set is
                // read a second time to build the array that is passed on.
                if (!prefs.getStringSet(getString(2131952236), Collections.<String>emptySet()).isEmpty()) {
                    Set<String> selections = prefs.getStringSet(getString(2131952236), Collections.<String>emptySet());
                    String[] selectedItems = selections.toArray(new String[selections.size()]);
                    Log.i("Set Prog", Arrays.toString(selectedItems));
                    IbusCommandHandler.sendMenuItems(selectedItems);
                }
            }
        });
        // Cancel only closes the dialog. Nothing is sent, although the listeners may already have
        // changed the local values array.
        dialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();

    }

    /**
     * Applies one sp size from DimensionUtil to every TextView field. It is called after
     * inflation, so missing views are skipped by applyTextSize.
     */
    void updateTextSizes() {
        int size = DimensionUtil.getTextSizeSp(getResources());
        applyTextSize(rowTextOne, size);
        applyTextSize(rowTextTwo, size);
        applyTextSize(rowTextThree, size);
        applyTextSize(rowTextFour, size);
        applyTextSize(rowTextFive, size);
        applyTextSize(rowTextSix, size);
        applyTextSize(oilToggleView, size);
        applyTextSize(oilDetailLabel, size);
        applyTextSize(oilSensorText, size);
        applyTextSize(primaryInfoText, size);
        applyTextSize(fifthInfoText, size);
        applyTextSize(secondaryInfoText, size);
        applyTextSize(combinedInfoText, size);
        applyTextSize(thirdInfoText, size);
        applyTextSize(indicatorText, size);
        applyTextSize(fourthInfoText, size);
    }

    /**
     * Uses COMPLEX_UNIT_SP so that the user's font scale still applies.
     */
    void applyTextSize(TextView view, int size) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * The flag is set only after decodeStatus returns. If decoding throws, the flag stays false
     * and DataRequestThread keeps requesting.
     */
    public void sendCountryCode(int[] code) {
        IbusCommandHandler.decodeStatus(code);
        countryCodeReceived = true;
    }

    /**
     * Same order as sendCountryCode: parseStatusStrings runs first, and vehicleInfoReceived is set
     * only if it returns normally.
     */
    public void sendVehicleInfo(int[] code) {
        IbusCommandHandler.parseStatusStrings(code);
        vehicleInfoReceived = true;
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the views are updated directly here. A
     * vehicle-info broadcast refreshes the display even when it carries neither extra.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.equals(intent.getAction(), "com.e39.ak.e39ibus.app.NEW_VEHINF_DATA")) {
                if (intent.hasExtra("com.e39.ak.e39ibus.app.NEW_VEHINF")) {
                    vehicleInfoReceived = true;
                }
                if (intent.hasExtra("com.e39.ak.e39ibus.app.NEW_COUNTRYCODE")) {
                    countryCodeReceived = true;
                }
                refreshDisplay();
            }else if (intent.getAction().equals("com.e39.ak.e39ibus.app.NEW_OILSENSOR_DATA")){
                oilSensorText.setText(intent.getStringExtra("NEW_OILSENSOR_DATA"));
            }
        }
    };

    /**
     * Copies the parsed static values from IbusCommandHandler into the text views. Each view is
     * null-checked so that a layout lacking one still works.
     */
    public void refreshDisplay() {

        String displayString = "";
        String numberString = "";

        // Picks one of two suffix strings depending on whether the value is exactly "1". For
        // example, "1" uses the first resource and "3" uses the second.
        if (Objects.equals(IbusCommandHandler.primaryInfoValue, "1")) {
            numberString = IbusCommandHandler.primaryInfoValue + " " + getResources().getString(2131953161);
        } else {
            numberString = IbusCommandHandler.primaryInfoValue + " " + getResources().getString(2131953162);
        }

        displayString = numberString;
        if (primaryInfoText != null) {
            primaryInfoText.setText(displayString);
        }

        // The suffix is added only when the view exists. numberString is not used afterwards, so
        // skipping it has no other effect.
        numberString = IbusCommandHandler.secondaryInfoValue;
        if (secondaryInfoText != null) {
            numberString = numberString + " " + getResources().getString(2131953163);
            secondaryInfoText.setText(numberString);
        }

        displayString = IbusCommandHandler.thirdInfoValue;
        if (thirdInfoText != null) {
            thirdInfoText.setText(displayString);
        }

        if (indicatorText != null) {
            indicatorText.setText(String.valueOf(IbusCommandHandler.indicatorChar));
        }
        if (fourthInfoText != null) {
            fourthInfoText.setText(IbusCommandHandler.fourthInfoValue);
        }
        if (fifthInfoText != null) {
            fifthInfoText.setText(IbusCommandHandler.fifthInfoValue);
        }
        if (combinedInfoText != null) {
            // Joins five values with ", ". For example, A, B, C, D and E become "A, B, C, D, E".
            String vehicleInfoString = IbusCommandHandler.combinedFirst + ", " + IbusCommandHandler.combinedSecond + ", " + IbusCommandHandler.combinedThird + ", " + IbusCommandHandler.combinedFourth + ", " + IbusCommandHandler.combinedFifth;
            combinedInfoText.setText(vehicleInfoString);
        }
    }

    /**
     * Sends the vehicle-info request only while that flag is false, pauses 200 ms, then sends the
     * country-code request only while its flag is false. The pause runs even when neither frame is
     * sent, and because this is called from DataRequestThread it blocks only that worker.
     */
    public void requestVehicleInfo() {
        if (!vehicleInfoReceived) {
            Log.i("InfoFragment", IbusCommandHandler.activeSourceName);
            UsbService.sendFrame(IbusCommandHandler.frameCmdH0, true);
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!countryCodeReceived) {
            UsbService.sendFrame(IbusCommandHandler.DISPLAY_ALT_COMMAND, true);
        }
    }


}
