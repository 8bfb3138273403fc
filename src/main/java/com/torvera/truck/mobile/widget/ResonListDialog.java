/*
 * A Dialog subclass whose only constructor passes the context to Dialog; it sets no content view.
 */
package com.torvera.truck.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 *  显示拒绝订单的原因
 */

public class ResonListDialog extends Dialog {

    public ResonListDialog(@NonNull Context context) {
        super(context);
    }


}
