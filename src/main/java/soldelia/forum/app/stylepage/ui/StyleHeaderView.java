/*
 * Shows a looping, horizontally scrolling carousel of threads, one page per thread with its
 * subject and a cover image, plus a page indicator and prev/next buttons. Every constructor runs
 * init(), which inflates the layout and wires the pager, adapter, indicator and buttons.
 * setThreadList later swaps the list the adapter reads and refreshes the pager. For each page the
 * adapter picks a thumbnail or full cover URL by the low-data setting. It shows a resource
 * placeholder when the thread's tid appears in asignedTidList, otherwise loads the URL with Glide,
 * and falls back to a default image when there is no URL or the load fails. Tapping a page hands
 * its thread to the registered listener.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class StyleHeaderView extends RelativeLayout {
    public static final String TAG = StyleHeaderView.class.getSimpleName();
    /**
     * The adapter reads this list directly for its count and items; setThreadList replaces the
     * reference, so the caller's list object becomes the one the pager shows.
     */
    public List<TThread> mThreadList = new ArrayList<TThread>();
    public UltraViewPager mUltraViewPager;
    public PagerAdapter adapter;
    /**
     * Each map links a thread tid to an index into the emptyImagePlaceHolderList resource array;
     * the first map in list order that contains the tid wins. For example, a map holding that tid
     * with value 2 makes the page show the array's third drawable instead of loading a cover.
     */
    public ArrayList<HashMap<String, Integer>> asignedTidList = new ArrayList<HashMap<String,Integer>>();
    public StyleHeaderView.OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(TThread thread);
    }

    public StyleHeaderView(Context context) {
        super(context);
        init();
    }

    public StyleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Fallback image, used when a thread has no usable cover URL or the Glide load fails.
     */
    public final void handleDefaultImagePic(ImageView imageView) {
        imageView.setImageResource(R.drawable.empty_image);
    }

    public class UltraPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the page key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because the object passed here is the LinearLayout that
            // instantiateItem returned.
            container.removeView((ViewGroup) object);
        }

        @Override
        public int getCount() {
            return mThreadList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            // Inflated with a null root so it is not attached yet; it is added to the container
            // further down, after the image and subject are set.
            LinearLayout linearlayout = (LinearLayout) layoutInflater.inflate(R.layout.cell_style_header, null);

            final TThread thread = mThreadList.get(position);
            TextView tvSubject = (TextView) linearlayout.findViewById(R.id.tvSubject);
            tvSubject.setText(thread.getSubject());

            final ImageView ivImage = (ImageView) linearlayout.findViewById(R.id.image);
            String imgURL = null;
            // The label lets the placeholder branch jump past the Glide load while still reaching
            // the code below that adds the page and its click listener.
            imageBlock:
            if (ivImage != null && ivImage.getContext() != null) {
                final Context ctx = ivImage.getContext();
                ImageUtil.recycleImageView(ivImage, false);

                // Low-data mode uses the thumbnail cover URL; otherwise the full cover image URL
                // is used.
                if (SettingManager.getInstance(ctx).isLowDataMode())
                    imgURL = thread.getThumbCoverimage();
                else
                    imgURL = thread.getFullCoverImage();

                if (AppUtil.isValidStr(imgURL)) {
                    ivImage.setVisibility(View.VISIBLE);
                    if (asignedTidList != null) {
                        for (int i =0; i < asignedTidList.size(); i++) {
                            // Linear scan over all maps; it stops at the first match.
                            if (asignedTidList.get(i).containsKey(thread.getTid())) {
                                // thread already has an assigned placeholder image, skip loading the cover
                                TypedArray imageList = ctx.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                ivImage.setImageDrawable(imageList.getDrawable(asignedTidList.get(i).get(thread.getTid())));
                                // TypedArray instances must be recycled once the drawable has been
                                // read.
                                imageList.recycle();
                                break imageBlock;
                            }
                        }
                    }

                    // The request uses the application context rather than the view's context.
                    // RESULT caches the transformed image on disk. The placeholder shows while
                    // loading.
                    Glide.with(ctx.getApplicationContext())
                            .load(imgURL)
                            .centerCrop()
                            .placeholder(R.drawable.empty_image)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .listener(new RequestListener<String, GlideDrawable>() {

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Returning false lets Glide go on and hand the drawable to
                                    // the target below.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Returning false leaves failure handling to the target's
                                    // onLoadFailed.
                                    return false;
                                }
                            })
                            .into(new ImageViewTarget<GlideDrawable>(ivImage) {

                                @Override
                                protected void setResource(GlideDrawable resource) {
                                    ivImage.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);

                                    // Returns early when the header has no context, leaving
                                    // whatever the superclass set.
                                    if (StyleHeaderView.this.getContext() == null)
                                        return;

                                    TUtil.recycleImageView(ivImage);
                                    handleDefaultImagePic(ivImage);
                                }
                            });
                }
                else {
                    // No usable URL: show the default image; the visibility is left as inflated.
                    handleDefaultImagePic(ivImage);
                }
            }

            // PagerAdapter requires the page to be in the container before it is returned.
            container.addView(linearlayout);
            linearlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setOnItemClickListener has supplied a listener.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(thread);
                }
            });
            return linearlayout;
        }
    }

    /**
     * Runs from every constructor, after field initializers, so mThreadList is still the initial
     * empty list here.
     */
    public final void init() {
        TUtil.log(TAG, "init()");

        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_slidershow, this);

        TUtil.log(TAG, "setupViewPager()");
        mUltraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
        mUltraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        adapter = new UltraPagerAdapter();
        mUltraViewPager.setAdapter(adapter);

        //initialize the page indicator
        mUltraViewPager.initIndicator();
        mUltraViewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(getResources().getColor(R.color.stylep_indicator_focus))
                .setNormalColor(getResources().getColor(R.color.stylep_indicator_normal))
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        mUltraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mUltraViewPager.getIndicator().build();

        //enable infinite-loop
        mUltraViewPager.setInfiniteLoop(true);
        mUltraViewPager.setAutoMeasureHeight(true);
        // Evaluated once here while mThreadList is empty, so the value passed is 0 × 10 = 0.
        mUltraViewPager.setOffscreenPageLimit(mThreadList.size() * 10);
        // Sets the page's height-to-width relation through the library's item ratio of 1.4.
        mUltraViewPager.setItemRatio(1.4);

        // The depth-scale page transformer is applied only on API 21 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            mUltraViewPager.setPageTransformer(false, new UltraDepthScaleTransformer());

        findViewById(R.id.btnPrev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollLastPage moves to the previous page.
                mUltraViewPager.scrollLastPage();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUltraViewPager.scrollNextPage();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener callbacks) {
        onItemClickListener = callbacks;
    }

    /**
     * A null list makes the adapter's getCount throw on the next refresh or layout. The refresh
     * rebuilds the pages using the new size.
     */
    public void setThreadList(List<TThread> threadList) {
        TUtil.log(TAG, "setThreadList()");
        mThreadList = threadList;

        if (mUltraViewPager != null)
            mUltraViewPager.refresh();
    }
}
