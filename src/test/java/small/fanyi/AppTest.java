/*
 * Base class for the Robolectric tests, which drive the real app. It starts the stub server once
 * per test class and offers helpers that launch Main, pump the main looper while worker threads
 * finish, and read text from views and dialogs.
 */
package small.fanyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Starts the app as its users do, with the stub server standing in for the real servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startStubServer() throws Exception {
        // Because this method is static in an abstract base, it runs before the first test of each
        // concrete subclass.
        StubServer.start();
    }

    /** Main as the launcher starts it. */
    static Main startMain() {
        return Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Runs the main looper until condition holds, as the app's threads post their answers. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 seconds; fail then throws an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Runs the messages the worker threads have posted, then sleeps briefly so those
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> ShadowToast.showedToast(text));
    }

    static void type(Main main, String text) {
        ((EditText) main.findViewById(R.id.etMsg)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the dialog shown last. */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
