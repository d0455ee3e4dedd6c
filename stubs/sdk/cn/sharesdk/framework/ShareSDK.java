// Stand-in for ShareSDK's ShareSDK: needs no set-up and gives the Platform of a platform name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Does nothing. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
