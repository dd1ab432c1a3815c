/*
 * Logs elapsed-time checkpoints: each lap reports the time since the previous lap and the time
 * since the first lap after the last reset.
 */
package soldelia.forum.util;

import android.content.Context;

public class StopWatchLog {
    public long _CheckPointStartTime = -1;
    public long _LastCheckPointTime = -1;

    public StopWatchLog(Context ctx) {
        reset();
    }

    public static StopWatchLog newInstance(Context context) {
        return new StopWatchLog(context);
    }

    public void lap(String message) {
        final long currentMillis = System.currentTimeMillis();
        // The first lap after construction or reset starts the clock, so it reports 0 ms used and
        // 0.000 sec total.
        if (_CheckPointStartTime == -1) {
            _CheckPointStartTime = currentMillis;
            _LastCheckPointTime = currentMillis;
        }

        final long totalDiffMillis = (currentMillis - _CheckPointStartTime);
        final long lastDiffMillis = (currentMillis - _LastCheckPointTime);

        _LastCheckPointTime = currentMillis;

        final String secondStr = String.format("%s", totalDiffMillis/1000);
        // Milliseconds are zero-padded to three digits, so a total of 2005 ms prints as 2.005
        // rather than 2.5.
        final String millisStr = String.format("%03d", totalDiffMillis%1000);
        final String diffTimeStr = String.format("%s.%s", secondStr, millisStr);

        TUtil.logError("StopWatchLog", String.format(">>>>> lap [%s] -> [used: %s ms][total: %s sec]", message, lastDiffMillis, diffTimeStr));
    }

    public void reset() {
        _CheckPointStartTime = -1;
        _LastCheckPointTime = -1;
        TUtil.logError("StopWatchLog", "-----------------------------------");
    }
}
