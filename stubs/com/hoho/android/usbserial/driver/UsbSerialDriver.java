// Stand-in for usb-serial-for-android's old driver API (not served by any registry here): a small working
// driver over Android's own USB API. open() opens the device and claims its first interface; write() sends
// with bulkTransfer on its bulk OUT endpoint, read() takes what its bulk IN endpoint receives through a
// UsbRequest. No line settings are sent.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class UsbSerialDriver {
    private final UsbManager mManager;
    private final UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;
    private UsbRequest mReadRequest;

    UsbSerialDriver(UsbManager manager, UsbDevice device) {
        mManager = manager;
        mDevice = device;
    }

    public void open() throws IOException {
        mConnection = mManager.openDevice(mDevice);
        if (mConnection == null)
            throw new IOException("Could not open device " + mDevice.getDeviceName());
        if (mDevice.getInterfaceCount() == 0)
            throw new IOException("Device has no interface");
        // Only interface 0 is claimed; the library's CDC ACM driver also uses interface 1, where
        // such devices keep their bulk endpoints.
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
        mReadRequest = new UsbRequest();
        if (mReadEndpoint == null || !mReadRequest.initialize(mConnection, mReadEndpoint))
            throw new IOException("No bulk IN endpoint");
    }

    public void close() throws IOException {
        if (mConnection == null)
            return;
        mReadRequest.close();
        mConnection.releaseInterface(mInterface);
        mConnection.close();
        mConnection = null;
    }

    /** Reads what the device has sent into dest; returns the count, or 0 when nothing came in time. */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (mConnection == null)
            throw new IOException("Device not open");
        // one request takes at most one packet of the endpoint
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
        if (!mReadRequest.queue(buffer))
            throw new IOException("Read failed");
        try {
            if (mConnection.requestWait(timeoutMillis) != mReadRequest)
                return 0;
        } catch (TimeoutException e) {
            mReadRequest.cancel();
            return 0;
        }
        return buffer.position();
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        if (mConnection == null || mWriteEndpoint == null)
            throw new IOException("Device not open");
        // One bulkTransfer, which may send only part of src; the library's drivers loop until all
        // of it is sent.
        int n = mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
        if (n < 0)
            throw new IOException("Write failed");
        return n;
    }
}
