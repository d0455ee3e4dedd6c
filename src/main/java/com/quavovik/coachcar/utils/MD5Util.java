/*
 * Hashes a string's UTF-8 bytes with MD5.
 */
package com.quavovik.coachcar.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 签名
 */
public class MD5Util {

	/** 字符串 UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String getMd5Value(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Sign 1 keeps the number positive, and %032x restores leading zeros to 32 digits. Any
			// failure, including a null string, becomes a RuntimeException.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
