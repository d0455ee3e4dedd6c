/*
 * Two independent helpers: a connectivity check on the active network, and a blocking image
 * download that goes through mapUrl and decodes at full size.
 */
package com.quavovik.coachcar.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetUtils {

	/** 当前是否有可用网络 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which is reported as false.
		return info != null && info.isConnected();
	}

	/** 下载并解码图片（在子线程调用），失败返回 null */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(ConnectNetUtils.mapUrl(url)).openStream();
			// Bytes that are not an image give a null bitmap rather than an exception.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
