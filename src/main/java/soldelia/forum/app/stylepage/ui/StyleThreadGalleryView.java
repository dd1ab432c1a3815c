/*
 * Renders one thread as a card with a subject, a description and a cover image, for the style
 * page. Every constructor calls init, which inflates the layout into this view and binds the three
 * views, so they are set before setData runs. setData fills in the text and then picks the cover
 * in one of three ways. A thread whose tid appears in asignedTidList gets a local placeholder
 * drawable, a valid URL is loaded through Glide, and anything else gets the empty image. A failed
 * load also falls back to the empty image.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class StyleThreadGalleryView extends RelativeLayout {
    public static final int defaultPlaceholderIndex = 0;

    public interface Callbacks {

        void onMoreClick();

        void onThreadItemClick(TThread thread, int position);
    }

    @BindView(R.id.tvSubject)
    public TextView tvSubject;

    @BindView(R.id.tvDescription)
    public TextView tvDescription;

    @BindView(R.id.image)
    public ImageView imgCover;

    public Callbacks mCallbacks;
    public TThread thread;
    /**
     * Each map links a tid to an index into R.array.emptyImagePlaceHolderList, and setData uses
     * the first map that holds the tid. For example, with [{"123": 2}], thread "123" shows the
     * array's drawable 2.
     */
    public ArrayList<HashMap<String, Integer>> asignedTidList = new ArrayList<>();

    public StyleThreadGalleryView(Context context) {
        super(context);

        init();
    }

    public StyleThreadGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StyleThreadGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public final void handleDefaultImagePic(ImageView imgCover){
        imgCover.setImageResource(R.drawable.empty_image);
    }

    /**
     * Passing true attaches the inflated children to this view, so ButterKnife can then find
     * R.id.tvSubject, tvDescription and image under it.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_thread, this, true);
        ButterKnife.bind(this, this);
    }

    /**
     * The thread is stored even when null, but a null thread returns early and leaves the previous
     * text and image on screen.
     */
    public void setData(TThread thread) {
        this.thread = thread;
        if (thread == null) return;
        tvSubject.setText(thread.getSubject());
        tvDescription.setText(TUtil.Null2Str(thread.getMessage()));

        ImageView img = imgCover;
        TThread currentData = thread;
        // Load Image
        Context context = img.getContext();
        // This check runs before any image work, so a view without a context is left with only its
        // text updated.
        if (context == null) return;

        // The low-data setting picks the thumbnail URL over the full cover.
        String imageUrl = SettingManager.getInstance(img.getContext()).isLowDataMode()?currentData.getThumbCoverimage():currentData.getFullCoverImage();
        // Clearing cancels any earlier request on this view, so an older load cannot overwrite the
        // cover chosen below.
        Glide.clear(img);
        if (AppUtil.isValidStr(imageUrl)) {
            img.setVisibility(VISIBLE);

            // A thread with an assigned placeholder shows that placeholder instead of loading its cover
            if(asignedTidList!=null) {
                for (int k = 0; k < asignedTidList.size(); k++) {
                    if (asignedTidList.get(k).containsKey(currentData.getTid())) {
                        // The typed array is recycled after reading one drawable, and the return
                        // skips the network load.
                        TypedArray ta = context.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                        img.setImageDrawable(ta.getDrawable(asignedTidList.get(k).get(currentData.getTid())));
                        ta.recycle();
                        return;
                    }
                }
            }
            Context appContext = context.getApplicationContext();
            // The request is bound to the application context rather than the view's own, decoded
            // at 360x200 and cached on disk in its transformed form.
            Glide.with(appContext)
                    .load(imageUrl)
                    .centerCrop()
                    .override(360, 200)
                    .placeholder(R.drawable.empty_image)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to call the target's onLoadFailed.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide go on to call the target's setResource.
                            return false;
                        }
                    })
                    .into(new ImageViewTarget<GlideDrawable>(img) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Without a context the placeholder from the request stays, and no
                            // default image is set.
                            if (getContext() == null) return;

                            TUtil.recycleImageView(img);
                            handleDefaultImagePic(img);
                        }

                        @Override
                        public void setResource(GlideDrawable resource) {
                            // The drawable is set directly, not through the base class.
                            img.setImageDrawable(resource);
                        }
                    });
        } else {
            img.setImageResource(R.drawable.empty_image);
        }
    }

    public void setTransName(String transName) {
        // A null name leaves the current transition name alone, and the name is only set on API 21
        // and above, where transition names exist.
        if (transName == null) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            imgCover.setTransitionName(transName);
        }
    }
}
