package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.PowerWatcherDevice;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/**
 * Job 2 and 7 over WiFi: the app connects to the device stand-in, shows its values and settings, and sends a
 * change; on firmware without BMS the BMS page goes (job 4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WifiLinkTest {

    @Test
    public void valuesAndSettingsComeFromTheDeviceAndAChangeGoesBack() throws Exception {
        PowerWatcherDevice device = TestApp.device("DeviceType=4");
        MainActivity activity = TestApp.start();

        // The first values arrive only once the link is up, so poll through shownOrNull for up to
        // 20 s.
        assertTrue(TestApp.waitFor(() -> "52.4".equals(shownOrNull(eParmeterVisualizerMode.ePVModeVoltage)), 20000));
        assertEquals("18.6", TestApp.shown(eParmeterVisualizerMode.ePVModeCurrent));

        // firmware without BMS: its page is gone, leaving main, table and settings
        assertTrue(TestApp.waitFor(() -> activity._pv.pvBmsInfo == null, 5000));
        assertEquals(3, ((ViewGroup) activity._pv._MainScrollView.getChildAt(0)).getChildCount());
        assertFalse(activity._IsBmsPagePresent);

        // back from the background with the link still open: it is kept, not opened twice
        activity.onStop();
        activity.onStart();

        // swipe to the settings page: its rows refresh when it is reached
        TestApp.swipeTo(activity, 2);
        PwSettingsEditText wheel = (PwSettingsEditText) settingsRow(activity, 1);
        assertEquals(eParmeterVisualizerMode.ePVModeSettingsLayout_WheelLength, wheel._ParmeterVisualizerMode);
        // The field shows 2150 with a grouping comma; the change below is typed and sent as plain
        // digits.
        assertEquals("2,150", wheel._EditText.getText().toString());

        wheel._EditText.setText("2200");
        wheel._EditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestApp.waitFor(() -> "2200".equals(device.get("WheelLength")), 5000));
        device.stop();
    }

    /**
     * Rows are reached through the first child, twice over, of the last page; index 1 is the
     * wheel-length row.
     */
    static View settingsRow(MainActivity activity, int index) {
        ViewGroup pages = (ViewGroup) activity._pv._MainScrollView.getChildAt(0);
        ViewGroup settings = (ViewGroup) ((ViewGroup) ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).getChildAt(0)).getChildAt(0);
        return settings.getChildAt(index);
    }

    /**
     * Any exception, such as a value not yet shown, becomes null so that waitFor keeps polling.
     */
    static String shownOrNull(eParmeterVisualizerMode mode) {
        try {
            return TestApp.shown(mode);
        } catch (Exception e) {
            return null;
        }
    }
}
