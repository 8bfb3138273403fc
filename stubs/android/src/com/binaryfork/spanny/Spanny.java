package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Stand-in for Spanny, which no registry serves here: a SpannableStringBuilder whose append
 * returns itself for chaining and can put spans on the text it appends.
 */
public class Spanny extends SpannableStringBuilder {
    public Spanny() {
        super();
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends text with the span over it. */
    public Spanny append(CharSequence text, Object span) {
        return appendSpanned(text, span);
    }

    /** Appends text with each of the spans over it. */
    public Spanny append(CharSequence text, Object... spans) {
        return appendSpanned(text, spans);
    }

    private Spanny appendSpanned(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        // An empty piece has nothing to cover, and an empty exclusive span is refused.
        if (length() > start) {
            for (Object span : spans) {
                setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }
}
