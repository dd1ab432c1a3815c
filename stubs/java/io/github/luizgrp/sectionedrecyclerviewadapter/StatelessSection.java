/* A working replacement of SectionedRecyclerViewAdapter's StatelessSection (io.github.luizgrp; not served by any
   registry): a section that always shows its items. */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {
    public StatelessSection(SectionParameters parameters) { super(parameters); }
}
