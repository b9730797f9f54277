// Stand-in for MPAndroidChart (not served by any registry here): writes a value with a fixed number of decimals.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class DefaultValueFormatter {
    private final int mDigits;

    public DefaultValueFormatter(int digits) {
        mDigits = digits;
    }

    public String getFormattedValue(float value) {
        // No thousands grouping, unlike the library: 1234.5, not 1,234.5.
        return String.format(Locale.US, "%." + mDigits + "f", value);
    }
}
