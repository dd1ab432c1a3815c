/*
 * Sends a request's parameters as a query string on a worker thread and turns the HTTP result into
 * one of two callbacks. RequestManager's executor queues BaseRequest objects, orders them with
 * compareTo and calls run. The shared canceled flag is read before the connection opens and again
 * once the status arrives, so canceling in between suppresses both callbacks.
 */
package com.google.android.gms.internal.skipjack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import android.net.Uri;

/**
 * One GET to getUrl() with params as its query, run by the RequestManager's executor in priority
 * order (HIGH first). The body of a 200 goes to onResponse; any other status, or an I/O error
 * (code -1), to onFailure. A canceled request is not sent.
 */
public abstract class BaseRequest implements Runnable, Comparable<BaseRequest> {
  /**
   * Insertion-ordered, so the query keeps the order the params were added in: a=1 then b=2 gives
   * ?a=1&b=2.
   */
  protected final Map<String, String> params = new LinkedHashMap<>();
  protected final RequestManager requestManager;
  /**
   * Volatile because another thread sets it while run is in progress on a worker.
   */
  public volatile boolean canceled = false;

  protected BaseRequest(RequestManager requestManager) {
    this.requestManager = requestManager;
  }

  public abstract Priority getPriority();

  public abstract void onFailure(int errorCode, String message);

  public abstract void onResponse(String responseString);

  public abstract String getUrl();

  @Override
  public final int compareTo(BaseRequest other) {
    // Smaller priority numbers sort first, and the priority queue hands out its least element
    // first.
    return Integer.compare(getPriority().priority, other.getPriority().priority);
  }

  @Override
  public final void run() {
    if (canceled) {
      return;
    }
    Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      builder.appendQueryParameter(entry.getKey(), entry.getValue());
    }
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
      // Both limits are 10 s; a timeout is an IOException, so it is reported as code -1.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      int code = connection.getResponseCode();
      if (canceled) {
        return;
      }
      if (code != HttpURLConnection.HTTP_OK) {
        onFailure(code, connection.getResponseMessage());
        return;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      in.close();
      onResponse(out.toString("UTF-8"));
    } catch (IOException e) {
      onFailure(-1, e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
