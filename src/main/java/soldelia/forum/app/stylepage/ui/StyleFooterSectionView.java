/*
 * Shows a titled section of forum threads in a horizontally paged UltraViewPager, whose pages the
 * inner adapter builds on demand from the shared thread list. In list and grid modes the list is
 * cut into pages of four threads and a prev/next bar is wired up. In details mode all pages
 * collapse into one page with descriptions and an optional tag. The mode must be fixed before
 * construction, since init reads it to decide on the navigation bar; setThreadList then swaps the
 * list and refreshes the pager. Cell taps and page changes go to the optional listeners held in
 * fields.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.DeviceUtil;

public class StyleFooterSectionView extends RelativeLayout {
    public static final int LIST_MODE = 0;
    public static final int GRID_MODE = 1;
    public static final int DETAILS_LIST_MODE = 2;

    /**
     * init reads this only once, to decide on the navigation bar, but the adapter reads it each
     * time a page is built; the three constants above are the values instantiateItem handles.
     */
    public int viewMode = LIST_MODE;

    public UltraViewPager mUltraViewPager = null;
    /**
     * Held by reference, not copied, so changes the caller makes to its list show on the next
     * refresh. It starts empty, so getCount reports one blank page rather than none.
     */
    public List<TThread> mThreadList = new ArrayList<>(0);
    /**
     * Shown on each details-mode cell when non-null; the one-argument setThreadList resets it to
     * null.
     */
    public String threadTag;
    public PagerAdapter adapter;
    public OnPageChangeListener mOnPageChangeListener;
    public OnItemClickListener onItemClickListener;

    public StyleFooterSectionView(Context context) {
        super(context);
        init();
    }

    /**
     * The mode is set before init runs, so the navigation bar is wired for LIST_MODE and
     * GRID_MODE. The AttributeSet constructors always run init in LIST_MODE, because the field
     * default is in place before their init call.
     */
    public StyleFooterSectionView(Context context, int viewMode) {
        super(context);
        this.viewMode = viewMode;
        init();
    }

    public StyleFooterSectionView(Context context, int viewMode, String tag) {
        super(context);
        this.viewMode = viewMode;
        this.threadTag = tag;
        init();
    }

    public StyleFooterSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleFooterSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the footer layout into this view, then sets up a non-looping horizontal pager whose
     * height follows its current page. The navigation container is optional in the layout. When it
     * is present and the mode is list or grid, the prev and next buttons drive the pager and the
     * arrow images are dimmed to alpha 100 at either end. Calling setViewMode later changes how
     * pages are built but does not redo this wiring.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_section_footer, this);
        mUltraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
        mUltraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        mUltraViewPager.setInfiniteLoop(false);
        mUltraViewPager.setAutoMeasureHeight(true);
        adapter = new UltraPagerAdapter();
        mUltraViewPager.setAdapter(adapter);

        View naviContainer = findViewById(R.id.naviContainer);
        if (naviContainer != null) {
            if (viewMode == LIST_MODE || viewMode == GRID_MODE) {
                naviContainer.setVisibility(VISIBLE);

                // Previous
                findViewById(R.id.btnPrev).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mUltraViewPager.scrollLastPage();
                    }
                });

                // Next
                findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Advances only while another page exists. With 3 pages, items 0 and 1
                        // pass because 1 <= 3 - 2, and page 2 is left alone.
                        if (mUltraViewPager.getCurrentItem() <= adapter.getCount() - 2)
                            mUltraViewPager.scrollNextPage();
                    }
                });

                final ImageView imgPrev = (ImageView) findViewById(R.id.imgPrev);
                // The pager starts on page 0, so the back arrow begins dimmed; onPageSelected
                // keeps both arrows in step after that.
                imgPrev.setImageAlpha(100);
                final ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
                mUltraViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The outside listener is told first, then the arrows are updated. With 3
                        // pages, selecting page 2 dims next and lights prev.
                        if (mOnPageChangeListener != null)
                            mOnPageChangeListener.onPageSelected(i);

                        if (i == 0)
                            imgPrev.setImageAlpha(100);
                        else imgPrev.setImageAlpha(255);

                        if (i == adapter.getCount() - 1)
                            imgNext.setImageAlpha(100);
                        else imgNext.setImageAlpha(255);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }
    }

    /**
     * Falls back to 0 when the pager is absent; init always sets it, so that case arises only if
     * the public field is cleared from outside.
     */
    public int getCurPageIdx(){
        if (mUltraViewPager != null) {
            int idx = mUltraViewPager.getCurrentItem();
            return idx;
        }
        return 0;
    }

    public void setDisplayPageIdx(int pageIdx) {
        if (mUltraViewPager != null) {
            mUltraViewPager.setCurrentItem(pageIdx);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * The tvSection view is optional in the layout; when it is missing, the name is dropped
     * without error.
     */
    public void setSectionName(String name) {
        TextView tvName = (TextView) findViewById(R.id.tvSection);
        if (tvName != null)
        tvName.setText(name);
    }

    public void setThreadList(List<TThread> threadList) {
        setThreadList(threadList, null);
    }

    /**
     * Stores the list and tag, then rebuilds the pages through refresh. Because getItemPosition
     * returns POSITION_NONE, every page is recreated against the new list.
     */
    public void setThreadList(List<TThread> threadList, String threadTag) {
        mThreadList = threadList;
        this.threadTag = threadTag;

        if (mUltraViewPager != null) {
            // Refresh even for an empty list so the page count stays in step with the pager.
            mUltraViewPager.refresh();
        }
    }

    /**
     * Affects only pages built from now on, for example after the next setThreadList; the
     * navigation wiring chosen in init stays as it was.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Builds one page view per position from the enclosing view's thread list, mode, tag and
     * listeners, reading them at the moment each page is built.
     */
    public class UltraPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // A null list yields no pages and details mode always uses one page. Otherwise pages
            // hold four threads each, rounded up, and an empty list still counts as one page:
            // sizes 0, 4, 5 and 9 give 1, 1, 2 and 3.
            if (mThreadList == null)
                return 0;
            else {
                if (viewMode == DETAILS_LIST_MODE)
                    return 1;
                else {
                    int count = mThreadList.size()/4;
                    if (mThreadList.size() <= 0 || (mThreadList.size() % 4 != 0)) {
                        count ++ ;
                        return count;
                    }
                    else return count;
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on refresh so they show the current list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns the slice of up to four threads for a page as a subList view of the shared list.
         * The end is clamped once it passes the last index: with 6 threads, position 1 gives from
         * 4 and to 8 clamped to 6, so threads 4 and 5. Because details mode has a single page,
         * only its first four threads are returned there.
         */
        public List<TThread> getItem(int position) {
            if (mThreadList.size() == 0)
                return mThreadList;
            else {
                int fromIdx = position * 4;
                int toIdx = fromIdx + 4;
                if (toIdx > mThreadList.size()-1)
                    toIdx = mThreadList.size();
                return mThreadList.subList(fromIdx, toIdx);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each mode builds a fresh container with one inflated cell per thread of this page.
            // Each cell gets its cover loaded by Glide and a click that reports its thread to
            // onItemClickListener. The listener is read at click time, so one set later still
            // applies.
            View view = null;
            if (viewMode == LIST_MODE) {
                LinearLayout listContainer = new LinearLayout(container.getContext());
                view = listContainer;
                listContainer.setOrientation(LinearLayout.VERTICAL);
                for (final TThread thread : getItem(position)) {
                    View cellView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_stylepage_footer_list, listContainer, false);

                    TextView tvSubject = (TextView) cellView.findViewById(R.id.tvSubject);
                    tvSubject.setText(thread.getSubject());

                    //Glide
                    ImageView imgCover = (ImageView) cellView.findViewById(R.id.imgCover);
                    String thumb = thread.getThumbCoverimage();
                    Glide.with(container.getContext()).load(thumb).into(imgCover);

                    //onClickListener
                    cellView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick(thread);
                        }
                    });
                    listContainer.addView(cellView);
                }
            }
            else if (viewMode == GRID_MODE) {
                // Cells wrap onto further rows when a row is full, with free space spread around
                // them.
                FlexboxLayout gridContainer = new FlexboxLayout(container.getContext());
                view = gridContainer;
                gridContainer.setFlexWrap(FlexWrap.WRAP);
                gridContainer.setJustifyContent(JustifyContent.SPACE_AROUND);
                for (final TThread thread : getItem(position)) {
                    View cellView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_stylepage_footer_grid, gridContainer, false);

                    TextView tvSubject = (TextView) cellView.findViewById(R.id.tvSubject);
                    tvSubject.setText(thread.getSubject());

                    //Glide
                    ImageView imgCover = (ImageView) cellView.findViewById(R.id.imgCover);
                    String thumb = thread.getThumbCoverimage();
                    Glide.with(container.getContext()).load(thumb).into(imgCover);

                    //onClickListener
                    cellView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick(thread);
                        }
                    });

                    gridContainer.addView(cellView);

                    // On tablets each cell's inner view is sized to the screen width divided by
                    // 2.5 and rounded, so a 1000 px screen gives 400 px cells.
                    if (DeviceUtil.isTablet(getContext())) {
                        View innerView = cellView.findViewById(R.id.stylepFooterGridCell);
                        int width = Math.round(DeviceUtil.getScreenWidthPx(getContext()) / 2.5f);
                        innerView.getLayoutParams().width = (int) width;
                    }
                }

                // place the occupant to fill up gap
                if (getItem(position).size() == 1) {
                    // This filler cell gets no subject, image or click handler, and it keeps its
                    // layout's default width even on tablets.
                    View cellView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_stylepage_footer_grid, gridContainer, false);
                    gridContainer.addView(cellView);
                }

            }
            else if (viewMode == DETAILS_LIST_MODE) {
                LinearLayout listContainer = new LinearLayout(container.getContext());
                view = listContainer;
                listContainer.setOrientation(LinearLayout.VERTICAL);
                for (final TThread thread : getItem(position)) {
                    View cellView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_stylepage_footer_details_list, listContainer, false);

                    TextView tvSubject = (TextView) cellView.findViewById(R.id.tvSubject);
                    tvSubject.setText(thread.getSubject());

                    TextView tvDescription = (TextView) cellView.findViewById(R.id.tvDescription);
                    tvDescription.setText(thread.getMessage());

                    //Glide
                    ImageView imgCover = (ImageView) cellView.findViewById(R.id.imgCover);
                    String thumb = thread.getThumbCoverimage();
                    Glide.with(container.getContext()).load(thumb).into(imgCover);

                    //onClickListener
                    cellView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick(thread);
                        }
                    });

                    TextView tvTag = (TextView) cellView.findViewById(R.id.tvTag);
                    // The tag label is shown only when a tag was passed and the cell layout has
                    // tvTag; otherwise it keeps the visibility its layout gives it.
                    if(threadTag != null && tvTag != null) {
                        tvTag.setVisibility(VISIBLE);
                        tvTag.setText(threadTag);
                    }

                    listContainer.addView(cellView);
                }
            }
            // The page view also serves as the key object, which isViewFromObject compares against
            // and destroyItem removes.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }



    /**
     * Receives the thread behind a tapped cell, in any mode.
     */
    public interface OnItemClickListener {
        void onItemClick(TThread thread);
    }

    /**
     * Called with the newly selected page index, only in list and grid modes when the layout has
     * the navigation container, since only then does init install the pager listener.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
