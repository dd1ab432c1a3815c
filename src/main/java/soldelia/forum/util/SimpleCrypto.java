/*
 * encrypt and decrypt share key(), which hashes the seed so that a seed of any length gives a
 * 32-byte AES key. encrypt writes a fresh random IV and then the cipher text into one Base64
 * string without line breaks. decrypt splits the decoded bytes at 16 back into IV and cipher text.
 * Both throw on failure and leave the handling to the caller.
 */
package soldelia.forum.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text that the app keeps on the device (the device id of NWUuidManagerOld) with
 * AES/CBC: the key is the SHA-256 of the seed, the IV is random and stands before the cipher
 * text, the whole in Base64. decrypt with another seed mostly throws (bad padding), else gives
 * other text.
 */
public class SimpleCrypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] iv = new byte[16];
        // Each call makes a new IV, so encrypting the same text twice gives different output;
        // decrypt still works because the IV is stored with the cipher text.
        new java.security.SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
        // A null cleartext is encrypted as "", so decrypting the result gives "".
        byte[] enc = cipher.doFinal(TUtil.Null2Str(cleartext).getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] all = Base64.decode(TUtil.Null2Str(encrypted), Base64.NO_WRAP);
        // At least one block must follow the 16-byte IV; 16 bytes or fewer can't hold an IV and
        // padded cipher text.
        if (all.length <= 16) throw new IllegalArgumentException("not an encrypted text");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(TUtil.Null2Str(seed).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
