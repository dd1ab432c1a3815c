/* A stand-in for the Huawei HMS ads Image (not served by any registry): no HMS service here, so it is never made, as no ad comes. */
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class Image {
    public abstract Uri getUri();

    public abstract Drawable getDrawable();
}
