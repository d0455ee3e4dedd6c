// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context, through which the
// stand-in GeoCoder asks the phone's own geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
