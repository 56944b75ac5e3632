package com.welnonex.pushapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HTMLUtils {

    /**
     * Same result as JavaScript's encodeURIComponent: URLEncoder also leaves "-_.*" alone, and the
     * other characters JavaScript keeps (!'()~) are put back, with spaces as %20 instead of '+'.
     */
    public static String encodeURIComponent(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
