// Stand-in for MPAndroidChart (not served by any registry here): the part of a chart that can be switched off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean mEnabled = true;

    /**
     * Disabling hides nothing here, unlike the library.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
