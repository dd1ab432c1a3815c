/*
 * Persists one SplashAdData object as a Java-serialized file at filesDir/dirName/fileName, with
 * methods to test for, delete, read and write that file. The four file methods resolve the path
 * through the weakly held context, so each needs that context to still be alive. load and save log
 * I/O and deserialization failures instead of throwing them, and load returns null in those cases.
 */
package pelvarix;

import android.content.Context;
import android.util.Log;

import com.evrerio.pojo.SplashAdData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

public class SplashAdCache implements AdCacheStore {

    /**
     * Held weakly, so the cache does not keep the context alive; once the context is collected,
     * get() returns null.
     */
    public WeakReference<Context> contextRef;
    public String dirName;
    public String fileName;

    public SplashAdCache(Context context, String dirName, String fileName) {
        this.contextRef = new WeakReference<Context>(context);
        this.dirName = dirName;
        this.fileName = fileName;
    }

    /**
     * The tag is accepted and ignored.
     */
    @Override
    public void setTag(String tag) {

    }

    @Override
    public boolean exists2() {
        File file = new File(contextRef.get().getFilesDir()
                + File.separator
                + dirName
                + File.separator
                + fileName);
        return file.exists();
    }

    @Override
    public boolean delete2() {
        File f = new File(contextRef.get().getFilesDir()
                + File.separator
                + dirName
                + File.separator
                + fileName);
        // Like File.delete, this returns false when the file does not exist.
        return f.delete();
    }

    @Override
    public SplashAdData load() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        SplashAdData metaDataCacheResult = null;
        try {
            File file = new File(contextRef.get().getFilesDir()
                    + File.separator
                    + dirName
                    + File.separator
                    + fileName);
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);

            // The cast throws ClassCastException if the file holds another type, and the generic
            // catch below turns that into a null result.
            metaDataCacheResult = (SplashAdData) ois.readObject();
            return metaDataCacheResult;
        } catch (java.io.FileNotFoundException fnfe) {
            Log.e("MetaDataCache", "[splash-cache] read MetaDataCache throw FileNotFoundException" + fnfe.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("MetaDataCache", "[splash-cache] read MetaDataCache throw Exception", e);
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                Log.e("MetaDataCache", "[splash-cache] fos.close() && oos.close() throw Exception", e);
            }
        }
    }

    @Override
    public void save(SplashAdData metaDataCache) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The directory is created before the stream is opened, because FileOutputStream does
            // not create parent directories.
            File dir = FileUtils.createDirectory((contextRef.get().getFilesDir() + File.separator + dirName));
            File file = new File(dir + File.separator + fileName);
            file.getAbsolutePath();

            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Replaces any previous cache file in full; a non-Serializable object raises
            // NotSerializableException, which is an IOException and is logged below.
            oos.writeObject(metaDataCache);
        } catch (FileNotFoundException fnfe) {
            Log.e("MetaDataCache", "[splash-cache] create MetaDataCache throw FileNotFoundException", fnfe);
        } catch (IOException ioe) {
            Log.e("MetaDataCache", "[splash-cache] create MetaDataCache throw IOException", ioe);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ioe) {
                Log.e("MetaDataCache", "[splash-cache] fos.close() && oos.close() throw Exception", ioe);
            }
        }
    }
}
