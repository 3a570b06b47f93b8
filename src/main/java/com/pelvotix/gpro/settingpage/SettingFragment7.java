/*
 * Settings page for the rudder servo. Two spinners pick the half PWM servo and servo reverse
 * options, three seekbars set the left limit, right limit and neutral position, and a reset button
 * restores those three after a warning dialog. Every value lives in the Setting object held by the
 * application-context GlobalVariable. A spinner change updates that value, then sets page, index,
 * data type and value on GlobalVariable before switching its mode to a single-data write. onStart
 * fills the controls and registers the broadcast receiver, onStop unregisters it, and radio
 * broadcasts enable only the limit for the side the rudder stick points to.
 */
package com.pelvotix.gpro.settingpage;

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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Radio;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.SeekbarManager;
import com.pelvotix.gpro.ui.WarningDialog;

public class SettingFragment7 extends Fragment {
	private static final String TAG = "4GXSettingFragment7";
	private static final boolean D = true;

	/**
	 * Created in onCreate and used in onCreateView, updateUI and the receiver's reset branch to
	 * bind and refresh the three type-2 seekbars.
	 */
	private SeekbarManager sbs = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreate ++");
		
		// The manager is built before any view exists, so onCreateView can use it straight away.
		sbs = new SeekbarManager(getActivity());
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreateView ++");

		// The layout holds one include per control, and each include reuses the same inner ids
		// (spt1_title and spt1_spinner for spinners, sbt2_seekbar and sbt2_plus or sbt2_minus for
		// seekbars). Lookups therefore always go through the include's own view first.
		final View v = inflater.inflate(R.layout.setting_fragment7, container, false);
		
		// Array order matters: the chosen index is turned into the stored value by the listener in
		// setHalfPwmServoSpinner.
		String[] halfPwmServoList = {getResources().getString(R.string.spf7_half_pwm_servo_0),
				   		   getResources().getString(R.string.spf7_half_pwm_servo_1)};
		setHalfPwmServoSpinner(v.findViewById(R.id.spf7_half_pwm_servo), R.string.spf7_half_pwm_servo_title, halfPwmServoList);
		
		String[] ServoRevRudList = {getResources().getString(R.string.spf7_servo_rev_rud_0),
		   		   					getResources().getString(R.string.spf7_servo_rev_rud_1)};
		setServoRevRudSpinner(v.findViewById(R.id.spf7_servo_rev_rud), R.string.spf7_servo_rev_rud_title, ServoRevRudList);

		// Each seekbar gets its include view, the Setting index it edits, the data type and its
		// title string.
		sbs.setSeekbarType2(v.findViewById(R.id.spf7_rud_l_limit), Setting.NAME.Rud_Llimit.ordinal(), GlobalVariable.DATATYPE_SET, R.string.spf7_rud_l_limit_title);
		sbs.setSeekbarType2(v.findViewById(R.id.spf7_rud_r_limit), Setting.NAME.Rud_Rlimit.ordinal(), GlobalVariable.DATATYPE_SET, R.string.spf7_rud_r_limit_title);
		sbs.setSeekbarType2(v.findViewById(R.id.spf7_neutral_position), Setting.NAME.Rud_Zero_Col.ordinal(), GlobalVariable.DATATYPE_SET, R.string.spf7_neutral_position_title);
		
		// TAIL Reset Button
		Button btnTailReset = (Button) v.findViewById(R.id.spf7_tail_reset);
		// The dialog's confirming button runs onClickTailReset, and the other button has no
		// listener, so declining changes nothing.
		btnTailReset.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view)
            {
				DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title), 
									getResources().getString(R.string.warning_reset_content), 
									getResources().getString(R.string.temp_warning_yes), onClickTailReset,
									getResources().getString(R.string.temp_warning_no), null);
				df.show(getActivity().getFragmentManager(), "Warning_Dialog");
            }
        });
		
		return v;
	}

	@SuppressWarnings("unchecked")
	private void setHalfPwmServoSpinner(View v, int titleId, String[] halfPwmServoList) {
		TextView title = (TextView) v.findViewById(R.id.spt1_title);
		title.setText(titleId);
		
		Spinner halfPwmServoSpinner = (Spinner) v.findViewById(R.id.spt1_spinner);
        @SuppressWarnings("rawtypes")
		ArrayAdapter<String> halfPwmServoListAdapter = new ArrayAdapter(getActivity(),
        			R.layout.spinner_style_type3, halfPwmServoList);
        halfPwmServoSpinner.setAdapter(halfPwmServoListAdapter);
        halfPwmServoSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
				Setting set = G.getSetting();
				Property pro = set.getProperty(Setting.NAME.Half_Pwm_Servo.ordinal());
				// Index to value, for example position 1 with zoom 1 and offset 0 gives 1.0.
				// setHalfPwmServo applies the inverse mapping.
				float data = position * pro.zoom + pro.offset;
				
				// Only a changed value is stored and sent. A selection that matches the stored
				// value, such as the one updateUI sets from Setting, triggers no write.
				if (data != set.get(Setting.NAME.Half_Pwm_Servo.ordinal())) {
					set.set(Setting.NAME.Half_Pwm_Servo.ordinal(), data);
					// matrix[0] and matrix[1] give the page and index for the outgoing
					// single-value write. The target and payload are set on G before setMode(MODE_WRITE_SINGLE_DATA)
					// starts the send.
					G.setSettingPage(pro.matrix[0]);
					G.setDataIndex(pro.matrix[1]);
					G.setDataType(GlobalVariable.DATATYPE_SET);
					G.setSingleData(set.get(Setting.NAME.Half_Pwm_Servo.ordinal()));
					G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void setServoRevRudSpinner(View v, int titleId, String[] ServoRevRudList) {
		TextView title = (TextView) v.findViewById(R.id.spt1_title);
		title.setText(titleId);
		
		Spinner ServoRevRudSpinner = (Spinner) v.findViewById(R.id.spt1_spinner);
        @SuppressWarnings("rawtypes")
		ArrayAdapter<String> ServoRevRudListAdapter = new ArrayAdapter(getActivity(),
        			R.layout.spinner_style_type1, ServoRevRudList);
        ServoRevRudSpinner.setAdapter(ServoRevRudListAdapter);
        ServoRevRudSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
				Setting set = G.getSetting();
				Property pro = set.getProperty(Setting.NAME.Servo_Rev_Rud.ordinal());
				// The index is turned into a value with this setting's own zoom and offset from
				// its Property.
				float data = position * pro.zoom + pro.offset;
				
				// The same guard as the other spinner keeps a refresh from updateUI from sending a
				// write.
				if (data != set.get(Setting.NAME.Servo_Rev_Rud.ordinal())) {
					set.set(Setting.NAME.Servo_Rev_Rud.ordinal(), data);
					// The write is prepared in the same order as the other spinner: page, index,
					// type and value first, then the mode change that starts the send.
					G.setSettingPage(pro.matrix[0]);
					G.setDataIndex(pro.matrix[1]);
					G.setDataType(GlobalVariable.DATATYPE_SET);
					G.setSingleData(set.get(Setting.NAME.Servo_Rev_Rud.ordinal()));
					G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}

	@Override
	public void onStart() {
		// The view exists by now, so updateUI can read the stored values into the controls before
		// any broadcast arrives.
		updateUI();
		
		// The receiver is registered here for radio updates and, on the next line, for reset
		// notifications, and it is released in onStop.
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RADIO));
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_SET));

		super.onStart();
	}
	
	/**
	 * Copies the current Setting values into both spinners and the three seekbars. It runs on
	 * start, after a tail reset and on a reset broadcast, and it needs getView() to be non-null.
	 */
	private void updateUI() {
		View v = getView();
	
		setHalfPwmServo();
		setServoRevRud();
		
		sbs.setSeekbarProgress(v.findViewById(R.id.spf7_rud_l_limit), Setting.NAME.Rud_Llimit.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
		sbs.setSeekbarProgress(v.findViewById(R.id.spf7_rud_r_limit), Setting.NAME.Rud_Rlimit.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
		sbs.setSeekbarProgress(v.findViewById(R.id.spf7_neutral_position), Setting.NAME.Rud_Zero_Col.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
	}
	
	private void setServoRevRud() {
		Spinner spinner = (Spinner) getView().findViewById(R.id.spf7_servo_rev_rud).findViewById(R.id.spt1_spinner);
		
		GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
		Setting set = G.getSetting();
		
		Property pro = set.getProperty(Setting.NAME.Servo_Rev_Rud.ordinal());
		float data = set.get(Setting.NAME.Servo_Rev_Rud.ordinal());
		// This inverts the listener's mapping, and the int cast truncates. For example, data 1.0
		// with offset 0 and zoom 1 gives position 1.
		int position = (int)((data - pro.offset) / pro.zoom);
		spinner.setSelection(position);
	}
	
	private void setHalfPwmServo() {
		Spinner spinner = (Spinner) getView().findViewById(R.id.spf7_half_pwm_servo).findViewById(R.id.spt1_spinner);
		
		GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
		Setting set = G.getSetting();
		
		Property pro = set.getProperty(Setting.NAME.Half_Pwm_Servo.ordinal());
		float data = set.get(Setting.NAME.Half_Pwm_Servo.ordinal());
		// Same inverse mapping as setServoRevRud, using the Half_Pwm_Servo Property.
		int position = (int)((data - pro.offset) / pro.zoom);
		spinner.setSelection(position);
	}

	@Override
	public void onStop() {
		if (D) Log.d(TAG, "++ onStop ++");
		// This pairs with the registration in onStart, so broadcasts stop reaching the fragment
		// while it is stopped.
		getActivity().unregisterReceiver(mBroadcast);
		
		super.onStop();
	}
	
	/**
	 * Runs on the confirming button of the reset dialog. It restores the neutral position and both
	 * rudder limits to their defaults, redraws them, and then calls setMode(MODE_SEND_SET_DATA).
	 */
	private DialogInterface.OnClickListener onClickTailReset = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
			Setting set = G.getSetting();
			
			// Each of the three rudder settings is reset from its Property's defaultValue. The
			// spinner settings are left unchanged.
			int i = Setting.NAME.Rud_Zero_Col.ordinal();
			set.set(i, set.getProperty(i).defaultValue);
			i = Setting.NAME.Rud_Llimit.ordinal();
			set.set(i, set.getProperty(i).defaultValue);
			i = Setting.NAME.Rud_Rlimit.ordinal();
			set.set(i, set.getProperty(i).defaultValue);

			// The UI is refreshed from the new defaults before setMode(MODE_SEND_SET_DATA) is called.
			updateUI();
			G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
		}
	};
	
    /**
     * One receiver handles both actions registered in onStart and tells them apart by the intent
     * action.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			int i;
			
			if(GlobalVariable.BROADCAST_MESSAGE_RADIO.equals(mIntent.getAction())) {
				// Enable only the limit on the side the rudder stick is deflected to
				View v;
				// The two limit includes are kept so their alpha can be dimmed, while the seekbar
				// and plus/minus buttons inside each include are enabled or disabled on their own.
				LinearLayout rudLlimitArea = (LinearLayout) getView().findViewById(R.id.spf7_rud_l_limit);
				LinearLayout rudRlimitArea = (LinearLayout) getView().findViewById(R.id.spf7_rud_r_limit);
				SeekBar lSeekbar, rSeekbar;
				Button[] lButton = new Button[2];
				Button[] rButton = new Button[2];
				
				v = getView().findViewById(R.id.spf7_rud_l_limit);
				lSeekbar = (SeekBar) v.findViewById(R.id.sbt2_seekbar);
				lButton[0] = (Button) v.findViewById(R.id.sbt2_plus);
				lButton[1] = (Button) v.findViewById(R.id.sbt2_minus);
				
				v = getView().findViewById(R.id.spf7_rud_r_limit);
				rSeekbar = (SeekBar) v.findViewById(R.id.sbt2_seekbar);
				rButton[0] = (Button) v.findViewById(R.id.sbt2_plus);
				rButton[1] = (Button) v.findViewById(R.id.sbt2_minus);

				GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
				Radio radio = G.getRadio();
				
				// The raw rudder reading is turned into a percentage around a 1024 centre, with
				// 700 counting as 100. For example, 1094 gives (1094 − 1024) / 700 × 100 = 10, and
				// 954 gives −10.
				double valueRud = ((double)radio.get(Radio.NAME.Rud.ordinal()) - 1024) / 700 * 100;
				
				// There is a dead band of ±10 percent, which is ±70 raw counts. Inside it both
				// limits are dimmed to 0.3 alpha and disabled. Outside it only the side the stick
				// is deflected to is at full alpha and editable.
				if(valueRud <= -10) {
					// rud left
					rudLlimitArea.setAlpha((float) 1.0);
					rudRlimitArea.setAlpha((float) 0.3);
					lSeekbar.setEnabled(true);
					rSeekbar.setEnabled(false);
					
					// Index 0 is the plus button and index 1 the minus button on both sides, so
					// one loop updates both pairs.
					for(i=0; i<lButton.length; i++) {
						lButton[i].setEnabled(true);
						rButton[i].setEnabled(false);
					}
				} else if(valueRud >= 10) {
					// rud right
					rudLlimitArea.setAlpha((float) 0.3);
					rudRlimitArea.setAlpha((float) 1.0);
					lSeekbar.setEnabled(false);
					rSeekbar.setEnabled(true);
					
					for(i=0; i<lButton.length; i++) {
						lButton[i].setEnabled(false);
						rButton[i].setEnabled(true);
					}
				} else {
					// rud middle
					rudLlimitArea.setAlpha((float) 0.3);
					rudRlimitArea.setAlpha((float) 0.3);
					lSeekbar.setEnabled(false);
					rSeekbar.setEnabled(false);
					
					for(i=0; i<lButton.length; i++) {
						lButton[i].setEnabled(false);
						rButton[i].setEnabled(false);
					}
				}
			} else if(GlobalVariable.BROADCAST_MESSAGE_RESET_SET.equals(mIntent.getAction())) {
				Log.d(TAG, "-- Update --");
				updateUI();
			}
		}
	};
};
