/*
 * Each loadImage call starts its own thread, and nothing is cached, so the same url is downloaded
 * again every time. decode reads the whole body into memory, reads the image bounds and picks a
 * power-of-two sample size that keeps both sides at least size pixels. It then decodes the image,
 * and the bitmap is posted to the main looper. A download or decode failure gives null, and the
 * view is then left as it was.
 */
package com.quavovik.coachcar.imageFetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.quavovik.coachcar.net.ConnectNetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载网络图片：子线程下载，按 size 缩小解码，主线程显示。失败时不改动 ImageView。
 */
public class ImageFetcher {
	private final int size;

	public ImageFetcher(Context context, int size) {
		this.size = size;
	}

	public void loadImage(final String url, final ImageView imageView) {
		// A null or empty url returns at once and starts no thread.
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(url);
				if (bitmap != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	private Bitmap decode(String url) {
		byte[] data;
		try {
			InputStream in = new URL(ConnectNetUtils.mapUrl(url)).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			data = out.toByteArray();
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight. Undecodable
		// bytes leave them at -1, so the loop is skipped and the second decode returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Halving continues while both sides would still be at least size. For example, 2000x1500
		// with size 300 stops at 4, giving 500x375, because 8 would give 250x187.
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
