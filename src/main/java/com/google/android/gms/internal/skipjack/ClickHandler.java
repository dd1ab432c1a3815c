/*
 * Handles taps on ad actions. It turns a target URL into a full URI, adds the action's parameters,
 * reports the click to the tracker and opens the URI with a VIEW intent. If a listener is set, it
 * then calls the listener's onAdLeftApplication. Any failure along this path is caught and given
 * to the error reporter.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.afsn.AdListener;

import java.util.Map;

public final class ClickHandler implements ActionClickListener {
  private final AdEventTracker clickTracker;
  private final AdListener listener;
  private final ErrorReporter errorReporter;

  @Override
  public final void onActionClick(View view, String targetUrl, Action action) {
    try {
      // Relative targets are resolved against the Google host
      if (targetUrl != null && targetUrl.startsWith("/")) {
        String valueOf = String.valueOf("https://www.google.com");
        String valueOf2 = String.valueOf(targetUrl);
        targetUrl = valueOf.concat(valueOf2);
      }

      Uri.Builder builder = Uri.parse(targetUrl).buildUpon();
      // A name binding takes precedence: when it is present, only "nb" is added and the action's
      // field values are ignored.
      if (action.getNameBinding() != null) {
        builder.appendQueryParameter("nb", action.getNameBinding());
      } else {
        for (Map.Entry<String, String> entry : action.getFieldValues().entrySet()) {
          builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
      }

      // The "ai" value is read from the URI after the parameters are added, so it may come from
      // the action's fields. It is null when no such parameter exists.
      this.clickTracker.trackClick(builder, builder.build().getQueryParameter("ai"));

      // Built again from the same builder, so the launched URI carries exactly the parameters
      // passed to the tracker.
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(builder.build());
      view.getContext().startActivity(intent);
      if (this.listener != null) {
        this.listener.onAdLeftApplication();
      }
    } catch (Throwable e) {
      this.errorReporter.report(e);
    }
  }

  public ClickHandler(AdListener listener, AdEventTracker clickTracker, ErrorReporter errorReporter) {
    this.listener = listener;
    this.clickTracker = clickTracker;
    this.errorReporter = errorReporter;
  }
}
