package com.baoyachi.stepview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for StepView's VerticalStepView, which no registry serves here: the steps top to
 * bottom (bottom to top when reversed), each an icon and its text, joined by a line. Steps before
 * the completing position are done (complete icon, completed colours), the step at it is the
 * current one (attention icon), the rest wait (default icon). A step text that offers the
 * driver's position ("查看司机位置") or navigation ("打开导航") sends, when tapped, the broadcast the
 * order screens wait for: "check_map_view"; "to_start_navi_view" on the current step (not yet
 * left), "end_start_navi_view" on a step done.
 */
public class VerticalStepView extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int iconSize;
    private List<String> texts = new ArrayList<>();
    private int position;
    private boolean reverse;
    private float linePadding = 0.5f;
    private int completedLineColor = Color.GRAY, unCompletedLineColor = Color.GRAY;
    private int completedTextColor = Color.BLACK, unCompletedTextColor = Color.GRAY;
    private Drawable completeIcon, defaultIcon, attentionIcon;

    public VerticalStepView(Context context) {
        this(context, null);
    }

    public VerticalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        iconSize = (int) (18 * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public VerticalStepView setStepsViewIndicatorComplectingPosition(int position) {
        this.position = position;
        return rebuild();
    }

    public VerticalStepView reverseDraw(boolean reverse) {
        this.reverse = reverse;
        return rebuild();
    }

    public VerticalStepView setStepViewTexts(List<String> texts) {
        this.texts = new ArrayList<>(texts);
        return rebuild();
    }

    /** The space between two steps, as a share of the icon's size. */
    public VerticalStepView setLinePaddingProportion(float proportion) {
        linePadding = proportion;
        return rebuild();
    }

    public VerticalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        return rebuild();
    }

    public VerticalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        return rebuild();
    }

    public VerticalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        return rebuild();
    }

    public VerticalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        return rebuild();
    }

    public VerticalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        return rebuild();
    }

    public VerticalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        return rebuild();
    }

    public VerticalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        return rebuild();
    }

    private VerticalStepView rebuild() {
        removeAllViews();
        int n = texts.size();
        for (int k = 0; k < n; k++) {
            int i = reverse ? n - 1 - k : k;
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(i < position ? completeIcon : i == position ? attentionIcon : defaultIcon);
            row.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView text = new TextView(getContext());
            text.setText(texts.get(i));
            text.setTextColor(i < position ? completedTextColor : unCompletedTextColor);
            text.setPadding(iconSize / 2, 0, 0, 0);
            final String action = action(texts.get(i), i);
            if (action != null) {
                text.setOnClickListener(v -> getContext().sendBroadcast(
                        new Intent(action).setPackage(getContext().getPackageName())));
            }
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = k < n - 1 ? (int) (iconSize * linePadding) : 0;
            addView(row, params);
        }
        invalidate();
        return this;
    }

    private String action(String text, int step) {
        if (text.contains("查看司机位置")) return "check_map_view";
        if (text.contains("打开导航")) return step == position ? "to_start_navi_view" : "end_start_navi_view";
        return null;
    }

    /** The lines between the icons: done up to the current step, waiting after it. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int n = getChildCount();
        for (int k = 0; k < n - 1; k++) {
            View icon = ((LinearLayout) getChildAt(k)).getChildAt(0);
            View next = ((LinearLayout) getChildAt(k + 1)).getChildAt(0);
            int step = reverse ? n - 2 - k : k;
            paint.setColor(step < position ? completedLineColor : unCompletedLineColor);
            float x = getPaddingLeft() + iconSize / 2f;
            canvas.drawLine(x, getChildAt(k).getTop() + icon.getBottom(), x, getChildAt(k + 1).getTop() + next.getTop(), paint);
        }
        super.dispatchDraw(canvas);
    }
}
