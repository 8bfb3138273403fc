/*
 * Shows a choice between two publish types with a close button. Either choice opens PublishCarAct
 * with an integer "type" extra and finishes this screen, so going back from PublishCarAct skips
 * it.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.ui.BaseActivity;

public class PublishAlertAct extends BaseActivity implements View.OnClickListener {

    private LinearLayout mCartype1Layout;
    private LinearLayout mCartype2Layout;
    private ImageView mCloseImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_alert);
        // The screen has no action bar; its own close image stands in for back navigation.
        hideActionbar();
        assignViews();

    }

    private void assignViews() {
        mCartype1Layout = (LinearLayout) findViewById(R.id.cartype_1_layout);
        mCartype2Layout = (LinearLayout) findViewById(R.id.cartype_2_layout);
        mCloseImg = (ImageView) findViewById(R.id.close_img);

        mCartype1Layout.setOnClickListener(this);
        mCartype2Layout.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == mCloseImg) {
            this.onBackPressed();
        } else if (v == mCartype1Layout) {
            Intent intent = new Intent();
            intent.setClass(this, PublishCarAct.class);
            // The value sent follows which layout was tapped, not its order: cartype_1_layout
            // sends 2 and cartype_2_layout sends 1.
            intent.putExtra("type", 2);
            startActivity(intent);
            // Finishing here removes this chooser from the back stack.
            this.finish();
        } else if (v == mCartype2Layout) {
            Intent intent = new Intent();
            intent.setClass(this, PublishCarAct.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            this.finish();
        }
    }
}
