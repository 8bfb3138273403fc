/*
 * Hosts the deposit payment flow: it keeps the order passed in the launching intent and shows a
 * PayFragment, which later screens replace inside the same content container.
 */
package com.torvera.truck.mobile.biz.pay;

import android.os.Bundle;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.ui.BaseActivity;

public class PayActivity extends BaseActivity {

    public Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setBlueModle();
        setTitle("支付保证金");
        order = getIntent().getParcelableExtra("order");
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new PayFragment()).commit();
    }
}
