/*
 * Checks that a plain-text share resolves to Translation, that the shared two-line text is
 * translated as soon as the activity is set up, and that the service button switches to 百度, which
 * translates again.
 */
package small.fanyi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TranslationTest extends AppTest {
    @Test
    public void translatesSharedTextAndSwitchesService() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello\nworld");
        assertEquals(Translation.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);
        Translation t = Robolectric.buildActivity(Translation.class, share).setup().get();
        // The whole two-line text goes out at once; the stub's translate turns the newline into a
        // blank piece that becomes empty, so hello and world give 你好世界 with nothing between them.
        await(() -> text(t, R.id.tvResult2).equals("你好世界"));
        assertEquals("hello\nworld", text(t, R.id.tvInputMsg2));
        t.findViewById(R.id.btChooseApi2).performClick();
        assertEquals("百度", text(t, R.id.btChooseApi2));
        // 百度 answers line by line; only the first line's translation is shown.
        await(() -> text(t, R.id.tvResult2).equals("你好"));
    }
}
