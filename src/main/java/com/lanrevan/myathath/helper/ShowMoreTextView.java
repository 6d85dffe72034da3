/*
 * Collapses a TextView's text to a set number of lines or characters, ending it with "..." and a
 * bold, colored show more link. Tapping that link swaps in the full text with a show less link.
 * setShowingLine or setShowingChar stores the limit and, while collapsed, addShowMore registers a
 * one-shot layout listener that truncates once layout exists. setShowMoreColoringAndClickable then
 * turns the trailing suffix into spans, and tapping show less resets the line cap and schedules
 * addShowMore again. mainText, isCollapse and isAlreadySet carry the state between these steps.
 */
package com.lanrevan.myathath.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class ShowMoreTextView extends AppCompatTextView {
    /**
     * showingLine is the number of lines kept in line mode and showingChar the number of
     * characters kept in character mode; isCharEnable chooses between them.
     */
    private int showingLine=1,showingChar;
    private boolean isCharEnable;
    /**
     * mainText holds the full text restored on expand; the other three strings form the suffixes,
     * and their lengths locate where each span starts.
     */
    private String mainText,showMore="Show more",showLess="Show less",dotdot="...";
    /**
     * MAGIC_NUMBER is the count of extra characters removed from the last shown line beyond the
     * suffix length.
     */
    private int MAGIC_NUMBER=5,showMoreTextColor=Color.BLACK,showLessTextColor=Color.BLACK;
    /**
     * Per view: only this view's own expand makes its later setShowingLine or setShowingChar
     * calls take the expanded path.
     */
    public boolean isCollapse=true;
    private static final String TAG=ShowMoreTextView.class.getCanonicalName();
    /**
     * Set once the first layout pass of a collapse captures mainText. setShowingLine and
     * setShowingChar clear it, but the show less tap doesn't, so re-collapsing keeps the full text
     * instead of text ending in the show less suffix.
     */
    private boolean isAlreadySet;

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Captures text given in the layout XML as the initial full text.
        mainText=getText().toString();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        super.onRestoreInstanceState(state);
    }

    private void addShowMore()
    {
        // Line breaks and line count exist only after layout, so truncation runs in a layout
        // listener. It removes itself on every exit path because its own setText calls trigger
        // further layouts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                String strNew=getText().toString();
                if (!isAlreadySet) {
                    mainText=getText().toString();
                    isAlreadySet=true;
                }
                if (isCharEnable)
                {
                    // Text no longer than the limit is left as it is, with no suffix and no spans.
                    if(showingChar>=strNew.length())
                    {
                        try {
                            throw new Exception("Character count cannot be exceed total line count");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                    }

                    // Traced with showingChar 10 and the default strings: the first 10 characters
                    // plus "..." and "Show more", 22 characters in all.
                    strNew=strNew.substring(0,showingChar)+dotdot+showMore;
                    isCollapse=true;
                    setText(strNew);
                    Log.d(TAG,"Text: "+strNew);
                }
                else {
                    // Text that already fits in showingLine lines gets no suffix.
                    if (showingLine >= getLineCount()) {
                        try {
                            throw new Exception("Line Number cannot be exceed total line count");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG,"Error: "+e.getMessage());
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                    }
                    int lastCharIndex = 0, newLastCharIndex = 0;

                    String lastNewText = "";
                    // Joins the text of the first showingLine lines using the layout's line end
                    // offsets; with line ends 40 and 82 and showingLine 2, it keeps the first 82
                    // characters.
                    for (int i = 0; i < showingLine; i++) {
                        newLastCharIndex = getLayout().getLineEnd(i);
                        lastNewText += strNew.substring(lastCharIndex, newLastCharIndex);
                        lastCharIndex = newLastCharIndex;
                    }
                    // Drops enough trailing characters for the suffix to fit on the last shown
                    // line. With the defaults that is 3 + 9 + 5 = 17; shown lines holding fewer
                    // characters keep none of their text.
                    String trimmedText=lastNewText.substring(0,Math.max(0,lastNewText.length()-(dotdot.length()+showMore.length()+MAGIC_NUMBER)));
                    Log.d(TAG, "Text: " + trimmedText);


                    Log.d(TAG, "Text: " + lastNewText);

                    strNew = trimmedText + dotdot + showMore;
                    isCollapse=true;

                    setText(strNew);
                }

                // Runs after either mode so the spans land on the suffix just appended.
                setShowMoreColoringAndClickable();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }
    private void setShowMoreColoringAndClickable() {
        SpannableString ss = new SpannableString(getText());
        Log.d(TAG, "Text: " + getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Lifts the line cap first so the full text isn't cut before the show less suffix
                // is appended.
                setMaxLines(Integer.MAX_VALUE);
                setText(mainText);
                isCollapse = false;
                showLessButton();

                Log.d(TAG,"Item clicked: " + mainText);
            }
        };
        // Covers the last dotdot plus showMore characters, which is exactly the suffix addShowMore
        // appended; that is 12 characters with the defaults.
        ss.setSpan(clickableSpan, getText().length() - (dotdot.length() + showMore.length()), getText().length(), 0);

        ForegroundColorSpan fcs = new ForegroundColorSpan(showMoreTextColor);

        ss.setSpan(fcs, getText().length() - (dotdot.length() + showMore.length()), getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        ss.setSpan(bss, getText().length() - (dotdot.length() + showMore.length()), getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(ss, BufferType.SPANNABLE);

    }
    /**
     * Appends the suffix to whatever text is showing, which after a show more tap is mainText.
     */
    private void showLessButton() {
        String strNew=getText()+dotdot+showLess;
        SpannableString ss = new SpannableString(strNew);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Character mode never caps lines, so only line mode restores showingLine before
                // re-collapsing.
                setMaxLines(isCharEnable ? Integer.MAX_VALUE : showingLine);
                addShowMore();

                Log.d(TAG, "Item clicked: " );
            }
        };
        ss.setSpan(clickableSpan, strNew.length() - (dotdot.length() + showLess.length()), strNew.length(), 0);

        ForegroundColorSpan fcs = new ForegroundColorSpan(showLessTextColor);

        ss.setSpan(fcs, strNew.length() - (dotdot.length() + showLess.length()), strNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        ss.setSpan(bss, strNew.length() - (dotdot.length() + showLess.length()), strNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setMovementMethod(LinkMovementMethod.getInstance());
        setText(ss, BufferType.SPANNABLE);
    }

    public void setShowingLine(int line)
    {
        // A zero limit only logs a stack trace and returns, leaving the previous mode and limit in
        // place.
        if (line==0)
        {
            try {
                throw new Exception("Line Number cannot be 0");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }
        isCharEnable=false;
        showingLine=line;
        // Caps the visible lines right away, before the listener trims the text.
        setMaxLines(line);
        // While expanded, the new limit applies only at the next collapse; the view stays expanded
        // and gets the show less suffix appended to its current text.
        if(isCollapse) {
            isAlreadySet=false;
            addShowMore();
        }
        else {
            setMaxLines(Integer.MAX_VALUE);
            showLessButton();

        }
    }

    public void setShowingChar(int character)
    {
        if (character==0)
        {
            try {
                throw new Exception("Character length cannot be 0");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }
        // Unlike line mode, no line cap is set here; the listener trims by character count alone.
        isCharEnable=true;
        showingChar =character;
        if (isCollapse) {
            isAlreadySet=false;
            addShowMore();
        }
        else {
            setMaxLines(Integer.MAX_VALUE);

            showLessButton();

        }
    }

    /**
     * Read when the next collapse is built, and its length also fixes where the show more spans
     * begin.
     */
    public void addShowMoreText(String showMoreText)
    {
        this.showMore=showMoreText;
    }

    public void addShowLessText(String showLessText)
    {
        this.showLess=showLessText;
    }

    /**
     * Read when the show more spans are built, so a change shows after the next collapse.
     */
    public void setShowMoreColor(@ColorInt int textColor)
    {
        this.showMoreTextColor=textColor;
    }

    public void setShowLessTextColor(@ColorInt int textColor)
    {
        this.showLessTextColor=textColor;
    }
}
