package com.lorvera.sdk.ad.landing

import android.widget.LinearLayout
import com.lorvera.sdk.R

// Fades the control bar of the given activity back in
class ControlBarShowTask(private val activity: LandingVideoPlayerActivity) : Runnable {

  /**
   * Must run on the UI thread. The bar becomes VISIBLE only when this fade-in ends.
   */
  override fun run() {
    activity.findViewById<LinearLayout>(R.id.landingVideoControlBar)
      .startAnimation(activity.controlBarFadeIn)
  }

}
