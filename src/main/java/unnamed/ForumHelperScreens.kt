// The functions of ForumHelper that reach the app's ad manager and screens. They join the same
// ForumHelper class as ForumHelper.kt, so this file compiles on its own once those classes do,
// and the rest of ForumHelper does not wait for them.
@file:JvmName("ForumHelper")
@file:JvmMultifileClass

package unnamed

import android.util.Log
import android.widget.LinearLayout

import de.greenrobot.event.EventBus

import soldelia.forum.ads.NWAdManager
import soldelia.forum.app.MenuFragment
import soldelia.forum.app.PostListFragment

/**
 * The ad layout is handed back to NWAdManager first, and the error log comes after. Message and
 * number are concatenated, so a null shows as the text null; for example, "load failed " and 3
 * give "load failed 3".
 */
inline fun recycleAdViewAndLogError(layout: LinearLayout, message: String?, integer: Int?, tag: String?) {
    NWAdManager.recycleAdView(layout)
    Log.e(tag, message + integer)
}

/**
 * Posts a fresh MenuUpdateMsg on the bus passed in, not on the default one, so the caller picks
 * the bus.
 */
inline fun postMenuUpdate(bus: EventBus) {
    bus.post(MenuFragment.MenuUpdateMsg())
}

/**
 * Requires the fragment's navigation and its forum to be present; only the fid itself may come
 * back null.
 */
inline fun getForumFid(fragment: PostListFragment): String? {
    return fragment.getNavigation().getForum().getFid()
}
