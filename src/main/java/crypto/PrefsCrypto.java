/*
 * Encrypts and decrypts short strings with AES under a key derived from a key string, giving
 * Base64 text to store in preferences. Both directions build a fresh Cipher through createCipher
 * and turn any exception into an empty string.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the lock secrets kept in preferences. The same input always gives the same cipher
 * text, because a typed answer is checked by comparing cipher texts.
 */
public class PrefsCrypto {
    /**
     * This mode takes no IV, which is what makes equal inputs give equal outputs.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Base64 of the cipher text; "" for a null input or on failure.
     */
    public static String encrypt(String key, String plain) {
        if (plain == null)
            return "";
        try {
            // Plain text is UTF-8 both ways; NO_WRAP keeps the Base64 on one line.
            byte[] out = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception ex) {
            // An empty plain text still encrypts to a padded block, so "" comes only from null
            // input or failure.
            return "";
        }
    }

    /**
     * The plain text; "" when nothing is stored or the text does not decrypt.
     */
    public static String decrypt(String key, String cipherText) {
        // Nothing stored decrypts to "" without touching the cipher.
        if (cipherText == null || cipherText.isEmpty())
            return "";
        try {
            byte[] out = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // A wrong key or damaged text that throws also gives "", the same as nothing stored.
            return "";
        }
    }

    // The AES key is the first 16 bytes of the SHA-256 of the key string.
    private static Cipher createCipher(int mode, String key) throws Exception {
        // A null key throws here; both callers catch it and return "".
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
        return cipher;
    }
}
