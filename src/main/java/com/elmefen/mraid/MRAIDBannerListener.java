/*
 * Abstract contract for an MRAID banner: loadBanner starts a load that reports through the given
 * CustomEventBannerListener, and onInvalidate ends it. The nested interface lists the events a
 * host receives, from load or failure through click, expand, collapse and leaving the app.
 */
package com.elmefen.mraid;

import android.content.Context;
import android.view.View;

import com.elmefen.CommonXMLHandler;

/**
 * Base class of the MRAID banner; callers get its events through CustomEventBannerListener.
 */
public abstract class MRAIDBannerListener {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(String reason);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();

        void onLeaveApplication();
    }

    public abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                    CommonXMLHandler.AdRoot adRoot, String serverExtras);

    public abstract void onInvalidate();
}
