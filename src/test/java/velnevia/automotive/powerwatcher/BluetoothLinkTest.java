/*
 * Drives the Bluetooth path end to end under Robolectric. A shadow adapter is switched on with one
 * bonded device named PowerWatcher, the app is started, and the test waits for MainActivity's
 * static socket to connect. It then checks that the app wrote bytes into the socket, feeds a
 * voltage frame back through the socket's input and polls until the formatted voltage appears.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 2 over Bluetooth: the bonded device named "PowerWatcher" is connected and its frames become values. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    @Test
    public void bondedPowerWatcherIsConnectedAndItsValuesShown() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("PowerWatcher");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        TestApp.start();

        // The socket is a static field, so it is read through MainActivity rather than an activity
        // instance; the poll allows up to 5 s for the connect.
        assertTrue(TestApp.waitFor(() -> MainActivity._BtPwSocket != null && MainActivity._BtPwSocket.isConnected(), 5000));
        // the app asks the device for its settings
        InputStream fromApp = shadowOf(MainActivity._BtPwSocket).getOutputStreamSink();
        assertTrue(TestApp.waitFor(() -> available(fromApp) > 0, 5000));

        // The feeder is the stream the app reads from. 48700 millivolts must then show as "48.7",
        // volts to one decimal.
        OutputStream toApp = shadowOf(MainActivity._BtPwSocket).getInputStreamFeeder();
        toApp.write(TestApp.frame(5, 48700)); // imVoltageGet, millivolts
        toApp.flush();
        assertTrue(TestApp.waitFor(() -> "48.7".equals(WifiLinkTest.shownOrNull(eParmeterVisualizerMode.ePVModeVoltage)), 5000));
    }

    /**
     * Turns a failing available() into 0, so waitFor keeps polling until its timeout instead of
     * throwing.
     */
    static int available(InputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            return 0;
        }
    }
}
