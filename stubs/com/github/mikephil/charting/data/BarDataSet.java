// Stand-in for MPAndroidChart (not served by any registry here): the bars of one chart with a colour for each and how their values are shown.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private List<BarEntry> mValues;
    private List<Integer> mColors = new ArrayList<>();
    private final String mLabel;
    private boolean mDrawValues = true;
    private float mValuesRotateAngle = 0f;
    private DefaultValueFormatter mValueFormatter = new DefaultValueFormatter(1);
    private float mYMin;
    private float mYMax;

    public BarDataSet(List<BarEntry> values, String label) {
        mValues = values;
        mLabel = label;
        mColors.add(Color.CYAN);
        notifyDataSetChanged();
    }

    public void setValues(List<BarEntry> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    public List<BarEntry> getValues() {
        return mValues;
    }

    /** The list is kept as given, so changing it later recolours the bars. */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    /** The colour of bar index; the list repeats when it is shorter than the bars. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValuesRotateAngle(float angle) {
        mValuesRotateAngle = angle;
    }

    public float getValuesRotateAngle() {
        return mValuesRotateAngle;
    }

    public void setValueFormatter(DefaultValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public DefaultValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Recomputes the value range after the entries changed. */
    public void notifyDataSetChanged() {
        // Starts at 0, so the range always spans zero; the library takes the entries' own
        // extremes.
        mYMin = 0f;
        mYMax = 0f;
        for (BarEntry e : mValues) {
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
