/*
 * Stand-in for the support library's PagerTabStrip, which support-v4 r7 (the only support library
 * on Maven Central) lacks: r7's PagerTitleStrip, the ViewPager decor view that shows the page
 * titles, with the two inflation constructors.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws no tab indicator, unlike the library class.
 */
public class PagerTabStrip extends PagerTitleStrip {

	public PagerTabStrip(Context context) {
		super(context);
	}

	public PagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
