/*
 * Shows a settings page with two parts: a receiver-type spinner with three binding-mode
 * checkboxes, and eight channel-mapping rows. Each row has a channel spinner and a read-only seek
 * bar. User choices go into the shared Setting held by the GlobalVariable application object,
 * which is then given a write mode for other code to act on. onCreateView builds the widgets and
 * their listeners. onStart fills the widgets from GlobalVariable through updateUI and registers
 * mBroadcast for radio and reset broadcasts, and onStop unregisters it. Duplicate channel choices
 * are flagged red and block page changes until every row uses a distinct channel.
 */
package com.pelvotix.gpro.settingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Radio;
import com.pelvotix.gpro.struct.Setting;

public class SettingFragment2 extends Fragment{
	// Common variable
	private static final String TAG = "4GXSettingFragment2";
	/**
	 * Gates every debug log call in this fragment; while true, all lifecycle steps and reset
	 * updates are logged.
	 */
	private static final boolean D = true;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if(D) Log.d(TAG, "++ onCreateView ++");
		// inflate view from setting_fragment2.xml
		View v = inflater.inflate(R.layout.setting_fragment2, container, false);
		
		// define %Receiver data% layout
		String[] receiverList = { 
				getResources().getString(R.string.spf2_receiver_type_1), 
				getResources().getString(R.string.spf2_receiver_type_0), 
				getResources().getString(R.string.spf2_receiver_type_2), 
				getResources().getString(R.string.spf2_receiver_type_3), 
				getResources().getString(R.string.spf2_receiver_type_5),
				getResources().getString(R.string.spf2_receiver_type_4)
				};
		// The display list is ordered by resource suffix 1,0,2,3,5,4, not by stored index; the
		// swap tables in the spinner listener and in setReceiverTypeBindingMode convert between
		// the two.
		setReceiverTypeBindingModeSpinner(v.findViewById(R.id.spf2_receiver), 
										  R.string.spf2_receiver_type_title, receiverList,
										  R.string.spf2_binding_mode_0,
										  R.string.spf2_binding_mode_1,
										  R.string.spf2_binding_mode_2);
		
		// define each paramater in %Channel% layout
		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_ale), R.string.spf2_ale_title,
								 R.string.spf2_ale_max_text, R.string.spf2_ale_min_text);
		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_ele), R.string.spf2_ele_title,
				 				 R.string.spf2_ele_max_text, R.string.spf2_ele_min_text);
		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_pit), R.string.spf2_pit_title,
			 					 R.string.spf2_pit_max_text, R.string.spf2_pit_min_text);
		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_rud), R.string.spf2_rud_title,
 								 R.string.spf2_rud_max_text, R.string.spf2_rud_min_text);
		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_thr), R.string.spf2_thr_title,
			 					 R.string.spf2_thr_max_text, R.string.spf2_thr_min_text);
		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_ger), R.string.spf2_ger_title,
					  			 R.string.spf2_ger_max_text, R.string.spf2_ger_min_text);

		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_aux1), R.string.spf2_aux1_title,
				 				 R.string.spf2_aux1_max_text, R.string.spf2_aux1_min_text);

		setChannelSpinnerSeekbar(v.findViewById(R.id.spf2_ch_number_aux2), R.string.spf2_aux2_title,
				 				 R.string.spf2_aux2_max_text, R.string.spf2_aux2_min_text);

		return v;
    }
    
	/**
	 * Fills the receiver block's labels, makes the three checkboxes behave as a single-choice
	 * group, and wires the spinner so that a new receiver type is written into Setting and the
	 * binding checkboxes are enabled only for some types.
	 */
	private void setReceiverTypeBindingModeSpinner(View v, int titleId, String[] receiverList, int check1TextId, int check2TextId, int check3TextId){
		// define text template
		TextView title = (TextView)v.findViewById(R.id.sr_title);
		TextView check1Text = (TextView)v.findViewById(R.id.sr_check1_text);
		TextView check2Text = (TextView)v.findViewById(R.id.sr_check2_text);
		TextView check3Text = (TextView)v.findViewById(R.id.sr_check3_text);
		
		// set the text of template
		title.setText(titleId);
		check1Text.setText(check1TextId);
		check2Text.setText(check2TextId);
		check3Text.setText(check3TextId);

		final LinearLayout checkArea = (LinearLayout)v.findViewById(R.id.sr_check_area);
		// Captured by the click and selection listeners below, so the array must stay final and
		// keep this box order, which is also the binding-mode index order.
		final CheckBox[] check = {(CheckBox)v.findViewById(R.id.sr_check1), 
								  (CheckBox)v.findViewById(R.id.sr_check2), 
								  (CheckBox)v.findViewById(R.id.sr_check3)};
		for(int i=0; i<check.length; i++){
			check[i].setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// select pressed checkbox
					int select;
					// Finds the index of the pressed box by reference comparison; with three
					// boxes, select is 0, 1 or 2.
					for(select=0; select < check.length && check[select] != v; select++){}
					// check the pressed checkbox
					for(int i=0; i < check.length; i++){
						if(i == select) check[i].setChecked(true);
						else check[i].setChecked(false);
					}						
					// modify GlobalVar
					GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
					Setting set = G.getSetting();
					Property pro = set.getProperty(Setting.NAME.Binding_Mode.ordinal());
					// Stored value is select*zoom+offset; for example, zoom 1 and offset 0 with
					// the second box pressed stores 1.0.
					set.set(Setting.NAME.Binding_Mode.ordinal(), select*pro.zoom + pro.offset);					
					// The property's matrix supplies the page and index of this value in the data
					// set; these, the data type and the value are all filled before the mode is
					// set on the next lines.
					G.setSettingPage(pro.matrix[0]);
					G.setDataIndex(pro.matrix[1]);
					G.setDataType(GlobalVariable.DATATYPE_SET);
					G.setSingleData(set.get(Setting.NAME.Binding_Mode.ordinal()));					
					G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			});
		}
		
		// set receiver type spinner
		
		Spinner receiverSpinner = (Spinner) v.findViewById(R.id.sr_receiver);
		ArrayAdapter<String> receiverListAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_style_type1, receiverList);
		receiverSpinner.setAdapter(receiverListAdapter);
		receiverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				// Display positions 2 and 3 show suffix 2 and 3 receiver types, the only ones for
				// which the binding checkboxes are usable; the others dim the area to 30% and
				// disable the boxes.
				if(position == 2 || position == 3){
					checkArea.setAlpha(1);
					for(int i=0; i < check.length; i++) check[i].setEnabled(true);
				}
				else {
					checkArea.setAlpha((float)0.3);
					for(int i=0; i < check.length; i++) check[i].setEnabled(false);
				}
				// eliminate effect of swaping
				switch(position){
				case 0: 
					position = 1;
					break;
				case 1: 
					position = 0;
					break;
				case 2: 
					position = 2;
					break;
				case 3: 
					position = 3;
					break;
				case 4: 
					position = 5;
					break;
				case 5: 
					position = 4;
					break;
				}
				// modify GlobalVariable
				GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
				Setting set = G.getSetting();
				Property pro = set.getProperty(Setting.NAME.Receiver_Type.ordinal());
				// Same linear encoding as the binding mode, e.g. index 5 with zoom 1 and offset 0
				// gives 5.0.
				float data = position*pro.zoom + pro.offset;
				// onItemSelected also fires when updateUI calls setSelection with the stored
				// value; this equality check keeps that reload from queueing a write of an
				// unchanged value.
				if(data != set.get(Setting.NAME.Receiver_Type.ordinal())){
					set.set(Setting.NAME.Receiver_Type.ordinal(), data);
					G.setSettingPage(pro.matrix[0]);
					G.setDataIndex(pro.matrix[1]);
					G.setDataType(GlobalVariable.DATATYPE_SET);	
					G.setSingleData(set.get(Setting.NAME.Receiver_Type.ordinal()));
					G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
	}

	/**
	 * Sets up one channel row: fixed ±100% range labels, a spinner listing channels "1" to "8", a
	 * duplicate-checking listener, and a disabled seek bar that only the radio broadcast moves.
	 */
	private void setChannelSpinnerSeekbar(View v, int titleId, int maxTextId, int minTextId){
		TextView title = (TextView)v.findViewById(R.id.sc_title);
		TextView maxText = (TextView)v.findViewById(R.id.sc_max_text);
		TextView minText = (TextView)v.findViewById(R.id.sc_min_text);
		TextView maxValue = (TextView)v.findViewById(R.id.sc_max_value);
		TextView minValue = (TextView)v.findViewById(R.id.sc_min_value);
	
		title.setText(titleId);
		maxText.setText(maxTextId);
		minText.setText(minTextId);
		maxValue.setText("100%");
		minValue.setText("-100%");
		
		final Spinner channelSpinner = (Spinner)v.findViewById(R.id.sc_channel);
		// Used both as the number of spinner entries and as the number of rows checked, so the two
		// must stay equal.
		final int max_ch_num = 8;
		String[] channelList = new String[max_ch_num];
		for (int i = 0; i < channelList.length; i++){
			channelList[i] = String.valueOf(i+1);
		}
		ArrayAdapter<String> channelListAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_style_type1, channelList);
		channelSpinner.setAdapter(channelListAdapter);
		channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// On every selection, rebuilds the view of all eight rows, updates the shared error
			// table, stores the in-progress mapping, and commits it to Setting only when it is
			// valid and changed.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				int changedChannelIndex = 0;
				GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
				// Keeps the spinner that fired before the local array of the same name shadows the
				// captured field.
				Spinner changedChannelSpinner = channelSpinner;
				Spinner[] channelSpinner = new Spinner[max_ch_num];
				TextView[] errorSign = new TextView[max_ch_num];				
				
				View v = getView().findViewById(R.id.spf2_ch_number_pit);
				channelSpinner[0] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[0] = (TextView)v.findViewById(R.id.sc_error_sign);

				v = getView().findViewById(R.id.spf2_ch_number_ale);
				channelSpinner[1] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[1] = (TextView)v.findViewById(R.id.sc_error_sign);
				
				v = getView().findViewById(R.id.spf2_ch_number_ele);
				channelSpinner[2] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[2] = (TextView)v.findViewById(R.id.sc_error_sign);
				
				v = getView().findViewById(R.id.spf2_ch_number_rud);
				channelSpinner[3] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[3] = (TextView)v.findViewById(R.id.sc_error_sign);
				
				v = getView().findViewById(R.id.spf2_ch_number_thr);
				channelSpinner[4] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[4] = (TextView)v.findViewById(R.id.sc_error_sign);
				
				v = getView().findViewById(R.id.spf2_ch_number_ger);
				channelSpinner[5] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[5] = (TextView)v.findViewById(R.id.sc_error_sign);

				v = getView().findViewById(R.id.spf2_ch_number_aux1);
				channelSpinner[6] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[6] = (TextView)v.findViewById(R.id.sc_error_sign);

				v = getView().findViewById(R.id.spf2_ch_number_aux2);
				channelSpinner[7] = (Spinner)v.findViewById(R.id.sc_channel);
				errorSign[7] = (TextView)v.findViewById(R.id.sc_error_sign);
				
				// Finds which row fired by comparing the captured spinner with each row's spinner;
				// if none matches, the index stays 0.
				for(int i=0; i < channelSpinner.length; i++){
					if(changedChannelSpinner.equals(channelSpinner[i])){
						changedChannelIndex = i;
						break;
					}
				}
				
				boolean UsedChannelCheckFlag = false;
				int[] errorChannel = G.getErrorChannel();
				// check and match changed channel
				for(int i=0; i < channelSpinner.length; i++){
					if(i != changedChannelIndex){
						// Any other row on the same position marks both rows as CH_USED_ERROR.
						if(channelSpinner[changedChannelIndex].getSelectedItemPosition() == channelSpinner[i].getSelectedItemPosition()){
							UsedChannelCheckFlag = true;
							errorChannel[changedChannelIndex] = GlobalVariable.CH_USED_ERROR;
							errorChannel[i] = GlobalVariable.CH_USED_ERROR;							
						}
					}
				}
				// no errornous channel found by changed channel, clear in error channel struct
				if(!UsedChannelCheckFlag) errorChannel[changedChannelIndex] = GlobalVariable.CH_NORMAL;
				
				// check whether all errornous channels were matched
				for(int i=0; i < errorChannel.length; i++){
					UsedChannelCheckFlag = false;
					if(errorChannel[i] == GlobalVariable.CH_USED_ERROR){
						for(int j=0; j < channelSpinner.length; j++){
							if(i != j){
								if(channelSpinner[i].getSelectedItemPosition() == channelSpinner[j].getSelectedItemPosition()){
									UsedChannelCheckFlag = true;
									break;
								}
							}
						}
						if(!UsedChannelCheckFlag) errorChannel[i] = GlobalVariable.CH_NORMAL;
					}
				}
				
				// update error sign color
				for(int i=0; i < errorChannel.length; i++){
					// White marks a row with a unique channel and red marks a duplicate.
					if(errorChannel[i] == GlobalVariable.CH_NORMAL) errorSign[i].setTextColor(Color.WHITE);	// no error
					else errorSign[i].setTextColor(Color.RED); 					// is error
				}		
				// set temporary channel struct
				int[] tempChannel = new int[max_ch_num];
				for(int i=0; i < channelSpinner.length; i++){
					// Spinner positions 0 to 7 become channel numbers 1 to 8.
					tempChannel[i] = channelSpinner[i].getSelectedItemPosition()+1;
				}
				// Stored even while duplicates exist, so updateUI can restore the user's
				// unfinished choices when the page starts again.
				G.setTempChannel(tempChannel);
				G.setErrorChannel(errorChannel);
				Setting set = G.getSetting();
				boolean ErrorChannelFlag = false;
				boolean ChangeChannelFlag = false;
				// check error nad changement of channels	
				for(int i=0; i < errorChannel.length; i++) if(errorChannel[i] != GlobalVariable.CH_NORMAL) ErrorChannelFlag = true;
				((SettingPageActivity)getActivity()).setEnableChangePage(!ErrorChannelFlag);
				int[] structChannel = { (int)set.get(Setting.NAME.Ch_Number_Pit.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Ale.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Ele.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Rud.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Thr.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Ger.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Aux1.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Aux2.ordinal())};										
				for(int i=0; i < tempChannel.length; i++)
					if(tempChannel[i] != structChannel[i]) ChangeChannelFlag = true;
				
				// Setting is changed only when every channel is unique and at least one differs
				// from the stored mapping; the whole mapping is then marked for sending with
				// MODE_SEND_SET_DATA.
				if(!ErrorChannelFlag && ChangeChannelFlag){
					set.set(Setting.NAME.Ch_Number_Pit.ordinal(), tempChannel[0]);
					set.set(Setting.NAME.Ch_Number_Ale.ordinal(), tempChannel[1]);
					set.set(Setting.NAME.Ch_Number_Ele.ordinal(), tempChannel[2]);
					set.set(Setting.NAME.Ch_Number_Rud.ordinal(), tempChannel[3]);
					set.set(Setting.NAME.Ch_Number_Thr.ordinal(), tempChannel[4]);
					set.set(Setting.NAME.Ch_Number_Ger.ordinal(), tempChannel[5]);
					set.set(Setting.NAME.Ch_Number_Aux1.ordinal(), tempChannel[6]);
					set.set(Setting.NAME.Ch_Number_Aux2.ordinal(), tempChannel[7]);
					G.setMode(GlobalVariable.MODE_SEND_SET_DATA);					
				}
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
		
		SeekBar channelSeekbar = (SeekBar)v.findViewById(R.id.sc_seekbar);
		// Progress 0 to 200 stands for -100% to +100%, with 100 as the midpoint; the bar is
		// disabled because it only displays radio values.
		channelSeekbar.setMax(200);
		channelSeekbar.setEnabled(false);				
	}

	@Override
	public void onStart(){
		if(D) Log.d(TAG, "++ onStart ++");

		// Runs before the receivers are registered. The setSelection calls inside fire the spinner
		// listeners, which find no change and so write nothing.
		updateUI();
		// The same receiver is registered for two actions; the single unregisterReceiver in onStop
		// removes both registrations.
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RADIO));
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_SET));
		
		super.onStart();
	}
	
	/**
	 * Reloads every widget from GlobalVariable; channel rows come from tempChannel rather than
	 * Setting, so uncommitted choices are shown as well.
	 */
	private void updateUI(){
		// initialize %Receiver data% layout
		setReceiverTypeBindingMode();

		View v = getView();
		// initialize %Channel% layout
		GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
		int[] tempChannel = G.getTempChannel();
		setChannel(v.findViewById(R.id.spf2_ch_number_pit), tempChannel[0]);
		setChannel(v.findViewById(R.id.spf2_ch_number_ale), tempChannel[1]);
		setChannel(v.findViewById(R.id.spf2_ch_number_ele), tempChannel[2]);
		setChannel(v.findViewById(R.id.spf2_ch_number_rud), tempChannel[3]);
		setChannel(v.findViewById(R.id.spf2_ch_number_thr), tempChannel[4]);
		setChannel(v.findViewById(R.id.spf2_ch_number_ger), tempChannel[5]);		
		setChannel(v.findViewById(R.id.spf2_ch_number_aux1), tempChannel[6]);		
		setChannel(v.findViewById(R.id.spf2_ch_number_aux2), tempChannel[7]);		
	}
	
	private void setReceiverTypeBindingMode(){
		View v = getView().findViewById(R.id.spf2_receiver);
		// update spinner in %Receiver data% layout
		Spinner spinner = (Spinner)v.findViewById(R.id.sr_receiver);	
		GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
		Setting set = G.getSetting();
		Property pro = set.getProperty(Setting.NAME.Receiver_Type.ordinal());
		float data = set.get(Setting.NAME.Receiver_Type.ordinal());
		// Inverts position*zoom+offset with a truncating cast, e.g. data 5.0, offset 0, zoom 1
		// gives index 5, which the swap below shows at display position 4.
		int position = (int)((data - pro.offset)/pro.zoom);
		// eliminate effect of swaping
		switch(position){
		case 0: 
			position = 1;
			break;
		case 1: 
			position = 0;
			break;
		case 2: 
			position = 2;
			break;
		case 3: 
			position = 3;
			break;
		case 4: 
			position = 5;
			break;
		case 5: 
			position = 4;
			break;
		}
		// Fires the receiver spinner listener; because the value equals Setting's, no write is
		// queued.
		spinner.setSelection(position);
		// update checkbox in %Receiver data% layout
		final LinearLayout checkArea = (LinearLayout)v.findViewById(R.id.sr_check_area);
		final CheckBox[] check = {(CheckBox)v.findViewById(R.id.sr_check1), 
								  (CheckBox)v.findViewById(R.id.sr_check2), 
								  (CheckBox)v.findViewById(R.id.sr_check3)};
		if(position == 2 || position == 3){
			checkArea.setAlpha(1);
			for(int i=0; i < check.length; i++) check[i].setEnabled(true);
		}
		else {
			checkArea.setAlpha((float)0.3);
			for(int i=0; i < check.length; i++) check[i].setEnabled(false);
		}
		pro = set.getProperty(Setting.NAME.Binding_Mode.ordinal());
		data = set.get(Setting.NAME.Binding_Mode.ordinal());
		// Same inversion for the binding mode; a result outside 0 to 2 leaves all three boxes
		// unchecked.
		int select = (int)((data - pro.offset)/pro.zoom);
		for(int i=0; i < check.length; i++) {
			if(i == select) check[i].setChecked(true);
			else check[i].setChecked(false);
	}}
	
	/**
	 * Moves the row's spinner to channel channelNum, which must be 1 to 8 because positions are 0
	 * to 7.
	 */
	private void setChannel(View v, int channelNum){
		Spinner channelSpinner = (Spinner)v.findViewById(R.id.sc_channel);		
		channelSpinner.setSelection(channelNum-1);		
	}
	
	/**
	 * Handles two broadcasts: radio data moves each row's seek bar and percentage text, and a
	 * reset reloads all widgets from GlobalVariable.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver(){
		public void onReceive(Context mContext, Intent mIntent){
			String action = mIntent.getAction();
			if(GlobalVariable.BROADCAST_MESSAGE_RADIO.equals(action)){
				GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
				Setting set = G.getSetting();
				int[] tempChannel = G.getTempChannel();
				int[] structChannel = { (int)set.get(Setting.NAME.Ch_Number_Pit.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Ale.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Ele.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Rud.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Thr.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Ger.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Aux1.ordinal()),
										(int)set.get(Setting.NAME.Ch_Number_Aux2.ordinal())};

				Radio radio = G.getRadio();
				double[] tempRadioData = new double[8];
				// Raw radio values in Pit, Ale, Ele, Rud, Thr, Ger, Aux1, Aux2 order, matching the
				// order of structChannel.
				double[] radioData = { (double)radio.get(Radio.NAME.Pit.ordinal()),
									   (double)radio.get(Radio.NAME.Ale.ordinal()),
									   (double)radio.get(Radio.NAME.Ele.ordinal()),
									   (double)radio.get(Radio.NAME.Rud.ordinal()),
									   (double)radio.get(Radio.NAME.Thr.ordinal()), 
									   (double)radio.get(Radio.NAME.Ger.ordinal()),
									   (double)radio.get(Radio.NAME.Aux1.ordinal()),
									   (double)radio.get(Radio.NAME.Aux2.ordinal())};
				
				SeekBar[] channelSeekbar = new SeekBar[8];
				TextView[] channelValue = new TextView[8];				
				
				View v = getView().findViewById(R.id.spf2_ch_number_pit);
				channelSeekbar[0] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[0] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_ale);
				channelSeekbar[1] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[1] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_ele);
				channelSeekbar[2] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[2] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_rud);
				channelSeekbar[3] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[3] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_thr);
				channelSeekbar[4] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[4] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_ger);
				channelSeekbar[5] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[5] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_aux1);
				channelSeekbar[6] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[6] = (TextView)v.findViewById(R.id.sc_value);
				v = getView().findViewById(R.id.spf2_ch_number_aux2);
				channelSeekbar[7] = (SeekBar)v.findViewById(R.id.sc_seekbar);
				channelValue[7] = (TextView)v.findViewById(R.id.sc_value);

				// reorder radio data by stored channel number
				for(int i=0; i < 8; i++){
					for(int j=0; j < 8; j++){
						if(i == structChannel[j]-1) tempRadioData[i] = radioData[j];						
					}
				}
				// update SeekBar UI
				for(int i=0; i < 8; i++){
					// Each row reads the data of the channel it currently selects and maps it
					// linearly around 1024 with 700 per 100%, e.g. 1724 gives 100%, 1024 gives 0%
					// and 324 gives -100%.
					double value = (tempRadioData[tempChannel[i]-1] - 1024.0) / 700.0 * 100.0;
					channelValue[i].setText(String.valueOf((int)value) + "%");
					// Shifts the percentage into the seek bar's 0 to 200 progress range.
					value += 100;
					// Out-of-range values clamp the bar and turn the text red with an error
					// marker, e.g. raw 1800 gives about 110.9%, shown as "110%", and 210 progress,
					// which clamps to 200.
					if((int)value > channelSeekbar[i].getMax()){
						channelSeekbar[i].setProgress(channelSeekbar[i].getMax());
						channelValue[i].setError(" ");								
						channelValue[i].setTextColor(Color.RED);
					}
					else if((int)value < 0){
						channelSeekbar[i].setProgress(0);
						channelValue[i].setError(" ");
						channelValue[i].setTextColor(Color.RED);
					}	
					else{
						channelSeekbar[i].setProgress((int)value);
						// An in-range value clears any earlier error marker and red text on this
						// row.
						channelValue[i].setError(null);
						channelValue[i].setTextColor(Color.WHITE);
					}
				}
			}
			else if(GlobalVariable.BROADCAST_MESSAGE_RESET_SET.equals(action)){
				if(D) Log.d(TAG, "-- Update --");
				// Reloads the receiver block and the channel rows after the shared settings have
				// been reset.
				updateUI();
			}
		}
	};
	
	@Override
	public void onStop(){
		if(D) Log.d(TAG, "++ onStop ++");
		
		// Removes the receiver for both actions registered in onStart, so broadcasts stop reaching
		// this fragment while it is stopped.
		getActivity().unregisterReceiver(mBroadcast);
		
		super.onStop();
	}
}
