// Stand-in for JPush's JPushInterface (a push service). It keeps the alias it is given; pushes
// reach the app as the broadcast ACTION_MESSAGE_RECEIVED.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	private static String alias;

	/** The code passes null as callback. */
	public static void setAlias(Context context, String alias, Object callback) {
		JPushInterface.alias = alias;
	}

	/** The alias last set, for tests. */
	public static String getAlias() {
		return alias;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
