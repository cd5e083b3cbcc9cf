/*
 * Builds a Hawk Authorization header for a request from a timestamp taken from TimeOffset, a
 * random hex nonce, an optional payload hash and a MAC over the normalized request string keyed
 * with the shared key. adjustTimeOffset sets the offset from a server time, so that later
 * timestamps match the server's clock.
 */
package co.garlador.garlador;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okio.Buffer;

/**
 * Makes Hawk Authorization headers, timed by the clock that TimeOffset keeps in step with the
 * server's.
 */
class Signer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();

    private final String id;
    private final String key;
    private final Algorithm algorithm;

    Signer(String id, String key, Algorithm algorithm) {
        this.id = id;
        this.key = key;
        this.algorithm = algorithm;
    }

    /**
     * Moves the clock so that now is the server's time.
     */
    static void adjustTimeOffset(long serverMillis) {
        TimeOffset.setOffset(serverMillis - System.currentTimeMillis());
    }

    /**
     * The payload hash is left out when body is null; ext carries the given payload.
     */
    String createAuthorization(URI uri, String method, String contentType, String payload, Buffer body) {
        try {
            // Hawk timestamps are whole seconds, so the milliseconds are divided by 1000.
            long ts = TimeOffset.now() / 1000;
            // A random 64-bit value in hex; a negative value gives all 16 digits in its unsigned
            // form.
            String nonce = Long.toHexString(random.nextLong());
            String hash = null;
            if (body != null) {
                MessageDigest digest = MessageDigest.getInstance(algorithm.digest);
                // The payload hash covers a fixed first line, the content type, the body bytes and
                // a final newline.
                digest.update(("hawk.1.payload\n" + contentType + "\n").getBytes(UTF_8));
                // readByteArray drains the buffer, so the body is consumed by hashing.
                digest.update(body.readByteArray());
                hash = encode(digest.digest("\n".getBytes(UTF_8)));
            }
            int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            // The raw path and query keep their percent-encoding, e.g. /a%20b?x=1.
            String resource = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            // Each field ends with a newline; a missing hash or ext becomes an empty line, so the
            // layout is the same either way.
            String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n" + method.toUpperCase(Locale.US) + "\n"
                    + resource + "\n" + uri.getHost().toLowerCase(Locale.US) + "\n" + port + "\n"
                    + (hash != null ? hash : "") + "\n" + (payload != null ? payload : "") + "\n";
            Mac mac = Mac.getInstance(algorithm.mac);
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), algorithm.mac));
            return "Hawk id=\"" + id + "\", ts=\"" + ts + "\", nonce=\"" + nonce + "\""
                    + (hash != null ? ", hash=\"" + hash + "\"" : "")
                    + (payload != null ? ", ext=\"" + payload + "\"" : "")
                    + ", mac=\"" + encode(mac.doFinal(normalized.getBytes(UTF_8))) + "\"";
        } catch (GeneralSecurityException e) {
            // Missing algorithms surface as unchecked errors, so callers need no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps the Base64 on one line, as a header value needs.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    enum Algorithm {
        HMAC_SHA256("HmacSHA256", "SHA-256");

        final String mac;
        final String digest;

        Algorithm(String mac, String digest) {
            this.mac = mac;
            this.digest = digest;
        }
    }
}
