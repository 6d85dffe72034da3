// Stand-in for the TopSnackbar library's com.androidadvance.topsnackbar.TSnackbar: a message bar
// shown at the top of the screen's content for a while, then removed; a new one replaces the last.
// With no view group around the given view there is nowhere to show it, and show() does nothing.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {
    public static final int LENGTH_LONG = 0;
    private static TSnackbar shown;
    private final ViewGroup parent;
    private final TextView bar;
    private static final int LONG_MILLIS = 2750;

    private TSnackbar(View view, ViewGroup parent, CharSequence text) {
        this.parent = parent;
        bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        int pad = Math.round(14 * view.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                fallback = (ViewGroup) v;
                if (v.getId() == android.R.id.content) break;
            } else if (fallback == null && v instanceof ViewGroup) {
                fallback = (ViewGroup) v;
            }
        }
        return new TSnackbar(view, fallback, text);
    }

    public void show() {
        if (parent == null) return;
        if (shown != null) shown.dismiss();
        shown = this;
        if (parent instanceof FrameLayout) {
            parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        } else {
            parent.addView(bar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        bar.postDelayed(this::dismiss, LONG_MILLIS);
    }

    private void dismiss() {
        if (shown == this) shown = null;
        parent.removeView(bar);
    }
}
