/*
 * Supplies the settings pager with eight pages, offsetting each pager position by two so that
 * position 0 builds SettingFragment2 and position 7 builds SettingFragment9. getPageTitle uses the
 * same offset to pick the matching title string. The context given to the constructor is used only
 * to resolve those titles.
 */
package com.pelvotix.gpro.settingpage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.pelvotix.gpro.R;

public class SettingFragmentPagerAdapter extends FragmentPagerAdapter
{
    private static final boolean D = true;
    private static final String TAG = "4GXSettingFragmentPagerAdapter";
    /**
     * Pager positions run 0 to 7; SettingPageActivity also uses this constant to spot the last
     * page and to bound its Next button.
     */
    public static final int PAGE_COUNT = 8;
    /**
     * Kept only for getPageTitle's string lookups.
     */
    private Context mContext = null;

    public SettingFragmentPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (D) Log.d(TAG, "Page:" + (position + 2));
        Fragment fragment = null;

        // Fragment numbers start at 2, so position 0 gives SettingFragment2 and position 7 gives
        // SettingFragment9; any other position falls back to SettingFragment9.
        switch (position + 2)
        {
            case 2:
                fragment = new SettingFragment2();
                break;
            case 3:
                fragment = new SettingFragment3();
                break;
            case 4:
                fragment = new SettingFragment4();
                break;
            case 5:
                fragment = new SettingFragment5();
                break;
            case 6:
                fragment = new SettingFragment6();
                break;
            case 7:
                fragment = new SettingFragment7();
                break;
            case 8:
                fragment = new SettingFragment8();
                break;
            case 9:
                fragment = new SettingFragment9();
                break;
            default:
                fragment = new SettingFragment9();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return PAGE_COUNT;
    }

    /**
     * Pager tab title
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        String title = null;

        // Same offset as getItem, e.g. position 3 gives spf5_title, but a position outside 0 to 7
        // matches no case and returns null.
        switch (position + 2)
        {
            case 2:
                title = mContext.getString(R.string.spf2_title);
                break;
            case 3:
                title = mContext.getString(R.string.spf3_title);
                break;
            case 4:
                title = mContext.getString(R.string.spf4_title);
                break;
            case 5:
                title = mContext.getString(R.string.spf5_title);
                break;
            case 6:
                title = mContext.getString(R.string.spf6_title);
                break;
            case 7:
                title = mContext.getString(R.string.spf7_title);
                break;
            case 8:
                title = mContext.getString(R.string.spf8_title);
                break;
            case 9:
                title = mContext.getString(R.string.spf9_title);
                break;
        }

        return title;
    }
}
