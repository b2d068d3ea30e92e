/*
 * Activity that shows a text received through Intent.EXTRA_TEXT next to its translation, using one
 * of two services picked by the stored "api" int (0 or 1). onCreate labels the service button,
 * applies an optional font colour, then passes the text to getJSON. parseJSON and offlineData,
 * overrides of the base class, fill the two text views through setTvs. onClick flips the stored
 * service and sends the same text again.
 */
package small.fanyi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogCatBroadcaster;

public class Translation extends BaseActivity
{
    /**
     * Kept so onClick and the Baidu branch of parseJSON can reread the text that started this
     * activity; onCreate sets it before either runs.
     */
    private Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	LogCatBroadcaster.start(this);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.translation);

	Button btChooseApi2 = (Button) findViewById(R.id.btChooseApi2);
	// Values other than 0 or 1 leave the button with its layout text.
	switch (getInt("api"))
	{
	case 1:
	    btChooseApi2.setText("百度");
	    break;
	case 0:
	    btChooseApi2.setText("有道");
	    break;
	}

	if (!getString("fontColor").equals(""))
	{
	    // The stored string must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
	    // throws.
	    int fontColor = Color.parseColor(getString("fontColor"));
	    TextView tvInputMsg2 = (TextView) findViewById(R.id.tvInputMsg2);
	    TextView tvResult2 = (TextView) findViewById(R.id.tvResult2);

	    btChooseApi2.setTextColor(fontColor);
	    tvInputMsg2.setTextColor(fontColor);
	    tvResult2.setTextColor(fontColor);
	}

	// Must be assigned before onClick or parseJSON read it.
	intent = getIntent();
	getJSON(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    public void onClick(View view)
    {
	switch (view.getId())
        {
	case R.id.btChooseApi2:
	    Button btChooseApi2 = (Button) findViewById(R.id.btChooseApi2);

	    // The new value is saved first, so the parse of the repeated request picks the matching
	    // branch.
	    switch (getInt("api"))
	    {
		case 0:/*有道=>百度*/
		putInt("api",1);
		btChooseApi2.setText("百度");
		break;
		case 1:/*百度=>有道*/
		putInt("api",0);
		btChooseApi2.setText("有道");
		break;
	    }

	    getJSON(intent.getStringExtra(Intent.EXTRA_TEXT));
	    break;
	}
    }

    @Override
    void offlineData(String[] out)
    {
	// out[0] goes to the input view and out[1] to the result view.
	setTvs(out[0], out[1]);
    }

    @Override
    void voice(String json)
    {}

    @Override
    protected void pb(boolean b)
    {
    }

    @Override
    void parseJSON(String result)
    {
	try
	{
	    JSONObject object = new JSONObject(result);
	    StringBuffer sb = new StringBuffer();
	    String query = null;

	    // The branch is chosen when the response arrives, so it follows whichever service is
	    // stored at that moment.
	    switch (getInt("api"))
	    {
		case 0:/*有道*/
		if (object.getInt("errorCode") == 0)
		{
		    JSONArray data = object.getJSONArray("translation");
		    // Translation pieces are joined with no separator, e.g. ["a","b"] becomes "ab".
		    for (int i = 0; i < data.length(); i++)
		    {
			sb.append(data.getString(i));
		    }
		    query = object.getString("query");

		} else
		{
		    // On failure sb stays empty and query stays null, so setTvs blanks both views.
		    ErrorCodeMessages ecm = new ErrorCodeMessages();
		    toast(ecm.error(object.getInt("errorCode")));
		}
		break;
		case 1:/*百度*/
		// Only the first entry's "dst" is used. The query is taken from the intent, not the
		// response.
		JSONArray js = object.getJSONArray("trans_result");
		JSONObject jo = js.getJSONObject(0);
		String translation = jo.getString("dst");

		sb.append(translation);
		query = intent.getStringExtra(Intent.EXTRA_TEXT);

		break;
	    }

	    setTvs(query, sb.toString());

	} catch (JSONException e)
	{
	    toast("解析异常  " + e.toString());
	}
    
    }

    private void setTvs(String input, String msg)
    {
	TextView tvInputMsg2 = (TextView) findViewById(R.id.tvInputMsg2);
	TextView tvResult2 = (TextView) findViewById(R.id.tvResult2);
	tvInputMsg2.setText(input);
	tvResult2.setText(msg);
	
    }

}
