/*
 * Contract for loading an image from a possibly null URL into an ImageView, and for stopping a
 * load started for a view.
 */
package com.garrobex.mobile.sdk.controls;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PublicApi;

@PublicApi
public interface ImageLoader {

    void load(@Nullable String url, @NonNull ImageView into);

    void cancelLoad(@NonNull ImageView imageView);
}
