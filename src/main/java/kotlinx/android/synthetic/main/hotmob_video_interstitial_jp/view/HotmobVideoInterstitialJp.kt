// Views of res/layout/lorvera_video_interstitial_jp.xml, looked up by id: what the Kotlin Android Extensions plugin generated
// for "import kotlinx.android.synthetic.main.hotmob_video_interstitial_jp.view.*" (no such plugin runs in this build).
// A view missing from the layout throws, as the plugin's properties did.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.hotmob_video_interstitial_jp.view

import android.view.View
import android.widget.RelativeLayout
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView

/**
 * Every read repeats the id lookup under the receiver view; the receiver must contain the inflated
 * Japanese interstitial layout, or the non-null assertion throws.
 */
val View.jpVideoView: AdVideoView get() = findViewById<AdVideoView>(R.id.jpVideoView)!!
val View.jpHTMLWebView: AdWebView get() = findViewById<AdWebView>(R.id.jpHTMLWebView)!!
val View.jpCloseButtonView: RelativeLayout get() = findViewById<RelativeLayout>(R.id.jpCloseButtonView)!!
