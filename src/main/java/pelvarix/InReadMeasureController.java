/*
 * Measures a natively drawn ad using the verification creatives it was given. prepare asks the
 * helper for a native session once. start runs prepare and then starts the session. attachView,
 * setAdView and setObstructViews all hand straight to the base controller's registration.
 */
package pelvarix;

import android.content.Context;
import android.view.View;

import com.evrerio.pojo.VponObstructView;

import java.util.List;

/**
 * Measurement of a natively drawn ad (native ad, in-read video) with the verification scripts the
 * ad server sent.
 */
public class InReadMeasureController extends AbsOmController {
    public final List<Creative> creatives;

    public InReadMeasureController(Context context, List<Creative> creatives) {
        this(context, creatives, false);
    }

    public InReadMeasureController(Context context, List<Creative> creatives, boolean isVideo) {
        super(context, isVideo);
        this.creatives = creatives;
    }

    @Override
    public void prepare() {
        // Does nothing once a session exists, after the controller has finished, or when no
        // creatives were given.
        if (adSession == null && !finished && creatives != null) {
            helper.createNativeSession(creatives, isVideo);
        }
    }

    @Override
    public void start() {
        // start calls prepare first, so callers need not call prepare separately.
        prepare();
        startSession();
    }

    @Override
    public void notifyLoaded() {
        AdLogger.debug("InReadMeasureController", "loaded, session : " + (adSession != null));
    }

    @Override
    public boolean isViewAttached() {
        return viewRegistered;
    }

    @Override
    public void attachView(View view) {
        registerAdView(view);
    }

    @Override
    public void setAdView(View view) {
        registerAdView(view);
    }

    @Override
    public void setObstructViews(List<VponObstructView> obstructs) {
        setObstructions(obstructs);
    }
}
