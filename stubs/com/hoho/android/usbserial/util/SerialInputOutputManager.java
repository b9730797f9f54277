// Stand-in for usb-serial-for-android's I/O manager (not served by any registry here): run() reads the
// driver until stop() and hands each chunk to Listener.onNewData; a failure goes to Listener.onRunError.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

/**
 * Has no writeAsync, unlike the library's manager, whose loop also sends what that queued.
 */
public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialDriver mDriver;
    private final Listener mListener;
    private volatile boolean mStopped;

    public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
        mDriver = driver;
        mListener = listener;
    }

    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (!mStopped) {
                int n = mDriver.read(buffer, 200);
                if (n > 0 && mListener != null) {
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    mListener.onNewData(data);
                }
            }
        } catch (Exception e) {
            if (mListener != null)
                mListener.onRunError(e);
        }
    }
}
