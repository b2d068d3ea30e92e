/*
 * Runs Main under Robolectric, types the text and presses the translate button, then waits on the
 * result view; the phonetics come later, so it sleeps and idles the main looper again before
 * printing what the views hold.
 */
package small.fanyi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

/**
 * The app's start, run by hand and not by the test suite: Main opens as the launcher opens it,
 * the text given as -Dtext is typed and 翻译 pressed, and what the screen shows is printed.
 * mvn -q test -Dtest=Start -Dtext=hello
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Main main = startMain();
        type(main, System.getProperty("text", "hello"));
        main.findViewById(R.id.btFanyi).performClick();
        await(() -> !text(main, R.id.tvResult).isEmpty());
        // The phonetics come in a second answer.
        Thread.sleep(500);
        // Runs the main-looper tasks posted during the sleep, so the phonetic views are filled in
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tvInput:  " + text(main, R.id.tvInput));
        System.out.println("tvResult: " + text(main, R.id.tvResult));
        for (int id : new int[] { R.id.tvVoice1, R.id.tvVoice2, R.id.tvVoice3 })
            if (main.findViewById(id).isShown())
                System.out.println("phonetics: " + text(main, id));
    }
}
