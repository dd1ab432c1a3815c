/* A working replacement of SectionedRecyclerViewAdapter's Section (io.github.luizgrp; not served by any registry):
   a run of rows in the adapter, an optional header followed by the section's items. */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No footer, hiding, or loading, failed and empty states, which the library's sections support.
 */
public abstract class Section {
    final SectionParameters parameters;

    protected Section(SectionParameters parameters) { this.parameters = parameters; }

    public final boolean hasHeader() { return parameters.headerResourceId != null; }

    /** The number of items, not counting the header. */
    public abstract int getContentItemsTotal();

    /** The number of rows the section takes: its items and its header. */
    public final int getSectionItemsTotal() { return getContentItemsTotal() + (hasHeader() ? 1 : 0); }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** position: the item's index within the section. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {};
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {}
}
