/*
 * Shows a list of strings as rows inside a scroll view and treats the row in the middle of a
 * three-row window as the choice. setItems pads the list with one blank row at each end so the
 * first and last items can reach the middle, and each item index maps to a scroll offset of index
 * times the row height. onScrollChanged keeps seletedIndex and the row colours in step while
 * scrolling. After a touch ends, snapTask waits for any fling to stop and then snaps to that
 * index.
 */
package com.lanrevan.myathath.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice vertical wheel: three rows visible, the middle one is the selection. Scrolling
 * snaps to a row. getSeletedIndex() is the 0-based index of the middle row.
 */
public class WheelView extends ScrollView {
    /**
     * Blank rows added above and below the items; refresh() and onMeasure() both depend on this
     * count.
     */
    private static final int OFFSET = 1;
    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private final int itemHeight;
    private int seletedIndex = 0;

    /**
     * Polls every 50 ms because a fling keeps scrolling after the finger lifts; it snaps only when
     * two polls in a row read the same scrollY.
     */
    private final Runnable snapTask = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            if (getScrollY() == lastY) {
                // Reset so the next touch starts a fresh poll instead of snapping at once.
                lastY = -1;
                // Example with a 120 px row: a fling that stops at scrollY 170 gives index
                // round(170 / 120) = 1, so the wheel glides to 120.
                smoothScrollTo(0, seletedIndex * itemHeight);
            } else {
                lastY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row height of 40 dp in pixels; every snap target is a multiple of it.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        container.removeAllViews();
        for (int i = 0; i < OFFSET; i++) container.addView(row(""));
        for (String item : items) container.addView(row(item));
        for (int i = 0; i < OFFSET; i++) container.addView(row(""));
        // Reset together with the scroll so the first item is chosen; this also covers an empty
        // list, where onScrollChanged returns early.
        seletedIndex = 0;
        scrollTo(0, 0);
        refresh();
    }

    public int getSeletedIndex() {
        return seletedIndex;
    }

    public void setSeletion(int position) {
        if (position < 0 || position >= items.size()) return;
        seletedIndex = position;
        // With one blank row on top, scrolling down by position rows puts item position in the
        // middle.
        scrollTo(0, position * itemHeight);
        refresh();
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTypeface(Global.fontRegular);
        tv.setText(text);
        return tv;
    }

    private void refresh() {
        // Child i holds item i - OFFSET, so the middle row is seletedIndex + OFFSET; the cast
        // holds because row() builds every child.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(
                    i == seletedIndex + OFFSET ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at three rows whatever the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) return;
        // Rounds to the nearest row and clamps to the item range.
        int index = Math.round((float) t / itemHeight);
        seletedIndex = Math.max(0, Math.min(items.size() - 1, index));
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Dropping a pending task keeps a single poll chain running.
            removeCallbacks(snapTask);
            postDelayed(snapTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
