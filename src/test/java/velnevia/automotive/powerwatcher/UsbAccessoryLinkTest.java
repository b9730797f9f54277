/*
 * Selects the USB data channel in the preferences, then attaches and grants a USB accessory
 * through the shadow UsbManager. It starts the app and waits for the accessory link to become
 * active. A voltage frame is then written where Robolectric reads the accessory's data, and the
 * test polls until the value is shown.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;

/** Job 2 over a USB accessory: an attached, permitted accessory is opened on resume and its frames become values. */
@RunWith(RobolectricTestRunner.class)
public class UsbAccessoryLinkTest {

    @Test
    public void permittedAccessoryIsOpenedAndItsValuesShown() throws Exception {
        // Channel 1 is the USB data channel, the same value the settings test reads back as Usb.
        TestApp.prefs().edit().putInt("DataChannel", 1).commit();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("Velnevia", "PowerWatcher", "meter", "1", "", "1");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        TestApp.start();
        assertTrue(TestApp.waitFor(() -> MainActivity.ActiveConnectionType == MainActivity.ActiveConnectionTypes.UsbAccessory, 5000));

        // Robolectric's accessory is a file: what the device sends is appended to it
        File link = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
        // Opened in append mode so earlier content stays and the frame follows it; 50100
        // millivolts must then show as "50.1".
        try (FileOutputStream toApp = new FileOutputStream(link, true)) {
            toApp.write(TestApp.frame(5, 50100)); // imVoltageGet, millivolts
        }
        assertTrue(TestApp.waitFor(() -> "50.1".equals(WifiLinkTest.shownOrNull(eParmeterVisualizerMode.ePVModeVoltage)), 5000));
    }
}
