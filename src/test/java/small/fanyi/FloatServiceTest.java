/*
 * Tests FloatService as Main starts it. The needed settings are written first, the service is
 * built from the intent Main started, and its overlay window is taken from the shadow window
 * manager.
 */
package small.fanyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatServiceTest extends AppTest {
    /** Main starts the service with the given settings on; returns its window. */
    static View startFromMain(String... settings) {
        Context app = RuntimeEnvironment.getApplication();
        for (String setting : settings)
            app.getSharedPreferences("settings", 0).edit().putBoolean(setting, true).commit();
        // Assumes Main started the service; without the settings there would be no intent to build
        // from.
        Intent started = shadowOf(startMain()).getNextStartedService();
        Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        // The view added last is taken to be this service's window.
        return wm.getViews().get(wm.getViews().size() - 1);
    }

    @Test
    public void translatesCopiedTextInTheWindowAndCopiesTheResult() throws Exception {
        View window = startFromMain("huaci");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "apple"));
        TextView tvHuaci = window.findViewById(R.id.tvHuaci);
        // The window shows the copied word, a newline and the translation, because huaciOnly is
        // off.
        await(() -> tvHuaci.getText().toString().equals("apple\n苹果"));
        assertTrue(window.findViewById(R.id.llHuaci).isShown());

        window.findViewById(R.id.tvCopy).performClick();
        // Copying the result does not replace tvHuaci, since that text equals result and is not
        // translated again.
        assertEquals("苹果", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制翻译结果", ShadowToast.getTextOfLatestToast());
        window.findViewById(R.id.llHuaci).performClick();
        assertEquals(View.GONE, window.findViewById(R.id.llHuaci).getVisibility());
    }

    @Test
    public void huaciOnlyShowsTheResultAlone() throws Exception {
        View window = startFromMain("huaci", "huaciOnly");
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "书"));
        TextView tvHuaci = window.findViewById(R.id.tvHuaci);
        // With huaciOnly set, the copied "书" is not shown, only its translation.
        await(() -> tvHuaci.getText().toString().equals("book"));
    }

    @Test
    public void floatBallOpensMain() {
        View window = startFromMain("floatBall");
        View ball = window.findViewById(R.id.ivFloatBall);
        assertTrue(ball.isShown());
        ball.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        // Starting from a service requires NEW_TASK, so the test checks that flag.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
