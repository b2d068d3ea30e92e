/*
 * Home-screen widget provider that reads boolean flags from the "settings" SharedPreferences and
 * shows a resize hint when the widget is first enabled. onUpdate and onEnabled each store the
 * context they receive in mContext before anything else, because toast and getBoolean both read
 * that field.
 */
package small.fanyi;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.net.URL;

public class MyAppWidget extends AppWidgetProvider
{
	
	private Context mContext;

	@Override
	public void onUpdate(Context mContext, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		
		super.onUpdate(mContext, appWidgetManager, appWidgetIds);
		this.mContext = mContext;

		// Any exception raised here is caught and dropped, so onUpdate always returns normally.
		try
		{
			if(getBoolean("displayDailyWord"))
			{
			}

			if(getBoolean("displayWord"))
			{
				new URL("http://words.example/word.php");
			}
		}
		catch (Exception e)
		{}
	}

	@Override
	public void onEnabled(Context mContext)
	{
		super.onEnabled(mContext);
		this.mContext = mContext;
		toast("长按小部件可扩大缩小");
	}
	
	private void toast(String str)
	{
		Toast.makeText(mContext,str,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A key that was never saved reads as false.
	 */
	private boolean getBoolean(String str){
		SharedPreferences sp = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getBoolean(str,false);
	}

}
