/* A working replacement of SectionedRecyclerViewAdapter's SectionParameters (io.github.luizgrp; not served by any
   registry): the layouts of a section's items and of its optional header. */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import androidx.annotation.LayoutRes;

public final class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        private Builder() {}

        public Builder itemResourceId(@LayoutRes int resourceId) {
            this.itemResourceId = resourceId;
            return this;
        }

        public Builder headerResourceId(@LayoutRes int resourceId) {
            this.headerResourceId = resourceId;
            return this;
        }

        public SectionParameters build() { return new SectionParameters(this); }
    }
}
