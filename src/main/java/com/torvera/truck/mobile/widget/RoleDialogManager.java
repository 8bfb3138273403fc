/*
 * Keeps one alert dialog per process that offers to dial a phone number or to finish the calling
 * activity. The dialog is built once and then reused until it is dismissed.
 */
package com.torvera.truck.mobile.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.torvera.truck.mobile.ui.BaseActivity;

public class RoleDialogManager {
    /**
     * Created eagerly, so newInstance always returns this same object.
     */
    private static RoleDialogManager roleDialogManager = new RoleDialogManager();
    private AlertDialog alertDialog;

    public static RoleDialogManager newInstance() {
        return roleDialogManager;
    }

    public synchronized void showDialog(final BaseActivity activity, String message) {
        // While a dialog exists, a later call's activity and message are ignored and the old
        // dialog is shown again.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示").setMessage(message);
            builder.setPositiveButton("申诉", (dialog, which) -> {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0123-4567890"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            });
            builder.setNegativeButton("退出APP", (dialog, which) -> activity.finish());
            alertDialog = builder.create();
            // Clearing the field on dismiss lets the next showDialog build a fresh dialog.
            alertDialog.setOnDismissListener(dialog -> alertDialog = null);
        }
        alertDialog.show();
    }

    public void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the next show rebuilds it.
        alertDialog = null;
    }
}
