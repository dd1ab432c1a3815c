/* A working replacement of SectionedRecyclerViewAdapter (io.github.luizgrp; not served by any registry): a
   RecyclerView adapter that shows its sections one after another, each as its header and its items. */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    /** Each added section gets two view types of its own: base + TYPE_HEADER and base + TYPE_ITEM. */
    private final Map<Section, Integer> typeBases = new LinkedHashMap<>();
    private int nextTypeBase = 0;

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        typeBases.put(section, nextTypeBase);
        // Steps by two, as each section has only header and item types; the library reserves six
        // per section.
        nextTypeBase += 2;
    }

    public Section getSection(String tag) { return sections.get(tag); }

    public void removeSection(String tag) {
        Section section = sections.remove(tag);
        if (section != null) typeBases.remove(section);
    }

    public void removeAllSections() {
        sections.clear();
        typeBases.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections.values()) count += s.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section s : sections.values()) {
            int total = s.getSectionItemsTotal();
            if (position < start + total) {
                return typeBases.get(s) + (s.hasHeader() && position == start ? TYPE_HEADER : TYPE_ITEM);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int base = viewType - viewType % 2;
        for (Map.Entry<Section, Integer> e : typeBases.entrySet()) {
            if (e.getValue() != base) continue;
            Section s = e.getKey();
            boolean header = viewType % 2 == TYPE_HEADER;
            int layout = header ? s.parameters.headerResourceId : s.parameters.itemResourceId;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return header ? s.getHeaderViewHolder(view) : s.getItemViewHolder(view);
        }
        throw new IllegalArgumentException("Invalid view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section s : sections.values()) {
            int total = s.getSectionItemsTotal();
            if (position < start + total) {
                int inSection = position - start;
                if (s.hasHeader()) {
                    if (inSection == 0) {
                        s.onBindHeaderViewHolder(holder);
                        return;
                    }
                    inSection--;
                }
                s.onBindItemViewHolder(holder, inSection);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
