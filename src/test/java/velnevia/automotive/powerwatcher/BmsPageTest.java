package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.PowerWatcherDevice;

/** Job 4: on BMS firmware the second page shows one bar per cell and the BMS state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BmsPageTest {

    @Test
    public void cellsBecomeBarsInTheirStateColour() throws Exception {
        // Each cell entry reads voltage:state, so 3.71:4 becomes a 3.71 bar in MAGENTA and 3.93:5
        // a 3.93 bar in RED, while BmsState=1 shows as Charging.
        PowerWatcherDevice device = TestApp.device("Cells=3.62:2,3.71:4,3.93:5", "BmsState=1");
        MainActivity activity = TestApp.start();
        assertTrue(TestApp.waitFor(() -> ParmeterVisualizerView._BarDataSet.getValues().size() == 3, 15000));

        TestApp.swipeTo(activity, 1);
        // The bar count was already 3, so waiting for the last bar to rise above zero lets the
        // cell values arrive after the page turn.
        assertTrue(TestApp.waitFor(() -> ParmeterVisualizerView._BarDataSet.getValues().get(2).getY() > 0, 5000));
        assertEquals(3.71f, ParmeterVisualizerView._BarDataSet.getValues().get(1).getY(), 0.0001f);
        assertEquals(3.93f, ParmeterVisualizerView._BarDataSet.getValues().get(2).getY(), 0.0001f);
        assertEquals(Color.MAGENTA, (int) ParmeterVisualizerView._BarDataSet.getColors().get(1));
        assertEquals(Color.RED, (int) ParmeterVisualizerView._BarDataSet.getColors().get(2));
        assertEquals("Status: Charging", activity._pv.pvBmsInfo._BmsStatus.getText().toString());
        device.stop();
    }
}
