/*
 * Puts a strip the height of the status bar at the top of the window's decor view and pads the
 * content view down by the same height, so a background set on the strip colours the status bar
 * area. The strip is made lazily by setStatusBarTintEnabled(true), so setStatusBarTintResource has
 * no effect before that call. setStatusBarDarkMode only changes the decor's system UI flags and
 * does not need the strip.
 */
package com.quavovik.coachcar;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在 DecorView 顶部放一个状态栏高度的 View
 */
public class SystemBarTintManager {
	private final Activity activity;
	private View tintView;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (enabled && tintView == null) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the platform dimen is missing; the height then stays 0,
			// so the strip and the top padding take no space.
			int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
			tintView = new View(activity);
			((ViewGroup) activity.getWindow().getDecorView()).addView(tintView,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
			// 条只占状态栏的位置，内容从它下面开始
			activity.findViewById(android.R.id.content).setPadding(0, height, 0, 0);
		}
		// Disabling only hides the strip with GONE, and the content padding set when the strip was
		// made stays in place.
		if (tintView != null) {
			tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (tintView != null) {
			tintView.setBackgroundResource(res);
		}
	}

	/** 深色状态栏图标（API 23 起） */
	public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			// Only the light-status-bar bit changes; the other flags already on the decor are kept
			// by OR-ing that bit in or masking it out.
			decor.setSystemUiVisibility(darkmode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
