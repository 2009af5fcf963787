package com.selrelix.fastlane.wallet.Device_Bundle.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES without padding (data must be a multiple of 8 bytes) and a SHA-256 check. Keys of
 * 16 bytes are used as K1 K2 K1, keys of 8 bytes as single DES (K1 K1 K1). Crypto failures are
 * thrown as IllegalStateException.
 */
public class CryptoUtil {

    public static byte[] encrypt3DESECB(byte[] key, byte[] data) {
        return des3("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * CBC with an all-zero IV.
     */
    public static byte[] decrypt3DESCBC(byte[] key, byte[] data) {
        return des3("DESede/CBC/NoPadding", Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * True when hash is the SHA-256 of data[offset .. offset + length).
     */
    public static boolean verifySHA256(byte[] hash, byte[] data, int offset, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data, offset, length);
            return MessageDigest.isEqual(md.digest(), hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] des3(String transformation, int mode, byte[] key, byte[] data) {
        if (key.length != 8 && key.length != 16 && key.length != 24) throw new IllegalArgumentException("Bad 3DES key length");
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[key.length == 24 ? i : i % 16 % key.length];
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(k, "DESede");
            if (transformation.contains("CBC")) {
                cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
            } else {
                cipher.init(mode, spec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } finally {
            Arrays.fill(k, (byte) 0);
        }
    }
}
