/*
 * Picks which result fragment fills the content area from the "state" intent extra. A value of 1
 * shows OrderCanceledFragment and 2 shows OrderSuccessFragment. Any other value, including a
 * missing extra that reads as 0, leaves the area empty. The order id and mobile extras are copied
 * into the chosen fragment's arguments.
 */
package com.torvera.truck.mobile.biz.order;

import android.os.Bundle;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.ui.BaseActivity;

public class OrderStateResultActivity extends BaseActivity {
    int state = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_state_result);
        setBlueModle();
        setTitle("我的订单");
        int curState = getIntent().getIntExtra("state",0);
        long orderId = getIntent().getLongExtra("order_id",0);
        String mobile = getIntent().getStringExtra("mobile");
        if (curState==1){
            OrderCanceledFragment orderCanceledFragment = new OrderCanceledFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("order_id",orderId);
            bundle.putString("mobile",mobile);
            orderCanceledFragment.setArguments(bundle);
            // replace() drops whatever fragment the container already held, for example one
            // restored after a rotation, so only one result screen remains.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,orderCanceledFragment).commit();
        }else if (curState==2){
            OrderSuccessFragment orderSuccessFragment = new OrderSuccessFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("order_id",orderId);
            bundle.putString("mobile",mobile);
            orderSuccessFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,orderSuccessFragment).commit();
        }
    }
}
