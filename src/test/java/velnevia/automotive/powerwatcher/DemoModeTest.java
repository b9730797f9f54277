/*
 * Turns demo mode on before the activity starts, then checks over real time that the voltage text
 * changes. It also checks that the cell chart has 20 bars with a non-zero last bar, and that
 * drawing frames moves the speed gauge's last target above 1.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 9: demo mode animates the values and the BMS cells without a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DemoModeTest {

    @Test
    public void valuesAndCellsMove() throws Exception {
        // Set before start so that the new activity reads it while it is being created.
        MainActivity._IsDemo = true;
        View root = TestApp.start().getWindow().getDecorView();
        TestApp.run(200);
        String voltage = TestApp.shown(eParmeterVisualizerMode.ePVModeVoltage);
        // A reading 300 ms later must differ, which shows the value is animated rather than fixed.
        TestApp.run(300);
        assertNotEquals(voltage, TestApp.shown(eParmeterVisualizerMode.ePVModeVoltage));
        assertEquals(20, ParmeterVisualizerView._BarDataSet.getValues().size());
        assertNotEquals(0f, ParmeterVisualizerView._BarDataSet.getValues().get(19).getY(), 0.0001f);
        // the dashboard redraws itself: drawn frames move the speed gauge toward the animated speed
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Five draws 40 ms apart, with the looper run between them, so each frame can step the
        // gauge again.
        for (int frame = 0; frame < 5; frame++) {
            root.draw(new Canvas(bitmap));
            TestApp.run(40);
        }
        assertTrue(ParmeterVisualizerView._Last_lfSpeedTo_SPEED > 1);
    }
}
