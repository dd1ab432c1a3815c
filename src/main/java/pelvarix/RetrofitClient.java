package pelvarix;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public final class RetrofitClient {

    /**
     * A single process-wide client, replaced by getInstance whenever the requested base URL
     * differs.
     */
    public static RetrofitClient instance;
    /**
     * Static, so each construction overwrites it. getInstance compares against it to decide
     * whether to rebuild.
     */
    public static String baseUrl;
    /**
     * Reused for every request, and each call sets a new base URL on it just before build().
     */
    public Retrofit.Builder retrofitBuilder;
    /**
     * Delegates each check to the platform default verifier, looked up anew on every call.
     */
    public HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    };

    public RetrofitClient(String baseUrl) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

        RetrofitClient.baseUrl = baseUrl;
        retrofitBuilder = new Retrofit.Builder();
        UrlInterceptor urlInterceptor = new UrlInterceptor(baseUrl);
        MemoryCookieJar cookieJar = new MemoryCookieJar();
        // Passing false means redirects are not followed, so a 3xx response reaches the caller as
        // is.
        retrofitBuilder.client(createHttpClient(urlInterceptor, false, cookieJar));
        // Answers reach their callbacks on the main thread (as Retrofit does on a phone), where the
        // ad controllers fill their views.
        retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
    }

    public static RetrofitClient getInstance(String baseUrl) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

        AdLogger.info("RetrofitClient", "instance is null ? " + (instance == null));

        if (instance == null || (RetrofitClient.baseUrl != null && !RetrofitClient.baseUrl.equals(baseUrl))) {
            AdLogger.info("RetrofitClient", "create a new instance");
            instance = new RetrofitClient(baseUrl);
        }

        return instance;
    }

    /**
     * Assumes slot 0 holds an X509TrustManager. Each check is delegated to it, and failures are
     * logged and rethrown, so trust decisions match the platform default.
     */
    public final TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {

        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

        return new TrustManager[]{
                new X509TrustManager() {

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkClientTrusted(chain, authType);
                        } catch (CertificateException e) {
                            AdLogger.error("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                        try {
                            originalTrustManager.checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            AdLogger.error("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    /**
     * Blocks until the reply or a timeout, so on Android it must run off the main thread. It
     * returns null on IOException or when there is no builder. HTTP error statuses still come back
     * as a Response.
     */
    public Response<ResponseBody> executeSync(String url) {

        if (retrofitBuilder == null) return null;

        String baseUrl = extractBaseUrl(url);
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl).build();
        // 注意这里的@Url参数支持完整URL
        Call<ResponseBody> call = retrofit.create(ApiService.class).fetchUrl(url);
        Response<ResponseBody> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            return null;
        }

        return response;
    }

    // 配置HTTP客户端
    public final OkHttpClient createHttpClient(Interceptor interceptor, boolean followRedirect, CookieJar cookieJar) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

        AdLogger.debug("RetrofitClient", "getDefaultClient(isFollowRedirect:" + followRedirect + ") invoked!!");
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system default certificate authorities.
        trustManagerFactory.init((KeyStore)null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        TrustManager[] finalTrustManagers = wrapTrustManagers(trustManagers);

        // wrapTrustManagers returns exactly one X509TrustManager. tm is that wrapper, which OkHttp
        // needs alongside the socket factory.
        if (finalTrustManagers.length != 1 || !(finalTrustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(finalTrustManagers));
        }
        X509TrustManager tm = (X509TrustManager) finalTrustManagers[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, finalTrustManagers, null);
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .followRedirects(followRedirect) // 是否自动跟随重定向
                .sslSocketFactory(sslSocketFactory, tm)
                .cookieJar(cookieJar)
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(hostnameVerifier)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .build();
    }

    public final String extractBaseUrl(String url) {

        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * Returns at once, and the callback later runs on the main thread through the executor set in
     * the constructor. Nothing is sent when the builder is null.
     */
    public void enqueueGet(String url, Callback<ResponseBody> responseBodyCallback) {

        if (retrofitBuilder == null) return;

        String baseUrl = extractBaseUrl(url);
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl).build();
        retrofit.create(ApiService.class).fetchUrl(url).enqueue(responseBodyCallback);
    }

    /**
     * Sends jsonData as an application/json body. It always returns null, so the answer arrives
     * only through the callback.
     */
    public Response<ResponseBody> enqueuePost(String url, String jsonData, Callback<ResponseBody> responseBodyCallback) {

        if (retrofitBuilder == null) return null;

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonData);
        String baseUrl = extractBaseUrl(url);
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl).build();
        retrofit.create(ApiService.class).postData(url, body).enqueue(responseBodyCallback);
        return null;
    }

    // 定义API接口（注意@Url支持完整URL）
    public interface ApiService {

        @GET
        Call<ResponseBody> fetchUrl(@Url String url);

        @POST
        Call<ResponseBody> postData(@Url String url, @Body RequestBody body);
    }
}
