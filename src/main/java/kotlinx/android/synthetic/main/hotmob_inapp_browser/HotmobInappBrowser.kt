// Views of res/layout/lorvera_inapp_browser.xml, looked up by id: what the Kotlin Android Extensions plugin generated
// for "import kotlinx.android.synthetic.main.hotmob_inapp_browser.*" (no such plugin runs in this build).
// A view missing from the layout throws, as the plugin's properties did.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.hotmob_inapp_browser

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView

/**
 * Each read runs findViewById on the activity again and caches nothing, so it must come after
 * setContentView with this layout; read before that, it throws.
 */
val Activity.inappWebView: AdWebView get() = findViewById<AdWebView>(R.id.inappWebView)!!
val Activity.inappBackwardButton: TextView get() = findViewById<TextView>(R.id.inappBackwardButton)!!
val Activity.inappForwardButton: TextView get() = findViewById<TextView>(R.id.inappForwardButton)!!
val Activity.inappShareButton: TextView get() = findViewById<TextView>(R.id.inappShareButton)!!
val Activity.inappCloseButton: TextView get() = findViewById<TextView>(R.id.inappCloseButton)!!
val Activity.inappProgressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.inappProgressBar)!!
