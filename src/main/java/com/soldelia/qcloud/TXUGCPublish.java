/*
 * Checks a publish request and answers in two ways. A bad request gets its error code back at
 * once. An accepted one returns PUBLISH_RESULT_OK, while its result, with retCode
 * PUBLISH_RESULT_SERVICE_UNAVAILABLE, is posted to the listener on the main thread.
 */
package com.soldelia.qcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the cloud video upload client (its service library is not available): it checks
 * the request like the client does, then reports that the upload service is unavailable through
 * onPublishComplete, on the main thread.
 */
public class TXUGCPublish {
    private final Context context;
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context) {
        this.context = context;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /**
     * Returns PUBLISH_RESULT_OK when the upload was started (its outcome comes later), or the
     * reason it was not.
     */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        // The checks run in order: a missing param, signature or path gives PARAM_ERROR before the
        // file is looked at.
        if (param == null || isEmpty(param.signature) || isEmpty(param.videoPath)) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_PARAM_ERROR;
        }
        // isFile is false for a directory or for a path that does not exist, and both give
        // FILE_NOT_FOUND.
        if (!new File(param.videoPath).isFile()) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_FILE_NOT_FOUND;
        }
        final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_SERVICE_UNAVAILABLE;
        result.descMsg = "Video upload service is not available";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when publishing starts, so one set
                // in between still gets the result.
                if (listener != null) listener.onPublishComplete(result);
            }
        });
        return TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
