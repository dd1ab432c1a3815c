/*
 * Each SectionData of the view model becomes one RecyclerView row. onCreateViewHolder turns a view
 * type ordinal back into a SectionData.ViewType and builds the matching view. onBindViewHolder
 * fills that view from the section's fields and wires taps to view model calls. The sections come
 * only from the view model: the adapter holds whatever getSectionList returns, and updateViews
 * reads it again and redraws every row. Footer sections store their visible page in the view
 * model, so a recycled footer row shows the page last seen. A type with no case of its own becomes
 * a logo row, and nothing is bound to it.
 */
package soldelia.forum.app.stylepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.app.stylepage.ui.StyleFooterSectionView;
import soldelia.forum.app.stylepage.ui.StyleLogoView;
import soldelia.forum.app.stylepage.ui.StyleMorePostsView;
import soldelia.forum.app.stylepage.ui.StyleOriginalThreadView;
import soldelia.forum.app.stylepage.ui.StylePostArticleView;
import soldelia.forum.app.stylepage.ui.StylePostReplyEmptyView;
import soldelia.forum.app.stylepage.ui.StylePostReplyView;
import soldelia.forum.app.stylepage.ui.StyleRefreshView;
import soldelia.forum.app.stylepage.ui.StyleReplyBoxGuestView;
import soldelia.forum.app.stylepage.ui.StyleReplyBoxView;
import soldelia.forum.app.stylepage.ui.StyleSectionTitleView;
import soldelia.forum.app.stylepage.ui.StyleShareBarView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;

import unnamed.FooterGridItemClickListener;
import unnamed.FooterListItemClickListener;
import unnamed.HelloToastClickListener;
import unnamed.QuotedReplyClickListener2;
import unnamed.StylePostImageClickListener;
import unnamed.StylePostListFooterItemClickListener;

/**
 * Rows of a style page thread: share bar, article, replies, reply box and the sections of other
 * threads, one per SectionData of the view model's section list. The view type of a row is the
 * ordinal of its SectionData.ViewType.
 */
public class StylePostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity, used as the context for every row view built in onCreateViewHolder.
     */
    public final Context mContext;
    public final StylePagePostListViewModel viewModel;
    /**
     * Width handed to article and reply views once, when each is created.
     */
    public final int parentViewWidth;
    public final CustomLinkMovementMethod.OnLinkTouchedListener onLinkTouchedListener;
    /**
     * Replaced in the constructor by what getSectionList returns; positions and view types are
     * read from it, so it must not change without a notify call.
     */
    public List<SectionData> mData = new ArrayList<>(0);

    public StylePostListAdapter(FragmentActivity activity, StylePagePostListViewModel viewModel, int parentViewWidth,
                                CustomLinkMovementMethod.OnLinkTouchedListener onLinkTouchedListener) {
        this.mContext = activity;
        this.viewModel = viewModel;
        this.parentViewWidth = parentViewWidth;
        this.onLinkTouchedListener = onLinkTouchedListener;
        this.mData = viewModel.getSectionList();
    }

    /**
     * Reads the sections again from the view model and redraws the list.
     */
    public void updateViews() {
        // notifyDataSetChanged rebinds every row, because no finer change is worked out.
        mData = viewModel.getSectionList();
        notifyDataSetChanged();
    }

    public SectionData getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * The first row of the given type, or -1 when the list has none.
     */
    public int getPositionBySectionViewType(SectionData.ViewType viewType) {
        for (int i = 0; i < mData.size(); i++) {
            // Enum constants compared with ==; for rows [SECTION_SHARE_BAR, SECTION_POST_ARTICLE,
            // ...], asking for SECTION_POST_ARTICLE returns 1.
            if (mData.get(i).type == viewType) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal follows the declaration order of SectionData.ViewType; onCreateViewHolder
        // maps it back with values(), so both sides rely on the same order.
        return mData.get(position).type.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // values()[ordinal] reverses getItemViewType and gives this row's ViewType.
        SectionData.ViewType type = SectionData.ViewType.values()[viewType];
        View view;
        switch (type) {
            case SECTION_SHARE_BAR:
                view = new StyleShareBarView(mContext);
                break;
            case SECTION_POST_ARTICLE:
                // Width and link listener are set only here, at creation, so a recycled article
                // view keeps them from its first use.
                StylePostArticleView articleView = new StylePostArticleView(mContext);
                articleView.setParentViewWidth(parentViewWidth);
                articleView.setPostCellOnCustomLinkTouchedListener(onLinkTouchedListener);
                view = articleView;
                break;
            case GOTO_ORIGINAL_VIEWTHREAD:
                view = new StyleOriginalThreadView(mContext);
                break;
            case SECTION_POST_REPLY:
                view = new StyleSectionTitleView(mContext);
                break;
            case POST_REPLY_EMPTY:
                view = new StylePostReplyEmptyView(mContext);
                break;
            case POST_REPLY_NORMAL:
                StylePostReplyView replyView = new StylePostReplyView(mContext);
                replyView.setParentViewWidth(parentViewWidth);
                replyView.setPostCellOnCustomLinkTouchedListener(onLinkTouchedListener);
                // Quote and image listeners are tied to the view model at creation; the reply row
                // returns its own holder, which sets the layout params.
                replyView.setOnQuotedReplyClickListener(new QuotedReplyClickListener2(viewModel));
                replyView.setOnImageListItemClickListener(new StylePostImageClickListener(viewModel));
                return new PostReplyTypeViewHolder(replyView);
            case POST_REPLY_MORE:
                view = new StyleMorePostsView(mContext);
                break;
            case POST_REPLY_REFRESH:
                view = new StyleRefreshView(mContext);
                break;
            case POST_REPLY_BOX:
                view = new StyleReplyBoxView(mContext);
                break;
            case POST_REPLY_BOX_GUEST:
                view = new StyleReplyBoxGuestView(mContext);
                break;
            case SECTION_RELATED_ARTICLES:
                // Related articles use the list mode; shoes and watches share the grid mode and a
                // single holder type.
                return new FooterListTypeViewHolder(new StyleFooterSectionView(mContext, StyleFooterSectionView.LIST_MODE));
            case SECTION_SHOES:
            case SECTION_WATCHES:
                return new FooterGridTypeViewHolder(new StyleFooterSectionView(mContext, StyleFooterSectionView.GRID_MODE));
            default:
                view = new StyleLogoView(mContext);
                // Only the logo row gets a click listener when it is created, and that listener is
                // given the adapter itself.
                view.setOnClickListener(new HelloToastClickListener(this));
                break;
        }
        // Full width with height by content, for every row returned through SimpleViewHolder; the
        // other holders set the same params themselves.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // item.type decides the view type of this holder, so each cast below meets the view built
        // for that same type.
        final SectionData item = mData.get(position);
        View view = holder.itemView;
        switch (item.type) {
            case SECTION_SHARE_BAR:
                ((StyleShareBarView) view).setThread(item.itemThread);
                break;
            case SECTION_POST_ARTICLE:
                ((StylePostArticleView) view).setData(item.itemThread, item.itemPost);
                break;
            case GOTO_ORIGINAL_VIEWTHREAD:
                // Click listeners are set on every bind and replace the one left from the row's
                // last use.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.gotoOriginalViewThread();
                    }
                });
                break;
            case SECTION_POST_REPLY:
                ((StyleSectionTitleView) view).setSectionName(item.sectionName);
                break;
            case POST_REPLY_NORMAL:
                ((StylePostReplyView) view).setData(item.itemPost);
                break;
            case POST_REPLY_MORE:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.loadMoreOldPostReplies();
                    }
                });
                break;
            case POST_REPLY_REFRESH:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.fireApiForLatestPosts();
                    }
                });
                break;
            case POST_REPLY_BOX:
                ((StyleReplyBoxView) view).setStyleReplyBoxViewListener(new StyleReplyBoxView.StyleReplyBoxViewListener() {
                    @Override
                    public void onContentSubmit(EditText etContent) {
                        viewModel.handlePostReplySubmit(etContent);
                    }
                });
                break;
            case POST_REPLY_BOX_GUEST:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.gotoLoginPage();
                    }
                });
                break;
            case SECTION_RELATED_ARTICLES:
            case SECTION_SHOES:
            case SECTION_WATCHES:
                // All three footer types bind the same way; only the item click listener differs.
                bindFooter((StyleFooterSectionView) view, item);
                break;
            // POST_REPLY_EMPTY and the logo row get no binding.
            default:
                break;
        }
    }

    public final void bindFooter(StyleFooterSectionView view, SectionData item) {
        // Final, so the page listener below can record pages against this section's type.
        final SectionData.ViewType type = item.type;
        view.setSectionName(item.sectionName);
        view.setThreadList(item.threads, item.threadTag);
        if (type == SectionData.ViewType.SECTION_RELATED_ARTICLES) {
            // SECTION_RELATED_ARTICLES and SECTION_SHOES have their own listeners; any other type,
            // which here can only be SECTION_WATCHES, falls to the last branch.
            view.setOnItemClickListener(new FooterListItemClickListener(viewModel));
        } else if (type == SectionData.ViewType.SECTION_SHOES) {
            view.setOnItemClickListener(new FooterGridItemClickListener(viewModel));
        } else {
            view.setOnItemClickListener(new StylePostListFooterItemClickListener(viewModel));
        }
        view.setOnPageChangeListener(new StyleFooterSectionView.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Each footer type keeps its own page, so paging the shoes section does not move
                // the watches section.
                viewModel.setLastVisitFooterPage(type, page);
            }
        });
        // Restores the page last selected for this type, so a footer scrolled off and back shows
        // the same page.
        view.setDisplayPageIdx(viewModel.getLastVisitFooterPage(type));
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PostReplyTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Ordinal of POST_REPLY_NORMAL, the only type this holder is created for.
         */
        public static final int VIEW_TYPE = SectionData.ViewType.POST_REPLY_NORMAL.ordinal();

        public PostReplyTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The related articles section: pages of threads in a list.
     */
    public static class FooterListTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Ordinal of SECTION_RELATED_ARTICLES, the only type this holder is created for.
         */
        public static int viewType = SectionData.ViewType.SECTION_RELATED_ARTICLES.ordinal();

        public FooterListTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The shoes and watches sections: pages of threads in a grid.
     */
    public static class FooterGridTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Ordinal of SECTION_SHOES, although SECTION_WATCHES rows use this holder too.
         */
        public static int viewType = SectionData.ViewType.SECTION_SHOES.ordinal();

        public FooterGridTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
