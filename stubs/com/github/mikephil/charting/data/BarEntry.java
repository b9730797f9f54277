// Stand-in for MPAndroidChart (not served by any registry here): one bar, its position x and its value y.
package com.github.mikephil.charting.data;

public class BarEntry {
    private float mX;
    private float mY;

    public BarEntry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }
}
