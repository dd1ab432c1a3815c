/*
 * Binds a list of forum threads to RecyclerView rows, choosing a text or gallery row layout by the
 * view mode and filling each row's subject, avatar, cover image, last-post details, media icons
 * and pre-message. The constructors store the thread list, context, source screen, session code
 * and optional group and forum ids, then read an A/B variant that later decides whether the
 * pre-message is hidden. Binding runs from onBindViewHolder through each optional holder view, and
 * every view is null-checked because the layouts differ. Cover images that fail to load get a
 * random placeholder that is remembered per thread id in shared adapter state, so later binds
 * reuse it without another network request. Each bind also records the thread for exposure
 * tracking and audience impressions, and logs a cover-photo A/B event at most once per thread
 * object.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.THighLight;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.SelectableAdapter;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThreadExposureHelper;

import unnamed.ForumHelper;

/**
 * Adapter for thread rows that also reports a selected position and carries a fling flag for
 * RecyclerViewOnFlingHelper.
 */
public class ThreadListBaseAdapter
        extends RecyclerView.Adapter
        implements
        SelectableAdapter,
        RecyclerViewOnFlingHelper.ListFlingAdapter
{
    /**
     * Which screen the list is shown on; HOME_PAGE versus any other non-null value picks the
     * referrer sent with the cover-photo A/B log.
     */
    public enum Screen
    {
        THREAD_LIST
        , HOME_PAGE
        , EXTENDED_READING

    }

    /**
     * Position drawn as selected by onBindViewHolder; -1 matches no row, so nothing is selected
     * until it is changed.
     */
    public int mSelection = -1;
    /**
     * Row layout mode: 0 inflates the text cell, any other value the gallery cell, and binding
     * treats 1 as gallery mode.
     */
    public int mMode;
    /**
     * For ad viewtype
     */
    public static final int THREHOLDS_AD_LOADING_OFFSET = 8;
    /**
     * Held by reference, so the row count and bound data follow whatever the caller later does to
     * this list.
     */
    public List<? extends TThread> mThreads;
    public Context mContext;
    public WeakReference<Activity> mActivity;
    /**
     * Each entry maps one thread id to the index of the random placeholder chosen after its cover
     * failed to load; binding scans it before starting a new load.
     */
    public ArrayList<HashMap<String,Integer>> asignedTidList = new ArrayList<>();
    /**
     * Stays null for the two-argument constructor, which gives an empty referrer in the A/B log.
     */
    public Screen mScreenFrom = null;
    /**
     * Group and forum ids from the navigation; when set they take precedence over the thread's own
     * ids in the A/B log, but the thread's navigation overrides both.
     */
    public String mGid = null;
    public String mFid = null;
    public String mSessionCode = null;

    /**
     * Only stored and returned here, through the fling adapter interface.
     */
    public boolean isListFling = false;
    //For Discuss AB_29
    public String mDiscussExpt29Variant ;
    /**
     * Reads the experiment variant only in the discuss app; elsewhere mDiscussExpt29Variant stays
     * null and the pre-message variant check in binding is skipped. Must run after mContext is
     * set, as each constructor does.
     */
    public final void initABTest(){
        if (AppUtil.isDiscussApp()){
            ABTestManager manager = ABTestManager.getInstance(mContext);
            mDiscussExpt29Variant = manager.getShowPattern(ABTest_Discuss.EXPT29);
            TUtil.log("FA", String.format("ThreadListBaseAdapter mDiscussExpt29Variant [%s]", mDiscussExpt29Variant));
        }
    }

    /**
     * Keeps the application context, while an Activity passed in is held only through a weak
     * reference for avatar clicks; the screen, session and ids stay null.
     */
    public ThreadListBaseAdapter(Context mContext, List<? extends TThread> threads)
    {
        TUtil.log("ThreadListBaseAdapter constructor ");
        this.mContext = mContext.getApplicationContext();
        this.mThreads = threads;
        if (mContext instanceof Activity){
            mActivity = new WeakReference<Activity>((Activity)mContext);
        }
        this.asignedTidList = new ArrayList<>();

        initABTest();
    }

    /**
     * Unlike the two-argument form, stores the context exactly as passed.
     */
    public ThreadListBaseAdapter(Context mContext, List<? extends TThread> threads, Screen fromScreen, String forumSessionCode){
        TUtil.log("ThreadListBaseAdapter constructor ");
        this.mContext = mContext;
        this.mThreads = threads;
        if (mContext instanceof Activity){
            mActivity = new WeakReference<Activity>((Activity)mContext);
        }
        this.asignedTidList = new ArrayList<>();
        this.mScreenFrom = fromScreen;
        this.mSessionCode = forumSessionCode;
        initABTest();
    }

    /**
     * Group and forum ids are taken only when the navigation, its group and its forum are all
     * non-null; otherwise mGid and mFid stay null.
     */
    public ThreadListBaseAdapter(Context mContext, List<? extends TThread> threads, Screen fromScreen, String forumSessionCode, TNavigation navi){
        TUtil.log("ThreadListBaseAdapter constructor ");
        this.mContext = mContext;
        this.mThreads = threads;
        if (mContext instanceof Activity){
            mActivity = new WeakReference<Activity>((Activity)mContext);
        }
        this.asignedTidList = new ArrayList<>();
        this.mScreenFrom = fromScreen;
        this.mSessionCode = forumSessionCode;
        if (navi != null && navi.getGroup() != null && navi.getForum() != null){
            this.mGid = navi.getGroup().getGid();
            this.mFid = navi.getForum().getFid();
        }
        initABTest();
    }

    public List<? extends TThread> getItems()
    {
        return mThreads;
    }

    /**
     * Reads the live list size, so mThreads must not be null when the RecyclerView asks.
     */
    @Override
    public int getItemCount()
    {
        return mThreads.size();
    }

    @Override
    public void setSelection(int position)
    {

    }

    @Override
    public int getSelection()
    {
        return mSelection;
    }

    public int getViewMode()
    {
        return mMode;
    }

    public void setViewMode(int mode)
    {
        this.mMode = mode;
    }

    /**
     * The view type is not used; the layout depends only on mMode.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        return onCreateViewHolder_2(parent, viewType);
    }

    /**
     * True for the first eight positions (0 to 7) or, once the list holds at least eight items,
     * the last eight. With 20 items, position 12 gives 12 >= 20 - 8 and is true, while position 10
     * is false; with 5 items every position passes the first test.
     */
    public boolean isListPositiontWithinAdShowingRange(int position){
        if (position>=0 && position <= THREHOLDS_AD_LOADING_OFFSET-1){
            return true;
        }else if (position > 0 && this.getItemCount() >= THREHOLDS_AD_LOADING_OFFSET && position >= this.getItemCount()-THREHOLDS_AD_LOADING_OFFSET){
            return true;
        }
        return false;
    }

    /**
     * Every holder created here is a ThreadViewHolder, so the cast holds for rows built by
     * onCreateViewHolder_2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderView, final int position)
    {
        onBindViewHolder((ThreadViewHolder)holderView, position);
    }

    /**
     * Holders are recycled, so each section below sets or resets every property it touches instead
     * of relying on the layout's defaults.
     */
    public void onBindViewHolder(ThreadViewHolder holderView, final int position)
    {
        final TThread thread = this.mThreads.get(position);

        final ThreadViewHolder holder = (ThreadViewHolder) holderView;

        // Color and typeface are reset before the highlight is applied so a recycled row does not
        // keep bold or colored text from a previous thread.
        if (holder.tvSubject != null)
        {
            holder.tvSubject.setTextSize(SettingManager.getInstance(mContext)
                    .getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
            holder.tvSubject.setText(thread.getSubject());
            holder.tvSubject.setTextColor(mContext.getResources().getColor(R.color.text_darkGrey));
            holder.tvSubject.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            if (thread.getHighlight() != null)
            {
                THighLight highlight = thread.getHighlight();
                if (TUtil.Null2Str(highlight.getWeight()).equalsIgnoreCase("bold"))
                {
                    holder.tvSubject.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                }
                // The color code is turned into an array read as red, green and blue at indices 0
                // to 2.
                if (TUtil.Null2Str(highlight.getColor_code()).length() > 0)
                {
                    int[] rgb = AppUtil.getColorFromColorCode(highlight.getColor_code());
                    holder.tvSubject.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
            }
        }

        // The author must be non-null here, since its avatar URL is read without a check.
        if (holder.imgAvatar != null && thread != null)
        {
            String avatarURL = thread.getAuthor().getAvatarThumb();
            holder.imgAvatar.setVisibility(View.VISIBLE);

            // Only a non-null, non-empty URL that does not contain "noavatar" is loaded from the
            // network; any other value takes the default branch.
            if (avatarURL != null && avatarURL.contains("noavatar") == false && avatarURL.isEmpty() == false)
            {
                // Loads a 100 by 100 bitmap with the round default avatar as placeholder, and the
                // custom target below wraps the result in a circular drawable instead of setting
                // the plain bitmap.
                Glide.with(mContext.getApplicationContext()).load(avatarURL).asBitmap()
                        .override(100, 100)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.noavatar_circle)
                        .dontAnimate()
                        .into(new BitmapImageViewTarget(holder.imgAvatar){
                    @Override
                    public void setResource(Bitmap resource) {
                        if (resource != null) {
                            //Play with bitmap
                            Context c = mContext;
                            if (c != null && c.getResources() != null) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.imgAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    }
                });
            } else
            {
                // Cancels any pending Glide request on this view so a load started for an earlier
                // thread in this recycled row cannot replace the default avatar later.
                Glide.clear(holder.imgAvatar);
                if (Feature.UWANTS_SP23_DISMISS_AVATAR_ICON){
                    holder.imgAvatar.setVisibility(View.GONE);
                }else {
                    holder.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(
                            mContext.getApplicationContext(), R.drawable.noavatar_circle, false));
                }
            }
            // The listener captures this bind's thread, and it opens the profile only while the
            // weakly held Activity still exists; with no Activity the click does nothing.
            holder.imgAvatar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mActivity != null && mActivity.get() != null) {
                        TUtil.log("ThreadListBaseAdapter","imgAvatar onClick via mActivity");
                        NaviManager.viewUserProfile(mActivity.get(), thread.getAuthor().getUid(),
                                thread.getAuthor().getAvatarThumb(), holder.imgAvatar);
                    }
                }
            });
        }

        // Labeled block so that finding a remembered placeholder can break out and skip the Glide
        // load below.
        show_cover_image_block:{
            if (mContext != null && holder.imgCover != null && holder.rlImgCover!=null && holder.imgPlayIcon!=null)
            {
                // Clears the previous row's image before a new one is chosen.
                ImageUtil.recycleImageView(holder.imgCover, false);
                final String url_threadList;

                // Low-data mode loads the thumbnail URL; otherwise the full cover image is used.
                if (SettingManager.getInstance(mContext).isLowDataMode())
                {
                    url_threadList = thread.getThumbCoverimage();
                } else
                {
                    url_threadList = thread.getFullCoverImage();
                }

                if (AppUtil.isValidStr(url_threadList))
                {
                    holder.rlImgCover.setVisibility(View.VISIBLE);
                    holder.imgCover.setVisibility(View.VISIBLE);

                    int BM_placeHolderId;
                    // Videos get the video placeholder and the play icon; every other media type
                    // hides the play icon.
                    if ("video".equals(thread.getMediaType())){
                         BM_placeHolderId = R.drawable.empty_video;
                        holder.imgPlayIcon.setVisibility(View.VISIBLE);
                    }else{
                         BM_placeHolderId = R.drawable.empty_image;
                        holder.imgPlayIcon.setVisibility(View.GONE);
                    }

                    TUtil.log(String.format("testing tid %s", thread.getTid()));
                    // Linear scan of the remembered failures; the first entry whose map holds this
                    // thread id supplies the placeholder index, and the break skips the network
                    // load so a cover that failed once is not requested again.
                    if (this.asignedTidList != null) {
                        for (int i = 0; i < this.asignedTidList.size(); i++) {
                            if (this.asignedTidList.get(i).containsKey(thread.getTid())) {
                                TypedArray imgsArray = mContext.getResources()
                                        .obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                holder.imgCover.setImageDrawable(imgsArray.getDrawable(this.asignedTidList.get(i).get(thread.getTid())));
                                imgsArray.recycle();
                                break show_cover_image_block;
                            }
                        }
                    }

                    // Center-cropped load at 360 by 200, cached as the transformed result.
                    Glide.with(mContext.getApplicationContext())
                            .load(url_threadList).centerCrop()
                            .override(360, 200)
                            .placeholder(BM_placeHolderId)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                // Returning false lets Glide go on to the target's onLoadFailed;
                                // for a video, the play icon is hidden because no frame is shown.
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    if ("video".equals(thread.getMediaType())){
                                        holder.imgPlayIcon.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                                // Returning false leaves display to the target's setResource.
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                    return false;
                                }
                            })
                            .into(
                            new ImageViewTarget<GlideDrawable>(holder.imgCover) {
                                @Override
                                public void setResource(GlideDrawable resource) {
                                    holder.imgCover.setImageDrawable(resource);
                                }

                                // After the default failure handling, shows a random placeholder
                                // and records its index for this thread id, so the early scan
                                // above reuses the same image on later binds. Returns at once if
                                // mContext is null, since resources are needed.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);

                                    if (mContext == null){
                                        return;
                                    }
                                    TUtil.recycleImageView(holder.imgCover);

                                    // show a random placeholder and remember it for this tid
                                    TypedArray imgsArray = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                    final int rndIdx_PlaceHolders = AppUtil.getRndIdx_PlaceHolder(mContext);
                                    holder.imgCover.setImageDrawable(imgsArray.getDrawable(rndIdx_PlaceHolders));
                                    imgsArray.recycle();
                                    HashMap<String,Integer> h = new HashMap<String, Integer>();
                                    h.put(thread.getTid(), rndIdx_PlaceHolders);
                                    asignedTidList.add(h);
                                }
                            });
                } else
                {
                    // No usable cover URL hides the whole cover container, play icon included.
                    holder.rlImgCover.setVisibility(View.GONE);
                }
            }
        }
        if (holder.tvAuthor != null)
        {
            holder.tvAuthor.setText(thread.getAuthor().getUsername());
        }

        if (holder.tvReplies != null)
        {
            holder.tvReplies.setText(AppUtil.formatLongNumber(mContext, thread.getReplies()));
        }

        if (holder.tvViews != null)
        {
            holder.tvViews.setText(AppUtil.formatLongNumber(mContext, thread.getViews()));
        }

        // Hidden when there is no last poster, while the text is always rebuilt as " by " plus the
        // name.
        if (holder.tvLastPoster != null)
        {
            holder.tvLastPoster.setVisibility( AppUtil.isValidStr(thread.getLastposter()) ? View.VISIBLE : View.GONE );
            holder.tvLastPoster.setText( ForumHelper.newBuilderFromString(" by ").append(thread.getLastposter()).toString());

            //------ Update vip tag
            if (AppUtil.isUwantsApp() && mContext != null && thread.getLastposterIsVip() != null && "1".equals(thread.getLastposterIsVip())){
                String sourceString = String.format(" by %s  ", thread.getLastposter());
                SpannableString spannableString  = new SpannableString(sourceString);
                Drawable d = mContext.getResources().getDrawable(R.drawable.user_ver_icon);
                int size = (int)DeviceUtil.dp2px(mContext,10);
                d.setBounds(0, 0, size, size);
                // Replace space with an image
                ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                // The span covers only the final character. For the name "amy" the text is " by
                // amy  " with length 9, so the icon replaces index 8, the second trailing space,
                // and the first space stays as a gap after the name.
                int startPos = sourceString.length()-1;
                int endPos = sourceString.length();
                spannableString.setSpan(imageSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tvLastPoster.setText(spannableString);
            }
        }

        if (holder.tvLastPostTime != null)
        {
            holder.tvLastPostTime.setVisibility( AppUtil.isValidStr(thread.getLastpostStr()) ? View.VISIBLE : View.GONE );
            holder.tvLastPostTime.setText(thread.getLastpostStr());
        }

        if (holder.tvLastPost != null)
        {
            holder.tvLastPost.setText(thread.getLastpostStr());
        }

        // In the discuss app the last-post wrapper is styled per row, and each style change has a
        // matching reset for recycled rows.
        if (AppUtil.isDiscussApp()) {
            //contain all the element of last post
            if (holder.wrapperLastPost != null) {
                // INVISIBLE rather than GONE, so the row keeps the wrapper's space when both time
                // and poster are missing.
                if (!AppUtil.isValidStr(thread.getLastpostStr()) && !AppUtil.isValidStr(thread.getLastposter())) {
                    holder.wrapperLastPost.setVisibility(View.INVISIBLE);
                } else {
                    holder.wrapperLastPost.setVisibility(View.VISIBLE);
                }

                if (mMode == 1) { //gallery Thread for mobile
                    // Applies only to the phone gallery holder (no tablet gallery root) with a
                    // thumbnail: white text and icon on a translucent dark background with a 10 dp
                    // bottom margin, for reading over the image.
                    if (null == holder.rootCellThreadGalleryTablet && AppUtil.isValidStr(thread.getThumbCoverimage()) ) {
                        if (holder.tvLastPoster != null)
                            holder.tvLastPoster.setTextColor(ContextCompat.getColor(holder.tvLastPoster.getContext(), R.color.white));
                        if (holder.tvLastPost != null)
                            holder.tvLastPost.setTextColor(ContextCompat.getColor(holder.tvLastPost.getContext(), R.color.white));
                        if (holder.imgLastPost != null)
                            holder.imgLastPost.setColorFilter(ContextCompat.getColor(holder.imgLastPost.getContext(), R.color.white));
                        if (holder.spacePreMessage != null)
                            holder.spacePreMessage.setVisibility(View.VISIBLE);
                        holder.wrapperLastPost.setBackgroundResource(R.drawable.bg_round_translucentblack_small);
                        if (holder.wrapperLastPost.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) holder.wrapperLastPost.getLayoutParams())
                                    .bottomMargin = TUtil.convertDipToPx(holder.wrapperLastPost.getContext(), 10);
                        }
                    } else {
                        // Without a thumbnail, or in the tablet gallery holder, restores the
                        // default grey text, clears the icon tint, hides the spacer and removes
                        // the background and margin.
                        if (holder.tvLastPoster != null)
                            holder.tvLastPoster.setTextColor(ContextCompat.getColor(holder.tvLastPoster.getContext(), android.R.color.tertiary_text_light));
                        if (holder.tvLastPost != null)
                            holder.tvLastPost.setTextColor(ContextCompat.getColor(holder.tvLastPost.getContext(), android.R.color.tertiary_text_light));
                        if (holder.imgLastPost != null)
                            holder.imgLastPost.setColorFilter(null);
                        if (holder.spacePreMessage != null)
                            holder.spacePreMessage.setVisibility(View.GONE);

                        holder.wrapperLastPost.setBackgroundColor(ContextCompat.getColor(holder.tvLastPost.getContext(), android.R.color.transparent));
                        if (holder.wrapperLastPost.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) holder.wrapperLastPost.getLayoutParams()).bottomMargin = 0;
                        }
                    }
                }
            }
        }

        // The parsed rate picks the icon: a positive rate shows the like icon, a negative one the
        // dislike icon, and zero hides it. For example "3" shows like, "-2" shows dislike and "0"
        // hides it.
        if (holder.icLike != null && thread != null){
            int currentRate = NumberUtil.parseInt(thread.getRate());
            int nextImageRes;
            int likeState;
            if (currentRate > 0) {
                nextImageRes = R.drawable.thread_like;
                likeState = 1;
            } else if (currentRate < 0) {
                nextImageRes = R.drawable.thread_dislike;
                likeState = -1;
            } else {
                nextImageRes = R.drawable.thread_like;
                likeState = 0;
            }
            holder.icLike.setImageResource(nextImageRes);
            holder.icLike.setVisibility(likeState!=0?View.VISIBLE:View.GONE);
        }

        // Media type and poll flag drive both the single icons and their shared container below.
        boolean isVideo = "video".equals(thread.getMediaType());
        boolean isImage = "image".equals(thread.getMediaType());
        boolean hasPoll = (thread.getIcons() != null && "1".equals(thread.getIcons().getSpecial()));

        if (holder.icVideo != null) holder.icVideo.setVisibility(isVideo ? View.VISIBLE:View.GONE );
        if (holder.icPhoto != null) holder.icPhoto.setVisibility(isImage ? View.VISIBLE:View.GONE );
        if (holder.icVote != null) holder.icVote.setVisibility(hasPoll ? View.VISIBLE : View.GONE );
        // The container is shown when at least one of its icons is; only the discuss app counts a
        // poll for this.
        if (holder.loIconMedia != null){
            if (AppUtil.isDiscussApp()){
                holder.loIconMedia.setVisibility( isVideo || isImage || hasPoll ?View.VISIBLE:View.GONE );
            }else{
                holder.loIconMedia.setVisibility( isVideo || isImage ?View.VISIBLE:View.GONE );
            }
        }

        if (holder.root != null) {
            // On a landscape tablet, the selection line matching the row style is shown: the
            // gallery line when there is a thumbnail, else the text line.
            if (DeviceUtil.isTablet(mContext)  && !DeviceUtil.isPortraitMode(mContext)){
                View selectLineGalleryMode = holder.root.findViewById(R.id.selectLineGalleryMode);
                View selectLineTextMode = holder.root.findViewById(R.id.selectLineTextMode);
                if (AppUtil.isValidStr(thread.getThumbCoverimage())) {
                    if (selectLineGalleryMode != null) selectLineGalleryMode.setVisibility(View.VISIBLE);
                    if (selectLineTextMode != null) selectLineTextMode.setVisibility(View.GONE);
                } else {
                    if (selectLineGalleryMode != null) selectLineGalleryMode.setVisibility(View.GONE);
                    if (selectLineTextMode != null) selectLineTextMode.setVisibility(View.VISIBLE);
                }
            }
            holder.root.setSelected(position == mSelection);
        }


        // Pre-message rules, in order: variant A of the discuss experiment hides it in text mode;
        // the uwants app hides it when the message is empty; otherwise the text and size are set
        // and visibility depends on the holder and mode.
        if (mContext != null && holder.tvPreMessage != null) {
            if (mDiscussExpt29Variant != null
                    && getViewMode() == 0 && ABTest_Discuss.AB_29_A.equals(mDiscussExpt29Variant)){
                holder.tvPreMessage.setVisibility(View.GONE);
            }else if (AppUtil.isUwantsApp() && !AppUtil.isValidStr(thread.getMessage())){
                holder.tvPreMessage.setVisibility(View.GONE);
            }else{
                holder.tvPreMessage.setText(thread.getMessage());
                holder.tvPreMessage.setTextSize(SettingManager.getInstance(mContext)
                        .getTextSize(SettingManager.TextSizeType.THREAD_LIST_CONTENT));
                // Phone gallery mode shows the message only for threads without a thumbnail, while
                // text mode shows it whenever a message exists.
                if (null == holder.rootCellThreadGalleryTablet) { // exclude wrapped gallery mode view holder
                    if (getViewMode() == 1){ // gallery mode
                        holder.tvPreMessage.setVisibility(
                                !AppUtil.isValidStr(thread.getThumbCoverimage())
                                        && AppUtil.isValidStr(thread.getMessage())
                                ? View.VISIBLE
                                : View.GONE);

                    } else {//default Thread list
                        holder.tvPreMessage.setVisibility(
                                AppUtil.isValidStr(thread.getMessage())
                                        ? View.VISIBLE
                                        : View.GONE);
                    }
                } else { //gallery mode view holder of tablet
                    // The tablet gallery holder always shows the message, allowing two lines when
                    // a thumbnail is present and one otherwise.
                    holder.tvPreMessage.setVisibility(View.VISIBLE);
                    holder.tvPreMessage.setMaxLines(
                            AppUtil.isValidStr(thread.getThumbCoverimage())
                                    ? 2
                                    : 1);
                }
            }
        }

        if (holder.wrapperSection != null)
        {
            // Attaches the bound thread to the section view as its tag.
            holder.wrapperSection.setTag(this.mThreads.get(position));
        }

        // display the forum label only at uwants
        if (holder.tvHomeCellFidLabel != null)
        {
            holder.tvHomeCellFidLabel.setVisibility(View.GONE);
            if (AppUtil.isUwantsApp()&&mContext!=null
                    &&this.mThreads!=null&&this.mThreads.get(position)!=null){
                String fid = null;
                if (AppUtil.isValidStr(this.mThreads.get(position).getFromFid())){
                    fid = this.mThreads.get(position).getFromFid();
                }else if ( AppUtil.isValidStr(this.mThreads.get(position).getFid())){
                    fid = this.mThreads.get(position).getFid();
                }
                if (AppUtil.isValidStr(fid)){
                    String forumName = ForumTreeManager.getForumNameByFid(mContext, fid);

                    if (AppUtil.isValidStr(forumName)){
                        holder.tvHomeCellFidLabel.setVisibility(View.VISIBLE);
                        holder.tvHomeCellFidLabel.setText(forumName);
                    }
                }

            }
        }

        // The VIP icon follows the author's flag being exactly "1".
        if (thread.getAuthor() != null && holder.imgVipIcon != null){
            holder.imgVipIcon.setVisibility("1".equals(thread.getAuthor().getIsVip()) ? View.VISIBLE : View.GONE);
        }

        // Runs on every bind, so scrolling a row back into view queues its thread id again.
        ThreadExposureHelper.getInstance(mContext).addTidToPendingList(thread.getTid());

        ////General general_AB_Cover_Photo
        synchronized (this) {
            if (AppUtil.isUwantsApp()
                    && getViewMode() == 1  //Text Gallery Mode
                    && thread.getImageAB()!=null
                    && !thread.isLoggedAbCover())
            {
                // The flag is set before the event is built, so even if logging fails the thread
                // is not logged again.
                thread.setLoggedAbCover(true); //Log event for this thread AB test after running to prevent duplicate event
                String gid =  this.mGid;
                String fid =  this.mFid;

                // Id precedence: the thread's navigation group and forum ids win when present,
                // then the adapter's mGid and mFid, then the thread's own gid and fid.
                if (gid == null) {
                    gid = thread.getGid();
                }
                if (fid == null) {
                    fid = thread.getFid();
                }

                if (thread.getNavigation()!=null && thread.getNavigation().getGroup()!=null && thread.getNavigation().getForum()!=null){
                    if (thread.getNavigation().getGroup().getGid()!=null){
                        gid = thread.getNavigation().getGroup().getGid();
                    }
                    if (thread.getNavigation().getForum().getFid()!=null){
                        fid = thread.getNavigation().getForum().getFid();
                    }
                }

                TUtil.log(String.format("alex >>>> generalLog_AB_Cover_Photo fid %s , gid %s ", fid, gid));
                // Referrer is home for HOME_PAGE, thread list for any other screen, and empty when
                // no screen was given.
                String ref = "";
                if (mScreenFrom != null){
                    if (mScreenFrom == Screen.HOME_PAGE){
                        ref = AB_GeneralLog.VALUE_TR_REF_HOME;
                    }else{
                        ref = AB_GeneralLog.VALUE_TR_REF_THREADLIST;
                    }
                }
                Bundle b = new Bundle();
                b.putString(AB_GeneralLog.PARAM_TR_REF, ref);
                b.putString(AB_GeneralLog.PARAM_TR_GID, gid);
                b.putString(AB_GeneralLog.PARAM_TR_FID, fid);
                b.putString(AB_GeneralLog.PARAM_TR_TID, thread.getTid());

                // The description is the session-code part followed by the thread's image A/B
                // value; the helper turns a null result into a string.
                String abp = String.format(AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB());
                String des = String.format(AB_GeneralLog.VALUE_TR_DES_HP, mSessionCode) + abp;
                TUtil.log(String.format("alex >>>> generalLog_AB_Cover_Photo ref %s , des %s , sessionCode %s ", ref, des, mSessionCode));
                b.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
                ABTestManager.getInstance(mContext).generalLog_CoverPhoto(b);
            }
        }
        // Logged on every bind, outside the once-only block.
        ABTestManager.logAudienceTrackImpression(mContext, thread);
    }

    /**
     * The layout depends only on the mode at creation time, so changing mMode affects only holders
     * created afterwards.
     */
    public ThreadViewHolder onCreateViewHolder_2(ViewGroup parent, int viewType)
    {
        ThreadViewHolder holder;
        int layoutId;

        if (mMode == 0)
        {
            layoutId = R.layout.cell_thread;
        } else
        {
            layoutId = R.layout.cell_thread_gallery;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        holder = new ThreadViewHolder(view);

        return holder;
    }

    /**
     * Caches every child view once per row; an id missing from the inflated layout leaves its
     * field null, which is why binding checks each field.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder
    {
        public View root;

        public TextView tvSubject;
        public TextView tvAuthor;
        public ImageView imgCover;
        public RelativeLayout rlImgCover;
        public ImageView imgPlayIcon;
        public ImageView imgAvatar;
        public ImageView imgNew;
        public ImageView imgSection;
        public ImageView imgReplies;
        public TextView tvReplies;
        public TextView tvViews;
        public TextView tvLastPost;
        public TextView tvLastPoster;
        public TextView tvLastPostTime;
        public TextView tvSection;
        public TextView tvPreMessage;
        public View spacePreMessage;
        public View footer;
        /**
         * Non-null only in the tablet gallery layout, and binding uses that to tell the tablet
         * gallery holder from the others.
         */
        public View rootCellThreadGalleryTablet;
        public ViewGroup wrapperAdContainer;
        public ViewGroup wrapperReply;
        public ViewGroup wrapperLastPost;
        public ImageView imgLastPost;
        public ViewGroup wrapperSection;
        public ViewGroup wrapperPostReaction;
        public ImageView imgReaction_like;
        public TextView tvReactionTotal_like;
        public ImageView imgReaction_dislike;
        public TextView tvReactionTotal_dislike;
        public LinearLayout wrapperStickyThread;
        public LinearLayout wrapperFestival;
        public ViewGroup threadTypeWrapper;
        public ViewGroup wrapperThreadTypeTag;
        public TextView tvThreadType;
        public TextView tvHomeCellFidLabel;
        public ImageView imgVipIcon;
        public ImageView icLike;
        public View icVote;
        public View icPhoto;
        public View icVideo;
        public View loIconMedia;

        // for Personalization Related.
        public View rlReminderContainer;    // wrapper of the reminder text and undo button
        public View btnMore;
        public View loPersonalizeHidden;
        public View btnPersonalizeUndo;
        public ImageView imgPersonalizeHidden;
        public ViewGroup majorContainer;

        /**
         * Resolves all view ids for both row layouts in one pass.
         */
        public ThreadViewHolder(View itemView)
        {
            super(itemView);
            this.majorContainer = itemView.findViewById(R.id.majorContainer);
            this.tvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
            this.imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            this.tvAuthor = (TextView) itemView.findViewById(R.id.tvUsername);
            this.tvReplies = (TextView) itemView.findViewById(R.id.tvReplies);
            this.tvViews = (TextView) itemView.findViewById(R.id.tvViews);
            this.tvLastPostTime = (TextView) itemView.findViewById(R.id.tvLastPostTime);
            this.tvLastPoster = (TextView) itemView.findViewById(R.id.tvLastPoster);
            this.tvLastPost = (TextView) itemView.findViewById(R.id.tvLastPost);
            this.tvThreadType = (TextView) itemView.findViewById(R.id.tvThreadType);
            this.imgCover = (ImageView) itemView.findViewById(R.id.imgCover);
            this.root = itemView.findViewById(R.id.root);
            this.tvPreMessage = (TextView) itemView.findViewById(R.id.tvPreMessage);
            this.footer = itemView.findViewById(R.id.footer);
            this.rootCellThreadGalleryTablet = itemView.findViewById(R.id.root_cell_thread_gallery_tablet);
            this.wrapperAdContainer = (ViewGroup) itemView.findViewById(R.id.wrapperAdContainer);
            this.wrapperReply = (ViewGroup) itemView.findViewById(R.id.wrapperReply);
            this.wrapperLastPost= (ViewGroup)itemView.findViewById(R.id.wrapperLastPost);
            this.spacePreMessage= itemView.findViewById(R.id.spacePreMessage);
            this.imgLastPost= (ImageView) itemView.findViewById(R.id.imgLastPost);
            this.icVote = itemView.findViewById(R.id.icVote);
            this.icLike = itemView.findViewById(R.id.icLike);
            this.icPhoto = itemView.findViewById(R.id.icPhoto);
            this.icVideo = itemView.findViewById(R.id.icVideo);
            this.loIconMedia = itemView.findViewById(R.id.loIconMedia);
            this.rlImgCover = (RelativeLayout)itemView.findViewById(R.id.rlImgCover);
            // The play icon field is bound to the view with id videoType.
            this.imgPlayIcon = (ImageView)itemView.findViewById(R.id.videoType);

            this.wrapperSection = (ViewGroup) itemView.findViewById(R.id.loSection);
            this.imgSection = (ImageView) itemView.findViewById(R.id.imgSection);
            this.tvSection= (TextView) itemView.findViewById(R.id.tvSection);


            this.imgNew = (ImageView) itemView.findViewById(R.id.imgNew);
            this.imgReplies = (ImageView) itemView.findViewById(R.id.imgReplies);
            this.wrapperPostReaction = (ViewGroup) itemView.findViewById(R.id.wrapperPostReaction);
            this.imgReaction_like = (ImageView) itemView.findViewById(R.id.imgReaction);
            this.tvReactionTotal_like = (TextView) itemView.findViewById(R.id.tvReactionTotal);
            this.wrapperStickyThread = (LinearLayout) itemView.findViewById(R.id.wrapperStickyThread);
            this.threadTypeWrapper = (ViewGroup) itemView.findViewById(R.id.threadTypeWrapper);
            this.tvHomeCellFidLabel = (TextView) itemView.findViewById(R.id.tvHomeCellFidLabel);
            this.imgVipIcon = (ImageView) itemView.findViewById(R.id.imgVipIcon);

            this.wrapperThreadTypeTag = (ViewGroup) itemView.findViewById(R.id.wrapperThreadTypeTag);
            this.imgReaction_dislike = (ImageView) itemView.findViewById(R.id.imgReaction_dislike);
            this.tvReactionTotal_dislike = (TextView) itemView.findViewById(R.id.tvReactionTotal_dislike);
            this.rlReminderContainer = itemView.findViewById(R.id.rlReminderContainer);
            this.wrapperFestival = (LinearLayout) itemView.findViewById(R.id.wrapperFestival);

            // added for Personalization related.
            this.btnMore = itemView.findViewById(R.id.btnMore);
            this.loPersonalizeHidden = itemView.findViewById(R.id.loPersonalizeHidden);
            this.btnPersonalizeUndo = itemView.findViewById(R.id.btnPersonalizeUndo);
            this.imgPersonalizeHidden = (ImageView)itemView.findViewById(R.id.imgPersonalizeHidden);
        }
    }

    /**
     * Only stores the flag given by the fling helper.
     */
    @Override
    public void setListFling(boolean isListFling){ this.isListFling = isListFling;}
    @Override
    public boolean isListFling() {
        return this.isListFling;
    }
}
