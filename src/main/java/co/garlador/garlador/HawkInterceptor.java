/*
 * Adds to each OkHttp request a Hawk Authorization header computed by Signer from the URI, method,
 * content type, an optional credentials string and the body written into a buffer. intercept signs
 * the request and proceeds, then passes the response to retryIfStale. On a 401 whose
 * www-authenticate starts with "Hawk" and carries ts="…", retryIfStale sets Signer's time offset
 * from that server time, closes the first response, signs the request again and proceeds once
 * more. Instances come only from Builder: its constructor creates the interceptor, its setters
 * fill it, and build attaches the Signer that signRequest needs.
 */
package co.garlador.garlador;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;

/**
 * Signs requests with a Hawk Authorization header and retries once with an
 * adjusted clock when the server rejects the request's timestamp.
 */
class HawkInterceptor implements Interceptor {
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile("ts=\"([0-9]+)\"");
    private Object credentials;
    /**
     * Bodies whose "type/subtype" is listed here are not written out, so Signer gets a null buffer
     * for them, though it still gets the content type.
     */
    private final Set<String> skippedContentTypes = new HashSet<String>();
    private Signer signer;

    private HawkInterceptor() { /* Use the builder! */ }

    private Request signRequest(Request request) throws IOException {
        long start = System.nanoTime();
        String contentType = null;
        Buffer buffer = null;
        String payloadForSignature = null;
        final RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType mediaType = requestBody.contentType();
            // Parameters such as charset are dropped, so "application/json; charset=utf-8" becomes
            // "application/json" before it is compared with the skipped types.
            contentType = mediaType.type() + "/" + mediaType.subtype();
            if (!skippedContentTypes.contains(contentType)) {
                buffer = new Buffer();
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(buffer.outputStream()));
                requestBody.writeTo(bufferedSink);
                // Closing the sink flushes the written bytes into buffer before it is handed to
                // the signer.
                bufferedSink.close();
            }
        }
        if (credentials != null) {
            // The credentials object's toString is what Signer receives as the payload value.
            payloadForSignature = credentials.toString();
        }
        String authStr = signer.createAuthorization(request.url().uri(), request.method(),
                contentType, payloadForSignature, buffer);
        // Removing before adding leaves exactly one Authorization header, which matters when an
        // already signed request is signed again on retry.
        Request newRequest = request.newBuilder()
                .removeHeader("Authorization")
                .addHeader("Authorization", authStr)
                .build();
        DebugLog.logTiming("HawkInterceptor.addAuthHeader", start);
        return newRequest;
    }

    private Response retryIfStale(Request request, Response response, Chain chain) throws IOException {
        if (response.code() == 401) {
            // A Hawk challenge carries the server's timestamp; adjust our clock
            // offset to it and retry the request once.
            String wwwAuthHeader = response.header("www-authenticate");
            if (wwwAuthHeader != null && wwwAuthHeader.startsWith("Hawk")) {
                Matcher matcher = TIMESTAMP_PATTERN.matcher(wwwAuthHeader);
                if (matcher.find()) {
                    // The server sends seconds and Signer takes milliseconds: ts="1500" gives
                    // 1,500,000.
                    long serverTime = Long.valueOf(matcher.group(1)) * 1000L;
                    Signer.adjustTimeOffset(serverTime);
                    response.close();
                    // Retry
                    response =  chain.proceed(signRequest(request));
                }
            }
        }
        return response;
    }

    public static class Builder {
        private HawkInterceptor interceptor;
        private final String clientId;
        private final String clientKey;
        /**
         * Nothing in Builder changes this, so every Signer built here uses HMAC_SHA256.
         */
        private Signer.Algorithm algorithm = Signer.Algorithm.HMAC_SHA256;

        public Builder(String clientId, String clientKey) {
            this.interceptor = new HawkInterceptor();
            this.clientId = clientId;
            this.clientKey = clientKey;
        }

        public Builder setCredentials(Object credentials) {
            interceptor.credentials = credentials;
            return this;
        }

        public Builder addSkippedContentType(String contentType) {
            interceptor.skippedContentTypes.add(contentType);
            return this;
        }

        public HawkInterceptor build() {
            interceptor.signer = new Signer(clientId, clientKey, algorithm);
            return interceptor;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = signRequest(request);
        Response response = chain.proceed(request);
        response = retryIfStale(request, response, chain);
        return response;
    }
}
