/*
 * Shows a failed or interrupted deposit payment and offers the next step. The error kind and the
 * amount arrive as arguments and set the labels and visibility once in onViewCreated. The same
 * kind later decides what each of the two buttons does in onClick: finish the activity, dial
 * support, or swap back to a new PayFragment.
 */
package com.torvera.truck.mobile.biz.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;

public class PayErrorFragment extends BaseFragment implements View.OnClickListener {
    private TextView hintTv;
    private TextView mAmountTv;

    private TextView mReasonTv;
    private Button mRetryBtn;
    private Button mGiveupBtn;
    //0  正常
    //-1 支付失败
    //-2 提示客服
    int errorType = 0;
    private String amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both arguments are set by PayFragment; an absent errorType reads as 0, which takes the
        // else branch below and leaves both buttons without an action in onClick.
        errorType = getArguments().getInt("errorType");
        amount = getArguments().getString("amount");
        hintTv = view.findViewById(R.id.hint_tv);
        mAmountTv = (TextView) view.findViewById(R.id.amount_tv);
        mReasonTv = (TextView) view.findViewById(R.id.reason_tv);
        mRetryBtn = (Button) view.findViewById(R.id.retry_btn);
        mGiveupBtn = (Button) view.findViewById(R.id.giveup_btn);
        mGiveupBtn.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        // For -2 the driver cancelled sign-up during payment, so the buttons are relabelled OK and
        // Contact support, and the amount moves out of its own field into a refund hint.
        if (errorType == -2) {
            mReasonTv.setText("司机在您支付时取消了报名");
            mRetryBtn.setText("好的");
            mGiveupBtn.setText("联系客服");
            hintTv.setVisibility(View.VISIBLE);
            mAmountTv.setVisibility(View.GONE);
            hintTv.setText("您的保证金 ¥" + amount + " 将在48小时内退回您的账户 \n请注意查收，有疑问请联系客服");
        } else {
            // The amount is shown exactly as passed, so "50" becomes "¥ 50".
            mAmountTv.setText("¥ " + amount);
            hintTv.setVisibility(View.GONE);
            mAmountTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button's meaning depends on errorType: give-up dials support for -2 and closes the
        // activity for -1, while retry closes the activity for -2 and restarts payment for -1.
        if (v == mGiveupBtn) {
            if (errorType == -2) {
                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("联系客服").setPositiveButton("拨号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + "0000-0000000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else if (errorType == -1) {
                getActivity().finish();
            }
        } else if (v == mRetryBtn) {
            if (errorType == -2) {
                getActivity().finish();
            } else if (errorType == -1) {
                // Replaces this fragment in the activity's content container with a new
                // PayFragment, so the user goes through amount entry and payment again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, new PayFragment()).commit();
            }
        }
    }
}
