// Stand-in for MPAndroidChart (not served by any registry here): the chart's legend, which this stand-in does not draw.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
