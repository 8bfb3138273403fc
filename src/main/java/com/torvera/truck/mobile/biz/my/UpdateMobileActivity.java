/*
 * Shows the change-mobile screen with its first step fragment in content_layout.
 */
package com.torvera.truck.mobile.biz.my;

import android.os.Bundle;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.ui.BaseActivity;

/**
 * Changing the mobile: hosts the two step fragments in content_layout, step 1 first.
 */
public class UpdateMobileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mobile);
        setTitle("修改手机号");
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the one already there, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, new UpdateMobileStep1Fragment()).commit();
        }
    }
}
