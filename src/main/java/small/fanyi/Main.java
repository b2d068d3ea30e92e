/*
 * Runs the main translation screen. Text that is typed, or taken from the clipboard when the field
 * is empty, goes to getJSON, and parseJSON, voice and offlineData then put the result, the
 * pronunciation labels and an optional status bar notification on screen. Settings checkboxes and
 * dialogs save flags through putBoolean, putInt and putString. onCreate, onPause and every dialog
 * read them back to start or stop FloatService and to tint text with the saved font color. Network
 * and audio work runs on plain threads and reports back through Message objects to chatHandler,
 * updateMsgHandler or handler. The dictionary download only has a URL to use after an update check
 * has stored one.
 */
package small.fanyi;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogCatBroadcaster;

/**
 * Implements OnAudioFocusChangeListener so that this activity can be passed to requestAudioFocus
 * and abandonAudioFocus in audioFocus.
 */
public class Main extends BaseActivity implements AudioManager.OnAudioFocusChangeListener{
	private Animation anim;
	private TextView tvInput,tvResult,tvChat,tvUpdateMsg;
	private Button btChatSend;
	private EditText etMsg;
    /**
     * A single Enter-key listener, attached to etMsg in onCreate.
     */
    View.OnKeyListener onKey=new EnterKeyListener();
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may change
	 * tvChat and btChatSend; what 0 carries the comment list JSON, and what 1 carries text to
	 * show.
	 */
	private Handler chatHandler=new ChatHandler();
	/**
	 * Receives what 1 from CheckUpdateTask, carrying the single-line update JSON.
	 */
	protected Handler updateMsgHandler=new UpdateHandler();
 	@Override
	protected void onPause(){
		super.onPause();
		// Leaving the screen brings FloatService in line with the current flags: it runs while
		// huaci or floatBall is set and is stopped when both are off.
		Intent i=new Intent(this,FloatService.class);
		if(getBoolean("huaci")||getBoolean("floatBall"))
			startService(i);
				else
					stopService(i);
	}
	@Override
	protected void onStart(){
		super.onStart();
		scheduleInputFocus();
	}
	/**
	 * Called at the end of onCreate and again from onStart, so a cold start schedules two delayed
	 * keyboard requests; nothing is scheduled unless inputMethod is set.
	 */
	private void scheduleInputFocus() {
		if(getBoolean("inputMethod")){
			Timer timer=new Timer();
			timer.schedule(new ShowInputTask(timer),400);
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
			// Selecting the whole field on every return means the next typed text replaces the
			// previous input.
			etMsg.selectAll();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Keeps the unfinished input in the "last" preference file under etBeforeMsg, which
		// onCreate reads back through getString("etBeforeMsg").
		getSharedPreferences("last",
							 MODE_PRIVATE).edit()
			.putString("etBeforeMsg",
					   etMsg.getText().toString())
			.commit();
	}
	/**
	 * Runs once on its Timer's background thread after 400 ms; each scheduleInputFocus call makes
	 * its own Timer, and cancelling it in run ends that Timer's thread.
	 */
	class ShowInputTask extends TimerTask{
		private final Timer timer;
		public ShowInputTask(Timer timer) {
			this.timer = timer;
		}
		@Override
		public void run() {
			InputMethodManager imm=(InputMethodManager)etMsg.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etMsg,0);
			timer.cancel();
		}
	}
    /**
     * Picks the source text: the field when it has text, otherwise the clipboard's primary clip.
     * pb(false) is called here only when the clipboard is empty; parseJSON and offlineData both
     * end with pb(false) on the other paths.
     */
    private void translate() {
		pb(true);
		if(etMsg.getText().toString().equals("")){
			ClipboardManager cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			if(!cm.hasPrimaryClip()){
				toast("剪贴板没有内容");
				pb(false);
			}else{
				String content=cm.getText().toString();
				// With cleanEt set, the clipboard text is translated without being copied into the
				// field, and parseJSON empties the field after a result anyway.
				if(!getBoolean("cleanEt")){
					etMsg.setText(content);
					etMsg.selectAll();
				}
				getJSON(content);
			}
		}else{
			getJSON(etMsg.getText().toString());
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// translate runs whenever the framework asks for the options menu, and returning false
		// means no menu is shown.
		translate();
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		// ADJUST_PAN moves the window up when the keyboard opens instead of resizing the layout.
		getWindow()
			.setSoftInputMode(WindowManager.LayoutParams.
							  SOFT_INPUT_ADJUST_PAN
							  );
		// setTheme has to come before setContentView to affect the inflated views, so a change to
		// the transparent flag only shows after the activity is created again.
		if(getBoolean("transparent"))
			setTheme(R.style.AppTheme2);
		setContentView(R.layout.main);
		etMsg=(EditText)findViewById(R.id.etMsg);
		tvInput=(TextView)findViewById(R.id.tvInput);
		tvResult=(TextView)findViewById(R.id.tvResult);
		anim=AnimationUtils.loadAnimation(this,R.anim.end_in);
		// An empty fontColor keeps the layout's colors. Otherwise every listed button, checkbox
		// and text view gets the color. parseColor throws on a bad code, and SaveColorListener
		// only ever stores an empty or parseable value.
		if(!getString("fontColor").equals(""))
		{
			etMsg.setBackgroundColor(Color.TRANSPARENT);
			int color=Color.parseColor(getString("fontColor"));
			int ids[]={
					   R.id.btChooseApi,
					   R.id.btSettings,
					   R.id.btCleanEt,
					   R.id.btFanyi,
					   R.id.btUpdate,
					   R.id.btAbout,
					   R.id.btTheme
					   },
				CheckBoxIds[]={
							   R.id.cbHuaci,
							   R.id.cbCleanEt,
							   R.id.cbFloatBall,
							   R.id.cbHuaciOnly,
							   R.id.cbHuaciStatusbar,
							   R.id.cbInputMethod,
							   R.id.cbIsStatusbar,
							   },
				tvIds[]={
						 R.id.tvResult,
						 R.id.tvVoice1,
						 R.id.tvVoice2,
						 R.id.tvVoice3,
						 R.id.tvInput
						 };
			for(int i=0;i<ids.length;i++){
				findButton(ids[i]).setTextColor(color);
			}
			for(int i=0;i<CheckBoxIds.length;i++){
				findCheckBox(CheckBoxIds[i]).setTextColor(color);
			}
			for(int i=0;i<tvIds.length;i++){
				findTextView(tvIds[i]).setTextColor(color);
			}
			etMsg.setTextColor(color);
		}
		etMsg.setText(getString("etBeforeMsg"));
		// With isStatusbar set, the notification is posted again from the last saved input and
		// result, so it survives a restart.
		if(getBoolean("isStatusbar"))
			manager(getString("lastInput"),getString("lastResult"));
		((Button)findViewById(R.id.btFanyi)).setOnLongClickListener(new ChooseApiLongClickListener());
		Button btApi=(Button)findViewById(R.id.btChooseApi);
		// The label follows the stored api, 0 or 1; any other value leaves the layout's text.
		switch(getInt("api")){
			case 0:btApi.setText("有道");break;
			case 1:btApi.setText("百度");break;
		}
		if(getBoolean("huaci")||getBoolean("floatBall")){
			startService(new Intent(this,FloatService.class));
		}
		// A one-time welcome message; the flag is written after the alert so later starts skip it.
		if(!getBoolean("is1.3.1First")){
			alert("😁我不爱滑稽，不爱说笑，我只想认真做一个翻译。感谢一路有你，现在Card翻译回归！参与建议与测试Q群：10000002\n离线查词,无网络时自动调用离线词库\nAPP内大多本文长按可复制\n长按翻译(粘贴翻译)按钮也可以切换翻译API\n支持语音，点一下音标\n支持选择本文 分享 Card翻译的方式翻译");
			putBoolean("is1.3.1First",true);
		}
		etMsg.setOnKeyListener(onKey);
		// Sets the same initial state that InputTextWatcher keeps afterwards: an empty field gives
		// the paste-translate label, and otherwise the clear button is shown.
		if(etMsg.getText().toString().equals("")){
			((Button)findViewById(R.id.btFanyi)).setText("粘贴翻译");
		}else{
			((Button)findViewById(R.id.btCleanEt)).setVisibility(View.VISIBLE);
		}
		etMsg.addTextChangedListener(new InputTextWatcher());
		scheduleInputFocus();
		((Button)findViewById(R.id.btSettings)).setOnLongClickListener(new SettingsLongClickListener());
	}
    /**
     * A long press on the translate button switches the API exactly like tapping btChooseApi.
     */
    class ChooseApiLongClickListener implements View.OnLongClickListener {
		public boolean onLongClick(View p1) {
			switchApi();
			return true;
		}
	}
	class InputTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String text=s.toString();
			Button btFanyi=(Button)findViewById(R.id.btFanyi);
			Button btCleanEt=(Button)findViewById(R.id.btCleanEt);
			if(text.equals("")){
				btFanyi.setText("粘贴翻译");
				btCleanEt.setVisibility(View.GONE);
			}else{
				btFanyi.setText("翻译");
				btCleanEt.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	/**
	 * Unchecked casts; an id that belongs to another view type throws ClassCastException.
	 */
	private Button findButton(int id){
		return (Button)findViewById(id);
	}
	private CheckBox findCheckBox(int id){
		return (CheckBox)findViewById(id);
	}
	private TextView findTextView(int id){
		return (TextView)findViewById(id);
	}
	/**
	 * Flips api 0 to 1 or 1 to 0, saves it and relabels the button, then translates again right
	 * away: the field's text, or getString("last") when the field is empty. With any other stored
	 * api value, no switch happens but the retranslation still runs.
	 */
	private void switchApi(){
		Button btApi=(Button)findViewById(R.id.btChooseApi);
		switch(getInt("api")){
			case 0:
				putInt("api",1);
				btApi.setText("百度");
				break;
			case 1:
				putInt("api",0);
				btApi.setText("有道");
				break;
		}
		if(etMsg.getText().toString().equals("")){
			pb(true);
			getJSON(getString("last"));
		}else{
			pb(true);
			getJSON(etMsg.getText().toString());
		}
	}
	/**
	 * A null argument loads the comment list, and any other value is published as a new message;
	 * see ChatRequestTask.
	 */
	private void getData(String s) {
		new Thread(new ChatRequestTask(s)).start();
	}
	private void chat(){
		AlertDialog.Builder dlg=new AlertDialog.Builder(this);
		// btChatSend and tvChat are kept in fields because chatHandler writes to them when the
		// background request answers.
		LinearLayout layout=(LinearLayout)getLayoutInflater().inflate(R.layout.chat,null);
		btChatSend=(Button)layout.findViewById(R.id.btChatSend);
		tvChat=(TextView)layout.findViewById(R.id.tvChat);
		final EditText et=(EditText)layout.findViewById(R.id.etChatMsg);
		// The list loads on a worker thread, so the dialog shows first and fills in when
		// chatHandler gets what 0.
		getData(null);
		btChatSend.setOnClickListener(new ChatSendClickListener(et));
		dlg.setNegativeButton("关闭",new DismissListener())
			.setView(layout);
		AlertDialog dialog=dlg.create();
		dialog.show();
		// Colors are set after show because getButton returns the dialog button only once the
		// dialog has been shown.
		if(!getString("fontColor").equals("")){
			int color=Color.parseColor(getString("fontColor"));
			btChatSend.setTextColor(color);
			tvChat.setTextColor(color);
			et.setTextColor(color);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
		}else{
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.app_color));
		}
	}

	public void onClick(View view) {
		// A shared click entry point, dispatched on the clicked view's id.
		switch(view.getId()){
			case R.id.btAbout:
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				LinearLayout aboutView=(LinearLayout)getLayoutInflater().inflate(R.layout.about,null);
				TextView aboutTv=(TextView)aboutView.findViewById(R.id.tvAbout);
				Button btDonate=(Button)aboutView.findViewById(R.id.btDonate);
				Button btChat=(Button)aboutView.findViewById(R.id.btChat);
				btChat.setOnClickListener(new ChatClickListener());
				aboutTv.setText("快速 小巧 效率设计的翻译软件。"
								+"\n\n"
								+"感谢所有使Card翻译进步的用户"+
								"\n\n"+
								"联系QQ 10000001");
				builder.setPositiveButton("确认",new AboutOkListener())
					.setView(aboutView);
				AlertDialog aboutDialog=builder.create();
				aboutDialog.show();
				if(!getString("fontColor").equals(""))
				{
					int color=Color.parseColor(getString("fontColor"));
					aboutTv.setTextColor(color);
					btDonate.setTextColor(color);
					btChat.setTextColor(color);
					aboutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
				}
				else
				{
					aboutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_color));
				}
				break;
			case R.id.btColorCode:
				openUrl("http://server.example/API/small.fanyi/colors.html");
				break;
			case R.id.btFanyi:
				translate();
				break;
			case R.id.btChooseApi:
				switchApi();
				break;
			case R.id.btCleanEt:
				etMsg.setText("");
				break;
			case R.id.btSettings:
				LinearLayout l=(LinearLayout)findViewById(R.id.settingsLinearLayout);
				LinearLayout llTv=(LinearLayout)findViewById(R.id.llTv);
				LinearLayout llEnd=(LinearLayout)findViewById(R.id.llToolsEnd);
				LinearLayout llBtAndEt=(LinearLayout)findViewById(R.id.llBtAndEt);
				Button btStngs=(Button)findViewById(R.id.btSettings);
				// Opening the panel animates it in, loads every checkbox from its stored flag and
				// hides the translation area. The tools row is made INVISIBLE, so it keeps its
				// space. Closing reverses this and slides the input row and tools row back in with
				// right_in.
				if(l.getVisibility()==View.GONE){
					l.startAnimation(anim);
					l.setVisibility(View.VISIBLE);
					CheckBox cbHuaciStatusbar=(CheckBox)findViewById(R.id.cbHuaciStatusbar),
						cbHuaciOnly=(CheckBox)findViewById(R.id.cbHuaciOnly);
					llTv.setVisibility(View.GONE);
					findCheckBox(R.id.cbIsStatusbar).setChecked(getBoolean("isStatusbar"));
					findCheckBox(R.id.cbCleanEt).setChecked(getBoolean("cleanEt"));
					findCheckBox(R.id.cbHuaci).setChecked(getBoolean("huaci"));
					cbHuaciOnly.setChecked(getBoolean("huaciOnly"));
					findCheckBox(R.id.cbFloatBall).setChecked(getBoolean("floatBall"));
					cbHuaciStatusbar.setChecked(getBoolean("huaciStatusbar"));
					findCheckBox(R.id.cbInputMethod).setChecked(getBoolean("inputMethod"));
					// The two huaci sub-options are only visible while huaci is on; the cbHuaci
					// case keeps the same rule when the box is toggled.
					if(!getBoolean("huaci")){
						cbHuaciStatusbar.setVisibility(View.GONE);
						cbHuaciOnly.setVisibility(View.GONE);
					}
					llBtAndEt.setVisibility(View.GONE);
					llEnd.setVisibility(View.INVISIBLE);
					btStngs.setText("收起");
				}else{
					l.setVisibility(View.GONE);
					llTv.setVisibility(View.VISIBLE);
					Animation right_in=AnimationUtils.loadAnimation(this,R.anim.right_in);
					llBtAndEt.setVisibility(View.VISIBLE);
					llBtAndEt.startAnimation(right_in);
					llEnd.setVisibility(View.VISIBLE);
					llEnd.startAnimation(right_in);
					btStngs.setText("设置");
				}
				break;
			case R.id.cbHuaci:
				Intent hcSrv=new Intent(this,FloatService.class);
				CheckBox cbHuaciStatusbar=(CheckBox)findViewById(R.id.cbHuaciStatusbar),
					cbHuaciOnly=(CheckBox)findViewById(R.id.cbHuaciOnly);
				// The service is stopped and started again, so a new instance is created after the
				// flag has been written.
				if(findCheckBox(R.id.cbHuaci).isChecked())
				{
					putBoolean("huaci",true);
					stopService(hcSrv);
					startService(hcSrv);
					cbHuaciStatusbar.setVisibility(View.VISIBLE);
					cbHuaciOnly.setVisibility(View.VISIBLE);
				}
				else
				{
					putBoolean("huaci",false);
					// Same rule as onPause: the service keeps running while floatBall is still on,
					// and is stopped only when both features are off.
					if(getBoolean("floatBall")){
						stopService(hcSrv);
						startService(hcSrv);
					}else{
						stopService(hcSrv);
					}
					cbHuaciStatusbar.setVisibility(View.GONE);
					cbHuaciOnly.setVisibility(View.GONE);
				}
				// A hint about the floating window, shown the first time huaci is toggled.
				if(!getBoolean("is1.3.0HuaciFirst")){
					alert("划词悬浮窗可以拖动，点击悬浮窗可关闭\n划词悬浮窗复制按钮点击可以复制翻译结果,长按可关闭划词翻译");
					putBoolean("is1.3.0HuaciFirst",true);
				}
				break;
			case R.id.cbHuaciOnly:
				if(findCheckBox(R.id.cbHuaciOnly).isChecked())
					putBoolean("huaciOnly",true);
				else
					putBoolean("huaciOnly",false);
				break;
			case R.id.cbHuaciStatusbar:
				if(findCheckBox(R.id.cbHuaciStatusbar).isChecked())
					putBoolean("huaciStatusbar",true);
				else
					putBoolean("huaciStatusbar",false);
				break;
			case R.id.cbFloatBall:
				Intent fb=new Intent(this,FloatService.class);
				if(findCheckBox(R.id.cbFloatBall).isChecked()){
					putBoolean("floatBall",true);
					stopService(fb);
					startService(fb);
				}else{
					putBoolean("floatBall",false);
					if(getBoolean("huaci")){
						stopService(fb);
						startService(fb);
					}
					else{
						stopService(fb);
					}
				}
				break;
			case R.id.cbIsStatusbar:
				// Turning this on shows the last saved result at once. Turning it off cancels id
				// 1, the same id that manager posts with.
				if(findCheckBox(R.id.cbIsStatusbar).isChecked()){
					putBoolean("isStatusbar",true);
					manager(getString("lastInput"),getString("lastResult"));
				}
				else{
					putBoolean("isStatusbar",false);
					((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1);
				}
				break;
			case R.id.cbInputMethod:
				if(findCheckBox(R.id.cbInputMethod).isChecked()){
					putBoolean("inputMethod",true);
				}
				else{
					putBoolean("inputMethod",false);
				}
				break;
			case R.id.cbCleanEt:
				if(findCheckBox(R.id.cbCleanEt).isChecked()){
					putBoolean("cleanEt",true);
				}
				else{
					putBoolean("cleanEt",false);
				}
				break;
			case R.id.btUpdate:
				// The update check starts before the dialog is built. tvUpdateMsg is assigned just
				// below, and updateMsgHandler writes the server's answer there.
				getData();
				AlertDialog.Builder updateB=new AlertDialog.Builder(this);
				LinearLayout update=(LinearLayout)getLayoutInflater().inflate(R.layout.update,null);
				updateB.setNegativeButton("关闭",new UpdateDismissListener())
					.setView(update);
				AlertDialog updateD=updateB.create();
				updateD.show();
				tvUpdateMsg=(TextView)update.findViewById(R.id.tvUpdateMsg);
				Button btUpdate=(Button)update.findViewById(R.id.btUpdateApp);
				// The button label includes the value returned by getVersion(this).
				btUpdate.setText("更新("+getVersion(this)+")");
				if(!getString("fontColor").equals("")){
					int c=Color.parseColor(getString("fontColor"));
					tvUpdateMsg.setTextColor(c);
					Button btUpdateDict=(Button)update.findViewById(R.id.btUpdateDict);
					btUpdate.setTextColor(c);
					btUpdateDict.setTextColor(c);
					updateD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(c);
				}else
					updateD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.app_color));
				break;
			case R.id.btUpdateApp:
				openUrl("http://www.pgyer.com/sfanyi");
				break;
			case R.id.btUpdateDict:
				// Uses the downloadUrl that UpdateHandler stored. The toast appears as soon as the
				// thread starts, and the outcome comes later through handler.
				downloadDb();
				toast("开始下载离线词库……请勿退出");
				break;
			case R.id.btDonate:
				alert("如果您喜欢Card翻译，请在市场给它好评，您也可以通过捐赠的方式来支持 鼓励开发者，提前致谢！"
					  +"\n\nQQ帐号 10000001\n微信号 example_user\n长按可复制");
				break;
			case R.id.btTheme:
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				LinearLayout t=(LinearLayout)getLayoutInflater().inflate(R.layout.theme,null);
				Button btColorCode=(Button)t.findViewById(R.id.btColorCode),
					btUse=(Button)t.findViewById(R.id.btUse);
				EditText et=(EditText)t.findViewById(R.id.etFont);
				CheckBox cbTransparent=(CheckBox)t.findViewById(R.id.cbTransparent);
				// The transparent flag is saved on every click of its checkbox; the font color is
				// saved only through btUse.
				cbTransparent.setChecked(getBoolean("transparent"));
				cbTransparent.setOnClickListener(new TransparentCheckListener(cbTransparent));
				et.setText(getString("fontColor"));
				btUse.setOnClickListener(new SaveColorListener(et));
				b.setNegativeButton("取消",new ThemeDismissListener())
					.setView(t);
				AlertDialog dlg=b.create();
				dlg.show();
				if(!getString("fontColor").equals("")){
					int color=Color.parseColor(getString("fontColor"));
					TextView tv1=(TextView)t.findViewById(R.id.tv1);
					tv1.setTextColor(color);
					btColorCode.setTextColor(color);
					btUse.setTextColor(color);
					et.setTextColor(color);
					cbTransparent.setTextColor(color);
					dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
				}else{
					dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.app_color));
				}
				break;
		}
	}
	private void downloadDb() {
		new Thread(new DownloadDbTask()).start();
	}
	private void getData() {
		new Thread(new CheckUpdateTask()).start();
	}
	private void openUrl(String url) {
        startActivity(new Intent()
					  .setAction(Intent.ACTION_VIEW)
					  .setData(Uri.parse(url)));
    }
	/**
	 * Asks for transient focus that lets other audio keep playing at a lower volume, and releases
	 * it when a clip completes.
	 */
	private void audioFocus(boolean request) {
		AudioManager am=(AudioManager) getSystemService(AUDIO_SERVICE);
		if(request){
			am.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		}else{
			am.abandonAudioFocus(this);
		}
	}
	/**
	 * Reads only the first element of the symbols array. Each accent label is shown only when its
	 * mp3 key exists and is non-empty; for example, ph_en_mp3 equal to "" hides tvVoice1. Any
	 * exception, such as a missing symbols array, hides all three labels.
	 */
	void voice(String json) {
		try{
		    JSONObject symbols=new JSONObject(json).getJSONArray("symbols").getJSONObject(0);
		    TextView tvVoice1=(TextView)findViewById(R.id.tvVoice1),
		        tvVoice2=(TextView)findViewById(R.id.tvVoice2);
		    if(symbols.has("ph_en_mp3")){
		        if(symbols.getString("ph_en_mp3").equals("")){
		            tvVoice1.setVisibility(View.GONE);
		        }else{
		            tvVoice1.setVisibility(View.VISIBLE);
		            tvVoice1.setText(symbols.getString("ph_en")+"英音");
		            // The English player is created inside EnVoiceTask, while the American player
		            // below is created here before its thread starts.
		            new Thread(new EnVoiceTask(symbols,tvVoice1))
		        		.start();
		        }
		    }else{
		        tvVoice1.setVisibility(View.GONE);
		    }
		    if(symbols.has("ph_am_mp3")){
		        if(symbols.getString("ph_am_mp3").equals("")){
		            tvVoice2.setVisibility(View.GONE);
		        }else{
		            tvVoice2.setVisibility(View.VISIBLE);
		            tvVoice2.setText(symbols.getString("ph_am")+"美音");
		            MediaPlayer amPlayer=new MediaPlayer();
		            amPlayer.setOnCompletionListener(new PronounceCompleteListener());
		            new Thread(new AmVoiceTask(amPlayer,symbols,tvVoice2)).start();
		        }
		    }else{
		        tvVoice2.setVisibility(View.GONE);
		    }
		    TextView tvSymbol=(TextView)findViewById(R.id.tvVoice3);
		    if(symbols.has("word_symbol")){
		    	tvSymbol.setText(symbols.getString("word_symbol"));
		    	tvSymbol.setVisibility(View.VISIBLE);
		    }else{
		    	tvSymbol.setVisibility(View.GONE);
		    }
	    }catch(Exception e){
	    	findViewById(R.id.tvVoice1).setVisibility(View.GONE);
	    	findViewById(R.id.tvVoice2).setVisibility(View.GONE);
	    	findViewById(R.id.tvVoice3).setVisibility(View.GONE);
	    }
	}
	void offlineData(String[] values) {
		// values needs at least two entries, input at index 0 and result at index 1; unlike
		// parseJSON, they are not saved as lastInput and lastResult.
		tvInput.setText(values[0]);
		tvResult.setText(values[1]);
		if(getBoolean("isStatusbar"))
			manager(values[0],values[1]);
		tvInput.setVisibility(View.VISIBLE);
		tvResult.setVisibility(View.VISIBLE);
		pb(false);
	}
	/**
	 * Which reader is used depends on the stored api, not on which key came back. For api 1,
	 * trans_result [{src:"a",dst:"x"},{src:"b",dst:"y"}] gives input "a\nb" and result "x\ny".
	 */
	void parseJSON(String json){
		try{
			JSONObject j=new JSONObject(json);
			StringBuffer result=new StringBuffer(),input=new StringBuffer();
			if(j.has("translation")||j.has("trans_result")){
				JSONArray tra=null;
				switch(getInt("api")){
					case 0:
						// When errorCode is not 0, the mapped message is shown and the steps below
						// still run with empty buffers, so the views and the saved last values
						// become empty unless basic adds text.
						if(j.getInt("errorCode")==0){
						    tra=j.getJSONArray("translation");
							for(int i=0;i < tra.length();i++){
								result.append(tra.getString(i));
								if(i != tra.length()-1)
									result.append("\n");
							}
							// Api 0 takes the input from query, while api 1 rebuilds it from each
							// segment's src.
							input.append(j.getString("query"));
						}else{
							toast(new ErrorCodeMessages().error(j.getInt("errorCode")));
						}
						break;
					case 1:
						tra=j.getJSONArray("trans_result");
						for(int i=0;i < tra.length();i++){
							result.append(tra.getJSONObject(i).getString("dst"));
							input.append(tra.getJSONObject(i).getString("src"));
							if(i != tra.length()-1){
								result.append("\n");
								input.append("\n");
							}
						}
						break;
				}
				// Dictionary explanations are added after a blank line only when they differ from
				// the translation; translation "hi" with explains ["hi"] leaves the result "hi".
				if(j.has("basic")){
					StringBuffer basic=new StringBuffer();
					JSONArray explains=j.getJSONObject("basic").getJSONArray("explains");
					for(int i=0;i < explains.length();i++){
						basic.append(explains.getString(i));
						if(i != explains.length()-1)
							basic.append("\n");
					}
					if(!basic.toString().equals(result.toString()))
						result.append("\n\n"+basic);
				}
				tvResult.setText(result.toString());
				tvInput.setText(input.toString());
				if(getBoolean("cleanEt"))
					etMsg.setText("");
				// Saved to "last" so that onCreate and the cbIsStatusbar toggle can show the
				// notification again later.
				getSharedPreferences("last",Context.MODE_PRIVATE)
					.edit()
					.putString("lastInput",input.toString())
					.putString("lastResult",result.toString())
					.commit();
				tvInput.setVisibility(View.VISIBLE);
				tvResult.setVisibility(View.VISIBLE);
				findViewById(R.id.llTv).startAnimation(anim);
				if(getBoolean("isStatusbar"))
					manager(input.toString(),result.toString());
			}else{
				toast("没有获取到数据");
			}
		}catch(JSONException e){
			// Also catches missing keys such as errorCode or query; pb(false) below runs on every
			// path.
			toast("解析异常 "+e);
		}
		pb(false);
	}
	private void putBoolean(String k,boolean v){
		// Flags go to the "settings" file, while putString writes to "last"; commit writes before
		// returning.
		getSharedPreferences("settings",Context.MODE_PRIVATE)
			.edit()
			.putBoolean(k,v)
			.commit();
	}
	/**
	 * Used for userName, fontColor and downloadUrl as well as for last values.
	 */
	private void putString(String k,String v){
		getSharedPreferences("last",Context.MODE_PRIVATE)
			.edit()
			.putString(k,v)
			.commit();
	}
	private void alert(String s)
	{		
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		LinearLayout dialog=(LinearLayout)getLayoutInflater().inflate(R.layout.dialog, null);
		TextView tvDialogMsg=(TextView)dialog.findViewById(R.id.tvDialogMsg);
		tvDialogMsg.setText(s);
		b.setPositiveButton("确认", new AlertDismissListener())
			.setView(dialog);
	    AlertDialog ad=b.create();
	    ad.show();
		// Tinted after show, for the same getButton reason as in chat.
		if(!getString("fontColor").equals(""))
		{
			int color=Color.parseColor(getString("fontColor"));
			tvDialogMsg.setTextColor(color);
			ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
		}else{
			ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_color));
		}
	}
	private void manager(String input,String result){
		manager(this,input,result);
	}
	// Shows the given translation as a non-clearable status bar notification; FloatService posts it too
	static void manager(Context context,String input,String result){
		// Calling createNotificationChannel again with the same id does not make a second channel.
		NotificationManager nm=(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("result","翻译结果",NotificationManager.IMPORTANCE_LOW));
		Notification n=new Notification.Builder(context,"result")
				.setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(input)
				.setContentText(result)
				.setContentIntent(PendingIntent.getActivity(context,
				    						  0,new Intent(context,Main.class),
				    	PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE))
				.build();
		// FLAG_NO_CLEAR keeps clear-all from removing it. Reusing id 1 replaces the previous
		// result, and only the cbIsStatusbar toggle cancels it.
		n.flags=Notification.FLAG_NO_CLEAR;
		nm.notify(1,n);
	}	
	class DismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface p1, int p2) {
			p1.dismiss();
		}
	}
	class ChatClickListener implements View.OnClickListener {
		public void onClick(View p1) {
			// Chat needs a stored userName; without one, a login dialog asks for it, and
			// SaveUserNameListener then opens the chat.
			if(!getString("userName").equals("")){
				chat();
			}
			else{
				AlertDialog.Builder b=new AlertDialog.Builder(Main.this);
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.login,null);
				EditText etLoginName=(EditText)l.findViewById(R.id.etUserName);
				TextView loginMsg=(TextView)l.findViewById(R.id.tvLoginMsg);
				b.setPositiveButton("确认",new SaveUserNameListener(etLoginName))
				.setNegativeButton("取消",new LoginCancelListener())
				.setView(l);
				AlertDialog dialog=b.create();
				dialog.show();
				String fColor=getString("fontColor");
				if(!fColor.equals("")){
					int color=Color.parseColor(fColor);
					etLoginName.setTextColor(color);
					loginMsg.setTextColor(color);
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
				}else{
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_color));
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.app_color));
				}

			}
			
		}
		class  SaveUserNameListener implements DialogInterface.OnClickListener {
			private final EditText etLoginName;
			public SaveUserNameListener(EditText etLoginName) {
				this.etLoginName = etLoginName;
			}
			public void onClick(DialogInterface p1, int p2) {
				// Whatever is typed is stored, even an empty name, in which case the next tap
				// shows the login dialog again.
				putString("userName",etLoginName.getText().toString());
				chat();
			}
		}
		class LoginCancelListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface p1, int p2) {
				p1.dismiss();
			}
		}
	}
	class ChatHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					try{
						JSONArray chatContents=new JSONArray((String) msg.obj);
						StringBuffer result=new StringBuffer();
						// Walks the array from the end, so ["a","b","c"] shows as
						// "c\n\nb\n\na\n\n".
						for(int i=chatContents.length() - 1;i >= 0;i--)result.append(chatContents.getString(i)+"\n\n");
						// The scrolling movement method lets a long list scroll inside the
						// TextView.
						tvChat.setMovementMethod(new ScrollingMovementMethod());
						tvChat.setText(result.toString());
					}catch(Exception e){
						toast("异常 "+e);
					}
					break;
				case 1:
					// what 1 covers both the publish reply and any request error, so the send
					// button is enabled again either way.
					toast((String) msg.obj);
					btChatSend.setClickable(true);
					break;
			}
		}
	}
	class ChatSendClickListener implements View.OnClickListener {
		private final EditText et;
		public ChatSendClickListener(EditText et) {
			this.et = et;
		}
		public void onClick(View p1) {
			getData(et.getText().toString());
			// Stays disabled until chatHandler handles a what 1 message.
			btChatSend.setClickable(false);
			toast("发送中……请勿重复点击");
		}
	}
	class EnterKeyListener implements View.OnKeyListener {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result=false;
			// Reacting only to ACTION_DOWN translates once per press rather than on both down and
			// up, and returning true consumes Enter so no newline reaches the field.
			if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN)
			{
				translate();
				result=true;
			}
			return result;
			
		}
	}
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					StringBuffer update=new StringBuffer();
					try{
						// Opened read-only just to read the dictionary's version; a missing file
						// goes to the catch.
						SQLiteDatabase db=SQLiteDatabase.openDatabase(getFileStreamPath("dictionary.db").getPath(),null,SQLiteDatabase.OPEN_READONLY);
						update.append("当前离线词库版本:"+db.getVersion()).append("\n");
						db.close();
					}catch(Exception e){
						toast("离线词库未下载");
					}finally{
						// The server's update info is shown even when no local dictionary exists
						try{
							JSONObject json = new JSONObject((String)msg.obj);
							update.append("离线词库最新版本:"+json.getInt("databaseVersion"))
								.append("\n")
								.append("离线词库大小:"+json.getString("fileSize")).append("\n")
								.append("更新日志:"+json.getString("updateLog"));
							// Stored in "last" so that DownloadDbTask can read it through
							// getString("downloadUrl").
							putString("downloadUrl", json.getString("downloadUrl"));
							tvUpdateMsg.setText(update.toString());
						}catch(Exception e){
							toast("异常 "+e);
						}
					}
					break;
				
			}
		}
	}
	class UpdateDismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface p1, int p2) {
			p1.dismiss();
		}
	}
	class ThemeDismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface p1, int p2) {
			p1.dismiss();
		}
	}
	class SaveColorListener implements View.OnClickListener {
		private final EditText et;
		public SaveColorListener(EditText et)
		{
			this.et=et;
		}
		public void onClick(View p1) {
			// An empty code is accepted and restores the default colors. An unparseable code shows
			// an error and returns without saving. After saving, finish closes the screen, because
			// colors and theme are only applied in onCreate.
			String result=et.getText().toString();
			if(!result.equals(""))
			{
				try{
					Color.parseColor(result);
				}catch(IllegalArgumentException e){
					toast("颜色代码错误");
					return;
				}
			}
			putString("fontColor",result);
			toast("重启Card翻译主题生效");
			finish();
		}

		
	}
	class TransparentCheckListener implements View.OnClickListener {
		private final CheckBox cb;
		public TransparentCheckListener(CheckBox cb) {
			this.cb = cb;
		}
		public void onClick(View p1) {
			// Saved on each click; setTheme in onCreate applies it the next time the activity is
			// created.
			if(cb.isChecked())
				putBoolean("transparent",true);
			else
				putBoolean("transparent",false);
		}
	}
	class AlertDismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface p1, int p2) {
			p1.dismiss();
		}
	}
	@Override
	public void onAudioFocusChange(int p1){
		
	}
	/**
	 * Releases audio focus when the American clip finishes.
	 */
	class PronounceCompleteListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer p1){	
			audioFocus(false);
		}
	}
	class AmVoiceTask implements Runnable {
		private final MediaPlayer amPlayer;
		private final JSONObject symbols;
		private final TextView amBtn;
		public AmVoiceTask(MediaPlayer amPlayer, JSONObject symbols, TextView amBtn) {
			this.amPlayer = amPlayer;
			this.symbols = symbols;
			this.amBtn = amBtn;
		}
		public void run(){
			try{
				// A failure here is ignored, so the click listener is still attached.
				amPlayer.setDataSource(symbols.getString("ph_am_mp3"));
			}catch(Exception e){
			}
			amBtn.setOnClickListener(new PlayAmClickListener(amPlayer));
		}
		class PlayAmClickListener implements View.OnClickListener {
			private final MediaPlayer amPlayer;
			public PlayAmClickListener(MediaPlayer amPlayer) {
				this.amPlayer = amPlayer;
			}
			public void onClick(View p1) {
				new Thread(new PlayAmTask(amPlayer)).start();
			}
			class PlayAmTask implements Runnable {
				private final MediaPlayer amPlayer;

				public PlayAmTask(MediaPlayer amPlayer) {
					this.amPlayer = amPlayer;
				}
				/**
				 * Each click prepares and starts the player on its own thread. A music volume of 3
				 * or less sends a what 3 warning to handler, and focus is requested just before
				 * playback.
				 */
				public void run() {
					try{
						amPlayer.prepare();
					}catch(Exception e){}
					AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
					int music=am.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(music <= 3){
						Message warn=new Message();
						warn.what=3;
						warn.obj="音量较低 请调节您的音量";
						handler.sendMessage(warn);
					}
					audioFocus(true);
					amPlayer.start();
				}
			}
		}
	}
	class EnVoiceTask implements Runnable {
		private final JSONObject symbols;
		private final TextView voice1Btn;
		public EnVoiceTask(JSONObject symbols, TextView voice1Btn) {
			this.symbols = symbols;
			this.voice1Btn = voice1Btn;
		}
		public void run(){
			// Unlike AmVoiceTask, this task creates its own player and completion listener on the
			// worker thread.
			final MediaPlayer enPlayer=new MediaPlayer();
			enPlayer.setOnCompletionListener(new EnCompleteListener());
			try{
				enPlayer.setDataSource(symbols.getString("ph_en_mp3"));
			}catch(Exception e){
			}
			voice1Btn.setOnClickListener(new PlayEnClickListener(enPlayer));
		}
		class PlayEnClickListener implements View.OnClickListener {
			private final MediaPlayer enPlayer;
			public PlayEnClickListener(MediaPlayer enPlayer) {
				this.enPlayer = enPlayer;
			}
			public void onClick(View p1) {
				new Thread(new PlayEnTask(enPlayer)).start();
			}
			class PlayEnTask implements Runnable {
				private final MediaPlayer enPlayer;
				public PlayEnTask(MediaPlayer enPlayer) {
					this.enPlayer = enPlayer;
				}
				public void run() {
					try{
						enPlayer.prepare();
					}catch(Exception e){}
					AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
					int music=am.getStreamVolume(AudioManager.STREAM_MUSIC);
					if(music <= 3){
						Message warn=new Message();
						warn.what=3;
						warn.obj="音量较低 请调节您的音量";
						handler.sendMessage(warn);
					}
					audioFocus(true);
					enPlayer.start();
				}
			}
		}
		class EnCompleteListener implements MediaPlayer.OnCompletionListener {
			public void onCompletion(MediaPlayer p1) {
				audioFocus(false);
			}
		}
	}
	class CheckUpdateTask implements Runnable {
		public void run() {
			ConnectivityManager cm = (ConnectivityManager) 
			getSystemService(CONNECTIVITY_SERVICE);
			// With no active network, a what 3 message goes to handler. An active but unavailable
			// network sends nothing at all.
			NetworkInfo info = cm.getActiveNetworkInfo();
			Message msg=new Message();
			if(info == null){
				msg.what=3;
				msg.obj="连接服务器失败";
				handler.sendMessage(msg);
			}
			else if(info.isAvailable()){
				URL url;
				String readLine,response="";
				try {
					url = new URL("http://server.example/API/small.fanyi/update.html");
					URLConnection uc = url.openConnection();
					// The connect timeout is 5 seconds. Success goes to updateMsgHandler as what
					// 1, and any exception goes to handler as what 3 with its text.
					uc.setConnectTimeout(5000);
					BufferedReader responseReader=new BufferedReader(new InputStreamReader(uc.getInputStream(),"UTF-8"));
					// The update info is a single line
					if((readLine = responseReader.readLine()) != null)response+=readLine;
					responseReader.close();
					msg.obj=response;
					msg.what=1;
					updateMsgHandler.sendMessage(msg);
				} catch(Exception e){
					msg.obj="异常 "+e;
					msg.what=3;
					handler.sendMessage(msg);

				}
			}
		}
	}
	class DownloadDbTask implements Runnable {
		public void run() {
			Message msg = new Message();
			// Every outcome, success or failure, is reported to handler as what 3.
			msg.what = 3;
			HttpURLConnection con;
			InputStream inputStream;
			OutputStream outputStream;
			int len;
			byte b[] = new byte[1024];
			try {
				// An empty or malformed downloadUrl throws MalformedURLException, which is an
				// IOException, so it ends up in the catch below.
				con = (HttpURLConnection) new URL(getString("downloadUrl")).openConnection();
				inputStream = con.getInputStream();
				// openFileOutput in MODE_PRIVATE replaces any previous dictionary.db, and the file
				// is then filled in 1024-byte chunks.
				outputStream = openFileOutput("dictionary.db", MODE_PRIVATE);
				while ((len = inputStream.read(b)) != -1)outputStream.write(b, 0, len);
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				msg.obj = "下载离线词库成功";
				handler.sendMessage(msg);
			} catch (IOException e) {
				msg.obj = "下载异常 "+e;
				handler.sendMessage(msg);
			}
		}
	}
	class ChatRequestTask implements Runnable {
		private final String chatMsg;
		public ChatRequestTask(String msg) {
			chatMsg = msg;
		}
		public void run() {
			try {
				URL url;
				URLConnection uc;
				String readLine, response = "";
				final Message msg = new Message();
				// null fetches the comment list as what 0, and any other text is published with
				// URL-encoded msg and userName as what 1.
				if (chatMsg == null) {
					url = new URL("http://chat.example/comments.html");
					msg.what = 0;
				} else {
					url = new URL("http://chat.example/publish.php?msg="+URLEncoder.encode(chatMsg, "UTF-8")
								  +"&userName="+URLEncoder.encode(getString("userName"), "UTF-8"));
					msg.what = 1;
				}
				uc = url.openConnection();
				uc.setConnectTimeout(8000);
				BufferedReader responseReader=new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
				while ((readLine = responseReader.readLine()) != null)response += readLine;
				responseReader.close();
				msg.obj = response;
				chatHandler.sendMessage(msg);
			} catch (Exception e) {
				Message error = new Message();
				// Errors are sent as what 1, so chatHandler shows them and re-enables the send
				// button.
				error.what = 1;
				error.obj = "异常 "+e;
				chatHandler.sendMessage(error);
			}
		}
	}
	class AboutOkListener implements DialogInterface.OnClickListener {
		/**
		 * Empty; a positive AlertDialog button closes the dialog on its own.
		 */
		public void onClick(DialogInterface p1, int p2) {
		}
	}
	class  SettingsLongClickListener implements View.OnLongClickListener {
		/**
		 * Edits home-screen widget options. The picker covers 0 to 100 and starts at the stored
		 * size. FontSizePickerListener resizes the example text live, and nothing is saved unless
		 * the positive button is pressed.
		 */
		public boolean onLongClick(View p1) {
			AlertDialog.Builder b=new AlertDialog.Builder(Main.this);
			LinearLayout sttngs=(LinearLayout)getLayoutInflater().inflate(R.layout.appwidgetsettings,null);
		    NumberPicker np=(NumberPicker)sttngs.findViewById(R.id.npAppWidgetFontSize);
			TextView tvTitle=(TextView)sttngs.findViewById(R.id.tvAppWidgetSettingsTitle);
			TextView tvExample=(TextView)sttngs.findViewById(R.id.tvAppWidgetFontSizeExample);
			RadioButton rbDailyWord=(RadioButton)sttngs.findViewById(R.id.rbDailyWord),
			rbDisplayWord=(RadioButton)sttngs.findViewById(R.id.rbDisplayWord);
			rbDailyWord.setChecked(getBoolean("displayDailyWord"));
			rbDisplayWord.setChecked(getBoolean("displayWord"));
			np.setMaxValue(100);
			np.setMinValue(0);
			np.setValue(getInt("appWidgetFontSize"));
			tvExample.setTextSize(getInt("appWidgetFontSize"));
			np.setOnValueChangedListener(new FontSizePickerListener(tvExample));
			if(!getString("fontColor").equals("")) {
				int color=Color.parseColor(getString("fontColor"));
				tvTitle.setTextColor(color);
				tvExample.setTextColor(color);
				rbDailyWord.setTextColor(color);
				rbDisplayWord.setTextColor(color);
			}
			b.setPositiveButton("确定",new SaveWidgetSettingsListener(np,rbDailyWord,rbDisplayWord))
				.setView(sttngs);
			AlertDialog dlgStngs=b.show();
			setBtTextColor(dlgStngs.getButton(DialogInterface.BUTTON_POSITIVE));
			// Returning true consumes the long press, so no normal click follows.
			return true;
		}
		class  FontSizePickerListener implements NumberPicker.OnValueChangeListener{
			private final TextView tvExample;
			public FontSizePickerListener(TextView tvExample) {
				this.tvExample = tvExample;
			}
			public void onValueChange(NumberPicker np, int oldSize, int newSize) {
				tvExample.setTextSize(newSize);
			}
		}
		class  SaveWidgetSettingsListener implements DialogInterface.OnClickListener {
			private final RadioButton rbDailyWord;
			private final NumberPicker np;
			private final RadioButton rbDisplayWord;
			public SaveWidgetSettingsListener(NumberPicker np, RadioButton rbDailyWord,
					RadioButton rbDisplayWord) {
				this.rbDailyWord = rbDailyWord;
				this.np = np;
				this.rbDisplayWord = rbDisplayWord;
			}
			public void onClick(DialogInterface p1, int p2) {
				// Saves the picked size and both radio choices together, then closes the dialog.
				putInt("appWidgetFontSize",np.getValue());
				putBoolean("displayDailyWord",rbDailyWord.isChecked());
				putBoolean("displayWord",rbDisplayWord.isChecked());
				toast("保存成功");
				p1.dismiss();
			}
		}
	}
}
