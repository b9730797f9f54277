/*
 * Covers page turning and the app's own settings rows. Helpers find a settings row by its caption
 * and fire its spinner listener directly, or send a volume-down key to the activity. One test
 * swipes pages while a device-side ProtocolHost decodes every byte the engine sends. Another
 * switches the turn-over style, and the last picks choices, starts a new activity and checks that
 * each choice was saved to the shared preferences and applied at start.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eMeasurementSystems;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.protocolenginelib.ProtocolHost;

/** Jobs 5 and 8: pages turn by swipe or volume keys; app settings are saved and read at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PagingAndAppSettingsTest {

    /**
     * The rows share one parent with the first settings row, and each combo box's first child is
     * its caption TextView; a missing caption fails the test with an AssertionError.
     */
    static PwSettingsComboBox combo(MainActivity activity, String caption) {
        ViewGroup rows = (ViewGroup) WifiLinkTest.settingsRow(activity, 0).getParent();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof PwSettingsComboBox
                    && caption.equals(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString()))
                return (PwSettingsComboBox) rows.getChildAt(i);
        throw new AssertionError(caption + " row missing");
    }

    static void choose(MainActivity activity, String caption, int position) {
        PwSettingsComboBox row = combo(activity, caption);
        // The listener is called with no view and with the position also used as the id, as if the
        // user had picked that entry.
        row._Spinner.getOnItemSelectedListener().onItemSelected(row._Spinner, null, position, position);
    }

    /**
     * Returns whether the activity consumed the key; false leaves the key to the system.
     */
    static boolean volumeDown(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    @Test
    public void swipeSnapsToAPageAndResubscribes() throws Exception {
        MainActivity activity = TestApp.start();
        List<String> sent = new ArrayList<>();
        ProtocolHost device = new ProtocolHost((byte) 1);
        // Every outgoing byte is fed to a device-side ProtocolHost, which returns a packet once
        // one is complete. Each packet is recorded in Arrays.toString form for comparison.
        MainActivity._PwEngine.SetSendDataSite((data, offset, length) -> {
            for (int i = offset; i < offset + length; i++) {
                byte[] packet = device.ReceiveData(data[i]);
                if (packet != null)
                    sent.add(Arrays.toString(packet));
            }
        });
        int width = activity.getWindow().getDecorView().getWidth();
        // swipeTo stops three tenths, two tenths, then one tenth of a page short and lets the view
        // snap. With a width of 800 it scrolls to 560, 640 and 720, and the view must end at 800.
        TestApp.swipeTo(activity, 1);
        assertEquals(width, activity._pv._MainScrollView.getScrollX());
        // the BMS page asks for the BMS state and cells only
        assertEquals(Arrays.asList("[39, 2, 32, 2, 31]"), sent);
        TestApp.swipeTo(activity, 2);
        assertEquals(2 * width, activity._pv._MainScrollView.getScrollX());
        // The second packet, sent for page 2, must be much longer than the BMS request, so it asks
        // for many more parameters.
        assertTrue(sent.get(1).length() > 40);

        // swapping style: the volume keys keep their usual job
        assertFalse(volumeDown(activity));
        assertEquals(2 * width, activity._pv._MainScrollView.getScrollX());

        // a swipe that ends on a page needs no snap, and the next swipe still snaps
        HorizontalScrollViewAutoScroll pages = activity._pv._MainScrollView;
        // Ending exactly on a page leaves nothing to snap. A later scroll a tenth past the page
        // (880 for a width of 800) must still come back to 800.
        pages.scrollTo(width, 0);
        TestApp.run(1000);
        pages.scrollTo(width + width / 10, 0);
        TestApp.run(1000);
        assertEquals(width, pages.getScrollX());

        // once detached the view stops polling for a snap
        ((ViewGroup) pages.getParent()).removeView(pages);
        TestApp.run(300);
        assertFalse(pages._ThreadStarted);
    }

    @Test
    public void turnOverStyleAppliesAtOnce() {
        MainActivity activity = TestApp.start();
        // Entry 1 is saved as 1 and takes effect with no restart: volume down then turns to the
        // next page, and the scroll view stops consuming touch moves.
        choose(activity, "Turn over style", 1);
        assertEquals(1, TestApp.prefs().getInt("TurnOverStyle", 0));
        assertTrue(volumeDown(activity));
        assertEquals(activity.getWindow().getDecorView().getWidth(), activity._pv._MainScrollView.getScrollX());
        assertFalse(activity._pv._MainScrollView.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 5, 5, 0)));
    }

    @Test
    public void choicesAreSavedAndReadAtTheNextStart() throws Exception {
        MainActivity activity = TestApp.start();
        // Measurement system warns that it applies only after a restart, which is why the checks
        // come after a new activity is started.
        choose(activity, "Measurement system", 1);
        assertEquals("The parameter will be applied after restart!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        choose(activity, "Consumption style", 1);
        choose(activity, "Screen orientation", 2);
        choose(activity, "Data channel", 1);

        // Position 1 of Measurement system gives Imperial, position 2 of Screen orientation gives
        // sensor portrait, and position 1 of Data channel gives USB.
        MainActivity again = TestApp.start();
        assertEquals(eMeasurementSystems.Imperial, ParmeterVisualizerView._MeasurementSystem);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, again.getRequestedOrientation());
        assertEquals(MainActivity.DataConnectionTypes.Usb, again.DataConnectionType);
        assertEquals(1, TestApp.prefs().getInt("ConsumptionStyle", 0));
        assertEquals("M/H(max)", TestApp.storage().stat_getSimpleMeasurementUnitName(eParmeterVisualizerMode.ePVModeVelocityMax, false));

        // kilometres per kWh in the metric system
        TestApp.prefs().edit().putInt("MeasurementSystem", 0).commit();
        TestApp.start();
        assertEquals("Km/W/H", TestApp.storage().stat_getSimpleMeasurementUnitName(eParmeterVisualizerMode.ePVModeWhKm, true));
    }
}
