// Stand-in of the app's back-end server, written for local runs and tests: the app's AES scheme and the key trial.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    /** The key literals the app passes to AES. */
    static final String[] PLACEHOLDERS = {"YOUR_16_CHAR_KEY", "AES_KEY_16_BYTES", "PLACEHOLDER_KEY1", "REPLACE_WITH_KEY",
            "YOUR_AES_KEY_16B", "AES_KEY_PLACEHOLDER", "AES_KEY_16_CHARS", "YOUR_AES_KEY", "YOUR_16_BYTE_KEY",
            "YOUR_HEAD_KEY_16", "YOUR_16BYTE_KEY_", "YOUR-16-BYTE-KEY"};

    static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = Arrays.copyOf((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    public static String encrypt(String plain, String key) {
        try {
            return Base64.getUrlEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] b = Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_'));
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(b), StandardCharsets.UTF_8);
    }

    /** The first key that opens text to printable text holding '=' or a JSON object, or null. */
    static String findKey(String text, Iterable<String> keys) {
        for (String k : keys) {
            try {
                String p = decrypt(text, k);
                if ((p.contains("=") || p.startsWith("{")) && p.chars().noneMatch(c -> c == 0xFFFD || c < 32 && c != 9 && c != 10 && c != 13)) {
                    return k;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
