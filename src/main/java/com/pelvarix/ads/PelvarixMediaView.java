/*
 * Adds nothing to the parent media view; it only passes the context on.
 */
package com.pelvarix.ads;

import android.content.Context;

import com.evrerio.ads.VponMediaView;

/**
 * The media view under the mediation adapter's name.
 */
public class PelvarixMediaView extends VponMediaView {
    public PelvarixMediaView(Context context) {
        super(context);
    }
}
