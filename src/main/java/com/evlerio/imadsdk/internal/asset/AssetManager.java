/*
 * Fetches ad creatives over HTTP, with one timeout for connecting and one for reading. Images are
 * downloaded and decoded on a pool of three threads and returned as Futures. Files are fetched on
 * the caller's thread into cacheDir, written to a .part file and renamed only when complete. Both
 * paths go through open, which rejects any answer but 200.
 */
package com.evlerio.imadsdk.internal.asset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads the creatives of an ad: images decoded in the background, files (videos) kept in the
 * SDK's cache directory under a name made from their URL.
 */
public class AssetManager {

    public File cacheDir;
    public int timeoutMs;
    public ExecutorService executor = Executors.newFixedThreadPool(3);

    public AssetManager(File cacheDir, int timeoutMs) {
        this.cacheDir = cacheDir;
        this.timeoutMs = timeoutMs;
    }

    public Future<Bitmap> loadImage(final String url) {
        return executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // A failed request or a non-image body ends the Future with that exception; get()
                // rethrows it wrapped in ExecutionException.
                HttpURLConnection connection = open(url);
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) throw new IOException("Not an image: " + url);
                    return bitmap;
                } finally {
                    connection.disconnect();
                }
            }
        });
    }

    /** Blocks until the file is in the cache; a file cached before is not fetched again. */
    public File cacheFile(String url) throws IOException {
        // Named by the URL's hash in hex and its length: a 40-character URL hashing to 0x1a2b is
        // cached as "1a2b_40".
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        // An empty file counts as absent and is fetched again.
        if (file.exists() && file.length() > 0) return file;
        cacheDir.mkdirs();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = open(url);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
        // Reached only when the copy finished without error, so an interrupted download never
        // appears under the final name.
        if (!part.renameTo(file)) throw new IOException("Cannot cache " + url);
        return file;
    }

    HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // getResponseCode sends the request, so this connects at once; a non-200 connection is
        // closed here, and callers close only successful ones.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Answer " + code + " for " + url);
        }
        return connection;
    }
}
