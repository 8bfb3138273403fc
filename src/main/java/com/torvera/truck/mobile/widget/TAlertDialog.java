/*
 * Shows a dialog built from t_alert_dialog_layout; the constructor inflates it and caches the
 * image, text and ok views, which the setters then fill. The context must be a BaseActivity, since
 * the constructor casts it.
 */
package com.torvera.truck.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.ui.BaseActivity;

public class TAlertDialog extends Dialog {

    BaseActivity act;
    ImageView imageView;
    TextView textView;
    TextView okTv;

    public TAlertDialog(@NonNull Context context) {
        super(context);
        act=(BaseActivity) context;
        init(act);
    }

    private void init(BaseActivity ctx) {
        View view = View.inflate(ctx, R.layout.t_alert_dialog_layout,null);
        setContentView(view);
        imageView=view.findViewById(R.id.imageView);
        textView=view.findViewById(R.id.textview);
        okTv=view.findViewById(R.id.ok_tv);
    }

    public void setImage(int resId){
        imageView.setImageResource(resId);
    }

    public void setText(String text){
        textView.setText(text);
    }

    /**
     * The listener goes only on okTv, and nothing here dismisses the dialog, so the listener must
     * do that if needed.
     */
    public void setOnClick(View.OnClickListener l){
        okTv.setOnClickListener(l);
    }
}
