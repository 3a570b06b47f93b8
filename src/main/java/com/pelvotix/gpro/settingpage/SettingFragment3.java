/*
 * Shows two device settings, a mount type chosen from four image buttons and a blade direction
 * chosen from two, as one-of-many groups whose selected button is fully opaque on a coloured
 * background. A click turns the button's index into a setting value as index times zoom plus
 * offset, and asks for confirmation only when that value differs from the stored one. On
 * confirmation a dialog listener re-highlights the group, writes the value into the shared Setting
 * and sets up a single-value write on the application object. The buttons are redrawn from the
 * stored values in onStart and again whenever a reset broadcast arrives between onStart and
 * onStop.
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
import android.widget.ImageButton;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.WarningDialog;

public class SettingFragment3 extends Fragment {
	private static final String TAG = "4GXSettingFragment3";
	/**
	 * Debug logging switch; it is true, so every lifecycle log call runs.
	 */
	private static final boolean D = true;
	/**
	 * Colours are ARGB strings for Color.parseColor; the unchecked one has zero alpha, so an
	 * unselected button shows no background.
	 */
	private static final String checkedColor = "#F044A1ED";
	private static final String uncheckedColor = "#00000000";
	/**
	 * An unselected button is drawn at 30% opacity, so the selected one stands out even apart from
	 * its background colour.
	 */
	private static final float checkedAlpha = 1.0f;
	private static final float uncheckedAlpha = 0.3f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreate ++");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreateView ++");
		
		// The view is built here, but the buttons are first highlighted in onStart through
		// updateUI, which needs getView() to be non-null.
		View v = inflater.inflate(R.layout.setting_fragment3, container, false);		

		// Array order sets the index that becomes the setting value: button 0 is index 0 and so
		// on.
		final ImageButton [] imgbtMountType = {
				(ImageButton) v.findViewById(R.id.spf3_mount_type_0),
				(ImageButton) v.findViewById(R.id.spf3_mount_type_1),
				(ImageButton) v.findViewById(R.id.spf3_mount_type_2),
				(ImageButton) v.findViewById(R.id.spf3_mount_type_3)
		};
		
    	for(int i = 0; i < imgbtMountType.length; i++)
    	{
    		// Each button gets its own listener object, but they all behave the same and find the
    		// clicked button's position from the view passed in.
    		imgbtMountType[i].setOnClickListener(new View.OnClickListener(){
    			@Override
				public void onClick(View v) {
    				ImageButton selectMountType = null;
    				// findViewById on a view whose id matches returns that view itself, so
    				// selectMountType ends up as the clicked button.
    				switch(v.getId()){
    				case R.id.spf3_mount_type_0:
    					selectMountType = (ImageButton) v.findViewById(R.id.spf3_mount_type_0);
    					break;
    				case R.id.spf3_mount_type_1:
    					selectMountType = (ImageButton) v.findViewById(R.id.spf3_mount_type_1);
    					break;
    				case R.id.spf3_mount_type_2:
    					selectMountType = (ImageButton) v.findViewById(R.id.spf3_mount_type_2);
    					break;
    				case R.id.spf3_mount_type_3:
    					selectMountType = (ImageButton) v.findViewById(R.id.spf3_mount_type_3);
    					break;
    				}
    				// Index of the clicked button within the group
    				int select = 0;
    				for(; select < imgbtMountType.length; select++)
    				{
    					if(selectMountType.equals(imgbtMountType[select]))
    					{
    						break;
    					}
    				}
    				
    				GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
    				Setting set = G.getSetting();
			    	Property pro = set.getProperty(Setting.NAME.Mount_Type.ordinal());
			    	// The click counts as a change only if its encoded value differs from the
			    	// stored one; for example, with zoom 1 and offset 0, clicking index 2 when 2
			    	// is stored does nothing, and no dialog appears.
			    	if(select*pro.zoom + pro.offset != set.get(Setting.NAME.Mount_Type.ordinal())){
	                    // Only the yes button gets a listener; choosing no dismisses the dialog
	                    // and leaves both the highlight and the stored setting unchanged.
	                    DialogFragment df = WarningDialog.newInstance(
	                            getResources().getString(R.string.temp_warning_title),
	                            getResources().getString(R.string.warning_set_content),
	                            getResources().getString(R.string.temp_warning_yes),
	                            new OnMountTypeClickListener(select,imgbtMountType),
	                            getResources().getString(R.string.temp_warning_no),
	                            null);
	                        df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			    	}
    			}
    		});
    	}

		
    	// Two buttons in a fixed order; index 0 or 1 is encoded with the Blade_Dir zoom and offset
    	// in the same way as mount type.
    	ImageButton [] imgbtBladeDir = {
				(ImageButton) v.findViewById(R.id.spf3_blade_dir_0),
				(ImageButton) v.findViewById(R.id.spf3_blade_dir_1)
		};
		
    	for(int i = 0; i < imgbtBladeDir.length; i++)
    	{
    		// The anonymous inner class needs a final reference; the array is copied into a
    		// final local for that reason, unlike the mount type array declared final directly.
    		final ImageButton [] fimgbtBladeDir = imgbtBladeDir;
    		
    		imgbtBladeDir[i].setOnClickListener(new View.OnClickListener(){
    			@Override
				public void onClick(View v) {
    				ImageButton selectBladeDir = null;
    				switch(v.getId()){
    				case R.id.spf3_blade_dir_0:
    					selectBladeDir = (ImageButton) v.findViewById(R.id.spf3_blade_dir_0);
    					break;
    				case R.id.spf3_blade_dir_1:
    					selectBladeDir = (ImageButton) v.findViewById(R.id.spf3_blade_dir_1);
    					break;
    				}
    				// Index of the clicked button within the group
    				int select = 0;
    				for(; select < fimgbtBladeDir.length; select++)
    				{
    					if(selectBladeDir.equals(fimgbtBladeDir[select]))
    					{
    						break;
    					}
    				}
    				
    				GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
    				Setting set = G.getSetting();
			    	Property pro = set.getProperty(Setting.NAME.Blade_Dir.ordinal());
			    	// The same change test as for mount type, using the Blade_Dir property's zoom
			    	// and offset.
			    	if(select*pro.zoom + pro.offset != set.get(Setting.NAME.Blade_Dir.ordinal())){
	                    DialogFragment df = WarningDialog.newInstance(
	                            getResources().getString(R.string.temp_warning_title),
	                            getResources().getString(R.string.warning_set_content),
	                            getResources().getString(R.string.temp_warning_yes),
	                            new OnBladeDirClickListener(select,fimgbtBladeDir),
	                            getResources().getString(R.string.temp_warning_no),
	                            null);
	                        df.show(getActivity().getFragmentManager(), "Warning_Dialog");
			    	}
    			}
    		});
    	}
		
		return v;
	}
	
	@Override
	public void onStart() {
		if (D) Log.d(TAG, "++ onStart ++");
		
		// Highlights come from the shared Setting before the receiver is registered, so the page
		// is correct even if no reset broadcast arrives.
		updateUI();
		// Registered here and unregistered in onStop so the pair always matches; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_SET));
		super.onStart();
	}
	
	private void updateUI() {
		setMountType();
	    setBladeDir();
	}
	
	private void setMountType(){
		View v = getView();
		final ImageButton [] imgbtMountType = {
				(ImageButton) v.findViewById(R.id.spf3_mount_type_0),
				(ImageButton) v.findViewById(R.id.spf3_mount_type_1),
				(ImageButton) v.findViewById(R.id.spf3_mount_type_2),
				(ImageButton) v.findViewById(R.id.spf3_mount_type_3)
		};
		
		GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
		Setting set = G.getSetting();
		// The stored value is used directly as the button index here, without removing offset or
		// dividing by zoom.
		int mountType = (int) set.get(Setting.NAME.Mount_Type.ordinal());
    	for(int i = 0; i < imgbtMountType.length; i++)
    	{
    		// A value outside 0 to 3 matches no index, so all four buttons are drawn unselected.
    		if(i == mountType)
    		{
    			imgbtMountType[i].setAlpha(checkedAlpha);
    			imgbtMountType[i].setBackgroundColor(Color.parseColor(checkedColor));
    		}
    		else
    		{
    			imgbtMountType[i].setAlpha(uncheckedAlpha);
    			imgbtMountType[i].setBackgroundColor(Color.parseColor(uncheckedColor));
    		}
    	}
	}
	
	private void setBladeDir(){
		View v = getView();		
    	ImageButton [] imgbtBladeDir = {
				(ImageButton) v.findViewById(R.id.spf3_blade_dir_0),
				(ImageButton) v.findViewById(R.id.spf3_blade_dir_1)
		};
		
		GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
		Setting set = G.getSetting();
		int bladeDir = (int) set.get(Setting.NAME.Blade_Dir.ordinal());
		// A stored 1 selects button 0; any other value, 0 included, selects button 1.
		if(bladeDir == 1)
		{
			imgbtBladeDir[0].setAlpha(checkedAlpha);
			imgbtBladeDir[0].setBackgroundColor(Color.parseColor(checkedColor));
			imgbtBladeDir[1].setAlpha(uncheckedAlpha);
			imgbtBladeDir[1].setBackgroundColor(Color.parseColor(uncheckedColor));
		}
		else
		{
			imgbtBladeDir[0].setAlpha(uncheckedAlpha);
			imgbtBladeDir[0].setBackgroundColor(Color.parseColor(uncheckedColor));
			imgbtBladeDir[1].setAlpha(checkedAlpha);
			imgbtBladeDir[1].setBackgroundColor(Color.parseColor(checkedColor));
		}
	}
	
	@Override
	public void onStop() {
		if (D) Log.d(TAG, "++ onStop ++");
		
		getActivity().unregisterReceiver(mBroadcast);
		super.onStop();
	}
	
	/**
	 * Yes-button handler for the mount type dialog; it keeps the chosen index and the same button
	 * array the click listener used, so the highlight applies to the views on screen.
	 */
	private class OnMountTypeClickListener implements android.content.DialogInterface.OnClickListener{
		int select;
		ImageButton [] imgbtMountType;
		
		public OnMountTypeClickListener(int select, ImageButton[] imgbtMountType){
			this.select = select;
			this.imgbtMountType = imgbtMountType;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The highlight is applied at once rather than waiting for updateUI, which runs only
			// on onStart or a reset broadcast.
			for(int i = 0; i < imgbtMountType.length; i++)
	    	{
	    		if(i == select)
	    		{
	    			imgbtMountType[i].setAlpha(checkedAlpha);
	    			imgbtMountType[i].setBackgroundColor(Color.parseColor(checkedColor));
	    		}
	    		else
	    		{
	    			imgbtMountType[i].setAlpha(uncheckedAlpha);
	    			imgbtMountType[i].setBackgroundColor(Color.parseColor(uncheckedColor));
	    		}
	    	}
			
			GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
    		Setting set = G.getSetting();
	    	Property pro = set.getProperty(Setting.NAME.Mount_Type.ordinal());
	    	// Stores the encoded value, not the raw index, so the setting holds the same form the
	    	// click handler compared against.
	    	set.set(Setting.NAME.Mount_Type.ordinal(), select*pro.zoom + pro.offset);
	    	// matrix[0] and matrix[1] give the page and index of this setting for the write that G
	    	// is set up to perform.
	    	G.setSettingPage(pro.matrix[0]);
			G.setDataIndex(pro.matrix[1]);
			G.setDataType(GlobalVariable.DATATYPE_SET);
			G.setSingleData(set.get(Setting.NAME.Mount_Type.ordinal()));
			// The mode is set last, after page, index, type and value are all in place.
			G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
		}
	}
	
	/**
	 * Yes-button handler for the blade direction dialog; it works the same way as
	 * OnMountTypeClickListener but uses the Blade_Dir property.
	 */
	private class OnBladeDirClickListener implements android.content.DialogInterface.OnClickListener{
		int select;
		ImageButton [] imgbtBladeDir;
		
		public OnBladeDirClickListener(int select, ImageButton[] imgbtBladeDir){
			this.select = select;
			this.imgbtBladeDir = imgbtBladeDir;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			for(int i = 0; i < imgbtBladeDir.length; i++)
	    	{
	    		if(i == select)
	    		{
	    			imgbtBladeDir[i].setAlpha(checkedAlpha);
	    			imgbtBladeDir[i].setBackgroundColor(Color.parseColor(checkedColor));
	    		}
	    		else
	    		{
	    			imgbtBladeDir[i].setAlpha(uncheckedAlpha);
	    			imgbtBladeDir[i].setBackgroundColor(Color.parseColor(uncheckedColor));
	    		}
	    	}
			
			GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
    		Setting set = G.getSetting();
    		Property pro = set.getProperty(Setting.NAME.Blade_Dir.ordinal());
	    	// Encodes the index with this property's zoom and offset; for example, index 1 with
	    	// zoom 1 and offset 0 stores 1, which setBladeDir later draws as button 0 selected.
	    	set.set(Setting.NAME.Blade_Dir.ordinal(), select*pro.zoom + pro.offset);
	    	G.setSettingPage(pro.matrix[0]);
			G.setDataIndex(pro.matrix[1]);
			G.setDataType(GlobalVariable.DATATYPE_SET);
			G.setSingleData(set.get(Setting.NAME.Blade_Dir.ordinal()));
			G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
		}
	}
	
    // Refreshes the buttons when the settings have been reset
    private BroadcastReceiver mBroadcast = new BroadcastReceiver(){
         @Override
         public void onReceive(Context mContext, Intent mIntent)
         {
            String action = mIntent.getAction();

            // The action is checked again even though the filter names only this action, so any
            // other intent delivered here is ignored.
            if (GlobalVariable.BROADCAST_MESSAGE_RESET_SET.equals(action)){
                Log.d(TAG, "-- Update --");
                updateUI();
            }
        }
    };
	
}
