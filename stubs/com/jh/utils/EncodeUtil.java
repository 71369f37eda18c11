package com.jh.utils;

/**
 * Stand-in: the SDK hides its report server's domain, and no decoder is written here.
 * getBase64Decode hands the text back unchanged.
 */
public class EncodeUtil {
    public static String getBase64Decode(String text) {
        return text;
    }
}
