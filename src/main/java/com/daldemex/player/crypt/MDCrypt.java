/*
 * Builds digest tokens: the key string is put before the input, hashed with a MessageDigest
 * algorithm (MD5 unless changed) and rendered as lowercase hex or as concatenated signed byte
 * values. The time-based variants round a Calendar down to the start of its minute slot and append
 * the formatted date, so a token stays the same for the whole slot. The isValidCrypt methods
 * rebuild the token for nearby slots, so both sides need the same key, algorithm, interval and
 * encoding.
 */
package com.daldemex.player.crypt;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MDCrypt {

	private String keyString;
	private String algorithm;
	/**
	 * Slot width in minutes; zero makes the modulo in every time-based method throw
	 * ArithmeticException.
	 */
	private int minutenIntervall;
	private String datumsformat;
	/**
	 * HEX selects hexEncode; any other value selects intEncode.
	 */
	private int encoding;
	
	public final static int HEX = 1;
	public final static int INT = 2;
	
	public MDCrypt() {
		keyString = "dummykey";
		algorithm = "MD5";
		minutenIntervall = 30;
		datumsformat = "yyyy.MM.dd-HH:mm";
		encoding = HEX;
	}
	public MDCrypt(int encode) {
		this();
		encoding = encode;
	}
	public MDCrypt(String key) {
		this();
		keyString = key;
	}
	public MDCrypt(String key, int encode) {
		this();
		keyString = key;
		encoding = encode;
	}
	
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public void setMinutenIntervall(int minutenIntervall) {
		this.minutenIntervall = minutenIntervall;
	}

	private String crypt() throws NoSuchAlgorithmException, DigestException {
		return crypt(keyString);
	}
	
	/**
	 * Hashes keyString followed by addString, as bytes in the platform default charset; an unknown
	 * algorithm name makes getInstance throw NoSuchAlgorithmException.
	 */
	public String crypt(String addString) throws NoSuchAlgorithmException, DigestException {
		String cryptString = keyString + addString;
		MessageDigest md = MessageDigest.getInstance(algorithm);
		byte[] keyArray = cryptString.getBytes();
		md.update(keyArray);
		byte[] cryptArray = md.digest();
		return (encoding==HEX) ? hexEncode(cryptArray) : intEncode(cryptArray);		
	}
	
	/**
	 * Works on a clone, so the caller's Calendar is left unchanged. With a 30-minute interval,
	 * 14:47 gives 47 % 30 = 17, so the time is rounded to 14:30 before formatting.
	 */
	public String crypt(Calendar inDatum) throws NoSuchAlgorithmException, DigestException {
		Calendar datum = (Calendar)inDatum.clone();
		int min = datum.get(Calendar.MINUTE);
		min -= min % minutenIntervall;
		datum.set(Calendar.MINUTE, min);
		SimpleDateFormat formatter = new SimpleDateFormat(datumsformat);
		return crypt(formatter.format(datum.getTime()));
	}

	public String crypt(Calendar inDatum, String addString) throws NoSuchAlgorithmException, DigestException {
		Calendar datum = (Calendar)inDatum.clone();
		int min = datum.get(Calendar.MINUTE);
		min -= min % minutenIntervall;
		datum.set(Calendar.MINUTE, min);
		SimpleDateFormat formatter = new SimpleDateFormat(datumsformat);
		// The date text follows addString, so the digest input is keyString + addString + date.
		String cryptString = addString + formatter.format(datum.getTime());
		return crypt(cryptString);
	}
	
	/**
	 * Checks tokens from crypt(Calendar), which have no extra string; null or empty input returns
	 * false.
	 */
	public boolean isValidCrypt(String cryptString,TimeZone tz) throws Exception {
		boolean returnValue = false;
		Calendar datum = Calendar.getInstance();
		if(tz!=null) {
			datum.setTimeZone(tz);
		}
		if(cryptString!=null && !cryptString.equals("")) {
			int min = datum.get(Calendar.MINUTE);
			min -= min % minutenIntervall;
			datum.set(Calendar.MINUTE, min);
			String compareCrypt = crypt(datum);
			if(cryptString.equals(compareCrypt)) {
				returnValue = true;
			} else {
				// Steps back one slot and then forward two, so a token from the current slot or
				// one slot either side is accepted: at 14:47 with 30 minutes it tries 14:30, 14:00
				// and 15:00.
				datum.add(Calendar.MINUTE,-minutenIntervall);
				compareCrypt = crypt(datum);
				if(cryptString.equals(compareCrypt)) {
					returnValue = true;
				} else {
					datum.add(Calendar.MINUTE,minutenIntervall);
					datum.add(Calendar.MINUTE,minutenIntervall);
					compareCrypt = crypt(datum);
					if(cryptString.equals(compareCrypt)) {
						returnValue = true;
					}
				}
			}
		}
		return returnValue;
	}

	public boolean isValidCrypt(String cryptString, String addString,TimeZone tz) throws Exception {
		boolean returnValue = false;
		Calendar datum = Calendar.getInstance();
		if(tz!=null) {
			datum.setTimeZone(tz);
		}
		// Also returns false when addString is null or empty.
		if(cryptString!=null && !cryptString.equals("") && addString!=null && !addString.equals("")) {
			int min = datum.get(Calendar.MINUTE);
			min -= min % minutenIntervall;
			datum.set(Calendar.MINUTE, min);
			String compareCrypt = crypt(datum,addString);
			if(cryptString.equals(compareCrypt)) {
				returnValue = true;
			} else {
				datum.add(Calendar.MINUTE,-minutenIntervall);
				compareCrypt = crypt(datum,addString);
				if(cryptString.equals(compareCrypt)) {
					returnValue = true;
				} else {
					datum.add(Calendar.MINUTE,minutenIntervall);
					datum.add(Calendar.MINUTE,minutenIntervall);
					compareCrypt = crypt(datum,addString);
					if(cryptString.equals(compareCrypt)) {
						returnValue = true;
					}
				}
			}
		}
		return returnValue;
	}
	
	public final String intEncode(byte[] bytes) {
		StringBuffer outString = new StringBuffer();
		for(int i=0;i<bytes.length;i++) {
			// Byte values are signed and written without a separator, so {-1, 5} becomes "-15".
			outString.append(Byte.toString(bytes[i]));
		}
		return outString.toString(); 
	}
	
	final char[] digits = { '0' , '1' , '2' , '3' , '4' ,
			'5' , '6' , '7' , '8' , '9' , 'a' , 'b' ,
			'c' , 'd' , 'e' , 'f' };

	public final String hexEncode(byte[] bytes) {
		StringBuffer outString = new StringBuffer(bytes.length * 2);
		for(int i=0;i<bytes.length;i++) {
			byte b = bytes[i];
			// The mask acts on the int-promoted byte, so (b & 0xf0) >> 4 is always 0..15 even for
			// negative bytes; -1 becomes "ff".
			outString.append(digits[(b & 0xf0) >> 4]);
			outString.append(digits[b & 0x0f]);
		}
		return outString.toString();		
	}
	

}
