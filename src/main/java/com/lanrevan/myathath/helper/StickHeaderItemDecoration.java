package com.lanrevan.myathath.helper;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells onHeaderDisplay whether the list's header row has reached the top (true) or is below it
 * (false), so the screen can show its own copy of the header bar. Written in Java so that
 * adapters may bind the header with a nullable or non-null view.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);

        int getViewType(int position);
    }

    private final StickyHeaderInterface listener;
    private final int offset;
    private final OnHeaderDisplay onHeaderDisplay;
    private Boolean displayed = null;

    /**
     * offset: pixels the header row may still show below the top and count as reached.
     * reportOnly: every screen passes true and draws its own bar, so no header is drawn here.
     */
    public StickHeaderItemDecoration(StickyHeaderInterface listener, int offset, OnHeaderDisplay onHeaderDisplay, boolean reportOnly) {
        this.listener = listener;
        this.offset = offset;
        this.onHeaderDisplay = onHeaderDisplay;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View top = parent.getChildAt(0);
        if (top == null) return;
        int topPosition = parent.getChildAdapterPosition(top);
        if (topPosition == RecyclerView.NO_POSITION) return;
        int headerPosition = listener.getHeaderPositionForItem(topPosition);
        boolean display = topPosition > headerPosition || (topPosition == headerPosition && top.getTop() <= offset);
        if (displayed == null || displayed != display) {
            displayed = display;
            onHeaderDisplay.isHeaderDisplay(display);
        }
    }
}
