package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.PowerWatcherDevice;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 6: a long press picks another field, which is kept; a long press on the battery starts a new cycle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FieldSelectionTest {

    /**
     * Only the event times differ: the up comes 1500 ms after the down at the same point, so the
     * press lasts 1.5 s by event time without the test waiting.
     */
    static void longPress(ParmeterVisualizerView field) {
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.onTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Searches the view tree below the dashboard for the landscape container, whose named cells
     * hold the fields.
     */
    static ParmeterVisualizerView main(MainActivity activity) {
        return activity._pv.FindVisualizerViewDeep(eParmeterVisualizerMode.ePVModeContainerXXX);
    }

    @Test
    public void longPressPicksAFieldThatIsKept() throws Exception {
        PowerWatcherDevice device = TestApp.device("DeviceType=4");
        MainActivity activity = TestApp.start();
        // Waiting for the sample voltage shows the link is up before any press is made.
        assertTrue(TestApp.waitFor(() -> "52.4".equals(WifiLinkTest.shownOrNull(eParmeterVisualizerMode.ePVModeVoltage)), 15000));

        longPress(main(activity).mVisualizerMiddleMiddle);
        assertTrue(TestApp.waitFor(() -> "1".equals(device.get("Call66")), 5000)); // imSetNewCycle

        ParmeterVisualizerView leftTop = main(activity).mVisualizerLeftTop;
        longPress(leftTop);
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        FieldSelectionActivity selection = Robolectric.buildActivity(FieldSelectionActivity.class, select).setup().get();
        // The list is the first child of the selection layout. It offers one entry per arrParmsAll
        // member, and entry 4 maps to ePVModeAh.
        ListView list = (ListView) ((ViewGroup) selection.findViewById(R.id.activity_fields_selections)).getChildAt(0);
        assertEquals(ParmeterVisualizerView.arrParmsAll.length, list.getAdapter().getCount());
        assertEquals("Amper/Hour", list.getAdapter().getItem(4));
        shadowOf(list).performItemClick(4);
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The selection's result is delivered to MainActivity by hand, through the shadow,
        // together with the intent that started it.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        assertEquals(eParmeterVisualizerMode.ePVModeAh, leftTop.mParmeterVisualizerMode);

        // A new activity built with the same preferences must show the picked mode again.
        MainActivity again = TestApp.start();
        assertEquals(eParmeterVisualizerMode.ePVModeAh, main(again).mVisualizerLeftTop.mParmeterVisualizerMode);
        device.stop();
    }
}
