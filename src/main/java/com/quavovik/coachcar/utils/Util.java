package com.quavovik.coachcar.utils;

import android.os.Environment;

public class Util {

	/** 是否有存储卡 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** sub 在 str 中出现的次数 */
	public static int countStr(String str, String sub) {
		int count = 0;
		for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}
}
