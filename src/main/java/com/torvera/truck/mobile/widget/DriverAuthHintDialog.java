/*
 * Hint dialog shown over a BaseActivity with two choices: give up, which finishes the hosting
 * activity, or continue, which only closes the dialog.
 */
package com.torvera.truck.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.ui.BaseActivity;

public class DriverAuthHintDialog extends Dialog {

    private BaseActivity activity;

    public DriverAuthHintDialog(@NonNull Context context) {
        super(context, R.style.hint_dialog);
        // The cast means the context must be a BaseActivity; otherwise construction throws
        // ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(getContext(), R.layout.driver_hint_dialog_layout, null);
        setContentView(root);
        init(root);
    }

    private void init(View root) {
        root.findViewById(R.id.giveup_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the activity is finished here; this listener does not call dismiss.
                activity.finish();
            }
        });

        root.findViewById(R.id.continue_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
