/*
 * One shared instance serves all callers. zzb looks in the cache first and downloads only on a
 * miss. Only bitmaps that decode are cached, so a failed url is tried again next time.
 */
package com.google.android.gms.internal.skipjack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the ad images by URL (on the caller's thread: zzbd runs it in the background) and keeps
 * the recent ones in memory.
 */
public final class zzr {
  private static final zzr zza = new zzr();
  /**
   * sizeOf is not overridden, so the limit is 20 bitmaps, whatever their size.
   */
  private final LruCache<String, Bitmap> zzb = new LruCache<>(20);

  private zzr() {
  }

  public static zzr zza() {
    return zza;
  }

  /** The image at url, or null when it cannot be loaded. */
  public final Bitmap zzb(String url) {
    if (url == null || url.length() == 0) {
      return null;
    }
    Bitmap cached = zzb.get(url);
    if (cached != null) {
      return cached;
    }
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      InputStream in = connection.getInputStream();
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      in.close();
      if (bitmap != null) {
        zzb.put(url, bitmap);
      }
      return bitmap;
    } catch (Exception e) {
      Log.w("AdSense for Search", "Unable to load image " + url, e);
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
