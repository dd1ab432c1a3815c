/*
 * Shows a stack of quoted posts from one thread in a full-screen dialog, dimming the background
 * and growing the list as more quotes are fetched. onViewCreated reads the group, forum, thread
 * and quote ids from the arguments, restores the two lists from a bundle held through the
 * view-model helpers, then posts a 400 ms fade-in of the dim layer and a DelayedInitRunnable.
 * notifyUpdateAdapter builds an adapter over mListQuoted itself, so each post that
 * fireApiForSinglePost fetches is prepended to the same list that onSaveInstanceState saves. Links
 * tapped inside a post go through handleShouldOverrideUrlLoading, which opens the image viewer or
 * hands the URL to NaviManager.
 */
package soldelia.forum.app.stylepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.app.FullScreenDialogFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.ui.StylePostReplyView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TSinglePostWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.LinearLayoutManagerWithSmoothScroller;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.DelayedInitRunnable;
import unnamed.ImageListItemClickListener;
import unnamed.QuotedReplyItemClickListener;

// 原帖功能
public class StylePagePostQuoteFragment extends FullScreenDialogFragment
{
    /**
     * Used as the log tag and as the tag passed to TPhoneService.newInstance for the single-post
     * request.
     */
    public static final String TAG = StylePagePostQuoteFragment.class.getSimpleName();

    /**
     * Argument keys. newInstance always writes all four, and onViewCreated reads each one only if
     * it is present, so a missing key leaves that field null.
     */
    public static final String KEY_BUNDLE_GID = "KEY_BUNDLE_GID";
    public static final String KEY_BUNDLE_FID = "KEY_BUNDLE_FID";
    public static final String KEY_BUNDLE_TID = "KEY_BUNDLE_TID";
    public static final String KEY_BUNDLE_QUOTE_PID = "KEY_BUNDLE_QUOTE_PID";

    public RecyclerView rvQuotedList;
    public QuotedListAdapter mQuotedListAdapter;
    public LinearLayoutManagerWithSmoothScroller mLayoutManager;
    public View dimLayer;

    /**
     * The adapter keeps a reference to this list, so addData inserts land here, with the newest
     * post at index 0. The adapter is built from whatever this field holds when
     * notifyUpdateAdapter runs, so restoring it must happen before then.
     */
    public ArrayList<TPost> mListQuoted = new ArrayList<>();
    /**
     * Pids of fetched posts in arrival order, the reverse of mListQuoted's order.
     */
    public ArrayList<String> mQuotedPidShowing = new ArrayList<>();

    public String gid;
    public String fid;
    public String tid;
    public String quotePid;    // 目標引用的PID

    /**
     * A transition from transparent to white with alpha EE. The delayed runnable in onViewCreated
     * starts it as the dim layer's background.
     */
    public ColorDrawable[] color = {new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.parseColor("#EEFFFFFF"))};
    public TransitionDrawable trans = new TransitionDrawable(color);

    /**
     * Keys inside the bundle given to saveBundleViewModel, not inside the system outState.
     */
    public final static String KEY_SAVE_QUOTE_LIST = "KEY_SAVE_QUOTE_LIST";
    public final static String KEY_SAVE_QUOTED_PID_LIST = "KEY_SAVE_QUOTED_PID_LIST";

    /**
     * Scoped to the parent StylePagePostListFragment, so it is the parent's instance. It stays
     * null under any other host, and gotoImageViewer checks for that.
     */
    public StylePagePostListViewModel viewModel;

    public static StylePagePostQuoteFragment newInstance(String gid, String fid, String tid, String quotePid)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_QUOTE_PID, quotePid);
        bundle.putString(KEY_BUNDLE_TID, tid);
        bundle.putString(KEY_BUNDLE_GID, gid);
        bundle.putString(KEY_BUNDLE_FID, fid);
        StylePagePostQuoteFragment fragment = new StylePagePostQuoteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stylepage_post_quote, container, false);
    }

    /**
     * The lists go into their own bundle handed to saveBundleViewModel rather than into outState.
     * onViewCreated reads them back through getSavedBundleFromViewModel.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SAVE_QUOTE_LIST, mListQuoted);
        bundle.putSerializable(KEY_SAVE_QUOTED_PID_LIST, mQuotedPidShowing);

        saveBundleViewModel(bundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null)
        {
            if (getArguments().containsKey(KEY_BUNDLE_GID))
                gid = getArguments().getString(KEY_BUNDLE_GID);
            if (getArguments().containsKey(KEY_BUNDLE_FID))
                fid = getArguments().getString(KEY_BUNDLE_FID);
            if (getArguments().containsKey(KEY_BUNDLE_TID))
                tid = getArguments().getString(KEY_BUNDLE_TID);
            if (getArguments().containsKey(KEY_BUNDLE_QUOTE_PID))
                quotePid = getArguments().getString(KEY_BUNDLE_QUOTE_PID);
        }

        if (getParentFragment() != null && getParentFragment() instanceof StylePagePostListFragment)
        {
            viewModel = new ViewModelProvider(getParentFragment()).get(StylePagePostListViewModel.class);
        }

        // 是否恢復資料
        initBundleViewModel(this);
        // Null on first display. The empty lists from the field initializers then stay in place.
        Bundle previousState = getSavedBundleFromViewModel();

        if (previousState != null)
        {
            if (previousState.containsKey(KEY_SAVE_QUOTE_LIST))
            {
                // Unchecked casts that match the types onSaveInstanceState stored under these
                // keys.
                mListQuoted = (ArrayList<TPost>)previousState.getSerializable(KEY_SAVE_QUOTE_LIST);
            }
            if (previousState.containsKey(KEY_SAVE_QUOTED_PID_LIST))
            {
                mQuotedPidShowing = (ArrayList<String>)previousState.getSerializable(KEY_SAVE_QUOTED_PID_LIST);
            }
        }

        rvQuotedList = view.findViewById(R.id.rvQuotedList);
        dimLayer = view.findViewById(R.id.dimLayer);
        // Tapping outside the list hides the dim layer and then closes the dialog. It uses the
        // parent list fragment's onBackPressed when nested there, otherwise the activity's back
        // handling.
        dimLayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getLifecycleActivity() == null)
                    return;

                dimLayer.setVisibility(View.GONE);

                if(getParentFragment() != null && getParentFragment() instanceof StylePagePostListFragment)
                {
                    ((StylePagePostListFragment)getParentFragment()).onBackPressed();
                }
                else
                    if (getLifecycleActivity() != null)
                    {
                        getLifecycleActivity().onBackPressed();
                    }
            }
        });

        // Start animation and delay it
        if (getLifecycleActivity() != null && getView() != null && dimLayer != null)
            dimLayer.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Re-checked because the fragment may lose its activity or view during the 400
                    // ms delay.
                    if (getLifecycleActivity() == null || getView() == null || dimLayer == null)
                        return;

                    dimLayer.setVisibility(View.VISIBLE);
                    dimLayer.setBackgroundDrawable(trans);
                    // The dim layer fades from transparent to the white layer over 300 ms.
                    trans.startTransition(300);
                }
            }, 400);

        // 全部放在delayed runnable
        rvQuotedList.postDelayed(new DelayedInitRunnable(this), 400);
    }

    /**
     * Passed to NaviManager.handleUrl as the source screen name.
     */
    public String getScreenName()
    {
        return "Stylepage Post Qoute";
    }



    /**
     * Always returns true, so the touched link counts as consumed. An image URL goes to
     * gotoImageViewer as a one-item list at position 0, which that method may widen to the view
     * model's full image list. Any other URL goes to NaviManager with gid and the group name
     * joined, for example gid "12" and name "Art" give "12Art". The group name stays empty when
     * gid is null.
     */
    public boolean handleShouldOverrideUrlLoading(String url)
    {
        if(AppUtil.isImageUrl(url))
        {
            ArrayList<String> tmpList = new ArrayList<>(0);
            tmpList.add(url);
            gotoImageViewer(getLifecycleActivity(), tmpList, 0, url);
        }
        else
        {
            String groupName = "";
            if (gid != null)
                groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
            GAHelper.setGa_from("stylepage");
            NaviManager.handleUrl(getLifecycleActivity(), url, null, false, getScreenName(), gid + groupName, fid, tid, "stylepage");

        }
        TUtil.log(TAG, String.format("handleShouldOverrideUrlLoading() isConsumed: %s, url:>[%s] ", true, url));
        return true;
    }


    /**
     * Sends no request when pid fails AppUtil.isValidStr or tid is null. On success the pid is
     * recorded, the post goes to the top of the list, and the list scrolls to position 0 so the
     * new quote shows. mQuotedListAdapter must already be set by notifyUpdateAdapter when the
     * response arrives.
     */
    public final void fireApiForSinglePost(String pid)
    {
        if (!AppUtil.isValidStr(pid))
            return;
        if (tid == null || pid == null)
            return;

        TPhoneService.newInstance(TAG).getSinglePost(
                new Response.Listener<TSinglePostWrapper>()
                {
                    @Override
                    public void onResponse(TSinglePostWrapper response)
                    {
                        if (response != null && response.getPost() != null)
                        {
                            mQuotedPidShowing.add(response.getPost().getPid());
                            mQuotedListAdapter.addData(response.getPost());
                            rvQuotedList.smoothScrollToPosition(0);
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity())
                {
                    @Override
                    public boolean handleErrorResponse(VolleyError error)
                    {
                        // The dialog is shown only when the base listener did not handle the error
                        // and the activity still exists. Returning true marks the error as handled
                        // in every case.
                        if (!super.handleErrorResponse(error) && getLifecycleActivity() != null)
                        {
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                        }
                        return true;
                    }
                },
                tid,
                pid,
                "stylepage"
        );
    }
    
    /**
     * Does nothing until the activity, view, RecyclerView and list all exist. Each call replaces
     * the layout manager and adapter with new ones.
     */
    public final void notifyUpdateAdapter()
    {
        if (getLifecycleActivity() == null || getView() == null || rvQuotedList == null || mListQuoted == null)
            return;

        mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getLifecycleActivity());
        rvQuotedList.setLayoutManager(mLayoutManager);
        // The width is fixed when the adapter is built and passed to every cell it binds.
        mQuotedListAdapter = new QuotedListAdapter(getLifecycleActivity(), mListQuoted, getRootParentWidthIfPossible(), createPostCellOnCustomLinkTouchedListener());
        if (getView() != null)
        {
            // A width of 0 means the view is not laid out yet, so the adapter is attached on the
            // first layout pass with a positive width. The listener then removes itself, so it
            // fires only once.
            if (getView().getWidth() == 0)
                getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (getView() == null || getView().getWidth() <= 0)
                            return;

                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        rvQuotedList.setAdapter(mQuotedListAdapter);
                    }
                });
            else
                rvQuotedList.setAdapter(mQuotedListAdapter);
        }
    }

    // 優先返回getView().getWidth()，如果無效返回螢幕寬
    private int getRootParentWidthIfPossible()
    {
        // Uses the laid-out root width when positive, otherwise a measured width, and if that is 0
        // too, the screen width. Example: a root not yet laid out that measures 0 on a 1080 px
        // screen gives 1080.
        int parentWidth = 0;
        if (getView() != null)
        {
            if (getView().getWidth() > 0)
            {
                parentWidth = getView().getWidth();
            }
            else
            {
                // 用measure取得實際寬度，之後在cell當中計算
                getView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                parentWidth = getView().getMeasuredWidth();
            }
        }
        if (parentWidth == 0)
        {
            parentWidth = DeviceUtil.getScreenWidthPx(getContext());
        }
        return parentWidth;
    }
    /**
     * Adapter over the fragment's shared post list with a single view type. Each row is a
     * StylePostReplyView created in code.
     */
    public class QuotedListAdapter extends RecyclerView.Adapter
    {
        public ArrayList<TPost> mPostList;
        public int parentViewWidth = 0;
        public CustomLinkMovementMethod.OnLinkTouchedListener onLinkTouchedListener;

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ViewHolder(View v)
            {
                super(v);
            }

            public void bind(TPost post, int parentWidth, CustomLinkMovementMethod.OnLinkTouchedListener listener)
            {
                // Worked example: parent 1080 px with a side padding of 48 px gives content 1080 −
                // 96 = 984, and a card padding of 16 px gives a cell of 32 + 984 = 1016.
                int contentWidth = parentWidth - DeviceUtil.getDimenResPx(itemView.getContext(), R.dimen.stylep_thread_side_padding) * 2;
                int cellWidth = DeviceUtil.getDimenResPx(itemView.getContext(), R.dimen.post_cell_cardview_padding) * 2 + contentWidth;
                ((StylePostReplyView) itemView).setParentViewWidth(cellWidth);
                ((StylePostReplyView) itemView).setPostCellOnCustomLinkTouchedListener(listener);
                ((StylePostReplyView) itemView).setData(post);
                ((StylePostReplyView) itemView).setOnQuotedReplyClickListener(new QuotedReplyItemClickListener(StylePagePostQuoteFragment.this));
                ((StylePostReplyView) itemView).setOnImageListItemClickListener(new ImageListItemClickListener(StylePagePostQuoteFragment.this));
            }
        }


        public QuotedListAdapter(Context context, ArrayList<TPost> list, int parentViewWidth, @Nullable CustomLinkMovementMethod.OnLinkTouchedListener onLinkTouchedListener)
        {
            this.mPostList = list;
            this.parentViewWidth = parentViewWidth;
            this.onLinkTouchedListener = onLinkTouchedListener;
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as empty, so no rows are requested.
            return mPostList != null ? mPostList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {   // Get element from your data set at this position and replace the
            // contents of the view with that element
            ViewHolder vh = (ViewHolder) holder;
            // A null post at this position is skipped, and the row keeps whatever content it last
            // showed.
            if (vh != null && mPostList != null && !mPostList.isEmpty())
            {
                TPost post = mPostList.get(position);
                if (post != null)
                {
                    vh.bind(post, parentViewWidth, onLinkTouchedListener);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            StylePostReplyView v = new StylePostReplyView(parent.getContext());
            ViewHolder vh = new ViewHolder(v);
            return (RecyclerView.ViewHolder) vh;
        }

        /**
         * Inserting at index 0 puts the newest quote on top, which matches the scroll to position
         * 0 in fireApiForSinglePost. Null posts are ignored.
         */
        public void addData(TPost post)
        {
            if (post != null && mPostList != null)
            {
                mPostList.add(0, post);
                // Notifies through the fragment's adapter field, not through this instance.
                mQuotedListAdapter.notifyItemInserted(0);
            }
        }


    }
    /**
     * Each call returns a new listener that ignores the anchor text and passes the URL to
     * handleShouldOverrideUrlLoading.
     */
    public CustomLinkMovementMethod.OnLinkTouchedListener createPostCellOnCustomLinkTouchedListener()
    {
        return new CustomLinkMovementMethod.OnLinkTouchedListener()
        {
            @Override
            public boolean onLinkTouched(String originalUrl, String anchorText)
            {
                return handleShouldOverrideUrlLoading(originalUrl);
            }
        };
    }

    /**
     * Returns without starting anything when the context is null or the list is null or empty.
     * When the view model holds images, its full list replaces the passed one, and the position
     * becomes the index of the clicked URL in that list.
     */
    public final void gotoImageViewer(Context context, ArrayList<String> list, int position, String clickedPicUrl)
    {
        if (context == null || list == null || list.isEmpty())
            return;

        if (viewModel != null && viewModel.getAllImages().size() > 0)
        {
            list = viewModel.getAllImages();
            position = viewModel.findImageIndex(clickedPicUrl);

            TUtil.logError(TAG, String.format("gotoImageViewer() replace all images by using viewmodel's data! (images size: %s, idx: %s)", list.size(), position));
        }


        // Any negative index, from the caller or from findImageIndex, falls back to the first
        // image.
        if (position < 0)
            position = 0;

        // The image list and start position reach StylePageImageViewerActivity as extras under
        // KEY_IMAGES and KEY_POSITION.
        Intent intent = new Intent(context, StylePageImageViewerActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("KEY_IMAGES", list);
        b.putInt("KEY_POSITION", position);
        intent.putExtras(b);
        context.startActivity(intent);
    }
}
