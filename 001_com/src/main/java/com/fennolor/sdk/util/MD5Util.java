package com.fennolor.sdk.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lower-case hex MD5 of text in the given charset; an empty or null charset uses the
     * platform default. "" on failure.
     */
    public static String MD5Encode(String text, String charset) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = (charset == null || charset.isEmpty()) ? text.getBytes() : text.getBytes(charset);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.LogE("MD5Encode error " + e.getMessage());
            return "";
        }
    }
}
