// Stand-in for MPAndroidChart (not served by any registry here): an axis of the bars' values.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
