package soldelia.forum.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import soldelia.forum.app.R;
import soldelia.forum.ui.CircularDrawable;
import soldelia.ui.VolleyImageView;

import unnamed.ForumHelper;

public class ImageUtil
{
    /**
     * Bitmap memory cache keyed by string, with entries weighed in kilobytes. It implements
     * Volley's ImageCache so it can back an ImageLoader.
     */
    public static class ImageMemCache implements ImageLoader.ImageCache
    {
        public ImageMemCache(final Context context)
        {
            // The default is 4 * 1024 * 1024 = 4194304.
            this(context, 1024 * 1024 * 4);
        }
        public ImageMemCache(final Context context,final int cacheSize)
        {
            // The cache is always created with 4 MB, whatever cacheSize says.
            memCache = new LruCache<String, Bitmap>(1024 * 4)
            {
                // getAllocationByteCount exists only from API 19. The annotation silences the lint
                // check; it does not guard older devices.
                @TargetApi(19)
                @Override
                public int sizeOf(final String key, final Bitmap bitmap)
                {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    if(bitmap == null) return 0;
                    // Example: a 1000x1000 ARGB_8888 bitmap allocates 4,000,000 bytes and counts
                    // as 3906.
                    return bitmap.getAllocationByteCount() / 1024; //Size in KiloBytes
                }

                @Override
                public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
                {
                    // Nothing to release when an entry is removed.
                }
            };
        }
        public LruCache<String, Bitmap> memCache;
        @Override
        public Bitmap getBitmap(final String key)
        {
            // Returns null on a miss, which makes Volley fetch the image.
            return memCache.get(key);
        }
        @Override
        public void putBitmap(final String key, final Bitmap bitmap)
        {
            // LruCache rejects null values, so null bitmaps are dropped here instead of being
            // stored.
            if(bitmap == null) return;
            memCache.put(key, bitmap);
        }
    }
    /**
     * Wraps its own ImageMemCache and stores every entry under "CIRCROP_" + url. A null url
     * becomes "CIRCROP_null" through string concatenation.
     */
    public static class CircularCropCache implements ImageLoader.ImageCache
    {
        public ImageMemCache imageCache = null;
        public static CircularCropCache _instance = null;
        public CircularCropCache(final Context context)
        {
            imageCache = new ImageMemCache(context);
        }
        /**
         * Lazy singleton with an unsynchronised check-then-create, so calls are expected from one
         * thread. After the first call, the context argument is ignored.
         */
        public static CircularCropCache getInstance(final Context context)
        {
            if(_instance == null) _instance = new CircularCropCache(context);
            return _instance;

        }
        @Override
        public Bitmap getBitmap(String url)
        {
            return imageCache.getBitmap("CIRCROP_" + url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap)
        {
            imageCache.putBitmap("CIRCROP_" + url, bitmap);
        }
    }

    public static void loadImageUrl(final ImageView view, final String imgUrl, final boolean isCirCrop)
    {
        loadImageUrl(view, imgUrl, isCirCrop, R.drawable.empty_image);
    }
    public static void loadImageUrl(final ImageView view, final String url, final boolean isCirCrop, final int drawableRes)
    {
        if(view == null) return;

        // A zero or negative resource id falls back to empty_image.
        final int drawableResId = drawableRes > 0 ? drawableRes : R.drawable.empty_image;

        // The cache is checked before the URL is validated; a null url looks up the key
        // "CIRCROP_null".
        if(isCirCrop)
        {
            // for circular crop icon, load Bitmap from cache if have
            final Bitmap cachedBitmap = ImageUtil.CircularCropCache.getInstance(view.getContext().getApplicationContext()).getBitmap(url);
            if(cachedBitmap != null)
            {
                view.setImageBitmap(cachedBitmap);
                return;
            }
        }

        if(AppUtil.isValidStr(url))
        {
            final int w = view.getWidth();
            final int h = view.getHeight();
            int actualWidthPx  = w > 0 ? w : DeviceUtil.getScreenWidthPx(view.getContext().getApplicationContext());
            int actualHeightPx = h > 0 ? h : DeviceUtil.getScreenHeightPx(view.getContext().getApplicationContext());
            String.format("loadImageUrl w: %s, h: %s", w, h);
            // Load with glide if the URL is exist
            Glide.with(view.getContext().getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(final Bitmap resultBitmap, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            if(resultBitmap != null && view != null && view.getContext() != null)
                            {
                                Bitmap finalBitmap = resultBitmap;
                                if (isCirCrop)
                                {
                                    // The cropped bitmap is stored under the raw url, so the next
                                    // circular request for this url is served at line 139 without
                                    // going to the network.
                                    finalBitmap = ImageUtil.circularCropBitmap(resultBitmap);
                                    ImageUtil.CircularCropCache.getInstance(view.getContext().getApplicationContext()).putBitmap(url, finalBitmap);
                                }
                                view.setImageBitmap(finalBitmap);
                                view.setAlpha(0f);
                                view.animate().alpha(1f).start();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable)
                        {
                            Bitmap b = BitmapFactory.decodeResource(view.getContext().getResources(), drawableResId);
                            // The failure placeholder is shaped by CircularDrawable instead of
                            // circularCropBitmap, so it is never put into CircularCropCache.
                            if (isCirCrop) view.setImageDrawable(new CircularDrawable(b));
                            else view.setImageBitmap(b);
                        }
                    });
        }
        else
        {
            // assign a default image when the icon is not valid
            final Bitmap b = BitmapFactory.decodeResource(view.getContext().getResources(), drawableResId);
            if(isCirCrop) view.setImageDrawable(new CircularDrawable(b));
            else view.setImageBitmap(b);
        }
    }

    /**
     * The method help to apply the circular crop on an Bitmap object. The output Bitmap keeps the
     * width of the input Bitmap as its size.
     *
     * @param bitmap      The input Bitmap to crop.
     * @return Circular cropped Bitmap, null if bitmap is null.
     */
    public static Bitmap circularCropBitmap(final Bitmap bitmap)
    {
        if (bitmap == null) return null;
        final int w = bitmap.getWidth();
        return circularCropBitmap(bitmap, w);
    }

    /**
     * Centre-crops to a square of the shorter side, scales that square to desiredWidth x
     * desiredWidth, then clips it to a circle. Example: a 300x200 source gives a 200x200 centre
     * square, which is then scaled to desiredWidth.
     */
    public static Bitmap circularCropBitmap(final Bitmap resBitmap, final int desiredWidth)
    {
        if(resBitmap == null) return null;
        // The copy guarantees ARGB_8888, because scaleCenterCrop builds its target with the
        // source's getConfig(), which can be null for some bitmaps.
        final Bitmap cpBitmap = resBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final int size = Math.min(cpBitmap.getWidth(), resBitmap.getHeight());

        // The last argument, false, disables filtering, so the scaling to desiredWidth uses
        // nearest-neighbour sampling.
        final Bitmap squareCroppedBitmap = Bitmap.createScaledBitmap(scaleCenterCrop(cpBitmap, size, size), desiredWidth, desiredWidth, false);
        // clipping the bitmap.
        final Bitmap output = Bitmap.createBitmap(desiredWidth, desiredWidth, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, squareCroppedBitmap.getWidth(), squareCroppedBitmap.getHeight());

        paint.setAntiAlias(true);
        // Start fully transparent so that pixels outside the circle keep alpha 0.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the alpha of this colour matters. "#RRGGBB" parses with full alpha, and SRC_IN then
        // replaces the colour with the bitmap's own pixels.
        paint.setColor(Color.parseColor("#BAB399"));
        canvas.drawCircle(squareCroppedBitmap.getWidth() / 2f, squareCroppedBitmap.getHeight() / 2f, squareCroppedBitmap.getWidth() / 2f, paint);
        // SRC_IN has to be set after the circle is drawn. It keeps the bitmap's pixels only where
        // the circle left opaque pixels, so the result is the image clipped to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squareCroppedBitmap, rect, rect, paint);

        return output;
    }

    /**
     * setCallback(null) keeps the drawable from holding onto the view. The bitmap is not recycled,
     * and System.gc() is only a hint.
     */
    public static void recycleImageView(final ImageView imgView, boolean forceGc)
    {
        if(imgView == null) return;
        if(imgView.getDrawable() == null) return;

        imgView.getDrawable().setCallback(null);
        imgView.setImageDrawable(null);
        if(forceGc) System.gc();
    }

    public static void clearImageView(final ImageView imgView)
    {
        // imgView must be non-null.
        imgView.setImageResource(android.R.color.transparent);
    }

    public static Bitmap getBitmapFromImageView(final ImageView imgView)
    {
        // The view must hold a BitmapDrawable; any other drawable throws ClassCastException, and
        // no drawable throws NullPointerException.
        return ((BitmapDrawable)imgView.getDrawable()).getBitmap();
    }

    /**
     *  Cut a graphic from <code>originalBitmap</code> to square, so it will not distort proportion
     *  when set into an ImageView
     *  @param originalBitmap The origin Bitmap you want to cut
     *  @return Cut Bitmap, null if originalBitmap is null
     */
    public static Bitmap getSquareBitmap(final Bitmap originalBitmap)
    {
        if (originalBitmap == null) return null;

        Bitmap croppedBitmap = null;
        // Example: 400x300 cuts at left 200 - 150 = 50 to give 300x300. Integer division keeps odd
        // sizes in range: 401x300 also starts at 50.
        if(originalBitmap.getWidth() >= originalBitmap.getHeight())
        {
            // cut width -> left offset = (width/2 - height/2), top offset = 0
            croppedBitmap = Bitmap.createBitmap(originalBitmap,
                                                originalBitmap.getWidth() / 2 - originalBitmap.getHeight() / 2,
                                                0, originalBitmap.getHeight(), originalBitmap.getHeight());
        }
        else
        {
            // cut height -> left offset = 0, top offset = (height/2 - width/2)
            croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, originalBitmap.getHeight() / 2 - originalBitmap.getWidth() / 2,
                                                originalBitmap.getWidth(), originalBitmap.getWidth());
        }

        return croppedBitmap;
    }

    /**
     *  Scale <code>originalBitmap</code> down proportionally so that its longer side gets the length
     *  of its shorter side.
     *  @param originalBitmap The origin Bitmap you want to scale
     *  @return Scaled Bitmap; the original Bitmap if it is already square or scaling runs out of
     *  memory; null if originalBitmap is null
     */
    public static Bitmap getSquareBitmap_Bound(final Bitmap originalBitmap)
    {
        if (originalBitmap == null) return null;
        float ratio = 1f;

        if (originalBitmap.getWidth() > originalBitmap.getHeight())
        {
            // shrink width to match the height
            ratio = (float) originalBitmap.getHeight() / (float) originalBitmap.getWidth();
        }
        else if (originalBitmap.getWidth() < originalBitmap.getHeight())
        {
            // shrink height to match the width
            ratio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight();
        }
        else
        {
            return originalBitmap;
        }

        // Example: 400x300 gives ratio 0.75, so the result is 300x225; the shorter side shrinks as
        // well.
        final int d_w = Math.round((float) originalBitmap.getWidth() * ratio);
        final int d_h = Math.round((float) originalBitmap.getHeight() * ratio);

        Bitmap finalBitmap = originalBitmap;
        try
        {
            // Filtering is on for smoother downscaling. If this runs out of memory, the unscaled
            // original is returned.
            finalBitmap = Bitmap.createScaledBitmap(originalBitmap, d_w, d_h, true);
        }
        catch (OutOfMemoryError error)
        {
            error.printStackTrace();
        }
        return finalBitmap;
    }

    public static Bitmap getSizeLimitedBitmap(final Context context, final float maxWidth,
                                              final float maxHeight, final Uri uri) throws IOException
    {
        final ContentResolver resolver = context.getContentResolver();

        // Get the dimensions of the bitmap
        final BitmapFactory.Options bounds_op = new BitmapFactory.Options();

        bounds_op.inJustDecodeBounds = true;
        final InputStream boundsStream = resolver.openInputStream(uri);

        BitmapFactory.decodeStream(boundsStream, null, bounds_op);
        boundsStream.close();

        // Determine how much to scale down the image
        final float ratio1 = (float) bounds_op.outWidth / maxWidth;
        final float ratio2 = (float) bounds_op.outHeight / maxHeight;
        final float maxRatio = Math.max(ratio1, ratio2);
        // Example: a 3000x2000 image with max 1000x1000 gives ratios 3 and 2, so round(3) + 1 = 4.
        // A ratio of 1.2 gives 2, and a ratio of at most 1 leaves the image unsampled. The decoder
        // rounds non-power-of-two values down, so 5 acts as 4.
        final int inSample = maxRatio > 1 ? Math.round(maxRatio) + 1 : 1;

        TUtil.printMessage("inSampleSize -> " + inSample);

        // Decode the bitmap with inSampleSize set
        final InputStream decodeStream = resolver.openInputStream(uri);
        bounds_op.inSampleSize = inSample;
        bounds_op.inJustDecodeBounds = false;
        // Returns null when the content cannot be decoded as an image.
        final Bitmap resized = BitmapFactory.decodeStream(decodeStream, null, bounds_op);

        return resized;
    }

    /**
     * Returns a power of two that keeps both decoded sides at or above the requested size.
     * Example: 4000x3000 requested at 500x500 halves to 2000x1500. That passes at 1 and 2, then
     * fails at 4 because 1500/4 = 375, so the result is 4 and decodes to 1000x750.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double the sample size as long as both halved sides stay larger than the requested size
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(final Resources res, final int resId, final int reqWidth, final int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
        BitmapFactory.decodeResource(res, resId, options);

        final int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inSampleSize = inSampleSize;
        // always sample down by at least 2
        if (inSampleSize < 2) options.inSampleSize = inSampleSize * 2;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decode the image file bounded by the shorter side of the default display.
     * @param context The context used to get the display
     * @param filePath Path of the image file
     * @return decoded Bitmap, null if the file does not exist
     */
    public static Bitmap boundBitmap(final Context context, final String filePath)
    {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return boundBitmap(filePath, Math.min(display.getWidth(), display.getHeight()));
    }

    /**
     * Decode the image file, sampled down when its height exceeds <code>boundSize</code>.
     * @param filePath Path of the image file
     * @param boundSize The bound size in pixels
     * @return decoded Bitmap, null if the file does not exist
     */
    public static Bitmap boundBitmap(final String filePath, final int boundSize)
    {
        // filePath must be non-null; a missing file returns null without decoding.
        if (!new File(filePath).exists()) return null;

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);

        // Example: outHeight 2000 with bound 720 gives 2.78 + 0.2, which ceils to 3. The extra 0.2
        // pushes any ratio that is within 0.2 below an integer up to the next one, so 1.85 becomes
        // 3.
        final int heightRatio = (int) Math.ceil((float) opt.outHeight / (float) boundSize + 0.2f);
        final int widthRatio = (int) Math.ceil((float) opt.outWidth / (float) boundSize + 0.2f);

        if (opt.outHeight * opt.outHeight > boundSize * boundSize)
        {
            opt.inSampleSize = Math.min(widthRatio, heightRatio);
        }
        else
        {
            opt.inSampleSize = 1;
        }

        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opt);
    }

    /*
     * Convert Drawable to  Bitmap.
     */
    public static Bitmap drawableToBitmap (final Drawable drawable)
    {
        if(drawable == null) return null;

        // The drawable's own bitmap is returned, not a copy, so drawing into it also changes the
        // drawable.
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Intrinsic sizes must be positive. Drawables without one report -1, and createBitmap
        // rejects that size.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static void resizeDrawable(final Drawable drawable, float resizeRatio)
    {
        if(drawable == null) return;
        // Only right and bottom are scaled, with the origin kept at 0,0. Example: bounds
        // 0,0,100,40 with ratio 1.5 give 150x60.
        drawable.setBounds(0, 0, Math.round(drawable.getBounds().right * resizeRatio), Math.round(drawable.getBounds().bottom * resizeRatio));
    }

    /**
     * Method to calculate the memory cache size for Bitmap display.
     * @param context  the application context.
     * @return The calculated memory cache size in bytes.
     */
    public static int calCacheSize(final Context context)
    {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memoryClass / 8;
        Log.e("ImageUtil", String.format("calCacheSize() memory cache size: %s KB", cacheSize/1024));
        return cacheSize;
    }

    /**
     *  Set the lowest bound of a Drawable obj to the <code>desireSize</code> (dp), proportional to the longer side
     *   @param context Android context
     *   @param desireSize desired width OR height to bound in dp
     *   @param drawableObj The Drawable obj you want to set the size on
     */
    public static void boundDrawable(final Context context, final int desireSize, final Drawable drawableObj)
    {
        if(drawableObj == null) return;

        int iW = drawableObj.getBounds().right;
        int iH = drawableObj.getBounds().bottom;

        // Empty bounds fall back to the intrinsic size.
        if(iW == 0 || iH == 0)
        {
            iW = drawableObj.getIntrinsicWidth();
            iH = drawableObj.getIntrinsicHeight();
        }

        final float dpiWidthPx = ImageUtil.dipToPixels(context, (float) desireSize);

        int _w = 1;
        int _h = 1;

        // Both ratios compare against the same pixel length, so the longer side gets desireSize.
        // Example: a 200x100 drawable at 50dp and density 2 (100 px) gives ratios 2 and 1, so it
        // is bounded to 100x50.
        final float wRatio = (float)iW / dpiWidthPx;
        final float hRatio = (float)iH / dpiWidthPx;

        if(wRatio >= hRatio)
        {
            _w = Math.round(dpiWidthPx);
            _h = Math.round((float)iH / wRatio);
        }
        else
        {
            _h = Math.round(dpiWidthPx);
            _w = Math.round((float)iW / hRatio);
        }

        drawableObj.setBounds(0, 0, _w, _h);
    }

    public static BitmapDrawable boundRectDrawable(final Context context, final int width, final int height, final BitmapDrawable originalDrawable)
    {
        return boundRectDrawable(context, width, height, originalDrawable, 1);
    }
    /**
     *  Bound a long bar Drawable to a given rectangle on the center.
     *  @param context Application context
     *  @param width desired width
     *  @param height desired height
     *  @param originalDrawable The Drawable obj you want to set the size on
     *  @param unit 1 if width and height are in dp, raw pixels otherwise
     *  @return Return the bounded BitmapDrawable, null if originalDrawable or its Bitmap is null.
     */
    public static BitmapDrawable boundRectDrawable(final Context context, int width, int height,
                                                   final BitmapDrawable originalDrawable, final int unit)
    {
        if(originalDrawable == null) return null;

        Bitmap originalBitmap = originalDrawable.getBitmap();

        // A unit of 1 means dp, which is converted here; any other value means raw pixels.
        if(1 == unit)
        {
            width = TUtil.convertDipToPx(context, width);
            height = TUtil.convertDipToPx(context, height);
        }

        final Bitmap finalBitmap = boundRectBitmap(originalBitmap, width, height);
        if(finalBitmap == null) return null;

        BitmapDrawable b = new BitmapDrawable(context.getResources(), finalBitmap);
        // Bounds are set to the target size so the drawable draws at that size whatever the
        // density.
        b.setBounds(0, 0, width, height);
        return b;
    }


    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     *  Crop a long bar bitmap to a given rectangle using center cut algorithm
     *  @param bItemImg The source Bitmap
     *  @param w_px desired width
     *  @param h_px desired height
     *  @return Return the bounded Bitmap, null if bItemImg is null.
     */
    public static Bitmap boundRectBitmap(final Bitmap bItemImg, final int w_px, final int h_px)
    {
        if(bItemImg == null) return null;

        // bound drawable
        float tRatio = 1f;   // ratio to shrink to width <w_px> or height <h_px>

        // Only one side is matched: a landscape image is fitted to h_px, otherwise to w_px. The
        // other side may overflow and be clipped, or fall short and leave transparent bands.
        // Example: 800x200 into 300x100 scales by 0.5 to 400x100 and shifts left by 50, so 50 px
        // are clipped on each side.
        if(bItemImg.getWidth() > bItemImg.getHeight())
        {
            tRatio = (float)h_px / (float) bItemImg.getHeight();
        }
        else
        {
            tRatio = (float) w_px / (float) bItemImg.getWidth();
        }

        final float w_p = (float)bItemImg.getWidth() * tRatio;
        final float h_p = (float)bItemImg.getHeight() * tRatio;

        final Bitmap outputBitmap = Bitmap.createBitmap(w_px, h_px, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final Matrix m = new Matrix();
        m.postScale(tRatio, tRatio);
        m.postTranslate((w_px - w_p) / 2f, (h_px - h_p) / 2f);

        new Canvas(outputBitmap).drawBitmap(bItemImg, m, paint);

        return outputBitmap;
    }

    public static Bitmap getResizedBitmap(final Bitmap bm, final int newWidth, final int newHeight)
    {
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        // Width and height are scaled independently, so the aspect ratio is not kept. Example:
        // 200x100 to 100x100 uses scales 0.5 and 1.
        final float scaleWidth = ((float) newWidth) / width;
        final float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        final Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    public static File getAlbumStorageDir(String albumName)
    {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (file.exists()) return file;
        if (!file.mkdirs())
        {
            TUtil.log("Directory not created");
            return null;
        }
        return file;
    }

    /** Export the <code>bitmap</code> to a PNG image file in the album directory
     *  @param context The context which starts this method
     *  @param bitmap The Bitmap you want to export
     *  @return the target PNG file
     */
    public static File exportImgFile(final Context context, final Bitmap bitmap)
    {
        return exportImgFile(context, bitmap, 90);
    }
    public static File exportImgFile(final Context context, final Bitmap bitmap, final int quality)
    {
        final String appName = context.getString(R.string.appNameEng);
        // The name is appName_<millis>.png, so two exports in the same millisecond share a name
        // and the second overwrites the first.
        final String fileName = appName + "_" + System.currentTimeMillis() + "." + Bitmap.CompressFormat.PNG.name().toLowerCase(Locale.US);
        final File targetFile = new File(getAlbumStorageDir(appName), fileName);

        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(targetFile);

            // The returned file is scanned and returned even when the stream could not be opened
            // or compress failed. PNG is lossless, so quality has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (final Throwable exp)
                {}
            }
        }

        // This runs after the finally block, so the stream is already closed when the file is
        // passed on.
        new SingleMediaScanner(context, targetFile);
        return targetFile;
    }

    public static File saveImageToCacheDir(final Context context, final Bitmap bitmap)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String currentTimeStr = df.format(new Date()) ;
        String timeStampName = "Screenshot_" + currentTimeStr + ".png";
        FileOutputStream out = null;
        File targetFile = null;
        try
        {
            // A null bitmap writes nothing and returns null.
            if (bitmap != null)
            {
                targetFile = new File(getGalleryDownloadStoragePath(context), timeStampName);
                TUtil.log("ImageUtil", "saveScreenshotImage file: " + targetFile.getAbsolutePath());
                out = new FileOutputStream(targetFile);
                // PNG ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        catch (Exception exp)
        {
            TUtil.printException(exp);
        }
        finally
        {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignore) {}
        }
        return targetFile;
    }
    /**
     * Never returns null: a null context or any failure gives an empty string.
     */
    public static String getGalleryDownloadStoragePath(final Context c)
    {
        String ret = "";
        if(c == null) return ret;
        String dldDir = null;
        try
        {
            if(isDiskCacheAvailable())
            {
                File aeDir = getDiskCacheDir(c, c.getPackageCodePath());
                String appNameEng = c.getString(R.string.appNameEng);
                File newAEDir = new File(aeDir.getAbsolutePath() + "/" + appNameEng);
                // The mkdirs result is not checked, so the path is returned even if creation
                // failed.
                if(!newAEDir.exists() || !newAEDir.isDirectory()) newAEDir.mkdirs();
                dldDir = newAEDir.getAbsolutePath();
            }
        }
        catch(Exception exp)
        {
            TUtil.printException(exp);
        }

        if(dldDir != null) ret = dldDir;
        TUtil.printMessage("getStoragePath = " + ret);
        return ret;
    }
    public static File getDiskCacheDir(Context context, String uniqueName)
    {
        String cachePath;
        // External cache when available, otherwise the app's internal cache directory.
        if (isDiskCacheAvailable())
        {
            cachePath = VolleyImageView.TwoLevelImageCache.getExternalCacheDir(context).getPath();
        }
        else
        {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(ForumHelper.appendTwoStrings(ForumHelper.newBuilderFromString(cachePath), File.separator, uniqueName));
    }

    public static boolean isDiskCacheAvailable()
    {
        // Counts as available when external storage is mounted or is reported as non-removable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !VolleyImageView.TwoLevelImageCache.isExternalStorageRemovable();
    }

    public static void saveBitmap2JPEGFile(final Bitmap outputBitmap, final String desPath)
    {
        try
        {
            // Failures are only logged; the caller gets no signal.
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(desPath));

        }
        catch(Exception exp)
        {
            TUtil.printException(exp);
        }
    }

    public static void saveBitmap2File(final Bitmap outputBitmap, final String desPath)
    {
        try
        {
            // PNG is lossless, so the quality value of 10 has no effect on the output.
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 10, new FileOutputStream(desPath));

        }
        catch(Exception exp)
        {
            TUtil.printException(exp);
        }
    }

    /**
     * Rewrites the file at photoLocalPath in place as a downsampled, rotated JPEG at quality 90.
     * Only orientations 6, 3 and 8 are handled; any other value leaves the file unchanged. When
     * the tag is absent, getAttribute returns null and fix.equals throws. The outer catch logs
     * this, and the file is left unchanged.
     */
    public static void imageOrientationFix(final Context context, final String photoLocalPath)
    {
        try
        {
            ExifInterface _exif = new ExifInterface(photoLocalPath);
            String fix = _exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            TUtil.printMessage("Photo orientation --> " + fix);
            Matrix mat = null;
            if(fix.equals("6"))   // need to fix by rotate 90 deg.
            {
                TUtil.printMessage("need to fix photo orientation 90 deg");
                mat = new Matrix();
                mat.postRotate(90f);
            }
            else if(fix.equals("3"))    // need to fix by rotate 180 deg.
            {
                TUtil.printMessage("need to fix photo orientation 180 deg");
                mat = new Matrix();
                mat.postRotate(180f);
            }
            else if(fix.equals("8"))    // need to fix by rotate -90 deg.
            {
                TUtil.printMessage("need to fix photo orientation -90 deg");
                mat = new Matrix();
                mat.postRotate(-90f);
            }

            if(mat != null)
            {
                // Down Sample the picture with consideration for the screen resolution
                BitmapFactory.Options opt = new BitmapFactory.Options();

                // image papram
                opt.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(photoLocalPath, opt);
                int imgWidth = opt.outWidth;
                int imgHeight = opt.outHeight;

                // get deveice metrics paramater
                final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                // Swap so that screenWidth always holds the longer side and screenHeight the
                // shorter one.
                if(screenHeight > screenWidth)
                {
                    int reserver = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = reserver;
                }

                opt.inSampleSize = 1;

                // Example: a 4000x3000 photo on a 1920x1080 screen gives 4000/1920 = 2.08,
                // truncated to 2. An image smaller than the screen gives 0, which the decoder
                // treats as 1.
                if(imgWidth > screenWidth)
                {
                    opt.inSampleSize = (int)((float)imgWidth / (float)screenWidth);
                }
                else
                {
                    opt.inSampleSize = (int)((float)imgHeight / (float)screenHeight);
                }

                TUtil.printMessage("screenWidth -> " + screenWidth + "     screenHeight -> " + screenHeight);
                TUtil.printMessage("opt sample szie -> " + opt.inSampleSize);

                opt.inJustDecodeBounds = false;

                // load the origial Bitmap from sd
                Bitmap bmp = BitmapFactory.decodeFile(photoLocalPath, opt);
                Bitmap td = null;
                // createBitmap with the matrix applies the EXIF rotation, and filtering smooths
                // the result.
                if(bmp != null) td = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
                if(td != null)
                {
                    try
                    {
                        final FileOutputStream stream = new FileOutputStream(photoLocalPath);
                        // The original file is overwritten. Bitmap.compress writes no EXIF
                        // orientation, so a later call finds no tag and does nothing.
                        td.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    catch (Exception exp)
                    {
                        TUtil.printException(exp);
                    }

                    // Both bitmaps are recycled even if writing failed, since neither leaves this
                    // method.
                    bmp.recycle();
                    td.recycle();
                }
            }
            else
            {
                TUtil.printMessage("No need to fix photo orientation");
            }
        }
        catch(Exception exp)
        {
            TUtil.printException(exp);
        }
    }

    /*
     * Blurring is not applied; the given Bitmap is returned unchanged.
     */
    public static Bitmap blurBitmap(final Context context, Bitmap yourBitmap, float strength)
    {
        return yourBitmap;
    }

    /**
     * Scale a Bitmap to desired size, use scale center crop
     * @param srcBmp The Bitmap object to change size
     * @param dstHeight The desired height of the Bitmap
     * @param dstWidth The desired width of the Bitmap
     * @return scaled Bitmap, null if srcBmp is null.
     */
    public static Bitmap scaleCenterCrop(final Bitmap srcBmp, int dstHeight, int dstWidth)
    {
        if(srcBmp == null) return null;
        int sourceWidth = srcBmp.getWidth();
        int sourceHeight = srcBmp.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) dstWidth / sourceWidth;
        float yScale = (float) dstHeight / sourceHeight;
        // The larger scale covers the whole target. Example: 400x200 into 100x100 gives scales
        // 0.25 and 0.5, so 0.5 wins. The image becomes 200x100 and left is -50, so 50 px are
        // clipped on each side.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (dstWidth - scaledWidth) / 2;
        // right holds the vertical offset and becomes the top edge of targetRect.
        float right = (dstHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now be
        RectF targetRect = new RectF(left, right, left + scaledWidth, right + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dstBmp = Bitmap.createBitmap(dstWidth, dstHeight, srcBmp.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(srcBmp, null, targetRect, null);

        return dstBmp;
    }

    /**
     * Take a screen capture of the given View and save it to the path aPath
     * @param aContext Android App context; if null, an IllegalArgumentException is thrown.
     * @param aView Output view to be captured
     * @param aPath If aPath is null, screenCapture method will call the getAlbumStorageDir method to get the savePath automatically.
     * @param aIsAddToMediaStore true if you want to add the captured image to Android MediaStore; false if don't.
     * @return true if the screen capture is saved to the save destination. False if compressing fails
     */
    public static boolean screenCapture(final Context aContext, final View aView, final String aPath,
                                        final boolean aIsAddToMediaStore) throws Exception
    {
        if(aContext == null || aView == null) throw new IllegalArgumentException("No view provided for screen capture.");

        aView.setDrawingCacheEnabled(true);
        // The pixels are copied before the drawing cache is disabled, because disabling it
        // discards the cache bitmap. The view must already be laid out with a non-zero size,
        // otherwise getDrawingCache has nothing to return.
        Bitmap b = Bitmap.createBitmap(aView.getDrawingCache());
        aView.setDrawingCacheEnabled(false);

        return screenCapture(aContext, b, aPath, aIsAddToMediaStore);

    }

    /**
     * Save the given Bitmap to the path aPath
     * @param aContext Android App context
     * @param aBitmap Output bitmap to be captured
     * @param aPath If aPath is null, screenCapture method will call the getAlbumStorageDir method to get the savePath automatically.
     * @param aIsAddToMediaStore true if you want to add the captured image to Android MediaStore; false if don't.
     * @return true if the screen capture is saved to the save destination. False if compressing fails
     */
    public static boolean screenCapture(final Context aContext, final Bitmap aBitmap, String aPath,
                                        final boolean aIsAddToMediaStore) throws Exception
    {
        // Throws IllegalArgumentException for a missing context or a null or empty bitmap; errors
        // opening the file propagate to the caller.
        if(aContext == null || aBitmap == null || aBitmap.getWidth() <= 0 || aBitmap.getHeight() <= 0) throw new IllegalArgumentException("No bitmap provided for screen capture.");

        // A null path becomes screen_cap_<millis>.png in the album directory.
        if (aPath == null)
        {
            String appName = aContext.getString(R.string.appNameEng);
            String fileName = "screen_cap_" + System.currentTimeMillis() + "." + Bitmap.CompressFormat.PNG.name().toLowerCase(Locale.US);
            File captureFile = new File(getAlbumStorageDir(appName), fileName);
            aPath = captureFile.getAbsolutePath();
        }

        ForumHelper.logTuConcat("screenCapture(): saveDestination=", aPath, "ImageUtil");
        final boolean isSuccess = aBitmap.compress(Bitmap.CompressFormat.PNG, 90, new FileOutputStream(aPath));
        ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("[DEBUG]: screen capture saved: "), isSuccess ? "SUCCESS" : "FAIL", "ImageUtil");
        // The scan broadcast is sent even when compress returned false.
        if(aIsAddToMediaStore)
        {
            final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.fromFile(new File(aPath));
            mediaScanIntent.setData(contentUri);
            aContext.sendBroadcast(mediaScanIntent);
            TUtil.log("ImageUtil", "[DEBUG]: screen capture added to MediaStore");
        }
        return isSuccess;
    }

    /**
     * When a rotation applies, this returns a new rotated Bitmap and recycles loadedBmp, so
     * callers must drop their reference to the input and use only the return value. With no
     * rotation, a missing tag or any exception, the same loadedBmp comes back untouched.
     */
    public static Bitmap imageOrientationFix(final Context context, final String photoLocalPath, Bitmap loadedBmp)
    {
        if(loadedBmp == null) return loadedBmp;
        Bitmap retBmpWithCorrectRotation = loadedBmp;
        try
        {
            ExifInterface _exif = new ExifInterface(photoLocalPath);
            String fix = _exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            TUtil.printMessage("Photo orientation --> " + fix);
            Matrix mat = null;
            if(fix.equals("6"))   // need to fix by rotate 90 deg.
            {
                TUtil.printMessage("need to fix photo orientation 90 deg");
                mat = new Matrix();
                mat.postRotate(90f);
            }
            else if(fix.equals("3"))    // need to fix by rotate 180 deg.
            {
                TUtil.printMessage("need to fix photo orientation 180 deg");
                mat = new Matrix();
                mat.postRotate(180f);
            }
            else if(fix.equals("8"))    // need to fix by rotate -90 deg.
            {
                TUtil.printMessage("need to fix photo orientation -90 deg");
                mat = new Matrix();
                mat.postRotate(-90f);
            }

            if(mat != null)
            {
                final Bitmap td = Bitmap.createBitmap(loadedBmp, 0, 0, loadedBmp.getWidth(), loadedBmp.getHeight(), mat, true);
                if(td != null)
                {
                    try
                    {
                        retBmpWithCorrectRotation = td;
                        // Recycle only after td exists, so a failed rotation never leaves the
                        // caller without a usable bitmap.
                        loadedBmp.recycle();
                    }
                    catch (Exception exp)
                    {
                        TUtil.printException(exp);
                    }
                }
            }
            else
            {
                TUtil.printMessage("No need to fix photo orientation");
            }
        }
        catch(Exception exp)
        {
            TUtil.printException(exp);
        }
        return retBmpWithCorrectRotation;
    }

    public static Bitmap overlayBitmapToCenter(final Bitmap bitmap1, final Bitmap bitmap2)
    {
        final int bmp1w = bitmap1.getWidth();
        final int bmp1h = bitmap1.getHeight();
        final int bmp2w = bitmap2.getWidth();
        final int bmp2h = bitmap2.getHeight();
        final double c1w = 0.5 * (double)bmp1w;
        final double c1h = 0.5 * (double)bmp1h;
        final double c2w = 0.5 * (double)bmp2w;
        final double c2h = 0.5 * (double)bmp2h;
        final double c1x = c1w;
        final double c1y = c1h;
        // Example: a 50x30 overlay on a 200x200 base is drawn at (75, 85). A larger overlay gets
        // negative offsets and is clipped.
        final double c2x = c1x - c2w;
        final double c2y = c1y - c2h;
        final Bitmap bmOverlay = Bitmap.createBitmap(bmp1w, bmp1h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmOverlay);
        final Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap1, matrix, null);
        canvas.drawBitmap(bitmap2, (float)c2x, (float)c2y, null);
        return bmOverlay;
    }

    public static Bitmap overlayBitmap(final Bitmap bitmap1, final Bitmap bitmap2, float x, float y)
    {
        final int bmp1w = bitmap1.getWidth();
        final int bmp1h = bitmap1.getHeight();
        // Out-of-range x and y are reset to 0 independently. An overlay near the edge can still
        // extend past it and be clipped.
        if(x < 0f || x > (float)bmp1w) x = 0f;
        if(y < 0f || y > (float)bmp1h) y = 0f;
        final Bitmap bmOverlay = Bitmap.createBitmap(bmp1w, bmp1h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmOverlay);
        final Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap1, matrix, null);
        canvas.drawBitmap(bitmap2, x, y, null);
        return bmOverlay;
    }

    public static Bitmap fillBgColor(final Bitmap bitmap, final int bgColor)
    {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        // The colour is drawn first, so transparent pixels of bitmap show bgColor.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.save();
        canvas.restore();
        return output;
    }

    public static void loadImageUrlDrawable(final ImageView view, final String url, final boolean isCirCrop)
    {
        if(view == null) return;

        if(AppUtil.isValidStr(url))
        {
            // Circular images here use CircularDrawable and are not stored in CircularCropCache.
            VolleyImageView.getImageLoader(view.getContext()).get(url, new ImageLoader.ImageListener()
            {
                @Override
                public void onErrorResponse(final VolleyError error)
                {
                    // assign a default image when loading fail
                    Bitmap b = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.empty_image);
                    if(isCirCrop) view.setImageDrawable(new CircularDrawable(b));
                    else view.setImageBitmap(b);
                }
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate)
                {
                    // Checking for null here prevents a possible race condition with the placeholder
                    // image bitmap.
                    if (response == null) return;

                    final Bitmap b = response.getBitmap();
                    // Volley first calls onResponse with isImmediate true and a null bitmap when
                    // the URL is not cached. A null here means the load is still in flight.
                    if(b != null)
                    {
                        if(isCirCrop) view.setImageDrawable(new CircularDrawable(b));
                        else view.setImageBitmap(b);
                        // Only network results fade in; cache hits appear at once.
                        if(!isImmediate)
                        {
                            // add animation when image is loaded from Internet
                            view.setAlpha(0f);
                            view.animate().alpha(1f).start();
                        }
                    }
                }
            });
        }
        else
        {
            // assign a default image when the icon is not valid
            final Bitmap b = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.empty_image);
            if(isCirCrop) view.setImageDrawable(new CircularDrawable(b));
            else view.setImageBitmap(b);
        }
    }

    public static void circularCropVolleyImageView(final VolleyImageView vImgView, final String iconURL, final int defaultResId, final boolean isCirCrop)
    {
        if(vImgView == null) return;

        if(iconURL != null && iconURL.length() > 0)
        {
            vImgView.setImageUrl(iconURL, new ImageLoader.ImageListener()
            {
                @Override
                public void onErrorResponse(final VolleyError error)
                {
                    // assign an default image when loading fail
                    error.printStackTrace();
                    // Recursing with a null URL falls into the defaultResId branch, so the
                    // recursion stops after one level. A defaultResId of -1 disables the fallback.
                    if(defaultResId > -1) circularCropVolleyImageView(vImgView, null, defaultResId, isCirCrop);
                }
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate)
                {
                    // Checking for null here prevents a possible race condition with the placeholder
                    // image bitmap.
                    if (response == null) return;

                    // Every response is cropped again, because nothing caches the cropped result.
                    if(response.getBitmap() != null)
                    {
                        Bitmap b = response.getBitmap();
                        if(b == null) return;

                        if(isCirCrop)
                        {
                            b = circularCropBitmap(response.getBitmap());
                            if(b != null) vImgView.setImageBitmap(b);
                        }
                        else
                        {
                            vImgView.setImageBitmap(b);
                        }
                    }
                }
            });
        }
        else if(defaultResId > -1)
        {
            // Load from resources
            final Bitmap b = getBitmapFromResources(vImgView.getContext(), defaultResId, isCirCrop);
            vImgView.setImageBitmap(b);
        }
    }

    public static Bitmap getBitmapFromResources(final Context context, final int resId, final boolean isCirCrop)
    {
        // -1 means no resource and gives null. Circular crops keep the decoded width.
        if(resId == -1) return null;
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return isCirCrop ? circularCropBitmap(bitmap) : bitmap;
    }
}
