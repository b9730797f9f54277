package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 9: demo mode animates the values and the BMS cells without a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DemoModeTest {

    @Test
    public void valuesAndCellsMove() throws Exception {
        MainActivity._IsDemo = true;
        TestApp.start();
        TestApp.run(200);
        String voltage = TestApp.shown(eParmeterVisualizerMode.ePVModeVoltage);
        TestApp.run(300);
        assertNotEquals(voltage, TestApp.shown(eParmeterVisualizerMode.ePVModeVoltage));
        assertEquals(20, ParmeterVisualizerView._BarDataSet.getValues().size());
        assertNotEquals(0f, ParmeterVisualizerView._BarDataSet.getValues().get(19).getY(), 0.0001f);
    }
}
