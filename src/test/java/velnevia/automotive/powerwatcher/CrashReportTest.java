/*
 * Starts the app, hands ACRA an exception and polls the shadow application for a started
 * ACTION_SEND intent. It then checks that the intent holds a single recipient and that the report
 * text carries the exception's message.
 */
package velnevia.automotive.powerwatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: an error is reported by ACRA to the mailTo address of @ReportsCrashes (ACRA keeps the first application it is given: one test a class). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void errorIsReportedToTheMailToAddress() throws Exception {
        TestApp.start();
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
        AtomicReference<Intent> mail = new AtomicReference<>();
        // getNextStartedActivity removes each intent it returns, so the mail intent is kept in the
        // AtomicReference once it is seen; the lambda can only write through an effectively final
        // holder.
        assertTrue(TestApp.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_SEND.equals(next.getAction()))
                mail.set(next);
            return mail.get() != null;
        }, 10000));
        assertArrayEquals(new String[]{"crash-reports@mail.example"}, mail.get().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.get().getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
    }
}
