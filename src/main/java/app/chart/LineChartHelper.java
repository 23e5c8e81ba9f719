/*
 * Drives a LineChart found in the given root view with three live series. setupChart must run
 * first: it assigns chart, registers this object as value-selected listener, styles both axes and
 * adds three empty data sets, index 0 on the left axis and 1 and 2 on the right. addEntry then
 * appends a point to one of those sets by index and scrolls toward it, clearDataSets empties all
 * three, and the remaining setters change the description and fixed axis bounds. Selection
 * callbacks only log.
 */
package app.chart;

import app.dashboard.DashboardFragment;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.utils.ColorTemplate;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Locale;

public class LineChartHelper implements OnChartValueSelectedListener {
    View rootView;
    Activity activity;
    private LineChart chart;

    public LineChartHelper(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
    }

    /**
     * f is the x value, n the y value and dataSet the index 0 to 2 set by setupChart. Data is
     * refreshed before the chart so the chart picks up the new bounds; at most 500 x units stay
     * visible and the view moves to the newest x.
     */
    public void addEntry(float f, float n,int dataSet) {
        ChartData data = (LineData) this.chart.getData();
        if (data != null) {
            data.addEntry(new Entry(f, n), dataSet);
            data.notifyDataChanged();
            this.chart.notifyDataSetChanged();
            this.chart.setVisibleXRangeMaximum(500f);
            this.chart.moveViewToX(data.getXMax());
        }
    }

    /**
     * Creates the data set for the series with the given index (0 left axis, 1 and 2 right axis).
     */
    private LineDataSet createDataSet(int input) {
        // Index 0 takes its unit from DashboardFragment.dashValue; any index other than 0, 1 or 2
        // gets the name Data, color 0 and the left axis.
        String datasetName = null;
        int color = 0;
        if (input == 0) {
            datasetName = activity.getResources().getString(2131952695) + "[" + DashboardFragment.dashValue + "]";
            color = ContextCompat.getColor(activity, 2131099695);
        }else if (input == 1) {
            datasetName = activity.getResources().getStringArray(2130903059)[1] + "[m]";
            color = ContextCompat.getColor(activity, 2131099696);
        } else if (input == 2) {
            datasetName = activity.getResources().getString(2131951619) + "[G]";
            color = ContextCompat.getColor(activity, 2131099696);
        } else {
            datasetName = "Data";
        }
        Log.i("create Set", "index " + input + " setName " + datasetName);
        // Starts with no entries; addEntry fills it later.
        LineDataSet set = new LineDataSet(null, datasetName);
        if (input == 1 || input == 2) {
            set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
        }
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(2f);
        set.setCircleRadius(1f);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Sets up the chart, its axes and its three data sets.
     */
    public void setupChart() {
        // Needs rootView to contain the chart view with this id; every other method depends on
        // chart being set here.
        this.chart = (LineChart)this.rootView.findViewById(2131296883);
        this.chart.setOnChartValueSelectedListener((OnChartValueSelectedListener) this);
        this.chart.getDescription().setEnabled(true);
        this.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        this.chart.setTouchEnabled(true);

        this.chart.setDragEnabled(true);
        this.chart.setScaleEnabled(true);
        this.chart.setDrawGridBackground(true);
        this.chart.setPinchZoom(true);
        this.chart.setBackgroundColor(Color.GRAY);
        final LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        this.chart.setData(data);
        Legend l = this.chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float f) {
                // One decimal plus a seconds suffix in the device locale, e.g. 12.34 shows 12.3 s,
                // or 12,3 s where comma is the decimal mark.
                return String.format(Locale.getDefault(), "%.1f s", new Object[] { f });
            }
        });
        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        YAxis rightAxis = this.chart.getAxisRight();

        rightAxis.setTextColor(ContextCompat.getColor(activity, 2131099696));
        this.chart.getDescription().setText("");
        rightAxis.setDrawGridLines(true);
        rightAxis.setEnabled(true);
        // The order of these three calls fixes the indices that addEntry and clearDataSets use.
        data.addDataSet(createDataSet(0));
        data.addDataSet(createDataSet(1));
        data.addDataSet(createDataSet(2));
    }

    public void setDescription(String description){
        chart.getDescription().setText(description);
    }

    /**
     * Expects the three sets from setupChart. The chart is not notified here, so the display
     * changes on the next refresh, such as from addEntry.
     */
    public void clearDataSets(){
        ((IDataSet) ((LineData)chart.getData()).getDataSetByIndex(0)).clear();
        ((IDataSet) ((LineData)chart.getData()).getDataSetByIndex(1)).clear();
        ((IDataSet) ((LineData)chart.getData()).getDataSetByIndex(2)).clear();
    }

    /**
     * A set bound replaces the one computed from the data.
     */
    public void setLeftAxisMaximum(int input){
        chart.getAxisLeft().setAxisMaximum(input);
    }
    public void setLeftAxisMinimum(int input){
        chart.getAxisLeft().setAxisMinimum(input);
    }
    public void setRightAxisMaximum(float input){
        chart.getAxisRight().setAxisMaximum(input);
    }
    /**
     * The int overloads widen to float and do the same as the float ones.
     */
    public void setRightAxisMaximum(int input){
        chart.getAxisRight().setAxisMaximum(input);
    }
    public void setRightAxisMinimum(float input){
        chart.getAxisRight().setAxisMinimum(input);
    }
    public void setRightAxisMinimum(int input){
        chart.getAxisRight().setAxisMinimum(input);
    }


}
