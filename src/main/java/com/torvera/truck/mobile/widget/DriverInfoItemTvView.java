/*
 * Read-only labeled row inflated into itself, showing a name and a single-line value. The value
 * view and arrow image are exposed so callers can restyle or hide them.
 */
package com.torvera.truck.mobile.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;

public class DriverInfoItemTvView extends FrameLayout {

    private TextView nameTv, valueTv;
    private ImageView arrowImg;

    /**
     * Both constructors run init, so the row is built the same way from code or from XML.
     */
    public DriverInfoItemTvView(@NonNull Context context) {
        super(context);
        init();
    }

    public DriverInfoItemTvView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.driver_info_item_tv_layout, this);
        nameTv = findViewById(R.id.name_tv);
        valueTv = findViewById(R.id.value_tv);
        arrowImg = findViewById(R.id.arrow_img);
        valueTv.setMaxLines(1);
    }

    public void setNameAndValue(String name, String value) {
        nameTv.setText(name);
        valueTv.setText(value);
    }

    public TextView getValueTv() {
        return valueTv;
    }

    public ImageView getArrowImg() {
        return arrowImg;
    }

    /**
     * Returns the value text as currently displayed, an empty string if none was set.
     */
    public String getValue() {
        return valueTv.getText().toString();
    }
}
