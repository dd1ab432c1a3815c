/*
 * Hosts one StyleFooterSectionView in grid mode inside a full-width vertical layout, paging
 * threads four at a time with the section's prev/next bar. init builds the child with an empty
 * list and a blank name. Every later call forwards to the child, so the page index, listeners,
 * name and threads all live there.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.TUtil;

public class StyleFooterThreadsGridView extends LinearLayout {
    public static final String TAG = StyleFooterThreadsGridView.class.getSimpleName();

    public List<TThread> mThreadList = new ArrayList<>();
    public StyleFooterSectionView sectionGridView;
    public StyleFooterSectionView.OnItemClickListener onItemClickListener;

    public StyleFooterThreadsGridView(Context context) {
        super(context);
        init();
    }

    public StyleFooterThreadsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleFooterThreadsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Zero-based index of the page the child's pager is showing.
     */
    public int getCurPageIdx(){
        return sectionGridView.getCurPageIdx();
    }

    public final void init() {
        TUtil.log(TAG, "init()");
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // The mode goes to the constructor rather than setViewMode because the child's init reads
        // it to wire the navigation bar.
        sectionGridView = new StyleFooterSectionView(getContext(), StyleFooterSectionView.GRID_MODE);
        // Starting with an empty list makes the child show one blank page until setThreadList is
        // called.
        sectionGridView.setThreadList(mThreadList);
        sectionGridView.setSectionName("");
        addView(sectionGridView);
    }

    public void setDisplayPageIdx(int pageIdx) {
        sectionGridView.setDisplayPageIdx(pageIdx);
    }

    public void setOnItemClickListener(StyleFooterSectionView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        sectionGridView.setOnItemClickListener(listener);
    }

    public void setOnPageChangeListener(StyleFooterSectionView.OnPageChangeListener listener) {
        sectionGridView.setOnPageChangeListener(listener);
    }

    public void setSectionName(String name) {
        sectionGridView.setSectionName(TUtil.Null2Str(name));
    }

    /**
     * Uses the child's one-argument setter, which clears any thread tag. The new list replaces the
     * old one by reference and the pager is refreshed.
     */
    public void setThreadList(List<TThread> list) {
        TUtil.log(TAG, "setThreadList()");
        mThreadList = list;
        sectionGridView.setThreadList(mThreadList);
    }
}
