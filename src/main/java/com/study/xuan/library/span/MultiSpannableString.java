/*
 * SpannableStringBuilder that attaches several span objects to one range with one flag set, from
 * either varargs or a list.
 */
package com.study.xuan.library.span;

import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * 功能描述: 处理多个span
 */
public class MultiSpannableString extends SpannableStringBuilder {


    public MultiSpannableString() {
        super();
    }

    public MultiSpannableString(CharSequence text) {
        super(text);
    }

    /**
     * Each object is set over the same start, end and flags; passing one object twice leaves a
     * single span, because setSpan on an attached span only moves it.
     */
    public void setMultiSpans(int start, int end, int flags, Object... objs) {
        for (Object obj : objs) {
            setSpan(obj, start, end, flags);
        }
    }

    public void setMultiSpans(List<Object> objectList, int start, int end, int flags) {
        for (Object obj : objectList) {
            setSpan(obj, start, end, flags);
        }
    }
}
