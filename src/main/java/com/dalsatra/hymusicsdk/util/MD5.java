/*
 * Hashes the UTF-8 bytes with MessageDigest and writes each digest byte as two hex digits.
 */
package com.dalsatra.hymusicsdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a UTF-8 string as 32 lowercase hex digits.
 */
public class MD5 {
	public String encrypByMd5(String context) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					context.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps the byte unsigned, so -1 prints as ff rather than a long
				// negative form.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
