/*
 * Shows six swashplate seekbars, each bound to a Parameter entry through a SeekbarManager, and a
 * button that resets those six parameters to their defaultValue after a confirmation dialog. The
 * SeekbarManager is created in onCreate, builds the bars in onCreateView and moves them to the
 * stored values in updateUI. The reset refreshes the bars and sets MODE_SEND_PARA_DATA on
 * GlobalVariable but sends no broadcast. While started, the fragment also refreshes on
 * BROADCAST_MESSAGE_RESET_PARA, the action ParameterFragment0 broadcasts after its beginner reset.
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

public class ParameterFragment1 extends Fragment{
	private static final String TAG = "4GXParameterFragment1";
	/**
	 * Gates the lifecycle debug logs; the receiver's update log is written regardless of it.
	 */
	private static final boolean D = true;
	
	/**
	 * Shared by onCreateView and setSwashplate; it is assigned in onCreate, which runs before
	 * onCreateView, so it is non-null whenever the bars are built.
	 */
	private SeekbarManager sbs = null;
	   
	/**
	 * Uses defaultValue, unlike ParameterFragment0's beginner reset, which uses defaultValue2 and
	 * covers twelve more parameters; the which argument is ignored.
	 */
	private DialogInterface.OnClickListener onClickSwashplateReset = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
	    	Parameter para = G.getParameter();
	    	int Name;
	    	
	    	Name = Parameter.NAME.Swash_Style.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue);
	    	Name = Parameter.NAME.Swash_Agility.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue);
			Name = Parameter.NAME.Swash_Gain.ordinal();
			para.set(Name, para.getProperty(Name).defaultValue);
	    	Name = Parameter.NAME.Swash_DeadBand.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue);
    		Name = Parameter.NAME.Ele_Pre_Comp.ordinal();
    		para.set(Name, para.getProperty(Name).defaultValue);
    		Name = Parameter.NAME.Swash_Expo.ordinal();
    		para.set(Name, para.getProperty(Name).defaultValue);
 	    	
    		// Moves the bars to the values just stored, then sets the send mode.
    		updateUI();
			G.setMode(GlobalVariable.MODE_SEND_PARA_DATA);
  	    }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if(D) Log.d(TAG, "++ onCreate ++");
        // Must happen before onCreateView, which calls setSeekbarType1 and setSeekbarType2 on this
        // manager.
        sbs = new SeekbarManager(getActivity());
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	if(D) Log.d(TAG, "++ onCreateView ++");
    	
        // Type1 bars take a title plus max and min labels, while type2 bars take only a title;
        // setSwashplate must pass the matching SEEKBAR_TYPE constant for each view.
        View v = inflater.inflate(R.layout.parameter_fragment1, container, false);
        
        //flight style
        sbs.setSeekbarType1(v.findViewById(R.id.ppf1_flight_style),
        		Parameter.NAME.Swash_Style.ordinal(),GlobalVariable.DATATYPE_PARA,
        		R.string.ppf1_flight_style_title,
        		R.string.ppf1_flight_style_max_text,
        		R.string.ppf1_flight_style_min_text);
        //flight agility
        sbs.setSeekbarType1(v.findViewById(R.id.ppf1_flight_agility),
        		Parameter.NAME.Swash_Agility.ordinal(),GlobalVariable.DATATYPE_PARA,
        		R.string.ppf1_flight_agility_title,
        		R.string.ppf1_flight_agility_max_text,
        		R.string.ppf1_flight_agility_min_text);
        //gyro gain
        sbs.setSeekbarType1(v.findViewById(R.id.ppf1_gyro_gain),
        		Parameter.NAME.Swash_Gain.ordinal(),GlobalVariable.DATATYPE_PARA,
        		R.string.ppf1_gyro_gain_title,
        		R.string.ppf1_gyro_gain_max_text,
        		R.string.ppf1_gyro_gain_min_text);
        //joy stick expo p
        sbs.setSeekbarType2(v.findViewById(R.id.ppf1_joystick_expo_p),
        		Parameter.NAME.Swash_Expo.ordinal(),GlobalVariable.DATATYPE_PARA,
        		R.string.ppf1_joystick_expo_p_title);
        //joy stick deadband
        sbs.setSeekbarType2(v.findViewById(R.id.ppf1_joystick_deadband),
        		Parameter.NAME.Swash_DeadBand.ordinal(),GlobalVariable.DATATYPE_PARA,
        		R.string.ppf1_joystick_deadband_title);
        //elevator pre-comp
        sbs.setSeekbarType2(v.findViewById(R.id.ppf1_elevator_precomp),
        		Parameter.NAME.Ele_Pre_Comp.ordinal(),GlobalVariable.DATATYPE_PARA,
        		R.string.ppf1_elevator_precomp_title);
        
        
        Button btnSwashplateReset = (Button)v.findViewById(R.id.ppf1_swashplate_reset);
        btnSwashplateReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The negative button has no listener, so declining leaves the six parameters as
				// they are.
				DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title),
						getResources().getString(R.string.warning_reset_content_2),
						getResources().getString(R.string.temp_warning_yes), 
						onClickSwashplateReset ,
						getResources().getString(R.string.temp_warning_no), null);
				df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			
			}
		});
        
        return v;
    }
	
	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		// getView() inside updateUI is non-null here because onStart follows onCreateView.
		updateUI();
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA));
		super.onStart();
	}
	
	private void updateUI(){
		View v = getView();
		setSwashplate(v);
	}
	
	/**
	 * Each call repeats the view, parameter ordinal and data type used when that bar was built.
	 * The type constant must agree with whether setSeekbarType1 or setSeekbarType2 built it in
	 * onCreateView.
	 */
	private void setSwashplate(View v){
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf1_flight_style), Parameter.NAME.Swash_Style.ordinal(),GlobalVariable.DATATYPE_PARA,SeekbarManager.SEEKBAR_TYPE1);
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf1_flight_agility), Parameter.NAME.Swash_Agility.ordinal(),GlobalVariable.DATATYPE_PARA,SeekbarManager.SEEKBAR_TYPE1);
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf1_gyro_gain), Parameter.NAME.Swash_Gain.ordinal(),GlobalVariable.DATATYPE_PARA,SeekbarManager.SEEKBAR_TYPE1);
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf1_joystick_expo_p), Parameter.NAME.Swash_Expo.ordinal(),GlobalVariable.DATATYPE_PARA,SeekbarManager.SEEKBAR_TYPE2);
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf1_joystick_deadband), Parameter.NAME.Swash_DeadBand.ordinal(),GlobalVariable.DATATYPE_PARA,SeekbarManager.SEEKBAR_TYPE2);
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf1_elevator_precomp), Parameter.NAME.Ele_Pre_Comp.ordinal(),GlobalVariable.DATATYPE_PARA,SeekbarManager.SEEKBAR_TYPE2);
	}
 
	@Override
	public void onDestroy() {
		if(D) Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		if(D) Log.d(TAG, "++ onStop ++");
		// Balances the registration in onStart; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcast);
		super.onStop();
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			// Only the reset action refreshes the bars, re-reading all six values from the shared
			// Parameter object.
			if(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA.equals(mIntent.getAction())){
				Log.d(TAG, "-- Update --");
				updateUI();
			}
			
		}
    };
}
