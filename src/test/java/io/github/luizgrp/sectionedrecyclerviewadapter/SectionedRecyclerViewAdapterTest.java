/*
 * Robolectric tests for the section adapter, using RecordingSection instances that share one list
 * and append a label whenever a header or item is bound. They check how flat positions map to
 * section headers and items, that header and item view types reach the matching holder factory,
 * and that removing sections clears both the count and the lookup by tag.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The row positions that the search suggestions and the live-personalize editor rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SectionedRecyclerViewAdapterTest {
    /**
     * The header flag shows which factory made the holder, since onCreateViewHolder returns a
     * plain ViewHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final boolean header;

        Holder(View v, boolean header) {
            super(v);
            this.header = header;
        }
    }

    /** Records what it is asked to bind as "name:header" or "name:index". */
    static class RecordingSection extends StatelessSection {
        final String name;
        final int size;
        final List<String> bound;

        RecordingSection(String name, int size, boolean withHeader, List<String> bound) {
            // A section has a header only when a header layout is given; the item layout is the
            // same either way.
            super(withHeader
                    ? SectionParameters.builder().itemResourceId(android.R.layout.simple_list_item_1).headerResourceId(android.R.layout.simple_list_item_2).build()
                    : SectionParameters.builder().itemResourceId(android.R.layout.simple_list_item_1).build());
            this.name = name;
            this.size = size;
            this.bound = bound;
        }

        /**
         * Counts items only; the header row is added on top by the adapter.
         */
        @Override public int getContentItemsTotal() { return size; }

        @Override public RecyclerView.ViewHolder getItemViewHolder(View view) { return new Holder(view, false); }

        @Override public RecyclerView.ViewHolder getHeaderViewHolder(View view) { return new Holder(view, true); }

        @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) { bound.add(name + ":header"); }

        @Override public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) { bound.add(name + ":" + position); }
    }

    @Test
    public void positionsRunThroughEachSectionsHeaderAndItems() {
        List<String> bound = new ArrayList<>();
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        adapter.addSection("keywords", new RecordingSection("keywords", 2, false, bound));
        adapter.addSection("forum", new RecordingSection("forum", 3, true, bound));

        // 2 items without header plus 1 header and 3 items gives 6 rows.
        assertEquals(6, adapter.getItemCount());
        // RecordingSection never looks at the holder, so a plain dummy per row is enough.
        for (int i = 0; i < 6; i++) adapter.onBindViewHolder(new Holder(new View(RuntimeEnvironment.getApplication()), false), i);
        // Row 2 is the forum header, and forum items restart at 0, so item positions are local to
        // their section.
        assertEquals(List.of("keywords:0", "keywords:1", "forum:header", "forum:0", "forum:1", "forum:2"), bound);
    }

    @Test
    public void viewTypesMakeTheRightHolders() {
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        List<String> bound = new ArrayList<>();
        adapter.addSection("a", new RecordingSection("a", 1, true, bound));
        adapter.addSection("b", new RecordingSection("b", 1, true, bound));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Rows 0 and 1 are section a's header and item, row 3 is b's item. Header and item types
        // differ, and so do item types of different sections.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(3));
        // Row 2 is section b's header, so its type must produce a header holder.
        assertEquals(true, ((Holder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(2))).header);
        assertEquals(false, ((Holder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(3))).header);
    }

    @Test
    public void removeAllSectionsEmptiesTheList() {
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        RecordingSection s = new RecordingSection("a", 2, true, new ArrayList<String>());
        adapter.addSection("a", s);
        // The tag returns the same instance that was added.
        assertSame(s, adapter.getSection("a"));
        adapter.removeAllSections();
        assertEquals(0, adapter.getItemCount());
        // After removal the tag no longer resolves to a section.
        assertEquals(null, adapter.getSection("a"));
    }
}
