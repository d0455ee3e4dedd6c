/*
 * Adds nothing to LazyViewPager beyond a type of its own for the layout.
 */
package com.quavovik.coachcar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's content pager.
 */
public class MyViewPager extends LazyViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
