/*
 * Bundles a banner's width and ad data with two listeners, so they can ride in a single Intent
 * extra.
 */
package com.elmefen;

import android.view.View;

import java.io.Serializable;

/**
 * What AdActivityHolder reads from its "PMAdObj" extra to show a banner browser.
 */
public class SerializableObj implements Serializable {
    private final int customWidth;
    private final CommonXMLHandler.AdRoot adItem;
    /**
     * The listeners are transient, so only customWidth and adItem survive serialization. After the
     * object is serialized and read back, both listener getters return null. Writing it succeeds
     * only if adItem's class is itself Serializable.
     */
    private final transient AdControl.OnDialogCreateListener onDialogCreateListener;
    private final transient View.OnClickListener sharedOnClickListener;

    public SerializableObj(int customWidth, CommonXMLHandler.AdRoot adItem,
                           AdControl.OnDialogCreateListener onDialogCreateListener,
                           View.OnClickListener sharedOnClickListener) {
        this.customWidth = customWidth;
        this.adItem = adItem;
        this.onDialogCreateListener = onDialogCreateListener;
        this.sharedOnClickListener = sharedOnClickListener;
    }

    public int getCustomWidth() { return customWidth; }

    public CommonXMLHandler.AdRoot getAdItem() { return adItem; }

    public AdControl.OnDialogCreateListener getOnDialogCreateListener() { return onDialogCreateListener; }

    public View.OnClickListener getSharedOnClickListener() { return sharedOnClickListener; }
}
