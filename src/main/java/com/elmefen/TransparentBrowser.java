/*
 * Both constructors defer to ClassicBrowser, then clear the backgrounds of the webview and of the
 * dialog window. Only the page's own painted pixels then cover the app.
 */
package com.elmefen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * The overlay ad's browser: a ClassicBrowser whose page shows over the app, with no background.
 */
public class TransparentBrowser extends ClassicBrowser {

    public TransparentBrowser(Context context, Commons.Language lang, CommonXMLHandler.AdRoot adItem,
                              AdControl.OnDialogCreateListener listener) {
        super(context, lang, adItem, listener);
        makeTransparent();
    }

    public TransparentBrowser(Context context, Commons.Language lang, CommonXMLHandler.AdRoot adItem,
                              View.OnClickListener adListener, AdControl.OnDialogCreateListener listener) {
        super(context, lang, adItem, adListener, listener);
        makeTransparent();
    }

    private void makeTransparent() {
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Clearing the WebView alone is not enough, because the dialog window paints its own
        // background behind it. getWindow is checked because it can return null.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
