/*
 * Finds a settings row by the mode it edits, types a number into its field, fires the Done action
 * and reads the message of the latest alert dialog. One test enters a wheel length above the
 * allowed range; the other clears the engine after start and asks for a voltage calibration.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 7: the settings page checks a number's range and needs the engine for a calibration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsPageTest {

    /**
     * Same search as the combo helper, but each row is matched by its edit mode; a missing mode
     * fails with an AssertionError.
     */
    static PwSettingsEditText row(MainActivity activity, eParmeterVisualizerMode mode) {
        ViewGroup rows = (ViewGroup) WifiLinkTest.settingsRow(activity, 0).getParent();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof PwSettingsEditText && ((PwSettingsEditText) rows.getChildAt(i))._ParmeterVisualizerMode == mode)
                return (PwSettingsEditText) rows.getChildAt(i);
        throw new AssertionError(mode + " row missing");
    }

    static String enter(PwSettingsEditText row, String text) {
        row._EditText.setText(text);
        row._EditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The answer is read from the latest alert dialog, so every call expects the Done action
        // to have shown one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void outOfRangeNumberIsRefused() {
        MainActivity activity = TestApp.start();
        // 5000 lies above the upper bound of 4,000, so the value is refused with the range
        // message.
        assertEquals("Need value in range from 1 to 4,000", enter(row(activity, eParmeterVisualizerMode.ePVModeSettingsLayout_WheelLength), "5000"));
    }

    @Test
    public void calibrationWithoutEngineSaysConnectionAbsent() {
        MainActivity activity = TestApp.start();
        // Cleared after start, so the activity is fully built but has no engine when the
        // calibration is entered.
        MainActivity._PwEngine = null;
        assertEquals("Connection to device absent!", enter(row(activity, eParmeterVisualizerMode.ePVModeSettingsLayout_CalibrateVoltage), "52"));
    }
}
