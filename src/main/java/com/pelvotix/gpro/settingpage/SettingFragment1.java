/*
 * Shows the first setup page, which has two buttons. The create button asks for confirmation
 * through a WarningDialog. Confirming resets a fixed list of entries in the Setting held by
 * GlobalVariable to their default values and copies the eight channel-number entries into a
 * temporary channel array. It then sets the mode to MODE_SEND_SET_DATA and broadcasts
 * BROADCAST_MESSAGE_RESET_SET so that receivers can refresh. The lifecycle overrides only log
 * their calls, and only when D is true.
 */
package com.pelvotix.gpro.settingpage;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.WarningDialog;

public class SettingFragment1 extends Fragment
{
	private final static String TAG = "4GXSettingFragment1";
	private final static boolean D = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (D)
			Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (D)
			Log.d(TAG, "++ onCreateView ++");
		// attachToRoot is false because a fragment returns its view and the framework adds it to
		// container itself.
		View v = inflater.inflate(R.layout.setting_fragment1, container, false);

		Button btnCreateNewSetup = (Button) v.findViewById(R.id.spf1_create_new_setup);
		btnCreateNewSetup.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Nothing changes until the user confirms. onClickCreateNewSetup is passed
				// together with the OK label, and the cancel label is given a null listener.
				DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title),//
						getResources().getString(R.string.temp_warning_message),//
						getResources().getString(R.string.temp_warning_ok),//
						onClickCreateNewSetup,//
						getResources().getString(R.string.temp_warning_cancel),//
						null);
				// WarningDialog is a platform DialogFragment, so it must be shown through the
				// activity's platform FragmentManager rather than this support Fragment's own
				// getFragmentManager().
				df.show(getActivity().getFragmentManager(), "Warnning_Dialog");
			}
		});

		Button btnUseExistingSetup = (Button) v.findViewById(R.id.spf1_use_existing_setup);
		btnUseExistingSetup.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

			}
		});

		return v;
	}

	@Override
	public void onStart()
	{
		if (D)
			Log.d(TAG, "++ onStart ++");
		super.onStart();
	}

	@Override
	public void onStop()
	{
		if (D)
			Log.d(TAG, "++ onStop ++");
		super.onStop();
	}
	
	/**
	 * Runs when the reset warning is confirmed. It changes the Setting object returned by
	 * G.getSetting(), so any code that reads that object later sees the defaults.
	 */
	private DialogInterface.OnClickListener onClickCreateNewSetup = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialogInterface, int i)
		{
			GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();		
			Setting set = G.getSetting();
			
			// Each pair of lines finds an entry's position from its enum ordinal and writes back
			// that entry's defaultValue taken from getProperty. Setting entries not named here
			// keep their current values.
			int index;
			index = Setting.NAME.Ch_Number_Pit.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Ale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Ele.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Rud.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Thr.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Ger.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Aux1.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ch_Number_Aux2.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Receiver_Type.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Mount_Type.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Blade_Dir.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Swash_Type.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Servo_Rev_Ale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Servo_Rev_Ele.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Servo_Rev_Pit.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Pit_Dir.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Subtrim_Ale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Subtrim_Ele.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Subtrim_Pit.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Swash_Trim_Ale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Swash_Trim_Ele.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Swash_Trim_Pit.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Cyclic_Scale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Collect_High_Scale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Collect_Low_Scale.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ale_High_Trim.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ale_Low_Trim.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ele_High_Trim.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Ele_Low_Trim.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Half_Pwm_Servo.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Servo_Rev_Rud.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Rud_Llimit.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Rud_Rlimit.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Governor_Mode.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
			index = Setting.NAME.Gear_Ratio.ordinal();
			set.set(index, set.getProperty(index).defaultValue);
					
			// Built after the resets, so it holds the default channel numbers. Index 0 holds the
			// Ch_Number_Pit value and index 7 holds the Ch_Number_Aux2 value, following the order
			// Pit, Ale, Ele, Rud, Thr, Ger, Aux1, Aux2.
			int[] tempChannel =
			{
				(int)set.get(Setting.NAME.Ch_Number_Pit.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Ale.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Ele.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Rud.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Thr.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Ger.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Aux1.ordinal()),
				(int)set.get(Setting.NAME.Ch_Number_Aux2.ordinal())
			};
			G.setTempChannel(tempChannel);
			// The channels are stored first, so they are already in place when the mode switches
			// to MODE_SEND_SET_DATA.
			G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
		
			// send broadcast to all activities, updating setting values
			Intent intent = new Intent();
			// The intent carries only an action and no extras, so each receiver must read the new
			// values from the Setting itself.
			intent.setAction(GlobalVariable.BROADCAST_MESSAGE_RESET_SET);
			getActivity().sendBroadcast(intent);
		}
	};
	
	private DialogInterface.OnClickListener onClickUseExistingSetup = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialogInterface, int i)
		{
			
		}
	};
	
}
