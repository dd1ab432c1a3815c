/*
 * Wraps another RecyclerView adapter and places fixed header views before its items and footer
 * views after them. Positions map to headers first, then the wrapped items shifted by the header
 * count, then the footers. Each fixed view gets its own view type from a high range, so
 * onCreateViewHolder can tell it apart from the wrapped adapter's types and wrap the stored view
 * directly. Fling state calls pass through to the wrapped adapter when it supports them. destory
 * drops every reference, and getItemCount reports 0 afterwards.
 */
package soldelia.forum.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.TUtil;

public class HeaderViewAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements RecyclerViewOnFlingHelper.ListFlingAdapter {

	public RecyclerView.Adapter mAdapter;
	/**
	 * With integer division, header types start at 1431655764 and footer types at 715827882. The
	 * wrapped adapter's own view types must stay below 715827882.
	 */
	public int CELL_HEADER_START = Integer.MAX_VALUE/3 * 2;
	public int CELL_FOOTER_START = Integer.MAX_VALUE/3;
	public ArrayList<FixedViewInfo> mHeaderViewInfos;
	public ArrayList<FixedViewInfo> mFooterViewInfos;

	public HeaderViewAdpater(@NonNull RecyclerView.Adapter adapter) {
		this.mAdapter = adapter;
		this.mHeaderViewInfos = new ArrayList<FixedViewInfo>();
		this.mFooterViewInfos = new ArrayList<FixedViewInfo>();
	}

	public void addFooterView(View v) {
		if (this.mFooterViewInfos != null) {
			// The type is the start plus the index, so the second footer gets 715827883. No change
			// notification is sent here.
			final FixedViewInfo info = new FixedViewInfo(v, CELL_FOOTER_START + mFooterViewInfos.size());
			this.mFooterViewInfos.add(info);
		}
	}

	public void addHeaderView(View v) {
		if (this.mHeaderViewInfos != null) {
			final FixedViewInfo info = new FixedViewInfo(v, CELL_HEADER_START + mHeaderViewInfos.size());
			this.mHeaderViewInfos.add(info);
		}
	}

	public void destory() {
		this.mAdapter = null;
		this.mFooterViewInfos.clear();
		this.mFooterViewInfos = null;
		this.mHeaderViewInfos.clear();
		this.mHeaderViewInfos = null;
	}

	public int getFooterViewCount() {
		return this.mFooterViewInfos != null ? this.mFooterViewInfos.size() : 0;
	}

	public int getHeaderViewCount() {
		return this.mHeaderViewInfos != null ? this.mHeaderViewInfos.size() : 0;
	}

	@Override
	public int getItemCount() {
		return this.mAdapter != null && this.mHeaderViewInfos != null && this.mFooterViewInfos != null ?
				(mAdapter.getItemCount() + mHeaderViewInfos.size() + mFooterViewInfos.size()) : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with 2 headers, 5 items and 1 footer, positions 0–1 are headers, 2–6 map to
		// wrapped positions 0–4, and 7 is footer 0.
		if (position < mHeaderViewInfos.size()) {
			return mHeaderViewInfos.get(position).viewType;
		} else if (position >= mHeaderViewInfos.size() + mAdapter.getItemCount()) {
			return mFooterViewInfos.get(position - mHeaderViewInfos.size() - mAdapter.getItemCount()).viewType;
		}
		return mAdapter.getItemViewType(position - mHeaderViewInfos.size());
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		// Header types are also at or above CELL_FOOTER_START, so no fixed view is ever bound; it
		// is shown as it stands.
		if (viewType >= CELL_FOOTER_START) {
			return;
		} else {
			mAdapter.onBindViewHolder(holder, position - mHeaderViewInfos.size());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mHeaderViewInfos != null) {
			for (FixedViewInfo info : mHeaderViewInfos) {
				if (viewType == info.viewType) {
					// A view can have only one parent, and RecyclerView throws when adding one
					// that is still attached. The stored view is therefore detached first.
					if (info.view != null && info.view.getParent() != null) {
						TUtil.logError("HeaderViewAdpater", "onCreateViewHolder HeaderView ViewHolder itemView parent IS NOT NULL!!!!!!!");
						AppUtil.detachParent(info.view);
					}
					// Each call wraps the same View instance in a new holder.
					return new RecyclerView.ViewHolder(info.view) {
					};
				}
			}
		}

		if (mFooterViewInfos != null) {
			for (FixedViewInfo info : mFooterViewInfos) {
				if (viewType == info.viewType) {
					if (info.view != null && info.view.getParent() != null) {
						TUtil.logError("HeaderViewAdpater", "onCreateViewHolder FooterView ViewHolder itemView parent IS NOT NULL!!!!!!!");
						AppUtil.detachParent(info.view);
					}
					return new RecyclerView.ViewHolder(info.view) {
					};
				}
			}
		}
		// Any type not found among the fixed views belongs to the wrapped adapter.
		return mAdapter.onCreateViewHolder(parent, viewType);

	}

	@Override
	public void setListFling(boolean flag) {
		// instanceof is already false for null, and an adapter without fling support is simply not
		// told.
		if (mAdapter != null && mAdapter instanceof RecyclerViewOnFlingHelper.ListFlingAdapter) {
			((RecyclerViewOnFlingHelper.ListFlingAdapter) mAdapter).setListFling(flag);
		}
	}

	public void setSelection(int position) {
	}

	@Override
	public boolean isListFling() {
		if (mAdapter != null && mAdapter instanceof RecyclerViewOnFlingHelper.ListFlingAdapter) {
			return ((RecyclerViewOnFlingHelper.ListFlingAdapter) mAdapter).isListFling();
		}
		return false;
	}

	public class FixedViewInfo {
		public View view;
		public int  viewType;
		public FixedViewInfo(View v, int vt) {
			this.view = v;
			this.viewType = vt;
		}
	}
}
