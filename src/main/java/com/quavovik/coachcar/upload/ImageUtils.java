/*
 * Re-encodes a bitmap as JPEG at quality 80 in memory and returns a stream over those bytes; JPEG
 * keeps no transparency.
 */
package com.quavovik.coachcar.upload;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

	/** 把图片重新压缩成 JPEG，返回压缩后的字节流 */
	public static InputStream comp(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
