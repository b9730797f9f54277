package velnevia.automotive.powerwatcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import devicestandin.PowerWatcherDevice;
import velnevia.automotive.powerwatcher.ParameterVisualiserStorage.eParmeterVisualizerMode;
import velnevia.automotive.protocolenginelib.ProtocolHost;
import velnevia.automotive.protocolenginelib.SendMetodHost;

/** Test helpers: start the app as its launcher does, let it run, read what its fields show. */
final class TestApp {
    /**
     * Statics outlive an activity within a test run, so each start clears them first.
     */
    static MainActivity start() {
        MainActivity.gActivity = null;
        MainActivity._PwEngine = null;
        // Cleared so that a connect attempt left from an earlier activity does not block this one.
        MainActivity._TryConnectDeviceInProcess = false;
        // as in a new process, no link is open yet
        MainActivity.ActiveConnectionType = MainActivity.ActiveConnectionTypes.None;
        // The streams are private statics. A renamed field fails the test instead of leaving an
        // old link open.
        for (String link : new String[]{"_PwInStream", "_PwOutStream"}) {
            try {
                Field f = MainActivity.class.getDeclaredField(link);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the device stand-in on the sample values, with these name=value lines replacing theirs. */
    static PowerWatcherDevice device(String... replaced) throws Exception {
        // The path is relative to the module root.
        String values = new String(Files.readAllBytes(Paths.get("stubs/devicestandin/device.properties")));
        for (String line : replaced)
            values = values.replaceAll("(?m)^" + line.split("=")[0] + "=.*$", line);
        Path file = Files.createTempFile("device", ".properties");
        Files.write(file, values.getBytes());
        PowerWatcherDevice device = new PowerWatcherDevice(file.toString());
        int port = device.start(0);
        // Written before start, so the app connects to this port. Call before TestApp.start.
        prefs().edit().putInt("DataChannel", 2).putString("TcpHost", "127.0.0.1").putInt("TcpPort", port).commit();
        return device;
    }

    /** Swipes the pages to page index; it is reached after the snap. */
    static void swipeTo(MainActivity activity, int index) throws InterruptedException {
        int width = activity.getWindow().getDecorView().getWidth();
        // For index 1 at width 800, it scrolls to 560, 640 and 720; the snap then reaches 800.
        for (int step = 3; step > 0; step--)
            activity._pv._MainScrollView.scrollTo(index * width - step * width / 10, 0);
        run(1500);
    }

    static SharedPreferences prefs() {
        // The same file and mode as StartApp, so both see the same settings.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainVisualizerDefault", Context.MODE_MULTI_PROCESS);
    }

    /** The text a field of this mode shows. */
    static String shown(eParmeterVisualizerMode mode) throws Exception {
        // Reads the formatted value from the shared storage, not the text drawn by a view.
        return storage().getValueFormatted(mode);
    }

    static ParameterVisualiserStorage storage() throws Exception {
        // A private static field, hence get(null).
        Field f = ParmeterVisualizerView.class.getDeclaredField("mParameterVisualiserStorage");
        f.setAccessible(true);
        return (ParameterVisualiserStorage) f.get(null);
    }

    /** Lets the app run in real time, its main looper included. */
    static void run(long ms) throws InterruptedException {
        // Real time passes, so socket and USB threads run alongside. The main looper is idled in
        // 50 ms slices.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 100 ms and checks once more at the end, so a condition met during the last
        // step still counts.
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 100)
            run(100);
        return done.getAsBoolean();
    }

    /** A frame as the device sends it: a method with int arguments. */
    static byte[] frame(int method, int... args) {
        SendMetodHost m = new SendMetodHost();
        // The method id is cast to a byte, so ids above 127 wrap around.
        m.InitNewMetod((byte) method);
        for (int a : args)
            m.AddArgumentInt(a);
        // Host address 1, as in the decoders of the tests.
        ProtocolHost p = new ProtocolHost((byte) 1);
        p.InitSendData(m);
        return p.GetDataForSend();
    }
}
