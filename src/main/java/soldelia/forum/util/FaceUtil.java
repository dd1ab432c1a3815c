/*
 * The work happens in the listener passed to Volley's ImageLoader: an error shows the fallback
 * drawable, and a bitmap gets a hand-built centre-crop matrix, computed at once when the view
 * already has a width or from a one-shot global layout listener otherwise. Face detection runs
 * only when the crop cuts off top and bottom, on a reduced RGB_565 copy, and its outcome is
 * written through PrefUtil so later loads read the stored offset instead of detecting again. The
 * placeholder set after get() returns and the fade-in both depend on mIsImmediate, which
 * onResponse sets when a cached bitmap arrives synchronously.
 */
package soldelia.forum.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import soldelia.forum.app.R;
import soldelia.ui.VolleyImageView;

/**
 * Loads an image URL into an ImageView cropped to fill it. Tall images are shifted so the most
 * confident detected face sits near the vertical middle. Face results are cached in preferences,
 * the offset per URL and padded view size. mIsImmediate keeps its value between loads, so use a
 * fresh instance from newInstance for each load.
 */
public class FaceUtil {
    /**
     * Updated only when a response carries a bitmap; it is read at the end of loadImageUrl and
     * just after the bitmap is shown.
     */
    public boolean mIsImmediate = false;

    public static FaceUtil newInstance() {
        return new FaceUtil();
    }

    /**
     * Uses R.drawable.empty_image as both placeholder and error image.
     */
    public void loadImageUrl(final ImageView view, String strUrl) {
        loadImageUrl(view, strUrl, R.drawable.empty_image);
    }

    public void loadImageUrl(final ImageView view, String strUrl, final int resDrawableId) {
        if(view == null) return;
        // CENTER_CROP covers the placeholder and any bitmap shown before the matrix below replaces
        // it.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Any non-positive id, such as 0, falls back to R.drawable.empty_image.
        final int resId = (resDrawableId > 0) ? resDrawableId : R.drawable.empty_image;
        // With no usable URL no request is made; the fallback image is decoded and shown
        // synchronously.
        if(!AppUtil.isValidStr(strUrl)) {
            Bitmap bm = BitmapFactory.decodeResource(view.getResources(), resId);
            view.setImageBitmap(bm);
            return;
        }

        // The loader comes from VolleyImageView, so its cache decides whether a response is
        // immediate.
        ImageLoader mImageLoader = VolleyImageView.getImageLoader(view.getContext());
        mImageLoader.get(strUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap bm = BitmapFactory.decodeResource(view.getContext().getResources(), resId);
                view.setImageBitmap(bm);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null) {
                    // Volley's ImageLoader can first report a container with no bitmap before the
                    // download finishes; this check ignores that call and waits for the real
                    // result.
                    if(response.getBitmap() != null) {
                        mIsImmediate = isImmediate;
                        final Bitmap bm = response.getBitmap();

                        // Zero width means the view has not been laid out yet, so the matrix
                        // cannot be sized and the work is deferred to the layout listener below.
                        if(view.getWidth() > 0) {
                            float dx = 0;
                            float dy = 0;
                            float scale = 0;

                            Matrix matrix = new Matrix();

                            // Despite the v prefix, these hold the bitmap's size; the view's
                            // drawable area is computed next, excluding padding.
                            int vWidth = bm.getWidth();
                            int vHeight = bm.getHeight();

                            int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                            int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();

                            // Compares aspect ratios by cross-multiplying instead of dividing.
                            // Example: bitmap 400x200 in a 200x200 view gives 80000 > 40000, so
                            // scale 1 fits the height and dx = (200 - 400) / 2 = -100 centres
                            // horizontally; bitmap 200x400 takes the else branch with dy = -100.
                            if (vWidth * viewHeight > viewWidth * vHeight) {
                                scale = (float) viewHeight / (float) vHeight;
                                dx = (viewWidth - vWidth * scale) * 0.5f;
                                dy = 0;
                            } else {
                                scale = (float) viewWidth / (float) vWidth;
                                dx = 0;
                                dy = (viewHeight - vHeight * scale) * 0.5f;
                            }

                            // Shift vertically towards the most confident face; the offset is cached per URL and view size
                            if(dy != 0) {
                                // The flag defaults to true so an unseen URL is tried; it becomes
                                // false only after a detection that found no faces, and that flag
                                // is keyed by URL alone, not by view size.
                                if(PrefUtil.getBoolean(view.getContext(), "PREF_NAME_FACE_EXIST", response.getRequestUrl(), true))
                                {
                                    // Float.MIN_VALUE, the smallest positive float, marks "not
                                    // cached"; stored offsets are clamped to zero or below, so
                                    // they can never equal it.
                                    float prefDY = PrefUtil.getFloat(view.getContext(), "FACE_DY", response.getRequestUrl() + " " + viewWidth + "x" + viewHeight, Float.MIN_VALUE);
                                    if(prefDY != Float.MIN_VALUE) {
                                        dy = prefDY;
                                    } else {
                                        // ratio maps detection-bitmap coordinates back to the
                                        // original; it stays 1 when no downscale happens.
                                        float ratio = 1f;
                                        int maxSize = 300;

                                        Bitmap bmp2;
                                        // Downscales when width plus height exceeds 600 so the
                                        // longer side becomes 300. Example: 1200x1600 takes the
                                        // height branch, ratio = 300 / 1600 = 0.1875, and the
                                        // result is 225x300.
                                        if(bm.getWidth() + bm.getHeight() > maxSize*2) {
                                            if(bm.getWidth() > bm.getHeight()) {
                                                ratio = (float) maxSize / (float)bm.getWidth();
                                                bmp2 = Bitmap.createScaledBitmap(bm, maxSize, (int)((float)bm.getHeight()*ratio), false);
                                            } else {
                                                ratio = (float) maxSize / (float)bm.getHeight();
                                                bmp2 = Bitmap.createScaledBitmap(bm, (int)((float)bm.getWidth()*ratio), maxSize, false);
                                            }
                                            Bitmap scaled = bmp2;
                                            // android.media.FaceDetector needs an RGB_565 bitmap,
                                            // so the scaled image is converted and the
                                            // intermediate copy recycled at once.
                                            bmp2 = scaled.copy(Bitmap.Config.RGB_565, false);
                                            scaled.recycle();
                                        } else {
                                            bmp2 = bm.copy(Bitmap.Config.RGB_565, false);
                                        }

                                        // Allows at most seven faces; the array length must match
                                        // the limit passed to the detector.
                                        FaceDetector detector = new FaceDetector(bmp2.getWidth(), bmp2.getHeight(), 7);
                                        FaceDetector.Face[] faces = new FaceDetector.Face[7];
                                        int faceCount = detector.findFaces(bmp2, faces);

                                        // Face results are plain values, so the detection bitmap
                                        // is freed right after findFaces.
                                        bmp2.recycle();

                                        FaceDetector.Face faceMax = null;
                                        if (faceCount > 0) {
                                            // Starting at 0 means a face must have positive
                                            // confidence to be chosen; if none does, faceMax stays
                                            // null and nothing is cached.
                                            float nearest = 0f;
                                            for (int i = 0; i < faceCount; i++) {
                                                if (faces[i].confidence() > nearest) {
                                                    nearest = faces[i].confidence();
                                                    faceMax = faces[i];
                                                }
                                            }

                                            if (faceMax != null) {
                                                PointF pointf = new PointF();
                                                faceMax.getMidPoint(pointf);

                                                // Places the face midpoint at the view's vertical
                                                // centre: pointf.y / ratio gives the y in the
                                                // original bitmap, and multiplying by scale gives
                                                // display pixels. Example: view height 200, scale
                                                // 0.5, ratio 0.1875 and face y 150 give 800 and then
                                                // 400, so dy = 100 - 400 = -300.
                                                dy = viewHeight / 2;
                                                dy -= pointf.y / ratio * scale;

                                                // The first clamp keeps the image top from dropping
                                                // below the view top; the second lets the image
                                                // bottom rise no higher than the view's middle.
                                                // Example: a scaled height of 800 allows dy down to
                                                // 100 - 800 = -700, so -300 stands.
                                                dy = Math.min(0, dy);
                                                dy = Math.max(dy, (viewHeight / 2) - (vHeight * scale));

                                                PrefUtil.setBoolean(view.getContext(), "PREF_NAME_FACE_EXIST", response.getRequestUrl(), true);
                                                // The offset is keyed by URL plus the padded size,
                                                // e.g. "<url> 200x200", so the same image in a
                                                // differently sized view is detected again.
                                                PrefUtil.setFloat(view.getContext(), "FACE_DY", response.getRequestUrl() + " " + viewWidth + "x" + viewHeight, dy);
                                            }
                                        } else {
                                            // Recorded only when no face was found at all, so
                                            // later loads of this URL skip detection and keep the
                                            // centred dy.
                                            PrefUtil.setBoolean(view.getContext(), "PREF_NAME_FACE_EXIST", response.getRequestUrl(), false);
                                        }
                                    }
                                }
                            }

                            // Scale first, then translate in display pixels; rounding keeps the
                            // shift on whole pixels.
                            matrix.setScale(scale, scale);
                            matrix.postTranslate(Math.round(dx), Math.round(dy));

                            // ImageView applies the image matrix only in MATRIX scale type, so
                            // this switch must come with setImageMatrix.
                            view.setScaleType(ImageView.ScaleType.MATRIX);
                            view.setImageMatrix(matrix);
                            view.invalidate();
                        } else {
                            // Defers the crop until a layout pass gives the view a width;
                            // meanwhile the bitmap is shown below with CENTER_CROP.
                            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if(view != null && view.getWidth() > 0) {
                                        // Removed on the first pass with a non-zero width so the
                                        // crop is computed once; earlier passes leave the listener
                                        // registered.
                                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                        float dx = 0;
                                        float dy = 0;
                                        float scale = 0;

                                        Matrix matrix = new Matrix();

                                        int vWidth = bm.getWidth();
                                        int vHeight = bm.getHeight();

                                        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                                        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();

                                        // Same fit-and-centre choice as in the immediate branch,
                                        // now using the laid-out size.
                                        if (vWidth * viewHeight > viewWidth * vHeight) {
                                            scale = (float) viewHeight / (float) vHeight;
                                            dx = (viewWidth - vWidth * scale) * 0.5f;
                                            dy = 0;
                                        } else {
                                            scale = (float) viewWidth / (float) vWidth;
                                            dx = 0;
                                            dy = (viewHeight - vHeight * scale) * 0.5f;
                                        }

                                        // Shift vertically towards the most confident face; the offset is cached per URL and view size
                                        if(dy != 0) {
                                            // Shares the preference flag and offset cache with the
                                            // immediate branch, so a result stored by either path
                                            // is reused by both.
                                            if(PrefUtil.getBoolean(view.getContext(), "PREF_NAME_FACE_EXIST", response.getRequestUrl(), true))
                                            {
                                                float prefDY = PrefUtil.getFloat(view.getContext(), "FACE_DY", response.getRequestUrl() + " " + viewWidth + "x" + viewHeight, Float.MIN_VALUE);
                                                if(prefDY != Float.MIN_VALUE) {
                                                    dy = prefDY;
                                                } else {
                                                    float ratio = 1f;
                                                    int maxSize = 300;

                                                    Bitmap bmp2;
                                                    if(bm.getWidth() + bm.getHeight() > maxSize*2) {
                                                        if(bm.getWidth() > bm.getHeight()) {
                                                            // Same downscale to a 300-pixel longer side, keeping
                                                            // ratio for mapping the face point back.
                                                            ratio = (float) maxSize / (float)bm.getWidth();
                                                            bmp2 = Bitmap.createScaledBitmap(bm, maxSize, (int)((float)bm.getHeight()*ratio), false);
                                                        } else {
                                                            ratio = (float) maxSize / (float)bm.getHeight();
                                                            bmp2 = Bitmap.createScaledBitmap(bm, (int)((float)bm.getWidth()*ratio), maxSize, false);
                                                        }
                                                        Bitmap scaled = bmp2;
                                                        bmp2 = scaled.copy(Bitmap.Config.RGB_565, false);
                                                        scaled.recycle();
                                                    } else {
                                                        bmp2 = bm.copy(Bitmap.Config.RGB_565, false);
                                                    }

                                                    FaceDetector detector = new FaceDetector(bmp2.getWidth(), bmp2.getHeight(), 7);
                                                    FaceDetector.Face[] faces = new FaceDetector.Face[7];
                                                    // Same detection and highest-confidence choice as
                                                    // above, and the scaled bitmap is recycled
                                                    // immediately afterwards.
                                                    int faceCount = detector.findFaces(bmp2, faces);

                                                    bmp2.recycle();

                                                    FaceDetector.Face faceMax = null;
                                                    if (faceCount > 0) {
                                                        float nearest = 0f;
                                                        for (int i = 0; i < faceCount; i++) {
                                                            if (faces[i].confidence() > nearest) {
                                                                nearest = faces[i].confidence();
                                                                faceMax = faces[i];
                                                            }
                                                        }

                                                        if (faceMax != null) {
                                                            PointF pointf = new PointF();
                                                            faceMax.getMidPoint(pointf);

                                                            // Same centring and clamping as the immediate
                                                            // branch, so both paths produce the same offset for
                                                            // the same size.
                                                            dy = viewHeight / 2;
                                                            dy -= pointf.y / ratio * scale;

                                                            dy = Math.min(0, dy);
                                                            dy = Math.max(dy, (viewHeight / 2) - (vHeight * scale));

                                                            PrefUtil.setBoolean(view.getContext(), "PREF_NAME_FACE_EXIST", response.getRequestUrl(), true);
                                                            PrefUtil.setFloat(view.getContext(), "FACE_DY", response.getRequestUrl() + " " + viewWidth + "x" + viewHeight, dy);
                                                        }
                                                    } else {
                                                        PrefUtil.setBoolean(view.getContext(), "PREF_NAME_FACE_EXIST", response.getRequestUrl(), false);
                                                    }
                                                }
                                            }
                                        }

                                        // Applies the deferred matrix; invalidate redraws the
                                        // bitmap that was already set with CENTER_CROP.
                                        matrix.setScale(scale, scale);
                                        matrix.postTranslate(Math.round(dx), Math.round(dy));

                                        view.setScaleType(ImageView.ScaleType.MATRIX);
                                        view.setImageMatrix(matrix);
                                        view.invalidate();
                                    }
                                }
                            });
                        }
                        // Runs in both branches; in the deferred case the bitmap appears before
                        // its matrix is applied.
                        view.setImageBitmap(bm);
                        // Network results fade in from transparent; cached results appear at once.
                        if(!mIsImmediate) {
                            view.setAlpha(0f);
                            view.animate().alpha(1f).start();
                        }
                    }
                }
            }
        });

        // A cached bitmap is delivered synchronously inside get(), which sets mIsImmediate before
        // this check, so the placeholder is skipped; otherwise it shows until the response
        // arrives.
        if(!mIsImmediate) {
            Bitmap bm = BitmapFactory.decodeResource(view.getResources(), resId);
            view.setImageBitmap(bm);
        }
    }
}
