// Stand-in for usb-serial-for-android's old prober (not served by any registry here): gives a driver for a device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbSerialProber {
    /**
     * Gives a driver for any device, where the library's prober gives null for a device no driver
     * supports.
     */
    public static UsbSerialDriver acquire(UsbManager usbManager, UsbDevice usbDevice) {
        return new UsbSerialDriver(usbManager, usbDevice);
    }
}
