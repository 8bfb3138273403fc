/*
 * Editable labeled row inflated into itself: a fixed name plus a single-line text field whose
 * current input getValue reads back.
 */
package com.torvera.truck.mobile.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvera.truck.mobile.R;

public class DriverInfoItemView extends FrameLayout {

    private TextView nameTv;
    private EditText valueTv;

    public DriverInfoItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public DriverInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.driver_info_item_layout, this);
        nameTv = findViewById(R.id.name_tv);
        valueTv = findViewById(R.id.value_tv);
        valueTv.setMaxLines(1);
        // Plain text input with a Done action keeps entry to one line.
        valueTv.setInputType(InputType.TYPE_CLASS_TEXT);
        valueTv.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setNameAndValue(String name, String value) {
        nameTv.setText(name);
        valueTv.setText(value);
        // The cursor goes after the last character of a nonempty value; null or empty values skip
        // setSelection.
        if (!TextUtils.isEmpty(value)) {
            valueTv.setSelection(value.length());
        }
    }

    /**
     * Exposed so callers can attach listeners or change input settings directly.
     */
    public EditText getValueTv() {
        return valueTv;
    }

    public String getValue() {
        return valueTv.getText().toString();
    }
}
