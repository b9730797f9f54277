// Stand-in for MPAndroidChart (not served by any registry here): the data a bar chart shows, one data set here.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet mDataSet;

    public BarData(BarDataSet dataSet) {
        mDataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }

    public void notifyDataChanged() {
        mDataSet.notifyDataSetChanged();
    }
}
