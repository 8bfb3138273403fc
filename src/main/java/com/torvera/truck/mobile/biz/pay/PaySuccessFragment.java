/*
 * Shows the confirmation once the server reports a deposit as paid. It displays the amount and
 * order id from its arguments and a fixed five-step progress list for the order, and its button
 * ends the payment activity.
 */
package com.torvera.truck.mobile.biz.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baoyachi.stepview.VerticalStepView;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {
    private TextView mPayNumberTv;
    private VerticalStepView mStepView0;
    private Button mComplateBtn;
    private TextView mOrderIdTv;
    /**
     * The cast in onViewCreated means this fragment must be hosted by PayActivity, or it throws
     * ClassCastException.
     */
    private PayActivity payActivity;
    String amount;
    long orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values come from getOrder in PayFragment. The amount is the whole figure the user
        // typed, kept as a String and shown unchanged, and a missing order_id reads as 0.
        amount = getArguments().getString("amount");
        orderId = getArguments().getLong("order_id");
        payActivity = (PayActivity) getActivity();
        mPayNumberTv = (TextView) view.findViewById(R.id.pay_number_tv);
        mOrderIdTv = (TextView) view.findViewById(R.id.order_id_tv);
        mStepView0 = (VerticalStepView) view.findViewById(R.id.step_view0);
        mComplateBtn = (Button) view.findViewById(R.id.complate_btn);
        mPayNumberTv.setText(amount);
        // The order id is shown as a plain decimal, so 123 becomes "订单号: 123".
        mOrderIdTv.setText("订单号: " + orderId);
        mComplateBtn.setOnClickListener(this);
        initStep();
    }

    /**
     * The list order is the display order, from deposit paid through to deposit refunded, and the
     * texts are fixed rather than read from the order's state.
     */
    private void initStep() {
        List<String> stepTexts = new ArrayList<>();
        stepTexts.add("支付保证金成功");
        stepTexts.add("等待司机确认");
        stepTexts.add("等待司机出发");
        stepTexts.add("等待货物送达");
        stepTexts.add("退换保证金");
        // Completed and uncompleted lines use the same colour, so only the icons and text colours
        // tell finished steps from pending ones.
        mStepView0
                .setStepsViewIndicatorComplectingPosition(1)//设置完成的步数
                .reverseDraw(false)
                .setStepViewTexts(stepTexts)//总步骤
                .setLinePaddingProportion(0.55f)
                //设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorCompletedLineColor(Color.parseColor("#81C1FF"))
                //设置StepsViewIndicator未完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(Color.parseColor("#81C1FF"))
                //设置StepsView完成文字的颜色
                .setStepViewComplectedTextColor(Color.parseColor("#666666"))
                //设置StepsView未完成文字的颜色
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                //设置StepsViewIndicator CompleteIcon
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(getActivity(), R.mipmap.order_default_complate_icon))
                //设置StepsViewIndicator DefaultIcon
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(getActivity(), R.mipmap.order_default_icon))
                //设置StepsViewIndicator AttentionIcon
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(getActivity(), R.mipmap.order_default_attention_icon));
    }

    @Override
    public void onClick(View v) {
        // Finishing PayActivity closes the whole payment flow, not just this fragment.
        if (v == mComplateBtn) {
            payActivity.finish();
        }
    }
}
