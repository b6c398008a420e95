/*
 * Displays the info layout with the app icon in the title bar. Its button closes the activity.
 */
package com.melvalia.Painter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class InfoActivity extends Activity
{
	public View.OnClickListener mOKListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			InfoActivity.this.finish();
			return;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.info_activity);
		
		// The left icon can only be set after the content view exists.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		Button b = (Button)findViewById(R.id.info_button);
		b.setOnClickListener(mOKListener);
		return;
	}
}
