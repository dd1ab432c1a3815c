/* A stand-in for the Huawei HMS push RemoteMessage (not served by any registry): no HMS service here, so it is a plain holder of a message's parts. */
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    /** The message's parts under the keys "data", "from" and "collapse_key". */
    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

    public String getData() { return bundle.getString("data"); }

    public String getFrom() { return bundle.getString("from"); }

    public String getCollapseKey() { return bundle.getString("collapse_key"); }
}
