/*
 * Builds the tail settings page. onCreateView inflates the layout and registers eleven seekbar
 * rows with a shared SeekbarManager, each tied to one Parameter entry by its ordinal and the
 * parameter data type. setTail pushes the current values of those same eleven entries back into
 * the rows on every onStart and whenever a parameter-reset broadcast arrives. The reset button
 * opens a warning dialog. Its confirm action writes each entry's default value into the
 * application's shared Parameter object, redraws the rows and then switches the application into
 * parameter-sending mode.
 */
package com.pelvotix.gpro.parameterpage;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.ui.SeekbarManager;
import com.pelvotix.gpro.ui.WarningDialog;

public class ParameterFragment2 extends Fragment {
	
	private static final String TAG = "4GXParameterFragment2";
	/**
	 * Compile-time switch for debug logging; because it is true, every Log.d guarded by it runs.
	 */
	private static final boolean D = true;
	
	/**
	 * Created in onCreate and used by both onCreateView and setTail; onCreate runs before
	 * onCreateView in the fragment lifecycle, so it is non-null by the time rows are set up.
	 */
	private SeekbarManager sbs = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if(D) Log.d(TAG, "++ onCreate ++");
		// getActivity is non-null here because onCreate runs after the fragment is attached to its
		// activity.
		sbs = new SeekbarManager(this.getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(D) Log.d(TAG, "++ onCreateView ++");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself. Type1 rows below get a title plus max and min label strings, and Type2
		// rows get only a title. Each view ID must be paired with the same parameter and type in
		// setTail.
		View v = inflater.inflate(R.layout.parameter_fragment2, container, false);
		
		/* Tail Rate Limit */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf2_tail_rate), 
							Parameter.NAME.Yaw_Rate.ordinal(), GlobalVariable.DATATYPE_PARA, 
							R.string.ppf2_tail_rate_title, R.string.ppf2_tail_rate_max_text, 
							R.string.ppf2_tail_rate_min_text);
		
		
		/* Gyro gain */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf2_gyro_gain), 
				  			Parameter.NAME.Rud_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_gyro_gain_title, R.string.ppf2_gyro_gain_max_text, 
				  			R.string.ppf2_gyro_gain_min_text);
		
		/* Joystick expo/path */
		sbs.setSeekbarType2(v.findViewById(R.id.ppf2_joystick_expo_p), 
							Parameter.NAME.Rud_Expo.ordinal(), GlobalVariable.DATATYPE_PARA, 
							R.string.ppf2_joystick_expo_p_title);
		
		/* Joystick deadband/sub-trim */
		sbs.setSeekbarType2(v.findViewById(R.id.ppf2_joystick_deadband_sub), 
							Parameter.NAME.Rud_Deadband.ordinal(), GlobalVariable.DATATYPE_PARA, 
							R.string.ppf2_joystick_deadband_sub_title);
		
		/* Tail Acceleration/speed limit */
		sbs.setSeekbarType2(v.findViewById(R.id.ppf2_tail_acceleration_p), 
							Parameter.NAME.Rud_Acc.ordinal(), GlobalVariable.DATATYPE_PARA, 
							R.string.ppf2_tail_acceleration_p_title);
		
		/* Rud Right Stop */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf2_rud_right_stop), 
				  			Parameter.NAME.Rud_Stop_Gain_A.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_rud_right_stop_title, R.string.ppf2_rud_right_stop_max_text, 
				  			R.string.ppf2_rud_right_stop_min_text);
		
		/* Rud Left Stop */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf2_rud_left_stop), 
				  			Parameter.NAME.Rud_Stop_Gain_B.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_rud_left_stop_title, R.string.ppf2_rud_left_stop_max_text, 
				  			R.string.ppf2_rud_left_stop_min_text);
		
		/* Rud P Gain */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf2_p_gain), 
				  			Parameter.NAME.Rud_P_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_p_gain_title, R.string.ppf2_p_gain_max_text, 
				  			R.string.ppf2_p_gain_min_text);
		
		/* Rud I Gain */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf2_i_gain), 
				  			Parameter.NAME.Rud_I_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_i_gain_title, R.string.ppf2_i_gain_max_text, 
				  			R.string.ppf2_i_gain_min_text);
		
		/* Collective */
		sbs.setSeekbarType2(v.findViewById(R.id.ppf2_collective), 
				  			Parameter.NAME.Tail_Pit_Compensation.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_collective_title);
		
		/* Cyclic */
		sbs.setSeekbarType2(v.findViewById(R.id.ppf2_cyclic), 
				  			Parameter.NAME.Tail_Cyclic_Compensation.ordinal(), GlobalVariable.DATATYPE_PARA, 
				  			R.string.ppf2_cyclic_title);
		
		
		
		
		/* Parameter Reset button */
		Button btnTailReset = (Button) v.findViewById(R.id.ppf2_tail_reset);
		// The click only asks for confirmation; the actual reset is deferred to onClickTailReset.
		btnTailReset.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The confirm label is paired with onClickTailReset, and the cancel label with a
				// null listener, so cancelling leaves every parameter unchanged.
				DialogFragment df = WarningDialog.newInstance( 
				getResources().getString(R.string.temp_warning_title),
			    getResources().getString(R.string.warning_reset_content_2),
			    getResources().getString(R.string.temp_warning_yes),
			    onClickTailReset,
			    getResources().getString(R.string.temp_warning_no),
			    null);
		
		        // Shown through the activity's framework FragmentManager rather than the support
		        // one, because the dialog is an android.app.DialogFragment.
		        df.show(getActivity().getFragmentManager(),"Warning_Dialog");
			}
		});
		
		// Rows have labels but no values yet; values are filled in by updateUI from onStart.
		return v;
	}
	
	@Override
	public void onStart() {
		
		if(D) Log.d(TAG, "++ onStart ++");
		// Runs here rather than in onCreate because updateUI needs getView(), which is only
		// non-null after onCreateView. It also reloads values each time the page starts again
		// after being stopped.
		updateUI();
		// Register broadcast receiver
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA));
		
		super.onStart();
	}
		
	private void updateUI() 
	{
		// The root view returned by onCreateView; a null here would make every findViewById in
		// setTail fail.
		View v = getView();
		setTail(v);
	}
	
	private void setTail(View v) 
	{
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_tail_rate), 
				Parameter.NAME.Yaw_Rate.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_gyro_gain), 
								Parameter.NAME.Rud_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_joystick_expo_p), 
								Parameter.NAME.Rud_Expo.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE2);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_joystick_deadband_sub), 
								Parameter.NAME.Rud_Deadband.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE2);
		
		/* Tail Acceleration/speed limit */
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_tail_acceleration_p), 
								Parameter.NAME.Rud_Acc.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE2);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_rud_right_stop),
				  				Parameter.NAME.Rud_Stop_Gain_A.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_rud_left_stop),
		  						Parameter.NAME.Rud_Stop_Gain_B.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);
    
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_p_gain),
		  						Parameter.NAME.Rud_P_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_i_gain),
		  						Parameter.NAME.Rud_I_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_collective),
				  				Parameter.NAME.Tail_Pit_Compensation.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE2);
		
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf2_cyclic),
				  				Parameter.NAME.Tail_Cyclic_Compensation.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE2);
	}
	
	/***********************************
	 * Reset confirmation action
	 ***********************************/
	
	private DialogInterface.OnClickListener onClickTailReset = 
			new DialogInterface.OnClickListener() 
	{
				@Override
				public void onClick(DialogInterface dialogInterface, int which) 
				{
					// The Parameter store lives on the application object, so a reset here is seen
					// by every other page that reads it.
					GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
					Parameter para = G.getParameter();
					
					// Each pair looks up the entry's property record and writes back its
					// defaultValue. The eleven entries reset are exactly the eleven rows shown on
					// this page.
					int Name = Parameter.NAME.Yaw_Rate.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_Gain.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_Deadband.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_Acc.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_P_Gain.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_I_Gain.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_Stop_Gain_A.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_Stop_Gain_B.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Rud_Expo.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Tail_Pit_Compensation.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
					
					Name = Parameter.NAME.Tail_Cyclic_Compensation.ordinal();
					para.set(Name, para.getProperty(Name).defaultValue);
				
					// Rows are redrawn before the mode change, so they already show the defaults
					// when the application switches into MODE_SEND_PARA_DATA, which is the last
					// step.
					updateUI();
					
					/* mode change command */
					G.setMode(GlobalVariable.MODE_SEND_PARA_DATA);	
				}
	};
	

	/**
	 * Broadcast receiver for listening to para update.
	 * Registered in onStart and unregistered in onStop.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context mContext, Intent mIntent) 
		{ 
			// The action is checked even though the filter registered in onStart only contains
			// BROADCAST_MESSAGE_RESET_PARA.
			String action = mIntent.getAction();
			if( GlobalVariable.BROADCAST_MESSAGE_RESET_PARA.equals(action))
			{
				if(D) Log.d(TAG, "-- Update --");
				// Runs on the main thread, as receivers registered without a handler are, so
				// touching the views here is allowed.
				updateUI();
			}
			
		}
	};
	
	@Override
	public void onStop() {
		
		// Unregistering here balances the registerReceiver in onStart, so each start/stop cycle
		// registers the receiver exactly once.
		if(D) Log.d(TAG, "++ onStop ++");
		
		// Un-register broadcast receiver
		getActivity().unregisterReceiver(mBroadcast);
		
		super.onStop();
	}

}
