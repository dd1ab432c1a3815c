/*
 * Two small I/O helpers for the ad package. fetchResponseBody fetches a url synchronously through
 * the shared RetrofitClient, built with the WebView's user agent, and returns the body text.
 * readAssetText reads an app asset as UTF-8 text. Both return an empty string when there is no
 * usable content, but fetchResponseBody throws when no response arrives at all.
 */
package pelvarix;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class AdHelper {

    /**
     * Fetches url through the shared client; "" when the answer has no body or is not a success.
     */
    public static String fetchResponseBody(Context context, String url) throws IOException {
        RetrofitClient client;
        try {
            client = RetrofitClient.getInstance(AdWebView.buildUserAgent(context));
        } catch (GeneralSecurityException e) {
            // A client set-up failure is rethrown as IOException, so callers handle a single
            // exception type.
            throw new IOException(e);
        }
        Response<ResponseBody> response = client.executeSync(url);
        if (response == null) {
            // A null response is a hard failure and throws, unlike a non-success status, which
            // yields an empty string.
            throw new IOException("no response from " + url);
        }
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return "";
        }
        try {
            return body.string();
        } finally {
            // The body is closed even when string() throws, which releases the connection.
            body.close();
        }
    }

    /**
     * The text of an asset, or "" when it can't be read.
     */
    public static String readAssetText(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read reports the end of the stream, then decodes
            // the collected bytes once as UTF-8.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AdLogger.error("AdHelper", "asset " + name + " not read", e);
            return "";
        }
    }
}
