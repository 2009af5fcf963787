package com.selrelix.fastlane.wallet.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 of the request and reply texts. The key text is used as it is given: its UTF-8
 * bytes fill the 16-byte key (cut or padded with zeros, null counts as ""), which is also the IV.
 * The cipher text travels as URL-safe Base64.
 */
public class AES {

    private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] k = Arrays.copyOf((key == null ? "" : key).getBytes("UTF-8"), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return cipher;
    }

    public static String encrypt(String plainText, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(String.valueOf(plainText).getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        try {
            byte[] in = Base64.decode(cipherText, Base64.URL_SAFE | Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not a cipher text", e);
        }
    }
}
