/*
 * Keeps splash ad images as files named after their url. fileFor maps a url to its file and
 * creates the directory on every call. getCachedImageUri returns a file uri only when that file
 * holds data. save writes the bytes and reports success.
 */
package pelvarix;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Splash images on disk, one file per image url under <filesDir>/vpon_splash_img.
 */
public class ImageCacheReader {
    /**
     * Held weakly so the cache does not keep the context alive.
     */
    public WeakReference<Context> contextRef;

    public ImageCacheReader(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public final File fileFor(String url) {
        File dir = FileUtils.createDirectory(contextRef.get().getFilesDir() + File.separator + "vpon_splash_img");
        // The file name is the url's hash code in hex, then an underscore, then the url's length.
        // For example, a 20-character url gives a name ending in "_20".
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * The cached image of url, or null when it isn't on disk.
     */
    public Uri getCachedImageUri(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File file = fileFor(url);
        // An empty file counts as not cached, the same as a missing one.
        return file.exists() && file.length() > 0 ? Uri.fromFile(file) : null;
    }

    public boolean save(String url, byte[] image) {
        // FileOutputStream truncates an existing file, so saving the same url again replaces the
        // image. An IOException is logged and returns false.
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(image);
            return true;
        } catch (IOException e) {
            AdLogger.error("ImageCacheReader", "[splash-cache] image not saved", e);
            return false;
        }
    }
}
