package com.pelvotix.gpro.settingpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so a setup page with an error keeps the user on it.
 */
public class SettingViewPager extends ViewPager {

	private boolean scroll = true;

	public SettingViewPager(Context context) {
		super(context);
	}

	public SettingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With scroll off, swipes are neither intercepted nor handled, so the pager stays on its
		// page; setCurrentItem() still changes pages.
		return scroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scroll && super.onTouchEvent(event);
	}
}
