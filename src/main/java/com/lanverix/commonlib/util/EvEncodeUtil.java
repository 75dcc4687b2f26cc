package com.lanverix.commonlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EvEncodeUtil {

    /**
     * UTF-8 percent-encoding as JavaScript's encodeURIComponent does it: spaces become %20 and
     * ! ' ( ) ~ stay as they are.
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
            return s;
        }
    }
}
