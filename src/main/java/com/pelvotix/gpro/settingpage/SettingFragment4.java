/*
 * Settings page that lets the user pick a pitch direction (two image buttons), a swash type (five
 * image buttons) and a normal or reverse servo setting for three channels (two buttons each), and
 * stores each choice in the shared Setting held by the GlobalVariable application object. A choice
 * index becomes a stored value as zoom * index + offset from that setting's Property, and is then
 * queued as a single-data write: page, index, type and value are set on GlobalVariable before its
 * mode is switched to MODE_WRITE_SINGLE_DATA. Pitch and swash changes go through a WarningDialog
 * first and are committed only by its confirm listener, while servo reverse buttons commit at
 * once. updateUI repaints all three groups from the stored values; it runs in onStart and on each
 * BROADCAST_MESSAGE_RESET_SET broadcast received between onStart and onStop.
 */
package com.pelvotix.gpro.settingpage;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.WarningDialog;

public class SettingFragment4 extends Fragment {
	private static final String TAG = "4GXSettingFragment4";
	/**
	 * Gates every debug log call in this class.
	 */
	private static final boolean D = true;
	/**
	 * Selected image buttons are drawn fully opaque and unselected ones at 30% opacity; the colors
	 * below are the matching backgrounds, the unselected one being fully transparent.
	 */
	private static final float checkedAlpha = 1;
	private static final float uncheckedAlpha = 0.3f;
	private static final String checkedColor = "#F044A1ED";
	private static final String uncheckedColor = "#00000000";
	
	/**
	 * Confirm-button listener of the pitch-direction warning dialog; it holds the index the user
	 * tapped and the button group to repaint, and only runs if the user confirms.
	 */
	private class OnPitDirClickListener implements DialogInterface.OnClickListener {
		int select;
		ImageButton[] imgbtPitDir;
		
		public OnPitDirClickListener(int select, ImageButton[] imgbtPitDir){
			this.select = select;
			this.imgbtPitDir = imgbtPitDir;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Repaints the whole group so exactly the confirmed index looks selected, whatever was
			// highlighted before.
			for (int j=0;j<imgbtPitDir.length;j++) {
				if (j==select){
					imgbtPitDir[j].setAlpha(checkedAlpha);
					imgbtPitDir[j].setBackgroundColor(Color.parseColor(checkedColor));
				} else {
					imgbtPitDir[j].setAlpha(uncheckedAlpha);					
					imgbtPitDir[j].setBackgroundColor(Color.parseColor(uncheckedColor));
				}
			}

			GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
	    	Setting set = G.getSetting();
	    	Property pro = set.getProperty(Setting.NAME.Pit_Dir.ordinal());
	    	// Encodes the button index into the stored value, e.g. with zoom 1 and offset 0, index
	    	// 1 stores 1.
	    	set.set(Setting.NAME.Pit_Dir.ordinal(), (pro.zoom * select + pro.offset));
	    	// The Property's matrix gives the write target: element 0 is passed as the settings
	    	// page and element 1 as the data index.
	    	G.setSettingPage(pro.matrix[0]);
	    	G.setDataIndex(pro.matrix[1]);
	    	G.setDataType(GlobalVariable.DATATYPE_SET);	    					
	    			
	    	// The value read back from the Setting is the one just stored, so the write carries
	    	// the new choice.
	    	G.setSingleData(set.get(Setting.NAME.Pit_Dir.ordinal()));	
	    	// The mode is switched only after page, index, type and value are all in place.
	    	G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
		}				
	}
	
	/**
	 * Same commit path as the pitch-direction listener, applied to the five swash-type buttons and
	 * the Swash_Type setting.
	 */
	private class OnSwashTypeClickListener implements DialogInterface.OnClickListener {
		int select;
		ImageButton[] imgbtSwashType;
		
		public OnSwashTypeClickListener(int select, ImageButton[] imgbtSwashType){
			this.select = select;
			this.imgbtSwashType = imgbtSwashType;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			for (int j=0;j<imgbtSwashType.length;j++) {
				if (j==select){
					imgbtSwashType[j].setAlpha(checkedAlpha);
					imgbtSwashType[j].setBackgroundColor(Color.parseColor(checkedColor));
				} else {
					imgbtSwashType[j].setAlpha(uncheckedAlpha);					
					imgbtSwashType[j].setBackgroundColor(Color.parseColor(uncheckedColor));
				}
			}

			GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
	    	Setting set = G.getSetting();
	    	Property pro = set.getProperty(Setting.NAME.Swash_Type.ordinal());
	    	set.set(Setting.NAME.Swash_Type.ordinal(), (pro.zoom * select + pro.offset));
	    	G.setSettingPage(pro.matrix[0]);
	    	G.setDataIndex(pro.matrix[1]);
	    	G.setDataType(GlobalVariable.DATATYPE_SET);	    					
	    			
	    	G.setSingleData(set.get(Setting.NAME.Swash_Type.ordinal()));	
	    	G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
		}				
	}
	
	/**
	 * Repaints every button group when a settings-reset broadcast arrives; other actions are
	 * ignored.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (GlobalVariable.BROADCAST_MESSAGE_RESET_SET.equals(mIntent.getAction())){
				if (D) Log.d(TAG, "-- Update --");
				updateUI();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreateView ++");
		View v = inflater.inflate(R.layout.setting_fragment4, container, false);
			
    	// The array order fixes each button's index, and that index is what gets encoded into the
    	// stored value.
    	ImageButton[] imgbtPitDir = new ImageButton[2];
    	imgbtPitDir[0] = (ImageButton)v.findViewById(R.id.spf4_pit_dir_0);
    	imgbtPitDir[1] = (ImageButton)v.findViewById(R.id.spf4_pit_dir_1);
    	for (int i=0;i<imgbtPitDir.length;i++){
    		imgbtPitDir[i].setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {    				
    				ImageButton selectPitDir = null;
    				int select;
    				

					DialogFragment df = null;
    				
    				// Because View.findViewById returns the view itself when its own id matches,
    				// this resolves to the clicked button.
    				switch(v.getId()){
    					case R.id.spf4_pit_dir_0: 
    						selectPitDir = (ImageButton) v.findViewById(R.id.spf4_pit_dir_0);
        					break;
    					case R.id.spf4_pit_dir_1: 
    						selectPitDir = (ImageButton) v.findViewById(R.id.spf4_pit_dir_1);
        					break;    					
    				}
    				
    				// Finds the clicked button's position in the array; that position becomes the
    				// choice index.
    				for (select=0;select<imgbtPitDir.length;select++){
						if (selectPitDir.equals(imgbtPitDir[select])){
							break;
						}
					}	    			
    				
    
    		    	GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
    		    	Setting set = G.getSetting();
    		    	Property pro = set.getProperty(Setting.NAME.Pit_Dir.ordinal());
    		    	// The dialog is shown only when the encoded choice differs from the stored
    		    	// value, so tapping the current selection does nothing.
    		    	if (!((select * pro.zoom + pro.offset) == set.get(Setting.NAME.Pit_Dir.ordinal()))){
    		    		// Only the confirm button gets a listener; the negative button is given
    		    		// none, so nothing is written unless the user confirms.
    		    		df = WarningDialog.newInstance(
								getResources().getString(R.string.temp_warning_title), 
								getResources().getString(R.string.warning_set_content), 
								getResources().getString(R.string.temp_warning_yes), 
								new OnPitDirClickListener(select,imgbtPitDir), 
								getResources().getString(R.string.temp_warning_no), 
								null);
						df.show(getActivity().getFragmentManager(), "Warning_Dialog");    							     		    		     
    		    	}
    		    	
    		    	
    				
    			}			
    		});
    	}
    	
    	// Five swash-type buttons; as with pitch direction, the array position is the index
    	// encoded into the setting.
    	ImageButton[] imgbtSwashType = new ImageButton[5];
    	imgbtSwashType[0] = (ImageButton)v.findViewById(R.id.spf4_swash_type_0);
    	imgbtSwashType[1] = (ImageButton)v.findViewById(R.id.spf4_swash_type_1);
    	imgbtSwashType[2] = (ImageButton)v.findViewById(R.id.spf4_swash_type_2);
    	imgbtSwashType[3] = (ImageButton)v.findViewById(R.id.spf4_swash_type_3);
    	imgbtSwashType[4] = (ImageButton)v.findViewById(R.id.spf4_swash_type_4);
    	
    	for (int i=0;i<imgbtSwashType.length;i++){
    		imgbtSwashType[i].setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				ImageButton selectSwashType = null;
    				int select;
    				
    				
					DialogFragment df = null;
    				
    				switch(v.getId()){
	    				case R.id.spf4_swash_type_0: 
	    					selectSwashType = (ImageButton) v.findViewById(R.id.spf4_swash_type_0);
	    					break;
	    				case R.id.spf4_swash_type_1: 
	    					selectSwashType = (ImageButton) v.findViewById(R.id.spf4_swash_type_1);
	    					break;	    				
	    				case R.id.spf4_swash_type_2: 
	    					selectSwashType = (ImageButton) v.findViewById(R.id.spf4_swash_type_2);
	    					break;	    				
	    				case R.id.spf4_swash_type_3: 
		    				selectSwashType = (ImageButton) v.findViewById(R.id.spf4_swash_type_3);
		    				break;	    				
	    				case R.id.spf4_swash_type_4: 
		    				selectSwashType = (ImageButton) v.findViewById(R.id.spf4_swash_type_4);
		    				break;	    				
	    					
    				}    				
    				
    				// Same lookup as for pitch direction: the loop stops at the clicked button's
    				// position.
    				for (select=0;select<imgbtSwashType.length;select++){
						if (selectSwashType.equals(imgbtSwashType[select])){
							break;
						}
					}
    				
    				
    		    	GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
    		    	Setting set = G.getSetting();
    		    	Property pro = set.getProperty(Setting.NAME.Swash_Type.ordinal());
    		    	// As with pitch direction, a warning appears only for a value that differs
    		    	// from the stored one.
    		    	if (!((select * pro.zoom + pro.offset) == set.get(Setting.NAME.Swash_Type.ordinal()))){
    		    		df = WarningDialog.newInstance(
								getResources().getString(R.string.temp_warning_title), 
								getResources().getString(R.string.spf4_warning_content_1), 
								getResources().getString(R.string.temp_warning_yes), 
								new OnSwashTypeClickListener(select,imgbtSwashType), 
								getResources().getString(R.string.temp_warning_no), 
								null);
						df.show(getActivity().getFragmentManager(), "Warning_Dialog");    							     		    		     
    		    	}
    			}			
    		});
    		
    	}
    	    	
    	// Element 0 of each pair is the normal button and element 1 the reverse button, giving
    	// indices 0 and 1.
    	Button[] servoRevAle = new Button[2];
    	Button[] servoRevEle = new Button[2];
    	Button[] servoRevPit = new Button[2];
    	servoRevAle[0] = (Button) v.findViewById(R.id.spf4_servo_rev_ale_nor);
    	servoRevAle[1] = (Button) v.findViewById(R.id.spf4_servo_rev_ale_rev);
    	servoRevEle[0] = (Button) v.findViewById(R.id.spf4_servo_rev_ele_nor);
    	servoRevEle[1] = (Button) v.findViewById(R.id.spf4_servo_rev_ele_rev);
    	servoRevPit[0] = (Button) v.findViewById(R.id.spf4_servo_rev_pit_nor);
    	servoRevPit[1] = (Button) v.findViewById(R.id.spf4_servo_rev_pit_rev);
    	
    	setServoRevButton(servoRevAle, Setting.NAME.Servo_Rev_Ale.ordinal());
    	setServoRevButton(servoRevEle, Setting.NAME.Servo_Rev_Ele.ordinal());
    	setServoRevButton(servoRevPit, Setting.NAME.Servo_Rev_Pit.ordinal());
		
		return v;
	}

	/**
	 * Wires one normal/reverse pair to the given setting; structName is the ordinal of that
	 * setting in Setting.NAME and is captured by each click listener.
	 */
	private void setServoRevButton(Button[] servoRevButton, final int structName) {
		for (int i=0;i<servoRevButton.length;i++){
	    	servoRevButton[i].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Resolves to the clicked button itself, as the lookup uses the view's own id.
					Button selectServoRevButton = (Button) v.findViewById(v.getId());
					
					// Walks the pair: the clicked button is highlighted and written, and the other
					// is cleared; alpha is not touched for these buttons.
					for (int j=0;j<servoRevButton.length;j++) {					
						if (selectServoRevButton.equals(servoRevButton[j])){
							servoRevButton[j].setBackgroundColor(Color.parseColor(checkedColor));

							GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
					    	Setting set = G.getSetting();
					    	Property pro = set.getProperty(structName);
					    	// The index j is encoded as zoom * j + offset; with zoom 1 and offset
					    	// 0, the reverse button stores 1.
					    	float servoRev = pro.zoom * j +pro.offset; 
					    	set.set(structName, servoRev);
					    	G.setSettingPage(pro.matrix[0]);
					    	G.setDataIndex(pro.matrix[1]);
					    	
					    	G.setDataType(GlobalVariable.DATATYPE_SET);	    					
					    			
					    	G.setSingleData(set.get(structName));	
					    	
					    	// Unlike the image-button groups, no confirmation dialog is shown, so
					    	// every click queues a write, even for the button already selected.
					    	G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
						} else {
							servoRevButton[j].setBackgroundColor(Color.parseColor(uncheckedColor));	
						}
					}
					
				}			
			});
	    	
		}
		
	}

	/**
	 * onCreateView has already run, so getView used inside updateUI returns the inflated layout.
	 */
	@Override
	public void onStart() {
		updateUI();
		
    	IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(GlobalVariable.BROADCAST_MESSAGE_RESET_SET);
		// Registration here is paired with unregisterReceiver in onStop, so reset broadcasts
		// repaint the page only while it is started.
		getActivity().registerReceiver(mBroadcast, mIntentFilter);	    	    	
		
		
		super.onStart();
	}

	/**
	 * Repaints the three groups from the current Setting values without writing anything.
	 */
	private void updateUI() {
		setPitDir();
		setSwashType();
		setServoRev();	    	
		
		
	}
	private void setPitDir() {			
    	View v = getView();
			
    	ImageButton[] imgbtPitDir = new ImageButton[2];
    	imgbtPitDir[0] = (ImageButton)v.findViewById(R.id.spf4_pit_dir_0);
    	imgbtPitDir[1] = (ImageButton)v.findViewById(R.id.spf4_pit_dir_1);
    	    	
    	GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
    	Setting set = G.getSetting();
    	// The stored value is cast to int before comparing, so any fractional part is dropped.
    	int pitDir = (int) set.get(Setting.NAME.Pit_Dir.ordinal());
    	
		// A stored value of 1 highlights button 0; any other value highlights button 1.
		if (pitDir == 1){
			imgbtPitDir[0].setAlpha(checkedAlpha);
			imgbtPitDir[0].setBackgroundColor(Color.parseColor(checkedColor));
			imgbtPitDir[1].setAlpha(uncheckedAlpha);
			imgbtPitDir[1].setBackgroundColor(Color.parseColor(uncheckedColor));
		} else {
			imgbtPitDir[0].setAlpha(uncheckedAlpha);
			imgbtPitDir[0].setBackgroundColor(Color.parseColor(uncheckedColor));
			imgbtPitDir[1].setAlpha(checkedAlpha);
			imgbtPitDir[1].setBackgroundColor(Color.parseColor(checkedColor));
		}
	}

	private void setSwashType() {			
    	View v = getView();
			
    	ImageButton[] imgbtSwashType = new ImageButton[5];
    	imgbtSwashType[0] = (ImageButton)v.findViewById(R.id.spf4_swash_type_0);
    	imgbtSwashType[1] = (ImageButton)v.findViewById(R.id.spf4_swash_type_1);
    	imgbtSwashType[2] = (ImageButton)v.findViewById(R.id.spf4_swash_type_2);
    	imgbtSwashType[3] = (ImageButton)v.findViewById(R.id.spf4_swash_type_3);
    	imgbtSwashType[4] = (ImageButton)v.findViewById(R.id.spf4_swash_type_4);
    	    	
    	GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
    	Setting set = G.getSetting();
    	// The stored value is used directly as the button index, so a value outside 0 to 4 leaves
    	// all five buttons unselected.
    	int swashType = (int) set.get(Setting.NAME.Swash_Type.ordinal());
    	
		for (int i=0;i<imgbtSwashType.length;i++) {
			// Exactly one button is shown selected when swashType is in range.
			if (i == swashType){
				imgbtSwashType[i].setAlpha(checkedAlpha);
				imgbtSwashType[i].setBackgroundColor(Color.parseColor(checkedColor));
			} else {
				imgbtSwashType[i].setAlpha(uncheckedAlpha);
				imgbtSwashType[i].setBackgroundColor(Color.parseColor(uncheckedColor));
			}
		}			
	}
	
	/**
	 * Reverses the encoding used on click to find which button of each pair to highlight.
	 */
	private void setServoRev() {			
    	View v = getView();
    		    	
    	Button[] servoRevAle = new Button[2];
    	Button[] servoRevEle = new Button[2];
    	Button[] servoRevPit = new Button[2];
    	servoRevAle[0] = (Button) v.findViewById(R.id.spf4_servo_rev_ale_nor);
    	servoRevAle[1] = (Button) v.findViewById(R.id.spf4_servo_rev_ale_rev);
    	servoRevEle[0] = (Button) v.findViewById(R.id.spf4_servo_rev_ele_nor);
    	servoRevEle[1] = (Button) v.findViewById(R.id.spf4_servo_rev_ele_rev);
    	servoRevPit[0] = (Button) v.findViewById(R.id.spf4_servo_rev_pit_nor);
    	servoRevPit[1] = (Button) v.findViewById(R.id.spf4_servo_rev_pit_rev);
    	    	
    	GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
    	Setting set = G.getSetting();
    	int structName = Setting.NAME.Servo_Rev_Ale.ordinal();
    	Property pro = set.getProperty(structName);
    	// Decodes the index as (value - offset) / zoom, truncated to int; e.g. a value of 3 with
    	// offset 1 and zoom 2 gives index 1, the reverse button.
    	int index = (int) ((set.get(structName)-pro.offset)/pro.zoom);
    	for (int i=0;i<servoRevAle.length;i++) {
    		if (i==index){
    			servoRevAle[i].setBackgroundColor(Color.parseColor(checkedColor));
			} else {
				servoRevAle[i].setBackgroundColor(Color.parseColor(uncheckedColor));   	
			}
    	}
    	    	    	
    	// The same decode and repaint is repeated for the second pair, reusing structName, pro and
    	// index.
    	structName = Setting.NAME.Servo_Rev_Ele.ordinal();
    	pro = set.getProperty(structName);
    	index = (int) ((set.get(structName)-pro.offset)/pro.zoom);
    	for (int i=0;i<servoRevEle.length;i++) {
    		if (i==index){
    			servoRevEle[i].setBackgroundColor(Color.parseColor(checkedColor));
			} else {
				servoRevEle[i].setBackgroundColor(Color.parseColor(uncheckedColor));   	
			}
    	} 
    	
    	// Third pair, decoded the same way from its own Property.
    	structName = Setting.NAME.Servo_Rev_Pit.ordinal();
    	pro = set.getProperty(structName);
    	index = (int) ((set.get(structName)-pro.offset)/pro.zoom);
    	for (int i=0;i<servoRevPit.length;i++) {
    		if (i==index){
    			servoRevPit[i].setBackgroundColor(Color.parseColor(checkedColor));
			} else {
				servoRevPit[i].setBackgroundColor(Color.parseColor(uncheckedColor));   	
			}
    	} 
		    
		
	}
	
	@Override
	public void onStop() {
		if (D) Log.d(TAG, "++ onStop ++");
		// Matches the registration in onStart; broadcasts sent while stopped do not repaint the
		// page.
		getActivity().unregisterReceiver(mBroadcast);
		super.onStop();
	}

}
