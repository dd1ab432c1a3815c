/*
 * Wraps the close button view group and runs an optional countdown during which its clicks are
 * swallowed. setCountDown shows the number in place of the indicator, then startCountDown ticks
 * once per second on a Timer thread and applies each change on the UI thread. When the count
 * reaches zero the indicator returns and the timer is cancelled. isCountingDown is the check used
 * by the click wrapper and by the activity's back handling.
 */
package com.lorvera.sdk.ad.content

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvera.sdk.R
import java.util.Timer
import java.util.TimerTask

/**
 * Class to handle the behavior of the close button.
 *
 */
internal class CloseButton(private val closeButton: ViewGroup) {

    /**
     * Null when no countdown runs; startCountDown checks it so a second call does not start a
     * second timer.
     */
    private var timer: Timer? = null
    private val indicatorView: View = closeButton.findViewById<View>(R.id.closeIndicatorView)
    private val countdownText: TextView = closeButton.findViewById<TextView>(R.id.closeCountdownTextView)
    /**
     * Seconds left before closing is allowed; 0 or less means the button can close.
     */
    private var remainingSeconds = 0

    /* Public functions */

    fun hide() {
        closeButton.visibility = View.GONE
    }

    fun isCountingDown(): Boolean {
        return remainingSeconds > 0
    }

    fun setCountDown(countdown: Int) {
        remainingSeconds = countdown

        indicatorView.visibility = View.GONE
        countdownText.visibility = View.VISIBLE
        countdownText.text = remainingSeconds.toString()
    }

    fun setOnClickListener(onClickListener: () -> Unit) {
        closeButton.setOnClickListener {
            if (!isCountingDown()) {
                onClickListener()
            }
        }
    }

    fun show() {
        closeButton.visibility = View.VISIBLE
    }

    fun startCountDown(activity: Activity) {
        // Needs a positive value from setCountDown first, otherwise nothing is scheduled.
        if (remainingSeconds > 0 && timer == null) {
            timer = Timer().apply {
                schedule(object : TimerTask() {

                    override fun run() {
                        // Decremented on the Timer thread before the UI update; the first tick
                        // comes after 1 s, so a countdown of 3 shows 3, 2, 1, then the indicator
                        // at about 3 s.
                        remainingSeconds--
                        activity.runOnUiThread {
                            when {
                                remainingSeconds <= 0 -> {
                                    countdownText.visibility = View.GONE
                                    indicatorView.visibility = View.VISIBLE
                                    stopCloseCountdown()
                                }
                                else                  -> {
                                    countdownText.text = remainingSeconds.toString()
                                }
                            }
                        }
                    }

                }, 1000, 1000)
            }
        }
    }

    /**
     * Also called from the content classes' destroy methods so the timer stops once the view is
     * torn down.
     */
    fun stopCloseCountdown() {
        timer?.cancel()
        timer = null
    }

}
