/*
 * Shows up to eight service reminder rows on a dashboard page, each marked by a month/year due
 * date, a remaining distance, or both, and lets the user edit them through dialogs. onCreateView
 * inflates the layout, gathers the per-row views into four parallel arrays and colors each row
 * from values in the default SharedPreferences, keyed by the resource entry name of the row's date
 * label. showServiceDialog writes those same keys as the user changes checkboxes and pickers, and
 * its apply button recomputes that row's look from them. showRenameDialog stores a per-row display
 * name, and scaleViews resizes every text and icon in the inflated tree from a base size supplied
 * by DimensionUtil.
 */
package app.dashboard2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.DimensionUtil;

import com.e39.ak.e39ibus.app.R;

import java.util.Calendar;
import java.util.Objects;

/**
 * Fragment whose views, arrays and preference handle are set in onCreateView; the dialog methods
 * read those fields, so they only work after the view has been created.
 */
public class ServiceFragment extends Fragment {

    String alertPrefix = "Next Alert ";
    /**
     * Key prefixes joined with a row's entry name, so "DateOption " plus the name stores whether
     * the date is shown and "KMOption " plus the name whether the distance is shown.
     */
    String dateOptionPrefix = "DateOption ";
    String kmOptionPrefix = "KMOption ";

    /**
     * Per-row widgets filled by findViewById; the numbered field names do not follow the layout
     * ids in order, see how the arrays are assembled below.
     */
    TextView dateOne;
    TextView dateTwo;
    TextView dateThree;
    TextView dateFour;
    TextView dateFive;
    TextView dateSix;
    TextView dateSeven;
    TextView dateEight;

    TextView nameOne;
    TextView nameTwo;
    TextView nameThree;
    TextView nameFour;
    TextView nameFive;
    TextView nameSix;
    TextView nameSeven;
    TextView nameEight;

    TextView statusOne;
    TextView statusTwo;
    TextView statusThree;
    TextView statusFour;
    TextView statusFive;
    TextView statusSix;
    TextView statusSeven;
    TextView statusEight;

    ImageView iconOne;
    ImageView iconTwo;
    ImageView iconThree;
    ImageView iconFour;
    ImageView iconFive;
    ImageView iconSix;
    ImageView iconSeven;
    ImageView iconEight;

    /**
     * Parallel arrays: slot k of each refers to the same dashboard row, which is how the loop and
     * the apply handler reach a row's name, status text and icon from its date label's position.
     */
    TextView[] nameViews;
    TextView[] statusViews;
    TextView[] dateViews;
    ImageView[] iconViews;

    /**
     * Default shared preferences of the hosting activity, holding every per-row setting this
     * fragment reads and writes.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_service_dash, container, false);
        // Everything after inflation runs in one try block, so an exception in any row, such as a
        // non-numeric stored distance, stops the remaining rows from being set up, yet the partly
        // prepared view is still returned.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            dateOne = view.findViewById(R.id.serviceDate1);
            dateTwo = view.findViewById(R.id.serviceDate2);
            dateThree = view.findViewById(R.id.serviceDate3);
            dateFour = view.findViewById(R.id.serviceDate4);
            dateFive = view.findViewById(R.id.serviceDate5);
            dateSix = view.findViewById(R.id.serviceDate6);
            dateSeven = view.findViewById(R.id.serviceDate7);
            dateEight = view.findViewById(R.id.serviceDate8);

            // Assigned out of numeric order so that, once the arrays are built, each slot pairs
            // the serviceName and serviceStatus of the same layout row as the serviceDate in that
            // slot.
            nameOne = view.findViewById(R.id.serviceName1);
            nameSeven = view.findViewById(R.id.serviceName2);
            nameSix = view.findViewById(R.id.serviceName3);
            nameFive = view.findViewById(R.id.serviceName4);
            nameFour = view.findViewById(R.id.serviceName5);
            nameThree = view.findViewById(R.id.serviceName6);
            nameTwo = view.findViewById(R.id.serviceName7);
            nameEight = view.findViewById(R.id.serviceName8);

            statusOne = view.findViewById(R.id.serviceStatus1);
            statusSeven = view.findViewById(R.id.serviceStatus2);
            statusSix = view.findViewById(R.id.serviceStatus3);
            statusFive = view.findViewById(R.id.serviceStatus4);
            statusFour = view.findViewById(R.id.serviceStatus5);
            statusThree = view.findViewById(R.id.serviceStatus6);
            statusTwo = view.findViewById(R.id.serviceStatus7);
            statusEight = view.findViewById(R.id.serviceStatus8);

            iconOne = view.findViewById(R.id.servicecheck);
            iconSeven = view.findViewById(R.id.servicecheck1);
            iconSix = view.findViewById(R.id.servicecheck2);
            iconFive = view.findViewById(R.id.servicecheck3);
            iconFour = view.findViewById(R.id.servicecheck4);
            iconThree = view.findViewById(R.id.servicecheck5);
            iconTwo = view.findViewById(R.id.servicecheck6);
            iconEight = view.findViewById(R.id.servicecheck7);


            // In every array, slots 0 to 7 hold layout rows 1, 7, 6, 5, 4, 3, 2, 8; icons use
            // servicecheck for row 1 and servicecheckN-1 for row N. For example, slot 1 holds
            // serviceDate7, serviceName7, serviceStatus7 and servicecheck6.
            iconViews = new ImageView[]{iconOne, iconTwo, iconThree, iconFour, iconFive, iconSix, iconSeven, iconEight};
            statusViews = new TextView[]{statusOne, statusTwo, statusThree, statusFour, statusFive, statusSix, statusSeven, statusEight};
            nameViews = new TextView[]{nameOne, nameTwo, nameThree, nameFour, nameFive, nameSix, nameSeven, nameEight};
            dateViews = new TextView[]{dateOne, dateSeven, dateSix, dateFive, dateFour, dateThree, dateTwo, dateEight};


            int index = 0;
            for (final TextView label : dateViews) {
                final int position = index;
                // The label's resource entry name, such as serviceDate1, is the row key prefix or
                // suffix for every preference read below.
                String name = getResources().getResourceEntryName(label.getId());

                // Stays true unless the date branch marks the row overdue, so the distance branch
                // will not overwrite an overdue label color with the current color.
                boolean nodate = true;

                //DATE OPTION
                if (prefs.getBoolean(dateOptionPrefix + name, true)) {
                    // The date is stored as month/year with a 1-based month; with nothing stored
                    // the label shows ---, which has no slash and skips the check. Here the date
                    // option counts as on when never written, while the dialog treats a missing
                    // key as off.
                    String dateFromConfig = prefs.getString(name + "Date", "---");
                    label.setText(dateFromConfig);
                    if (dateFromConfig.contains("/")) {
                        Calendar cal = Calendar.getInstance();
                        int monthNow = cal.get(Calendar.MONTH);
                        // Calendar.MONTH is 0-based, so one is added to compare with the stored
                        // 1-based month.
                        monthNow = monthNow + 1;
                        int yearNow = cal.get(Calendar.YEAR);
                        String[] dateParts = dateFromConfig.split("/");

                        // With a stored 5/Y: in month 5 of year Y the row takes the current color,
                        // in month 7 of year Y the inner check turns it overdue, and in any month
                        // of year Y+1 the later-year check below marks it overdue.
                        if (yearNow >= Integer.valueOf(dateParts[1])) {
                            if (monthNow >= Integer.valueOf(dateParts[0])) {
                                System.out.println("index " + position + "id " + iconViews[position].getId());
                                statusViews[position].setVisibility(View.GONE);
                                iconViews[position].setVisibility(View.VISIBLE);
                                // mutate gives this icon its own drawable state, so the tint does
                                // not carry over to other views sharing the same drawable.
                                iconViews[position].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.servicecurrent), PorterDuff.Mode.SRC_IN);
                                label.setTextColor(getResources().getColor(R.color.servicecurrent));
                                if (monthNow > Integer.valueOf(dateParts[0])) {
                                    nodate = false;
                                    label.setTextColor(getResources().getColor(R.color.serviceoverdue));
                                    iconViews[position].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.serviceoverdue), PorterDuff.Mode.SRC_IN);
                                }
                            }
                            // A later year always means overdue, even when the current month
                            // number is smaller than the stored one.
                            if (yearNow > Integer.valueOf(dateParts[1])) {
                                nodate = false;
                                statusViews[position].setVisibility(View.GONE);
                                iconViews[position].setVisibility(View.VISIBLE);
                                iconViews[position].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.serviceoverdue), PorterDuff.Mode.SRC_IN);
                                label.setTextColor(getResources().getColor(R.color.serviceoverdue));
                            }
                        }
                    }

                }


                //KM OPTION
                if (prefs.getBoolean(kmOptionPrefix + name, false)) {
                    // The distance is shown grouped by formatKm and followed by the unit stored
                    // under the SERVICE_UNIT string key, or km when that is unset.
                    String kmValue = formatKm(prefs.getString(name + "KM", "0"));
                    String unit = prefs.getString(getString(R.string.SERVICE_UNIT), "km");
                    String kmStringForLabel = kmValue + " " + unit;
                    // Appends to the date text only when the date option was stored as true, since
                    // this read defaults to false; a row whose date option was never written
                    // therefore shows only the distance, although the date branch above displayed
                    // the date first.
                    if (prefs.getBoolean(dateOptionPrefix + name, false)) {
                        label.setText(label.getText() + ", " + kmStringForLabel);
                    } else {
                        label.setText(kmStringForLabel);

                    }

                    // A remaining distance of 2000 or less marks the row due and 0 or less marks
                    // it overdue, parsed from the raw stored string rather than the formatted one.
                    // For example, stored 1000 gives the current color and stored 0 gives the
                    // overdue color.
                    if (Integer.valueOf(prefs.getString(name + "KM", "0")) <= 2000) {
                        statusViews[position].setVisibility(View.GONE);
                        iconViews[position].setVisibility(View.VISIBLE);
                        iconViews[position].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.servicecurrent), PorterDuff.Mode.SRC_IN);

                        // Keeps an overdue date color in place instead of replacing it with the
                        // current color.
                        if (nodate) {
                            label.setTextColor(getResources().getColor(R.color.servicecurrent));
                        }
                        if (Integer.valueOf(prefs.getString(name + "KM", "0")) <= 0) {
                            label.setTextColor(getResources().getColor(R.color.serviceoverdue));
                            iconViews[position].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.serviceoverdue), PorterDuff.Mode.SRC_IN);
                        }
                    }

                }


                // The display name falls back to the layout's own text when no custom name is
                // stored.
                String dashNameCustom = prefs.getString(name + "_custom_name", nameViews[index].getText().toString());
                nameViews[index].setText(dashNameCustom);

                // Editing handlers are attached only when IbusCommandHandler.isMatchE() returns
                // true; otherwise the rows only display their state.
                if (com.e39.ak.e39ibus.app.IbusCommandHandler.isMatchE()) {
                    // position is captured per row, so each listener reaches its own slot after
                    // the loop has moved on.
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showServiceDialog(label, nameViews[position]);
                        }

                    });

                    nameViews[index].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showRenameDialog(nameViews[position], label);
                            return true;
                        }
                    });
                    // A plain tap on the name opens the editor only while
                    // IbusCommandHandler.isRadioActive() is true, whereas a tap on the date label
                    // opens it without that check.
                    nameViews[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (com.e39.ak.e39ibus.app.IbusCommandHandler.isRadioActive()) {
                                showServiceDialog(label, nameViews[position]);
                            }
                        }
                    });
                }
                index += 1;
            }

            // Resizes all texts and icons of the inflated tree once the rows have been filled.
            applyTextScale(view);

        }catch(
        Exception e)

        {
            e.printStackTrace();
        }

        return view;
    }




    /**
     * Lifecycle hooks only log; the rows are built in onCreateView and are not refreshed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("ServiceInfo", "paused") ;

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("ServiceInfo", "resumed") ;
    }

    /**
     * Offers a text field prefilled with the stored custom name, or the current text when none is
     * stored, using the date label's entry name so it shares the row key read in onCreateView.
     */
    public void showRenameDialog(TextView nameTextView, TextView label){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String name = getResources().getResourceEntryName(label.getId());
        final EditText input = new EditText(getContext());
        builder.setTitle("Edit " + prefs.getString(name + "_custom_name", nameTextView.getText().toString()));
        input.setText(prefs.getString(name + "_custom_name", nameTextView.getText().toString()));
        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Writes only when the entry differs from what the name view shows, so pressing OK
                // without edits stores nothing; an empty entry is stored and shown as an empty
                // name.
                if(!input.getText().toString().equals(nameTextView.getText().toString())) {
                     prefs.edit().putString(name + "_custom_name", input.getText().toString()).apply();
                     nameTextView.setText(input.getText().toString());
                }
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The base size in sp comes from DimensionUtil; the root passed in must be a ViewGroup, since
     * the cast throws otherwise.
     */
    void applyTextScale(View rootView) {
        int titleSize = DimensionUtil.getTextSizeSp(getResources());
        scaleViews((ViewGroup) rootView, titleSize);

    }


    /**
     * Walks the tree depth-first: each child is first tried as a ViewGroup and recursed into, with
     * the ClassCastException from plain views swallowed, then a TextView child gets the sp size
     * and an ImageView child a height of size+3 dp.
     */
    public void scaleViews(ViewGroup v,int size) {
        if (v.getChildCount() == 0)
            return;
        for (int i = 0; i < v.getChildCount(); i++) {
            try {
                scaleViews((ViewGroup) v.getChildAt(i),size);
            } catch (Exception e) {
            }
            if (v.getChildAt(i) instanceof TextView) {
                applyTextSize((TextView) v.getChildAt(i),size);
            }
            if (v.getChildAt(i) instanceof ImageView) {
                ViewGroup.LayoutParams imageViewParams = v.getChildAt(i).getLayoutParams();
                // For example, size 14 gives 17 dp, which dpToPx turns into 51 px on a 480 dpi
                // screen.
                imageViewParams.height = (int) dpToPx(size+3);
                v.getChildAt(i).setLayoutParams(imageViewParams);
            }
        }
    }

    public float dpToPx(float valueInDp) {
        // Standard dp conversion with 160 dpi as the baseline: px = dp * densityDpi / 160.
        float dp = valueInDp * (getActivity().getResources().getDisplayMetrics().densityDpi / 160.0f);
        return dp;
    }

    /**
     * Starts at the picker's current year and month unless the stored text has a slash, then turns
     * the stored 1-based month into the 0-based month DatePicker expects; for example, 5/Y opens
     * at month index 4 of year Y. The day is fixed at 1 and its spinner hidden.
     */
    public void setupDatePicker(DatePicker dp,String date, String name, CheckBox dateCheckBox){
        int year = dp.getYear();
        int month = dp.getMonth()  ;
        if(!date.equals("---") && date.contains("/")){
            String[] dateParts = date.split("/");
            year = Integer.valueOf(dateParts[1]);
            month = Integer.valueOf(dateParts[0]);
            month = month - 1;
        }

        dp.init(year, month, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Stores the choice as month/year with a 1-based month, then ticks the date
                // checkbox, whose listener from showServiceDialog persists the date option when
                // its state changes.
                prefs.edit().putString(name + "Date", Integer.toString(monthOfYear + 1) + "/" + Integer.toString(year)).apply();
                dateCheckBox.setChecked(true);
            }
        });


        //hide day
        int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
        // getIdentifier gives 0 when the platform has no such id and findViewById gives null when
        // this picker layout lacks that child; in both cases the day stays visible.
        if (daySpinnerId != 0){
            View daySpinner = dp.findViewById(daySpinnerId);
            if (daySpinner != null){
                daySpinner.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Changes to the checkboxes and both pickers are written to preferences at once, while the
     * row's look is recomputed only by the apply button. Closing the dialog any other way keeps
     * the saved values but leaves the row as it was until the view is rebuilt.
     */
    public void showServiceDialog(TextView label, TextView nameTextView){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_service, null);
        builder.setTitle(nameTextView.getText());


        final CheckBox kmCheckBox = (CheckBox) dialogView.findViewById(R.id.alertCheckBox2);
        final CheckBox dateCheckBox = (CheckBox) dialogView.findViewById(R.id.alertCheckBox1);
        final DatePicker dp = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        final NumberPicker np = (NumberPicker) dialogView.findViewById(R.id.numberPicker1);

        final String name = getResources().getResourceEntryName(label.getId());

        // A missing key counts as unchecked here.
        if(prefs.getBoolean(dateOptionPrefix + name, false)){
            dateCheckBox.setChecked(true);
        }
        if(prefs.getBoolean(kmOptionPrefix + name, false)){
            kmCheckBox.setChecked(true);
        }



        // Called before the checkbox listeners exist, but the picker callback only fires on user
        // changes, by which time they are attached.
        setupDatePicker(dp, prefs.getString(name + "Date", "---") , name, dateCheckBox);


        // Attached after the initial setChecked calls, so opening the dialog does not rewrite the
        // stored options.
        dateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(dateOptionPrefix + name, isChecked).apply();
            }
        });

        kmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(kmOptionPrefix + name, isChecked).apply();
            }
        });






        // 101 choices from 0 to 100000 in steps of 1000, so a picker index equals the distance
        // divided by 1000.
        final String[] kmValues = new String[101];
        for (int i = 0; i < kmValues.length; i++) {
            kmValues[i] = String.valueOf(i * 1000);
        }


        np.setDisplayedValues(kmValues);
        np.setMinValue(0);
        np.setMaxValue(kmValues.length - 1);
        // Integer division maps the stored distance back to an index; for example, 45000 selects
        // index 45.
        np.setValue(Integer.valueOf(prefs.getString(name + "KM", "0")) / 1000);

        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Stores the displayed string, so distances set here are multiples of 1000, and
                // ticks the distance checkbox.
                prefs.edit().putString(name + "KM", kmValues[newVal]).apply();
                kmCheckBox.setChecked(true);
            }
        });


        builder.setNeutralButton(getString(R.string.applybutton), new DialogInterface.OnClickListener(
        ) {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                // Cleared once the date makes the row due or overdue, so the distance branch keeps
                // the date's color; unlike onCreateView, a date due this month also clears it.
                boolean nodate = true ;

                if (prefs.getBoolean(dateOptionPrefix + name, false)) {

                    label.setText(prefs.getString(name + "Date", "---"));
                    String dateFromConfig = prefs.getString(name + "Date", "---") ;
                    if (dateFromConfig.contains("/")) {
                        // Finds the row's slot by matching the label's id against the id resolved
                        // from its entry name, since the dialog only receives the label view.
                        int index = 0;
                            for(TextView dateView : dateViews){
                                if(dateView.getId()==getResources().getIdentifier(name, "id", getActivity().getPackageName())){
                                    break;
                                }
                                index +=1;
                            }

                        Calendar cal = Calendar.getInstance();
                        int monthNow = cal.get(Calendar.MONTH);
                        monthNow = monthNow + 1;
                        int yearNow = cal.get(Calendar.YEAR);
                        String[] dateParts = dateFromConfig.split("/");

                        // Same due and overdue rules as in onCreateView, and a stored year still
                        // ahead resets the row to its status text with the widgetoff color. When
                        // the year matches but the month is still ahead, no branch runs and the
                        // row keeps its previous colors.
                        if (yearNow >= Integer.valueOf(dateParts[1])) {
                            if (monthNow >= Integer.valueOf(dateParts[0])) {
                                statusViews[index].setVisibility(View.GONE);
                                iconViews[index].setVisibility(View.VISIBLE);
                                iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.servicecurrent), PorterDuff.Mode.SRC_IN);
                                label.setTextColor(getResources().getColor(R.color.servicecurrent));
                                if (monthNow > Integer.valueOf(dateParts[0])) {
                                    label.setTextColor(getResources().getColor(R.color.serviceoverdue));
                                    iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.serviceoverdue), PorterDuff.Mode.SRC_IN);
                                }
                                nodate = false;
                            }
                            if (yearNow > Integer.valueOf(dateParts[1])) {
                                nodate = false;
                                statusViews[index].setVisibility(View.GONE);
                                iconViews[index].setVisibility(View.VISIBLE);
                                iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.serviceoverdue), PorterDuff.Mode.SRC_IN);
                                label.setTextColor(getResources().getColor(R.color.serviceoverdue));
                            }
                        }else{
                            statusViews[index].setVisibility(View.VISIBLE);
                            iconViews[index].setVisibility(View.GONE);
                            label.setTextColor(getResources().getColor(R.color.widgetoff));
                            iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.widgetoff), PorterDuff.Mode.SRC_IN);
                        }
                    }
                }



                if (prefs.getBoolean(kmOptionPrefix + name, false)) {
                    String labelText="";
                    if (prefs.getBoolean(dateOptionPrefix + name, false)) {
                        labelText = label.getText() + ", ";
                    }
                    // Unlike onCreateView, the raw stored digits are shown here without formatKm
                    // grouping.
                    String kmValue = prefs.getString(name + "KM", "0");
                    String unit = prefs.getString(getString(R.string.SERVICE_UNIT), "km");
                    labelText = labelText + kmValue + " " + unit;

                    label.setText(labelText);

                    int index = 0;
                    for(TextView dateView : dateViews){
                        if(dateView.getId()==getResources().getIdentifier(name, "id", getActivity().getPackageName())){
                            break;
                        }
                        index +=1;
                    }

                    // Same 2000 and 0 thresholds as in onCreateView; above 2000 the row goes back
                    // to the idle look only if the date did not already mark it.
                    if(Integer.valueOf(prefs.getString(name+ "KM", "0"))<=2000){
                        statusViews[index].setVisibility(View.GONE);
                        iconViews[index].setVisibility(View.VISIBLE);
                        iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.servicecurrent), PorterDuff.Mode.SRC_IN);
                        if (nodate) {
                            label.setTextColor(getResources().getColor(R.color.servicecurrent));
                        }
                        if (Integer.valueOf(prefs.getString(name + "KM", "0")) <= 0) {
                            label.setTextColor(getResources().getColor(R.color.serviceoverdue));
                            iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.serviceoverdue), PorterDuff.Mode.SRC_IN);
                        }
                    }else{
                        if(nodate) {
                            statusViews[index].setVisibility(View.VISIBLE);
                            iconViews[index].setVisibility(View.GONE);
                            label.setTextColor(getResources().getColor(R.color.widgetoff));;
                            iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.widgetoff), PorterDuff.Mode.SRC_IN);
                        }
                    }
                }


                // With both options off, the row shows --- and its status text instead of the
                // icon.
                if (!prefs.getBoolean(dateOptionPrefix + name, false) && !prefs.getBoolean(kmOptionPrefix + name, false)) {
                    int index = 0;
                    for (TextView dateView : dateViews) {
                        if (dateView.getId() == getResources().getIdentifier(name, "id", getActivity().getPackageName())) {
                            break;
                        }
                        index += 1;
                    }

                    statusViews[index].setVisibility(View.VISIBLE);
                    iconViews[index].setVisibility(View.GONE);
                    if (nodate) {
                        label.setTextColor(getResources().getColor(R.color.widgetoff));
                    }
                    label.setText("---");
                    iconViews[index].getDrawable().mutate().setColorFilter(getResources().getColor(R.color.widgetoff), PorterDuff.Mode.SRC_IN);
                }


                dialog.dismiss();

            }
        });

        builder.setView(dialogView);
        builder.show();
    }

    /**
     * Sizes are set in sp, so they follow the user's font scale setting.
     */
    void applyTextSize(TextView label,int size) {
        if (label != null) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }


    /**
     * Inserts a group separator every three digits from the right, at most two of them: a comma
     * when IbusCommandHandler.brand equals "" or "en", otherwise a dot. For example, 12000 becomes
     * 12,000 and 1234567 becomes 1,234,567, while a ten-digit input keeps its leading four digits
     * together.
     */
    public String formatKm(String km){
        String decSeparator;
        if(Objects.equals(com.e39.ak.e39ibus.app.IbusCommandHandler.brand, "") || Objects.equals(com.e39.ak.e39ibus.app.IbusCommandHandler.brand, "en")){
            decSeparator = ",";
        }else{
            decSeparator = ".";
        }
        // Inputs of three characters or fewer, such as 0 or 500, are returned unchanged.
        if(km.length()>3){
            String firstpart = km.substring(0,km.length()-3);
            String secondpart = km.substring(km.length()-3,km.length());
            // Only the part left of the first separator is split again, which limits the result to
            // two separators.
            if(firstpart.length()>3){
                String first2part = firstpart.substring(0,firstpart.length()-3);
                String second2part = firstpart.substring(firstpart.length()-3,firstpart.length());
                firstpart = first2part + decSeparator + second2part;
            }
            km = firstpart + decSeparator + secondpart;
        }
        return km;
    }


}
