/*
 * create answers synchronously, calling onSuccess with a new OneSDK before it returns; onFailure
 * is never called, so a caller gets its result within the call.
 */
package com.garrobex.mobile.sdk.player;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in builder of the video player SDK: create() answers at once with an OneSDK whose
 * requests find no video.
 */
public class OneSDKBuilder {

    public interface Callback {
        void onSuccess(@NonNull OneSDK oneSDK);

        void onFailure(@NonNull Exception e);
    }

    private final Context context;

    public OneSDKBuilder(Context context) {
        this.context = context;
    }

    public void create(@NonNull Callback callback) {
        callback.onSuccess(new OneSDK());
    }
}
