/*
 * Lets a component accept a main color and an accent color, each given as a packed color int.
 */
package com.garrobex.mobile.sdk.controls;

import androidx.annotation.ColorInt;

import com.garrobex.mobile.sdk.annotations.PublicApi;

@PublicApi
public interface Themed {

    void setMainColor(@ColorInt int color);

    void setAccentColor(@ColorInt int color);
}
