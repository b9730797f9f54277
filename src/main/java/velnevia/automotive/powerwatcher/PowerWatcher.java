/*
 * Application class that starts ACRA crash reporting in onCreate; the annotation has reports
 * mailed and closes the dialog after a toast.
 */
package velnevia.automotive.powerwatcher;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        mailTo = "crash-reports@mail.example"
        ,forceCloseDialogAfterToast = true
)

public class PowerWatcher extends Application {
    @Override
    public void onCreate() {
        ACRA.init(this);
        super.onCreate();
    }
}
