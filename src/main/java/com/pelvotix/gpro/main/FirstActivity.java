/*
 * Shows the first-use agreement screen, where the start button stays disabled until the agree
 * checkbox is checked. Pressing start saves the string "agree" under the "agreement" key in the
 * private preferences file, opens MainActivity and closes this screen.
 */
package com.pelvotix.gpro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvotix.gpro.R;

public class FirstActivity extends Activity {
	//debug
	private static final String TAG = "4GXFirstActivity";
	private static final boolean D = GlobalVariable.debugEnable;
	//shared preferences
	private SharedPreferences sharedPreferences;
	private static final String agreementkey = "agreement";
	private static final String agree = "agree";
	private static final String disagree = "disagree";
	//View objects
	Button firstUseStartButton;
	CheckBox firstUseAgreeCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		
		//Set Objects
		firstUseStartButton = (Button)findViewById(R.id.first_use_start);
		firstUseAgreeCheckBox = (CheckBox)findViewById(R.id.first_use_agree);
		// The button starts disabled, and only the checkbox listener below turns it on, so the
		// agreement cannot be saved without checking the box first.
		firstUseStartButton.setEnabled(false);
		
		//set listener
		firstUseStartButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//store agree
				sharedPreferences = getSharedPreferences("innoflight.com", Activity.MODE_PRIVATE);
				// LoadingActivity reads this same file and key, defaulting to "disagree", and goes
				// straight to MainActivity only when it finds "agree". commit() writes
				// synchronously before the screen is left.
				sharedPreferences.edit().putString(agreementkey, agree).commit();
				//enter main page
				Intent intent = new Intent();
				intent.setClass(FirstActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing back in
				// MainActivity does not return to the agreement.
				finish();
			}
		});
		
		firstUseAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The button's enabled state follows the checkbox directly, so unchecking the box
				// disables it again.
				if ( isChecked )
				{
					firstUseStartButton.setEnabled(true);
				}
				else
				{
					firstUseStartButton.setEnabled(false);
				}
			}
		});
	}

}
