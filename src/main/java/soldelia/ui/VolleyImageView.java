/*
 * An ImageView that loads images by URL through Volley, backed by one process-wide image loader
 * and a two-level cache shared by every instance. getImageLoader lazily creates a request queue
 * and an NWImageLoader over the cache returned by getImageCache. TwoLevelImageCache answers
 * lookups from an in-memory LRU keyed by URL, falls back to a DiskLruCache keyed by the URL's hash
 * code, and writes new bitmaps to disk on a background task. Each setImageUrl variant first checks
 * for low memory; when memory is low it clears the memory cache and returns without loading.
 */
package soldelia.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import soldelia.ui.util.MemoryManager;
import soldelia.ui.util.NetworkImageViewWithCallback;

import unnamed.ForumHelper;

public class VolleyImageView extends NetworkImageViewWithCallback {
    
    /**
     * These static fields are shared by all views; they are created on first use and set back to
     * null by the clear methods.
     */
    private static RequestQueue _requestQueue;
    private static NWImageLoader _imageLoader;    
    private static ImageCache _imageCacher;
    
    public static class TwoLevelImageCache implements ImageCache {             
        
        private final static int APP_VERSION = 1;
        private final static int VALUE_COUNT = 1;
        private final static int IO_BUFFER_SIZE = 8192;
        /**
         * Measured in kilobytes, because sizeOf reports each bitmap in kilobytes; 10240 KB is 10
         * MB.
         */
        private static int MEM_IMAGECACHE_SIZE = 1024 * 10; // 10M 
        private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 50; // 50M
        private static CompressFormat DISK_COMPRESS_FORMAT = CompressFormat.PNG;
        private static int DISK_COMPRESS_QUALITY = 100;
        
        private Context context;
        private LruCache<String, Bitmap> memCache;
        private DiskLruCache diskCache;
        private boolean diskCacheExist;  
        /**
         * URLs whose disk write has been scheduled but not yet finished, used to avoid scheduling
         * a second write for the same URL.
         */
        private ArrayList<String> saveBitmapUrlLoadingList = new ArrayList<String>();
        
        public TwoLevelImageCache (Context context) {
            this(context, MEM_IMAGECACHE_SIZE);
        }
        
        /**
         * A caller-given size is taken in bytes and converted to kilobytes, so 8388608 becomes
         * 8192; zero or negative selects the 10 MB default. If the disk cache cannot be opened,
         * the cache keeps working from memory only, with diskCacheExist false.
         */
        public TwoLevelImageCache (Context context, int mem_cacheSize) {
            this.context = context;
                        
            if (mem_cacheSize <= 0)
                mem_cacheSize = MEM_IMAGECACHE_SIZE;   
            else
                mem_cacheSize = mem_cacheSize/1024;
            
            memCache = new LruCache<String, Bitmap>(mem_cacheSize) {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public int sizeOf(String key, Bitmap value) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return getBitmapSize(value)/1024;
                }
    
                @Override
                public void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                        Bitmap newValue) {
                }
            };            
            ForumHelper.newBuilderFromString("TwoLevelImageCache memory cache size: ").append(memCache).toString();
            
            try {
                File cacheDir = getDiskCacheDir(context, this.context.getPackageCodePath());
                diskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, DISK_IMAGECACHE_SIZE);
                diskCacheExist = true;
            } catch (IOException e) {
                diskCacheExist = false;
            }    
        }
        
        /**
         * getAllocationByteCount returns bytes; a null bitmap counts as 0.
         */
        private int getBitmapSize(Bitmap bitmap) {
            if (bitmap != null) {                
                return bitmap.getAllocationByteCount();
            } else return 0;
        }
        
        /**
         * Uses external storage when it is mounted or not removable, otherwise the internal cache
         * directory. The package code path is appended below that directory as the subfolder name.
         */
        private File getDiskCacheDir(Context context, String uniqueName) {
            // Check if media is mounted or storage is built-in, if so, try and use cache dir
            // otherwise use internal cache dir
            String cachePath;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !isExternalStorageRemovable()) {
                cachePath = getExternalCacheDir(context).getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
            return new File(ForumHelper.appendTwoStrings(ForumHelper.newBuilderFromString(cachePath), File.separator, uniqueName));
        }
        
        /**
         * Prefers the platform's external cache directory and only builds a path under the
         * external storage root when that call returns null.
         */
        public static File getExternalCacheDir(Context context) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir;
            }

            // Fall back to /Android/data/{package_name}/cache/ on external storage
            final String CACHE_DIR = ForumHelper.newBuilderFromString("/Android/data/").append(context.getPackageName()).append("/cache/").toString();
            return new File(Environment.getExternalStorageDirectory().getPath() + CACHE_DIR);
         }
        
        public static boolean isExternalStorageRemovable() {
            return Environment.isExternalStorageRemovable();
        }

        public void evictAll() {
            if (memCache != null)
                memCache.evictAll();
        }
        
        /**
         * Checks memory first, then disk, using the URL's hash code as the key. A disk hit is
         * copied back into memory so the next lookup for that URL skips the disk.
         */
        @Override
        public Bitmap getBitmap(String url) {
            Bitmap ret = memCache.get(url);
            
            if (ret == null) {
                if (diskCacheExist) {
                    ret = getBitmapFromDisk("" + url.hashCode());
                    if (ret != null) {
                        memCache.put(url, ret);
                    }
                }
            }
            return ret;
        }
        
        /**
         * Returns null for a missing entry, a closed cache or a read error; the snapshot is closed
         * in every case.
         */
        public Bitmap getBitmapFromDisk(String key) {
            Bitmap bitmap = null;
            if (diskCache != null && !diskCache.isClosed()) {
                DiskLruCache.Snapshot snapshot = null;
                try {
                    snapshot = diskCache.get(key);
                    if (snapshot == null) {
                        return null;
                    }
                    final InputStream in = snapshot.getInputStream(0);
                    if (in != null) {
                        final BufferedInputStream buffIn = new BufferedInputStream(in, IO_BUFFER_SIZE);
                        bitmap = BitmapFactory.decodeStream(buffIn);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            } 
            return bitmap;
        }
        
        /**
         * Reports the DiskLruCache's current byte count, never below 0, or 0 when there is no disk
         * cache.
         */
        public long getCacheSize() {            
            if (diskCacheExist && diskCache != null && diskCache.getDirectory() != null) {                              
                return Math.max(0, diskCache.size());
            }
            return 0;
        }

        @Override
        public void putBitmap(String url, Bitmap response) {            
            // Null results are neither stored in memory nor written to disk.
            if (response == null)
                return;
            
            // The disk check runs before the memory put; it reads the disk entry back to decide
            // whether a write is needed.
            checkIfoutBitmapToDiskIsNeeded(url, response);
            memCache.put(url, response);
        }
        
        private void checkIfoutBitmapToDiskIsNeeded(final String url, final Bitmap bitmap) {
            // The URL is added in onPreExecute, which runs on the calling thread before execute
            // returns. A second put for the same URL before the write finishes therefore returns
            // here.
            if (saveBitmapUrlLoadingList.contains(url))
                return;
            
            if (diskCacheExist) {            
                Bitmap bm = null;
                bm = getBitmapFromDisk("" + url.hashCode());
                if (bm != null) {
                    ForumHelper.logWarningConcat("VolleyImageView putBitmap checkIfoutBitmapToDiskIsNeeded already exists, url:>", url, "VolleyImage");
                    return;
                }
                                
                if (bitmap == null || bitmap.getConfig() == null)
                    return;
                 
                // Write a copy in the background so the cached bitmap can stay in use
                final Bitmap diskBitmap = bitmap.copy(bitmap.getConfig(), true);
                if (diskBitmap != null) {                
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        public void onPreExecute() {
                            if (saveBitmapUrlLoadingList != null)
                                saveBitmapUrlLoadingList.add(url);
                        }
                        
                        public Void doInBackground(Void... params) {
                            if (diskCacheExist) {
                                putBitmapToDisk("" + url.hashCode(), diskBitmap);
                                // The copy belongs only to this task, so it is recycled once
                                // written while the bitmap held in memory stays valid.
                                if (diskBitmap != null && !diskBitmap.isRecycled())
                                    diskBitmap.recycle();
                            }
                            return null;
                        }
                        
                        public void onPostExecute(Void result) {
                            if (saveBitmapUrlLoadingList != null)
                                saveBitmapUrlLoadingList.remove(url);
                        }
                    };
                    task.execute();
                }
            }
        }
        
        /**
         * Synchronized so background writes run one at a time. A null editor means DiskLruCache
         * will not hand out an editor for that key, and the write is skipped. A failed compress
         * aborts the edit so no partial entry is kept.
         */
        public synchronized void putBitmapToDisk(String key, Bitmap bitmap) {
            DiskLruCache.Editor edit = null;
            
            try {
                edit = diskCache.edit(key);
                if (edit == null) {
                    return;
                }
                
                if (writeBitmapToFile(bitmap, edit)) {
                    diskCache.flush();
                    edit.commit();
                } else {
                    edit.abort();
                }
            } catch (IOException e) {
                try {
                    if (edit != null) {
                        edit.abort();
                    }
                } catch (IOException e1) {
                }
            }
        }
        
        /**
         * Returns false without writing for a null or recycled bitmap, and the stream is closed
         * even when compress throws. PNG is lossless, and its encoder ignores the quality value.
         */
        private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
            boolean bReturn = false;
            OutputStream out = null;
            
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
                    bReturn = bitmap.compress(DISK_COMPRESS_FORMAT, DISK_COMPRESS_QUALITY, out);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
            return bReturn;
        }
        
        /**
         * Deletes the disk cache directory and clears the static cache reference, so the next
         * getImageCache builds a new TwoLevelImageCache with a fresh disk cache. On an
         * IOException, both the flag and the reference are left as they were.
         */
        public void clearCache() {
            if (!diskCacheExist)
                return;
            
            try {
                diskCache.delete();
                diskCacheExist = false;
                _imageCacher = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps its own reference to the cache so the clear and size methods can reach
     * TwoLevelImageCache operations, which Volley's ImageLoader does not expose.
     */
    public static class NWImageLoader extends ImageLoader {
        
        
        
        private ImageCache imageCache;
        
        private NWImageLoader(RequestQueue queue, ImageCache imageCache) {
            super(queue, imageCache);
            this.imageCache = imageCache;
        }
        
        public void clearDiskCache() {
            if (this.imageCache != null && this.imageCache instanceof  TwoLevelImageCache) {
                ((TwoLevelImageCache)imageCache).clearCache();
                // Nulling the loader makes the next getImageLoader create a new request queue and
                // loader. Once clearCache has dropped the static cache, that loader also gets a
                // new cache.
                _imageLoader = null;
            }
        }
        
        /**
         * Empties only the memory level; disk entries remain and refill memory on later lookups.
         */
        public void clearMemoryCache() {
            if (this.imageCache != null && this.imageCache instanceof  TwoLevelImageCache) {
                ((TwoLevelImageCache)imageCache).evictAll();
            }
        }
        
        public long getDiskCacheSize() {
            if (this.imageCache != null && this.imageCache instanceof  TwoLevelImageCache) {
                return ((TwoLevelImageCache)imageCache).getCacheSize();
            }
            return 0;
        }
    }
    
    public VolleyImageView(Context context) {
        super(context);
    }
    
    public VolleyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Synchronized so concurrent first calls create a single instance. The size argument matters
     * only on the call that creates the cache; later calls return the existing one unchanged.
     */
    public static synchronized ImageCache getImageCache(Context context) {
        return getImageCache(context, -1);
    }
    
    public static synchronized ImageCache getImageCache(Context context, int mem_cacheSize) {
        if (_imageCacher == null){            
            _imageCacher = new TwoLevelImageCache(context, mem_cacheSize);
        }
        return _imageCacher;
    }
    
    public static NWImageLoader getImageLoader(Context context) {
        return getImageLoader(context, -1);
    }
    
    /**
     * Uses the application context so the static queue and cache do not keep an activity
     * referenced. Like the cache, the loader is built once, so mem_cacheSize only has an effect on
     * the first call.
     */
    public static NWImageLoader getImageLoader(Context context, int mem_cacheSize) {
        Context applicationContext = context.getApplicationContext();
        if (_imageLoader == null) {
            _requestQueue = Volley.newRequestQueue(applicationContext);
            _imageLoader = new NWImageLoader(_requestQueue, getImageCache(applicationContext, mem_cacheSize));            
        }
        return _imageLoader;
    }
    
    /**
     * Returns true when MemoryManager reports low memory, after emptying the memory cache and
     * requesting garbage collection; callers then skip loading the image.
     */
    private boolean clearCacheIfNeed() {
        if (MemoryManager.getInstance(getContext()).isLowMemory()) {
            if (_imageLoader != null) {
                _imageLoader.clearMemoryCache();
            }
            
            System.gc();
            return true;
        }
        return false;
    }
    
    public void setImageUrl(String url) {
        if (clearCacheIfNeed()) return;
        
        super.setImageUrl(url, getImageLoader(getContext()));
    }
        
    /**
     * Sets the placeholder resource before the URL so it is in place when loading starts.
     */
    public void setImageUrl(String url, int loadImageResoure) {
        if (clearCacheIfNeed()) return;
        
        super.setDefaultImageResId(loadImageResoure);
        super.setImageUrl(url, getImageLoader(getContext()));
    }
    
    public void setImageUrl(String url, int loadImageResoure, ImageListener imagelistener) {
        if (clearCacheIfNeed()) return;
        
        super.setDefaultImageResId(loadImageResoure);
        super.setImageUrl(url, getImageLoader(getContext()), imagelistener);
    }
    
    public void setImageUrl(String url, ImageListener imagelistener) {
        if (clearCacheIfNeed()) return;
        
        super.setImageUrl(url, getImageLoader(getContext()), imagelistener);
    }

}
