// Stand-in for usb-serial-for-android's old driver API (not served by any registry here): a small working
// driver over Android's own USB API. open() opens the device and claims its first interface; write() and
// read() move bytes over that interface's bulk OUT and bulk IN endpoints. No line settings are sent.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class UsbSerialDriver {
    private final UsbManager mManager;
    private final UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;

    UsbSerialDriver(UsbManager manager, UsbDevice device) {
        mManager = manager;
        mDevice = device;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public void open() throws IOException {
        mConnection = mManager.openDevice(mDevice);
        if (mConnection == null)
            throw new IOException("Could not open device " + mDevice.getDeviceName());
        if (mDevice.getInterfaceCount() == 0)
            throw new IOException("Device has no interface");
        mInterface = mDevice.getInterface(0);
        if (!mConnection.claimInterface(mInterface, true))
            throw new IOException("Could not claim interface");
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                mReadEndpoint = ep;
            else
                mWriteEndpoint = ep;
        }
    }

    public void close() throws IOException {
        if (mConnection == null)
            return;
        mConnection.releaseInterface(mInterface);
        mConnection.close();
        mConnection = null;
    }

    /** Reads what the device has sent into dest; returns the count, or 0 when nothing came in time. */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (mConnection == null || mReadEndpoint == null)
            throw new IOException("Device not open");
        int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
        return Math.max(n, 0);
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        if (mConnection == null || mWriteEndpoint == null)
            throw new IOException("Device not open");
        int n = mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
        if (n < 0)
            throw new IOException("Write failed");
        return n;
    }
}
