/*
 * Decodes Base64 config text to UTF-8 and, when given no text, supplies the bundled default config
 * encoded the same way; decode failures yield empty results instead of exceptions.
 */
package com.adsdk.manager;

import android.util.Base64;

import com.adsdk.lib.common.AdLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The config's wire encoding: Base64 of the JSON text. The SDK's own default config,
 * default_config.json beside this class, stands in when nothing else is there.
 */
public class DataCodec {

	/**
	 * The decoded text, or "" when the text is not Base64.
	 */
	public static String decodeText(String text) {
		return new String(decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	/**
	 * The decoded bytes, or none when the data is not Base64.
	 */
	public static byte[] decode(byte[] data) {
		try {
			// DEFAULT decoding also accepts the unwrapped output of toBytes, so the default config
			// decodes like a server reply.
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			AdLog.logException(e);
			return new byte[0];
		}
	}

	/**
	 * The text's bytes; for an empty text, the encoded default config.
	 */
	public static byte[] toBytes(String text) {
		if (text != null && !"".equals(text)) {
			return text.getBytes(StandardCharsets.UTF_8);
		}
		// Read from the classpath beside this class; a missing resource gives a null stream, which
		// fails into the empty result.
		try (InputStream in = DataCodec.class.getResourceAsStream("default_config.json")) {
			return Base64.encode(in.readAllBytes(), Base64.NO_WRAP);
		} catch (Exception e) {
			AdLog.logException(e);
			return new byte[0];
		}
	}
}
