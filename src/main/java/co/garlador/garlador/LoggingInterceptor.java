/*
 * Times each request passing through the OkHttp chain and hands DebugLog.logTiming a label built
 * from the request's path and query, plus the start time.
 */
package co.garlador.garlador;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class LoggingInterceptor implements Interceptor {
    /**
     * The label is the literal "http", the encoded path, then "?" and the query only when one
     * exists: /a/b?x=1 gives "http/a/b?x=1".
     */
    private String formatRequestUrl(Request request) {
        HttpUrl url = request.url();
        StringBuilder sb = new StringBuilder();
        sb.append("http");
        sb.append(url.encodedPath());
        String encodedQuery = url.encodedQuery();
        if (encodedQuery != null) {
            sb.append("?");
            sb.append(encodedQuery);
        }
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);

        // This runs after proceed, so nothing is logged when proceed throws.
        String requestUrl = formatRequestUrl(request);
        DebugLog.logTiming(requestUrl, start);
        return response;
    }
}
