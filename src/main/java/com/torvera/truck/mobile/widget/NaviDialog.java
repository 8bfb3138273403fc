/*
 * Offers start and end location buttons that report the flag start or end to a registered
 * callback, plus a close button that dismisses.
 */
package com.torvera.truck.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.torvera.truck.mobile.R;

public class NaviDialog extends Dialog {

    TextView startTv, endTv;
    StartEndCallBack callBack;

    /**
     * Must be set before either location button is tapped, since their handlers call it directly.
     */
    public void setCallBack(StartEndCallBack callBack) {
        this.callBack = callBack;
    }

    public NaviDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View root = View.inflate(context, R.layout.navi_dialog_layout, null);
        setContentView(root);

        startTv = root.findViewById(R.id.start_location_btn);
        endTv = root.findViewById(R.id.end_location_btn);

        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after reporting; closing it is left to the callback or the
                // close button.
                callBack.callback("start");
            }
        });

        endTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callback("end");
            }
        });

        root.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    public interface StartEndCallBack {
        void callback(String flag);
    }
}
