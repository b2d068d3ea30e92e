/*
 * Keeps an overlay window on screen and translates clipboard text into it. onCreate reads the
 * settings once, wires the views and adds the window. Each clipboard change starts a HuaciTask
 * thread, which fetches through BaseActivity's static helpers and posts a ShowTask to the
 * main-looper handler to update the views. The field result holds the last translation: ShowTask
 * writes it, tvCopy copies it, and onPrimaryClipChanged compares against it so that copying the
 * result does not start another translation. onDestroy unregisters the listener and removes the
 * window.
 */
package small.fanyi;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The floating window that Main starts when "huaci" or "floatBall" is set: the floating ball
 * opens Main, and with "huaci" every copied text is translated and shown in the window.
 */
public class FloatService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private View window, llHuaci;
	private TextView tvHuaci;
	private ClipboardManager cm;
	/**
	 * Bound to the main looper because HuaciTask runs on its own thread and only the main thread
	 * may change the views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The last result, what tvCopy copies. */
	private String result = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		window = LayoutInflater.from(this).inflate(R.layout.floatwindow, null);
		View ivFloatBall = window.findViewById(R.id.ivFloatBall), tvCopy = window.findViewById(R.id.tvCopy);
		llHuaci = window.findViewById(R.id.llHuaci);
		tvHuaci = (TextView) window.findViewById(R.id.tvHuaci);
		// One listener instance for both views, so they share the last touch position.
		DragListener drag = new DragListener();
		ivFloatBall.setOnTouchListener(drag);
		llHuaci.setOnTouchListener(drag);
		ivFloatBall.setOnClickListener(new BallClickListener());
		llHuaci.setOnClickListener(new HideClickListener());
		tvCopy.setOnClickListener(new CopyClickListener());
		tvCopy.setOnLongClickListener(new HuaciOffListener());
		// The settings are read only here. Later changes take effect on the next service start,
		// except turning huaci off by long click.
		if (getBoolean("floatBall"))
			ivFloatBall.setVisibility(View.VISIBLE);
		if (getBoolean("huaci"))
			cm.addPrimaryClipChangedListener(this);
		// An application overlay requires the platform's draw-over-apps permission.
		// FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner, which
		// is what DragListener adds to.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		wm.addView(window, params);
	}

	@Override
	public void onDestroy() {
		cm.removePrimaryClipChangedListener(this);
		wm.removeView(window);
		super.onDestroy();
	}

	public void onPrimaryClipChanged() {
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0)
			return;
		// coerceToText also turns non-text items, such as URIs, into text.
		String text = String.valueOf(clip.getItemAt(0).coerceToText(this));
		// tvCopy's own copy of the result is not translated again.
		if (!text.equals(result))
			new Thread(new HuaciTask(text, getSharedPreferences("settings", MODE_PRIVATE).getInt("api", 0))).start();
	}

	private boolean getBoolean(String key) {
		return getSharedPreferences("settings", MODE_PRIVATE).getBoolean(key, false);
	}

	/** The translation in an answer of service api (0 有道, 1 百度), or the 有道 error text. */
	static String translation(int api, String json) throws JSONException {
		JSONObject j = new JSONObject(json);
		StringBuilder sb = new StringBuilder();
		if (api == 1) {
			JSONArray tra = j.getJSONArray("trans_result");
			for (int i = 0; i < tra.length(); i++)
				sb.append(i == 0 ? "" : "\n").append(tra.getJSONObject(i).getString("dst"));
		} else if (j.getInt("errorCode") != 0) {
			return new ErrorCodeMessages().error(j.getInt("errorCode"));
		} else {
			JSONArray tra = j.getJSONArray("translation");
			for (int i = 0; i < tra.length(); i++)
				sb.append(i == 0 ? "" : "\n").append(tra.getString(i));
		}
		return sb.toString();
	}

	class HuaciTask implements Runnable {
		private final String text;
		private final int api;

		HuaciTask(String text, int api) {
			this.text = text;
			this.api = api;
		}

		public void run() {
			String translated;
			try {
				translated = translation(api, BaseActivity.read(BaseActivity.apiUrl(api, text)));
			} catch (Exception e) {
				// Failures are shown as text in the window rather than as a toast.
				translated = "翻译失败 " + e;
			}
			handler.post(new ShowTask(text, translated));
		}
	}

	class ShowTask implements Runnable {
		private final String text, translated;

		ShowTask(String text, String translated) {
			this.text = text;
			this.translated = translated;
		}

		public void run() {
			// Set before the text is shown, so a copy via tvCopy matches result and is skipped.
			result = translated;
			// Copying "apple" and getting "苹果" shows "apple\n苹果", or only "苹果" when huaciOnly is
			// set.
			tvHuaci.setText(getBoolean("huaciOnly") ? translated : text + "\n" + translated);
			llHuaci.setVisibility(View.VISIBLE);
			if (getBoolean("huaciStatusbar"))
				Main.manager(FloatService.this, text, translated);
		}
	}

	/** Moves the window with the finger; the views' own clicks still run. */
	class DragListener implements View.OnTouchListener {
		private float x, y;

		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				// Moves the window by the finger's offset since the last event; for example, rawX
				// going from 100 to 130 adds 30 to params.x.
				params.x += (int) (e.getRawX() - x);
				params.y += (int) (e.getRawY() - y);
				wm.updateViewLayout(window, params);
			}
			// Updated on every event, including DOWN, so the first MOVE measures from where the
			// touch started.
			x = e.getRawX();
			y = e.getRawY();
			// Returning false lets the click and long-click listeners still receive the gesture.
			return false;
		}
	}

	class BallClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// NEW_TASK is needed because the activity is started from a Service context.
			startActivity(new Intent(FloatService.this, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	class HideClickListener implements View.OnClickListener {
		public void onClick(View v) {
			llHuaci.setVisibility(View.GONE);
		}
	}

	class CopyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// This copy fires onPrimaryClipChanged, which ignores it because it equals result.
			cm.setPrimaryClip(ClipData.newPlainText("result", result));
			Toast.makeText(FloatService.this, "已复制翻译结果", Toast.LENGTH_SHORT).show();
		}
	}

	/** Turns clipboard translation off; the service stops when the ball is off too. */
	class HuaciOffListener implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			// Committed so that the next start of the service does not register the listener
			// again.
			getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("huaci", false).commit();
			cm.removePrimaryClipChangedListener(FloatService.this);
			llHuaci.setVisibility(View.GONE);
			Toast.makeText(FloatService.this, "划词翻译已关闭", Toast.LENGTH_SHORT).show();
			if (!getBoolean("floatBall"))
				stopSelf();
			return true;
		}
	}
}
