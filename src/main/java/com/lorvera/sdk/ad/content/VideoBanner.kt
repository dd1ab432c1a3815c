/*
 * Builds a video banner whose layout depends on the locale in LorveraSettingsManager: JP uses a
 * separate layout with its own video view and close view, and every other locale the default one.
 * The locale is read three times during init, so the inflated layout, the chosen video view and
 * the close button only match while it stays the same. The video view is held at 1 px high and the
 * close button hidden until showWithSize.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.settings.LorveraSettingsManager.Locale
import kotlinx.android.synthetic.main.hotmob_video_banner.*
import kotlinx.android.synthetic.main.hotmob_video_banner_jp.*

/**
 * Class for showing a Video Banner ad.
 *
 */
internal class VideoBanner(context: Context) : AdContent(context) {

    override val closeButton: CloseButton
    val videoView: AdVideoView

    init {
        when (LorveraSettingsManager.locale) {
            Locale.JP -> LayoutInflater.from(context).inflate(R.layout.lorvera_video_banner_jp, this, true)
            else      -> LayoutInflater.from(context).inflate(R.layout.lorvera_video_banner, this, true)
        }


        contentDescription = "Lorvera Banner"

        // Picks the video view belonging to the layout just inflated.
        videoView = when (LorveraSettingsManager.locale) {
            Locale.JP -> jpAdVideoView
            else      -> adVideoView
        }

        closeButton = when (LorveraSettingsManager.locale) {
            Locale.JP -> CloseButton(jpCloseButtonView as ViewGroup)
            else      -> CloseButton(closeButtonView as ViewGroup)
        }
        closeButton.hide()

        (videoView as RelativeLayout).layoutParams.height = 1
    }

    /* Public functions */

    override fun destroy() {
        // The countdown timer is cancelled before the video view is destroyed.
        closeButton.stopCloseCountdown()
        videoView.destroy()
    }

    // The video view is cast to RelativeLayout to reach its layout params, so the cast fails if
    // AdVideoView is not one.
    override fun showWithSize(width: Int, height: Int) {
        val layoutParams = (videoView as RelativeLayout).layoutParams
        layoutParams.height = height
        layoutParams.width = width
        (videoView as RelativeLayout).layoutParams = layoutParams

        closeButton.show()
    }

}
