package com.xk72.proxy.util;

import java.util.Base64;

/**
 * Base64 text for binary data, as in recorded bodies and Basic authentication.
 */
public final class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes strictly: any character outside the alphabet is an error.
	 */
	public static byte[] decode(String text) {
		return decode(text, true);
	}

	/**
	 * When not strict, line breaks and other characters outside the alphabet are skipped, as in
	 * text wrapped in XML.
	 */
	public static byte[] decode(String text, boolean strict) {
		if (strict) {
			// Surrounding whitespace is trimmed first, but whitespace inside the text still fails.
			// Bad input throws IllegalArgumentException.
			return Base64.getDecoder().decode(text.trim());
		}
		return Base64.getMimeDecoder().decode(text);
	}
}
