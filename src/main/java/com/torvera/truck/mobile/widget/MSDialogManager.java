/*
 * Shows a service agreement prompt through a single shared instance until the user accepts.
 * Acceptance is stored under the is_agree_service preference, which makes later showDialog calls
 * return at once. Refusing finishes the calling activity. The dialog text links to the user
 * agreement and privacy policy pages, opened in WebActivity.
 */
package com.torvera.truck.mobile.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.binaryfork.spanny.Spanny;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.WebActivity;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;

public class MSDialogManager {

    /**
     * Created eagerly; newInstance returns this same object on every call rather than a new one.
     */
    private static MSDialogManager msDialogManager = new MSDialogManager();

    public static MSDialogManager newInstance() {
        return msDialogManager;
    }

    private AlertDialog alertDialog;
    TextView textView;

    public void showDialog(BaseActivity context) {
        // Once accepted, nothing is built or shown.
        if (SPUtil.getBoolean("is_agree_service")) {
            return;
        }

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        View view = View.inflate(context, R.layout.dialog_lockscreen_lock_remind, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        builder.setPositiveButton("同意", (dialog, which) -> {
            dialog.dismiss();
            // Only this button stores the flag; refusing or closing the dialog another way leaves
            // it unset, so the prompt can appear again.
            SPUtil.save("is_agree_service", true);
        }).setNegativeButton("拒绝", (dialog, which) -> {
            // 关闭当前页面
            context.finish();
        });

        alertDialog = builder.create();
        // The field is cleared whenever the dialog closes, by any route.
        alertDialog.setOnDismissListener(dialog -> alertDialog = null);

        textView = view.findViewById(R.id.textView);
        // LinkMovementMethod is needed for the ClickableSpan regions to respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Spanny text = new Spanny();
        text.append("            请您阅读并同意");
        // Each span starts WebActivity with a page title and url as extras.
        text.append("用户协议", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("title", "用户服务协议");
                intent.putExtra("url", "http://www.app.example/up.htm");
                context.startActivity(intent);
            }
        });
        text.append("与");
        text.append("隐私政策", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://www.app.example/pp.htm");
                context.startActivity(intent);
            }
        });
        textView.setText(text);

        alertDialog.show();
    }

    public void dismissDialog() {
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Cleared even when not showing, so later calls start without a stale dialog or view.
        alertDialog = null;
        textView = null;
    }
}
