/*
 * Builds a scrollable bar chart for one of two stored series, chosen by an integer, from values
 * and timestamps kept in the default SharedPreferences, plus two arrow views that page through it.
 * createChart must run first: it fills the parallel entries and labels lists through loadEntries,
 * builds and styles the data set, wires the gesture callbacks and calls setupArrows, so chart,
 * leftArrow and rightArrow stay null until then. Gestures and arrow taps both end in
 * updateArrowVisibility, which compares the visible x range with the chart's full range.
 */
package app.chart;

import app.dashboard.DashboardFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.ChartTouchListener;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;

import com.e39.ak.e39ibus.app.MainActivity;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BarChartHelper {
    Context context;
    BarData chartData;
    BarDataSet dataSet;
    /**
     * Created in setupArrows, not in the constructor, and handed to the caller only through these
     * fields; their RelativeLayout params place them in the bottom corners only inside a
     * RelativeLayout parent.
     */
    public ImageView leftArrow;
    public ImageView rightArrow;
    BarChart chart;
    /**
     * Raw lists rebuilt by each loadEntries call and kept the same length, so the label at index i
     * belongs to the bar at index i.
     */
    ArrayList entries;
    ArrayList labels;

    public BarChartHelper(Context context) {
        this.context = context;
    }

    /**
     * Truncates the visible and full x bounds to int before comparing, so a view from 3.6 to 11.4
     * counts as 3 to 11. A view strictly inside the range shows both arrows, one showing the whole
     * range hides both, and one touching only one end keeps just the arrow toward the other end.
     * If no branch matches, the arrows keep their current visibility.
     */
    public void updateArrowVisibility() {
        boolean showBothArrows = false;
        int lowestDataEntry = (int) chart.getLowestVisibleX();
        int highestDataEntry = (int) chart.getHighestVisibleX();
        int lowestPossibleEntry = (int) chart.getXChartMin();
        int highestPossibleEntry = (int) chart.getXChartMax();
        if (highestDataEntry < highestPossibleEntry && lowestDataEntry > lowestPossibleEntry) {
            showBothArrows = true;
        }
        if (showBothArrows) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (highestDataEntry == highestPossibleEntry && lowestDataEntry == lowestPossibleEntry) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else if (highestDataEntry == highestPossibleEntry) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else if (lowestDataEntry == lowestPossibleEntry) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }
    /**
     * number 1 selects the first series and its legend text; any other value selects the second.
     */
    public BarChart createChart(int number) {
        chart = new BarChart(context);
        loadEntries(number);
        if (number == 1) {
            dataSet = new BarDataSet(entries, context.getString(2131951795) + " [" + DashboardFragment.offLabel + "]");
        } else {
            dataSet = new BarDataSet(entries, context.getString(2131951798) + " [" + DashboardFragment.offLabel + "]");
        }
        XAxis bottomAxis = chart.getXAxis();
        ComponentBase leftAxis = chart.getAxisLeft();
        chartData = new BarData(dataSet);
        chart.setData(chartData);
        // If resolving the theme accent throws, the bars fall back to a fixed color resource.
        try {
            dataSet.setColor(resolveAccentColor(context));
        } catch (Exception e) {
            dataSet.setColor(context.getResources().getColor(2131099714));
            e.printStackTrace();
        }
        // Only the exact theme name Light gets the first text color; every other name gets the
        // second, for values, legend and both axes.
        if(MainActivity.themeName.equals("Light")){
            dataSet.setValueTextColor(context.getResources().getColor(2131099695));
            chart.getLegend().setTextColor(context.getResources().getColor(2131099695));
            leftAxis.setTextColor(context.getResources().getColor(2131099695));
            bottomAxis.setTextColor(context.getResources().getColor(2131099695));
        }else{
            dataSet.setValueTextColor(context.getResources().getColor(2131100473));
            chart.getLegend().setTextColor(context.getResources().getColor(2131100473));
            leftAxis.setTextColor(context.getResources().getColor(2131100473));
            bottomAxis.setTextColor(context.getResources().getColor(2131100473));
        }

        // Shows the raw float, so a bar of 7.25 reads 7.25 and a whole 3 reads 3.0.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(value);
            }
        });
        chart.getLegend().setTextSize(18f);
        leftAxis.setTextSize(18f);
        bottomAxis.setTextSize(14f);
        chart.getDescription().setText("");
        chart.animateY(1000);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        Log.i("bardata", dataSet.toString());
        // Finds a label by the entry's position in the data set, not by its x value, because x
        // values can skip: if the third stored value fails, the bars sit at x 1, 2 and 4, and the
        // bar at x 4 has index 2, where its label was stored. A miss or any exception gives an
        // empty label.
        bottomAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                try {
                    List entry = dataSet.getEntriesForXValue(value);
                    if (entry.size() > 0 && dataSet.getEntryIndex((Entry) entry.get(0)) < labels.size()) {
                        return (String) labels.get(dataSet.getEntryIndex((Entry) entry.get(0)));
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }
        });
        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartScale(MotionEvent me, float dX, float dY) {
                updateArrowVisibility();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                updateArrowVisibility();
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                updateArrowVisibility();
            }

            @Override
            public void onChartFling(MotionEvent me, MotionEvent last, float velocityX, float velocityY) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }
        });
        chart.setDrawValueAboveBar(true);
        chart.setHighlightFullBarEnabled(true);
        // At most eight x units are visible at once, so longer series must be scrolled.
        chart.setVisibleXRangeMaximum(8f);
        setupArrows();
        // Needs setupArrows to have run just before. A longer axis starts the view at its newest
        // eight units, e.g. x 4 for a maximum of 12, with the left arrow shown; the right arrow is
        // hidden because the view begins at the right end.
        if (bottomAxis.getAxisMaximum() > 8f) {
            chart.moveViewToX(bottomAxis.getAxisMaximum() - 8f);
            leftArrow.setVisibility(View.VISIBLE);
        }
        rightArrow.setVisibility(View.INVISIBLE);
        Log.i("barchart data", "translation " + chart.getTranslationX() + ", lowest x " + chart.getLowestVisibleX() + ", highest x " + chart.getHighestVisibleX() + ", current x " + chart.getX());
        return chart;
    }

    /**
     * Each call makes fresh arrows. Both stock arrows turn 90 degrees clockwise, so the down arrow
     * points left and the up arrow right; the 20-pixel padding enlarges the tap area.
     */
    public void setupArrows() {
        leftArrow = new ImageView(context);
        leftArrow.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.arrow_down_float));
        leftArrow.setRotation(90f);
        RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        leftArrow.setLayoutParams(leftArrowParams);

        rightArrow = new ImageView(context);
        rightArrow.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.arrow_up_float));
        rightArrow.setRotation(90f);
        RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightArrow.setLayoutParams(rightArrowParams);
        rightArrow.setPadding(20, 20, 20, 20);
        leftArrow.setPadding(20, 20, 20, 20);
        // Moves the view's left edge one unit right while the end is hidden, then refreshes both
        // arrows. The extra check hides the right arrow once the view is within one unit of the
        // maximum, e.g. highest visible 11.5 with maximum 12, which updateArrowVisibility compares
        // as 11 against 12.
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chart.getHighestVisibleX() < chart.getXChartMax()) {
                    chart.moveViewToX(chart.getLowestVisibleX() + 1);
                }
                updateArrowVisibility();
                if (chart.getHighestVisibleX() + 1 >= chart.getXChartMax()) {
                    rightArrow.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Mirrors the right arrow: steps one unit left while the start is hidden and hides this
        // arrow within one unit of the minimum.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chart.getLowestVisibleX() > chart.getXChartMin()) {
                    chart.moveViewToX(chart.getLowestVisibleX() - 1);
                }
                updateArrowVisibility();
                if (chart.getLowestVisibleX() - 1 <= chart.getXChartMin()) {
                    leftArrow.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Resolves colorAccent from the context's theme, following references, and returns the raw
     * data field as a color int.
     */
    private static int resolveAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    /**
     * Both keys, a string resource followed by number, must exist: one holds semicolon-separated
     * values, the other epoch-millisecond times at the same positions. Stored bars take x 1, 2, 3
     * by position; then the latest value from Latest_Consumption1 (number 1) or
     * Latest_Consumption2 (any other) is appended with the current time as its HH:mm label.
     * Without both keys only that latest bar is added, at x 1.
     */
    private void loadEntries(int number) {
        entries = new ArrayList();
        labels = new ArrayList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList splitValues = new ArrayList();
        ArrayList splitTimes = new ArrayList();
        if (prefs.contains(context.getString(2131952106) + String.valueOf(number)) && prefs.contains(context.getString(2131952107) + String.valueOf(number))) {
            String[] consumptionStrings = prefs.getString(context.getString(2131952106) + String.valueOf(number), "0.0").split(";");
            List<String> itemsList = Arrays.asList(consumptionStrings);
            String[] dateStrings = prefs.getString(context.getString(2131952107) + String.valueOf(number), "0").split(";");
            List datesList = Arrays.asList(dateStrings);
            int counter = 0;
            int daynumber;
            for (String s : itemsList) {
                daynumber = counter + 1;
                try {
                    // Commas become dots, so 5,3 parses as 5.3. The bar is added before its date
                    // is read, so a bad or missing date leaves it unlabelled until the catch trims
                    // it.
                    entries.add(new BarEntry(daynumber, Float.parseFloat(s.replace(",", "."))));
                    long itemDate = Long.parseLong((String) datesList.get(counter));
                    Date date = new Date(itemDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Calendar toDayCalendar = Calendar.getInstance();
                    toDayCalendar.setTime(new Date(System.currentTimeMillis()));
                    CharSequence text;
                    // Year and day of year are compared, so only values from today get an HH:mm
                    // label instead of MM-dd.
                    if (toDayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && toDayCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                        text = DateFormat.format("HH:mm", date.getTime());
                    } else {
                        text = DateFormat.format("MM-dd", date.getTime());
                    }
                    labels.add(text.toString());
                } catch (Exception e) {
                    // Restores equal lengths: e.g. value 4.2 parsed but its date missing, so
                    // entries is one ahead and that bar is dropped. The counter still advances,
                    // leaving a gap in x.
                    if (entries.size() < labels.size()) {
                        labels.remove(labels.size() - 1);
                    }
                    if (entries.size() > labels.size()) {
                        entries.remove(entries.size() - 1);
                    }
                }
                counter = counter + 1;
            }
            // One past the last stored slot, failed slots included, e.g. x 4 after three stored
            // values.
            daynumber = counter + 1;
            try {
                if (number == 1) {
                    // A missing latest key falls back to 0.0, giving a zero bar rather than none.
                    entries.add(new BarEntry(daynumber, Float.parseFloat(prefs.getString("Latest_Consumption1", "0.0").replace(",", "."))));
                } else {
                    entries.add(new BarEntry(daynumber, Float.parseFloat(prefs.getString("Latest_Consumption2", "0.0").replace(",", "."))));
                }
                long currentItemDate = System.currentTimeMillis();
                CharSequence text = DateFormat.format("HH:mm", new Date(currentItemDate).getTime());
                labels.add(text.toString());
            } catch (Exception e) {
                e.printStackTrace();
                if (entries.size() < labels.size()) {
                    labels.remove(labels.size() - 1);
                }
                if (entries.size() > labels.size()) {
                    entries.remove(entries.size() - 1);
                }
            }

        } else {
            int loc = 1;
            try {
                if (number == 1) {
                    entries.add(new BarEntry(loc, Float.parseFloat(prefs.getString("Latest_Consumption1", "0.0").replace(",", "."))));
                } else {
                    entries.add(new BarEntry(loc, Float.parseFloat(prefs.getString("Latest_Consumption2", "0.0").replace(",", "."))));
                }
                long currentItemDate = System.currentTimeMillis();
                CharSequence text = DateFormat.format("HH:mm", new Date(currentItemDate).getTime());
                labels.add(text.toString());
            } catch (Exception e) {
                e.printStackTrace();
                if (entries.size() < labels.size()) {
                    labels.remove(labels.size() - 1);
                }
                if (entries.size() > labels.size()) {
                    entries.remove(entries.size() - 1);
                }
            }

        }
        Log.i("barentries", "" + Arrays.toString(entries.toArray()));
        Log.i("labels", "" + Arrays.toString(labels.toArray()));
    }
}
