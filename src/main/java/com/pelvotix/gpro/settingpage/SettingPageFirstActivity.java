/*
 * Serves as the entry screen before the settings page. It shows scrollable text and offers two
 * ways into SettingPageActivity. "Use existing setup" copies the current channel numbers into the
 * temp channel array. "Create new setup" goes through two warning dialogs in a row, then resets a
 * fixed list of settings to their defaults, sets the mode to MODE_SEND_SET_DATA and starts the
 * page with NewSetupFlag. All shared state lives in the GlobalVariable application object: the
 * check-connect page marker, the Setting, the temp channel array and the mode. A connection-lost
 * broadcast receiver is registered in onStart and unregistered in onStop, and it closes the screen
 * if it fires in between.
 */
package com.pelvotix.gpro.settingpage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.WarningDialog;

import java.util.List;

public class SettingPageFirstActivity extends Activity{
	private static final String TAG = "4GXSettingPageFirst";
	private static final boolean D = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_page_first);
		((GlobalVariable)getApplicationContext()).setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_1);
		
        TextView content = (TextView) findViewById(R.id.spff_content);
        // ScrollingMovementMethod lets this TextView scroll its own long text without being
        // wrapped in a ScrollView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        Button btnCreateNewSetup = (Button) findViewById(R.id.spff_create_new_setup);
        btnCreateNewSetup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        // This is only the first confirmation: Yes opens the second warning through
		        // onSecondWarning, and No is given a null listener, so no setting changes until
		        // both dialogs are confirmed.
		        DialogFragment df = WarningDialog.newInstance(
		        		getResources().getString(R.string.temp_warning_title),
		        		getResources().getString(R.string.spff_warning_content_1),
		        		getResources().getString(R.string.temp_warning_yes),
		        		onSecondWarning,
		        		getResources().getString(R.string.temp_warning_no),
		        		null);
		        df.show(SettingPageFirstActivity.this.getFragmentManager(), "Warning_Dialog");
			}
        	
        });
        
        Button btnUseExistingSetup = (Button) findViewById(R.id.spff_use_existing_setup);
        btnUseExistingSetup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GlobalVariable G = (GlobalVariable) getApplicationContext();
				Setting set = G.getSetting();
				
				// The order Pit, Ale, Ele, Rud, Thr, Ger, Aux1, Aux2 must stay the same as the
				// array built in onClickCreateNewSetup, because both paths fill the same temp
				// channel slot by index; the values are narrowed to int.
				int[] tempChannel = new int[] {
						(int)set.get(Setting.NAME.Ch_Number_Pit.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Ale.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Ele.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Rud.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Thr.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Ger.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Aux1.ordinal()),
						(int)set.get(Setting.NAME.Ch_Number_Aux2.ordinal())};
				G.setTempChannel(tempChannel);
        		Intent setIntent = new Intent(getBaseContext(), SettingPageActivity.class);
        		startActivity(setIntent);
        		SettingPageFirstActivity.this.finish();
        		// The page marker moves to page 2 only on this path and the create path; leaving
        		// through the home button does not change it.
        		G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_2);
			}
        	
        });
        
        // The home button is looked up inside the title bar view rather than the whole layout, and
        // it only closes this screen, leaving the mode and setting untouched.
        ImageButton btnHome = (ImageButton) findViewById(R.id.spff_titlebar).findViewById(R.id.btn_titlebar_home);
        btnHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every start; each branch of onStop unregisters it again, so registrations
		// stay paired across repeated start/stop cycles.
		registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST));
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Log.i(TAG, "ON STOP");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// If the app has lost the foreground or the screen is off, the mode becomes MODE_STOP and
		// the screen closes; if another screen of this app merely covers it, only the receiver is
		// dropped and the activity stays for the user to return to.
		if(!isAppOnForeground() || !pm.isScreenOn()){
			((GlobalVariable)getApplicationContext()).setMode(GlobalVariable.MODE_STOP);
			finishActivity();
		}else{
			unregisterReceiver(mBroadcast);
		}
	}
	
	/**
	 * Returns true only when some running process has this package's name and importance
	 * IMPORTANCE_FOREGROUND; a null process list or a lower importance such as visible yields
	 * false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE); 
		String packageName = getPackageName();
		boolean isOnTop = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnTop = true;
					break;
				}
			}
		}
		return isOnTop;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The receiver is unregistered before finish so that no registration remains from this path,
	 * matching the other branch of onStop.
	 */
	private void finishActivity(){
		unregisterReceiver(mBroadcast);
		this.finish();
	}
	
	/**
	 * Second confirmation in the chain: Yes goes on to onClickCreateNewSetup, and No again has no
	 * listener, so backing out at either dialog leaves the setting as it was.
	 */
	private DialogInterface.OnClickListener onSecondWarning = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
	        DialogFragment df = WarningDialog.newInstance(
	        		getResources().getString(R.string.temp_warning_title),
	        		getResources().getString(R.string.spff_warning_content_2),
	        		getResources().getString(R.string.temp_warning_yes),
	        		onClickCreateNewSetup,
	        		getResources().getString(R.string.temp_warning_no),
	        		null);
	        df.show(SettingPageFirstActivity.this.getFragmentManager(), "Warning_Dialog");
		}
		
	};
	
	/**
	 * Each listed key is set to its property's defaultValue one at a time; keys not listed here
	 * keep their current values in the shared Setting.
	 */
	private DialogInterface.OnClickListener onClickCreateNewSetup = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			GlobalVariable G = (GlobalVariable) getApplicationContext();
			Setting set = G.getSetting();
			
			int Name;
			
			Name = Setting.NAME.Ch_Number_Pit.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Ale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Ele.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Rud.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Thr.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Ger.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Aux1.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ch_Number_Aux2.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Receiver_Type.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Mount_Type.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Blade_Dir.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Swash_Type.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Servo_Rev_Ale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Servo_Rev_Ele.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Servo_Rev_Pit.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Pit_Dir.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Subtrim_Ale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Subtrim_Ele.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Subtrim_Pit.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Swash_Trim_Ale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Swash_Trim_Ele.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Swash_Trim_Pit.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Cyclic_Scale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Collect_High_Scale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Collect_Low_Scale.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ale_High_Trim.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ale_Low_Trim.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ele_High_Trim.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Ele_Low_Trim.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Half_Pwm_Servo.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Servo_Rev_Rud.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Rud_Llimit.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Rud_Rlimit.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Rud_Zero_Col.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Governor_Mode.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);
			Name = Setting.NAME.Gear_Ratio.ordinal();
			set.set(Name, set.getProperty(Name).defaultValue);

			// The channel numbers are read back after the reset, so this array holds the default
			// channel assignment in the same index order as the existing-setup path.
			int[] tempChannel = new int[] {
					(int)set.get(Setting.NAME.Ch_Number_Pit.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Ale.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Ele.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Rud.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Thr.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Ger.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Aux1.ordinal()),
					(int)set.get(Setting.NAME.Ch_Number_Aux2.ordinal())};
			G.setTempChannel(tempChannel);
			// The mode is switched before the settings page starts; the NewSetupFlag extra set to
			// true is the only difference in the intent compared with the existing-setup path.
			G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
    		Intent setIntent = new Intent(getBaseContext(), SettingPageActivity.class);
    		setIntent.putExtra("NewSetupFlag", true);
    		startActivity(setIntent);
    		SettingPageFirstActivity.this.finish();
    		G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_2);
		}
		
	};
	
	private BroadcastReceiver mBroadcast = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions are ignored; on connection loss the screen simply finishes without
			// changing the mode.
			if(GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST.equals(action)){
				SettingPageFirstActivity.this.finish();
			}
		}
		
	};

}
