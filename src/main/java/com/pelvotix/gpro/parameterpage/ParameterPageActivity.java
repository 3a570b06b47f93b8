/*
 * Hosts the four-page parameter screen. It wires a ViewPager to ParameterFragmentPagerAdapter and
 * keeps four tab indicator images and the Back and Next buttons in step with the selected page.
 * The Menu button opens a menu dialog, and the title-bar home button closes the screen. While the
 * activity is resumed, a connection-lost broadcast finishes it. On stop, it only unregisters when
 * the app is still in the foreground with the screen on; otherwise it sets the application to stop
 * mode and finishes.
 */
package com.pelvotix.gpro.parameterpage;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;

import java.util.List;

public class ParameterPageActivity extends FragmentActivity 
{
	private static final String TAG = "4GXParameterPage";
	private static final boolean D = true;
	
	private ViewPager pager = null;
		
	private Button btnNext;
	private Button btnBack;
	private Button btnMenu;
	private ImageButton btnHome;
	/**
	 * Index 0 wraps Back, 1 wraps Menu and 2 wraps Next; only 0 and 2 are dimmed by
	 * onPageSelected.
	 */
	private RelativeLayout[] btnArea = new RelativeLayout[3]; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter_page);
		
		/* Button parts */
		btnNext = (Button)findViewById(R.id.parameter_pager_btn_next);
		btnBack = (Button)findViewById(R.id.parameter_pager_btn_back);
		btnMenu = (Button)findViewById(R.id.parameter_pager_btn_menu);
		// Back starts disabled because the pager opens on page 0, and onPageSelected is not called
		// for that initial page.
		btnBack.setEnabled(false);
		btnHome = (ImageButton)findViewById(R.id.parameter_pager_titlebar).findViewById(R.id.btn_titlebar_home);

		/* Area parts */
		btnArea[0] = (RelativeLayout)findViewById(R.id.parameter_pager_back_area);
		btnArea[1] = (RelativeLayout)findViewById(R.id.parameter_pager_menu_area);
		btnArea[2] = (RelativeLayout)findViewById(R.id.parameter_pager_next_area);
		
		setTitle(R.string.title_activity_parameter_page);
		
		/* Pager parts */
		pager = (ViewPager) findViewById(R.id.parameter_pager);
		
		FragmentManager fm = getSupportFragmentManager();
		// The base context is only used to resolve tab title strings.
		ParameterFragmentPagerAdapter pagerAdapter = new ParameterFragmentPagerAdapter(fm, this.getBaseContext());
		
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(0);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{

			@Override
			public void onPageScrollStateChanged(int state) {

				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			

			}

			@Override
			public void onPageSelected(int position) {
				
				if(D) Log.d(TAG, "current page:"+(position+1));
				// The four indicators are looked up on each page change, in the same order as the
				// pager positions.
				ImageButton[] pageTab =	new ImageButton[] 
				{
					(ImageButton) findViewById(R.id.parameter_page_tab_1),
					(ImageButton) findViewById(R.id.parameter_page_tab_2),
					(ImageButton) findViewById(R.id.parameter_page_tab_3),
					(ImageButton) findViewById(R.id.parameter_page_tab_4),
				};
			
				/* Page Indicator change */
				for(int i = 0; i < pageTab.length; i++)
				{
					// Only the selected position gets the enabled image; every other tab gets the
					// disabled one.
					if(i == position)
					{
						pageTab[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_enable));
					}
					else
					{
						// getDrawable returns a new Drawable each time and Drawable compares by identity,
						// so the drawable is replaced on every page change.
						if(!pageTab[i].getDrawable().equals(getResources().getDrawable(R.drawable.tab_disable)))
							pageTab[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_disable));
					}
				}
				
				/* Button disable */
				int page = position+1;
		    	// Example: position 0 gives page 1, which enables Next and disables and dims Back
		    	// to 0.3. Position 3 gives page 4, equal to PAGE_COUNT, which does the reverse.
		    	// Positions 1 and 2 enable both buttons.
		    	if(page == 1)
		    	{
		    		btnNext.setEnabled(true);
		    		btnArea[2].setAlpha(1.0F);
		    		btnBack.setEnabled(false);
		    		btnArea[0].setAlpha(0.3F);
		    	}
		    	else if(page == ParameterFragmentPagerAdapter.PAGE_COUNT)
		    	{
		    		btnNext.setEnabled(false);
		    		btnArea[2].setAlpha(0.3F);
		    		btnBack.setEnabled(true);
		    		btnArea[0].setAlpha(1.0F);
		    	}
		    	else
		    	{
		    		btnNext.setEnabled(true);
		    		btnArea[2].setAlpha(1.0F);
		    		btnBack.setEnabled(true);
		    		btnArea[0].setAlpha(1.0F);
		    	}
			}

		});
		
		btnNext.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Example: from index 2, newPage is 3, which is less than 4, so the pager scrolls.
				// From index 3, newPage is 4 and the activity finishes.
				int newPage = pager.getCurrentItem() + 1;
				if(newPage < ParameterFragmentPagerAdapter.PAGE_COUNT)
					pager.setCurrentItem(newPage, true);
				else
					ParameterPageActivity.this.finish();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// From index 0, newPage is -1 and the activity finishes instead of scrolling.
				int newPage = pager.getCurrentItem() - 1;
				if(newPage >= 0)
					pager.setCurrentItem(newPage, true);
				else
					ParameterPageActivity.this.finish();
			}
		});
		
		btnMenu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				DialogFragment df = ParameterPageMenuDialog.newInstance();
				// Shown through the framework FragmentManager because the menu dialog is an
				// android.app.DialogFragment.
				df.show(getFragmentManager(),"Para_Menu_Dialog");
			}
		});
		
		/* Home button */
		btnHome.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View view) 
		    {
		    	ParameterPageActivity.this.finish();
		    }
		});
	}
	
	public void setCurrentPage( int page )
	{
		// Takes a zero-based page index and animates the scroll; onPageSelected then updates the
		// tabs and buttons.
		pager.setCurrentItem(page, true);
	}
	
	@Override
	protected void onResume() 
	{
		// The connect-check page and the connection-lost receiver are set again on every resume.
		super.onResume();
		
		((GlobalVariable)getApplicationContext()).setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_0);
		
		// Register broadcast receiver
		registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "ON STOP");
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// Both branches leave the receiver unregistered: this one directly, the other inside
		// finishActivity.
		if(isAppOnForeground() && pm.isScreenOn())
		{
			// Un-register broadcast receiver
			unregisterReceiver(mBroadcast);
		}
		else
		{
			((GlobalVariable) this.getApplicationContext()).setMode(GlobalVariable.MODE_STOP);
			finishActivity();
		}
	}
	
	/**
	 * Checks whether this app's process is running in the foreground.
	 * @return true if the app process has foreground importance
	 */
	public boolean isAppOnForeground() {
	 
	    ActivityManager activityManager = (ActivityManager) this.getApplication().getSystemService(
	        Context.ACTIVITY_SERVICE);
	    String packageName = this.getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // A null process list is treated as not in the foreground.
	    if (appProcesses == null) {
	        return false;
	    }
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // Matches the process whose name equals the package name and requires foreground
	        // importance.
	        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Broadcast receiver for listening to connection status.
	 * Registered in onResume and unregistered in onStop.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context mContext, Intent mIntent) 
		{ 
			 String action = mIntent.getAction();
			 
			 if( GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST.equals(action))
			 {
				 if(D) Log.d(TAG, "Connection lost");
				 ParameterPageActivity.this.finish();
			 }
		}
	};
	
	private void finishActivity()
	{
		// Unregisters before finish so the receiver registered in onResume is released on this
		// path too.
		unregisterReceiver(mBroadcast);
		finish();
	}
}
