// Stand-in for the alphabet-recyclerview library's com.havrylyuk.alphabetrecyclerview.BaseAlphabeticalAdapter:
// a RecyclerView adapter over a list given in order, with header letters collected by the subclass
// and a header id per row for StickyHeadersItemDecoration.
package com.havrylyuk.alphabetrecyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Set;

public abstract class BaseAlphabeticalAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> entityList;
    private Set<Character> headersLetters;

    public BaseAlphabeticalAdapter(Context context) {
    }

    /** Shows the given rows and rebuilds the header letters from them. */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends T> data) {
        entityList = (List<T>) data;
        initHeadersLetters();
        notifyDataSetChanged();
    }

    public Set<Character> getHeadersLetters() {
        return headersLetters;
    }

    public void setHeadersLetters(Set<Character> headersLetters) {
        this.headersLetters = headersLetters;
    }

    protected abstract void initHeadersLetters();

    public abstract long getHeaderId(int position);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return entityList == null ? 0 : entityList.size();
    }
}
