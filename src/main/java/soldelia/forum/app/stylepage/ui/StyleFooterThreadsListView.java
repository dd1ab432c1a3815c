/*
 * Hosts one StyleFooterSectionView in list mode inside a full-width vertical layout, showing
 * threads as vertical pages of up to four rows with the section's prev/next bar. init creates the
 * child with an empty list and a blank name. The remaining methods forward the page index,
 * listeners, section name and thread list to the child, which holds all the paging state.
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

public class StyleFooterThreadsListView extends LinearLayout {
    public static final String TAG = StyleFooterThreadsListView.class.getSimpleName();

    public List<TThread> mThreadList = new ArrayList<>();
    public StyleFooterSectionView sectionListView;
    public StyleFooterSectionView.OnItemClickListener onItemClickListener;

    public StyleFooterThreadsListView(Context context) {
        super(context);
        init();
    }

    public StyleFooterThreadsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleFooterThreadsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Zero-based index of the page currently shown by the child's pager.
     */
    public int getCurPageIdx(){
        return sectionListView.getCurPageIdx();
    }

    public final void init() {
        TUtil.log(TAG, "init()");
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // Passing LIST_MODE to the constructor matters because the child decides in its init
        // whether to wire the navigation bar.
        sectionListView = new StyleFooterSectionView(getContext(), StyleFooterSectionView.LIST_MODE);
        // The empty starting list gives the child one blank page until real threads arrive.
        sectionListView.setThreadList(mThreadList);
        sectionListView.setSectionName("");
        addView(sectionListView);
    }

    public void setDisplayPageIdx(int pageIdx) {
        sectionListView.setDisplayPageIdx(pageIdx);
    }

    public void setOnItemClickListener(StyleFooterSectionView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        sectionListView.setOnItemClickListener(listener);
    }

    public void setOnPageChangeListener(StyleFooterSectionView.OnPageChangeListener listener) {
        sectionListView.setOnPageChangeListener(listener);
    }

    public void setSectionName(String name) {
        sectionListView.setSectionName(TUtil.Null2Str(name));
    }

    /**
     * Goes through the child's one-argument setter, so any thread tag is reset to null. The child
     * keeps this list by reference and refreshes its pages.
     */
    public void setThreadList(List<TThread> list) {
        TUtil.log(TAG, "setThreadList()");
        mThreadList = list;
        sectionListView.setThreadList(mThreadList);
    }
}
