/*
 * Digests the UTF-8 bytes with MD5 and writes each of the 16 bytes as two hex characters, always
 * giving 32 characters; a null text throws.
 */
package com.dy.dysdklib.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: the lowercase hex MD5 of a string (UTF-8).
 */
public class SignUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask undoes sign extension: a byte of -1 shifted right stays negative, and &
                // 0x0f turns both halves into 15, giving "ff".
                chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
