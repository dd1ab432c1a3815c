/*
 * Shared constants: the version values come from the build's BuildConfig, and the key and prefix
 * strings are used by preference and image code.
 */
package soldelia.forum.util;

import soldelia.forum.app.BuildConfig;

/**
 * Constants shared by the app's screens.
 */
public interface IConstant {

    String APP_VERSION = BuildConfig.VERSION_NAME;
    int APP_BUILD_CODE = BuildConfig.VERSION_CODE;

    /** WXManager's key for "the attachment share to WeChat was killed", beside its own WXSHARE... keys. */
    String WXSHAREPREFERENCEISATTACHMENTKILLKEY = "isAttachmentKill".toUpperCase();

    /** The preference that SettingManager writes the thread list's subject text size under. */
    String THREAD_LIST_TEXTVIEW_TEXT_SIZE_KEY = PrefConstant.PREF_TEXT_SIZE_THREAD_LIST_SUBJECT;

    /** Upper-cased scheme prefix of images that stand on the server (http and https), which the editors don't draw on. */
    String SELLCARSERVERIMAGEPREFIX = "HTTP";
}
