// Views of res/layout/lorvera_inapp_browser.xml, looked up by id: what the Kotlin Android Extensions plugin generated
// for "import kotlinx.android.synthetic.main.hotmob_inapp_browser.*" (no such plugin runs in this build).
@file:Suppress("unused")
package kotlinx.android.synthetic.main.hotmob_inapp_browser

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView

val Activity.inappWebView: AdWebView get() = findViewById(R.id.inappWebView)
val Activity.inappBackwardButton: TextView get() = findViewById(R.id.inappBackwardButton)
val Activity.inappForwardButton: TextView get() = findViewById(R.id.inappForwardButton)
val Activity.inappShareButton: TextView get() = findViewById(R.id.inappShareButton)
val Activity.inappCloseButton: TextView get() = findViewById(R.id.inappCloseButton)
val Activity.inappProgressBar: ProgressBar get() = findViewById(R.id.inappProgressBar)
