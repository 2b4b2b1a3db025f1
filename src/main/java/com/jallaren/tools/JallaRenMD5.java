package com.jallaren.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JallaRenMD5 {
    /**
     * MD5 of the UTF-8 bytes as 32 upper-case hex digits; every request sign and password hash.
     */
    public static String upperCaseMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
