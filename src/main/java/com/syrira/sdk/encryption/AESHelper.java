/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key made by hashing a password with
 * SHA-256. getInstance must run first, because it stores the password in the static mPassword,
 * which generateKey reads on every call. encrypt and decrypt then turn text into Base64 ciphertext
 * and back. Both log any failure instead of throwing it.
 */
package com.syrira.sdk.encryption;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESHelper {

    private static final String HASH_ALGORITHM = "SHA-256";
    /**
     * Shared by both directions, so decrypt can only read text that was encrypted with this same
     * IV.
     */
    private static final byte[] ivBytes = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String CHARSET = "UTF-8";
    private static final String AES_MODE = "AES/CBC/PKCS7Padding";
    private static final String TAG = "AESHelper";
    /**
     * Holds the password as Base64 text. The constructor sets it once, and generateKey and
     * getmPassword read it.
     */
    private static String mPassword;
    private static AESHelper instance = null;

    private AESHelper(final byte[] password) {
        mPassword = Base64.encodeToString(password, Base64.NO_PADDING);
    }

    private static String bytesToHex(final byte[] data) {
        final char[] HEX_CHAR_TABLE = {
                '0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'
        };

        final char[] hexChars = new char[data.length * 2];
        for (int localCounter = 0; localCounter < data.length; localCounter++) {
            // Masking maps a negative byte into 0-255, so -1 becomes 0xFF and yields "FF". The
            // high nibble picks the first character and the low nibble the second.
            final int currentByte = data[localCounter] & 0xFF;
            hexChars[localCounter * 2] = HEX_CHAR_TABLE[currentByte >>> 4];
            hexChars[(localCounter * 2) + 1] = HEX_CHAR_TABLE[currentByte & 0x0F];
        }
        return new String(hexChars);
    }

    public static String decrypt(final String encryptedMessage) {
        String decryptedMessage;
        if (encryptedMessage == null) {
            decryptedMessage = null;
        } else {
            try {
                final SecretKeySpec secretKey = generateKey();
                final byte[] encryptedData = Base64.decode(encryptedMessage, Base64.NO_WRAP);
                final byte[] decryptedData = decrypt(secretKey, ivBytes, encryptedData);
                decryptedMessage = new String(decryptedData, CHARSET);
            } catch (final Exception e) {
                // On any failure the input is returned unchanged. This includes a null mPassword
                // when getInstance was never called, so text that was never encrypted comes back
                // as it is.
                decryptedMessage = encryptedMessage;
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return decryptedMessage;
    }

    private static byte[] decrypt(final SecretKeySpec key, final byte[] iv, final byte[] message) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(message);
    }

    public static String encrypt(final String cleartext) {
        String res = null;
        try {
            final SecretKeySpec secretKey = generateKey();
            // The ciphertext is the UTF-8 length padded up to the next multiple of 16. A 5-byte
            // text gives 16 bytes, which NO_WRAP Base64 writes as 24 characters on one line.
            final byte[] encrypted = encrypt(secretKey, ivBytes, cleartext.getBytes(CHARSET));
            res = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (final UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        } catch (Exception e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }
        // Stays null when any step throws, for example for null cleartext or before getInstance
        // has set the password.
        return res;
    }

    private static byte[] encrypt(final SecretKeySpec key, final byte[] iv, final byte[] message) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(message);
    }

    private static SecretKeySpec generateKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
        final byte[] decodedKeyBytes = mPassword.getBytes(CHARSET);
        // Turns the stored Base64 text back into bytes. SHA-256 of them gives 32 bytes, so the key
        // is AES-256 and the same password always yields the same key.
        final byte[] dataKey = Base64.decode(decodedKeyBytes, Base64.DEFAULT);
        digest.update(dataKey, 0, dataKey.length);
        final byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }

    public static AESHelper getInstance(final byte[] password) {
        // Only the first password is kept; later calls return the existing instance and ignore
        // their argument.
        if (instance == null) {
            instance = new AESHelper(password);
        }
        return instance;
    }

    /**
     * Returns the Base64 form stored by the constructor, not the raw password bytes.
     */
    public static String getmPassword() {
        return mPassword;
    }
}
