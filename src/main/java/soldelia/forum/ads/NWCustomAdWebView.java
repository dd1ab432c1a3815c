/*
 * WebView that only carries an NWAdListener, stored and read back through its setter and getter.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.webkit.WebView;

public class NWCustomAdWebView extends WebView {
    public NWAdListener nwAdListener;

    public NWCustomAdWebView(Context context) {
        super(context);
    }

    public void setNwAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    public NWAdListener getNwAdListener() {
        return nwAdListener;
    }
}
