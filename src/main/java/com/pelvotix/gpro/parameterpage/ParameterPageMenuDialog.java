/*
 * Shows a dialog that lists four parameter page titles. When one is tapped, it tells the host
 * activity to switch to that page and then closes. onCreateDialog builds a ListView backed by a
 * SimpleAdapter and makes this fragment its click listener. Because of that, the row position also
 * serves as the page index passed to setCurrentPage.
 */
package com.pelvotix.gpro.parameterpage;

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

public class ParameterPageMenuDialog extends DialogFragment implements //
AdapterView.OnItemClickListener //
{
	private final static String TAG = "4GXParameterPageMenuDialog";
	private final static boolean D = true;
	
	public static ParameterPageMenuDialog newInstance()
	{
		return new ParameterPageMenuDialog();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		
		// The row order here fixes the page numbers: the first title is position 0 and the fourth
		// is position 3.
		String[] itemName =
		{
			getResources().getString(R.string.ppf0_title),
			getResources().getString(R.string.ppf1_title),
			getResources().getString(R.string.ppf2_title),
			getResources().getString(R.string.ppf3_title),
		};

		
		// SimpleAdapter reads each row from a map. The key "item" must match the entry in from so
		// that the title is placed in the pager_menu_item_name view.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for(String item : itemName)
		{
			HashMap<String, String> hm = new HashMap<String, String>();
	        hm.put("item", item);
	        list.add(hm);
		}
		
        String[] from = {"item"};
        
        int[] to = {R.id.pager_menu_item_name};
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, //
        		R.layout.pager_menu_item, from, to);

		listView.setAdapter(adapter);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);

		builder.setTitle(getResources().getString(R.string.pager_menu_title_para));
		builder.setView(listView);

		return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, //
							int position, long id)
	{
		// Tapping the third row gives position 2, which is passed unchanged to setCurrentPage. The
		// cast below requires that the dialog was shown from a ParameterPageActivity.
		if(D)
		{
			Log.d(TAG, "COUNT=" + parent.getAdapter().getCount());
		}
		
		((ParameterPageActivity) this.getActivity()).setCurrentPage(position);
		dismiss();
	}
}
