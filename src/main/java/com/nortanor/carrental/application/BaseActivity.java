package com.nortanor.carrental.application;

import android.app.Activity;

/**
 * Base of every screen. Adapters cast their context to it to close the screen they run in.
 */
public class BaseActivity extends Activity {

	/**
	 * Closes this screen.
	 */
	public void finishActivity() {
		finish();
	}
}
