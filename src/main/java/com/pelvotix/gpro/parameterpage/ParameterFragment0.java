/*
 * Shows a helicopter-size spinner and a button that loads the alternate defaults (defaultValue2)
 * into eighteen swash, rudder, tail and governor entries of the application-wide Parameter object.
 * Picking a spinner entry converts the position to a parameter value. Only when that value differs
 * from the stored one does it store it and fill the GlobalVariable fields for a single-parameter
 * write of type DATATYPE_PARA. The beginner reset runs after a confirmation dialog, then refreshes
 * this page, sets MODE_SEND_PARA_DATA and broadcasts BROADCAST_MESSAGE_RESET_PARA. A receiver
 * registered from onStart to onStop re-reads the spinner position from the stored value when that
 * broadcast arrives.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.ui.WarningDialog;

public class ParameterFragment0 extends Fragment{
	private static final String TAG = "4GXParameterFragment0";
	/**
	 * Gates the lifecycle debug logs; the receiver's update log is written regardless of it.
	 */
	private static final boolean D = true;
	
	
	/**
	 * Runs when the warning dialog's confirm button is pressed; the which argument is ignored.
	 * Each parameter is looked up by its enum ordinal and set to its property's defaultValue2.
	 * Heli_Size is not part of this list, so the spinner value survives the reset.
	 */
	private DialogInterface.OnClickListener onClickBeginnerPara = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
	    	GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
	    	Parameter para = G.getParameter();
	    	int Name;
	    	
	    	Name = Parameter.NAME.Swash_Style.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Swash_Agility.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
			Name = Parameter.NAME.Swash_Gain.ordinal();
			para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Swash_DeadBand.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
    		Name = Parameter.NAME.Ele_Pre_Comp.ordinal();
    		para.set(Name, para.getProperty(Name).defaultValue2);
    		Name = Parameter.NAME.Swash_Expo.ordinal();
    		para.set(Name, para.getProperty(Name).defaultValue2);
    		Name = Parameter.NAME.Yaw_Rate.ordinal();
    		para.set(Name, para.getProperty(Name).defaultValue2);
			Name = Parameter.NAME.Rud_Gain.ordinal();
			para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_Deadband.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_Acc.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_P_Gain.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_I_Gain.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_Stop_Gain_A.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_Stop_Gain_B.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Rud_Expo.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Tail_Pit_Compensation.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Tail_Cyclic_Compensation.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	Name = Parameter.NAME.Governor_Gain.ordinal();
	    	para.set(Name, para.getProperty(Name).defaultValue2);
	    	
        	// The broadcast also reaches this fragment's own receiver, so while the fragment is
        	// started updateUI runs a second time after this call.
        	updateUI();
			G.setMode(GlobalVariable.MODE_SEND_PARA_DATA);
			//broadcast to other fragments
			Intent intent = new Intent();
			intent.setAction(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA);
			getActivity().sendBroadcast(intent);
 	    }
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if(D) Log.d(TAG, "++ onCreate ++");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	if(D) Log.d(TAG, "++ onCreateView ++");
    	
        View v = inflater.inflate(R.layout.parameter_fragment0, container, false);
        
        String[] heliSizeList = {getResources().getString(R.string.ppf0_heli_size_0),
        		getResources().getString(R.string.ppf0_heli_size_1)};
        // The included layout supplies its own title and spinner views; the two strings become
        // spinner positions 0 and 1.
        setHeliSizeSpinner(v.findViewById(R.id.ppf0_heli_size), R.string.ppf0_heli_size_title, heliSizeList);
        
        Button beginnerPara = (Button) v.findViewById(R.id.ppf0_beginner_para);
        beginnerPara.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		// The negative button gets a null listener, so declining leaves every parameter
        		// unchanged.
        		DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title),
        				getResources().getString(R.string.ppf0_warning_content_1),
        				getResources().getString(R.string.temp_warning_yes), 
    					onClickBeginnerPara ,
    					getResources().getString(R.string.temp_warning_no), null);
        		df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			}
        });

    	return v;
    }
	
	
    
	/**
	 * Sets the title from titleId and backs the spinner with the given list; selection changes
	 * drive a single-parameter write through GlobalVariable.
	 */
	private void setHeliSizeSpinner(View v, int titleId, String[] heliSizeList){
		 	//Title
	        TextView title = (TextView) v.findViewById(R.id.spt1_title);
	        title.setText(titleId);
	        
	        //Spinner
	        final Spinner heliSizeSpinner = (Spinner) v.findViewById(R.id.spt1_spinner);
	        ArrayAdapter<String> heliSizeListAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type2, heliSizeList);
	        heliSizeSpinner.setAdapter(heliSizeListAdapter);
	        heliSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
			    	Parameter para = G.getParameter();
			    	Property pro = para.getProperty(Parameter.NAME.Heli_Size.ordinal());
					    	
					// Position maps linearly to a value: with zoom 2 and offset 1, position 1
					// gives 1 * 2 + 1 = 3.
					float data = position * pro.zoom + pro.offset;
					
					// setHeliSize calls setSelection, which can fire this listener, so without
					// this comparison restoring the stored value would set up a redundant write.
					if(data != para.get(Parameter.NAME.Heli_Size.ordinal())){
						para.set(Parameter.NAME.Heli_Size.ordinal(), data);
						
						
						// The property's matrix supplies the page (element 0) and index (element
						// 1) that address this parameter; all four fields are filled before the
						// mode is changed.
						G.setSettingPage(pro.matrix[0]);
	    	    		G.setDataIndex(pro.matrix[1]);
	    	    		G.setDataType(GlobalVariable.DATATYPE_PARA);
	    	    		G.setSingleData(para.get(Parameter.NAME.Heli_Size.ordinal()));
						//Send single data
						G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
						
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			
	        	
	        });
	        
	    	
    }
	
	
	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		updateUI();
		
		// Registered after the first refresh and unregistered in onStop, so broadcasts are handled
		// only while the fragment is started.
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA));
		super.onStart();
	}
	
	/**
	 * Single refresh entry point, called from onStart, the reset listener and the receiver.
	 */
	private void updateUI(){
		setHeliSize();
	}
	
	private void setHeliSize(){
		// The spinner is reached through the included heli-size container, the same path
		// setHeliSizeSpinner used when it was built.
		Spinner spinner = (Spinner) getView().findViewById(R.id.ppf0_heli_size).findViewById(R.id.spt1_spinner);
		
		GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
    	Parameter para = G.getParameter();
    	Property pro = para.getProperty(Parameter.NAME.Heli_Size.ordinal());
    	
    	float data = para.get(Parameter.NAME.Heli_Size.ordinal());
    	
    	// Inverse of the mapping in onItemSelected, truncated toward zero by the int cast: with
    	// zoom 2 and offset 1, a stored 3 gives (3 - 1) / 2 = 1.
    	int position = (int)((data - pro.offset) / pro.zoom);
    	
    	spinner.setSelection(position);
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
			// Only the reset action triggers a refresh of the spinner.
			if(GlobalVariable.BROADCAST_MESSAGE_RESET_PARA.equals(mIntent.getAction())){
				Log.d(TAG, "-- Update --");
				updateUI();
			}
			
		}
    };
}
