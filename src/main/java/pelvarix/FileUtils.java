/*
 * Creates a directory tree on demand. When creation fails it logs instead of throwing, so callers
 * still get the File and any failure shows up when they use it.
 */
package pelvarix;

import java.io.File;

public final class FileUtils {

    /**
     * Creates the directory and its parents when missing; returns it either way.
     */
    public static File createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            AdLogger.error("FileUtils", "cannot create " + path);
        }
        return dir;
    }
}
