/*
 * Shows and adjusts left and right height values. onResume registers obdReceiver for two broadcast
 * actions and broadcasts a page-change command, and onPause undoes both. Incoming OBD offsets fill
 * the live left and right values, and also the start values until the screen is initialized; the
 * other action enables or disables the controls and shows or hides icons. Buttons, swipes on the
 * image and edit dialogs compute new targets from the text views plus or minus the step field,
 * pass them to IbusCommandHandler.sendRawCommand and flash a direction image. The text views are
 * the shared state: every later command parses their current text.
 */
package app.sysalia;

import strings.StringDecoder;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.MainTabsFragment;
import com.e39.ak.e39ibus.app.R;

import toast.CustomToast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SysaLiaFragment extends Fragment implements  View.OnClickListener {
    TextView startLabel;
    TextView startLeftValue;
    TextView startRightValue;
    TextView speedLabel;
    TextView combinedLabel;
    TextView leftValue;
    TextView rightValue;
    EditText stepInput;
    TextView hintView;
    Button bothUpButton;
    Button bothDownButton;
    Button leftUpButton;
    Button leftDownButton;
    Button rightUpButton;
    Button rightDownButton;
    ImageView heightImage;
    TextView rpmLabel;
    ImageView speedIcon;
    ImageView rpmIcon;
    boolean warningShown = false;
    int lastSpeed = -1;
    int lastRpm = -1;
    /**
     * Set by the confirm dialog's yes button and never cleared in this class; once it is set,
     * onClick clears initialized after each click it handles, so the next click asks for
     * confirmation again.
     */
    boolean resetRequested = false;
    /**
     * False until start values come from the start_height_label or start_right_value edit dialog
     * or from the first OBD offset broadcast. While it is false, every click routed to onClick
     * only opens the confirm dialog.
     */
    boolean initialized;
    SharedPreferences prefs;
    /**
     * Y of the previous move event on the height image, or -1 when the last event was not a move.
     */
    float lastTouchY = -1;
    /**
     * Latch so one swipe sends at most one command; ACTION_UP clears it.
     */
    boolean adjusting = false;
    CustomToast heightBridge;
    boolean obdReceived = false;

    /**
     * Builds an endless horizontal slide from half the view's width to the right of its place to
     * half its width to the left, 3000 ms per pass, speeding up within each pass. The result is
     * used on speedIcon.
     */
    private Animation createWobbleAnimation() {
        Animation wobbleAnimation =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, -0.5f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);

        wobbleAnimation.setDuration(3000);
        wobbleAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        wobbleAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
        return wobbleAnimation;
    }

    /**
     * Broadcasts a page-change command to a receiver outside this class; onPause calls this to
     * undo the page that openEhcPage selects in onResume.
     */
    void returnToIbusApp() {
        Intent obdRequestIntent = new Intent("de.example.bmw_deep_obd.Action.Command");
        obdRequestIntent.putExtra("action", "new_page:I-BUS_App");
        getActivity().sendBroadcast(obdRequestIntent);
    }

    void openEhcPage() {
        Intent obdRequestIntent = new Intent("de.example.bmw_deep_obd.Action.Command");
        obdRequestIntent.putExtra("action", "new_page:EHC");
        getActivity().sendBroadcast(obdRequestIntent);
    }

    /**
     * Must run before bindViews, which registers listeners on these buttons.
     */
    public void bindButtons(View view) {
        bothUpButton = view.findViewById(R.id.uphl_to_uphr);
        bothDownButton = view.findViewById(R.id.dnhl_to_dnhr);
        leftUpButton = view.findViewById(R.id.uphl);
        leftDownButton = view.findViewById(R.id.dnhl);
        rightUpButton = view.findViewById(R.id.uphr);
        rightDownButton = view.findViewById(R.id.dnhr);
    }

    /**
     * Needs heightImage to be assigned already, because this method attaches long-click and touch
     * listeners to it; onCreateView does the lookup first.
     */
    void bindViews(View view) {
        startLabel = view.findViewById(R.id.start_height_label);
        startLeftValue = view.findViewById(R.id.start_left_value);
        startRightValue = view.findViewById(R.id.start_right_value);
        combinedLabel = view.findViewById(R.id.combined_height_label);
        leftValue = view.findViewById(R.id.left_value);
        rightValue = view.findViewById(R.id.right_value);
        stepInput = view.findViewById(R.id.int_step);
        hintView = view.findViewById(R.id.init_hint);
        rpmLabel = view.findViewById(R.id.rpm_label);
        speedLabel = view.findViewById(R.id.speed_label);
        speedIcon = view.findViewById(R.id.speed_icon);
        rpmIcon = view.findViewById(R.id.rpm_icon);

        // startLabel gets both a click listener, routed to onClick, and a long click that offers a
        // reset to the start values; combinedLabel and heightImage get the same long click.
        startLabel.setOnClickListener(this);
        startLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showResetDialog();
                return true;
            }
        });
        combinedLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showResetDialog();
                return true;
            }
        });
        heightImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showResetDialog();
                return true;
            }
        });
        // swiping up or down on the image raises or lowers both sides by one step
        heightImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only mid-swipe, with lastTouchY set by an earlier move event, and with a
                // step entered. Unlike onClick it does not check initialized. A move of more than
                // 20 px up since the last move event raises both sides by the step, and more than
                // 20 px down lowers them. Example: last y 300, now y 275, so 300 > 295 and both
                // sides go up. leftValue and rightValue must hold integers here, or parseInt
                // throws.
                if (lastTouchY != -1 && stepInput.getText().length() > 0) {
                    if (lastTouchY > event.getY() + 20) {
                        if (!adjusting) {
                            IbusCommandHandler.sendRawCommand(true, Integer.parseInt(leftValue.getText().toString()) + Integer.parseInt(stepInput.getText().toString()), Integer.parseInt(rightValue.getText().toString()) + Integer.parseInt(stepInput.getText().toString()));
                            showDirectionImage(true, true, true);
                            adjusting = true;
                        }
                    } else if (event.getY() > lastTouchY + 20) {
                        if (!adjusting) {
                            IbusCommandHandler.sendRawCommand(false, Integer.parseInt(leftValue.getText().toString()) - Integer.parseInt(stepInput.getText().toString()), Integer.parseInt(rightValue.getText().toString()) - Integer.parseInt(stepInput.getText().toString()));
                            showDirectionImage(false, true, true);
                            adjusting = true;
                        }
                    }
                }
                // Any event other than a move resets lastTouchY to -1, so a new gesture needs two
                // move events before it can send anything.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    adjusting = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    lastTouchY = event.getY();
                else
                    lastTouchY = -1;
                // Returning true claims every event, so the rest of the gesture keeps arriving
                // here.
                return true;
            }
        });
        startLeftValue.setOnClickListener(this);
        startRightValue.setOnClickListener(this);
        combinedLabel.setOnClickListener(this);
        leftValue.setOnClickListener(this);
        rightValue.setOnClickListener(this);
        bothUpButton.setOnClickListener(this);
        bothDownButton.setOnClickListener(this);
        leftUpButton.setOnClickListener(this);
        leftDownButton.setOnClickListener(this);
        rightUpButton.setOnClickListener(this);
        rightDownButton.setOnClickListener(this);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(R.id.start_height_label);
            }
        });
        // Step is limited to 1..50; the button handlers below ignore a click while the field is
        // empty.
        stepInput.setFilters(new InputFilter[]{new MinMaxInputFilter("1", "50", getContext())});
        stepInput.setTextSize(startLeftValue.getTextSize());
    }

    @Override
    public void onClick(View view) {
        // Before initialization any routed click, buttons included, only opens the confirm dialog.
        if (!initialized)
            showConfirmDialog();
        else {
            // The six direction buttons need a step; label and value taps still reach their edit
            // dialogs when the step is empty.
            if (stepInput.getText().length() == 0 && (view == bothUpButton || view == bothDownButton || view == leftUpButton || view == leftDownButton || view == rightUpButton || view == rightDownButton))
                return;
            // Each button sends the new target for the side or sides it moves and the current
            // value for the other; the first argument is true for up. Example: left 120, right
            // 118, step 5, uphl sends (true, 125, 118). leftValue and rightValue keep their text
            // here; only the edit dialog and the OBD receiver change it.
            switch (view.getId()) {
                case R.id.uphl:
                    IbusCommandHandler.sendRawCommand(true, Integer.parseInt(leftValue.getText().toString()) + Integer.parseInt(stepInput.getText().toString()), Integer.parseInt(rightValue.getText().toString()));
                    showDirectionImage(true, true, false);
                    break;
                case R.id.dnhl:
                    IbusCommandHandler.sendRawCommand(false, Integer.parseInt(leftValue.getText().toString()) - Integer.parseInt(stepInput.getText().toString()), Integer.parseInt(rightValue.getText().toString()));
                    showDirectionImage(false, true, false);

                    break;

                case R.id.uphr:
                    IbusCommandHandler.sendRawCommand(true, Integer.parseInt(leftValue.getText().toString()), Integer.parseInt(rightValue.getText().toString()) + Integer.parseInt(stepInput.getText().toString()));
                    showDirectionImage(true, false, true);
                    break;

                case R.id.dnhr:
                    IbusCommandHandler.sendRawCommand(false, Integer.parseInt(leftValue.getText().toString()), Integer.parseInt(rightValue.getText().toString()) - Integer.parseInt(stepInput.getText().toString()));
                    showDirectionImage(false, false, true);
                    break;

                case R.id.uphl_to_uphr:
                    IbusCommandHandler.sendRawCommand(true, Integer.parseInt(leftValue.getText().toString()) + Integer.parseInt(stepInput.getText().toString()), Integer.parseInt(rightValue.getText().toString()) + Integer.parseInt(stepInput.getText().toString()));
                    showDirectionImage(true, true, true);
                    break;

                case R.id.dnhl_to_dnhr:
                    IbusCommandHandler.sendRawCommand(false, Integer.parseInt(leftValue.getText().toString()) - Integer.parseInt(stepInput.getText().toString()), Integer.parseInt(rightValue.getText().toString()) - Integer.parseInt(stepInput.getText().toString()));
                    showDirectionImage(false, true, true);
                    break;
                // Taps on start or live labels and values open the edit dialog for that view's id.
                case R.id.start_left_value:
                case R.id.start_right_value:
                case R.id.start_height_label:
                case R.id.combined_height_label:
                case R.id.left_value:
                case R.id.right_value:
                    showEditDialog(view.getId());
                    break;
            }
            if (resetRequested)
                initialized = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up before bindButtons and bindViews because bindViews registers listeners on it.
        View v = inflater.inflate(R.layout.height_control, container, false);
        heightImage = v.findViewById(R.id.height_image);
        bindButtons(v);
        bindViews(v);
        heightBridge = new CustomToast(getActivity());
        // speedIcon and speedLabel start hidden until the second broadcast action reports a
        // non-zero first extra.
        speedIcon.setVisibility(View.GONE);
        speedLabel.setVisibility(View.GONE);
        speedIcon.clearAnimation();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so obdReceiver only gets broadcasts while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(obdReceiver);
        returnToIbusApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.e39.ak.e39ibus.app.DEEP_OBD_OBD_DATA");
        // The second action name comes from StringDecoder; obdReceiver compares incoming actions
        // against the same decoded value.
        intentFilter.addAction(StringDecoder.decode(-13778413849683L));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(obdReceiver, intentFilter);
        openEhcPage();
        // prefs is loaded before showWarningDialog because its checkbox listener writes to it; the
        // warning shows by default until that preference is stored as false.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean("showSysaLiaWarning", true))
            showWarningDialog();
    }

    public void showWarningDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = (View) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_checkboxes, null);
        CheckBox checkBox1 = (CheckBox) dialogView.findViewById(R.id.checkBox);
        CheckBox checkBox2 = (CheckBox) dialogView.findViewById(R.id.checkBox2);
        final Button okButton = dialogView.findViewById(R.id.ok);
        dialog.setView(dialogView);
        // Not cancelable, so the OK button is the only way to close it, and that button stays
        // hidden and disabled until the second checkbox is ticked.
        dialog.setCancelable(false);
        okButton.setEnabled(false);
        okButton.setVisibility(View.INVISIBLE);

        ((TextView)dialogView.findViewById(R.id.warning_text)).setText(getResources().getString(R.string.warning_text_height));

        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking the first checkbox stores false so later resumes skip the warning;
                // unticking it stores true again.
                prefs.edit().putBoolean("showSysaLiaWarning", !b).apply();
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean change) {
                if (change) {
                    okButton.setEnabled(true);
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setEnabled(false);
                    okButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.warning));
        dialog.show();
    }
    /**
     * Yes marks a reset and opens the start-value editor, whose confirm sets initialized; cancel
     * leaves this screen by replacing the container's fragment with MainTabsFragment.
     */
    void showConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.warning));
        alert.setMessage(getResources().getString(R.string.confirm_initialize));
        alert.setPositiveButton(this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                resetRequested = true;
                showEditDialog(R.id.start_height_label);
            }
        });
        alert.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Guards against the fragment having been detached while the dialog was open.
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainTabsFragment()).commit();
            }
        });
        alert.show();
    }

    void showResetDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Höhe zurücksetzen");
        alert.setMessage("Soll die Höhe auf die Startwerte zurückgesetzt werden?");
        alert.setPositiveButton(this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                int startLeft = Integer.parseInt(startLeftValue.getText().toString());
                int startRight = Integer.parseInt(startRightValue.getText().toString());
                // Only the left side sets the direction: a current left at or below the start left
                // counts as up. Example: left 120, start 130 gives true.
                boolean dir = Integer.parseInt(leftValue.getText().toString()) <= startLeft;
                // Only the command is sent; leftValue and rightValue keep their text until an edit
                // or an OBD broadcast changes it.
                IbusCommandHandler.sendRawCommand(dir, startLeft, startRight);
                showDirectionImage(dir, true, true);
            }
        });
        alert.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * targetId picks which values the dialog edits: start_height_label and combined_height_label
     * show both L and R fields, and the other four ids show one. Both EditTexts are built either
     * way; the positive handler reads only the field shown for that id.
     */
    void showEditDialog(final int targetId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle("Neue Höhe setzen");
        LinearLayout editLayout = new LinearLayout(getActivity());
        editLayout.setGravity(Gravity.CENTER);
        editLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView textLeft = new TextView(getActivity());
        textLeft.setText("L:");
        TextView textRight = new TextView(getActivity());
        textRight.setText("R:");

        final EditText leftEdit = new EditText(getActivity());
        leftEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // MinMaxInputFilter holds typed entries to 0..255, matching the range the OBD receiver
        // produces.
        leftEdit.setFilters(new InputFilter[]{new MinMaxInputFilter("0", "255", getContext())});

        final EditText rightEdit = new EditText(getActivity());
        rightEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rightEdit.setFilters(new InputFilter[]{new MinMaxInputFilter("0", "255", getContext())});
        switch (targetId) {
            case R.id.start_height_label:
                alert.setMessage(startLabel.getText());
                leftEdit.setText(startLeftValue.getText());
                rightEdit.setText(startRightValue.getText());
                editLayout.addView(textLeft);
                editLayout.addView(leftEdit);
                editLayout.addView(textRight);
                editLayout.addView(rightEdit);
                break;
            case R.id.start_left_value:
                alert.setMessage(startLabel.getText());
                leftEdit.setText(startLeftValue.getText());
                editLayout.addView(textLeft);
                editLayout.addView(leftEdit);
                break;
            case R.id.start_right_value:
                alert.setMessage(startLabel.getText());
                rightEdit.setText(startRightValue.getText());
                editLayout.addView(textRight);
                editLayout.addView(rightEdit);
                break;
            case R.id.combined_height_label:
                alert.setMessage(combinedLabel.getText());
                leftEdit.setText(leftValue.getText());
                rightEdit.setText(rightValue.getText());
                editLayout.addView(textLeft);
                editLayout.addView(leftEdit);
                editLayout.addView(textRight);
                editLayout.addView(rightEdit);
                break;
            case R.id.left_value:
                alert.setMessage(combinedLabel.getText());
                leftEdit.setText(leftValue.getText());
                editLayout.addView(textLeft);
                editLayout.addView(leftEdit);
                break;
            case R.id.right_value:
                alert.setMessage(combinedLabel.getText());
                rightEdit.setText(rightValue.getText());
                editLayout.addView(textRight);
                editLayout.addView(rightEdit);
                break;
        }
        alert.setView(editLayout);
        alert.setPositiveButton(this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Start-value cases update the start fields and, while not initialized, copy the
                // entry into the live values too. start_height_label and start_right_value then
                // set initialized and hide the hint; start_left_value does not.
                switch (targetId) {
                    case R.id.start_height_label:
                        startLeftValue.setText(leftEdit.getText());
                        startRightValue.setText(rightEdit.getText());
                        if (!initialized) {
                            leftValue.setText(leftEdit.getText());
                            rightValue.setText(rightEdit.getText());
                            initialized = true;
                            hintView.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.start_left_value:
                        startLeftValue.setText(leftEdit.getText());
                        if (!initialized) {
                            leftValue.setText(leftEdit.getText());
                        }
                        break;
                    case R.id.start_right_value:
                        startRightValue.setText(rightEdit.getText());
                        if (!initialized) {
                            rightValue.setText(rightEdit.getText());
                            initialized = true;
                            hintView.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.combined_height_label:
                        // Live-value cases pick the direction by comparing the old text with the
                        // entry before overwriting it. Example: left 120 edited to 110 gives 120
                        // <= 110, false, so down. For combined_height_label only the left side
                        // decides the direction. The entry must not be empty, or parseInt throws.
                        boolean dirBoth = Integer.parseInt(leftValue.getText().toString()) <= Integer.parseInt(leftEdit.getText().toString());
                        leftValue.setText(leftEdit.getText());
                        rightValue.setText(rightEdit.getText());
                        // The view text is set before sending, so the display shows the target
                        // right away.
                        IbusCommandHandler.sendRawCommand(dirBoth, Integer.parseInt(leftEdit.getText().toString()), Integer.parseInt(rightEdit.getText().toString()));
                        showDirectionImage(dirBoth, true, true);
                        break;
                    case R.id.left_value:
                        boolean dirLeft = Integer.parseInt(leftValue.getText().toString()) <= Integer.parseInt(leftEdit.getText().toString());
                        leftValue.setText(leftEdit.getText());
                        IbusCommandHandler.sendRawCommand(dirLeft, Integer.parseInt(leftEdit.getText().toString()), Integer.parseInt(rightValue.getText().toString()));
                        showDirectionImage(dirLeft, true, false);
                        break;
                    case R.id.right_value:
                        boolean dirRight = Integer.parseInt(rightValue.getText().toString()) <= Integer.parseInt(rightEdit.getText().toString());
                        rightValue.setText(rightEdit.getText());
                        IbusCommandHandler.sendRawCommand(dirRight, Integer.parseInt(leftValue.getText().toString()), Integer.parseInt(rightEdit.getText().toString()));
                        showDirectionImage(dirRight, false, true);
                        break;
                }
            }
        });
        alert.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Handles both registered actions in one pass; each branch checks its own action and needs its
     * extras present before reading them.
     */
    BroadcastReceiver obdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.e39.ak.e39ibus.app.DEEP_OBD_OBD_DATA")) {
                if (intent.hasExtra("OBD_OFFSET_HL") && intent.hasExtra("OBD_OFFSET_HR")) {
                    // parseByte takes -128..127, and the mask maps negatives to 128..255. Example:
                    // "-1" becomes 255 and "100" stays 100.
                    int hl = (Byte.parseByte(intent.getStringExtra("OBD_OFFSET_HL").trim())) & 0xFF;
                    int hr = (Byte.parseByte(intent.getStringExtra("OBD_OFFSET_HR").trim())) & 0xFF;
                    try {
                        obdReceived = true;
                        // initialize once with OBD values if not initialized
                        if (!initialized) {
                            startLeftValue.setText(String.valueOf(hl));
                            startRightValue.setText(String.valueOf(hr));

                            initialized = true;
                            hintView.setVisibility(View.GONE);
                        }

                        // always update live values from OBD
                        leftValue.setText(String.valueOf(hl));
                        rightValue.setText(String.valueOf(hr));

                        // Logs the raw extra strings, not the masked values.
                        Log.i("SysaLia", "OBD EHC OFFSET L: " + intent.getStringExtra("OBD_OFFSET_HL").trim() + " R: " + intent.getStringExtra("OBD_OFFSET_HR").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (intent.getAction().equals(StringDecoder.decode(-13778413849683L))) {
                // Both extras are parsed as integers. The buttons, live values, step and image are
                // enabled only when the first extra is 0 and the second is above 0. Example: (0,
                // 3) enables, while (5, 3) or (0, 0) disables.
                if (intent.hasExtra(StringDecoder.decode(-16565847624787L)) && intent.hasExtra(StringDecoder.decode(-16746236251219L))) {
                    if (Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-16565847624787L))) == 0 && Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-16746236251219L))) > 0)
                        setControlsEnabled(true);
                    else  setControlsEnabled(false);

                    // A non-zero first extra shows speedIcon and speedLabel with a new wobble
                    // animation; zero hides them and stops it.
                    if (Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-16565847624787L))) == 0) {
                        speedIcon.setVisibility(View.GONE);
                        speedLabel.setVisibility(View.GONE);
                        speedIcon.clearAnimation();
                    } else {
                        speedIcon.setVisibility(View.VISIBLE);
                        speedLabel.setVisibility(View.VISIBLE);
                        speedIcon.setAnimation(createWobbleAnimation());
                    }
                    // rpmIcon and rpmLabel show only while the second extra is 0 or below.
                    if (Integer.parseInt(intent.getStringExtra(StringDecoder.decode(-16746236251219L))) > 0) {
                        rpmIcon.setVisibility(View.GONE);
                        rpmLabel.setVisibility(View.GONE);
                    } else {
                        rpmIcon.setVisibility(View.VISIBLE);
                        rpmLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * startLabel and the start value views are not touched here, so start values stay editable
     * while the live controls are off.
     */
    void setControlsEnabled(boolean enabled) {
        bothUpButton.setEnabled(enabled);
        bothDownButton.setEnabled(enabled);
        leftUpButton.setEnabled(enabled);
        leftDownButton.setEnabled(enabled);
        rightUpButton.setEnabled(enabled);
        rightDownButton.setEnabled(enabled);
        combinedLabel.setEnabled(enabled);
        leftValue.setEnabled(enabled);
        rightValue.setEnabled(enabled);
        stepInput.setEnabled(enabled);
        heightImage.setEnabled(enabled);
    }
    /**
     * Left-only and right-only requests pick the single-side images; any other combination,
     * including both flags false, shows the both-sides image.
     */
    public void showDirectionImage(boolean direction, boolean left, boolean right) {
        if (left && !right)
            if (direction)
                heightImage.setImageResource(R.drawable.h_left_up);
            else heightImage.setImageResource(R.drawable.h_left_down);
        else if (!left && right)
            if (direction)
                heightImage.setImageResource(R.drawable.h_right_up);
            else heightImage.setImageResource(R.drawable.h_right_down);
        else if (direction)
            heightImage.setImageResource(R.drawable.h_both_up);
        else heightImage.setImageResource(R.drawable.h_both_down);
        // After 1000 ms the posted runnable restores the neutral image. new Handler() binds to the
        // calling thread's looper, so callers must be on a looper thread. Each call posts its own
        // runnable, so an earlier reset can cut short a later image.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                heightImage.setImageResource(R.drawable.h_both_stab);
            }
        }, 1000);
    }
}
