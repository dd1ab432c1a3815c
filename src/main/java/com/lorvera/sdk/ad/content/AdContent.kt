package com.lorvera.sdk.ad.content

import android.content.Context
import android.widget.RelativeLayout

/**
 * Class for handling operations common for ad content.
 *
 */
internal abstract class AdContent(context: Context) : RelativeLayout(context) {

    /* Getter */

    abstract val closeButton: CloseButton

    /* Public functions */

    abstract fun destroy()

    /**
     * Applies the given width and height to the ad view. Banners also reveal their close button
     * here.
     */
    abstract fun showWithSize(width: Int, height: Int)

}
