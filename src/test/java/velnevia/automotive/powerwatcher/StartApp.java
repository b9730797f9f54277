package velnevia.automotive.powerwatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import devicestandin.PowerWatcherDevice;

/**
 * The start (not part of the test suite; README: "Start the app"). Robolectric, the app's host here,
 * creates PowerWatcher and the manifest's launcher activity as Android does. Without -Ddemo=true the
 * device stand-in serves the values of -Ddevice (a name=value file) on 127.0.0.1 and the app connects
 * to it over WiFi. After a few seconds each page is drawn frame by frame for two seconds, as a screen
 * draws it, and saved as a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property, and only the text "true" (any case)
        // selects demo mode.
        boolean demo = Boolean.getBoolean("demo");
        PowerWatcherDevice device = null;
        if (demo) {
            MainActivity._IsDemo = true;
        } else {
            // Without -Ddevice the sample values file is served. The relative path assumes the
            // module root is the working directory.
            device = new PowerWatcherDevice(System.getProperty("device", "stubs/devicestandin/device.properties"));
            // Port 0 lets the server pick a free port, which it returns.
            int port = device.start(0);
            // Same preferences file and mode as TestApp.prefs. DataChannel 2 selects the TCP link,
            // and commit makes it visible before the activity reads it.
            app.getSharedPreferences("MainVisualizerDefault", Context.MODE_MULTI_PROCESS).edit()
                    .putInt("DataChannel", 2).putString("TcpHost", "127.0.0.1").putInt("TcpPort", port).commit();
        }
        // The activity comes from the manifest's launcher entry, as a device would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Six seconds for the connection and the first values.
        TestApp.run(6000);

        File dir = new File("target/start");
        // Earlier PNGs are deleted, so the directory holds only this run's pages.
        dir.mkdirs();
        for (File old : dir.listFiles())
            old.delete();
        ParmeterVisualizerView pv = MainActivity.gActivity._pv;
        ViewGroup pages = (ViewGroup) pv._MainScrollView.getChildAt(0);
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // a swipe: a few scroll steps short of the page, then the view snaps to it
            for (int step = 3; step > 0; step--)
                pv._MainScrollView.scrollTo(i * root.getWidth() - step * root.getWidth() / 10, 0);
            // At width 800, page 2 is approached at 1360, 1440 and 1520. The 2 s let it snap to
            // 1600 and let the page's values arrive.
            TestApp.run(2000);
            ParmeterVisualizerView page = (ParmeterVisualizerView) pages.getChildAt(i);
            // For example, ePVModeContainerXXX gives the file name part ContainerXXX.
            String name = page.mParmeterVisualizerMode.name().replace("ePVMode", "");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // frames as a screen draws them after each invalidate: the gauges step toward their values
            for (int frame = 0; frame < 50; frame++) {
                // Fifty frames 40 ms apart give about two seconds of drawing.
                root.draw(new Canvas(bitmap));
                TestApp.run(40);
            }
            // One last draw after the final run, so the image shows the newest state.
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "page" + i + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.err.println("Saved " + png.getAbsolutePath());
        }
        if (device != null)
            device.stop();
    }
}
