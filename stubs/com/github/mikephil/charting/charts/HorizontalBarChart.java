// Stand-in for MPAndroidChart's HorizontalBarChart (not served by any registry here): BarChart with the bars running across.
package com.github.mikephil.charting.charts;

import android.content.Context;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
