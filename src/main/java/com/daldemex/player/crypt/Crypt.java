/*
 * A lazily created singleton around one CryptAlt. encode and decode push a whole byte array
 * through it as streams, and the public methods differ only in how those bytes are written as text
 * and read back.
 */
package com.daldemex.player.crypt;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The encoding in which the station database keeps stream addresses. Two stored forms exist:
 * "AA" + obfuscate(url), which is written now, and encrypt(url), the older form that lookups still
 * match. Both run the address's UTF-8 bytes through CryptAlt; obfuscate writes the result as
 * URL-safe Base64, encrypt as lower-case hex. The same address always gives the same text, and it
 * holds only letters, digits, '-' and '_', because callers compare it and put it into SQL text.
 * CryptAlt's key arithmetic stays in int range for inputs up to about 2000 bytes, which a stream
 * address does not reach.
 */
public class Crypt {

	private static Crypt instance;

	private CryptAlt cryptAlt;

	private Crypt() {
		init();
	}

	/**
	 * Synchronized so that two threads asking at once still share one instance.
	 */
	public static synchronized Crypt getInstance() {
		if (instance == null) {
			instance = new Crypt();
		}
		return instance;
	}

	/**
	 * Sets up a fresh CryptAlt; callers call it before use and again after a failed decrypt.
	 */
	public void init() {
		cryptAlt = new CryptAlt();
	}

	/**
	 * The current stored form, without its "AA" mark (callers add it).
	 */
	public String obfuscate(String s) {
		// URL_SAFE writes '-' and '_' instead of '+' and '/', NO_WRAP leaves out line breaks and
		// NO_PADDING leaves out the trailing '='.
		return Base64.encodeToString(encode(s), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * The older stored form.
	 */
	public String encrypt(String s) {
		byte[] bytes = encode(s);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask drops the sign bits that >> brings in for negative bytes, so byte -93
			// (0xA3) gives 'a' then '3'. forDigit writes lower-case letters.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * The plain address of a stored value: "AA" + obfuscate form or encrypt form. Any other text is
	 * taken as an address that is already plain and comes back unchanged, since the DB methods
	 * hand back either form.
	 */
	public String decrypt(String s) {
		if (s == null) {
			return null;
		}
		// The hex test below accepts only lower case, so a value starting with upper-case "AA" can
		// never be taken for the older form.
		if (s.startsWith("AA")) {
			return decode(Base64.decode(s.substring(2), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
		}
		// Any non-empty, even-length, lower-case hex text counts as the older form. A plain
		// address containing "://" fails the pattern and is returned as it is.
		if (s.length() > 0 && s.length() % 2 == 0 && s.matches("[0-9a-f]+")) {
			byte[] bytes = new byte[s.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// Two hex digits give 0 to 255, and the cast folds 128 to 255 back onto -128 to
				// -1, which undoes encrypt.
				bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
			return decode(bytes);
		}
		return s;
	}

	private byte[] encode(String s) {
		try {
			byte[] in = s.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The length passed is the UTF-8 byte count, not the character count; a character
			// outside ASCII takes two or more bytes.
			cryptAlt.encode(new ByteArrayInputStream(in), out, in.length);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String decode(byte[] in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			cryptAlt.decode(new ByteArrayInputStream(in), out, in.length);
			return new String(out.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (Exception e) {
			// Failures of CryptAlt on bad input come out as IllegalArgumentException, unlike the
			// encoding case.
			throw new IllegalArgumentException(e);
		}
	}
}
