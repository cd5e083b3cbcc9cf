/*
 * An OkHttp interceptor made by HeaderInterceptorBuilder: each request is copied with the stored
 * headers applied and then passed down the chain.
 */
package co.garlador.garlador;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets fixed headers on every request.
 */
class HeaderInterceptor implements Interceptor {
    private final Map<String, String> headers;

    private HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces any value of the same name that the request already had, instead of
            // adding a second one.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }

    static class HeaderInterceptorBuilder {
        /**
         * LinkedHashMap keeps headers in the order they were added; adding a name twice keeps its
         * last value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();

        HeaderInterceptorBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        HeaderInterceptor build() {
            // The map is handed over, not copied, so addHeader after build still changes the built
            // interceptor.
            return new HeaderInterceptor(headers);
        }
    }
}
