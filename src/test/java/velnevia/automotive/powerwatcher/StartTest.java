/*
 * Checks that Robolectric creates the manifest's application class, and that MainActivity shows
 * its dashboard container with the expected fields in each orientation. One helper builds the
 * activity with cleared statics and runs the main looper; another collects the views of a given
 * mode from the activity's visualizer tree.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 1: the app starts from its manifest and its main page holds the dashboard's fields. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static MainActivity start() {
        // gActivity and _PwEngine are static, so they are cleared before each build to keep an
        // earlier activity's values out of this one.
        MainActivity.gActivity = null;
        MainActivity._PwEngine = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper before the asserts look at the
        // views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static ArrayList<ParmeterVisualizerView> fields(MainActivity activity, eParmeterVisualizerMode mode) {
        ArrayList<ParmeterVisualizerView> found = new ArrayList<>();
        // findViewsOfType appends each matching view to found; an empty list would make the
        // callers' get(0) throw.
        activity._pv.findViewsOfType(mode, found);
        return found;
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void landscapeShowsGaugeBatteryAndSixFields() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PowerWatcher);
        MainActivity activity = start();
        assertNotNull(activity._pv);
        assertEquals(View.VISIBLE, activity._pv.getVisibility());
        ParmeterVisualizerView main = fields(activity, eParmeterVisualizerMode.ePVModeContainerXXX).get(0);
        // In landscape the container holds eight visualizers: the speed gauge as main, the battery
        // in the middle and the voltage field at left top, among the rest.
        assertEquals(8, main.arrPVs.size());
        assertEquals(eParmeterVisualizerMode.ePVModeBigAndNiceSpeed, main.mVisualizerMain.mParmeterVisualizerMode);
        assertEquals(eParmeterVisualizerMode.ePVModeBattery, main.mVisualizerMiddleMiddle.mParmeterVisualizerMode);
        assertEquals(eParmeterVisualizerMode.ePVModeVoltage, main.mVisualizerLeftTop.mParmeterVisualizerMode);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-port-mdpi")
    public void portraitShowsElevenCells() {
        MainActivity activity = start();
        // Portrait uses the vertical container, whose eleven cells begin with voltage.
        ParmeterVisualizerView main = fields(activity, eParmeterVisualizerMode.ePVModeContainerXxxVertical).get(0);
        assertEquals(11, main.arrPVs.size());
        assertEquals(eParmeterVisualizerMode.ePVModeVoltage, main.arrPVs.get(0).mParmeterVisualizerMode);
    }
}
