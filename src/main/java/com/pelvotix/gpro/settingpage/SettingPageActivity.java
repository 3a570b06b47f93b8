/*
 * Hosts the settings pager and its Back, Next, Menu and Home controls, backing a SettingViewPager
 * with SettingFragmentPagerAdapter. Each page change repaints the eight tab images, enables or
 * dims Back and Next, and tells the GlobalVariable application object which check-connection page
 * is current. The fragments can call setCurrentPage, setEnableChangePage and showWarningDialog to
 * drive the pager and dialogs. A receiver for the connect-lost broadcast lives between onStart and
 * onStop. If the activity stops while the app is not in the foreground or the screen is off, the
 * global mode is set to MODE_STOP and the activity finishes.
 */
package com.pelvotix.gpro.settingpage;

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
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.WarningDialog;

import java.util.List;

public class SettingPageActivity extends FragmentActivity
{
    private static final boolean D = true;
    private static final String TAG = "4GXSettingPage";

    // Fragment & view pager
    private SettingViewPager pager = null;
    private PagerTabStrip pagerTab = null;
    private Button btnNext, btnBack, btnMenu;
    private ImageButton btnHome;
    /**
     * Index 0 is the Back area, 1 the Menu area and 2 the Next area; an alpha of 0.3 marks an area
     * as inactive and 1 as active.
     */
    private RelativeLayout[] btnArea = new RelativeLayout[3];

    // flag
    private boolean newSetupFlag = false;
    private boolean enableTab = true;
    /**
     * Set when the paging-disabled warning has been shown and cleared when paging is enabled
     * again, so the warning appears at most once per disabled period.
     */
    private boolean channelErrorOnceFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page);

        // Next button
        btnNext = (Button)findViewById(R.id.setting_pager_btn_next);

        // Back button
        btnBack = (Button)findViewById(R.id.setting_pager_btn_back);

        // Menu button
        btnMenu = (Button)findViewById(R.id.setting_pager_btn_menu);
        // The pager opens on its first page, where there is nothing to go back to.
        btnBack.setEnabled(false);

        // Home button
        btnHome = (ImageButton) findViewById(R.id.setting_pager_titlebar).findViewById(R.id.btn_titlebar_home);

        btnArea[0] = (RelativeLayout) findViewById(R.id.setting_pager_back_area);
        btnArea[1] = (RelativeLayout) findViewById(R.id.setting_pager_menu_area);
        btnArea[2] = (RelativeLayout) findViewById(R.id.setting_pager_next_area);

        // Set title name
        setTitle(R.string.title_activity_setting_page);

        // Initial fragment & view pager
        pager = new SettingViewPager(this);
        // The pager declared in the layout replaces the instance built on the line above and is
        // the one used from here on.
        pager = (SettingViewPager) findViewById(R.id.setting_pager);
        pagerTab = (PagerTabStrip) findViewById(R.id.setting_pager_tab_strip);
        pagerTab.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true consumes the touch, so while enableTab is false, taps on the tab
                // strip cannot switch pages.
                return !enableTab;
            }
        });

        // Fragment adapter
        FragmentManager fm = getSupportFragmentManager();
        SettingFragmentPagerAdapter pagerAdapter = new SettingFragmentPagerAdapter(fm, getBaseContext());
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive in memory.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                
            }

            public void onPageScrollStateChanged(int state)
            {

            }

            public void onPageSelected(int position)
            {
                if (D) Log.d(TAG, "current page:" + (position + 2));

                // Set tab image
                ImageButton[] pageTab = {(ImageButton) findViewById(R.id.setting_page_tab_1),
                        (ImageButton) findViewById(R.id.setting_page_tab_2),
                        (ImageButton) findViewById(R.id.setting_page_tab_3),
                        (ImageButton) findViewById(R.id.setting_page_tab_4),
                        (ImageButton) findViewById(R.id.setting_page_tab_5),
                        (ImageButton) findViewById(R.id.setting_page_tab_6),
                        (ImageButton) findViewById(R.id.setting_page_tab_7),
                        (ImageButton) findViewById(R.id.setting_page_tab_8)};

                // Only the tab at the selected position gets the enabled image; every other tab is
                // set to the disabled image when its current drawable does not compare equal to
                // that image.
                for (int i = 0 ; i < pageTab.length ; i++)
                {
                    if (i == position)
                    {
                        // Enable tab
                        pageTab[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_enable));
                    }
                    else
                    {
                        // Disable tab
                        if (!pageTab[i].getDrawable().equals(getResources().getDrawable(R.drawable.tab_disable)))
                        {
                            pageTab[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_disable));
                        }
                    }
                }

                // Button
                if (position + 1 == 1)  // Page1
                {
                    // Enable next button, disable back button
                    btnNext.setEnabled(true);
                    btnArea[2].setAlpha(1);
                    btnBack.setEnabled(false);
                    btnArea[0].setAlpha(0.3f);
                }
                else if (position + 1 == SettingFragmentPagerAdapter.PAGE_COUNT)  // Last page
                {
                    // Enable back button, disable next button
                    btnNext.setEnabled(false);
                    btnArea[2].setAlpha(0.3f);
                    btnBack.setEnabled(true);
                    btnArea[0].setAlpha(1);
                }
                else
                {
                    // Enable both back and next buttons
                    btnNext.setEnabled(true);
                    btnArea[2].setAlpha(1);
                    btnBack.setEnabled(true);
                    btnArea[0].setAlpha(1);
                }

                // Check connection fragment page
                int checkpage = position + 2;
            	GlobalVariable G = ((GlobalVariable) getApplicationContext());

                if (checkpage == 2)  // Page2
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_2);
                }
                else if (checkpage == 3)  // Page4
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_3);
                }
                else if (checkpage == 4)  // Page8
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_4);
                }
                else if (checkpage == 5)  // Page9
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_5);
                }
                else if (checkpage == 6)  // Page11
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_6);

                    // special setting
                    SpecialSettingFragment6();
                }
                else if (checkpage == 7)  // Page12
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_7);
                }
                else if (checkpage == 8)  // Page13
                {
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_8);

                    // Send broadcast to update UI
                    Intent intentUpdateUI = new Intent();
                    intentUpdateUI.setAction(GlobalVariable.BROADCAST_MESSAGE_UPDATE_UI);
                    sendBroadcast(intentUpdateUI);
                }
                else
                {
                    // Position 7 (checkpage 9) and any value outside 0..7 take the default
                    // check page.
                    G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_ELSE);
                }
            }
        });

        // Click next button
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // newPage reaches PAGE_COUNT only if Next is pressed on the last page, where the
                // activity finishes instead of paging.
                int newPage = pager.getCurrentItem() + 1;

                if (newPage < SettingFragmentPagerAdapter.PAGE_COUNT)
                {
                    pager.setCurrentItem(newPage, true);
                }
                else
                {
                    // Finish Activity
                    finish();
                }
            }
        });

        // Click back button
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pressing Back at position 0 gives -1, which finishes the activity.
                int newPage = pager.getCurrentItem() - 1;

                if (newPage >= 0)
                {
                    pager.setCurrentItem(newPage, true);
                }
                else
                {
                    // Finish Activity
                    finish();
                }
            }
        });

        // Click menu button
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment df = SettingPageMenuDialog.newInstance();
                // The dialogs are platform DialogFragments, so they are shown through the platform
                // fragment manager, not the support one used by the pager.
                df.show(getFragmentManager(), "Set_Menu_Dialog");
            }
        });

        // Click home button
        btnHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finish Activity
                finish();
            }
        });
    }

    /**
     * Fills four index-aligned arrays in GlobalVariable for a two-entry write and only then
     * switches the mode to MODE_WRITE_MULTI_DATA, so the arrays are complete before the mode
     * changes. Entry 0 targets setting page 11, data index 1, with the value 0.0. Entry 1 takes
     * its page and index from matrix[0] and matrix[1] of the Collect_High_Scale property and
     * carries that setting's current value. Both entries have the type DATATYPE_SET.
     */
    private void SpecialSettingFragment6()
    {
        GlobalVariable G = ((GlobalVariable) getApplicationContext());
    	Setting set = G.getSetting();
   		Property pro = set.getProperty(Setting.NAME.Collect_High_Scale.ordinal());
   		
   		// set multi-did information
    	int[] multiSettingPage = {11, pro.matrix[0]};
    	int[] multiDataIndex = {1, pro.matrix[1]};
    	float[] multiData = {0.0f, set.get(Setting.NAME.Collect_High_Scale.ordinal())};
    	
    	// set multi-DID information
    	G.setMultiSettingPage(multiSettingPage);
    	G.setMultiDataIndex(multiDataIndex);
    	G.setMultiDataType(new int[]{GlobalVariable.DATATYPE_SET, GlobalVariable.DATATYPE_SET});
    	G.setMultiData(multiData);
    	
    	// set new mode
    	G.setMode(GlobalVariable.MODE_WRITE_MULTI_DATA);
    }

    /**
     * page is a pager position (0 to 7), not the +2 fragment number, and the move is animated.
     */
    public void setCurrentPage(int page)
    {
        pager.setCurrentItem(page, true);
    }

    /**
     * Locks or unlocks swiping through setScroll, tab taps through enableTab, and the Next and
     * Menu buttons with their areas, all at once; Back is left as onPageSelected set it.
     */
    public void setEnableChangePage(boolean enable)
    {
        // Change ViewPager state
        pager.setScroll(enable);
        enableTab = enable;
        btnNext.setEnabled(enable);
        btnMenu.setEnabled(enable);

        if(enable)
        {
            btnArea[1].setAlpha(1.0f);
            btnArea[2].setAlpha(1.0f);
        }
        else
        {
            btnArea[1].setAlpha(0.3f);
            btnArea[2].setAlpha(0.3f);
        }

        if (enable)
        {
            channelErrorOnceFlag = false;
        }
        else
        {
            // Show a warning dialog once
            if (!channelErrorOnceFlag)
            {
                channelErrorOnceFlag = true;
                DialogFragment df = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title),
                        getResources().getString(R.string.spf2_warning_content_1),
                        getResources().getString(R.string.temp_warning_yes),
                        null, null, null);

                df.show(getFragmentManager(), "Warning_Dialog");
            }
        }
    }

    public void showWarningDialog(String title, String message, String positiveButtonText, String negativeButtonText)
    {
        // Both button listeners are passed as null, with the texts supplied by the caller.
        DialogFragment df = WarningDialog.newInstance(title, message, positiveButtonText, null, negativeButtonText, null);
        df.show(getFragmentManager(), "Warning_Dialog");
    }

    /** Broadcast Receiver *****************************************************/
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, "ON START");
        // Paired with onStop, which unregisters on either branch, so each start and stop registers
        // and removes the receiver once.
        registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(TAG, "ON STOP");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Still in foreground with screen on
        if (isAppOnForeground() && pm.isScreenOn())
        {
            unregisterReceiver(mBroadcast);
        }
        else
        {
            ((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_STOP);

            finishActivity();
        }
    }

    /**
     * Any connect-lost broadcast received between onStart and onStop ends this page.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent)
        {
            final String action = mIntent.getAction();

            // Connect lost
            if(GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST.equals(action))
            {
                if (D) Log.d(TAG, "Connection lost");

                // Finish Activity
                finish();
            }
        }
    };

    /**
     * Check if app is in foreground
     */
    public boolean isAppOnForeground()
    {
        // Returns true only when a running process has the package's name and
        // IMPORTANCE_FOREGROUND; a null process list returns false.
        boolean ret = false;
        ActivityManager activityManager = (ActivityManager) ((getApplication()).getSystemService(Context.ACTIVITY_SERVICE));
        String packageName = getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();

        if (appProcessInfoList != null)
        {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList)
            {
                if (appProcess.processName.equals(packageName) &&
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Call this only while the receiver is registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void finishActivity()
    {
        unregisterReceiver(mBroadcast);
        finish();
    }
}
