/*
 * Confirms a phone call to a car source's contact. Cancel just dismisses. Confirm first requires a
 * token, then posts the source id to a counter endpoint and, on success, opens the dialer and
 * notifies the caller's callback. The carSource and callback passed to the constructor are used
 * only inside that request flow.
 */
package com.torvera.truck.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.lzy.okgo.model.HttpParams;
import com.study.xuan.library.widget.EasyTextView;

import es.dmoral.toasty.Toasty;

public class CallDialog extends Dialog {

    private EasyTextView mCancelBtn, mConfirmBtn;
    private CarSource carSource;
    private CallCounterBack callCounterBack;

    public CallDialog(@NonNull Context context, CarSource carSource, CallCounterBack callCounterBack) {
        super(context);
        this.callCounterBack = callCounterBack;
        this.carSource = carSource;
        init(context);
    }

    private void init(Context context) {
        View root = View.inflate(context, R.layout.call_dialog_layout, null);
        setContentView(root);

        mCancelBtn = root.findViewById(R.id.cancel_btn);
        mConfirmBtn = root.findViewById(R.id.confirm_btn);

        mCancelBtn.setOnClickListener((view) -> {
            dismiss();
        });

        mConfirmBtn.setOnClickListener((view) -> {
            counter();
        });
    }

    /**
     * 发送计数器请求
     */
    private void counter() {
        // With no token the user is sent to login and nothing is posted; the dialog stays open
        // because this path never calls dismiss.
        if (TextUtils.isEmpty(BaseNet.getTOKEN())) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            return;
        }

        HttpParams httpParams = new HttpParams();
        // The server identifies the car source only by this id, under the key srcid.
        httpParams.put("srcid", carSource.getId());

        BaseNet.POST("/api/v2/update/counter", BaseResponse.class, httpParams, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Any successful response, whatever its code, closes the dialog before the result
                // is shown.
                dismiss();
                if (response.code == 0) {
                    // A zero code with msg closed or deleted means the source is unavailable, so
                    // no dial happens and the callback is not run.
                    if ("closed".equals(response.msg)) {
                        Toasty.error(getContext(), "车源已关闭").show();
                    } else if ("deleted".equals(response.msg)) {
                        Toasty.error(getContext(), "车源已删除").show();
                    } else {
                        // ACTION_DIAL only opens the dialer prefilled with the mobile number; the
                        // user still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + carSource.getMobile()));
                        // NEW_TASK lets the start succeed even if the dialog's context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        callCounterBack.callback();
                    }
                } else {
                    // A nonzero code shows the server's msg text as the error.
                    Toasty.error(getContext(), response.msg).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                // Network errors get only the base callback handling, and the dialog remains open.
                super.onError(error);
            }
        });
    }

    public interface CallCounterBack {
        void callback();
    }
}
