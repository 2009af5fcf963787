/*
 * Stores string pairs in a private SharedPreferences file, with both the key and the value AES/CBC
 * encrypted and then Base64-encoded. The constructor first makes sure an RSA key pair exists under
 * the alias in AndroidKeyStore. It then derives the AES key from that key pair's modulus and the
 * IV from a Base64 value read through SaveUtils, and initializes one encrypting and one decrypting
 * cipher with them. put and getString both pass the caller's key through the same encryption, and
 * because the key and IV are fixed, equal plaintexts give equal ciphertexts, which is what lets an
 * encrypted key be found again. The constructor must finish before any other method is called,
 * since it sets the ciphers and the preferences field.
 */
package com.selrelix.fastlane.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class CustomPreference {
    /**
     * Encrypts both keys and values; doFinal returns it to its initialized state, so every call
     * starts again from the same key and IV.
     */
    private final Cipher writer;
    /**
     * Decrypts stored values, initialized with the same key and IV as writer so it can undo what
     * writer produced.
     */
    private final Cipher reader;
    Context mContext;
    KeyStore keyStore;
    KeyStore.PrivateKeyEntry privateKeyEntry;
    private static final String TAG = "CustomPRef";
    private static final String SECRET_KEY_TRANSFORMATION = "AES";
    /**
     * Alias that both key-generation paths check and create, and that the constructor reads back
     * to build the ciphers.
     */
    String alias = "ThawaniAlias";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    byte[] initVector = null;

    /**
     * Parameterized constructor
     *
     * @throws CustomPreferenceException
     */
    public CustomPreference(Context context, String file)
            throws CustomPreferenceException {
        try {
            writer = Cipher.getInstance(TRANSFORMATION);
            reader = Cipher.getInstance(TRANSFORMATION);
            mContext = context;
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            try {
                keyStore.load(null);
            } catch (IOException e) {
            }
            // This branch is taken on API 19 to 22; every other level goes to createNewKeys, which
            // only generates a key from M upward.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {

                try {
                    if (!keyStore.containsAlias(alias)) {
                        // The default locale and resource configuration are forced to English
                        // around key generation, and the finally block restores the saved locale
                        // even when generation throws.
                        Locale originalLocale = Locale.getDefault();
                        setLocale(Locale.ENGLISH);
                        try {
                        Calendar start = Calendar.getInstance(Locale.ENGLISH);
                        Calendar end = Calendar.getInstance(Locale.ENGLISH);
                        // The self-signed certificate is valid from now for one year.
                        end.add(Calendar.YEAR, 1);

                        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                                context).setAlias(alias)
                                .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime()).build();

                        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                        kpg.initialize(spec);
                        kpg.generateKeyPair();
                        } finally {
                            setLocale(originalLocale);
                        }
                    }
                } catch (Exception e) {
                    // Shows the message to the user, logs the stack trace, and rethrows the
                    // exception wrapped, so construction fails.
                    Toast.makeText(context, "Exception " + e.getMessage() + " occured", Toast.LENGTH_LONG).show();
                    android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                    throw new CustomPreferenceException(e);
                }
            } else {
                createNewKeys();
            }
            // Runs after either generation path so the alias can be looked up; the cast requires
            // the entry to be a private key entry.
            initCiphers((KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null));
            // Opened last, after the ciphers are ready, in private mode under the caller's file
            // name.
            preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        } catch (GeneralSecurityException e) {
            // Checked exceptions are wrapped in the unchecked CustomPreferenceException.
            throw new CustomPreferenceException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CustomPreferenceException(e);
        }
    }

    /**
     * Sets both the JVM default locale and the app resources' configuration; the constructor and
     * createNewKeys use it both to force English and to restore the saved locale.
     */
    private void setLocale(Locale originalLocale) {
        Locale.setDefault(originalLocale);
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = originalLocale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * initCiphers with IVParameterSpecs and SecretKeySpecs
     */
    protected void initCiphers(KeyStore.PrivateKeyEntry privateKeyEntry) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivParameterSpec = getIv();
        SecretKeySpec secretKey = getSecretKey(privateKeyEntry);
        // Both ciphers share the same key and IV, which keeps encryption deterministic and lets
        // reader reverse writer.
        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
    }


    protected IvParameterSpec getIv() {
        IvParameterSpec ivParams = null;
        try {
            // Returns null if reading or decoding the stored VECTOR_ID value throws; the exception
            // is only printed.
            ivParams = new IvParameterSpec(android.util.Base64.decode(SaveUtils.getCommonData("PREFERENCE", mContext, "VECTOR_ID", ""), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ivParams;
    }

    protected SecretKeySpec getSecretKey(KeyStore.PrivateKeyEntry privateKeyEntry) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        RSAKey privatekey = (RSAKey) privateKeyEntry.getPrivateKey();
        // Takes the first 16 characters of the modulus written in decimal, and each digit encodes
        // to one byte, so the key is 16 bytes (AES-128); a modulus whose decimal form starts
        // 2457186390427715… gives the bytes of that 16-digit prefix.
        String keyString = privatekey.getModulus().toString().substring(0, 16);
        byte[] key = keyString.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, SECRET_KEY_TRANSFORMATION);
        return secretKeySpec;
    }

    /**
     * Method to Create new Keys
     */
    public void createNewKeys() {
        try {
            if (!keyStore.containsAlias(alias)) {
                //  Create new key if needed
                Calendar start = Calendar.getInstance(Locale.ENGLISH);
                Calendar end = Calendar.getInstance(Locale.ENGLISH);
                end.add(Calendar.YEAR, 1);
                // Only M and later generate a key here; below M this method leaves the keystore
                // unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Locale originalLocale = Locale.getDefault();
                    setLocale(Locale.ENGLISH);
                    try {
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    // Creates a signing key with SHA-256 and SHA-512 digests and PSS padding,
                    // valid for one year from now.
                    keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                            .setKeyValidityStart(start.getTime())
                            .setKeyValidityEnd(end.getTime())
                            .build());
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    Signature signature = Signature.getInstance("SHA256withRSA/PSS");
                    signature.initSign(keyPair.getPrivate());
                    } finally {
                        setLocale(originalLocale);
                    }
                }
            }
        } catch (Exception e) {
            // The stack trace is logged only when the debug flag string equals "true"; the
            // exception is rethrown wrapped either way.
            if (Log.debugMode.equals("true")) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            throw new CustomPreferenceException(e);
        }
    }

    /**
     * For custom exception
     */
    public static class CustomPreferenceException extends RuntimeException {

        /**
         * Unchecked wrapper, so callers of the constructor and of createNewKeys need not declare
         * it.
         */
        public CustomPreferenceException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * put string
     */
    public void put(String key, String value) {
        // A null value removes the entry stored under the encrypted key instead of storing
        // anything.
        if (value == null) {
            preferences.edit().remove(toKey(key)).apply();
        } else {
            putValue(toKey(key), value);
        }
    }

    private SharedPreferences preferences;

    /**
     * The same name always maps to the same stored key, because the key and IV never change
     * between calls.
     */
    private String toKey(String key) {
        return encrypt(key, writer);
    }

    private void putValue(String key, String value) {
        String newValue = encrypt(value, writer);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putString(key, newValue).apply();
    }

    protected String encrypt(String value, Cipher writer) {
        byte[] secureValue = null;
        try {
            secureValue = writer.doFinal(value.getBytes());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the output on one line without line breaks; decrypt decodes with the same
        // flag.
        return Base64.encodeToString(secureValue, Base64.NO_WRAP);
    }

    /**
     * This method is used to decrypt
     */
    protected String decrypt(String securedEncodedValue) {
        byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = null;
        try {
            value = reader.doFinal(securedValue);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        String str = null;
        try {
            // The decrypted bytes are read as UTF-8.
            str = new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
        return str;
    }

    /**
     * Get string
     */
    public String getString(String key, String defaultValue) {
        // The name is encrypted twice, once for the check and once for the read, and both calls
        // give the same ciphertext.
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "");
            return decrypt(securedEncodedValue);
        }
        // Returned when there is no entry under the encrypted form of the key.
        return defaultValue;
    }


}
