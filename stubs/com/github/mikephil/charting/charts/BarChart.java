// Stand-in for MPAndroidChart's BarChart (not served by any registry here): a small working chart view.
// onDraw draws one bar per entry at its value in the data set's colour for that index, the value text
// when values are drawn, and the axes' limit lines. Bars grow upward; HorizontalBarChart turns them across.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends android.view.View {
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawValueAboveBar = true;
    private BarData mData;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null)
            mData.notifyDataChanged();
    }

    /** True where bars run across (HorizontalBarChart). */
    protected boolean isHorizontal() {
        return false;
    }

    private List<LimitLine> limitLines() {
        List<LimitLine> lines = new ArrayList<>(mAxisLeft.getLimitLines());
        lines.addAll(mAxisRight.getLimitLines());
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only bars, value text and limit lines are drawn here. The legend, description, axis
        // lines, grid lines and axis labels that MPAndroidChart's BarChart draws are left out.
        super.onDraw(canvas);
        if (mData == null)
            return;
        BarDataSet set = mData.getDataSet();
        List<BarEntry> entries = set.getValues();
        float yMin = set.getYMin(), yMax = set.getYMax();
        for (LimitLine l : limitLines()) {
            yMin = Math.min(yMin, l.getLimit());
            yMax = Math.max(yMax, l.getLimit());
        }
        float range = (yMax - yMin) == 0 ? 1 : (yMax - yMin) * 1.1f;
        boolean across = isHorizontal();
        float length = across ? getWidth() : getHeight();
        float breadth = across ? getHeight() : getWidth();
        float slot = entries.isEmpty() ? breadth : breadth / entries.size();
        float zero = -yMin / range * length;
        mPaint.setTextSize(Math.max(10f, Math.min(slot * 0.6f, 24f)));
        // Bars sit in equal slots by list index and BarEntry x is never read, unlike
        // MPAndroidChart, which places each bar at its entry's x value.
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float from = i * slot + slot * 0.1f, to = (i + 1) * slot - slot * 0.1f;
            float end = zero + e.getY() / range * length;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            if (across)
                canvas.drawRect(Math.min(zero, end), from, Math.max(zero, end), to, mPaint);
            else
                canvas.drawRect(from, length - Math.max(zero, end), to, length - Math.min(zero, end), mPaint);
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter().getFormattedValue(e.getY());
                float textLength = mPaint.measureText(text);
                mPaint.setColor(Color.BLACK);
                canvas.save();
                if (across) {
                    float x = mDrawValueAboveBar ? end + 4 : end - textLength - 4;
                    canvas.drawText(text, Math.max(0, x), (from + to) / 2 + mPaint.getTextSize() / 3, mPaint);
                } else {
                    // rotated text runs upward from its anchor, so it needs its length of room
                    boolean rotated = set.getValuesRotateAngle() != 0;
                    float top = length - Math.max(zero, end), room = rotated ? textLength : mPaint.getTextSize();
                    float x = (from + to) / 2 + (rotated ? mPaint.getTextSize() / 3 : -textLength / 2);
                    float y = mDrawValueAboveBar ? Math.max(room, top - 4) : top + room + 4;
                    canvas.rotate(set.getValuesRotateAngle(), x, y);
                    canvas.drawText(text, x, y, mPaint);
                }
                canvas.restore();
            }
        }
        for (LimitLine l : limitLines()) {
            float at = zero + l.getLimit() / range * length;
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth());
            if (across)
                canvas.drawLine(at, 0, at, breadth, mPaint);
            else
                canvas.drawLine(0, length - at, breadth, length - at, mPaint);
            mPaint.setColor(l.getTextColor());
            canvas.drawText(l.getLabel(), across ? at + 4 : 4, across ? breadth - 4 : length - at - 4, mPaint);
        }
    }
}
