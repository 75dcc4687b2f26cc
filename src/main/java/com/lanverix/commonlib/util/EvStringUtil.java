package com.lanverix.commonlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static string helpers.
 */
public class EvStringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of str.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Splits source on the literal separator. Empty parts are kept ("a=" gives ["a", ""]). A null
     * or empty source gives an empty list; the result is never null.
     */
    public static List<String> splitToList(String separator, String source) {
        List<String> list = new ArrayList<>();
        if (isEmpty(source)) {
            return list;
        }
        list.addAll(Arrays.asList(source.split(Pattern.quote(separator), -1)));
        return list;
    }

    /**
     * Joins the items with the separator. A null or empty list gives "".
     */
    public static String joinString(List<String> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static String listToStringSlipStr(List<String> list, String separator) {
        return joinString(list, separator);
    }
}
