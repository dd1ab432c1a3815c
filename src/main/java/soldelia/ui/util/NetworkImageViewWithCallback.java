/*
 * All loading goes through loadImageIfNecessary. It is called when setImageUrl changes the url,
 * loader or callback, and again after every layout pass, so a url set before the view has a size
 * loads once layout gives it one. mImageContainer holds the current request: a matching url is not
 * reloaded, and a different one is canceled first. The inner listener sets the bitmap or a
 * fallback image, then forwards the result to the caller's listener. Detaching cancels the request
 * and clears the image.
 */
package soldelia.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * An ImageView that loads its image from a url through a Volley ImageLoader, sized to the view,
 * showing the default image while it loads and the error image when it fails, and passing the
 * result on to a listener of the caller. A new url cancels the load of the old one.
 */
public class NetworkImageViewWithCallback extends AppCompatImageView {

    private String mUrl;
    private int mDefaultImageId;
    private int mErrorImageId;
    private ImageLoader mImageLoader;
    private ImageListener mCallback;
    /**
     * The current request, or null after cancel. Its url decides whether a new load is needed.
     */
    private ImageContainer mImageContainer;

    public NetworkImageViewWithCallback(Context context) {
        this(context, null);
    }

    public NetworkImageViewWithCallback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageViewWithCallback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, null);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, ImageListener callback) {
        mUrl = url;
        mImageLoader = imageLoader;
        mCallback = callback;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        // Takes effect only on the next load or fallback; the image shown now doesn't change.
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        // Layout params can be null before the view has a parent; then neither side counts as
        // wrapping.
        boolean wrapWidth = getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without a size, and not wrapping, the load waits for the layout pass.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) return;

        // Without a url or a loader, any request is canceled and the default image, or nothing, is
        // shown.
        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            cancel();
            setDefaultImageOrNull();
            return;
        }
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // When the url matches the current request nothing is done, so repeated layout passes
            // don't restart the load.
            if (mImageContainer.getRequestUrl().equals(mUrl)) return;
            cancel();
            // The old image gives way to the default while the new url loads.
            setDefaultImageOrNull();
        }

        // A wrapping side gets 0, which leaves that side of the image unscaled.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        // The callback is captured per request, so a later setImageUrl with another listener
        // doesn't receive this request's results.
        final ImageListener callback = mCallback;
        mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error image is set only if one was given; otherwise the current image stays.
                if (mErrorImageId != 0) setImageResource(mErrorImageId);
                if (callback != null) callback.onErrorResponse(error);
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // A cached image found during layout is set after it, so no layout is asked for
                // inside the pass.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                // A response without a bitmap shows the default image, if one is set.
                if (response.getBitmap() != null) setImageBitmap(response.getBitmap());
                else if (mDefaultImageId != 0) setImageResource(mDefaultImageId);
                if (callback != null) callback.onResponse(response, isImmediate);
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    private void cancel() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) setImageResource(mDefaultImageId);
        else setImageBitmap(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // true marks the layout pass, so a cached image found here is set through a posted
        // runnable.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        // After cancel, mImageContainer is null, so a later layout reloads the url.
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the new drawable state shows at once.
        invalidate();
    }
}
