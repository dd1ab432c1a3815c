/*
 * Wraps one StyleFooterSectionView in details mode inside a full-width vertical layout, so threads
 * appear on a single page of cells with descriptions and an optional tag. init builds the child
 * with an empty list and a blank name. The setters then pass the section name, click listener, and
 * thread list with its tag straight through to the child.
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

public class StyleFooterThreadsDetailsListView extends LinearLayout {
    public static final String TAG = StyleFooterThreadsDetailsListView.class.getSimpleName();

    /**
     * The same list object is handed to the child, which keeps it by reference rather than copying
     * it.
     */
    public List<TThread> mThreadList = new ArrayList<>();
    public StyleFooterSectionView sectionListView;
    public StyleFooterSectionView.OnItemClickListener onItemClickListener;

    public StyleFooterThreadsDetailsListView(Context context) {
        super(context);
        init();
    }

    public StyleFooterThreadsDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleFooterThreadsDetailsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        TUtil.log(TAG, "init()");
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // The mode constructor is used so the child's init already sees DETAILS_LIST_MODE and does
        // not wire the prev/next navigation.
        sectionListView = new StyleFooterSectionView(getContext(),StyleFooterSectionView.DETAILS_LIST_MODE);
        sectionListView.setThreadList(mThreadList);
        sectionListView.setSectionName("");
        addView(sectionListView);
    }

    public void setOnItemClickListener(StyleFooterSectionView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        sectionListView.setOnItemClickListener(listener);
    }

    public void setSectionName(String name) {
        sectionListView.setSectionName(TUtil.Null2Str(name));
    }

    /**
     * Unlike the list and grid wrappers, this forwards a tag, which the child shows on every
     * rebuilt cell; passing null leaves the tag label unset.
     */
    public void setThreadList(List<TThread> list, String threadTag) {
        TUtil.log(TAG, "setThreadList()");
        mThreadList = list;
        sectionListView.setThreadList(mThreadList, threadTag);
    }
}
