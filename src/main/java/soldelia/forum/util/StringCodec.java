/*
 * Both hashes work on the UTF-8 bytes of their input and pass the digest through toHex. Failures
 * are logged and give "", except in urldecode, which falls back to the text it was given.
 */
package soldelia.forum.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes (MD5, HMAC-SHA1, as lower-case hex) and URL coding (UTF-8) with the platform's crypto.
 * A null text counts as "".
 */
public class StringCodec {

    public static String md5sum(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(TUtil.Null2Str(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            TUtil.printException(e);
            return "";
        }
    }

    public static String hmacSha1Digest(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(TUtil.Null2Str(key).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return toHex(mac.doFinal(TUtil.Null2Str(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            TUtil.printException(e);
            return "";
        }
    }

    public static String urlencode(String text) {
        try {
            // URLEncoder uses form encoding: a space becomes "+" and "a&b" becomes "a%26b".
            return URLEncoder.encode(TUtil.Null2Str(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TUtil.printException(e);
            return "";
        }
    }

    public static String urldecode(String text) {
        try {
            // Malformed escapes such as "%zz" raise IllegalArgumentException, which is caught so
            // the raw text comes back instead.
            return URLDecoder.decode(TUtil.Null2Str(text), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            TUtil.printException(e);
            return TUtil.Null2Str(text);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff"; each byte
        // gives exactly two digits, so an MD5 is 32 characters.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
