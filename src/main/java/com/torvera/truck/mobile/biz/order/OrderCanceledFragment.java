/*
 * Shows the order number of a canceled order. Tapping its button posts state 4 on the default
 * EventBus and closes the host activity. It expects an "order_id" long in its arguments, as
 * OrderStateResultActivity supplies.
 */
package com.torvera.truck.mobile.biz.order;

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
import com.torvera.truck.mobile.util.event.OrderStateEvent;

import org.greenrobot.eventbus.EventBus;

public class OrderCanceledFragment extends BaseFragment {
    private TextView orderIdTv;
    private Button okBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_canceled,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderIdTv = (TextView) view.findViewById(R.id.order_id_tv);
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        // The arguments must be set before the view is created, and a missing key reads as 0.
        long orderId = getArguments().getLong("order_id");
        orderIdTv.setText("订单号： "+orderId);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderStateEvent orderStateEvent = new OrderStateEvent();
                // 4: canceled
                orderStateEvent.setState(4);
                // The event is posted before finish(), so it goes out while this fragment is still
                // attached to its activity.
                EventBus.getDefault().post(orderStateEvent);
                getActivity().finish();
            }
        });
    }
}
