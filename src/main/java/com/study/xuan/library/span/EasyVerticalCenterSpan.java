/*
 * Replacement span that draws its text at its own size and colour, moved so the glyph centre sits
 * at the centre of the line. getSize measures the text at that size. It leaves the font metrics
 * untouched, so line height still comes from the surrounding text. draw then shifts the baseline
 * to centre the glyphs.
 */
package com.study.xuan.library.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * 功能描述: 垂直居中span
 */

public class EasyVerticalCenterSpan extends ReplacementSpan {

    /**
     * Passed directly to Paint.setTextSize, which takes pixels, so no sp conversion happens here.
     */
    private float fontSizeSp;
    private float paintColor;

    public EasyVerticalCenterSpan(float fontSizeSp, float paintColor) {
        this.fontSizeSp = fontSizeSp;
        this.paintColor = paintColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Sets the size on the shared paint before measuring, so the measured width matches what
        // draw renders.
        paint.setTextSize(fontSizeSp);
        return (int) paint.measureText(text.subSequence(start, end).toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence charSequence = text.subSequence(start, end);
        paint.setTextSize(fontSizeSp);
        paint.setColor((int) paintColor);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The glyph centre y+(ascent+descent)/2 is moved onto the line centre (top+bottom)/2; with
        // top 0, bottom 100, y 80, ascent -20 and descent 5, the result is 80-(72-50)=58.
        int transY = y - ((y + fm.descent + y + fm.ascent) / 2 - (top + bottom) / 2);
        canvas.drawText(charSequence.toString(), x, transY, paint);
    }
}
