// Stand-in for MPAndroidChart (not served by any registry here): the chart's description text, which this stand-in does not draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
