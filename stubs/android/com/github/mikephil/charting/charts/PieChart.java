/*
 * Stand-in for the chart library's pie chart: a View that keeps its settings and data and draws one slice
 * per entry in the data set's colours with the formatted values, the legend below, or its no-data text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Unlike the library's chart, nothing here reacts to touch, and rotation and tap highlights are
 * never drawn. One onDraw first lays out the legend lines at the bottom, each centred whatever
 * legend position was set. It then strokes each slice as an arc whose width is the radius minus
 * the hole, drawn along the ring halfway between them: with radius 100 and a 50 percent hole, the
 * stroke is 50 wide on a ring of radius 75. Value text sits on that ring at each slice's middle
 * angle, and the formatter always gets data set index 0 and an empty view port.
 */
public class PieChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private PieData mData;
    private String mDescription = "";
    private String mNoDataText = "";
    private boolean mDrawHole = true;
    private boolean mHoleTransparent;
    private float mHoleRadius = 50;
    private float mTransparentCircleRadius = 55;
    private float mRotationAngle = 270;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
        mHoleTransparent = transparent;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Rotation by touch is not drawn by the stand-in. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    /** The stand-in draws no highlights, so there is none to set or undo. */
    public void highlightValues(Object[] highlights) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth();
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null || mData.getDataSet().getYVals().isEmpty()) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(12 * density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, width / 2, getHeight() / 2f, mPaint);
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        List<Integer> colors = set.getColors();
        List<String> labels = mData.getXVals();
        mPaint.setTextSize(mData.getValueTextSize() * density);
        float textSize = mPaint.getTextSize();
        float line = textSize + mLegend.getYEntrySpace() * density;
        float chartHeight = getHeight() - line * labels.size();

        // Legend: a colour box, the x entry space and the label, centred on each line.
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            float gap = mLegend.getXEntrySpace() * density;
            float x = (width - textSize - gap - mPaint.measureText(labels.get(i))) / 2;
            float bottom = chartHeight + line * (i + 1);
            mPaint.setColor(colors.get(i % colors.size()));
            canvas.drawRect(x, bottom - textSize, x + textSize, bottom, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(labels.get(i), x + textSize + gap, bottom, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, width - textSize, chartHeight - textSize, mPaint);

        float total = 0;
        for (Entry e : entries) {
            total += e.getVal();
        }
        float cx = width / 2;
        float cy = chartHeight / 2;
        float radius = Math.min(width, chartHeight) / 2 - textSize;
        float hole = mDrawHole ? radius * mHoleRadius / 100 : 0;
        float ring = (radius + hole) / 2;

        // Slices are strokes around the hole, so a transparent hole shows what lies behind the chart.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius - hole);
        RectF oval = new RectF(cx - ring, cy - ring, cx + ring, cy + ring);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? 360 * entries.get(i).getVal() / total : 0;
            mPaint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, false, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            float circle = radius * mTransparentCircleRadius / 100;
            mPaint.setColor(0x64FFFFFF);
            mPaint.setStrokeWidth(circle - hole);
            canvas.drawCircle(cx, cy, (circle + hole) / 2, mPaint);
            if (!mHoleTransparent) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, hole, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mData.getValueTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        angle = mRotationAngle;
        for (Entry e : entries) {
            float sweep = total > 0 ? 360 * e.getVal() / total : 0;
            double middle = Math.toRadians(angle + sweep / 2);
            canvas.drawText(mData.getValueFormatter().getFormattedValue(e.getVal(), e, 0, mViewPortHandler),
                    cx + ring * (float) Math.cos(middle), cy + ring * (float) Math.sin(middle), mPaint);
            angle += sweep;
        }
    }
}
