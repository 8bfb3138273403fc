package com.study.xuan.library.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.study.xuan.shapebuilder.shape.ShapeListBuilder;

/**
 * Stand-in for EasyTextView, which no registry serves here (its span/ and shapebuilder/ parts are
 * in the app's sources): a TextView whose background is a solid colour with rounded corners. Once
 * setSolid has given the colour, each change paints a new GradientDrawable through the library's
 * ShapeListBuilder; before that the view keeps the background it has.
 */
public class EasyTextView extends TextView {
    private int radius;
    private int solid;
    private boolean hasSolid;

    public EasyTextView(Context context) {
        super(context);
    }

    /**
     * The attributes reach TextView only; EasyTextView's own shape attributes are not read here.
     */
    public EasyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radius of the solid background, in pixels. */
    public void setRadius(int radius) {
        this.radius = radius;
        if (hasSolid) {
            paintBackground();
        }
    }

    /** The colour that fills the background; 0 (transparent) leaves it empty. */
    public void setSolid(int color) {
        solid = color;
        hasSolid = true;
        paintBackground();
    }

    private void paintBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solid);
        shape.setCornerRadius(radius);
        ShapeListBuilder.create(shape).build(this);
    }
}
