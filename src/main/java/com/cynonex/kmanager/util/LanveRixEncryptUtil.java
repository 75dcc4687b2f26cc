/*
 * Static helpers that hash text to hex, AES-encrypt and decrypt strings with a key derived from a
 * seed, and build request signatures from parameter maps. The map-based methods share one path:
 * copy the entries, sort them by upper-cased key, join key and value text, and then, in the
 * signers, append a secret or caller-supplied suffix and MD5 the result. SMS_ID_SALT feeds the
 * user-info secret and the Hashids salt, and SOP_SIGN_OTHER_KEY is appended by generateSopSign.
 * There is no instance state, so each call works only on its arguments and the static strings.
 */
package com.cynonex.kmanager.util;

import android.util.Base64;

import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.hashids.Hashids;

public class LanveRixEncryptUtil {

    /**
     * These are public and not final, so other code can replace them at run time, and methods that
     * read them see whatever value is current at the time of the call.
     */
    public static String BIG_DATA_SEC_KEY = "YOUR_BIG_DATA_SEC_KEY";// 大数据加密密钥
    public static String HASH_SALT = "YOUR_HASH_SALT";// 用于生成hash串的salt
    public static String SMS_ID_SALT = "YOUR_SMS_ID_SALT";// 包体生成smsId的salt
    /**
     * Appended after the joined pairs in generateSopSign, so changing it changes every signature
     * that method returns.
     */
    private final static String SOP_SIGN_OTHER_KEY = "YOUR_SOP_SIGN_KEY";// sop接口签名的other key
    /**
     * Maps a nibble from 0 to 15 to its lowercase hex digit, for getFormattedText.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 用于测试的main函数
     */
    public static void main(String[] args) {
        // getEncryKeyBytes测试
        getEncryKeyBytes("888888888888888888888888888888Hello, World!");
    }

    /**
     * Produces lowercase hex with two characters per byte, high nibble first, so a byte 0xA5 gives
     * "a5". An empty array gives an empty string.
     */
    private static String getFormattedText(byte[] bytes) {
        int len = bytes.length;
        StringBuilder buf = new StringBuilder(len * 2);
        // 把密文转换成十六进制的字符串形式
        for (int j = 0; j < len; j++) {
            // The shift sign-extends negative bytes, so the mask keeps the index in 0-15: -91 >> 4
            // is -6, and -6 & 0x0f is 10, which gives 'a'.
            buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * Returns the 40-character hex form of the 20-byte SHA-1, or null for null input. A missing
     * algorithm is rethrown as an unchecked exception.
     */
    public static String sha1(String decript) {
        if (decript == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            digest.update(decript.getBytes());
            return getFormattedText(digest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a 128-bit AES key from the 20-byte SHA-1 of the seed by keeping the first 16 bytes
     * and dropping the last 4. A null seed throws NullPointerException, which is wrapped in
     * RuntimeException.
     */
    private static byte[] getEncryKeyBytes(String seedKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(seedKey.getBytes());
            byte[] seed = new byte[16];
            System.arraycopy(digest.digest(), 0, seed, 0, 16);
            return seed;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts with AES/ECB/PKCS5Padding under the seed-derived key. Padding rounds the output up
     * to a multiple of 16 bytes, so "Hello" (5 bytes) becomes 16 bytes, or 24 Base64 characters
     * plus the line break that Base64.DEFAULT adds. Any failure, including a null value or seed,
     * is printed and gives null instead of an exception.
     */
    public static String encrypt(String value, String seedKey) {
        byte[] ret = null;
        try {
            byte[] raw = getEncryKeyBytes(seedKey);
            SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            ret = cipher.doFinal(value.getBytes());
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // null when encrypting failed
        return ret == null ? null : Base64.encodeToString(ret, Base64.DEFAULT);
    }

    /**
     * Reverses encrypt: it Base64-decodes, decrypts with the key derived from the same seedKey,
     * and strips the padding. Decrypting only restores the text when seedKey matches the one used
     * in encrypt.
     */
    public static String decrypt(String message, String seedKey) {
        byte[] ret = null;
        try {
            byte[] raw = getEncryKeyBytes(seedKey);
            SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            ret = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // null when the message is no Base64 or was not encrypted with this key
        return ret == null ? null : new String(ret);
    }

    /**
     * Joins the two parts with no separator, and a null argument is appended as the text "null".
     */
    public static String generateDynamicKey(String BoxNumber,
                                            String userInputSmsId) {
        return BoxNumber + userInputSmsId;
    }

    /**
     * Returns a value in [min, max] inclusive, because nextInt(max - min + 1) gives 0 to max -
     * min; min 3 and max 5 give 3, 4 or 5. If max is below min, the bound is not positive and
     * nextInt throws IllegalArgumentException.
     */
    public static int getRandomNumber(int min, int max) {
        Random random = new Random();
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Joins entries sorted by upper-cased key as key=value pairs separated by '&', URL-encoding
     * the values if asked. It then cuts the last '&', appends prefix at the end, upper-cases
     * everything, Base64-encodes it and takes the MD5. Entries with null values are left out. For
     * {b:2, a:1} without encoding and prefix "K", the text before Base64 is "A=1&B=2K". Any
     * exception prints a stack trace and returns null.
     */
    public static String signParam(final Map<String, Object> paramMap,
                                   boolean isEncode, String prefix) {
        try {
            List<Map.Entry<String, Object>> list = new ArrayList<>(paramMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> paramEntry, Map.Entry<String, Object> paramEntry2) {
                    // Comparing upper-cased keys makes the order ignore case. Keys that differ
                    // only in case keep their iteration order, because Collections.sort is stable.
                    // A null key throws here, and the outer catch turns that into null.
                    return (paramEntry.getKey().toUpperCase()).toString().compareTo(paramEntry2.getKey().toUpperCase());
                }
            });
            String str = "";
            StringBuffer paramString = new StringBuffer();

            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, Object> item = list.get(i);
                if ((item.getKey() == null) && (item.getKey() == "")) {
                    continue;
                }
                str = item.getKey();

                if (item.getValue() != null) {
                    String value = item.getValue().toString();

                    if (isEncode) {
                        // Values are encoded before upper-casing, so "a b" becomes "a+b" and then
                        // "A+B" in the signed text.
                        paramString.append(str + "=" + URLEncoder.encode(value, "utf-8"));
                    } else {
                        paramString.append(str + "=" + value);
                    }

                    paramString.append("&");
                }
            }

            String result = paramString.toString();
            // The guard stops substring from getting an end of -1 when no pair was appended.
            if (EvStringUtil.isNotEmpty(result)) {
                result = result.substring(0, result.length() - 1);
            }
            result += prefix;
            result = result.toUpperCase();

            // Base64.DEFAULT ends its output with a newline, and that newline is part of the MD5
            // input.
            String resultBase64 = Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
            String signMd5 = EvStringUtil.md5(resultBase64);
            EvLog.d("签名字符串为:" + signMd5);

            return signMd5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * HmacSHA256签名
     *
     * @param key  密钥
     * @param data 源串
     * @return 十六进制形式的签名
     */
    public static String hmacSha256(String key, String data) {
        // Returns "" rather than null when the MAC cannot be computed, for example when key or
        // data is null. On success the result is 64 lowercase hex characters for the 32-byte HMAC.
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKey);
            byte[] bytes = sha256Hmac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            int length = bytes.length;
            byte[] charset = new byte[]{'0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            byte[] chars = new byte[2 * length];
            for (int i = 0; i < length; i++) {
                int b = bytes[i];
                // Masking turns a negative byte into 128-255, so the unsigned shift gives an index
                // from 0 to 15; byte -1 becomes 255 and then "ff".
                b = b & 0xff;
                int index = b >>> 4;
                chars[i * 2] = charset[index];
                index = b & 0x0f;
                chars[i * 2 + 1] = charset[index];
            }
            return new String(chars);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same sort as signParam, but writes each key followed directly by its value, with no
     * '=' or '&', and keeps the original case. It appends prefix, then upper-cases the MD5 instead
     * of the input. For {b:2, a:1} and prefix "K", the hashed text is "a1b2K". Returns null on any
     * exception.
     */
    public static String signLoginSmsParam(final Map<String, Object> paramMap, boolean isEncode, String prefix) {
        try {
            List<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>(
                    paramMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1,
                                   Map.Entry<String, Object> o2) {
                    return (o1.getKey().toUpperCase()).compareTo(o2.getKey().toUpperCase());
                }
            });

            String str = "";
            StringBuilder paramString = new StringBuilder();

            for (int size = 0; size < list.size(); size++) {
                Map.Entry item = list.get(size);

                if (item.getKey() == null && item.getKey() == "") {
                    continue;
                }

                str = (String) item.getKey();
                if (item.getValue() != null) {
                    String value = item.getValue().toString();

                    if (isEncode) {
                        // Only values are URL-encoded; keys are appended as they are.
                        paramString.append(str).append(URLEncoder.encode(value, "utf-8"));
                    } else {
                        paramString.append(str).append(value);
                    }
                }
            }
            String result = paramString.toString();
            result += prefix;
            result = EvStringUtil.md5(result).toUpperCase();
            EvLog.d("签名字符串为:" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the sorted key+value pairs followed by SOP_SIGN_OTHER_KEY and returns the upper-case
     * MD5. This method has no try/catch, so a null map, or a null key once it is compared, throws
     * to the caller.
     */
    public static String generateSopSign(final Map<String, Object> paramMap) {
        List<Map.Entry<String, Object>> list = new ArrayList<>(paramMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                return (o1.getKey().toUpperCase()).compareTo(o2.getKey().toUpperCase());
            }
        });

        String str = "";
        StringBuilder paramString = new StringBuilder();

        for (int size = 0; size < list.size(); size++) {
            Map.Entry item = list.get(size);

            if (item.getKey() == null && item.getKey() == "") {
                continue;
            }

            str = (String) item.getKey();
            if (item.getValue() != null) {
                String value = item.getValue().toString();
                paramString.append(str).append(value);
            }
        }
        String result = paramString.toString();
        result += SOP_SIGN_OTHER_KEY;
        result = EvStringUtil.md5(result).toUpperCase();
        return result;
    }

    /**
     * 计算userInfo对应的secret
     *
     * @param userInfo 源串
     * @return md5(userInfo + SMS_ID_SALT)
     */
    public static String calculateSecretOfUserInfo(String userInfo) {
        return EvStringUtil.md5(userInfo + SMS_ID_SALT);
    }

    /**
     * 以secretTableInfo加盐后的md5作为Hashids的salt，解码realTableToken
     *
     * @param realTableToken  待解码的hash串
     * @param secretTableInfo 用于生成salt的串
     * @return 解码得到的第一个数值，无结果时返回-1
     */
    public static long decodeUserInfoHashId(String realTableToken, String secretTableInfo) {
        // The Hashids salt is itself an MD5 of the info plus SMS_ID_SALT, so the same
        // secretTableInfo and SMS_ID_SALT give the same salt on every call.
        String realTableinfoSalt = EvStringUtil.md5(secretTableInfo + SMS_ID_SALT);
        // The second argument is the minimum hash length. Salt and length must match the ones used
        // to encode the token for decoding to give back its numbers.
        Hashids hashIds = new Hashids(realTableinfoSalt, 8);
        long[] hashIdDecodes = hashIds.decode(realTableToken);
        long tableLongInfo = -1;
        // Both a null result and an empty one leave the result at -1.
        if (null != hashIdDecodes) {
            if (hashIdDecodes.length > 0) {
                tableLongInfo = hashIdDecodes[0];
            }
        }

        return tableLongInfo;
    }

    /**
     * Returns the sorted key+value text without any salt or hash, and logs it. A null map gives
     * "", entries with null values are skipped, and a null key throws once the comparator reaches
     * it.
     */
    public static String generateStringForMap(final Map<String, Object> paramMap) {
        if (paramMap == null) {
            return "";
        }

        List<Map.Entry<String, Object>> list = new ArrayList<>(
                paramMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                return (o1.getKey().toUpperCase()).compareTo(o2.getKey()
                        .toUpperCase());
            }
        });

        String str;
        StringBuilder paramString = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            Map.Entry<String, Object> item = list.get(i);

            if (item.getKey() == null && item.getKey() == "") {
                continue;
            }

            str = item.getKey();
            if (item.getValue() != null) {
                String value = item.getValue().toString();
                paramString.append(str).append(value);
            }
        }

        EvLog.d("generateStringForMap", paramString.toString());

        return paramString.toString();
    }
}
