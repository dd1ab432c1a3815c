/*
 * Builds a footer of related-thread lists for a post list and picks its shape from the running app
 * and the Discuss experiment 18 variant. init reads the variant. It then creates either one titled
 * section, or two sections (popular and related) for variants C and D. Each section is a
 * RecyclerView with its own ExtendedReadingAdapter, built by createLayoutForExtendedReading.
 * setData diffs the new lists against the stored ones, stores them, sets up an optional ad slot
 * and shows or hides each section. Taps go to the OnItemClickListener with the list behind the
 * tapped section, and destroy detaches the adapters and drops the lists.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public class ExtendedReadingListView extends LinearLayout {
    public static final String TAG = ExtendedReadingListView.class.getSimpleName();
    public View mExtendedReadingViewNormal;
    public View mExtendedReadingViewRelated;
    public ExtendedReadingAdapter extendedReadingAdapter;
    public ExtendedReadingAdapter extendedReadingRelatedAdapter;
    /**
     * setData keeps both lists by reference, not as copies. The click handler reads these fields
     * at tap time, so a tap reports the list that setData stored last.
     */
    public ArrayList<TThread> mExtendedReadingList, mExtendedReadingRelatedList;
    public TThread mThread;
    /**
     * Defaults to variant A. Field initializers run before the constructor body calls init, so
     * this value holds unless init replaces it in the Discuss app.
     */
    public String mABTestDiscussExpt18Variant = ABTest_Discuss.AB_18_A;
    /**
     * isShowAd, isGoogleAdExcluded and mVponCoveredViews are read only in setData, when it sets up
     * the ad slot. They must be set before setData to affect that call.
     */
    public boolean isShowAd = true;
    public boolean isGoogleAdExcluded = false;
    public ArrayList<View> mVponCoveredViews = null;
    public OnItemClickListener mOnItemClickListener;

    public ExtendedReadingListView(Context context) {
        super(context);
        init();
    }

    public ExtendedReadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setShowAd(boolean isShowAd) {
        this.isShowAd = isShowAd;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Picks the item cell layout. Only Discuss variants B and D get the vertical cell; Uwants, A,
     * C and any unknown variant get the default cell.
     */
    private int getLayoutCellResIdForExtendedReading() {
        if (AppUtil.isUwantsApp())
        {
            return R.layout.cell_postlist_further_topics;
        }
        else
        {
            if (ABTest_Discuss.AB_18_A.equals(mABTestDiscussExpt18Variant)
                    || ABTest_Discuss.AB_18_C.equals(mABTestDiscussExpt18Variant)) {
                return R.layout.cell_postlist_further_topics;
            } else if (ABTest_Discuss.AB_18_B.equals(mABTestDiscussExpt18Variant)
                || ABTest_Discuss.AB_18_D.equals(mABTestDiscussExpt18Variant)){
                return R.layout.cell_postlist_further_topics_vertical;
            } else {
                return R.layout.cell_postlist_further_topics;
            }
        }
    }

    /**
     * Mirrors the cell choice. Uwants and variants B and D get a vertical list, while A, C and
     * anything else get a horizontal one, so the vertical cell is only ever shown in a vertical
     * list.
     */
    private RecyclerView.LayoutManager getLayoutManagerForExtendedReading() {
        if (AppUtil.isUwantsApp())
        {
            return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }
        else
        {
            if (ABTest_Discuss.AB_18_A.equals(mABTestDiscussExpt18Variant)
                    || ABTest_Discuss.AB_18_C.equals(mABTestDiscussExpt18Variant)) {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            } else if (ABTest_Discuss.AB_18_B.equals(mABTestDiscussExpt18Variant)
                    || ABTest_Discuss.AB_18_D.equals(mABTestDiscussExpt18Variant)){
                return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            } else {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            }
        }
    }

    /**
     * Inflates one titled section without attaching it to parent, so the caller must add it, then
     * wires in the adapter and hooks up taps. Returns null when parent or adapter is null. The
     * vertical section layout is used only for variants B and D, matching the cell and orientation
     * choices above.
     */
    public final View createLayoutForExtendedReading(@NonNull ViewGroup parent, @Nullable final String title, @Nullable ExtendedReadingAdapter adapter) {
        if (parent == null || adapter == null) return null;

        TUtil.log(TAG, "createLayoutForExtendedReading title: " + title);
        View rootView;
        if (AppUtil.isUwantsApp())
        {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_list_footer_extended_reading_list_normal, parent, false);
        }
        else
        {
            if (ABTest_Discuss.AB_18_A.equals(mABTestDiscussExpt18Variant)
                    || ABTest_Discuss.AB_18_C.equals(mABTestDiscussExpt18Variant)) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_list_footer_extended_reading_list_normal, parent, false);
            } else if (ABTest_Discuss.AB_18_B.equals(mABTestDiscussExpt18Variant)
                    || ABTest_Discuss.AB_18_D.equals(mABTestDiscussExpt18Variant)){
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_list_footer_extended_reading_list_vertical, parent, false);
            } else {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_list_footer_extended_reading_list_normal, parent, false);
            }
        }

        // Title and divider are optional in the section layouts, and the divider shows only in the
        // Uwants app.
        TextView tvTitle = rootView.findViewById(R.id.tvFurtherTopicsTitle);
        if (tvTitle != null)
            tvTitle.setText(TUtil.Null2Str(title));

        View tvLine = rootView.findViewById(R.id.tvFurtherTopicsLine);
        if (tvLine != null)
            tvLine.setVisibility(AppUtil.isUwantsApp() ? VISIBLE : GONE);

        // The cast requires the list view in every section layout to be a PagingRecyclerView.
        PagingRecyclerView rvListContinue = (PagingRecyclerView) rootView.findViewById(R.id.rvFurtherTopics);
        rvListContinue.setFocusable(false);
        rvListContinue.setLayoutManager(getLayoutManagerForExtendedReading());
        rvListContinue.setAdapter(adapter);

        NWRecyclerClickSupport.addTo(rvListContinue).setOnItemClickListener(new NWRecyclerClickSupport.OnItemClickListener() {
            @Override
            public void onClick(@org.jetbrains.annotations.Nullable ViewGroup parent, View view, int position) {
                if (getContext() == null || parent == null) return;

                // The section is identified by comparing its title with the related-section
                // string. A section with that title reports mExtendedReadingRelatedList and every
                // other section reports mExtendedReadingList, so changing either title string
                // changes which list a tap reports.
                if (title != null && title.equals(parent.getContext().getResources().getString(R.string.xd_postList_extendedReading_related)))
                {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClicked(parent, position, mExtendedReadingRelatedList);
                }
                else
                {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClicked(parent, position, mExtendedReadingList);
                }
            }

            @Override
            public void onLongClick(@org.jetbrains.annotations.Nullable ViewGroup parent, View view, int position) {
                // do nothing...
            }
        });

        return rootView;
    }

    /**
     * Detaches each section's adapter from its RecyclerView, then empties and drops both lists and
     * the listener. clear() empties the same lists the caller passed to setData, because they are
     * held by reference. After this, taps reach no listener, and a later setData skips all adapter
     * work and only toggles section visibility.
     */
    public void destroy()
    {
        if (mExtendedReadingViewNormal != null)
        {
            RecyclerView recyclerView = mExtendedReadingViewNormal.findViewById(R.id.rvFurtherTopics);
            if (recyclerView != null)
                recyclerView.setAdapter(null);
        }

        if (mExtendedReadingViewRelated != null)
        {
            RecyclerView recyclerView = mExtendedReadingViewRelated.findViewById(R.id.rvFurtherTopics);
            if (recyclerView != null)
                recyclerView.setAdapter(null);
        }

        if (mExtendedReadingList != null)
            mExtendedReadingList.clear();
        if (mExtendedReadingRelatedList != null)
            mExtendedReadingRelatedList.clear();

        extendedReadingAdapter = null;
        extendedReadingRelatedAdapter = null;
        mExtendedReadingList = null;
        mExtendedReadingRelatedList = null;
        mOnItemClickListener = null;
    }

    /**
     * Called from each constructor. In the Discuss app it first loads the experiment variant,
     * because every layout choice below depends on it. It then inflates the outer footer, adds the
     * sections to its rootExtendedReading group and attaches the footer to this view. Without a
     * context nothing is built.
     */
    public final void init()
    {
        if (getContext() != null && AppUtil.isDiscussApp())
        {
            ABTestManager abTestManager = ABTestManager.getInstance(getContext());
            mABTestDiscussExpt18Variant = abTestManager.getShowPattern(ABTest_Discuss.EXPT18);
            TUtil.log("FA", String.format("initABTest mABTestDiscussExpt18Variant [%s]", mABTestDiscussExpt18Variant));
        }


        if (getContext() != null)
        {
            TUtil.log(TAG, "initViews");

            setOrientation(VERTICAL);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_list_footer_extended_reading, this, false);

            ViewGroup rootExtendedReading = rootView.findViewById(R.id.rootExtendedReading);
            if (AppUtil.isUwantsApp())
            {
                String title = getContext().getString(R.string.xd_postList_extendedReading);
                if (extendedReadingAdapter == null)
                    extendedReadingAdapter = new ExtendedReadingAdapter(getContext(), getLayoutCellResIdForExtendedReading());
                mExtendedReadingViewNormal = createLayoutForExtendedReading(rootExtendedReading, title, extendedReadingAdapter);
                mExtendedReadingViewRelated = null;
                extendedReadingRelatedAdapter = null;
                if (mExtendedReadingViewNormal != null)
                    rootExtendedReading.addView(mExtendedReadingViewNormal);
                TUtil.log("ExtendedReading getListFooterView_furtherAction, init layout [Uwants]");
            }
            else
            {
                // Variants C and D split the footer into two sections. Every other variant keeps
                // one section and nulls the related adapter, so setData leaves the related list
                // out of any adapter.
                if (!ABTest_Discuss.AB_18_C.equals(mABTestDiscussExpt18Variant)
                        && !ABTest_Discuss.AB_18_D.equals(mABTestDiscussExpt18Variant))
                {
                    String title = getContext().getString(R.string.xd_postList_extendedReading);
                    if (extendedReadingAdapter == null)
                        extendedReadingAdapter = new ExtendedReadingAdapter(getContext(), getLayoutCellResIdForExtendedReading());
                    mExtendedReadingViewNormal = createLayoutForExtendedReading(rootExtendedReading, title, extendedReadingAdapter);
                    mExtendedReadingViewRelated = null;
                    extendedReadingRelatedAdapter = null;
                    if (mExtendedReadingViewNormal != null)
                        rootExtendedReading.addView(mExtendedReadingViewNormal);

                    String abLog = String.format("ExtendedReading getListFooterView_furtherAction, init mixed layout CASE [%s]", mABTestDiscussExpt18Variant);
                    TUtil.log(abLog);
                }
                else
                {
                    String title = getContext().getString(R.string.xd_postList_extendedReading_popular);
                    if (extendedReadingAdapter == null)
                        extendedReadingAdapter = new ExtendedReadingAdapter(getContext(), getLayoutCellResIdForExtendedReading());
                    mExtendedReadingViewNormal = createLayoutForExtendedReading(rootExtendedReading, title, extendedReadingAdapter);

                    String titleRelated = getContext().getString(R.string.xd_postList_extendedReading_related);
                    if (extendedReadingRelatedAdapter == null)
                        extendedReadingRelatedAdapter = new ExtendedReadingAdapter(getContext(), getLayoutCellResIdForExtendedReading());
                    mExtendedReadingViewRelated = createLayoutForExtendedReading(rootExtendedReading, titleRelated, extendedReadingRelatedAdapter);

                    // Both sections are built before either is added, and the popular section is
                    // added first so it sits above the related one.
                    if (mExtendedReadingViewNormal != null)
                        rootExtendedReading.addView(mExtendedReadingViewNormal);
                    if (mExtendedReadingViewRelated != null)
                        rootExtendedReading.addView(mExtendedReadingViewRelated);

                    String abLog = String.format("ExtendedReading getListFooterView_furtherAction, init separated layout CASE [%s]", mABTestDiscussExpt18Variant);
                    TUtil.log(abLog);
                }
            }


            // The footer was inflated with attachToRoot false, so it has to be added here.
            addView(rootView);
        }
    }

    public void setGoogleAdExcluded(boolean isGoogleAdExcluded) {
        this.isGoogleAdExcluded = isGoogleAdExcluded;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped position and the full list behind that section. parent is the ViewGroup
     * that the click support reports for the tap.
     */
    public interface OnItemClickListener
    {
        void onItemClicked(@Nullable View parent, int position, ArrayList<TThread> list);
    }

    /**
     * A null list leaves its adapter untouched and hides its section, and an empty list hides its
     * section after the diff. Both diffs must run before the fields are overwritten, because each
     * one compares the stored old list with the new one. Move detection is turned off.
     */
    public void setData(ArrayList<TThread> extendedReadingList, ArrayList<TThread> extendedReadingRelatedList)
    {
        if (extendedReadingAdapter != null && extendedReadingList != null)
        {
            DiffUtil.DiffResult extendedReadingDiffResult = DiffUtil.calculateDiff(new ExtendedReadingListDiffCallback(mExtendedReadingList, extendedReadingList), false);
            extendedReadingDiffResult.dispatchUpdatesTo(extendedReadingAdapter);
        }

        if (extendedReadingRelatedAdapter != null && extendedReadingRelatedList != null)
        {
            DiffUtil.DiffResult extendedReadingRelatedDiffResult = DiffUtil.calculateDiff(new ExtendedReadingListDiffCallback(mExtendedReadingRelatedList, extendedReadingRelatedList), false);
            extendedReadingRelatedDiffResult.dispatchUpdatesTo(extendedReadingRelatedAdapter);
        }

        mExtendedReadingList = extendedReadingList;
        mExtendedReadingRelatedList = extendedReadingRelatedList;

        TUtil.log(TAG, String.format("updateExtendedReadingListViews [mExtendedReadingList size: %s][mExtendedReadingRelatedList size: %s]",
                mExtendedReadingList == null ? 0 : mExtendedReadingList.size(),
                mExtendedReadingRelatedList == null ? 0 : mExtendedReadingRelatedList.size()));

        if (mExtendedReadingList != null && mExtendedReadingList.size() > 0)
        {
            if (extendedReadingAdapter != null)
            {
                // An ad slot is set up only when ads are allowed for this view and the ad manager
                // enables them for extended reading. The thread, the exclusion flag and the
                // covered views come from setter calls made before this call.
                if (isShowAd && NWAdManager.getInstance(getContext()).isShowExtendedReadingAd()) {
                    // The ad index is drawn at random up to the last popular index plus the
                    // related list size. For example, with 5 popular and 3 related items,
                    // adAPosition is 4 and adBPosition is 7, and rndRangeInt picks between 0 and 7
                    // by its own bound rules.
                    int adAPosition = mExtendedReadingList.size() - 1;
                    int adBPosition = adAPosition + (mExtendedReadingRelatedList == null ? 0 : mExtendedReadingRelatedList.size());
                    int adPosition = TUtil.rndRangeInt(0, adBPosition);
                    extendedReadingAdapter.setAdPosition(adPosition);
                    extendedReadingAdapter.setThread(mThread);
                    extendedReadingAdapter.setGoogleAdExcluded(isGoogleAdExcluded);
                    extendedReadingAdapter.setVponCoveredViews(getVponCoveredViews());
                }
                extendedReadingAdapter.add(mExtendedReadingList);
            }
            if (mExtendedReadingViewNormal != null)
                mExtendedReadingViewNormal.setVisibility(VISIBLE);
        }
        else
        {
            if (mExtendedReadingViewNormal != null)
                mExtendedReadingViewNormal.setVisibility(GONE);
        }

        // The related section exists only for variants C and D. Otherwise its adapter and view are
        // null, and only the stored list changes.
        if (mExtendedReadingRelatedList != null && mExtendedReadingRelatedList.size() > 0)
        {
            if (extendedReadingRelatedAdapter != null)
                extendedReadingRelatedAdapter.add(mExtendedReadingRelatedList);
            if (mExtendedReadingViewRelated != null)
                mExtendedReadingViewRelated.setVisibility(VISIBLE);
        }
        else
        {
            if (mExtendedReadingViewRelated != null)
                mExtendedReadingViewRelated.setVisibility(GONE);
        }
    }

    /**
     * rootExtendedReading exists only after init has inflated the footer.
     */
    public void setRootBackgroundColor(@ColorInt int color)
    {
        findViewById(R.id.rootExtendedReading).setBackgroundColor(color);
    }

    /**
     * The thread reaches the adapter only when setData sets up an ad, so it must be set before
     * that call.
     */
    public void setThread(TThread thread) {
        mThread = thread;
    }

    public ArrayList<View> getVponCoveredViews() {
        return mVponCoveredViews;
    }

    public void setVponCoveredViews(ArrayList<View> vponCoveredViews) {
        mVponCoveredViews = vponCoveredViews;
    }
}
