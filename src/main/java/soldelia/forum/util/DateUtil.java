/*
 * Returns the wall-clock time in milliseconds since the epoch.
 */
package soldelia.forum.util;

/**
 * Time helpers.
 */
public class DateUtil {

    public static long getCurrentTimestampInMS() {
        return System.currentTimeMillis();
    }
}
