/*
 * Initialises the Criteo SDK with the given ad-unit list plus every DFP ad-unit group that
 * CriteoHelper reports, then marks the init as done in CriteoHelper. If gathering the groups
 * fails, the error is logged and init still goes ahead with whatever units the list already holds.
 * A CriteoInitException leaves the done flag unset.
 */
package unnamed;

import android.app.Application;

import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoInitException;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.util.CriteoHelper;
import soldelia.forum.util.TUtil;

public final class CriteoInitTask implements Runnable {
    public final Application application;
    /**
     * The list passed in by the caller is appended to in place by run.
     */
    public final List adUnits;

    public CriteoInitTask(final Application application, final List adUnits) {
        this.application = application;
        this.adUnits = adUnits;
    }

    @Override
    public final void run() {
        if (this.application != null && this.application.getApplicationContext() != null && this.adUnits != null) {
            try {
                this.application.getApplicationContext();
                final List allAdUnitGroupsAsDfp = CriteoHelper.getAllAdUnitGroupsAsDfp();
                // The cast expects an ArrayList. Any exception here, including a failed cast, is
                // caught below and skips only the append.
                if (!((ArrayList)allAdUnitGroupsAsDfp).isEmpty()) {
                    this.adUnits.addAll(allAdUnitGroupsAsDfp);
                }
            }
            catch (Exception ex) {
                TUtil.printException(ex);
            }
            try {
                new Criteo.Builder(this.application, "CRITEO_PUBLISHER_ID").adUnits(this.adUnits).debugLogsEnabled(TUtil.isDebugging()).init();
                CriteoHelper.setIsInitDone(true);
            }
            catch (CriteoInitException ex2) {
                TUtil.printException(ex2);
            }
            // This is logged whether or not init succeeded, and the size includes any groups
            // appended above.
            TUtil.log("CriteoHelper", String.format("CriteoHelper init: %s, pre-set adUnit size: %s", CriteoHelper.isIsInitDone(), this.adUnits.size()));
        }
    }
}
