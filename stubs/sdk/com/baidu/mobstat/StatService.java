// Stand-in for Baidu Mobile Statistics' StatService: no statistics are sent, so it does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	/** Takes an Activity or a Fragment. */
	public static void onResume(Object page) {
	}

	public static void onPause(Object page) {
	}

	public static void onPageStart(Context context, String name) {
	}

	public static void onPageEnd(Context context, String name) {
	}
}
