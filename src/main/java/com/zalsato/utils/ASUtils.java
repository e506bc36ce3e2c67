/*
 * Encrypts strings with AES under one fixed key held in the class and carries the ciphertext as an
 * uppercase hex string. encis turns text into bytes, encrypts them and hex-encodes the result.
 * dencis parses the hex back into bytes, decrypts them and rebuilds the text. Both directions
 * build their key from the same keyValue bytes.
 */
package com.zalsato.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ASUtils {

    private static final byte[] keyValue = new byte[]{'P','L','A','C','E','H','O','L','D','E','R','_','K','E','Y','0'};
    private static final String HEX = "0123456789ABCDEF";

    /**
     * On any encryption failure result stays empty, so the method returns an empty string instead
     * of throwing.
     */
    public static String encis(String value) {
        byte[] rawKey = getRawKey();
        byte[] result = new byte[0];
        try {
            result = encis(rawKey, value.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (toHex(result));
    }

    /**
     * Hex parsing runs outside the try, so a non-hex pair throws NumberFormatException to the
     * caller; a decryption failure instead yields an empty string.
     */
    public static String dencis(String value){
        byte[] enc = toByte(value);
        byte[] result = new byte[0];
        try {
            result = dencis(enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(result);
    }

    private static byte[] getRawKey() {
        SecretKey key = new SecretKeySpec(keyValue, "AES");
        return key.getEncoded();
    }

    private static byte[] encis(byte[] raw, byte[] clear) throws Exception {
        SecretKey skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] dencis(byte[] encrypted) throws Exception {
        SecretKey skeySpec = new SecretKeySpec(keyValue, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    private static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        // Each two-character pair becomes one byte: "FF" parses to 255, which byteValue wraps to
        // -1. An odd trailing character is ignored.
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The 0x0f mask strips sign extension: byte 0xFF is -1, -1>>4 is still -1, and masking
        // gives 15, so the pair written is "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

}
