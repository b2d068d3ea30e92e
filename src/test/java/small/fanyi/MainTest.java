/*
 * Drives Main as a user would: first-run note, typing and pasting, switching services, error
 * codes, phonetics, the offline dictionary and chat. Each test waits through await for the worker
 * threads' results to reach the views.
 */
package small.fanyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MainTest extends AppTest {
    @Test
    public void firstRunNoteShowsOnceAndTypedTextSurvivesRestart() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("small.fanyi");
        // Checks that the manifest's launcher entry points to Main.
        assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
        ActivityController<Main> first = Robolectric.buildActivity(Main.class, launcher).setup();
        assertEquals("粘贴翻译", text(first.get(), R.id.btFanyi));
        assertTrue(dialogText(R.id.tvDialogMsg).contains("离线查词"));
        type(first.get(), "hello");
        first.pause().stop().destroy();
        Main second = startMain();
        // Both launches ran within one test, so a count of 1 means the note from the first run is
        // not shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("hello", text(second, R.id.etMsg));
        // With text restored into etMsg, the button reads 翻译 instead of 粘贴翻译.
        assertEquals("翻译", text(second, R.id.btFanyi));
    }

    @Test
    public void translatesTypedTextByButtonAndEnterIntoStatusBar() throws Exception {
        Main main = startMain();
        // Set after start, which shows that the setting is read when a translation arrives.
        main.getSharedPreferences("settings", 0).edit().putBoolean("isStatusbar", true).commit();
        type(main, "hello world");
        main.findViewById(R.id.btFanyi).performClick();
        await(() -> text(main, R.id.tvResult).equals("你好世界"));
        assertEquals("hello world", text(main, R.id.tvInput));
        assertEquals("你好世界", main.getSharedPreferences("last", 0).getString("lastResult", null));
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("hello world", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

        type(main, "apple");
        // Pressing Enter in etMsg translates, just as the button does.
        main.findViewById(R.id.etMsg).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // startsWith allows for the explains that 有道 may append.
        await(() -> text(main, R.id.tvResult).startsWith("苹果"));
    }

    @Test
    public void pasteTranslatesTheClipboard() throws Exception {
        Main main = startMain();
        // Cleared so that the next check sees only this click's toast.
        ShadowToast.reset();
        main.findViewById(R.id.btFanyi).performClick();
        assertEquals("剪贴板没有内容", ShadowToast.getTextOfLatestToast());
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "good morning"));
        main.findViewById(R.id.btFanyi).performClick();
        // Pasting copies the clipboard into etMsg before the translation runs.
        assertEquals("good morning", text(main, R.id.etMsg));
        await(() -> text(main, R.id.tvResult).equals("好的早晨"));
    }

    @Test
    public void switchesServiceAndTranslatesAgain() throws Exception {
        Main main = startMain();
        type(main, "hello");
        main.findViewById(R.id.btChooseApi).performClick();
        // One click switches from 有道 to 百度 and translates again.
        assertEquals("百度", text(main, R.id.btChooseApi));
        await(() -> text(main, R.id.tvResult).equals("你好"));
        main.findViewById(R.id.btFanyi).performLongClick();
        // A long click on btFanyi switches back to 有道.
        assertEquals("有道", text(main, R.id.btChooseApi));
        // Only 有道 adds the dictionary's explains.
        await(() -> text(main, R.id.tvResult).equals("你好\n\n你好\n喂"));
    }

    @Test
    public void youdaoErrorCodeShowsItsMessage() throws Exception {
        Main main = startMain();
        // 201 characters should return error code 20, shown through ErrorCodeMessages.
        type(main, "a".repeat(201));
        main.findViewById(R.id.btFanyi).performClick();
        awaitToast("要翻译的文本过长");
    }

    @Test
    public void showsPhoneticsAndPlaysThemOnTap() throws Exception {
        // Main makes one player on the main thread and one on a thread of its own.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList is used because players are created on another thread while await
        // reads the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers media info for this URL so the player can prepare it, with a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://dict-co.iciba.com/mp3/hello_am.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Main main = startMain();
        type(main, "hello");
        main.findViewById(R.id.btFanyi).performClick();
        View tvVoice2 = main.findViewById(R.id.tvVoice2);
        // Waits for both the visibility and the listener, since the two may be set at different
        // moments.
        await(() -> tvVoice2.isShown() && tvVoice2.hasOnClickListeners());
        assertEquals("həˈloʊ美音", text(main, R.id.tvVoice2));
        assertEquals("həˈləʊ英音", text(main, R.id.tvVoice1));
        tvVoice2.performClick();
        await(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));

        type(main, "你好");
        main.findViewById(R.id.btFanyi).performClick();
        // Chinese input shows pinyin in tvVoice3 and hides the English phonetics.
        await(() -> text(main, R.id.tvVoice3).equals("nǐ hǎo") && !tvVoice2.isShown());
    }

    @Test
    public void updateDialogDownloadsTheDictionaryForOfflineLookup() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.btUpdate).performClick();
        // The update dialog fills in the offline dictionary version and size after a request.
        await(() -> dialogText(R.id.tvUpdateMsg).contains("离线词库最新版本:1"));
        assertTrue(dialogText(R.id.tvUpdateMsg).contains("离线词库大小:"));
        assertEquals("更新(1.3.1)", dialogText(R.id.btUpdateApp));
        ShadowDialog.getLatestDialog().findViewById(R.id.btUpdateApp).performClick();
        // The app-update button opens its download page.
        assertEquals("http://www.pgyer.com/sfanyi", shadowOf(main).getNextStartedActivity().getDataString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btUpdateDict).performClick();
        awaitToast("下载离线词库成功");
        main.findViewById(R.id.btUpdate).performClick();
        await(() -> dialogText(R.id.tvUpdateMsg).startsWith("当前离线词库版本:1"));

        // With no active network, BaseActivity.online returns false and lookUp answers instead.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(main, "water");
        main.findViewById(R.id.btFanyi).performClick();
        await(() -> text(main, R.id.tvResult).equals("水"));
        // An offline result posts no notification.
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        type(main, "zebra");
        main.findViewById(R.id.btFanyi).performClick();
        // A word missing from dictionary.db produces the lookUp toast.
        awaitToast("离线词库中没有 zebra");
    }

    @Test
    public void chatAsksTheNameOnceLoadsAndSendsMessages() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.btAbout).performClick();
        View btChat = ShadowDialog.getLatestDialog().findViewById(R.id.btChat);
        btChat.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.etUserName)).setText("小明");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work so that the chat dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chat = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.etChatMsg)).setText("大家好");
        chat.findViewById(R.id.btChatSend).performClick();
        awaitToast("发送成功");
        // The send button is clickable again after a successful send.
        assertTrue(chat.findViewById(R.id.btChatSend).isClickable());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there, so the send fails
        try {
            chat.findViewById(R.id.btChatSend).performClick();
            await(() -> ShadowToast.getTextOfLatestToast().startsWith("异常"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The button is clickable again after a failed send as well.
        assertTrue(chat.findViewById(R.id.btChatSend).isClickable());

        btChat.performClick();
        // On the second open, the name dialog is not shown again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.etUserName) != null);
        await(() -> dialogText(R.id.tvChat).contains("小明：大家好"));
    }
}
