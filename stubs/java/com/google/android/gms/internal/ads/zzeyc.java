/* A stand-in for an obfuscated internal class of the Google Mobile Ads SDK (com.google.android.gms.internal.ads.zzeyc, as unnamed/ForumHelper.kt calls it), which no served version has: it hands back what it is given. */
package com.google.android.gms.internal.ads;

public final class zzeyc {
    private zzeyc() {}

    public static <T> T zzb(T value) { return value; }
}
