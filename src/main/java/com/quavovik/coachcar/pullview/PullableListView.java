/*
 * Tells PullToRefreshLayout when this swipe-menu list is at either end, judged from the positions
 * of its visible children.
 */
package com.quavovik.coachcar.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 可下拉刷新、上拉加载的列表
 */
public class PullableListView extends SwipeMenuListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表为空或已滑到顶部 */
	@Override
	public boolean canPullDown() {
		// An empty list may be pulled down; otherwise the first row counts as at the top only when
		// none of it lies above the top padding.
		return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	/** 最后一项完全显示 */
	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// Children map to visible positions, so the last row is child last minus first: positions
		// 5 to 12 make it child 7.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
