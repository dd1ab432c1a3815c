/* A compile-time stand-in for an obfuscated internal of the Google Mobile Ads SDK (com.google.android.gms.internal.ads.zzbkh.zzC and zzc, as unnamed/ForumHelper.kt calls them), which no published version provides. The served play-services-ads 19.0.1 has another class of this name that its own code uses, so this file is only read by the Kotlin compiler (the pom's kotlin sourceDirs) and never compiled into the app: the served class stays. */
package com.google.android.gms.internal.ads;

public final class zzbkh {
    private zzbkh() {}

    public static zzbkh zzC(zzbkh request) { return request; }

    public zzbbl zzc() { return null; }
}
