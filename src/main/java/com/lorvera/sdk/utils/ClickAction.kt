/*
 * Classifies a clicked ad URL by its prefix or suffix and carries out the matching action. The
 * action opens the in-app browser or the video player, or fires a view or send-to intent,
 * sometimes after a confirmation dialog. resolve walks the constants in declaration order and
 * returns the first one whose match accepts the URL; match stores the raw URL on that constant
 * through storeIf. perform then reads url, whose overriding getters strip or rewrite the prefix.
 * Each constant is a single shared instance, so perform must run before another match on the same
 * constant replaces its stored URL.
 */
package com.lorvera.sdk.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.landing.InAppBrowserActivity
import com.lorvera.sdk.ad.landing.LandingVideoPlayerActivity
import com.lorvera.sdk.model.LorveraAdMessage
import com.lorvera.sdk.model.isNullOrBlank

internal enum class ClickAction {
    IN_APP_BROWSER {
        // Both the "://" and "//" spellings are accepted, and the getter below strips either one.
        override fun match(url: String) = storeIf(url, url.startsWith("http://iab://") || url.startsWith("http://iab//"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            with(Intent(context, InAppBrowserActivity::class.java)) {
                putExtra("IN_APP_LANDING_URL", url)
                context.startActivity(this)
            }

            // overridePendingTransition exists only on Activity, so any other Context starts the
            // browser with the default animation.
            if (context is Activity)
                context.overridePendingTransition(R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
        }

        override var url: String
            get() = super.url.removePrefix("http://iab://").removePrefix("http://iab//")
            set(value) {
                super.url = value
            }
    },

    PLAY_STORE {
        override fun match(url: String) = storeIf(url, url.startsWith("market:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val runnable = { context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }) }
            // A dialog is shown only when adMessage.isNullOrBlank() is false, and the intent
            // starts only if the user presses the positive button; otherwise the intent starts at
            // once.
            if (!adMessage.isNullOrBlank()) showDialogForLanding(context, adMessage) { _, _ -> runnable() }
            else runnable()
        }
    },

    DIAL_OR_SMS {
        override fun match(url: String) = storeIf(url, url.startsWith("tel:") || url.startsWith("sms:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val runnable = { context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }) }
            if (!adMessage.isNullOrBlank()) showDialogForLanding(context, adMessage) { _, _ -> runnable() }
            else runnable()
        }

        override var url: String
            get() = super.url.replace("//", "")
            set(value) {
                super.url = value
            }
    },

    EMAIL {
        override fun match(url: String) = storeIf(url, url.startsWith("email:") || url.startsWith("mailto:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val runnable = { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url))) }

            if (!adMessage.isNullOrBlank()) showDialogForLanding(context, adMessage) { _, _ -> runnable() }
            else runnable()
        }

        override var url: String
            get()  = super.url.replace("//", "").replace("email:", "mailto:")
            set(value) {
                super.url = value
            }
    },

    DEEP_LINK {
        override fun match(url: String) = storeIf(url, url.startsWith("http://internal://") || url.startsWith("http://internal//"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            // Deep links are handled by the caller through url, so this only logs.
            errorLog(this, "DEEP_LINK.perform() is not expected to be called.")
        }

        override var url: String
            get() = super.url.removePrefix("http://internal://").removePrefix("http://internal//")
            set(value) {
                super.url = value
            }
    },

    EXTERNAL_LEGACY {
        // A URL ending in "#.mp4" is claimed here, before VIDEO is tried, and is opened as an
        // external view intent instead of in the in-app player.
        override fun match(url: String) = storeIf(url, url.let {
            it.startsWith("http://external://") ||
                    it.startsWith("http://external//") ||
                    it.endsWith("#.mp4")
        })

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val runnable = { context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }) }
            if (!adMessage.isNullOrBlank()) showDialogForLanding(context, adMessage) { _, _ -> runnable() }
            else runnable()
        }

        override var url: String
            get() = super.url.removePrefix("http://external://").removePrefix("http://external//")
            set(value) {
                super.url = value
            }
    },

    VIDEO {
        // The URL is passed unchanged to the player activity, because this constant keeps the base
        // getter.
        override fun match(url: String) = storeIf(url, url.endsWith(".mp4") || url.endsWith(".3gp"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            with(Intent(context, LandingVideoPlayerActivity::class.java)) {
                putExtra("LANDING_VIDEO_URL", url)
                context.startActivity(this)
            }

            if (context is Activity)
                context.overridePendingTransition(R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
        }
    },

    NORMAL_HTTP {
        override fun match(url: String) = storeIf(url, url.startsWith("https://") || url.startsWith("http://"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val runnable = { context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }) }
            if (!adMessage.isNullOrBlank()) showDialogForLanding(context, adMessage) { _, _ -> runnable() }
            else runnable()
        }
    },

    MRAID_ACTION {
        override fun match(url: String) = storeIf(url, url.startsWith("mraid://") || url.startsWith("mraid:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "MRAID action should not perform by itself.")
        }

        override var url: String
            get() = super.url.removePrefix("mraid://").removePrefix("mraid:")
            set(value) {
                super.url = value
            }
    },

    LORVERA_ACTION {
        override fun match(url: String) = storeIf(url, url.startsWith("lorvera://") || url.startsWith("lorvera:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "Lorvera action should not perform by itself.")
        }

        override var url: String
            get() = super.url.removePrefix("lorvera://").removePrefix("lorvera:")
            set(value) {
                super.url = value
            }
    },

    UNIDENTIFIED {
        // UNIDENTIFIED accepts anything but never calls storeIf, so its url stays whatever was
        // last assigned.
        override fun match(url: String): Boolean {
            return true
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "Nothing is performed by an unidentified click action.")
        }
    };

    /**
     * Store the url if it is valid for this click action.
     *
     * @param url
     * @param valid
     * @return Whether the url was stored
     */
    fun storeIf(url: String, valid: Boolean): Boolean {
        // The assignment goes through the constant's overriding setter into the base backing
        // field. A failed match leaves the previously stored URL in place.
        return when {
            valid -> {
                this@ClickAction.url = url
                true
            }

            else -> false
        }
    }

    fun showDialogForLanding(
            context: Context,
            adMessage: LorveraAdMessage?,
            confirmListener: (DialogInterface, Int) -> Unit
    ) {
        // adMessage supplies the message and both button labels; the negative button has no
        // listener, so it only dismisses the dialog.
        AlertDialog.Builder(context).apply {
            setMessage(adMessage?.content)
            setPositiveButton(adMessage?.confirm, confirmListener)
            setNegativeButton(adMessage?.cancel, null)
            create().show()
        }
    }

    /**
     * Match a url and store it if the url is valid for the click action.
     *
     * @param url The URL will be clicked
     */
    abstract fun match(url: String): Boolean

    /**
     * Perform the click action, asking for confirmation first if a message is given.
     *
     * @param context The Context
     * @param adMessage The string set
     */
    abstract fun perform(context: Context, adMessage: LorveraAdMessage?)

    /**
     * Holds the raw URL from the last successful match; overriding getters derive the usable form
     * from it on each read.
     */
    open var url = ""

    companion object {
        fun resolve(url: String?): ClickAction {
            url?.let {
                // A null url skips the loop and yields UNIDENTIFIED without storing anything.
                for (action in values()) {
                    if (action.match(url)) return action
                }
            }

            return UNIDENTIFIED
        }
    }
}
