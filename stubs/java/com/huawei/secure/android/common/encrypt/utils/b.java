/* A stand-in for the Huawei HMS secure-library log helper b (its obfuscated name, as ForumHelper.kt calls it) (not served by any registry): no HMS service here, so it writes to the Android log. */
package com.huawei.secure.android.common.encrypt.utils;

import android.util.Log;

public final class b {
    private b() {}

    public static void f(String tag, String message) { Log.e(tag, message); }
}
