/*
 * Shows a dialog listing seven language names from string resources, then switches the app's
 * locale to the one tapped. A tap maps the row position to a Locale and sets it as the process
 * default and on the resources' configuration. It then finishes and restarts the host activity
 * with its own intent so the screen reloads in the new language. Finally it saves the locale's
 * language and country codes to the private preferences file.
 */
package com.pelvotix.gpro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvotix.gpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageMenuDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	//debug
	private static final String TAG = "4GXLanguageMenuDialog";
	private static final boolean D = GlobalVariable.debugEnable;	
	//select menu
	private static final int English = 0;
	private static final int Chinese_zhTW = 1;
	private static final int Chinese_zhCN = 2;
	private static final int German = 3;
	private static final int French = 4;
	private static final int Japanese = 5;
	private static final int Italian = 6;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public LanguageMenuDialog(){}
	
	public static LanguageMenuDialog newInstance() {
		return new LanguageMenuDialog();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The list is built in code and set as the dialog body, with this fragment handling its
		// clicks.
		ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		
		String[] itemName = {	getResources().getString(R.string.language_dialog_item_0),
								getResources().getString(R.string.language_dialog_item_1),
								getResources().getString(R.string.language_dialog_item_2),
								getResources().getString(R.string.language_dialog_item_3),
								getResources().getString(R.string.language_dialog_item_4),
								getResources().getString(R.string.language_dialog_item_5),
								getResources().getString(R.string.language_dialog_item_6)};
		// Each row is a one-entry map under the key "item". from and to bind that key to the name
		// view in the pager_menu_item layout.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for(String item : itemName)
		{
			HashMap<String, String> hm = new HashMap<String,String>();
			hm.put("item", item);
			list.add(hm);
		}
		String[] from = {"item"};
        int[] to = { R.id.pager_menu_item_name };
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.pager_menu_item, from, to);
        listView.setAdapter(adapter);
		  
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialog);
        builder.setTitle(getResources().getString(R.string.btn_language));
        builder.setView(listView);
	    return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position outside 0 to 6 falls back to English.
		switch ( position ){
			case English:
				changeLocale(Locale.ENGLISH);
				break;
			case Chinese_zhTW:
				// Locale.TAIWAN and Locale.CHINA carry both language and country, so they store
				// "zh" with "TW" or "CN".
				changeLocale(Locale.TAIWAN);
				break;
			case Chinese_zhCN:
				changeLocale(Locale.CHINA);
				break;
			case German:
				changeLocale(Locale.GERMAN);
				break;
			case French:
				changeLocale(Locale.FRENCH);
				break;
			case Japanese:
				changeLocale(Locale.JAPANESE);
				break;
			case Italian:
				changeLocale(Locale.ITALIAN);
				break;
			default:
				changeLocale(Locale.ENGLISH);
				break;
		}
	}

	private void changeLocale(Locale locale) {
		// setDefault changes the default for the whole process, not just this screen's resources.
		Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Restarting with the same intent rebuilds the activity, so its views are inflated again
        // with strings for the new locale.
        getActivity().finish();
        startActivity(getActivity().getIntent());
       
        // The codes go to the same preferences file as the agreement flag, in two separate
        // synchronous commits: language first, then country.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("innoflight.com", Activity.MODE_PRIVATE);
        sharedPreferences.edit().putString("locale_language", locale.getLanguage()).commit();
        sharedPreferences.edit().putString("locale_country", locale.getCountry()).commit();
	}
}
