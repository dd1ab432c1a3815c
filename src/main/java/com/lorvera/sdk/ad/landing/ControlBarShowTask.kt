package com.lorvera.sdk.ad.landing

import android.view.View
import android.widget.LinearLayout
import com.lorvera.sdk.R

// Fades the control bar of the given activity back in
class ControlBarShowTask(private val activity: LandingVideoPlayerActivity) : Runnable {

  /**
   * Must run on the UI thread. The bar is made VISIBLE before this fade-in starts.
   */
  override fun run() {
    activity.findViewById<LinearLayout>(R.id.landingVideoControlBar)
      .apply { visibility = View.VISIBLE }
      .startAnimation(activity.controlBarFadeIn)
  }

}
