/*
 * Builds MainActivity through create, start and resume and inflates its options menu into a
 * RoboMenu, then checks the Settings item. Finally it pauses and stops the activity so that the
 * stop path runs without throwing.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Job 11: the options menu inflates; start and stop reach the App Indexing stand-in without error. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void menuInflatesAndTheActivityStartsAndStops() {
        // Reset before building, as TestApp.start does, since the static may still refer to an
        // activity from an earlier test.
        MainActivity.gActivity = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Menu menu = new RoboMenu(controller.get());
        assertTrue(controller.get().onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        controller.pause().stop();
    }
}
