/*
 * Displays the stored ad configuration as readable, searchable JSON. onCreate loads the wrapper
 * saved under "ADCONFIG-v2", serializes it with Gson and re-indents it with JSONObject. It then
 * HTML-escapes the text into a pre block inside HTML_TEMPLATE and loads that into the WebView. The
 * SearchView and the WebView's find listener share mAdConfigJson and mLastQuery: a submitted query
 * starts or advances a WebView search, and match counts come back through the listener. When no
 * wrapper is stored, nothing is loaded and no search handling is attached.
 */
package soldelia.forum.ads

import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import soldelia.forum.app.R
import soldelia.forum.dto.TAdConfigWrapper
import soldelia.forum.util.AppUtil
import soldelia.forum.util.GsonHelper
import soldelia.forum.util.TUtil
import org.json.JSONObject

class AdConfigViewerActivity : AppCompatActivity() {
    /**
     * Assigned only when a stored wrapper exists, and before the search listener that reads it is
     * attached.
     */
    lateinit var mAdConfigJson : String
    /**
     * Last submitted query, compared on each submit to choose between a fresh search and moving to
     * the next match.
     */
    var mLastQuery : String? = null

    /**
     * Has a single %s placeholder, which receives the escaped pre block; the viewport and pre-wrap
     * styles keep long lines wrapped inside the screen width.
     */
    internal val HTML_TEMPLATE = "<html>\n" +

            "<head>\n" +
            "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\">\n" +
            "<style> a, pre {word-wrap: break-word; white-space: pre-wrap;} pre {font-size: .8rem; margin: 0;} body {word-wrap: break-word;} </style>\n" +
            "</head>\n" +

            "<body>\n" +
            "%s\n" +
            "</body>\n" +
            "</html>"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ad_config_viewer)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.btn_cross)
        toolbar.setNavigationOnClickListener { finish() }


        val adConfigWrapper = AppUtil.getAppStorage(this, "ADCONFIG-v2",
                TAdConfigWrapper::class.java) as? TAdConfigWrapper

        if (adConfigWrapper != null) {
            val gson = GsonHelper.getGson()
            val json = gson.toJson(adConfigWrapper)
            mAdConfigJson = JSONObject(json).toString(2)

            // Shows a red notice and returns before the search and find listeners are attached.
            if (mAdConfigJson.isEmpty()) {
                findViewById<WebView>(R.id.wvContent)
                        .loadData("<font color='red'><h1>No ad config found!</h1></font>", "text/html", "utf-8")
                return
            }


            findViewById<SearchView>(R.id.searchview).apply {
                setIconified(false)
                setSubmitButtonEnabled(true)
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        if (query?.isNotEmpty() == true && mAdConfigJson.isNotEmpty()) {
                            var isNextMatch = false
                            // Submitting "id" twice runs findAllAsync on the first submit and
                            // findNext(true) on the second, moving forward to the next match.
                            if (query != mLastQuery) {
                                this@AdConfigViewerActivity.findViewById<WebView>(R.id.wvContent).findAllAsync(query)
                                isNextMatch = true
                            }

                            mLastQuery = query
                            if (!isNextMatch) {
                                this@AdConfigViewerActivity.findViewById<WebView>(R.id.wvContent).findNext(true)
                            }

                            // Hide keyboard from view
                            TUtil.closeKeyboard(this@AdConfigViewerActivity, this@AdConfigViewerActivity.findViewById<WebView>(R.id.wvContent))
                            return true
                        }
                        return false
                    }

                    // Returning true consumes typing, so a search only runs on submit.
                    override fun onQueryTextChange(newText: String?): Boolean {
                        return true
                    }
                })
            }

            // Escape the JSON so its content is shown as text, not parsed as markup
            val strContent = String.format(HTML_TEMPLATE, "<pre>\n" + TextUtils.htmlEncode(mAdConfigJson) + "\n</pre>")
            findViewById<WebView>(R.id.wvContent).run {
                setHorizontalScrollBarEnabled(false)
                settings.setUseWideViewPort(true)
                settings.setLoadWithOverviewMode(true)
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
                setFindListener(object: WebView.FindListener {
                    override fun onFindResultReceived(activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean) {
                        if (numberOfMatches > 0) {
                            this@AdConfigViewerActivity.findViewById<TextView>(R.id.tvFindMatches).apply {
                                // activeMatchOrdinal is zero-based, so the first of 5 matches
                                // shows "1/5".
                                text = String.format("%d/%d", activeMatchOrdinal + 1, numberOfMatches)
                            }
                        } else {
                            this@AdConfigViewerActivity.findViewById<TextView>(R.id.tvFindMatches).apply {
                                text = "No matches"
                            }
                        }
                    }

                })
                // The asset base URL lets relative references in the page resolve against the
                // app's bundled assets.
                loadDataWithBaseURL("file:///android_asset/", strContent, "text/html", "utf-8", null)
            }
        }
    }

    /**
     * Runs after onCreate has expanded the search view, so it clears any focus the view gained
     * during setup.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<SearchView>(R.id.searchview).clearFocus()
    }
}
