/*
 * Static helpers for Android file work: reading streams, files and assets into strings or bytes,
 * writing strings, bytes and bitmaps to files, copying streams, downloading a URL to a file,
 * unpacking a zipped asset, and walking or deleting directory trees. Many methods catch their own
 * exceptions and report failure only by returning null, an empty string or false, or by logging
 * through TUtil or printStackTrace, so callers must check results rather than expect exceptions.
 * getStringFromFile reads through convertStreamToString, and unZipFromAssets copies its asset
 * through copyFile(InputStream, OutputStream), which closes both streams it is given.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import unnamed.ForumHelper;

public class FileUtil {

    /**
     * Also true when the path names a directory.
     */
    public static boolean checkFileExist(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    /**
     * Reads the whole stream line by line and appends "\n" after every line, so "a\nb" comes back
     * as "a\nb\n" and "\r\n" endings become "\n". Despite the throws clause, any failure is caught
     * and yields null. Closing the reader on success also closes the given stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams, so the caller
     * hands over ownership of both and must not use them afterwards. Exceptions propagate to the
     * caller.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

        in.close();
        out.flush();
        out.close();
    }

    /**
     * Streams the URL's body into outputFile and returns outputFile only when the byte count
     * equals the Content-Length header. For example, a 5000-byte header with 5000 bytes read
     * succeeds, while a server that sends no length (getContentLength gives -1) or a cut-off body
     * gives null and leaves the written file in place. On a malformed URL or an I/O error the
     * partial file is deleted and null is returned; the finally block closes the input stream and
     * disconnects in every case.
     */
    public static File downloadFile(String dwnload_file_url, File outputFile) {
        String fileName;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(dwnload_file_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            FileOutputStream fileOutput = new FileOutputStream(outputFile);
            inputStream = urlConnection.getInputStream();
            int totalSize = urlConnection.getContentLength();
            int downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Loops while read returns more than zero bytes; -1 marks the end of the stream.
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
            }
            fileOutput.close();
            if ( downloadedSize == totalSize )
                // download successfully
                fileName = outputFile.getPath();
            else {
                outputFile.createNewFile();
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            outputFile.delete();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputFile.delete();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return outputFile;
    }

    /**
     * Returns the canonical path of the app's external files directory, or "" when it cannot be
     * resolved. For example, getExternalFilesDir returns null when external storage is
     * unavailable; the call on it then throws, and the catch keeps the empty default.
     */
    public static String getExternalStoragePath(Context context) {
        String path = "";
        try {
            path = context.getExternalFilesDir(null).getCanonicalPath();
            TUtil.printMessage("External SD Card Application Directory : " + path);
        } catch (Exception e) {
            TUtil.printException(e);
        }
        return path;
    }

    /**
     * Resolves a content URI to a filesystem path by querying the MediaStore DATA column and
     * reading it from the first row; getColumnIndexOrThrow throws IllegalArgumentException when
     * the column is absent.
     */
    public static String getImagePath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Unlike convertStreamToString, this joins lines with no separator, so an asset holding "a\nb"
     * yields "ab". Returns null when the context has no AssetManager or when opening or reading
     * throws any Exception or Error; the finally block closes the raw stream on those paths too.
     */
    public static String getStringFromAssets(Context context,String fileName) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        if(assetManager!=null){
            try {
                is = assetManager.open(fileName);
                InputStreamReader inputReader = new InputStreamReader(is);
                BufferedReader buffReader = new BufferedReader(inputReader);
                String line;
                StringBuffer text = new StringBuffer();
                while (( line = buffReader.readLine()) != null) {
                    text.append(line);
                }
                inputReader.close();
                buffReader.close();
                return text.toString();
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }catch(Error e){
                e.printStackTrace();
                return null;
            } finally {
                if (is!=null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch(Error e){
                        e.printStackTrace();
                    }
                }
            }
        }else{
            return null;
        }
    }

    /**
     * Returns the file's text, with a trailing "\n" on each line, via convertStreamToString, or
     * null when the file can't be opened or read.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        String ret = null;
        try {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            ret = convertStreamToString(fin);
            //Make sure you close all streams.
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Recursively visits every entry below folder, descending into each subdirectory; it writes
     * nothing and returns nothing.
     */
    public static void listFiles(File folder) {
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                fileEntry.getAbsolutePath();
                listFiles(fileEntry);
            } else {
                fileEntry.getAbsolutePath();
            }
        }
    }

    /**
     * Debug aid: only while TUtil reports debugging, it logs every path under f in sorted order,
     * depth-first, descending into each subdirectory right after printing it. A null f or a
     * directory that can't be listed ends that branch quietly.
     */
    public static void listPath(File f) {
        if(!TUtil.isDebugging())
            return;
        if(f==null)
            return;
        final File[] files = f.listFiles();
        if(files == null) {
            return;
        } else {
            Arrays.sort(files);
            for(int i=0 ; i<files.length ; i++) {
                if(files[i] != null) {
                    TUtil.printMessage(ForumHelper.newBuilderFromString("ListPath file: ").append(files[i].toString()).toString());
                    if(files[i].isDirectory()) listPath(files[i]);
                }
            }
        }
    }

    /**
     * Sizes the array from File.length(), narrowed to int, and fills it with a single read call.
     * For a missing file, length() is 0, so a zero-length array is allocated before
     * FileInputStream throws; the exception is logged and the empty array, not null, is returned.
     */
    public static byte[] readContentFromFile(String filepath) {
        byte[] data = null;
        try {
            File f = new File(filepath);
            int size = (int) f.length();
            data = new byte[size];
            FileInputStream fin = new FileInputStream(f);
            fin.read(data, 0, size);
            fin.close();
        } catch (Exception e) {
            TUtil.printException(e);
        }
        return data;
    }

    /**
     * Deletes one file or one empty directory; returns false when nothing was deleted.
     */
    public static boolean removeFile(String filePath) {
        File f = new File(filePath);
        return f.delete();
    }

    /**
     * Deletes dir depth-first: files are deleted and logged one by one, subdirectories are emptied
     * recursively, and dir itself goes last because File.delete refuses a non-empty directory. The
     * result only reflects that last delete, so any file left behind further down makes it false.
     * When listFiles gives null, only the delete of dir itself is tried.
     */
    public static boolean removeFolder(File dir) {
        final File[] files = dir.listFiles();
        if ( files != null ) {
            for(File f:files) {
                if(f.isDirectory()) {
                    removeFolder(f);
                } else {
                    TUtil.printMessage(ForumHelper.newBuilderFromString("removeFolder(): file[").append(f.getAbsolutePath()).append("] will be deleted!").toString());
                    if(f.delete())
                        TUtil.printMessage(ForumHelper.newBuilderFromString("removeFolder(): file[").append(f.getAbsolutePath()).append("] has been deleted!").toString());
                    else
                        TUtil.printMessage(ForumHelper.newBuilderFromString("removeFolder():  Fail to delete the file[").append(f.getAbsolutePath()).append("].").toString());
                }
            }
        }
        TUtil.printMessage(ForumHelper.newBuilderFromString("removeFolder(): folder[").append(dir.getAbsolutePath()).append("] will be deleted!").toString());
        return dir.delete();
    }

    /**
     * Writes the bitmap as PNG; PNG is lossless, so the quality value 10 does not lower quality.
     * Failures are only logged.
     */
    public static void saveBitmap2File(Bitmap bm, String filepath) {
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 10, new FileOutputStream(filepath));
        } catch ( Exception e ) {
            TUtil.printException(e);
        }
    }

    /**
     * Logs the target path, then writes the bitmap as JPEG at quality 80 out of 100; failures are
     * only logged.
     */
    public static void saveBitmap2JPEGFile(Bitmap bm, String filepath) {
        TUtil.printMessage(filepath);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(filepath));
        } catch ( Exception e ) {
            TUtil.printException(e);
        }
    }

    /**
     * Bitmap overload: writes the image as PNG to filepath and flushes and closes the stream
     * itself.
     */
    public static void savebyteContent2File(Bitmap data, String filepath) {
        try {
            File file = new File(filepath);
            FileOutputStream fos = new FileOutputStream(file);
            // Writing the bitmap to the output stream
            data.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch ( Exception e ) {
            TUtil.printException(e);
        }
    }

    /**
     * Writes the whole array to filepath, replacing any existing content; failures, including a
     * null array, are only logged.
     */
    public static void savebyteContent2File(byte[] data, String filepath) {
        try {
            FileOutputStream fout = new FileOutputStream( new File(filepath) );
            fout.write(data, 0, data.length );
            fout.flush();
            fout.close();
        } catch ( Exception e ) {
            TUtil.printException(e);
        }
    }

    /**
     * Copies the asset zipName into unzipRoot, which is created if missing, extracts it there with
     * zip4j, then deletes the copied archive. All of this runs only when no file named zipName is
     * already in unzipRoot, so a leftover archive there skips extraction. Copy and zip errors are
     * printed, not thrown.
     */
    public static void unZipFromAssets(Context context, String zipName, String unzipRoot) throws IOException {
        File target = null, zipfile = null;
        File destination = new File(unzipRoot);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        zipfile = new File(destination, zipName);
        if (!zipfile.exists()) {
            try {
                InputStream is = context.getAssets().open(zipName);
                FileOutputStream fos = new FileOutputStream(zipfile);
                copyFile(is, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Extracts only if the copy produced a file; a missing asset leaves nothing to unpack.
            if (zipfile.exists()) {
                try {
                    ZipFile z4zipFile = new ZipFile(zipfile);
                    if ( destination.exists() )
                        z4zipFile.extractAll(destination.getPath());
                } catch (ZipException e) {
                    e.printStackTrace();
                }

            }
            // Removes the temporary archive whether or not extraction succeeded.
            target = new File(zipfile.getAbsolutePath());
            target.delete();
            target = null;
            zipfile = null;
        }
    }

    /**
     * Overwrites fo with content in the platform default charset; failures are only logged.
     */
    public static void writeStringToFile(@NonNull File fo, String content) {
        try {
            FileWriter sw = new FileWriter(fo);
            sw.write(content);
            sw.close();
            fo.getAbsolutePath();
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Same as the one-argument overload, but for the typed subdirectory named by options, or the
     * root when options is null; returns "" on failure.
     */
    public static String getExternalStoragePath(Context context, String options) {
        String path = "";
        try {
            File dir = context.getExternalFilesDir(options);
            path = dir.getCanonicalPath();
            TUtil.printMessage("External SD Card Application Directory : " + path);
        } catch (Exception e) {
            TUtil.printException(e);
        }
        return path;
    }

    /**
     * Copies src to dst, overwriting dst. Unlike the stream overload, it opens and closes its own
     * streams. Exceptions propagate to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
