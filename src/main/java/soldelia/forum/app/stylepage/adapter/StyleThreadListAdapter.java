package soldelia.forum.app.stylepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.app.stylepage.ui.StyleFooterSectionView;
import soldelia.forum.app.stylepage.ui.StyleHeaderView;
import soldelia.forum.app.stylepage.ui.StyleLogoView;
import soldelia.forum.app.stylepage.ui.StyleMoreThreadsView;
import soldelia.forum.app.stylepage.ui.StyleThreadGalleryView;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;

import unnamed.FooterThreadClickListener;
import unnamed.StyleFooterItemClickListener;
import unnamed.StyleHeaderItemClickListener;
import unnamed.StyleThreadListHelloClickListener;

/**
 * Rows of the style page home list, one per SectionData of the view model's section list. The
 * view type of a row is the ordinal of its SectionData.ViewType. Thread rows are clicked through
 * the fragment's click support; the other rows wire their own clicks here.
 */
public class StyleThreadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context mContext;
    public final StylePageThreadListViewModel viewModel;
    public List<SectionData> mData = new ArrayList<>(0);

    public StyleThreadListAdapter(FragmentActivity activity, StylePageThreadListViewModel viewModel) {
        this.mContext = activity;
        this.viewModel = viewModel;
        this.mData = viewModel.getSectionList();
    }

    /**
     * Reads the sections again from the view model and redraws the list.
     */
    public void updateViews() {
        mData = viewModel.getSectionList();
        notifyDataSetChanged();
    }

    public SectionData getItem(int position) {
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
        return mData.get(position).type.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SectionData.ViewType type = SectionData.ViewType.values()[viewType];
        switch (type) {
            case SECTION_SLIDERSHOW:
                return new HeaderTypeViewHolder(new StyleHeaderView(mContext));
            case THREAD_ARTICLE:
                return new ThreadTypeViewHolder(new StyleThreadGalleryView(mContext));
            case MORE_THREAD_ARTICLE:
                return new MoreThreadsTypeViewHolder(new StyleMoreThreadsView(mContext));
            case SECTION_SHOES:
            case SECTION_WATCHES:
                return new FooterGridTypeViewHolder(new StyleFooterSectionView(mContext, StyleFooterSectionView.GRID_MODE));
            default:
                return new LogoTypeViewHolder(new StyleLogoView(mContext));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionData item = mData.get(position);
        if (holder instanceof HeaderTypeViewHolder) {
            StyleHeaderView view = (StyleHeaderView) holder.itemView;
            view.setOnItemClickListener(new StyleHeaderItemClickListener(viewModel));
            view.setThreadList(item.threads);
        } else if (holder instanceof ThreadTypeViewHolder) {
            ((StyleThreadGalleryView) holder.itemView).setData(item.itemThread);
        } else if (holder instanceof MoreThreadsTypeViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.loadMoreShowThreads();
                    updateViews();
                }
            });
        } else if (holder instanceof FooterGridTypeViewHolder) {
            final SectionData.ViewType type = item.type;
            StyleFooterSectionView view = (StyleFooterSectionView) holder.itemView;
            view.setSectionName(item.sectionName);
            view.setThreadList(item.threads);
            view.setOnItemClickListener(type == SectionData.ViewType.SECTION_SHOES
                    ? new StyleFooterItemClickListener(viewModel) : new FooterThreadClickListener(viewModel));
            view.setOnPageChangeListener(new StyleFooterSectionView.OnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    viewModel.setLastVisitFooterPage(type, page);
                }
            });
            view.setDisplayPageIdx(viewModel.getLastVisitFooterPage(type));
        } else if (holder instanceof LogoTypeViewHolder) {
            holder.itemView.setOnClickListener(new StyleThreadListHelloClickListener(this));
        }
    }

    public static class HeaderTypeViewHolder extends RecyclerView.ViewHolder {
        public HeaderTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ThreadTypeViewHolder extends RecyclerView.ViewHolder {
        public ThreadTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static class MoreThreadsTypeViewHolder extends RecyclerView.ViewHolder {
        public MoreThreadsTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The shoes and watches sections: pages of threads in a grid.
     */
    public static class FooterGridTypeViewHolder extends RecyclerView.ViewHolder {
        public static final int FOOTER_THREAD_SLIDER_ITEM = StyleFooterSectionView.GRID_MODE;

        public FooterGridTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static class LogoTypeViewHolder extends RecyclerView.ViewHolder {
        public LogoTypeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
