/*
 * Binds a list of threads into list rows that show the subject, the message and a cover thumbnail,
 * and places an ad in one chosen row. Callers swap the data with add and set the ad row, the
 * thread used for ad targeting, the exclusion flag and the covered views. onBindViewHolder reads
 * all of these when each row is bound. Cover images load through Glide. When a load fails outside
 * the isUwantsApp case, a random placeholder index is picked and stored per tid in asignedTidList,
 * so later binds of that thread show the same placeholder without loading again.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.ArrayList;
import java.util.HashMap;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public class ExtendedReadingAdapter extends RecyclerView.Adapter<ExtendedReadingAdapter.ExtendedReadingViewHolder> {

    public Context mContext;
    /**
     * -1 means unset, and onCreateViewHolder inflates this resource for every row, so the
     * constructor must be given a real layout id.
     */
    public int mLayoutCellResId = -1;
    public ArrayList<TThread> dataList = new ArrayList<>(0);
    /**
     * The row index that gets the ad. At -1 it matches no bound position, so no ad shows until
     * setAdPosition is called.
     */
    public int mAdPosition = -1;
    public boolean isGoogleAdExcluded = false;
    public ArrayList<View> mVponCoveredViews = null;
    public TThread mThread;
    /**
     * Each entry is a one-key map from a thread tid to an index into the emptyImagePlaceHolderList
     * array. onLoadFailed appends entries and onBindViewHolder reads them back to reuse the same
     * placeholder.
     */
    public ArrayList<HashMap<String, Integer>> asignedTidList;


    public ExtendedReadingAdapter(Context context, int layoutCellResId) {
        mContext = context;
        mLayoutCellResId = layoutCellResId;
        asignedTidList = new ArrayList();
    }

    /**
     * Replaces the list reference rather than copying or appending, and does not notify the
     * adapter, so the caller must trigger the refresh.
     */
    public void add(ArrayList<TThread> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ExtendedReadingAdapter.ExtendedReadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutCellResId, parent, false);
        return new ExtendedReadingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExtendedReadingAdapter.ExtendedReadingViewHolder holder, final int position) {
        TUtil.log("ExtendedReadingAdapter", "ExtendedReading onBindViewHolder #" + position);
        // Also covers a position past the end when the list was replaced through add before the
        // adapter was notified.
        if (mContext == null || dataList == null || position >= dataList.size()) {
            return;
        }

        final TThread currentThread = dataList.get(position);

        if (holder.tvSubject != null) {
            holder.tvSubject.setText(currentThread.getSubject());
            holder.tvSubject.setVisibility(View.VISIBLE);
        }

        if (holder.tvContent != null) {
            holder.tvContent.setText(currentThread.getMessage());
            holder.tvContent.setVisibility(View.VISIBLE);
        }

        if (mContext != null && holder.imgCover != null && currentThread != null) {
            boolean previouslySet = false;
            // The container is made visible again because an earlier failed load on this recycled
            // holder may have hidden it.
            if (AppUtil.isUwantsApp() && holder.imgContainer != null) {
                holder.imgContainer.setVisibility(View.VISIBLE);
            }
            // Linear scan where the first match wins: a tid stored with index 2 gets the drawable
            // at index 2 of the array, and both the image request and the play-icon update are
            // skipped.
            if(asignedTidList != null)
                for (int i = 0; i< asignedTidList.size(); i++){
                    if(asignedTidList.get(i).containsKey(currentThread.getTid())){
                        // previously assigned drawable
                        TypedArray placeHolderImages = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                        holder.imgCover.setImageDrawable(placeHolderImages.getDrawable(asignedTidList.get(i).get(currentThread.getTid())));
                        // A TypedArray must be recycled once its drawable is read, here and in
                        // onLoadFailed.
                        placeHolderImages.recycle();
                        previouslySet = true;
                        break;
                    }
                }
            if(!previouslySet){
                if (holder.imgPlayIcon != null) {
                    if ("video".equals(currentThread.getMediaType())) {
                        holder.imgPlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgPlayIcon.setVisibility(View.GONE);
                    }
                }
                // Uses the application context so the request is not tied to one screen; the
                // thumbnail is center-cropped to 90 by 50 and the transformed result is cached on
                // disk.
                Glide.with(mContext.getApplicationContext())
                        .load(currentThread.getThumbCoverimage())
                        .centerCrop()
                        .override(90, 50)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.empty_image)
                        .into(new ImageViewTarget(holder.imgCover) {
                            @Override
                            protected void setResource(Object resource) {
                                // The cast assumes the load yields a GlideDrawable; any other
                                // resource type would throw here.
                                GlideDrawable drawable = (GlideDrawable)resource;
                                holder.imgCover.setImageDrawable(drawable);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (mContext == null) return;
                                TUtil.recycleImageView(holder.imgCover);
                                // In the isUwantsApp case the image area is simply hidden and
                                // nothing is stored, so the next bind of this thread tries the
                                // load again.
                                if (AppUtil.isUwantsApp() && holder.imgContainer != null) {
                                    holder.imgContainer.setVisibility(View.GONE);
                                    return;
                                } else {
                                    TypedArray placeHolderImages = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                    // The random index is stored against the tid so the
                                    // placeholder stays the same on later binds instead of
                                    // changing on every scroll.
                                    int rndIdx_PlaceHolder = AppUtil.getRndIdx_PlaceHolder(mContext);
                                    holder.imgCover.setImageDrawable(placeHolderImages.getDrawable(rndIdx_PlaceHolder));
                                    placeHolderImages.recycle();
                                    HashMap tmpMap = new HashMap();
                                    tmpMap.put(currentThread.getTid(), rndIdx_PlaceHolder);
                                    asignedTidList.add(tmpMap);
                                }

                            }
                        });
            }
        }
        if (position == mAdPosition) {
            // Rows whose layout lacks the ad container get no ad even at the ad position.
            ViewGroup vGrp = (ViewGroup) holder.itemView.findViewById(com.lorvera.sdk.R.id.ad_container);
            if (vGrp != null) {
                TAdParam adParam = new TAdParam();

                adParam.setAdContainer(vGrp);
                adParam.setPageClassName("EXTENDED_READING");
                adParam.setPosition(Integer.MAX_VALUE);

                // Targeting fields are filled only after setThread; without it the request carries
                // only the container, page name and position.
                if (mThread != null) {
                    adParam.setGid(mThread.getGid());
                    adParam.setFid(mThread.getFid());
                    adParam.setTid(mThread.getTid());

                    if (mThread.getAuthor() != null) {
                        adParam.setAuthorId(mThread.getAuthor().getUid());
                    }

                    if (mThread.getDfpKv() != null) {
                        adParam.setDfpKvTargeting(mThread.getDfpKv());
                    }

                    // The content URL is built from the current thread's tid with the page fixed
                    // at 1.
                    adParam.setContentUrl(String.format("https://forum.example/viewthread.php?tid=%s&page=%s", mThread.getTid(), 1));
                    adParam.setGoogleAdsExcluded(isGoogleAdExcluded);
                    adParam.setVponCoveredViews(getVponCoveredViews());

                }

                NWAdManager.getInstance(vGrp.getContext()).showAd(adParam, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Any of these fields is null when the inflated layout lacks that id, which is why
     * onBindViewHolder checks each one before use.
     */
    public class ExtendedReadingViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSubject;
        public ImageView imgCover;
        public ImageView imgPlayIcon;
        public ViewGroup imgContainer;
        public TextView tvContent;

        public ExtendedReadingViewHolder(View itemView) {
            super(itemView);
            tvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
            imgCover = (ImageView) itemView.findViewById(R.id.imgCover);
            imgPlayIcon = (ImageView) itemView.findViewById(R.id.imgPlayIcon);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            imgContainer = (ViewGroup) itemView.findViewById(R.id.imgContainer);
        }
    }

    public void setGoogleAdExcluded(boolean googleAdExcluded) {
        isGoogleAdExcluded = googleAdExcluded;
    }

    public ArrayList<View> getVponCoveredViews() {
        return mVponCoveredViews;
    }

    public void setVponCoveredViews(ArrayList<View> vponCoveredViews) {
        mVponCoveredViews = vponCoveredViews;
    }

    /**
     * Like the other setters, this only takes effect when the row is next bound, because no notify
     * call is made.
     */
    public void setAdPosition(int adPosition) {
        mAdPosition = adPosition;
    }

    public void setThread(TThread thread) {
        mThread = thread;
    }
}
