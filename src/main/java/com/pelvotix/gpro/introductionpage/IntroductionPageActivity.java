/*
 * Shows the introduction layout under its own title and finishes the activity when the home button
 * inside the included title bar is tapped.
 */
package com.pelvotix.gpro.introductionpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelvotix.gpro.R;

/**
 * Page that introduces the app; the title bar's home button closes it.
 */
public class IntroductionPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction_page);
		setTitle(R.string.title_activity_introduction_page);

		// The home button is looked up inside the title bar view rather than in the whole layout.
		ImageButton btnHome = (ImageButton) findViewById(R.id.introduction_titlebar).findViewById(R.id.btn_titlebar_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
