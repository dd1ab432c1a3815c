/*
 * Builds the SDK's shared services from one SdkConfiguration and hands them out through getters.
 * The constructor copies the configuration's limits, server URL and timeout into the services.
 * Changing the configuration afterwards does not reach them, so those values must be set before an
 * IMAdSdk is made.
 */
package com.evlerio.imadsdk.core.sdk;

import android.content.Context;

import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.core.task.AdLoader;
import com.evlerio.imadsdk.internal.asset.AssetManager;
import com.evlerio.imadsdk.internal.tracking.AdTracking;

import java.io.File;

/**
 * The SDK's shared services, made once per app (see soldelia.forum.util.InnityHelper).
 */
public class IMAdSdk {

    public SdkConfiguration configuration;
    public RateLimitController rateLimitController;
    public AdExecutor adExecutor;
    public AdLoader adLoader;
    public AssetManager assetManager;
    public AdTracking adTracking;

    public IMAdSdk(Context context) {
        this(context, new SdkConfiguration());
    }

    public IMAdSdk(Context context, SdkConfiguration configuration) {
        this.configuration = configuration;
        rateLimitController = new RateLimitController(configuration.maxRequests, configuration.windowMs);
        // Two pool threads: at most two ad loads run at once, and the rest wait in the queue.
        adExecutor = new AdExecutor(2);
        // No publisher id is given here, so this loader's requests carry no pub parameter.
        adLoader = new AdLoader(configuration.getServerUrl(), null, configuration.timeoutMs);
        // Downloaded assets are cached under an imad folder in the app's cache directory.
        assetManager = new AssetManager(new File(context.getCacheDir(), "imad"), configuration.timeoutMs);
        adTracking = new AdTracking(configuration.timeoutMs);
    }

    public SdkConfiguration getConfiguration() {
        return configuration;
    }

    public RateLimitController getRateLimitController() {
        return rateLimitController;
    }

    public AdExecutor getAdExecutor() {
        return adExecutor;
    }

    public AdLoader getAdLoader() {
        return adLoader;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public AdTracking getAdTracking() {
        return adTracking;
    }
}
