/*
 * Builds the governor settings page, which holds a single seekbar row tied to the Governor_Gain
 * parameter through a SeekbarManager. The row is created in onCreateView. Its value is loaded from
 * the shared parameter store in onStart and again whenever a parameter-reset broadcast arrives.
 * The reset button asks for confirmation first; confirming restores the default, redraws the row
 * and switches the application into parameter-sending mode.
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

public class ParameterFragment3 extends Fragment 
{
	private static final String TAG = "4GXParameterFragment3";
	private static final boolean D = true;
	
	private SeekbarManager sbs = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must exist before onCreateView, which the fragment lifecycle guarantees by calling
		// onCreate first.
		sbs = new SeekbarManager(this.getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.parameter_fragment3, container, false);
		
		/* Governor */
		sbs.setSeekbarType1(v.findViewById(R.id.ppf3_governor_gain), 
							Parameter.NAME.Governor_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, 
							R.string.ppf3_governor_gain_title, R.string.ppf3_governor_gain_max_text, 
							R.string.ppf3_governor_gain_min_text);
		
		/* Parameter Reset button */
		Button btnGovernorReset = (Button) v.findViewById(R.id.ppf3_governor_reset);
		btnGovernorReset.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only the confirm label gets a listener; cancelling passes null and leaves the
				// parameter unchanged.
				DialogFragment df = WarningDialog.newInstance( 
				getResources().getString(R.string.temp_warning_title),
			    getResources().getString(R.string.warning_reset_content_2),
			    getResources().getString(R.string.temp_warning_yes),
			    onClickGovernorReset,
			    getResources().getString(R.string.temp_warning_no),
			    null);
		
		        // Uses the framework FragmentManager because the dialog is an
		        // android.app.DialogFragment.
		        df.show(getActivity().getFragmentManager(),"Warning_Dialog");
			}
		});

		return v;
	}
	
	@Override
	public void onStart() {
		
		if(D) Log.d(TAG, "++ onStart ++");
		// Loaded here because getView() is only available after onCreateView; this also refreshes
		// the value whenever the page restarts.
		updateUI();
		// Register broadcast receiver
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA));
		
		super.onStart();
	}

	private void updateUI() 
	{
		View v = getView();
		setGovernor(v);
	}
	
	private void setGovernor(View v) 
	{
		// SEEKBAR_TYPE1 matches the setSeekbarType1 call used for this row in onCreateView.
		sbs.setSeekbarProgress(v.findViewById(R.id.ppf3_governor_gain), 
				Parameter.NAME.Governor_Gain.ordinal(), GlobalVariable.DATATYPE_PARA, SeekbarManager.SEEKBAR_TYPE1);	
	}
	
	/***********************************
	 * Reset confirmation action
	 ***********************************/
	
	private DialogInterface.OnClickListener onClickGovernorReset = 
			new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialogInterface, int which) 
		{
			// The parameter store lives on the application object and is shared with every other
			// page.
			GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
			Parameter para = G.getParameter();
			
			// Only Governor_Gain is reset; it is the single parameter shown on this page.
			int Name = Parameter.NAME.Governor_Gain.ordinal();
			para.set(Name, para.getProperty(Name).defaultValue);
			
			// The row is redrawn before the mode change, so it already shows the default when
			// sending starts.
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
			String action = mIntent.getAction();
			// Any other action is ignored.
			if( GlobalVariable.BROADCAST_MESSAGE_RESET_PARA.equals(action))
			{
				if(D) Log.d(TAG, "-- Update --");
				updateUI();
			}
			
		}
	};
	
	@Override
	public void onStop() {
		
		// Balances the registration in onStart.
		if(D) Log.d(TAG, "++ onStop ++");
		
		// Un-register broadcast receiver
		getActivity().unregisterReceiver(mBroadcast);
		
		super.onStop();
	}

}
