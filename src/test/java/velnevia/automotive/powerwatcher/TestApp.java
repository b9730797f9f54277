package velnevia.automotive.powerwatcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.protocolenginelib.ProtocolHost;
import velnevia.automotive.protocolenginelib.SendMetodHost;

/** Test helpers: start the app as its launcher does, let it run, read what its fields show. */
final class TestApp {
    static MainActivity start() {
        MainActivity.gActivity = null;
        MainActivity._PwEngine = null;
        MainActivity._TryConnectDeviceInProcess = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainVisualizerDefault", Context.MODE_MULTI_PROCESS);
    }

    /** The text a field of this mode shows. */
    static String shown(eParmeterVisualizerMode mode) throws Exception {
        Field f = ParmeterVisualizerView.class.getDeclaredField("mParameterVisualiserStorage");
        f.setAccessible(true);
        return ((ParameterVisualiserStorage) f.get(null)).getValueFormatted(mode);
    }

    /** Lets the app run in real time, its main looper included. */
    static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 100)
            run(100);
        return done.getAsBoolean();
    }

    /** A frame as the device sends it: a method with int arguments. */
    static byte[] frame(int method, int... args) {
        SendMetodHost m = new SendMetodHost();
        m.InitNewMetod((byte) method);
        for (int a : args)
            m.AddArgumentInt(a);
        ProtocolHost p = new ProtocolHost((byte) 1);
        p.InitSendData(m);
        return p.GetDataForSend();
    }
}
