/*
 * Lets the user pick a bus module from a selector (LCM/LSZ, PDC and, when IbusCommandHandler
 * reports the phone as active, DSP), then reads and writes that module's coding. Each pick clears
 * the coding area, inflates that module's layout, creates a fresh coding object, binds widgets to
 * its fields and starts an IdentThread. Identification and coding-data frames come back as local
 * broadcasts to identReceiver, which is registered in onResume and removed in onPause. The
 * receiver routes the identified sub type into the coding object, hands data frames to it, then
 * reveals rows and copies the decoded values into the widgets. Widget listeners write the user's
 * choices back into the same object, and its write method sends them.
 */
package com.e39.ak.e39ibus.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;
import strings.StringDecoder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import coding.CodingField;
import coding.CodingManager;
import coding.CodingManager2;
import coding.DspCoding;
import app.util.HexFormat;
import app.diagnostics.EcuInfo2;
import app.util.DimensionUtil;
import app.dashboard.DashboardFragment;
import app.sysalia.CheckableItem;
import app.sysalia.IdentThread;
import app.sysalia.MinMaxInputFilter;

public class ViewUtils extends Fragment {

    /**
     * Action and extra names for the local broadcasts identReceiver listens to. Each module has an
     * action, an identity name and a data extra key. The receiver handles a data frame only when
     * both the action and its matching extra are present.
     */
    static String ACTION_DSP_CODING = "IBUS_DSP_CODING";
    static String EXTRA_DSP_DATA = "DSP_Coding_Data";
    static String DSP_IDENTITY = "DSP_identity";
    static String ACTION_LCM_CODING = "IBUS_LCM_CODING";
    static String LCM_IDENTITY = "LCM_identity";
    static String EXTRA_LCM_DATA = "LCM_Coding_Data";
    static String ACTION_GM_CODING = "IBUS_GM_CODING";
    static String GM_IDENTITY = "GM_identity";
    static String EXTRA_GM_DATA = "GMCoding_Data";
    public static String ACTION_PDC_CODING = "IBUS_PDC_CODING";
    public static String PDC_IDENTITY = "PDC_identity";
    static String EXTRA_PDC_DATA = "PDC_Coding_Data";

    /**
     * The module selector built in onCreateView. Position 0 is a title entry that falls to the
     * default branch. Every new selection rebuilds the coding area below it.
     */
    private Spinner spinnerT;
    /**
     * Widget fields are bound by whichever bind method ran last. Fields from a module chosen
     * earlier keep pointing at views that were removed from the container; fields of a module
     * never chosen stay null.
     */
    Spinner spinnerJ, spinnerK, spinnerL, spinnerM, spinnerN, spinnerO;
    TextView identityText, pdcResultText, dspResultText;
    TextView resultText;
    TextView textC, textD, textE, textF, textG, textH, textI, textJ, textK, textL, textM, textN, textO, textP, textQ, textR, textS, textT, textU;
    Spinner spinnerY3, spinnerZ2, spinnerA, spinnerV, spinnerW, spinnerX, spinnerY, spinnerZ, listSpinner;
    Spinner spinnerH, spinnerI;
    /**
     * Row fields are reassigned by bindDspRows, bindLcmRows and bindPdcRows. The show methods
     * toggle them on the UI thread once a read succeeds.
     */
    TableRow rowR, rowS, rowT, rowU, rowV, rowW, rowX, rowY, rowQ, rowZ, rowA, rowB, rowC, rowD, rowE, rowF, rowG;
    SeekBar seekM, seekN;
    TextView labelN, labelM;
    Spinner spinnerB;
    Button btnC, btnD, btnE, btnF, btnG;
    /**
     * Gates for incoming LCM and GM data. The receiver decodes a frame only while the flag is true
     * and clears it first, so one request leads to at most one decode. onPause also clears
     * lcmRequested.
     */
    public static boolean lcmRequested, gmRequested;
    EditText percentEdit;
    SwitchCompat codingSwitch;
    ScrollView scrollView;
    View codingView;
    /**
     * Static; set true in onResume and false in onPause.
     */
    static boolean fragmentVisible;
    /**
     * Preference key under which the coding index of the last accepted LCM frame is stored. btnG
     * reads it back to prepare a write without a fresh read.
     */
    String prefKey = "LCM CI";
    /**
     * Text of the selector entry chosen last ("LCM/LSZ", "PDC", "DSP" or the title).
     * routeCodingIndex, the receiver and the show methods compare against it.
     */
    String selectedEcu = "";
    boolean ready1 = false, ready2 = false, ready3 = false;

    /**
     * A new instance is created each time its module is chosen, so values decoded in an earlier
     * session are dropped. The anonymous listeners read these fields when they fire, so they
     * always write into the current instance.
     */
    CodingManager2 lcmCoding;
    CodingManager gmCoding;
    PdcCoding pdcCoding;
    DspCoding dspCoding;
    int lastIndex = 0;
    /**
     * Replaced by each identification broadcast. showLcmRows reads its label, and routeCodingIndex
     * reads its subType.
     */
    EcuInfo2 ecuInfo;

    /**
     * Changes margins only when the layout params support them; other params are left untouched.
     * onCreateView uses it to push the root view below the tab bar.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Copies dspCoding into the DSP widgets after a successful read: optionOn selects position 1
     * of spinnerH, otherwise position 0. Setting the selection fires the spinnerH listener in
     * bindDspViews, which writes the same value back.
     */
    void restoreDspSettings(){
        if (dspCoding.optionOn) {
            spinnerH.setSelection(1);
        }else {
            spinnerH.setSelection(0);
        }
        // Compares every item of spinnerI with selectedValue using ==. Each item that passes
        // becomes the selection, so the last one that passes wins. If none passes, the current
        // selection stays.
        for (int i = 0; i< spinnerI.getCount(); i++){
            if (dspCoding.selectedValue == spinnerI.getItemAtPosition(i)){
                spinnerI.setSelection(i);
            }
        }

    }

    /**
     * Runs only while DSP is the selected module. It posts to the UI thread, so the receiver can
     * call it from any thread. It enables the write button and reveals rows S to U.
     */
    void showDspButtons() {
        if (Objects.equals(selectedEcu, "DSP")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnD.setVisibility(View.VISIBLE);
                    btnD.setEnabled(true);
                    rowS.setVisibility(View.VISIBLE);
                    rowT.setVisibility(View.VISIBLE);
                    rowU.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Skips null views, so updateTextSizes can pass fields from layouts that have not been
     * inflated yet.
     */
    void setTextSizeSp(TextView view, int sizeSp) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    /**
     * Attaches listeners to the LCM widgets. Each one writes a single field of lcmCoding. This
     * must run after bindLcmViews has found the widgets; any widget still null is skipped. For the
     * two-entry spinners, position 0 maps to false and any other position to true.
     */
    void bindCodingListeners() {
        if (percentEdit != null) {
            percentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done only removes focus. Returning false leaves the action unconsumed, so
                    // the editor's default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        percentEdit.clearFocus();
                    }
                    return false;
                }
            });

            percentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text sets settingK to 0, the same as typing "0".
                    if (!Objects.equals(editable.toString(), "")) {
                        // map the percentage onto the coding byte, offset by 128
                        if (!Objects.equals(editable.toString(), "0")) {
                            // Maps a percentage to a byte offset by 128. "50" gives 50*255/100 =
                            // 127, plus 128 = 255. "20" gives 5100/100 = 51, plus 128 = 179.
                            lcmCoding.settingK = Integer.valueOf(editable.toString()) * 255 / 100 + 128;
                        } else {
                            lcmCoding.settingK = 0;
                        }

                        if (lcmCoding.settingK != 0) {
                            // Checks the round trip and, when it fails, adds 1. "10" gives 25 +
                            // 128 = 153, and back (25*100)/255 = 9, not 10. Unless
                            // IbusCommandHandler.volumeLimit is 255, the value becomes 154, and
                            // (26*100)/255 = 10 then matches in restoreLcmSettings. A value of 255
                            // skips the check.
                            if (lcmCoding.settingK != 255 && (lcmCoding.settingK - 128) * 100 / 255 != Integer.valueOf(editable.toString())) {
                                if (IbusCommandHandler.volumeLimit != 255)
                                    lcmCoding.settingK = Integer.valueOf(editable.toString()) * 255 / 100 + 129;
                            }
                        }
                    } else {
                        lcmCoding.settingK = 0;
                    }
                }
            });
        }

        if (spinnerY != null) {
            spinnerY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagO = false;
                    } else {
                        lcmCoding.flagO = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (spinnerZ != null) {
            spinnerZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagBit3 = false;
                    } else {
                        lcmCoding.flagBit3 = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (spinnerV != null) {
            spinnerV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagP = false;
                    } else {
                        lcmCoding.flagP = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (spinnerW != null) {
            spinnerW.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagT = false;
                    } else {
                        lcmCoding.flagT = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (seekN != null) {
            // A maximum of 255 lets the bar cover the full byte stored in settingN.
            seekN.setMax(255);
            seekN.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    // Scales the byte to 0 to 5 V and keeps the first three characters of the
                    // float text. 128 gives 2.509… → "2.5", 1 gives 0.0196… → "0.0", and 255 gives
                    // "5.0".
                    String info = (float) progress * 5 / 255 + "";
                    labelN.setText(getString(R.string.str_warning_N) + " " + info.substring(0, 3) + " V");
                    lcmCoding.settingN = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }
            });
        }

        if (seekM != null) {
            seekM.setMax(255);
            seekM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    String info = (float) progress * 5 / 255 + "";
                    labelM.setText(getString(R.string.str_warning_M) + " " + info.substring(0, 3) + " V");
                    lcmCoding.settingM = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }
            });
        }

        // Turns the displayed label into seconds. A label not in the list leaves valueU unchanged.
        if (spinnerB != null) {
            spinnerB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (parent.getItemAtPosition(position).toString()) {
                        case "0 s":
                            lcmCoding.valueU = 0;
                            break;
                        case "30 s":
                            lcmCoding.valueU = 30;
                            break;
                        case "60 s":
                            lcmCoding.valueU = 60;
                            break;
                        case "90 s":
                            lcmCoding.valueU = 90;
                            break;
                        case "120 s":
                            lcmCoding.valueU = 120;
                            break;
                        case "150 s":
                            lcmCoding.valueU = 150;
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Fills listSpinner again with disabled items from the listSpinner string array.
        if (listSpinner != null) {
            populateListSpinner(getContext());
        }

        if (spinnerX != null) {
            spinnerX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagQ = false;
                    } else {
                        lcmCoding.flagQ = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (spinnerY3 != null) {
            spinnerY3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagBit2 = false;
                    } else {
                        lcmCoding.flagBit2 = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (spinnerZ2 != null) {
            spinnerZ2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagS = false;
                    } else {
                        lcmCoding.flagS = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (spinnerA != null) {
            spinnerA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        lcmCoding.flagR = false;
                    } else {
                        lcmCoding.flagR = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }


    /**
     * Pushes the values decoded from an LCM frame into the widgets. Each setSelection and
     * setProgress can fire the listeners above, which write the same value back into lcmCoding.
     * For that reason settingK is saved and restored around setText.
     */
    void restoreLcmSettings() {
        if (lcmCoding.flagBit3) {
            spinnerZ.setSelection(1);
        } else {
            spinnerZ.setSelection(0);
        }

        if (lcmCoding.flagO) {
            spinnerY.setSelection(1);
        } else {
            spinnerY.setSelection(0);
        }

        if (lcmCoding.flagQ) {
            spinnerX.setSelection(1);
        } else {
            spinnerX.setSelection(0);
        }

        // Reverses the mapping in afterTextChanged. 255 shows "50". 154 shows (26*100)/255 = 10.
        // Values below 128 are read without the offset, so 0 shows "0".
        int settingK = lcmCoding.settingK;
        if (lcmCoding.settingK >= 128) {
            if (lcmCoding.settingK != 255) {
                percentEdit.setText(String.valueOf((lcmCoding.settingK - 128) * 100 / 255));
            } else {
                percentEdit.setText("50");
            }
        } else {
            percentEdit.setText(String.valueOf(lcmCoding.settingK * 100 / 255));
        }

        // setText runs the text watcher, which recomputes settingK; the read value is kept.
        lcmCoding.settingK = settingK;
        percentEdit.setSelected(false);

        if (lcmCoding.flagBit2) {
            spinnerY3.setSelection(1);
        } else {
            spinnerY3.setSelection(0);
        }

        if (lcmCoding.flagS) {
            spinnerZ2.setSelection(1);
        } else {
            spinnerZ2.setSelection(0);
        }

        if (lcmCoding.flagR) {
            spinnerA.setSelection(1);
        } else {
            spinnerA.setSelection(0);
        }

        // Buckets the seconds onto the spinnerB entries: 1–45 gives position 1 (30 s), 46–75 gives
        // 2, 76–105 gives 3, 106–135 gives 4 and 136–300 gives 5. For example, 100 selects 90 s. A
        // value of 0 or above 300 leaves the selection as it is.
        if (lcmCoding.valueU != 0) {
            if (lcmCoding.valueU > 0 && lcmCoding.valueU <= 45) {
                spinnerB.setSelection(1);
            }
            if (lcmCoding.valueU > 45 && lcmCoding.valueU <= 75) {
                spinnerB.setSelection(2);
            }
            if (lcmCoding.valueU > 75 && lcmCoding.valueU <= 105) {
                spinnerB.setSelection(3);
            }
            if (lcmCoding.valueU > 105 && lcmCoding.valueU <= 135) {
                spinnerB.setSelection(4);
            }
            if (lcmCoding.valueU > 135 && lcmCoding.valueU <= 300) {
                spinnerB.setSelection(5);
            }
        }

        if (lcmCoding.flagT) {
            spinnerW.setSelection(1);
        } else {
            spinnerW.setSelection(0);
        }

        if (lcmCoding.flagP) {
            spinnerV.setSelection(1);
        } else {
            spinnerV.setSelection(0);
        }

        // setProgress calls the listener only when the value changes. The labels are therefore
        // also set here, so they show the right voltage when progress is already equal.
        seekM.setProgress(lcmCoding.settingM);
        seekN.setProgress(lcmCoding.settingN);

        String infoM = (float) lcmCoding.settingM * 5 / 255 + "";
        labelM.setText(getString(R.string.str_warning_M) + " " + infoM.substring(0, 3) + " V");

        String infoN = (float) lcmCoding.settingN * 5 / 255 + "";
        labelN.setText(getString(R.string.str_warning_N) + " " + infoN.substring(0, 3) + " V");
    }


    /**
     * Reveals the LCM rows the identified module supports and enables writing, on the UI thread.
     * The label is tested for "LCM" first, so a label containing both names takes that branch. If
     * neither name is present, nothing is shown.
     */
    void showLcmRows() {
        if (ecuInfo.label.contains("LCM")) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    btnD.setVisibility(View.VISIBLE);
                    btnD.setEnabled(true);
                    rowU.setVisibility(View.VISIBLE);
                    // Rows build up with the coding index. 22 adds rowB, 23 adds nine more rows,
                    // and 24 or above also adds A, C and D. At 21 only rowU appears.
                    if (lcmCoding.codingIndex >= 22)
                        rowB.setVisibility(View.VISIBLE);
                    if (lcmCoding.codingIndex >= 23) {
                        rowT.setVisibility(View.VISIBLE);
                        rowV.setVisibility(View.VISIBLE);
                        rowW.setVisibility(View.VISIBLE);
                        rowX.setVisibility(View.VISIBLE);
                        rowY.setVisibility(View.VISIBLE);
                        rowZ.setVisibility(View.VISIBLE);
                        rowE.setVisibility(View.VISIBLE);
                        rowF.setVisibility(View.VISIBLE);
                        rowG.setVisibility(View.VISIBLE);
                    }
                    if (lcmCoding.codingIndex >= 24) {
                        rowA.setVisibility(View.VISIBLE);
                        rowC.setVisibility(View.VISIBLE);
                        rowD.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (ecuInfo.label.contains("LSZ")) {
            // LSZ shows a fixed set of rows plus rowY above index 38 and rowZ from 49. An index of
            // 40 therefore adds rowY but not rowZ.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    btnD.setVisibility(View.VISIBLE);
                    btnD.setEnabled(true);
                    rowT.setVisibility(View.VISIBLE);
                    rowU.setVisibility(View.VISIBLE);
                    rowV.setVisibility(View.VISIBLE);
                    rowW.setVisibility(View.VISIBLE);
                    rowX.setVisibility(View.VISIBLE);
                    rowB.setVisibility(View.VISIBLE);
                    rowE.setVisibility(View.VISIBLE);
                    if (lcmCoding.codingIndex > 38) {
                        rowY.setVisibility(View.VISIBLE);
                    }
                    if (lcmCoding.codingIndex >= 49) {
                        rowZ.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Binds the LCM layout: it finds the widgets, gives the spinners adapters, wires the read,
     * write and restore buttons to lcmCoding, and hides most rows through bindLcmRows.
     * bindCodingListeners must follow to attach the value listeners.
     */
    void bindLcmViews(View v) {

        scrollView = v.findViewById(R.id.scrollView);
        labelN = v.findViewById(R.id.tv_coding_cooling1);
        labelM = v.findViewById(R.id.tv_coding_cooling2);
        spinnerY = v.findViewById(R.id.coding_spinner_Y);
        seekM = v.findViewById(R.id.coding_seek_M);
        seekN = v.findViewById(R.id.coding_seek_N);
        spinnerV = v.findViewById(R.id.coding_spinner_V);
        spinnerW = v.findViewById(R.id.coding_spinner_W);
        spinnerY3 = v.findViewById(R.id.coding_spinner_Y3);
        spinnerZ = v.findViewById(R.id.coding_spinner_Z);
        spinnerX = v.findViewById(R.id.coding_spinner_X);
        spinnerZ2 = v.findViewById(R.id.coding_spinner_Z2);
        spinnerA = v.findViewById(R.id.coding_spinner_A);
        identityText = v.findViewById(R.id.tv_coding_lcm);
        resultText = v.findViewById(R.id.tv_codingState);
        textC = v.findViewById(R.id.coding_text_C);
        textD = v.findViewById(R.id.click_info_d);
        textE = v.findViewById(R.id.click_info_e);
        textF = v.findViewById(R.id.click_info_f);
        textG = v.findViewById(R.id.click_info_g);
        textI = v.findViewById(R.id.coding_text_I);
        textH = v.findViewById(R.id.coding_text_H);
        textJ = v.findViewById(R.id.coding_text_J);
        textK = v.findViewById(R.id.coding_text_K);
        textL = v.findViewById(R.id.coding_text_L);
        textM = v.findViewById(R.id.coding_text_M);


        percentEdit = v.findViewById(R.id.coding_edit_K);

        // One adapter instance is shared by seven two-entry spinners. spinnerZ gets its own list,
        // and spinnerB gets the list of seconds labels.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.coding_DSC_unit_choice, R.layout.spinner_item);
        ArrayAdapter<CharSequence> arrayAdapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.coding_DSC_lamp, R.layout.spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.select_dialog_item);
        arrayAdapter2.setDropDownViewResource(R.layout.select_dialog_item);
        spinnerY.setAdapter(arrayAdapter);

        spinnerZ.setAdapter(arrayAdapter2);

        spinnerX.setAdapter(arrayAdapter);
        spinnerY3.setAdapter(arrayAdapter);
        spinnerZ2.setAdapter(arrayAdapter);
        spinnerA.setAdapter(arrayAdapter);
        spinnerW.setAdapter(arrayAdapter);
        spinnerV.setAdapter(arrayAdapter);

        spinnerB = v.findViewById(R.id.coding_spinner_B);

        ArrayAdapter<CharSequence> arrayAdapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.coding_LCM_move, R.layout.spinner_item);
        arrayAdapter4.setDropDownViewResource(R.layout.select_dialog_item);
        spinnerB.setAdapter(arrayAdapter4);


        // The button handlers call lcmCoding when clicked, so they use whichever instance is
        // current at that moment.
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lcmCoding.startReading();
            }
        });

        btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lcmCoding.startWriting();
            }
        });

        btnE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lcmCoding.showRestoreDialog();
            }
        });

        // Long press deletes the stored backup instead of opening the restore dialog. Returning
        // true stops the click from firing afterwards.
        btnE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                lcmCoding.deleteBackup();
                return true;
            }
        });

        listSpinner = v.findViewById(R.id.spinnerListSpinner);
        // Write stays hidden until an accepted LCM frame makes showLcmRows show it.
        btnD.setVisibility(View.GONE);

        populateListSpinner(getContext());

        // Percent input is bounded by "0" and "50". 50 is the value the text watcher maps to 255.
        percentEdit.setFilters(new InputFilter[]{new MinMaxInputFilter("0", "50", getContext())});

        ready1 = false;
        ready2 = false;
        ready3 = false;

        // Clears the DSP busy flag of the command handler when the LCM layout is bound.
        IbusCommandHandler.dspBusy = false;
        // row visibility
        bindLcmRows(v);
    }


    /**
     * Binds the PDC layout. Four spinners map position 0 or non-zero to bit2Set to bit5Set,
     * spinnerO maps to bit1Set, and spinnerN supplies a number from 2 to 7. Buttons are wired to
     * pdcCoding, and write stays hidden and disabled until showPdcButtons runs.
     */
    void bindPdcViews(View v) {
        spinnerJ = v.findViewById(R.id.coding_pdc_spinner_J);
        spinnerK = v.findViewById(R.id.coding_pdc_spinner_K);
        spinnerL = v.findViewById(R.id.coding_pdc_spinner_L);
        spinnerM = v.findViewById(R.id.coding_pdc_spinner_M);
        spinnerN = v.findViewById(R.id.coding_pdc_spinner_N);
        spinnerO = v.findViewById(R.id.coding_pdc_spinner_O);
        textP = v.findViewById(R.id.text_coding_pdc_P);
        textQ = v.findViewById(R.id.text_coding_pdc_Q);
        textR = v.findViewById(R.id.text_coding_pdc_R);
        textS = v.findViewById(R.id.text_coding_pdc_S);
        textT = v.findViewById(R.id.text_coding_pdc_T);
        textU = v.findViewById(R.id.text_coding_pdc_U);

        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.coding_DSC_unit_choice, R.layout.spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.select_dialog_item);

        // The count entries are numeric strings. The spinnerN listener parses the chosen text, and
        // restorePdcSettings maps a count back to its position by subtracting 2.
        String[] values2 = {"2", "3", "4", "5", "6", "7"};
        String[] values = {getString(R.string.coding_spinner_no), getString(R.string.coding_spinner_yes)};
        ArrayAdapter<String> yesNo = new ArrayAdapter(getActivity(), R.layout.spinner_item, values);
        ArrayAdapter<String> number = new ArrayAdapter(getActivity(), R.layout.spinner_item, values2);

        yesNo.setDropDownViewResource(R.layout.select_dialog_item);
        number.setDropDownViewResource(R.layout.select_dialog_item);

        spinnerO.setAdapter(yesNo);
        spinnerN.setAdapter(number);

        scrollView = v.findViewById(R.id.scrollView2);

        spinnerJ.setAdapter(arrayAdapter);
        spinnerK.setAdapter(arrayAdapter);
        spinnerL.setAdapter(arrayAdapter);
        spinnerM.setAdapter(arrayAdapter);


        spinnerJ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pdcCoding.bit2Set = position != 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerK.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pdcCoding.bit3Set = position != 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pdcCoding.bit4Set = position != 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pdcCoding.bit5Set = position != 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the item text, so "5" stores 5 in valueBits.
                pdcCoding.valueBits = Integer.valueOf(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pdcCoding.bit1Set = position != 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        identityText = v.findViewById(R.id.identity_text);
        pdcResultText = v.findViewById(R.id.tv_coding_pdc_state);
        // Rows are looked up and hidden before the buttons are wired.
        bindPdcRows(v);

        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdcCoding.startRead();
            }
        });

        btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdcCoding.startWrite();
            }
        });

        btnE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdcCoding.confirmRestore();
            }
        });

        btnE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pdcCoding.deleteBackup();
                return true;
            }
        });
        // Both hidden and disabled, so a write can start only after the receiver accepts a PDC
        // ready frame.
        btnD.setVisibility(View.GONE);
        btnD.setEnabled(false);
    }

    /**
     * Copies pdcCoding back into the PDC spinners after a ready frame. Each true flag selects
     * position 1, each false flag position 0.
     */
    void restorePdcSettings() {
        if (pdcCoding.bit2Set) {
            spinnerJ.setSelection(1);
        } else {
            spinnerJ.setSelection(0);
        }
        if (pdcCoding.bit3Set) {
            spinnerK.setSelection(1);
        } else {
            spinnerK.setSelection(0);
        }
        if (pdcCoding.bit4Set) {
            spinnerL.setSelection(1);
        } else {
            spinnerL.setSelection(0);
        }
        if (pdcCoding.bit5Set) {
            spinnerM.setSelection(1);
        } else {
            spinnerM.setSelection(0);
        }
        if (pdcCoding.bit1Set) {
            spinnerO.setSelection(1);
        } else {
            spinnerO.setSelection(0);
        }

        // Position equals count minus 2, so valueBits 5 selects "5" at position 3. Values below 2
        // leave spinnerN unchanged. Values above 7 index past the six entries.
        if (pdcCoding.valueBits >= 2) {
            spinnerN.setSelection(pdcCoding.valueBits - 2);
        }
    }

    /**
     * Runs only while PDC is selected, on the UI thread. It enables writing and shows rows S to X,
     * except rowW.
     */
    void showPdcButtons() {
        if (Objects.equals(selectedEcu, "PDC")) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    btnD.setVisibility(View.VISIBLE);
                    btnD.setEnabled(true);
                    rowS.setVisibility(View.VISIBLE);
                    rowT.setVisibility(View.VISIBLE);
                    rowU.setVisibility(View.VISIBLE);
                    rowV.setVisibility(View.VISIBLE);
                    rowX.setVisibility(View.VISIBLE);
                    // rowW is shown only when the identified PDC mode is 3.
                    if (PdcCoding.pdcMode == 3)
                        rowW.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Looks up the DSP rows. Q and R start visible, and S to U start hidden until showDspButtons
     * reveals them.
     */
    void bindDspRows(View view) {
        rowQ = view.findViewById(R.id.row_coding_Q);
        rowR = view.findViewById(R.id.row_coding_R);
        rowS = view.findViewById(R.id.row_coding_S);
        rowT = view.findViewById(R.id.row_coding_T);
        rowU = view.findViewById(R.id.row_coding_U);

        rowQ.setVisibility(View.VISIBLE);
        rowR.setVisibility(View.VISIBLE);
        rowS.setVisibility(View.GONE);
        rowT.setVisibility(View.GONE);
        rowU.setVisibility(View.GONE);
    }

    /**
     * Looks up all LCM rows. R and S start visible and the rest start gone, and showLcmRows later
     * reveals rows according to the coding index.
     */
    void bindLcmRows(View view) {
        rowR = view.findViewById(R.id.row_coding_R);
        rowS = view.findViewById(R.id.row_coding_S);
        rowT = view.findViewById(R.id.row_coding_T);
        rowU = view.findViewById(R.id.row_coding_U);
        rowV = view.findViewById(R.id.row_coding_V);
        rowW = view.findViewById(R.id.row_coding_W);
        rowX = view.findViewById(R.id.row_coding_X);
        rowY = view.findViewById(R.id.row_coding_Y);
        rowZ = view.findViewById(R.id.row_coding_Z);
        rowA = view.findViewById(R.id.row_coding_A);
        rowB = view.findViewById(R.id.row_coding_B);
        rowC = view.findViewById(R.id.row_coding_C);
        rowD = view.findViewById(R.id.row_coding_D);
        rowE = view.findViewById(R.id.row_coding_E);
        rowF = view.findViewById(R.id.row_coding_F);
        rowG = view.findViewById(R.id.row_coding_G);

        rowR.setVisibility(View.VISIBLE);
        rowS.setVisibility(View.VISIBLE);
        rowT.setVisibility(View.GONE);
        rowU.setVisibility(View.GONE);
        rowV.setVisibility(View.GONE);
        rowW.setVisibility(View.GONE);
        rowX.setVisibility(View.GONE);
        rowY.setVisibility(View.GONE);
        rowZ.setVisibility(View.GONE);
        rowA.setVisibility(View.GONE);
        rowB.setVisibility(View.GONE);
        rowC.setVisibility(View.GONE);
        rowD.setVisibility(View.GONE);
        rowE.setVisibility(View.GONE);
        rowF.setVisibility(View.GONE);
        rowG.setVisibility(View.GONE);

    }


    /**
     * Looks up the PDC rows. Q and R start visible and S to X start gone, and showPdcButtons
     * reveals them.
     */
    void bindPdcRows(View view) {

        rowQ = view.findViewById(R.id.row_coding_Q);
        rowR = view.findViewById(R.id.row_coding_R);
        rowS = view.findViewById(R.id.row_coding_S);
        rowT = view.findViewById(R.id.row_coding_T);
        rowU = view.findViewById(R.id.row_coding_U);
        rowV = view.findViewById(R.id.row_coding_V);
        rowW = view.findViewById(R.id.row_coding_W);
        rowX = view.findViewById(R.id.row_coding_X);

        rowQ.setVisibility(View.VISIBLE);
        rowR.setVisibility(View.VISIBLE);
        rowS.setVisibility(View.GONE);
        rowT.setVisibility(View.GONE);
        rowU.setVisibility(View.GONE);
        rowV.setVisibility(View.GONE);
        rowW.setVisibility(View.GONE);
        rowX.setVisibility(View.GONE);
    }

    /**
     * Hands the identified unit's name and coding index to the coding of the selected unit.
     */
    private void routeCodingIndex() {
        // For LCM the identified label and sub type go into the current lcmCoding instance. For
        // DSP and PDC they go into static fields of the class, so they outlast the instance and
        // are read by the receiver's mode checks.
        if (Objects.equals(selectedEcu, "LCM/LSZ")) {
            lcmCoding.moduleId = ecuInfo.label;
            lcmCoding.codingIndex = ecuInfo.subType;
        } else if (Objects.equals(selectedEcu, "DSP")) {
            DspCoding.mode = ecuInfo.subType;
        } else if (Objects.equals(selectedEcu, "PDC")) {
            PdcCoding.pdcMode = ecuInfo.subType;
        }
    }

    /**
     * Posts the text change to the UI thread, so broadcast handlers and worker threads can call
     * it. A null view is ignored, which happens before a layout with that view has been bound.
     */
    public void showText(final TextView text, final String str) {
        if (text != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    text.setText(str);
                }
            });
        }
    }

    /**
     * Builds the fixed frame: the action-bar title, the top margin, the read, write, restore and
     * LCM-preset buttons, the direct-mode switch and the module selector. Choosing a module in the
     * selector inflates and binds that module's coding layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_codingfunction, container, false);
        // A missing action bar throws NullPointerException. It is caught and printed, and the view
        // is still built.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.codingFunction));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Moves the root view down by the tab height so it starts below the tabs.
        setViewMargins(v, 0, MainTabsFragment.tabHeight, 0, 0);


        btnG = v.findViewById(R.id.button1);
        codingSwitch = v.findViewById(R.id.coding_switch);
        btnC = v.findViewById(R.id.coding_read_btn_C);
        btnD = v.findViewById(R.id.coding_write_btn_D);
        btnE = v.findViewById(R.id.coding_restore_btn_E);
        // The switch starts invisible. It is read by the DSP read button and by the DSP mode 2
        // handling.
        codingSwitch.setVisibility(View.INVISIBLE);
        // Toggling the switch selects the title entry, then restores the previous position 100 ms
        // later. Each change fires the selector listener, so the chosen module's layout is torn
        // down and rebuilt with identification started again.
        codingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final int pos = spinnerT.getSelectedItemPosition();
                spinnerT.setSelection(0);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinnerT.setSelection(pos);
                    }
                }, 100);

            }
        });
        // Assigned after the switch listener is created. This works because the listener reads the
        // field only when the switch is toggled.
        spinnerT = v.findViewById(R.id.ecuSpinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.select_dialog_item);
        // Position 0 is the title, then LCM/LSZ and PDC. DSP is added only when
        // IbusCommandHandler.isPhoneActive() is true when the view is created.
        spinnerArrayAdapter.add(getString(R.string.str_selector_title));
        spinnerArrayAdapter.add("LCM/LSZ");
        spinnerArrayAdapter.add("PDC");
        if (IbusCommandHandler.isPhoneActive())
            spinnerArrayAdapter.add("DSP");
        spinnerT.setAdapter(spinnerArrayAdapter);

        if (MainActivity.themeName.equals("Light")) {
            spinnerT.setPopupBackgroundResource(R.color.colorAccentPopup);
        }


        spinnerT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The coding container is looked up on each selection. removeAllViews drops the
                // previous module's layout before the new one is added.
                ScrollView scrollV = v.findViewById(R.id.codingLayout);
                selectedEcu = parent.getItemAtPosition(position).toString();
                View coding;
                switch (selectedEcu) {
                    // LCM/LSZ: a new CodingManager2, the LCM layout, views bound before listeners,
                    // the preset button shown, and write hidden until an accepted frame.
                    case "LCM/LSZ":
                        scrollV.removeAllViews();
                        // create coding view
                        lcmCoding = new CodingManager2(getContext());
                        coding = getLayoutInflater().inflate(R.layout.view_coding_lcm, null);
                        scrollV.addView(coding);
                        bindLcmViews(coding);
                        bindCodingListeners();

                        btnG.setVisibility(View.VISIBLE);
                        btnC.setVisibility(View.VISIBLE);
                        btnE.setVisibility(View.VISIBLE);
                        btnD.setVisibility(View.INVISIBLE);
                        // run ident check
                        IdentThread identThread = new IdentThread(selectedEcu, getActivity());
                        identThread.start();
                        break;

                    case "PDC":
                        scrollV.removeAllViews();
                        pdcCoding = new PdcCoding(getContext());
                        coding = getLayoutInflater().inflate(R.layout.view_coding_pdc, null);
                        scrollV.addView(coding);
                        bindPdcViews(coding);

                        btnG.setVisibility(View.INVISIBLE);
                        btnC.setVisibility(View.VISIBLE);
                        btnE.setVisibility(View.VISIBLE);
                        btnD.setVisibility(View.INVISIBLE);
                        // run ident check
                        IdentThread identThread2 = new IdentThread(selectedEcu, getActivity());
                        identThread2.start();
                        break;

                    // DSP keeps the inflated view in codingView, because the mode 2 handling adds
                    // rows to a table inside it.
                    case "DSP":

                        scrollV.removeAllViews();
                        dspCoding = new DspCoding(getContext());
                        coding = getLayoutInflater().inflate(R.layout.view_coding_dsp, null);
                        scrollV.addView(coding);
                        bindDspViews(coding);
                        codingView = coding;
                        btnG.setVisibility(View.INVISIBLE);
                        btnC.setVisibility(View.VISIBLE);
                        btnE.setVisibility(View.VISIBLE);
                        btnD.setVisibility(View.INVISIBLE);
                        // run ident check
                        IdentThread identThread3 = new IdentThread(selectedEcu, getActivity());
                        identThread3.start();
                        break;

                    // GM binds its identity and result texts directly and wires read to
                    // gmCoding.startCoding. The receiver fills resultText when a GM frame is
                    // handled.
                    case "GM":
                        scrollV.removeAllViews();
                        gmCoding = new CodingManager(getContext());
                        coding = getLayoutInflater().inflate(R.layout.view_coding_gm, null);
                        codingView = coding;
                        scrollV.addView(coding);

                        scrollView = v.findViewById(R.id.scrollViewGM);
                        identityText = coding.findViewById(R.id.identity_text_gm);
                        resultText = coding.findViewById(R.id.tv_coding_state_gm);
                        btnG.setVisibility(View.INVISIBLE);
                        btnC.setVisibility(View.VISIBLE);
                        btnC.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gmCoding.startCoding();
                            }
                        });

                        btnE.setVisibility(View.VISIBLE);
                        btnD.setVisibility(View.INVISIBLE);
                        // run ident check
                        IdentThread identThread5 = new IdentThread(selectedEcu, getActivity());
                        identThread5.start();
                        break;

                    // The title entry clears the coding area and hides read, restore and write.
                    // btnG keeps its previous visibility.
                    default:
                        scrollV.removeAllViews();

                        btnC.setVisibility(View.INVISIBLE);
                        btnE.setVisibility(View.INVISIBLE);
                        btnD.setVisibility(View.INVISIBLE);
                        break;

                }
                // Runs after every rebuild, so the newly bound views get the current text size and
                // theme colours.
                updateTextSizes();
                applyTheme();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        applyTheme();
        updateTextSizes();

        // Prepares an LCM write from the stored coding index without reading first. Indexes of 20
        // or above are used: above 36 the module is named "LSZ", otherwise "LCM". For example, 37
        // gives LSZ, 36 gives LCM, and 19 or a missing preference (0) only shows the select
        // message.
        btnG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lcmCoding = new CodingManager2(getContext());
                lcmCoding.codingIndex = MainActivity.prefs.getInt(prefKey, 0);
                if (lcmCoding.codingIndex >= 20) {
                    if (lcmCoding.codingIndex > 36)
                        lcmCoding.moduleId = "LSZ";
                    else
                        lcmCoding.moduleId = "LCM";

                    lcmCoding.prepareWrite();

                } else {
                    lcmCoding.showMessage(getString(R.string.coding_select));
                }
            }
        });

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Marks the screen hidden, resets the last LCM response type and the LCM request gate, and
     * unregisters identReceiver, which onResume registers.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("Coding", "paused");
        fragmentVisible = false;
        CodingManager2.lastResponseType = -1;
        lcmRequested = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(identReceiver);
    }


    /**
     * Shows the first-run dialog until its acceptance box has been ticked. It then cancels
     * dashboard timers once the dashboard has initialised, restores dashboard state if that is
     * requested, and registers identReceiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Coding", "resumed");
        // The preference is written by the first tick box in showFirstRunDialog. Until it is true,
        // the dialog is shown on every resume.
        boolean accepted = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(KEY_CODING_ACCEPTED, false);
        if (!accepted) {
            if (!getActivity().isFinishing()) {
                showFirstRunDialog();
            }
        }
        fragmentVisible = true;
        if (DashboardFragment.initDone) {
            DashboardFragment.cancelTimers();
        }
        if (DashboardFragment.restoreOnResume) {
            DashboardFragment.restoreState();
        }

        // Listens for the four module data actions plus an identification action. That action's
        // name is produced at runtime by StringDecoder, and the receiver decodes the same constant
        // again to compare against.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LCM_CODING);
        filter.addAction(ACTION_DSP_CODING);
        filter.addAction(ACTION_PDC_CODING);
        filter.addAction(ACTION_GM_CODING);
        filter.addAction(StringDecoder.decode(-15535055473747L));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(identReceiver, filter);
    }

    /**
     * Handles every broadcast registered in onResume. Identification broadcasts fill ecuInfo and
     * show it. Module data broadcasts are passed to the current coding object, and then the rows,
     * buttons and widgets are updated. The four data checks are independent if statements, and
     * each needs its own action together with its own extra.
     */
    BroadcastReceiver identReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), StringDecoder.decode(-15535055473747L))) {
                // A plain message goes to the message method of the selected module's coding
                // object and also into identityText. Any failure, for example a coding object that
                // has not been created yet, is printed and skipped.
                if (intent.hasExtra("IDENT_MESSAGE")) {
                    String string = intent.getStringExtra("IDENT_MESSAGE");
                    try {
                        if (Objects.equals(selectedEcu, "LCM/LSZ")) {
                            lcmCoding.showMessage(string);
                        } else if (Objects.equals(selectedEcu, "DSP")) {
                            dspCoding.showToast(string);
                        } else if (Objects.equals(selectedEcu, "PDC")) {
                            pdcCoding.showMessage(string);
                        }
                        showText(identityText, string);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.hasExtra(StringDecoder.decode(-16299559652435L))) {
                    // subType is routed by the selected ECU into codingIndex, mode or pdcMode.
                    // Those values later decide which rows appear and whether reads start.
                    int[] result = intent.getIntArrayExtra(StringDecoder.decode(-16299559652435L));

                    try {
                        ecuInfo = new EcuInfo2(result);
                        ecuInfo.label = ecuInfo.resolveEcuName(selectedEcu);

                        routeCodingIndex();

                        // The text is the label, then BI, CI, DI, SW and HW in hex, then two more
                        // hex values, the manufacturer name and the part number.
                        String bank = getString(R.string.str_ecu_button) + ": " + ecuInfo.label +
                                "\nBI: " + HexFormat.toHex(new int[]{ecuInfo.hwRevision}) + ", CI: " + HexFormat.toHex(new int[]{ecuInfo.subType}) + ", DI: " + HexFormat.toHex(new int[]{ecuInfo.ecuType}) + ", SW: " + HexFormat.toHex(new int[]{ecuInfo.flags}) + ", HW: " + HexFormat.toHex(new int[]{ecuInfo.variant}) +
                                "\n" + HexFormat.toHex(new int[]{ecuInfo.swRevision}) + "/" + HexFormat.toHex(new int[]{ecuInfo.diagnosticIndex}) + ", " + ecuInfo.manufacturerName + ", " + getString(R.string.manufacturer) + ": " + ecuInfo.partNumber;

                        showText(identityText, bank);
                        Log.i("LCM ident", bank);

                        IdentThread.running = false;

                    } catch (Exception e) {
                    }
                } else if (intent.hasExtra("IDENT_NAMES")) {
                    // Named identification: each field comes from its own string extra. The index
                    // and number extras are parsed as hex, so "1A" gives 26. The three other
                    // numeric extras are parsed as decimal.
                    IdentThread.running = false;
                    ecuInfo = new EcuInfo2();
                    try {
                        // All numeric parses share one try block, so the first bad value stops the
                        // later numeric fields. The string fields below are still taken.
                        if (intent.hasExtra("ID_COD_INDEX"))
                            ecuInfo.subType = Integer.parseInt(intent.getStringExtra("ID_COD_INDEX"), 16);
                        if (intent.hasExtra("ID_BUS_INDEX"))
                            ecuInfo.hwRevision = Integer.parseInt(intent.getStringExtra("ID_BUS_INDEX"), 16);
                        if (intent.hasExtra("ID_DIAG_INDEX"))
                            ecuInfo.ecuType = Integer.parseInt(intent.getStringExtra("ID_DIAG_INDEX"), 16);
                        if (intent.hasExtra("ID_SW_NR"))
                            ecuInfo.flags = Integer.parseInt(intent.getStringExtra("ID_SW_NR"), 16);
                        if (intent.hasExtra("ID_HW_NR"))
                            ecuInfo.variant = Integer.parseInt(intent.getStringExtra("ID_HW_NR"), 16);
                        if (intent.hasExtra("ID_DATUM_KW"))
                            ecuInfo.swRevision = Integer.parseInt(intent.getStringExtra("ID_DATUM_KW"));
                        if (intent.hasExtra("ID_DATUM_JAHR"))
                            ecuInfo.diagnosticIndex = Integer.parseInt(intent.getStringExtra("ID_DATUM_JAHR"));
                        if (intent.hasExtra("ID_LIEF_NR"))
                            ecuInfo.manufacturerCode = Integer.parseInt(intent.getStringExtra("ID_LIEF_NR"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (intent.hasExtra("ID_LIEF_TEXT"))
                        ecuInfo.manufacturerName = intent.getStringExtra("ID_LIEF_TEXT");
                    if (intent.hasExtra("ID_BMW_NR"))
                        ecuInfo.partNumber = intent.getStringExtra("ID_BMW_NR");
                    if (intent.hasExtra("VARIANTE"))
                        ecuInfo.label = intent.getStringExtra("VARIANTE");

                    routeCodingIndex();

                    String bank = getString(R.string.str_ecu_button) + ": " + ecuInfo.label
                            + "\n BI: " + HexFormat.toHex(new int[]{ecuInfo.hwRevision}) + ", CI: " + HexFormat.toHex(new int[]{ecuInfo.subType}) +
                            ", DI: " + HexFormat.toHex(new int[]{ecuInfo.ecuType}) + ", SW: " + HexFormat.toHex(new int[]{ecuInfo.flags}) + ", HW: " + HexFormat.toHex(new int[]{ecuInfo.variant}) +
                            ", " + ecuInfo.swRevision + "/" + ecuInfo.diagnosticIndex +
                            ", " + ecuInfo.manufacturerName + ", " + getString(R.string.manufacturer) + ": " + ecuInfo.partNumber;

                    showText(identityText, bank);

                }
            }

            // LCM data is used only while lcmRequested is set. The flag is cleared before the
            // response type is checked, so a rejected frame still uses up the request.
            if (Objects.equals(intent.getAction(), ACTION_LCM_CODING) && intent.hasExtra(EXTRA_LCM_DATA)) {
                try {
                    if (lcmRequested) {
                        lcmRequested = false;
                        int[] frame = intent.getIntArrayExtra(EXTRA_LCM_DATA);
                        // Byte 4 must match the index range. Type 0 is accepted for coding index
                        // below 49, and type 2 for 49 and above. Index 40 with type 0 is decoded,
                        // while index 50 with type 0 returns early.
                        int responseType = frame[4];
                        if ((responseType != 0 || lcmCoding.codingIndex >= 49) && (responseType != 2 || lcmCoding.codingIndex < 49)) {
                            return;
                        }
                        lcmCoding.onFrameReceived(intent.getIntArrayExtra(EXTRA_LCM_DATA));

                        // prepare ui
                        showText(resultText, getString(R.string.coding_success));
                        lcmCoding.showMessage(getString(R.string.coding_success));

                        // Stores the accepted coding index under prefKey, so btnG can use it
                        // later.
                        SharedPreferences.Editor edit = MainActivity.prefs.edit();
                        edit.putInt(prefKey, lcmCoding.codingIndex).apply();

                        // Rows are revealed before the widgets are filled. showLcmRows reads
                        // ecuInfo, and an exception there is caught below, which skips
                        // restoreLcmSettings.
                        showLcmRows();
                        restoreLcmSettings();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every PDC frame is passed to handleStatus first. Only a frame with byte 4 equal to
            // 0, while pdcMode is 1 to 3, counts as ready: it reveals the rows, shows success and
            // fills the spinners.
            if (Objects.equals(intent.getAction(), ACTION_PDC_CODING) && intent.hasExtra(EXTRA_PDC_DATA)) {
                int[] frame = intent.getIntArrayExtra(EXTRA_PDC_DATA);
                // continue processing
                pdcCoding.handleStatus(frame);

                try {
                    if (PdcCoding.pdcMode >= 1 && PdcCoding.pdcMode <= 3) {
                        if (frame[4] == 0) {
                            // ready

                            showPdcButtons();
                            showText(pdcResultText, getString(R.string.coding_success));
                            pdcCoding.showMessage(getString(R.string.coding_success));

                            restorePdcSettings();
                            btnD.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // GM data is decoded once per set gmRequested flag. Success is shown in resultText and
            // logged through gmCoding.
            if (Objects.equals(intent.getAction(), ACTION_GM_CODING) && intent.hasExtra(EXTRA_GM_DATA)) {
                try {
                    if (gmRequested) {
                        gmRequested = false;
                        int[] frame = intent.getIntArrayExtra(EXTRA_GM_DATA);
                        // continue processing
                        gmCoding.decodeFrame(intent.getIntArrayExtra(EXTRA_GM_DATA));
                        // prepare ui
                        showText(resultText, getString(R.string.coding_success));
                        gmCoding.logMessage(getString(R.string.coding_success));

                        TableLayout tableLayout = codingView.findViewById(R.id.gmCodingSettings);
                        System.out.println("CodingData received");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every DSP frame goes to handleFrame first. What follows depends on the static mode
            // taken from identification. codingBusy is cleared after every DSP frame, even when
            // the handling throws.
            if (Objects.equals(intent.getAction(), ACTION_DSP_CODING) && intent.hasExtra(EXTRA_DSP_DATA)) {

                int[] result = intent.getIntArrayExtra(EXTRA_DSP_DATA);

                dspCoding.handleFrame(result);

                try {
                    if (DspCoding.mode == 1) {
                        // In mode 1, a frame whose byte 4 equals 83 is taken as ready: rows and
                        // write are shown and the spinners are filled from dspCoding.
                        if (result[4] == 83) {
                            // ready
                            showDspButtons();
                            showText(dspResultText, getString(R.string.coding_success));
                            dspCoding.showToast(getString(R.string.coding_success));

                            restoreDspSettings();
                            btnD.setVisibility(View.VISIBLE);

                        }
                    }

                    // In mode 2, with the switch on, each frame is checked. When dspCoding reports
                    // done, the flag is cleared and a table of its loaded blocks is built. With
                    // the switch off, any mode 2 frame shows success and fills the widgets at
                    // once.
                    if (DspCoding.mode == 2) {
                        if (codingSwitch.isChecked()) {
                            dspCoding.checkFrameNow(result);

                            if (dspCoding.done) {
                                dspCoding.done = false;
                                showText(dspResultText, getString(R.string.coding_success));
                                dspCoding.showToast(getString(R.string.coding_success));

                                TableLayout tableLayout = codingView.findViewById(R.id.gmCodingSettings);
                                TableRow row = new TableRow(getContext());

                                System.out.println("Coding Block size " + dspCoding.loader.blocks.size());
                                // Rows are built on a new thread. Each block adds a header row,
                                // then one row per field, and every addView is posted to the UI
                                // thread. Rows are added in block order.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < dspCoding.loader.blocks.size(); i++) {
                                            TableRow header = new TableRow(getContext());
                                            TextView headerText = new TextView(getContext());
                                            headerText.setText(dspCoding.loader.blocks.get(i).label);
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                headerText.setTextColor(getResources().getColor(R.color.colorAccentG, getActivity().getTheme()));
                                            } else {
                                                headerText.setTextColor(getResources().getColor(R.color.colorAccentG));
                                            }
                                            headerText.setTextSize(20);
                                            header.addView(headerText);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tableLayout.addView(header);
                                                }
                                            });
                                            for (int k = 0; k < dspCoding.loader.blocks.get(i).entries.size(); k++) {

                                                TableRow row1 = new TableRow(getContext());
                                                addFieldRow(row1, dspCoding.loader.blocks.get(i).entries.get(k));
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tableLayout.addView(row1);
                                                    }
                                                });
                                            }
                                        }

                                    }
                                }).start();

                            }
                        } else {
                            showText(dspResultText, getString(R.string.coding_success));
                            dspCoding.showToast(getString(R.string.coding_success));
                            restoreDspSettings();
                            showDspButtons();
                            btnD.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                IbusCommandHandler.codingBusy = false;
            }
        }
    };

    /**
     * Picks background, button and accent colours for MainActivity.themeName. An unknown name
     * keeps the Dark defaults. The Light theme also darkens the identity and result texts.
     */
    void applyTheme() {
        int mainColor = R.color.colorAccent;
        int resourceIdBG = R.drawable.layout_background;
        int resourceIdTabButtons = R.drawable.rounded_comment_buttons;
        switch (MainActivity.themeName) {
            case "Light":
                if (identityText != null)
                    identityText.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
                if (resultText != null)
                    resultText.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
                if (identityText != null)
                    identityText.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
                if (dspResultText != null)
                    dspResultText.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
                if (identityText != null)
                    identityText.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
                if (pdcResultText != null)
                    pdcResultText.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
                resourceIdBG = R.drawable.layout_background_light;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons_light;
                break;
            case "Yellow":
                resourceIdBG = R.drawable.layout_background_gold_light;
                mainColor = R.color.colorAccentY;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons_yellow;
                break;
            case "Dark":
                resourceIdBG = R.drawable.layout_background;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons;
                mainColor = R.color.colorAccent;
                break;
            case "Blue":
                resourceIdBG = R.drawable.layout_background_blue_light;
                mainColor = R.color.colorAccent_LightBlue;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons_blue;
                break;
            case "Green":
                resourceIdBG = R.drawable.layout_background_green_light;
                mainColor = R.color.colorAccent_Green;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons_green;
                break;
            case "Red":
                resourceIdBG = R.drawable.layout_background_red_light;
                mainColor = R.color.colorAccentRed;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons_red;
                break;
            case "White":
                resourceIdBG = R.drawable.layout_background_white_light;
                mainColor = R.color.white;
                resourceIdTabButtons = R.drawable.rounded_comment_buttons_white;
                break;
        }
        // From API 23 the Activity's getColor and getDrawable are used. Older devices use the
        // Resources versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            spinnerT.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
            btnC.setBackground(getActivity().getDrawable(resourceIdBG));
            btnD.setBackground(getActivity().getDrawable(resourceIdBG));

            btnG.setBackground(getActivity().getDrawable(resourceIdTabButtons));

            // Each module's widgets are coloured in their own try block. A widget that was never
            // bound throws NullPointerException, which ends only that block, so the other modules'
            // widgets are still coloured.
            try {
                scrollView.setBackground(getActivity().getDrawable(resourceIdBG));
                btnE.setBackground(getActivity().getDrawable(resourceIdBG));
                spinnerY.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerV.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerW.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerX.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerY3.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerA.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerZ2.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                listSpinner.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerB.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);

            } catch (NullPointerException e) {
            }

            try {
                scrollView.setBackground(getActivity().getDrawable(resourceIdBG));
                spinnerI.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerH.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                btnF.setBackground(getActivity().getDrawable(resourceIdTabButtons));

            } catch (NullPointerException e) {
            }

            try {
                scrollView.setBackground(getActivity().getDrawable(resourceIdBG));
                spinnerJ.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerK.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerL.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerM.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerN.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerO.getBackground().setColorFilter(getActivity().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);

            } catch (NullPointerException e) {
            }
        } else {
            spinnerT.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
            btnC.setBackground(getResources().getDrawable(resourceIdBG));
            btnD.setBackground(getResources().getDrawable(resourceIdBG));

            btnE.setBackground(getResources().getDrawable(resourceIdBG));
            btnG.setBackground(getResources().getDrawable(resourceIdTabButtons));
            try {

                scrollView.setBackground(getResources().getDrawable(resourceIdBG));
                spinnerY.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerV.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerW.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerX.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerY3.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerA.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerZ2.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                listSpinner.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerB.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);

            } catch (NullPointerException e) {
            }

            try {
                scrollView.setBackground(getResources().getDrawable(resourceIdBG));
                spinnerI.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerH.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                btnF.setBackground(getResources().getDrawable(resourceIdTabButtons));

            } catch (NullPointerException e) {
            }

            try {
                scrollView.setBackground(getResources().getDrawable(resourceIdBG));
                spinnerJ.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerK.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerL.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerM.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerN.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
                spinnerO.getBackground().setColorFilter(getResources().getColor(mainColor), PorterDuff.Mode.SRC_ATOP);
            } catch (NullPointerException e) {
            }

        }
    }

    /**
     * Shows a dialog with the field description and, for each value, its name and hex value. The
     * currently matched value is marked with "<-".
     */
    void showFieldInfo(CodingField field) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        StringBuilder message = new StringBuilder(field.description + "\n\nOptionen\n\n");
        for (int i = 0; i < field.values.size(); i++) {
            message.append(field.values.get(i).valueName + " " + field.values.get(i).hexValue);
            if (field.values.get(i).matched)
                message.append(" <-");
            message.append("\n");
        }

        dialog.setTitle(getString(R.string.codingFunction) + " Info");
        dialog.setMessage(message.toString());
        dialog.setNeutralButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tick boxes of the first-run dialog, and the preference key that records acceptance.
     */
    CheckBox firstRunCheck, ackCheck;
    String KEY_CODING_ACCEPTED = "CodingAccepted";

    /**
     * Non-cancellable dialog: OK stays hidden and disabled until the acknowledgement box is
     * ticked. Closing it without ticking the first box leaves acceptance false, so onResume shows
     * it again.
     */
    public void showFirstRunDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.about_dialog, null);
        firstRunCheck = mView.findViewById(R.id.firstRunCheck_check);
        ackCheck = mView.findViewById(R.id.firstRunCheck_ackCheck);
        final Button btn = mView.findViewById(R.id.ok_button);
        dialog.setView(mView);
        dialog.setCancelable(false);
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);
        firstRunCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written at once on every change, so unticking it again also
                // resets acceptance.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(KEY_CODING_ACCEPTED, isChecked).apply();
            }
        });

        ackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn.setEnabled(true);
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setEnabled(false);
                    btn.setVisibility(View.INVISIBLE);
                }

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView about = mView.findViewById(R.id.textViewAbout);
        about.setText(getResources().getString(R.string.coding_info1) + "\n" + getResources().getString(R.string.coding_info2));
        dialog.setTitle(getResources().getString(R.string.coding_info0));

        dialog.show();
    }

    /**
     * Applies one base size from DimensionUtil to labels and texts. textE and textF get the base
     * minus 2, and buttons get the base minus 8: a base of 18 gives 16 and 10.
     */
    void updateTextSizes() {
        int textSize = DimensionUtil.getTextSizeSp(getResources());
        int textSizeSmaller = textSize - 2;
        int textSizeSmall = textSize - 8;

        setTextSizeSp(labelN, textSize);
        setTextSizeSp(labelM, textSize);
        setTextSizeSp(identityText, textSize);
        setTextSizeSp(resultText, textSize);
        setTextSizeSp(identityText, textSize);
        setTextSizeSp(dspResultText, textSize);

        setTextSizeSp(labelM, textSize);
        setTextSizeSp(labelM, textSize);

        setTextSizeSp(textL, textSize);
        setTextSizeSp(textC, textSize);
        setTextSizeSp(textD, textSize);
        setTextSizeSp(textF, textSizeSmaller);
        setTextSizeSp(textE, textSizeSmaller);
        setTextSizeSp(textG, textSize);
        setTextSizeSp(percentEdit, textSize);

        setTextSizeSp(textH, textSize);
        setTextSizeSp(textI, textSize);
        setTextSizeSp(textJ, textSize);
        setTextSizeSp(textM, textSize);
        setTextSizeSp(textK, textSize);
        setTextSizeSp(textN, textSize);
        setTextSizeSp(textO, textSize);
        setTextSizeSp(textP, textSize);
        setTextSizeSp(textQ, textSize);
        setTextSizeSp(textR, textSize);
        setTextSizeSp(textS, textSize);

        setTextSizeSp(identityText, textSize);
        setTextSizeSp(pdcResultText, textSize);
        setTextSizeSp(textT, textSize);
        setTextSizeSp(textU, textSize);

        // Buttons are always bound in onCreateView, so they are sized without a null check. A
        // float setTextSize is in sp.
        btnC.setTextSize(textSizeSmall);
        btnD.setTextSize(textSizeSmall);
        btnG.setTextSize(textSizeSmall);
        btnE.setTextSize(textSizeSmall);
    }

    /**
     * Builds one coding field row: the description label and a spinner listing the field's value
     * names. The spinner starts on the first matched value. Tapping the label opens showFieldInfo.
     */
    void addFieldRow(TableRow row0, CodingField cf) {

        TextView tv0 = new TextView(getContext());
        Spinner spinner2 = new Spinner(getContext());

        String tag0 = cf.description;
        // Tags combine a prefix with the description, so a field's label and spinner can be found
        // by tag.
        tv0.setTag("text" + tag0);
        spinner2.setTag("spinner" + tag0);

        tv0.setText(tag0);

        tv0.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<>(
                getActivity(), android.R.layout.select_dialog_item);
        for (int j = 0; j < cf.values.size(); j++) {
            spinnerArrayAdapter2.add(cf.values.get(j).valueName);
        }
        spinnerArrayAdapter2.setDropDownViewResource(R.layout.select_dialog_item);
        spinner2.setAdapter(spinnerArrayAdapter2);
        Log.i("FSW", cf.description);

        // Only the first matched value is selected. With no match, the spinner stays at position
        // 0.
        for (int j = 0; j < cf.values.size(); j++) {
            if (cf.values.get(j).matched) {
                Log.i("PSW isset", cf.values.get(j).valueName);
                spinner2.setSelection(j);
                break;
            }
        }

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one value matched: the chosen position becomes true and every
                // other becomes false. With three values and position 2 chosen, matched becomes
                // false, false, true.
                for (int k = 0; k < cf.values.size(); k++) {
                    if (k == position) {
                        cf.values.get(position).matched = true;
                    } else {
                        cf.values.get(k).matched = false;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFieldInfo(cf);
            }
        });

        row0.addView(tv0);
        row0.addView(spinner2);
    }

    /**
     * Fills listSpinner with one disabled CheckableItem per label of the listSpinner array, shown
     * through SettingsAdapter. The resources come from MainActivity, while the context parameter
     * goes only to the adapter.
     */
    public void populateListSpinner(Context context) {
        String[] labels = MainActivity.resources.getStringArray(R.array.listSpinner);
        ArrayList<CheckableItem> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            CheckableItem item = new CheckableItem();
            item.setName(labels[i]);
            item.setEnabled(false);
            items.add(item);

        }

        SettingsAdapter spinnerAdapter = new SettingsAdapter(context, 0, items);
        listSpinner.setAdapter(spinnerAdapter);
    }


    /**
     * Binds the DSP layout. spinnerH sets optionOn, and spinnerI stores the chosen display text in
     * selectedValue. Read, write, restore, clear and send buttons are wired to dspCoding, and
     * write stays hidden until the receiver accepts a ready frame.
     */
    void bindDspViews(View v) {

        btnF = v.findViewById(R.id.button4);
        spinnerH = v.findViewById(R.id.dsp_spinner_H);
        spinnerI = v.findViewById(R.id.dsp_spinner_I);
        textN = v.findViewById(R.id.coding_text_N);
        textO = v.findViewById(R.id.text_coding_pdc_O);
        // The spinnerI labels, whose chosen text is stored as the selected value and compared by
        // restoreDspSettings.
        String[] fonts = {"MID Basis",
                "MID Basis + Font MID",
                "Bordmonitor",
                "Bordmonitor + Font MID",
                "Front MID",
                "Front MID + Font MID"
        };

        ArrayAdapter<CharSequence> arrayAdapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.coding_DSC_unit_choice, R.layout.spinner_item);
        arrayAdapter3.setDropDownViewResource(R.layout.select_dialog_item);

        scrollView = v.findViewById(R.id.scrollViewGear);

        spinnerH.setAdapter(arrayAdapter3);

        ArrayAdapter<String> displayOptions = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, fonts);
        displayOptions.setDropDownViewResource(R.layout.select_dialog_item);
        spinnerI.setAdapter(displayOptions);


        spinnerH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dspCoding.optionOn = position != 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerI.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dspCoding.selectedValue = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        identityText = v.findViewById(R.id.identity_text_gear);
        dspResultText = v.findViewById(R.id.tv_codingState_dsp);
        bindDspRows(v);
        // row visibility

        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch state is handed over before each read. A read starts only in mode 1
                // or 2, which identification sets. Any other mode only shows the selection prompt.
                dspCoding.setDirectMode(codingSwitch.isChecked());
                if (DspCoding.mode == 1 || DspCoding.mode == 2)
                    dspCoding.startSend();
                else {
                    dspCoding.showToast(getString(R.string.skala_select));
                }
            }
        });

        btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dspCoding.startWriteThread();
            }
        });

        btnE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dspCoding.showSendDialog();
            }
        });

        // Long press clears the saved file instead of opening the send dialog. Returning true
        // consumes the press.
        btnE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dspCoding.clearSavedFile();

                return true;
            }
        });

        // Sends the coding for the current static mode on a new thread, off the UI thread.
        btnF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendCoding runs on a new thread, off the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dspCoding.sendCoding(DspCoding.mode);
                    }
                });
                thread.start();
            }
        });
        // Hidden and disabled until a DSP ready frame calls showDspButtons.
        btnD.setVisibility(View.GONE);
        btnD.setEnabled(false);
    }
}
