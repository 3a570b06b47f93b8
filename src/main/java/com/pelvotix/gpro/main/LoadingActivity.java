package com.pelvotix.gpro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pelvotix.gpro.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that waits 2000 ms, then opens FirstActivity or MainActivity depending on the
 * saved agreement flag.
 */
public class LoadingActivity extends Activity {
	//debug
	private static final String TAG = "4GXLoadingActivity";
	private static final boolean D = GlobalVariable.debugEnable;	
	//shared preferences
	private SharedPreferences sharedPreferences;
	private static final String agreementkey = "agreement";
	private static final String agree = "agree";
	private static final String disagree = "disagree";
	//timer
	private static final int delay = 2000;
	private static final int period = 2000;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		//get shared preferences
		sharedPreferences = getSharedPreferences("innoflight.com", Activity.MODE_PRIVATE);
		// Defaults to disagree, so a fresh install or cleared data always shows the agreement
		// page.
		String agreementState = sharedPreferences.getString(agreementkey, disagree);
		// A daemon timer does not keep the process alive by itself. It is cancelled when this
		// splash is destroyed, so a rotated or closed splash opens nothing.
		timer = new Timer(true);

		if ( agreementState.equals(agree) )
		{	//already agreed, show main screen
			// It repeats every 2000 ms, but the task cancels itself on its first run, so it fires
			// only once.
			timer.schedule(new mainTimerTask(), delay, period);
		}
		else
		{	//show first use page
			timer.schedule(new firstUseTimerTask(), delay, period);
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "ON START");
    }
	
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	public class firstUseTimerTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the timer thread, not the UI thread; startActivity and finish are
			// called from there.
			Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, FirstActivity.class);
			startActivity(intent);
			// Cancelling stops the repeat schedule so the next activity is not started a second
			// time.
			cancel();
			finish();
		}
	}
	
	public class mainTimerTask extends TimerTask {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, MainActivity.class);
			startActivity(intent);
			cancel();
			finish();
		}
	}
}
