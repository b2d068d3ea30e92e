/*
 * Tests Main's settings panel, theme, about and widget dialogs, checking both the values stored in
 * the "settings" file and their visible effects, some of which appear only after Main restarts.
 */
package small.fanyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
    static SharedPreferences settings() {
        // This is the same "settings" file that BaseActivity's getBoolean and getInt read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    @Test
    public void settingsPanelStoresEachSettingAndActsOnIt() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.btSettings).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingsLinearLayout).getVisibility());
        assertEquals("收起", text(main, R.id.btSettings));
        // cbHuaciOnly appears only while huaci is on.
        assertFalse(main.findViewById(R.id.cbHuaciOnly).isShown());

        main.findViewById(R.id.cbHuaci).performClick();
        assertTrue(settings().getBoolean("huaci", false));
        assertTrue(main.findViewById(R.id.cbHuaciOnly).isShown());
        // Checking cbHuaci starts FloatService, and unchecking it stops the same component.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
        main.findViewById(R.id.cbHuaci).performClick();
        assertEquals(service.getComponent(), shadowOf(main).getNextStoppedService().getComponent());

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.findViewById(R.id.cbIsStatusbar).performClick();
        // The status-bar switch posts a notification and removes it again.
        assertEquals(1, shadowOf(nm).size());
        main.findViewById(R.id.cbIsStatusbar).performClick();
        assertEquals(0, shadowOf(nm).size());

        main.findViewById(R.id.cbCleanEt).performClick();
        main.findViewById(R.id.cbInputMethod).performClick();
        assertTrue(settings().getBoolean("cleanEt", false) && settings().getBoolean("inputMethod", false));
        type(main, "hello");
        main.findViewById(R.id.btFanyi).performClick();
        await(() -> text(main, R.id.tvResult).startsWith("你好"));
        // With cleanEt on, etMsg is emptied after the translation.
        assertEquals("", text(main, R.id.etMsg));

        main.findViewById(R.id.btSettings).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.settingsLinearLayout).getVisibility());
        Main again = startMain();
        InputMethodManager imm = (InputMethodManager) again.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With inputMethod on, a new Main opens the soft keyboard.
        await(() -> shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void themeDialogSetsFontColourAndTransparentTheme() throws Exception {
        Main main = startMain();
        // The layout's own colour, kept to compare against after the font colour is cleared.
        int layoutColour = ((TextView) main.findViewById(R.id.tvResult)).getCurrentTextColor();
        main.findViewById(R.id.btTheme).performClick();
        AlertDialog theme = (AlertDialog) ShadowDialog.getLatestDialog();
        theme.findViewById(R.id.btColorCode).performClick();
        assertEquals("http://server.example/API/small.fanyi/colors.html",
                shadowOf(main).getNextStartedActivity().getDataString());
        theme.findViewById(R.id.cbTransparent).performClick();
        ((EditText) theme.findViewById(R.id.etFont)).setText("#ff00");
        theme.findViewById(R.id.btUse).performClick();
        // "#ff00" is not a colour Color.parseColor accepts, so Main does not restart.
        assertFalse(main.isFinishing());
        ((EditText) theme.findViewById(R.id.etFont)).setText("#ff0000");
        theme.findViewById(R.id.btUse).performClick();
        // A valid colour finishes Main so the theme applies on the next start.
        assertTrue(main.isFinishing());

        Main red = startMain();
        // parseColor adds full alpha, so "#ff0000" becomes 0xffff0000.
        assertEquals(0xffff0000, ((TextView) red.findViewById(R.id.tvResult)).getCurrentTextColor());
        assertTrue(red.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent })
                .getBoolean(0, false));
        red.findViewById(R.id.btTheme).performClick();
        theme = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) theme.findViewById(R.id.etFont)).setText("");
        theme.findViewById(R.id.btUse).performClick();
        // An empty font colour brings back the layout's colour.
        assertEquals(layoutColour, ((TextView) startMain().findViewById(R.id.tvResult)).getCurrentTextColor());
    }

    @Test
    public void aboutDialogAndDonateNote() {
        Main main = startMain();
        main.findViewById(R.id.btAbout).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(R.id.tvAbout).startsWith("快速 小巧"));
        // The donate button opens the note dialog with the donation text.
        about.findViewById(R.id.btDonate).performClick();
        assertTrue(dialogText(R.id.tvDialogMsg).contains("捐赠"));
    }

    @Test
    public void widgetSettingsAreSavedAndShownAgain() throws Exception {
        Main main = startMain();
        // A long click on btSettings opens the widget dialog.
        main.findViewById(R.id.btSettings).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.npAppWidgetFontSize)).setValue(30);
        ((RadioButton) dialog.findViewById(R.id.rbDisplayWord)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("保存成功");
        // The picker value is saved as appWidgetFontSize.
        assertEquals(30, settings().getInt("appWidgetFontSize", 0));

        main.findViewById(R.id.btSettings).performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening the dialog shows the saved values.
        assertEquals(30, ((NumberPicker) dialog.findViewById(R.id.npAppWidgetFontSize)).getValue());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbDisplayWord)).isChecked());
        assertFalse(((RadioButton) dialog.findViewById(R.id.rbDailyWord)).isChecked());
    }

    @Test
    public void widgetIsRegisteredAndRunsWithEitherSetting() {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Neither setting is cleared, so in the second pass both are true.
        for (String word : new String[] { "displayDailyWord", "displayWord" }) {
            settings().edit().putBoolean(word, true).commit();
            int id = shadowOf(manager).createWidget(MyAppWidget.class, R.layout.appwidget);
            assertNotEquals(null, shadowOf(manager).getViewFor(id));
        }
        // The receiver that the manifest registers for APPWIDGET_UPDATE must be MyAppWidget.
        assertEquals(MyAppWidget.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name);
        // Enabling the widget shows a usage hint as a toast.
        new MyAppWidget().onEnabled(app);
        assertEquals("长按小部件可扩大缩小", ShadowToast.getTextOfLatestToast());
    }
}
