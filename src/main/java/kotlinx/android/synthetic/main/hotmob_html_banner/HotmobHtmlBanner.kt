// Views of res/layout/lorvera_html_banner.xml, looked up by id: what the Kotlin Android Extensions plugin generated
// for "import kotlinx.android.synthetic.main.hotmob_html_banner.*" (no such plugin runs in this build).
@file:Suppress("unused")
package kotlinx.android.synthetic.main.hotmob_html_banner

import android.view.View
import android.widget.RelativeLayout
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView

val View.HTMLWebView: AdWebView get() = findViewById(R.id.HTMLWebView)
val View.closeButtonView: RelativeLayout get() = findViewById(R.id.closeButtonView)
