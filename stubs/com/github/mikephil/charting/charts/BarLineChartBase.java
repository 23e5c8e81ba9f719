package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stands in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts.BarLineChartBase):
 * a chart view with an x axis, a left and a right y axis, a legend and a description, that shows a
 * part of the x range (moved by dragging or moveViewToX, widened or narrowed by a pinch) and
 * selects the entry nearest to a tap. LineChart and BarChart draw their data in it. Written from the
 * calls the app makes.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private static final int LABEL_COUNT = 6;

    protected T mData;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** User zoom of the x range: 1 shows the whole range. */
    private float zoomX = 1f;
    /** Lowest x of the visible range. */
    private float viewLeft = -Float.MAX_VALUE;
    protected float mPhaseY = 1f;
    protected Highlight mHighlight;

    protected final float density;
    protected final RectF mContent = new RectF();
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(Math.max(1f, density / 2f));
        backgroundPaint.setColor(Color.rgb(240, 240, 240));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        setOnTouchListener(new TouchHandler());
    }

    // ---- data ----

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    /** Recomputes the axes from the data after it changed, and redraws. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        boolean empty = mData.getEntryCount() == 0;
        float offset = getXOffset();
        xAxis.calculate(empty ? 0f : mData.getXMin() - offset, empty ? 0f : mData.getXMax() + offset);
        calculateY(axisLeft);
        calculateY(axisRight);
        clampView();
        invalidate();
    }

    private void calculateY(YAxis axis) {
        float min = mData.getYMin(axis.getAxisDependency());
        float max = mData.getYMax(axis.getAxisDependency());
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        if (isYFromZero()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float space = (max - min) * 0.1f;
        axis.calculate(isYFromZero() && min == 0f ? 0f : min - space, max + space);
    }

    /** Space in x units left of the first and right of the last entry. */
    protected float getXOffset() {
        return 0f;
    }

    /** Whether the y axes always take in 0. */
    protected boolean isYFromZero() {
        return false;
    }

    // ---- components and settings ----

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** A pinch here always changes the x range only, with pinch zoom on or off. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    // ---- visible range ----

    public float getXChartMin() {
        return xAxis.getAxisMinimum();
    }

    public float getXChartMax() {
        return xAxis.getAxisMaximum();
    }

    private float visibleRange() {
        float full = getXChartMax() - getXChartMin();
        return Math.min(full / zoomX, Math.min(full, visibleXRangeMaximum));
    }

    private void clampView() {
        float max = getXChartMax() - visibleRange();
        viewLeft = Math.max(getXChartMin(), Math.min(max, viewLeft));
    }

    public float getLowestVisibleX() {
        return Math.max(getXChartMin(), viewLeft);
    }

    public float getHighestVisibleX() {
        return Math.min(getXChartMax(), viewLeft + visibleRange());
    }

    /** At most this many x units are shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        clampView();
        invalidate();
    }

    /** Moves the visible range so that it starts at xValue (as far as the data allows). */
    public void moveViewToX(float xValue) {
        viewLeft = xValue;
        clampView();
        invalidate();
    }

    /** Lets the y values grow from 0 to their size over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            mPhaseY = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    // ---- drawing ----

    protected float toPixelX(float x) {
        float low = getLowestVisibleX();
        float range = Math.max(1e-6f, getHighestVisibleX() - low);
        return mContent.left + (x - low) / range * mContent.width();
    }

    protected float toPixelY(float y, YAxis.AxisDependency side) {
        YAxis axis = side == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float range = Math.max(1e-6f, axis.getAxisMaximum() - axis.getAxisMinimum());
        return mContent.bottom - (y * mPhaseY - axis.getAxisMinimum()) / range * mContent.height();
    }

    /** Draws the data sets inside mContent. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the mark of the highlighted entry inside mContent. */
    protected abstract void drawHighlight(Canvas canvas, DataSet<? extends Entry> set, Entry entry);

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(axis.getTextSize() * density);
        float width = 0f;
        for (float v : labels(axis, axis.getAxisMinimum(), axis.getAxisMaximum())) {
            width = Math.max(width, textPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        }
        return width + 6f * density;
    }

    private float[] labels(AxisBase axis, float min, float max) {
        double raw = (max - min) / LABEL_COUNT;
        double interval = 1;
        int decimals = 0;
        if (raw > 0 && !Double.isInfinite(raw)) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double norm = raw / magnitude;
            interval = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * magnitude;
            decimals = interval >= 1 ? 0 : (int) Math.ceil(-Math.log10(interval));
        }
        double first = Math.ceil(min / interval) * interval;
        int count = Math.max(0, (int) Math.floor((max - first) / interval + 1e-4) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + i * interval);
        }
        axis.mEntries = values;
        axis.mDecimals = decimals;
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 5f * density;
        textPaint.setTextSize(xAxis.getTextSize() * density);
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getTextSize() + pad : 0f;
        textPaint.setTextSize(legend.getTextSize() * density);
        float legendHeight = legend.isEnabled() && mData != null ? textPaint.getTextSize() + 2 * pad : 0f;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContent.set(getPaddingLeft() + pad + labelWidth(axisLeft),
                getPaddingTop() + pad + (xBottom ? 0f : xLabelHeight),
                getWidth() - getPaddingRight() - pad - labelWidth(axisRight),
                getHeight() - getPaddingBottom() - pad - legendHeight - (xBottom ? xLabelHeight : 0f));
        if (drawGridBackground) {
            canvas.drawRect(mContent, backgroundPaint);
        }
        if (mData == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float[] xValues = labels(xAxis, getLowestVisibleX(), getHighestVisibleX());
        drawGridAndLabels(canvas, xValues, xBottom, pad);
        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        if (mHighlight != null) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
            if (set != null) {
                for (Entry entry : set.getEntriesForXValue(mHighlight.getX())) {
                    drawHighlight(canvas, set, entry);
                }
            }
        }
        canvas.restore();
        drawLegend(canvas, pad);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setTextSize(description.getTextSize() * density);
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), mContent.right - pad, mContent.bottom - pad, textPaint);
        }
    }

    private void drawGridAndLabels(Canvas canvas, float[] xValues, boolean xBottom, float pad) {
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(xAxis.getTextSize() * density);
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelY = xBottom ? mContent.bottom + pad + textPaint.getTextSize() : mContent.top - pad;
            for (float v : xValues) {
                float px = toPixelX(v);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, mContent.top, px, mContent.bottom, gridPaint);
                }
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(v, xAxis), px, labelY, textPaint);
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                float y = xBottom ? mContent.bottom : mContent.top;
                canvas.drawLine(mContent.left, y, mContent.right, y, gridPaint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            textPaint.setTextSize(axis.getTextSize() * density);
            textPaint.setColor(axis.getTextColor());
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float phase = mPhaseY;
            mPhaseY = 1f;
            for (float v : labels(axis, axis.getAxisMinimum(), axis.getAxisMaximum())) {
                float py = toPixelY(v, axis.getAxisDependency());
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(mContent.left, py, mContent.right, py, gridPaint);
                }
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis),
                        left ? mContent.left - pad : mContent.right + pad, py + textPaint.getTextSize() / 3f, textPaint);
            }
            mPhaseY = phase;
            if (axis.isDrawAxisLineEnabled()) {
                float x = left ? mContent.left : mContent.right;
                canvas.drawLine(x, mContent.top, x, mContent.bottom, gridPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float pad) {
        if (!legend.isEnabled()) {
            return;
        }
        textPaint.setTextSize(legend.getTextSize() * density);
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = textPaint.getTextSize() * 0.8f;
        float x = getPaddingLeft() + pad;
        float baseline = getHeight() - getPaddingBottom() - pad;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStyle(Paint.Style.FILL);
            if (legend.getForm() == Legend.LegendForm.LINE) {
                mRenderPaint.setStrokeWidth(3f * density);
                canvas.drawLine(x, baseline - form / 2f, x + form * 1.5f, baseline - form / 2f, mRenderPaint);
                x += form * 1.5f + pad;
            } else {
                canvas.drawRect(x, baseline - form, x + form, baseline, mRenderPaint);
                x += form + pad;
            }
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + 2 * pad;
        }
    }

    // ---- touch ----

    /** Selects the entry nearest to the touch point (within 500 dp), or nothing, and tells the listener. */
    private void highlightNearest(float touchX, float touchY) {
        if (mData == null) {
            return;
        }
        Highlight nearest = null;
        Entry nearestEntry = null;
        float best = 500f * density;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (Entry entry : set.getValues()) {
                float dx = toPixelX(entry.getX()) - touchX;
                float dy = toPixelY(entry.getY(), set.getAxisDependency()) - touchY;
                float distance = (float) Math.hypot(dx, isYFromZero() ? 0f : dy);
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(entry.getX(), entry.getY(), i);
                    nearestEntry = entry;
                }
            }
        }
        mHighlight = nearest;
        invalidate();
        if (selectionListener != null) {
            if (nearest != null) {
                selectionListener.onValueSelected(nearestEntry, nearest);
            } else {
                selectionListener.onNothingSelected();
            }
        }
    }

    /** The chart's touch handling: drag, pinch, tap, double tap, long press and fling. */
    private final class TouchHandler extends ChartTouchListener {

        private final GestureDetector gestureDetector = new GestureDetector(getContext(), this);
        private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (!scaleEnabled) {
                            return false;
                        }
                        lastGesture = ChartGesture.X_ZOOM;
                        float scale = detector.getCurrentSpan() / Math.max(1f, detector.getPreviousSpan());
                        float focus = getLowestVisibleX()
                                + (detector.getFocusX() - mContent.left) / Math.max(1f, mContent.width()) * visibleRange();
                        zoomX = Math.max(1f, zoomX * scale);
                        viewLeft = focus - (focus - viewLeft) / scale;
                        clampView();
                        invalidate();
                        if (gestureListener != null) {
                            gestureListener.onChartScale(currentEvent, scale, 1f);
                        }
                        return true;
                    }
                });
        private ChartGesture lastGesture = ChartGesture.NONE;
        private MotionEvent currentEvent;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!touchEnabled) {
                return false;
            }
            currentEvent = event;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                lastGesture = ChartGesture.NONE;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, lastGesture);
                }
            }
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            if ((lastGesture == ChartGesture.DRAG || lastGesture == ChartGesture.X_ZOOM) && v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
                gestureListener.onChartGestureEnd(event, lastGesture);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!dragEnabled) {
                return false;
            }
            lastGesture = ChartGesture.DRAG;
            viewLeft = getLowestVisibleX() + distanceX / Math.max(1f, mContent.width()) * visibleRange();
            clampView();
            invalidate();
            if (gestureListener != null) {
                gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartGesture.SINGLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartSingleTapped(e);
            }
            highlightNearest(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lastGesture = ChartGesture.DOUBLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartDoubleTapped(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartGesture.LONG_PRESS;
            if (gestureListener != null) {
                gestureListener.onChartLongPressed(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastGesture = ChartGesture.FLING;
            if (gestureListener != null) {
                gestureListener.onChartFling(e1, e2, velocityX, velocityY);
            }
            return true;
        }
    }
}
