/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hexadecimal
 * characters, wrapping any checked failure from the digest or encoding lookup in a
 * RuntimeException.
 */
package com.norvarex.utils;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class Md5Util {

    /** 32 位小写 MD5 */
    public static String getMD5To32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 becomes
                // "ff" rather than a sign-extended value, and %02x pads small values, so 10
                // becomes "0a" and every one of the 16 bytes adds exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
