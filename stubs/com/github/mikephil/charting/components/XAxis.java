// Stand-in for MPAndroidChart (not served by any registry here): the axis of the bars' positions.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    /**
     * Position and granularity are ignored here, unlike the library.
     */
    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mGranularity = 1f;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }
}
