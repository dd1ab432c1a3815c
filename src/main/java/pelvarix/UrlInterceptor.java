/*
 * An OkHttp interceptor that rebuilds each request with its User-Agent header set to the given
 * string, replacing any value already there, before passing it on.
 */
package pelvarix;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends every request with the ad web view's user agent.
 */
public class UrlInterceptor implements Interceptor {
    public final String userAgent;

    public UrlInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
