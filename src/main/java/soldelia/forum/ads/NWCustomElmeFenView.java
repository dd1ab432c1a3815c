/*
 * AdControl subclass that keeps the OnPMAdListener it is given, registering it through
 * setOnPMAdListener and returning it from getAdListener.
 */
package soldelia.forum.ads;

import android.content.Context;

import com.elmefen.AdControl;

public class NWCustomElmeFenView extends AdControl {
    public OnPMAdListener adListener;

    public NWCustomElmeFenView(Context context) {
        super(context);
    }

    public void setAdListener(OnPMAdListener listener) {
        this.adListener = listener;
        setOnPMAdListener(this.adListener);
    }

    public OnPMAdListener getAdListener() {
        return adListener;
    }
}
