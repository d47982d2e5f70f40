/*
 * Shows the splash layout full screen and closes itself after five seconds by posting a delayed
 * message to a Handler. The running instance is published through a static field, set in onCreate
 * and cleared in onDestroy. The other lifecycle and key overrides only pass through to the
 * superclass.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lanvarel.hellomusic.hellomusic.R;

public class SplashScreenActivity extends Activity {

	/**
	 * Milliseconds before the splash closes: 5000 ms is five seconds.
	 */
	private static final int DELAY_TIME = 5000;

	public static Activity splashScreenActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Static reference lets other code reach this activity; it is cleared in onDestroy.
        splashScreenActivity = this;

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initialize();
	}

	private void initialize() {
		// A Handler made without a Looper binds to the creating thread, here the main thread, so
		// finish runs on the UI thread.
		Handler hd = new Handler() {
			public void handleMessage(Message msg) {
				finish();
			}
		};
		// The message's what value of 0 is never checked; any message delivered here finishes the
		// activity.
		hd.sendEmptyMessageDelayed(0, DELAY_TIME);
	}

	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashScreenActivity = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
