/*
 * Shows a search box above a paging grid of GIF thumbnails served through GifTenorHelper. Typing
 * schedules a delayed GifQueryUpdateRunnable, while emptying the box clears the query and reloads.
 * loadNextPage builds the grid and adapter when none holds items, then requests search or trending
 * results with the stored next-page token. mApiResponse turns each response's tiny GIF URLs into
 * cells and switches paging on or off. A response is dropped if a newer adapter has replaced the
 * one it was requested for. Tapping a cell plays a short press animation, passes the URL to the
 * OnItemClickListener and logs a tracking event when a fid is set.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.R;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TenorItem;
import soldelia.forum.dto.TenorItemMedia;
import soldelia.forum.dto.TenorWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GifTenorHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.GifQueryUpdateRunnable;

public class GifSearchKeyboardView extends LinearLayout {

    public interface OnItemClickListener {
        void OnGifItemClick(String imageUrl);
    }

    public static final String TAG = GifSearchKeyboardView.class.getSimpleName();

    /**
     * Paging is off until a response with images switches it on. The constructor loads nothing, so
     * the first page comes from reload, an emptied box or the query runnable.
     */
    public PagingRecyclerView rvList;
    public GridLayoutManager mLayoutManager;
    public ListAdapter listAdapter;

    public SearchView mSearchView       = null;
    public EditText   mEtSearch         = null;
    /**
     * loadNextPage searches with this text when it is a valid string and asks for trending results
     * otherwise; clearing the box sets it to null.
     */
    public String     mLastQueryTextChanged = null;

    public OnItemClickListener callback;

    /**
     * Copied into each new adapter and view holder, and sent as tracking data on taps; no tap
     * event is logged while it is not a valid string.
     */
    public String mFid;

    /**
     * ** Pagination variables **
     */
    public String       mParamNext = null;
    /**
     * Handed to each freshly built adapter as its item list, so the pages that update appends also
     * grow this list.
     */
    public ArrayList<TImage> mDataset = null;
    /**
     * Set when a successful response yields no tiny GIF URLs, which switches paging off.
     */
    public boolean mIsEndOfList = false;
    /**
     * The pending delayed query; each keystroke removes it before scheduling a new one.
     */
    public Runnable mQueryForSuggestionAction;

    public GifSearchKeyboardView(Context context) {
        super(context);

        if (getContext() == null) {
            return;
        }

        // Inflated without a parent and then attached with addView, so the root gets
        // LinearLayout's default layout params.
        final ViewGroup curView = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.container_gif_search_keyboard, null);
        setupSearchView(curView);
        rvList = (PagingRecyclerView) curView.findViewById(R.id.rvGifSearchList);
        // Paging starts disabled; only a response that yields images enables it.
        rvList.enablePaging(false);
        rvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });
        addView(curView);
        setClickable(false);
    }

    private void setupSearchView(ViewGroup curView) {
        if (curView == null) {
            return;
        }
        mSearchView = (SearchView) curView.findViewById(R.id.gifSearchView);
        if (mSearchView == null) {
            return;
        }
        mSearchView.setIconified(false);  // Expand in every situation
        // With the submit button off, results come from text changes rather than a submit action.
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                TUtil.log(TAG, String.format("\t>>>>> onQueryTextSubmit[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s",
                        query, mLastQueryTextChanged, false));
                // Returning true marks the submit as handled, so SearchView performs no default
                // submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                boolean showRequestBtn = false;
                TUtil.logError(TAG, String.format("\t>>>>> onQueryTextChange[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s",
                        query, mLastQueryTextChanged, false));

                if (mSearchView != null) {
                    // Debounces typing. Typing "cat" quickly posts three runnables, but each
                    // keystroke removes the previous one, so only "cat" runs 300 ms after the last
                    // key.
                    if (mQueryForSuggestionAction != null) {
                        // 把先前的韁繩鬆開
                        mSearchView.removeCallbacks(mQueryForSuggestionAction);
                    }
                    final String curString = TUtil.Null2Str(query);
                    // Any non-empty text schedules a query, so the else branch only sees empty
                    // text. Emptying the box clears the query and reloads trending results at
                    // once.
                    if (curString.length() >= 1) {
                        // 需要打 Query 圖片狀態時，幫 action 上韁繩
                        mQueryForSuggestionAction = new GifQueryUpdateRunnable(GifSearchKeyboardView.this, curString, query);
                        mSearchView.postDelayed(mQueryForSuggestionAction, 300);
                    }
                    else {
                        if (curString.length() == 1) {
                            showRequestBtn = true;
                            mLastQueryTextChanged = query;
                        }

                        if (showRequestBtn == false && curString.length() == 0) {
                            mLastQueryTextChanged = null;
                            GifSearchKeyboardView.this.reload();
                        }
                    }
                }

                return true;
            }
        });

        // Looks up SearchView's inner text field by its platform id and casts it to
        // AutoCompleteTextView; the field is null if the id is not found.
        mEtSearch  = (AutoCompleteTextView) mSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        if (mEtSearch != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Autofill hints exist only from API 26, hence the version check.
                mEtSearch.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
            }
            // The size is applied in raw pixels because getDimensionPixelSize has already
            // converted the dimension.
            mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_font_size));
        }
        // The box starts unfocused; requestSearchBoxFocus gives it focus on demand.
        mSearchView.clearFocus();
    }

    public void clearAll() {
        TUtil.log(TAG, "clearAll()");
        // Detaches the adapter and layout manager from the list but leaves the listAdapter field
        // set, so reload clears that field separately.
        if (getContext() == null || rvList == null || mSearchView == null ) {
            return;
        }
        rvList.setAdapter(null);
        rvList.setLayoutManager(null);
    }

    public void clearSearchBoxFocus() {
        if (mEtSearch != null) {
            mEtSearch.clearFocus();
        }
    }

    public String getFid() {
        return mFid;
    }

    public EditText getGifSearchViewEditText() {
        return mEtSearch;
    }

    public final void loadNextPage() {
        TUtil.log(TAG, String.format("loadNextPage() next=%s, query=%s", mParamNext, mLastQueryTextChanged));
        // Rebuilds the grid when there is no adapter or it is empty, with a new mDataset. Columns
        // are 3 on phones, 8 on tablets in landscape and 5 on tablets in portrait.
        if (listAdapter == null || listAdapter.getItemCount() == 0) {
            mDataset = new ArrayList<>(0);
            int maxLineItemCount = 3;
            if (DeviceUtil.isTablet(getContext())) {
                maxLineItemCount = 8;
                if (DeviceUtil.isPortraitMode(getContext())) {
                    maxLineItemCount = 5;
                }
            }
            mLayoutManager = new GridLayoutManager(getContext(), maxLineItemCount);
            rvList.setLayoutManager(mLayoutManager);
            listAdapter = new ListAdapter(getContext(), getFid(), mDataset, callback);
            rvList.setAdapter(listAdapter);
        }

        // Responses are handed on only while the grid they were requested for is still current.
        final ListAdapter requestAdapter = listAdapter;
        final GifTenorHelper.Callbacks requestCallback = new GifTenorHelper.Callbacks() {
            @Override
            public void onSearchResult(boolean succeed, TenorWrapper curResult, VolleyError error) {
                // Compares by identity, so after reload builds a new adapter, a response still in
                // flight for the old one is ignored.
                if (requestAdapter != listAdapter) {
                    return;
                }
                mApiResponse.onSearchResult(succeed, curResult, error);
            }
        };

        // mParamNext is null for the first page, and each later call continues from the token of
        // the last success.
        if (AppUtil.isValidStr(mLastQueryTextChanged)) {
            GifTenorHelper.searchQuery(getContext(), mLastQueryTextChanged, mParamNext, requestCallback);
        }
        else {
            GifTenorHelper.searchTrending(getContext(), mParamNext, requestCallback);
        }
    }

    public GifTenorHelper.Callbacks mApiResponse = new GifTenorHelper.Callbacks() {
        @Override
        public void onSearchResult(boolean succeed, TenorWrapper curResult, VolleyError error) {
            if (succeed && curResult != null && curResult.getResults() != null) {
                // The token is saved before checking whether any images came back, so the next
                // request continues after this page even if it was empty.
                mParamNext = curResult.getNext();
                TUtil.log(TAG, String.format("mApiResponse mParamNext=%s", curResult.getNext()));
                ArrayList<TImage> dataset = new ArrayList<>(0);
                // One result can carry several media entries, and each entry with a tiny GIF URL
                // becomes one cell. Two results with three such entries each give six cells.
                for (int i = 0, size = curResult.getResults().size(); i < size; i++) {
                    TenorItem curItem = curResult.getResults().get(i);
                    if (curItem != null && AppUtil.isValidList(curItem.getMedia())) {
                        for (int j = 0; j < curItem.getMedia().size(); j++) {
                            TenorItemMedia media = curItem.getMedia().get(j);
                            if (media == null) {
                                continue;
                            }
                            if (media.getTinyGif() != null && media.getTinyGif().getUrl() != null) {
                                TImage img = new TImage();
                                img.setFullpath(media.getTinyGif().getUrl());
                                dataset.add(img);
                            }
                        }
                    }
                }
                // An empty page ends the list and turns paging off; a non-empty page is appended
                // to the grid and keeps paging on.
                if (dataset.size() == 0) {
                    mIsEndOfList = true;
                }
                else {
                    mIsEndOfList = false;
                    listAdapter.update(dataset);
                }
                if (mIsEndOfList) {
                    rvList.enablePaging(false);
                } else {
                    rvList.enablePaging(true);
                }
                // Runs for empty and non-empty pages alike, so the loading state is finished
                // either way.
                rvList.completeLoadingPage();
            }
            else {
                // On failure only a toast is shown; mParamNext, mIsEndOfList and the paging switch
                // keep their values.
                AppUtil.showToastStatusMsg(getContext(),
                        getContext().getString(R.string.xd_general_noData), null);
            }
        }
    };

    /**
     * The order matters. clearAll detaches the old grid, and the fields are then reset so
     * loadNextPage sees no adapter, builds a fresh one and requests the first page with a null
     * token.
     */
    public void reload() {
        TUtil.log(TAG, String.format("reload() query: %s", mLastQueryTextChanged));
        clearAll();
        mParamNext = null;
        mIsEndOfList = false;
        mDataset = null;
        listAdapter = null;
        loadNextPage();
    }

    public void requestSearchBoxFocus() {
        if (mEtSearch != null) {
            mEtSearch.requestFocus();
        }
    }

    public void setCallback(OnItemClickListener cb) {
        callback = cb;
    }

    public void setFid(String fid) {
        this.mFid = fid;
    }

    /**
     * Its mItems is the list passed in, normally mDataset, and pages are appended to it in place.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {

        public ArrayList<TImage> mItems;
        public final OnItemClickListener mOnItemClickListener;
        public String mFid;

        public ListAdapter(Context ctx, String fid, ArrayList<TImage> items, OnItemClickListener listener) {
            super();
            // A null list is replaced with an empty one, so getItemCount and update never meet
            // null.
            this.mItems = items == null ? new ArrayList<>(0) : items;
            this.mOnItemClickListener = listener;
            this.mFid = fid;
        }

        /**
         * Replaces the list rather than emptying it, so it stops sharing storage with mDataset.
         */
        public void clear() {
            mItems = new ArrayList<>(0);
            notifyDataSetChanged();
        }

        public TImage getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Add new list for paging trick
         * @param newList items appended after the current ones
         */
        public void update(final List<TImage> newList) {
            // Null or empty pages are ignored with a log; mApiResponse calls this only with a
            // non-empty page.
            if (AppUtil.isValidList(newList) == false) {
                TUtil.logError(TAG, "update() empty items!");
                return;
            }

            // Example: with 12 items and a page of 9, the new items are notified as inserted at 12
            // with count 9, giving 21. Notifying only that range leaves the existing cells bound.
            final int curAdapterSize = mItems.size();
            final int updateSize = newList.size();

            mItems.addAll(newList);
            notifyItemRangeInserted(curAdapterSize, updateSize);
            TUtil.log(TAG, String.format("update() Total: %s", getItemCount()));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final TImage item = getItem(position);
            holder.bind(item);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = ForumHelper.inflateView(parent, R.layout.cell_gif_search_keyboard_item, parent, false);
            return new ItemViewHolder(rowView, mFid, this.mOnItemClickListener);
        }

        /**
         * Long presses return false, so they are not consumed and only a click triggers selection.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final ImageView     imgCover;
            public final OnItemClickListener listener;

            public TImage dataItem;
            public String mFid;

            public ItemViewHolder(View view, String fid, @NonNull OnItemClickListener listener) {
                super(view);
                this.imgCover = view.findViewById(R.id.imgCover);

                this.listener = listener;
                this.mFid = fid;
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            public void bind(TImage item) {
                dataItem = item;
                // getContext here is the enclosing view's context, since ViewHolder has none;
                // Glide is given the application context.
                if (getContext() != null && dataItem != null && imgCover != null) {
                    String fullpath = dataItem.getFullpath();
                    if (fullpath != null) {
                        // Loads as an animated GIF, caches only the source on disk, skips the
                        // memory cache and applies no transform. A failed load shows empty_image.
                        Glide.with(getContext().getApplicationContext()).load(fullpath).asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontTransform().skipMemoryCache(true)
                                .error(R.drawable.empty_image).into(imgCover);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    clearSearchBoxFocus();
                    //animation
                    ScaleAnimation scale = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setInterpolator(new DecelerateInterpolator());
                    scale.setDuration(50L);
                    scale.setRepeatCount(1);
                    scale.setRepeatMode(Animation.REVERSE);
                    imgCover.startAnimation(scale);

                    // Passes the URL of the item last bound to this holder.
                    listener.OnGifItemClick(dataItem.getFullpath());

                    final Context ctx = getContext();
                    // The event is logged only with a context and a valid fid. Its description is
                    // fixed, and the fid is sent as tr_data.
                    if (ctx != null && AppUtil.isValidStr("gif_keyboard_image_click") && AppUtil.isValidStr(mFid)) {
                        final Bundle bundle = new Bundle();
                        bundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str("gif_keyboard_image_click"));
                        bundle.putString("tr_data", TUtil.Null2Str(mFid));
                        ABTestManager.getInstance(ctx).generalLog_GenericTracking(bundle);
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        }
    }
}
