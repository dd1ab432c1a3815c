/*
 * All three operations feed one private copy loop that reads 8192-byte chunks, writes each one,
 * flushes and counts the bytes. The public methods close their streams with try-with-resources.
 * moveFile tries a rename before falling back to copy and delete.
 */
package com.litesuits.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * File copying: a url's content to a file, a file to a stream, and moving a file.
 */
public class FileUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER = 8192;

    /** Writes what the url gives into the file (its folders are made); an HTTP error status throws. */
    public static void copyURLToFile(URL source, File destination) throws IOException {
        URLConnection connection = source.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection instanceof HttpURLConnection) {
            // Only HTTP connections are checked, and other schemes skip this. A status of 400 or
            // more throws before the destination is created.
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + source);
        }
        File parent = destination.getParentFile();
        // The isDirectory check covers a folder that another thread made between exists and
        // mkdirs.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory())
            throw new IOException("Cannot create " + parent);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
        }
    }

    /** Copies the file into the stream and closes the stream; returns the bytes copied. */
    public static long copyFile(File input, OutputStream output) throws IOException {
        try (InputStream in = new FileInputStream(input); OutputStream out = output) {
            return copy(in, out);
        }
    }

    /** Moves the file, by renaming where it can, else by copying and deleting; the target must not exist. */
    public static void moveFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null || destFile == null) throw new NullPointerException("file is null");
        if (!srcFile.exists()) throw new IOException("Source '" + srcFile + "' does not exist");
        if (destFile.exists()) throw new IOException("Destination '" + destFile + "' already exists");
        // renameTo can fail, for example across file systems, so the copy path follows.
        if (srcFile.renameTo(destFile)) return;
        File parent = destFile.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(destFile)) {
            copy(in, out);
        }
        // If the source cannot be deleted, the copy is removed so only one file remains, and the
        // move fails.
        if (!srcFile.delete()) {
            destFile.delete();
            throw new IOException("Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER];
        long count = 0;
        int n;
        // read may return fewer bytes than the buffer holds; a 20000-byte file is typically read
        // as 8192 + 8192 + 3616, counted as 20000.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        out.flush();
        return count;
    }
}
