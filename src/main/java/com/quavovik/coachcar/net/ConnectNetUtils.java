/*
 * Both public methods build a request body and hand it to post. post rewrites the url through
 * mapUrl, sends one POST and reads the whole reply as UTF-8. Any IOException, including the one
 * getInputStream throws for an HTTP error status, becomes null for the caller, so a null covers
 * both network and server failures.
 */
package com.quavovik.coachcar.net;

import android.graphics.Bitmap;

import com.quavovik.coachcar.utils.ToJsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络请求：POST JSON 和上传图片，返回响应内容，失败返回 null
 */
public class ConnectNetUtils {

	/** 设置了系统属性 coachcar.server（如 http://127.0.0.1:8080）时，用它替换 url 的协议和主机 */
	public static String mapUrl(String url) {
		String server = System.getProperty("coachcar.server");
		if (server == null || url == null) {
			return url;
		}
		// The path starts at the first slash after "://". Without "://", indexOf gives -1, so the
		// search starts at index 2. With no slash after the host, only the server is returned.
		int path = url.indexOf('/', url.indexOf("://") + 3);
		// Trailing slashes are stripped from the server value, then everything from that slash on,
		// including any query, is appended.
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	/** POST ToJsonUtil.packRequestJSON(params, token) 生成的 JSON */
	public static String postData(String url, HashMap<String, Object> params, String token) {
		try {
			return post(url, "application/json; charset=UTF-8", ToJsonUtil.packRequestJSON(params, token).getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	/** multipart/form-data 上传：图片（JPEG）放在 file 中，token 不为 null 时作为字段一起提交 */
	public static String uploadFile(String url, Bitmap photo, String token) {
		// The boundary must not occur inside the body; a millisecond timestamp suffix makes a
		// clash with the JPEG bytes unlikely.
		String boundary = "----coachcar" + System.currentTimeMillis();
		String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (token != null) {
				body.write((part + "token\"\r\n\r\n" + token + "\r\n").getBytes("UTF-8"));
			}
			body.write((part + "file\"; filename=\"image.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// Quality 100 gives the largest JPEG, and its bytes go straight into the body between
			// the file header and the closing boundary.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, body);
			// The trailing "--" after the boundary marks the end of the multipart body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}

	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mapUrl(url)).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// For HTTP error statuses getInputStream throws, and the public methods turn that into
		// null.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			result.write(buffer, 0, n);
		}
		in.close();
		return result.toString("UTF-8");
	}
}
