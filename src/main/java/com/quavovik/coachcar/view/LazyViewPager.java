package com.quavovik.coachcar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the home tabs, a support ViewPager; its listener type is nested here.
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Page change callbacks, as ViewPager's.
	 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
