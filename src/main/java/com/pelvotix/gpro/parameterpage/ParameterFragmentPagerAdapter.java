/*
 * Supplies the four pages of the parameter screen to a ViewPager. It creates a new fragment for
 * each position on request and looks up each tab's title through the context given at
 * construction.
 */
package com.pelvotix.gpro.parameterpage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvotix.gpro.R;

public class ParameterFragmentPagerAdapter extends FragmentPagerAdapter 
{
	/**
	 * Also read by ParameterPageActivity to detect the last page; it must agree with the branches
	 * in getItem and getPageTitle.
	 */
	public final static int PAGE_COUNT = 4;
	
	private Context mContext = null;

	
	public ParameterFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment = null;
		// Any position other than 0, 1 or 2 falls through to ParameterFragment3.
		if (position == 0)
		{
			fragment = new ParameterFragment0();	// Tab0
		} else if (position == 1)
		{
			fragment = new ParameterFragment1();	// Tab1
		} else if (position == 2)
		{
			fragment = new ParameterFragment2();	// Tab2
		} else {
			fragment = new ParameterFragment3();	// Tab3
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	@Override
	 public CharSequence getPageTitle(int position) 
	 {
		 // Stays null for any position outside 0 to 3, which reaches the empty default branch.
		 String pageTitle = null;
		 
		 switch(position)
		 {
		 	case 0:
		 		pageTitle = mContext.getString(R.string.ppf0_title);
		 		break;
		 	case 1:
	 			pageTitle = mContext.getString(R.string.ppf1_title);
		 		break;
		 	case 2:
		 		pageTitle = mContext.getString(R.string.ppf2_title);
		 		break;
		 	case 3:
		 		pageTitle = mContext.getString(R.string.ppf3_title);
		 		break;
		 	default:
		 }
		 
		 return pageTitle;
	 }
}
