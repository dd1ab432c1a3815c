/*
 * Holds ResponseCallback, a Retrofit callback that logs the status code under its tag. It reads
 * the whole body, logging the text only when asked, and it logs failures without passing anything
 * back.
 */
package pelvarix;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks for requests whose answer only gets logged (tracking, exposure and click logs).
 */
public interface HttpCallbacks {

    class ResponseCallback implements Callback<ResponseBody> {
        public final String tag;
        public final boolean logBody;

        public ResponseCallback(String tag, boolean logBody) {
            this.tag = tag;
            this.logBody = logBody;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            AdLogger.debug(tag, "response code : " + response.code());
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    // The body is read fully even when logBody is false, so the response is
                    // consumed before close.
                    String text = body.string();
                    if (logBody) {
                        AdLogger.verbose(tag, "response : " + text);
                    }
                } catch (IOException e) {
                    AdLogger.error(tag, e.getMessage(), e);
                } finally {
                    // Closing in finally releases the body whether reading succeeded or threw.
                    body.close();
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Failures are only logged, and nothing is retried or reported to a caller.
            AdLogger.error(tag, "request failed : " + t);
        }
    }
}
