/*
 * Shows a static about screen by inflating one layout when the activity is created.
 */
package com.norberen.vibe;

import android.app.Activity;
import android.os.Bundle;

/**
 * Displays the about screen.
 */
public class AboutActivity extends Activity
{
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The platform requires this call, and throws at runtime if it is skipped.
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.about_activity);
	}
}
