/*
 * Static helpers: an external storage check, a substring count and a toast posted to the main
 * thread.
 */
package com.quavovik.coachcar.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Util {

	/** 是否有存储卡 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** sub 在 str 中出现的次数 */
	public static int countStr(String str, String sub) {
		int count = 0;
		// Matches are counted without overlap by searching on after each one: "aaaa" with "aa"
		// finds 0 and 2, giving 2.
		for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}

	/** 在主线程弹出 Toast，工作线程里也可调用 */
	public static void toast(final Context context, final CharSequence text, final int duration) {
		// Posting shows the toast later, even when called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
