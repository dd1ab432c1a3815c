// Views of res/layout/lorvera_video_banner_jp.xml, looked up by id: what the Kotlin Android Extensions plugin generated
// for "import kotlinx.android.synthetic.main.hotmob_video_banner_jp.*" (no such plugin runs in this build).
// A view missing from the layout throws, as the plugin's properties did.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.hotmob_video_banner_jp

import android.view.View
import android.widget.RelativeLayout
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.videoview.AdVideoView

/**
 * Each access repeats the id search under the receiver view and caches nothing; the receiver must
 * be the inflated Japanese banner layout or one of its parents.
 */
val View.jpAdVideoView: AdVideoView get() = findViewById<AdVideoView>(R.id.jpAdVideoView)!!
val View.jpCloseButtonView: RelativeLayout get() = findViewById<RelativeLayout>(R.id.jpCloseButtonView)!!
