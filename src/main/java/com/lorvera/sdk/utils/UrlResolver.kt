package com.lorvera.sdk.utils

import com.lorvera.sdk.network.NetworkManager
import retrofit2.Response

// Follows HTTP redirects of a URL and reports the final URL
class UrlResolver private constructor(private val originUrl: String, private val callback: (String) -> Unit) {

    /**
     * Counts redirects across the whole chain; each public resolve call creates a new instance, so
     * it starts at 0.
     */
    var redirectCount = 0

    private fun resolve(url: String) {
        // After 10 followed redirects, the callback gets an empty string rather than the last URL.
        if (redirectCount >= MAX_REDIRECT_COUNT) {
            errorLog("Redirect action reaches limit of $MAX_REDIRECT_COUNT.", FunctionTag.NETWORK)
            callback("")
            return
        }

        // Only request HTTP(S) URLs; any other url is returned as it is
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            debugLog("Url $url not an HTTP request, origin: $originUrl.", FunctionTag.NETWORK)
            callback(url)
        } else {
            // Result for requesting the HTTP URL.
            NetworkManager.getResolveUrlRequestCaller(url).exec {
                // Any status outside 300..399, including 4xx and 5xx, is treated as final.
                if (it is Response<*>) {
                    val code = it.code()
                    // Redirection, resolve the Location header recursively
                    if (code in 300..399) { // Redirection
                        // Location is used as given; a relative value fails the http check and is
                        // returned unresolved.
                        val location = it.headers()["Location"]
                        if (location.isNullOrBlank()) {
                            errorLog("Invalid redirection from $url, status ${it.code()}, origin: $originUrl.", FunctionTag.NETWORK)
                            // A redirect without a Location reports the redirecting URL itself.
                            callback(url)
                        } else {
                            ++redirectCount
                            resolve(location)
                        }
                    } else { // Not a redirection, this is the final url
                        debugLog("Final url $url, origin: $originUrl.", FunctionTag.NETWORK)
                        callback(url)
                    }
                } else {
                    // Each branch ends either in one callback call or in one further resolve.
                    errorLog("No response from $url, origin: $originUrl.", FunctionTag.NETWORK)
                    callback(url)
                }
            }
        }
    }

    companion object {
        const val MAX_REDIRECT_COUNT = 10
        fun resolve(url: String, callback: (String) -> Unit) {
            UrlResolver(url, callback).resolve(url)
        }
    }

}
