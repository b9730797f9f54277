/*
 * Describes an FTDI serial adapter to the shadow UsbManager and drives the Connect and Call PW
 * buttons. The first test connects, reaches the driver's private connection by reflection to push
 * a frame in and read the bytes written out, and decodes those bytes with a device-side
 * ProtocolHost. The second starts in USB mode and waits for the device scan to end once the
 * adapter is open. The third checks that a device without permission only triggers a permission
 * request and opens nothing.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.protocolenginelib.ProtocolHost;

/** Job 3: the Connect button opens an FTDI adapter, its bytes reach the engine and Call PW writes to it. */
@RunWith(RobolectricTestRunner.class)
public class UsbSerialTest {
    /**
     * Fetched anew for each test instance from the application in use for that test.
     */
    final UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);

    /**
     * A single configuration holds one vendor-specific interface with a bulk IN endpoint 1 and a
     * bulk OUT endpoint 2, each 64 bytes per packet. The IDs and names are what the serial driver
     * sees when it probes the device.
     */
    static UsbDevice ftdi() {
        UsbInterface serial = new UsbInterface(0, 0, "serial", 255, 255, 255);
        serial.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{serial});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24577, 0, 0, 0, "FTDI", "FT232R", "1.0",
                new UsbConfiguration[]{configuration}, "A1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    @Test
    public void adapterIsOpenedReadAndWritten() throws Exception {
        // The second argument grants permission, so Connect can open the adapter straight away.
        shadowOf(usb).addOrUpdateUsbDevice(ftdi(), true);
        MainActivity activity = TestApp.start();
        activity.findViewById(R.id.connect).performClick();
        assertTrue(TestApp.waitFor(() -> MainActivity.ActiveConnectionType == MainActivity.ActiveConnectionTypes.Usb, 5000));

        // The usb-serial driver keeps its UsbDeviceConnection in a private field, and that
        // connection's shadow is how the test feeds in and reads out bulk data.
        Field f = UsbSerialDriver.class.getDeclaredField("mConnection");
        f.setAccessible(true);
        UsbDeviceConnection connection = (UsbDeviceConnection) f.get(activity._LastUsedUsb._UsbSerialDriver);
        // one 64-byte USB packet holding a frame: imVoltageGet, millivolts
        shadowOf(connection).writeIncomingData(java.util.Arrays.copyOf(TestApp.frame(5, 61200), 64));
        // 61200 millivolts must show as "61.2".
        assertTrue(TestApp.waitFor(() -> "61.2".equals(WifiLinkTest.shownOrNull(eParmeterVisualizerMode.ePVModeVoltage)), 5000));

        activity.findViewById(R.id.call_pw).performClick();
        // The request Call PW makes is read back as 11 bytes from what the app wrote to the
        // adapter.
        byte[] written = new byte[11];
        shadowOf(connection).readOutgoingData(written);
        ProtocolHost device = new ProtocolHost((byte) 1);
        byte[] packet = null;
        // Each byte goes to the decoder until a packet completes; after that the ternary keeps the
        // first packet and skips the remaining bytes.
        for (byte b : written)
            packet = packet == null ? device.ReceiveData(b) : packet;
        // imTransmittedParametersSet: Byte 5 (voltage), Byte 3 (current)
        assertEquals("[39, 2, 5, 2, 3]", java.util.Arrays.toString(packet));
    }

    @Test
    public void inUsbModeTheScanEndsOnceTheAdapterIsOpen() throws Exception {
        TestApp.prefs().edit().putInt("DataChannel", 1).commit();
        shadowOf(usb).addOrUpdateUsbDevice(ftdi(), true);
        MainActivity activity = TestApp.start();
        // In USB mode the scan is already running right after start, before Connect is pressed.
        assertTrue(MainActivity._TryConnectDeviceInProcess);
        activity.findViewById(R.id.connect).performClick();
        // the settings are asked for (the adapter does not answer), then the scan ends
        assertTrue(TestApp.waitFor(() -> !MainActivity._TryConnectDeviceInProcess, 15000));
        // the I/O manager's one thread is free for the next test, as in a new process
        activity._LastUsedUsb._UsbSerialDriver.close();
        activity._LastUsedUsb._SerialInputOutputManager.stop();
    }

    @Test
    public void withoutPermissionItAsksOnce() {
        // false leaves the device without permission.
        shadowOf(usb).addOrUpdateUsbDevice(ftdi(), false);
        MainActivity activity = TestApp.start();
        activity.findViewById(R.id.connect).performClick();
        // The first click only sends a permission request.
        assertEquals(MainActivity.RequestingPermissionStates.SentRequest, activity._RequestingPermissionState);
        // A second click before any answer still opens nothing: there is no last-used adapter and
        // no connected device.
        activity.findViewById(R.id.connect).performClick();
        assertNull(activity._LastUsedUsb);
        assertTrue(activity._ConnectedDevices.isEmpty());
    }
}
