// Views of res/layout/lorvera_html_banner.xml, looked up by id: what the Kotlin Android Extensions plugin generated
// for "import kotlinx.android.synthetic.main.hotmob_html_banner.*" (no such plugin runs in this build).
// A view missing from the layout throws, as the plugin's properties did.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.hotmob_html_banner

import android.view.View
import android.widget.RelativeLayout
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView

/**
 * Each read runs findViewById again on the receiver and its children, and nothing is cached
 * between reads.
 */
val View.HTMLWebView: AdWebView get() = findViewById<AdWebView>(R.id.HTMLWebView)!!
/**
 * The same lookup for the close button's container.
 */
val View.closeButtonView: RelativeLayout get() = findViewById<RelativeLayout>(R.id.closeButtonView)!!
