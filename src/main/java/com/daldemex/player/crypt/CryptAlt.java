/*
 * Scrambles bytes by XOR-ing each one with a key part built from a cycling key array, a running
 * key value and the byte's position, and reverses this with a mirrored decode loop. The running
 * key value is seeded from streamLength and rebuilt after every byte from that byte's plain value.
 * Encode and decode must therefore get the same key array and the same streamLength, and both must
 * start at the first byte. The String and byte-array helpers pass the byte count as streamLength,
 * while the two-argument stream overloads use the fixed default.
 */
package com.daldemex.player.crypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CryptAlt {

    private int initialKeyValue = 45;
    private int defaultStreamLength = 6898;
    private int multiplicator = 423;

    /**
     * Read cyclically, one entry per byte; it must not be empty, because the first byte reads
     * index 0.
     */
    private int[] keyArray;

    public CryptAlt() {
    	keyArray = new int[] {
    			1, 2, 3, 4, 5, 6, 7,
    			8, 9, 10, 11, 12, 13, 14,
    			15, 16, 17, 18, 19, 20, 21,
    			22, 23, 24, 25, 26, 27, 28};
    }
    // if the Objekt was initialized with a keyArray
    public CryptAlt(int[] keyArray) {
        // The array is kept by reference, so later changes to it by the caller change the key.
        this.keyArray = keyArray;
    }

    public void encode(InputStream in,OutputStream out,int streamLength) throws Exception {
        if(in != null) {
            int keyArrayLength = keyArray.length;
            int keyValue = initialKeyValue*streamLength;
            int keyPointer = 0;
            int counter = 0;
            int inByte = 0;
            while ((inByte = in.read()) !=  -1) {
                // With the default key and streamLength 1, the first byte gets keyValue 45 and
                // part (1*45 + 1*1*423) % 255 = 468 % 255 = 213, so input 65 is written as 65 ^
                // 213 = 148. Math.abs keeps the part in 0..254 when the int products overflow and
                // the remainder comes out negative.
                int encodeKeyPart = Math.abs((keyArray[keyPointer]*keyValue + (counter+1)*streamLength*multiplicator) % 255);
                int encodeCharPart = inByte;
                int encodeByte = encodeCharPart ^ encodeKeyPart;
                
                int tmpbyte = encodeByte ^ encodeKeyPart;
              //TEST
                if (tmpbyte != encodeCharPart){            	
            		System.out.println("keyvalue" + keyValue);
                	System.out.println("keypart" + encodeKeyPart);
                	System.out.println("charpart" + encodeCharPart);
                	System.out.println("encodebyte" + encodeByte);
                	System.out.println("encodetmpbyte" + encodeByte);
                	System.out.println("tmpbyte" + tmpbyte);
                }
                
                // in.read() yields 0..255, and XOR with a part below 255 stays in 0..255, so the
                // cast to byte keeps all 8 bits.
                out.write((byte)encodeByte);
                // The next key value chains on the plain byte and this key part; a zero factor is
                // replaced by the other one, and both zero by 1, so keyValue never becomes zero.
                // In the example, 213 * 65 gives keyValue 13845 for the second byte.
                if(encodeCharPart==0 && encodeKeyPart==0) {
                    keyValue = 1;
                } else if(encodeCharPart==0) {
                    keyValue = encodeKeyPart;
                } else if(encodeKeyPart==0) {
                    keyValue = encodeCharPart;
                } else {
                    keyValue = encodeKeyPart * encodeCharPart;
                }
                // Wraps to index 0 after the last entry, so with 28 entries the 29th byte reuses
                // the first one.
                if(keyPointer<keyArrayLength-1) {
                    keyPointer++;
                } else {
                    keyPointer = 0;
                }
                counter++;
            }
        }
    }
    /**
     * Uses the fixed default length, so data written here must be read back with the two-argument
     * decode.
     */
    public void encode(InputStream in,OutputStream out) throws Exception {
        encode(in,out,defaultStreamLength);
    }

    /**
     * Encodes the string's bytes in the platform default charset and uses their count as
     * streamLength, as decode(byte[]) does with its array length.
     */
    public String encode(String key) throws Exception {
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        byte[] returnArray = null;
        if(key!=null && !key.equals("")) {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(key.getBytes());
            encode(in, out, key.getBytes().length);
            returnArray = out.toByteArray();
            in.close();
            out.close();
        }
        return new String(returnArray);
    }

    public void decode(InputStream in,OutputStream out,int streamLength) throws Exception {
        if(in != null) {
            int keyArrayLength = keyArray.length;
            int keyValue = initialKeyValue*streamLength;
            int keyPointer = 0;
            int counter = 0;
            int inByte = 0;
            while ((inByte = in.read()) !=  -1) {
                // XOR with the same key part undoes the encode step, because (x ^ k) ^ k == x.
                int decodeKeyPart = (keyArray[keyPointer]*keyValue + (counter+1)*streamLength*multiplicator) % 255;
                int decodeCharPart = inByte;
                int decodeByte = decodeCharPart ^ decodeKeyPart;
                out.write((byte)decodeByte);
                int keyIdent = decodeKeyPart * decodeByte;
                if(decodeByte!=0) {
                    keyValue = decodeKeyPart * decodeByte;
                }
                // Applies to the recovered byte the same zero rules that encode applied to its
                // input byte.
                if(decodeByte==0 && decodeKeyPart==0) {
                    keyValue = 1;
                } else if(decodeByte==0) {
                    keyValue = decodeKeyPart;
                } else if(decodeKeyPart==0) {
                    keyValue = decodeByte;
                } else {
                    keyValue = decodeKeyPart * decodeByte;
                }
                if(keyPointer<keyArrayLength-1) {
                    keyPointer++;
                } else {
                    keyPointer = 0;
                }
                counter++;
            }
        }
    }
    public void decode(InputStream in,OutputStream out) throws Exception {
        decode(in,out,defaultStreamLength);
    }

    /**
     * Null or empty input returns an empty string. An exception during decoding is printed and
     * also yields an empty string, since decodeString is only set after decode finishes.
     */
    public String decode(byte[] inArray) {
        String decodeString = "";
        if(inArray!=null) {
            try {
                if(inArray.length != 0) {
                    ByteArrayInputStream in = new ByteArrayInputStream(inArray);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    decode(in, out, inArray.length);
                    decodeString = out.toString();
                    in.close();
                    out.close();
                 }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return decodeString;
    }
    public String decode(String encodeString) {
        return decode(encodeString.getBytes());
    }
}
