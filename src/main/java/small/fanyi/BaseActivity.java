/*
 * Sends a text to a translation service on a worker thread and returns every outcome to the main
 * thread as a Message. getJSON saves the text in the "last" preferences and starts a TranslateTask
 * with the "api" setting. The task checks connectivity and then either looks the word up in the
 * offline SQLite file or fetches the service's answer and afterwards the phonetics.
 * MainThreadHandler routes each message by its what field: 0 goes to parseJSON, 1 to voice, 2 to
 * offlineData and 3 to a toast. Subclasses must implement the three callbacks and have an
 * R.id.pbLoading view.
 */
package small.fanyi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * What Main and Translation share: the stored settings, the two online services with the
 * phonetics dictionary, and the offline dictionary that Main downloads.
 */
public abstract class BaseActivity extends Activity {
	// Registrations with the services, which this code does not hold: set them before release.
	static final String YOUDAO_KEYFROM = "YOUR_KEYFROM";
	static final String YOUDAO_KEY = "YOUR_YOUDAO_KEY";
	static final String BAIDU_CLIENT_ID = "YOUR_BAIDU_CLIENT_ID";
	static final String ICIBA_KEY = "YOUR_ICIBA_KEY";

	/** Runs on the main thread what the tasks send: what 3 shows obj as a toast. */
	protected Handler handler = new MainThreadHandler();

	/**
	 * Receives { word, meaning } from lookUp, on the main thread, only when the word was found
	 * offline.
	 */
	abstract void offlineData(String[] out);

	/**
	 * Receives the raw phonetics JSON, and only after a translation has already been sent as what
	 * 0.
	 */
	abstract void voice(String json);

	/**
	 * Receives the raw answer of whichever service "api" chose; the JSON format differs between 0
	 * and 1.
	 */
	abstract void parseJSON(String json);

	/**
	 * Translates text on a thread with the stored service and hands the answer to parseJSON and
	 * the phonetics to voice; with no network the word is looked up in the offline dictionary.
	 */
	void getJSON(String text) {
		// Stored before the thread starts, so the text is kept even when the translation later
		// fails.
		getSharedPreferences("last", MODE_PRIVATE).edit().putString("last", text).commit();
		// The service is read once here, so changing "api" later does not affect a task already
		// running.
		new Thread(new TranslateTask(text, getInt("api"))).start();
	}

	/** The request for text to service api: 0 有道, 1 百度. */
	static String apiUrl(int api, String text) throws IOException {
		// Encoded once for either service; for example "hello world" becomes "hello+world".
		String q = URLEncoder.encode(text, "UTF-8");
		// Any value other than 1, including the default 0 from getInt, selects 有道.
		if (api == 1)
			return "http://openapi.baidu.com/public/2.0/bmt/translate?client_id=" + BAIDU_CLIENT_ID
					+ "&from=auto&to=auto&q=" + q;
		return "http://fanyi.youdao.com/openapi.do?keyfrom=" + YOUDAO_KEYFROM + "&key=" + YOUDAO_KEY
				+ "&type=data&doctype=json&version=1.1&q=" + q;
	}

	/**
	 * Concatenates the lines with no separator, so line breaks in the answer are dropped. The 5
	 * second limit applies only to connecting.
	 */
	static String read(String url) throws IOException {
		URLConnection uc = new URL(url).openConnection();
		uc.setConnectTimeout(5000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			response.append(line);
		reader.close();
		return response.toString();
	}

	private boolean online() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, which counts as offline.
		return info != null && info.isConnected();
	}

	/** Looks word up in the dictionary.db that the update dialog downloads. */
	private void lookUp(String word) {
		// Looks in the app's private files directory, where the download is stored.
		File file = getFileStreamPath("dictionary.db");
		if (!file.exists()) {
			send(3, "没有网络，离线词库未下载");
			return;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// The word is bound as a parameter and must match exactly. Only the first matching row
			// is used.
			Cursor c = db.rawQuery("SELECT meaning FROM dictionary WHERE word=?", new String[] { word });
			if (c.moveToFirst())
				send(2, new String[] { word, c.getString(0) });
			else
				send(3, "离线词库中没有 " + word);
			c.close();
		} finally {
			db.close();
		}
	}

	private void send(int what, Object obj) {
		// Queues the message to the handler's looper, which is the main one because the handler is
		// created with the activity.
		handler.obtainMessage(what, obj).sendToTarget();
	}

	class TranslateTask implements Runnable {
		private final String text;
		private final int api;

		TranslateTask(String text, int api) {
			this.text = text;
			this.api = api;
		}

		public void run() {
			try {
				// When offline, the task returns before any network request, so no phonetics are
				// requested.
				if (!online()) {
					lookUp(text);
					return;
				}
				send(0, read(apiUrl(api, text)));
			} catch (Exception e) {
				send(3, "翻译失败 " + e);
				return;
			}
			// Kept in a separate try so that a failed phonetics request shows no error.
			try {
				send(1, read("http://dict-co.iciba.com/api/dictionary.php?type=json&key=" + ICIBA_KEY + "&w="
						+ URLEncoder.encode(text, "UTF-8")));
			} catch (IOException e) {
				// The phonetics are extra: the translation stands without them.
			}
		}
	}

	class MainThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Values of what other than 0 to 3 are ignored.
			switch (msg.what) {
			case 0:
				parseJSON((String) msg.obj);
				break;
			case 1:
				voice((String) msg.obj);
				break;
			case 2:
				offlineData((String[]) msg.obj);
				break;
			case 3:
				// A message to the user also ends any wait that is showing.
				pb(false);
				toast((String) msg.obj);
				break;
			}
		}
	}

	protected void pb(boolean b) {
		findViewById(R.id.pbLoading).setVisibility(b ? View.VISIBLE : View.GONE);
	}

	void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/** A string from "last"; "" when it is not stored. */
	String getString(String key) {
		// Reads the "last" file, whereas getBoolean and getInt read "settings".
		return getSharedPreferences("last", MODE_PRIVATE).getString(key, "");
	}

	boolean getBoolean(String key) {
		return getSharedPreferences("settings", MODE_PRIVATE).getBoolean(key, false);
	}

	int getInt(String key) {
		// Returns 0 when unset, so a fresh install uses 有道.
		return getSharedPreferences("settings", MODE_PRIVATE).getInt(key, 0);
	}

	void putInt(String key, int value) {
		getSharedPreferences("settings", MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" when the package cannot be found.
			return "";
		}
	}

	/** The stored font colour, else the app's colour. */
	void setBtTextColor(Button bt) {
		String color = getString("fontColor");
		// "#ff0000" gives opaque red. A string that Color.parseColor cannot read throws
		// IllegalArgumentException.
		bt.setTextColor(color.equals("") ? getResources().getColor(R.color.app_color) : Color.parseColor(color));
	}
}
