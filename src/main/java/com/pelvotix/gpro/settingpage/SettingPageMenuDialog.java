/*
 * Pops up a list of eight settings page titles over SettingPageActivity. When an entry is tapped,
 * the host jumps to the page at that list position and the dialog closes. The host activity must
 * be a SettingPageActivity, because the click handler casts to it.
 */
package com.pelvotix.gpro.settingpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvotix.gpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingPageMenuDialog extends DialogFragment implements android.widget.AdapterView.OnItemClickListener{
	private static final String TAG = "4GXSettingPageMenuDialog";
	private static final boolean D = true;

	public static SettingPageMenuDialog newInstance(){
		return new SettingPageMenuDialog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
		// Use for custom layout with a list view
		ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		// The position of each title is the page index handed to setCurrentPage, so spf2_title at
		// position 0 through spf9_title at position 7; reordering or inserting titles shifts every
		// later page.
		String itemName [] = {
				getResources().getString(R.string.spf2_title),
				getResources().getString(R.string.spf3_title),
				getResources().getString(R.string.spf4_title),
				getResources().getString(R.string.spf5_title),
				getResources().getString(R.string.spf6_title),
				getResources().getString(R.string.spf7_title),
				getResources().getString(R.string.spf8_title),
				getResources().getString(R.string.spf9_title)
		};
		// SimpleAdapter needs one map per row; each map holds its title under "item", and from/to
		// bind that key to the pager_menu_item_name view.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for(String item:itemName){
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("item", item);
			list.add(hm);
		}
		String[] from = {"item"};
		int[] to = {R.id.pager_menu_item_name};
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
													list,
													R.layout.pager_menu_item,
													from,
													to);
		listView.setAdapter(adapter);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        builder.setTitle(getResources().getString(R.string.pager_menu_title_set));
        builder.setView(listView);

        return builder.create();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(D) Log.d(TAG, "COUNT="+parent.getAdapter().getCount());
		
		((SettingPageActivity) getActivity()).setCurrentPage(position);
		dismiss();
		
	}
	
}
