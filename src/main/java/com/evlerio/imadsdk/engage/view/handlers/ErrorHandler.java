/*
 * Logs each page error. While the page has not yet reported its ad, it also fails the pending load
 * through the execution's callback and stops the execution.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.EngageAdView;
import com.evlerio.imadsdk.internal.log.Logger;

/**
 * "error?message=..": the page failed. Before the ad is ready the load fails with the message.
 */
public class ErrorHandler extends UriHandler {

    public EngageAdExecution execution;

    public ErrorHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv) {
        super("error");
        this.execution = execution;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        String message = uri.getQueryParameter("message");
        Logger.log("Engage", "page error: " + message);
        AdExecutor.AdLoadCallback loadCallback = execution.callback;
        // After loadReported, or with no callback, the error is only logged; a null message
        // becomes "Ad page error".
        if (loadCallback != null && !view.loadReported) {
            loadCallback.adFailed(execution.adType, new Exception(message == null ? "Ad page error" : message));
            execution.stop();
        }
    }
}
