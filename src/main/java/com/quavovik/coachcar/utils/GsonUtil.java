/*
 * Parses JSON into an instance of the given class, using a new Gson each call.
 */
package com.quavovik.coachcar.utils;

import com.google.gson.Gson;

/**
 * JSON 转实体
 */
public class GsonUtil {

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
