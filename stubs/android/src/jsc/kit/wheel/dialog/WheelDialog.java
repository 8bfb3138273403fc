package jsc.kit.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for wheel-view's dialogs, their common part: a title, a row of NumberPicker wheels,
 * and a cancel and an OK button, each hidden until it is given its text. Its views are built at
 * once, so the setters work before and after show().
 */
abstract class WheelDialog extends Dialog {
    private final TextView titleView;
    private final LinearLayout wheels;
    private final TextView cancelView;
    private final TextView okView;

    WheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleView = text(context, Color.BLACK);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        cancelView = text(context, Color.GRAY);
        okView = text(context, Color.BLACK);
        cancelView.setVisibility(View.GONE);
        okView.setVisibility(View.GONE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(titleView);
        root.addView(wheels);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Shows the cancel button: a tap calls listener, if any, and closes the dialog. */
    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancelView.setText(text);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    /** Shows the OK button: a tap asks onOk, and the dialog closes unless it answers true. */
    void showOkButton(CharSequence text) {
        okView.setText(text);
        okView.setVisibility(View.VISIBLE);
        okView.setOnClickListener(v -> {
            if (!onOk(v)) {
                dismiss();
            }
        });
    }

    abstract boolean onOk(View okButton);

    /** A new wheel at the end of the row. */
    NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        // Picked by turning only: no keyboard for the number field inside.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static TextView text(Context context, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
