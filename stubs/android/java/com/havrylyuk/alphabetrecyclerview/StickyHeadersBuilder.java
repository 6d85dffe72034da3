// Stand-in for the alphabet-recyclerview library's com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder.
package com.havrylyuk.alphabetrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeadersBuilder {
    private BaseAlphabeticalAdapter<?> adapter;
    private RecyclerView recyclerView;

    public StickyHeadersBuilder setAdapter(BaseAlphabeticalAdapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    /** The decoration for the list; the list shows the adapter's rows (its callers never set the adapter themselves). */
    public StickyHeadersItemDecoration build() {
        if (recyclerView != null && recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        return new StickyHeadersItemDecoration(adapter, recyclerView);
    }
}
