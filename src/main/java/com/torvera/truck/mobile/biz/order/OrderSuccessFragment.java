/*
 * Shows the order number of a completed order, with a title, an explanation and a call button
 * whose wording depends on the saved "type" setting. Tapping OK posts state 8 on the default
 * EventBus and closes the host activity. Tapping the call text opens the dialer with the "mobile"
 * argument. The order id and the mobile number both come from the arguments set by
 * OrderStateResultActivity.
 */
package com.torvera.truck.mobile.biz.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.OrderStateEvent;

import org.greenrobot.eventbus.EventBus;

public class OrderSuccessFragment extends BaseFragment {
    private TextView orderIdTv;
    private Button okBtn;
    private TextView titleTv;
    private TextView contentTv;
    private TextView callTv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_success,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderIdTv = (TextView) view.findViewById(R.id.order_id_tv);
        okBtn = (Button) view.findViewById(R.id.ok_btn);

        titleTv = (TextView) view.findViewById(R.id.title_tv);
        contentTv = (TextView) view.findViewById(R.id.content_tv);
        callTv = (TextView) view.findViewById(R.id.call_tv);

        // Type 1 gets the "contact driver" wording and any other type gets the "contact shipper"
        // wording. Only the labels change; the listeners below behave the same for both.
        if (SPUtil.getInt("type") == 1){
            callTv.setText("联系司机");
            titleTv.setText("订单已完成");
            contentTv.setText("请尽快联系司机确认并结清他的酬劳，若有任何问题请联系客服，我们将在第一时间帮您解决");
        }else {
            callTv.setText("联系货主");
            titleTv.setText("订单已完成,等待货主确认");
            contentTv.setText("请尽快联系货主确认收货并结清您的酬劳，若有任何问题请联系客服，我们将在第一时间帮您解决");
        }

        long orderId = getArguments().getLong("order_id");
        // mobile is read once here and captured by the call listener, so later changes to the
        // arguments do not reach it.
        String mobile = getArguments().getString("mobile");
        orderIdTv.setText("订单号： "+orderId);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderStateEvent orderStateEvent = new OrderStateEvent();
                // 8: finished
                orderStateEvent.setState(8);
                EventBus.getDefault().post(orderStateEvent);
                getActivity().finish();
            }
        });

        callTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user places
                // the call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
}
