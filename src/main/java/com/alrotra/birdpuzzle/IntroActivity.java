/*
 * Shows a full-screen intro layout, then after one second opens RateActivity and finishes itself;
 * pressing back during that second cancels the pending launch.
 */
package com.alrotra.birdpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class IntroActivity extends Activity
{
	Handler handler = new Handler();
	Runnable rateLaunchTask = new Runnable() {
		public void run() {
			Intent it = new Intent(IntroActivity.this, RateActivity.class);
			IntroActivity.this.startActivity(it);
			finish();
		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Removes the task from the handler that onCreate replaced and posted to, so back does not
		// later open RateActivity.
		handler.removeCallbacks(rateLaunchTask);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Remove window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.intro_activity);

		// Post task to run RateActivity
		handler = new Handler();
		handler.postDelayed(rateLaunchTask, 1000);
	}
}
