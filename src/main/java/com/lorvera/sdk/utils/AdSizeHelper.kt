/*
 * Turns an ad's nominal size into a pixel size for a container, using a numeric sizing mode.
 * resolveAdSize does the mode-specific arithmetic. getRequiredHeightForAd applies the
 * width-filling mode 1. getScaledAdSize rejects zero-sized containers and, for mode 1 with
 * centering, shrinks the result to fit inside the container while keeping its ratio.
 */
package com.lorvera.sdk.utils

import android.content.Context
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.model.LorveraAd

class AdSizeHelper {
    companion object {
        // Sizing modes: 1 fills the container width keeping the ad's ratio, 3 uses the container
        // width with the ad height in dp, 2 uses the screen size, others use the ad size in dp
        internal fun resolveAdSize(context: Context, containerWidth: Int, ad: Size, sizingMode: Int): Size {
            val screen = getScreenSize(context)
            val adResolved = when(sizingMode) {
                // Example: a container width of 720 and a 320x50 ad give 720/320*50 = 112.5,
                // truncated to 720x112.
                1 ->
                    Size(containerWidth, (containerWidth / ad.width.toDouble() * ad.height.toDouble()).toInt())
                3 -> {
                    val rh = getPixelByDip(context, ad.height)
                    Size(containerWidth, rh)
                }
                2 -> Size(screen.width, screen.height)
                else -> {
                    val rw = getPixelByDip(context, ad.width)
                    val rh = getPixelByDip(context, ad.height)
                    Size(rw, rh)
                }
            }

            return adResolved
        }

        /**
         * This is the height the banner needs when stretched to the container width; for example,
         * a width of 1080 with a 320x50 banner gives 168.
         */
        fun getRequiredHeightForAd(context: Context, adContainerWidth: Int, acceptedAdSize: LorveraBanner.AdSize): Int {
            return resolveAdSize(context, adContainerWidth, Size(acceptedAdSize.width, acceptedAdSize.height), 1).height
        }

        fun getScaledAdSize(context: Context, adContainer: Size, ad: LorveraAd, centerInsideContainer: Boolean): Size {
            return getScaledAdSize(context, adContainer, Size(ad.width, ad.height), ad.sc, centerInsideContainer)
        }

        fun getScaledAdSize(context: Context, adContainer: Size, ad: Size, sc: Int, centerInsideContainer: Boolean): Size {
            // Zero sizes return 0x0 before any arithmetic; the height check applies only when
            // centering needs a vertical bound.
            if (adContainer.width == 0) {
                warningLog(this, "Ad container width is 0.")
                return Size(0, 0)
            }

            if (centerInsideContainer && adContainer.height == 0) {
                warningLog(this, "Center inside container with ad container height 0.")
                return Size(0, 0)
            }

            val adResolved = resolveAdSize(context, adContainer.width, ad, sc)

            // Fitting applies to mode 1 only, so other modes may exceed the container. Example: a
            // 720x100 container with a 320x50 ad resolves to 720x112, which is too tall, so width
            // becomes 100/112*720 = 642 and height becomes 100.
            if (centerInsideContainer && sc == 1) {
                if (adResolved.width > adContainer.width) {
                    adResolved.height = (adContainer.width.toDouble() / adResolved.width.toDouble() * adResolved.height.toDouble()).toInt()
                    adResolved.width = adContainer.width
                }
                if (adResolved.height > adContainer.height) {
                    adResolved.width = (adContainer.height.toDouble() / adResolved.height.toDouble() * adResolved.width.toDouble()).toInt()
                    adResolved.height = adContainer.height
                }
            }

            return adResolved
        }
    }
}
