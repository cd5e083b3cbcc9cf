/*
 * Computes an HMAC-SHA256 signature of a message string and returns it as lowercase hex.
 * calculateHMAC rebuilds the key from an embedded Base64 constant on every call, runs the MAC over
 * the message bytes, and passes the 32-byte digest to byteArrayToHexString.
 */
package com.syrira.sdk.networking;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACHelper {
    /**
     * Each byte is masked to 0..255 and written as exactly two hex digits; for example byte 0x0A
     * gives v=10, so "0" then "a" makes "0a", and a SHA-256 digest always becomes 64 characters.
     */
    private static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        int v;
        for (int i = 0; i < b.length; i++) {
            v = b[i] & 0xff;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    public static String calculateHMAC(String message) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac mac;
        String key = new String(Base64.decode("cW0ybjQzJGtqZGYq".getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        mac = Mac.getInstance("HmacSHA256");
        mac.init(secret);
        // getBytes() without a charset uses the platform default, so the signature covers the
        // message as encoded that way.
        byte[] digest = mac.doFinal(message.getBytes());
        return byteArrayToHexString(digest);
    }
}
