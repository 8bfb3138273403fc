/*
 * Shows the signed-in user's identity details, choosing which fields to fill from the account type
 * kept in shared preferences. init reads that type and the application's current user, then writes
 * the name, ID number and, for drivers, license and vehicle fields into views looked up once in
 * onCreate. It runs on creation and again on restart, so changes made on other screens show up on
 * return.
 */
package com.torvera.truck.mobile.biz.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.DriverUser;
import com.torvera.truck.mobile.bean.EnployerUser;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {

    private LinearLayout driverInfoLayout;
    private TextView driver_type_tv;
    private TextView driver_limit_time_tv;
    private TextView car_model_tv;
    private TextView car_num_tv;
    private TextView car_type_tv;
    private TextView owner_type_tv;
    private TextView nameTv;
    private TextView numTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("身份信息");

        driverInfoLayout = findViewById(R.id.driver_info_layout);
        driver_type_tv = findViewById(R.id.driver_type_tv);
        driver_limit_time_tv = findViewById(R.id.driver_limit_time_tv);
        car_model_tv = findViewById(R.id.car_model_tv);
        car_num_tv = findViewById(R.id.car_num_tv);
        car_type_tv = findViewById(R.id.car_type_tv);
        owner_type_tv = findViewById(R.id.owner_type_tv);
        nameTv = findViewById(R.id.name_tv);
        numTv = findViewById(R.id.id_num_tv);
        // Runs only after every view lookup above, since init writes into those fields.
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Skips the reload when no user is loaded, because init casts and reads the current user
        // directly.
        if(application != null && application.getCurrentUser() != null){
            init();
        }
    }

    private void init(){
        // Type 2 is read as a driver account and type 1 as an employer account; any other value
        // leaves name and number blank and keeps the driver section's visibility as it was.
        int type = SPUtil.getInt("type");
        String name = "";
        String num = "";
        if(type == 2){
            DriverUser user = (DriverUser) application.getCurrentUser();
            num = user.getDriver_number();
            name = user.getName();
            driverInfoLayout.setVisibility(View.VISIBLE);
            driver_type_tv.setText(user.getDriver_type());
            // The stored limit is expected as year, month and day digits with no separators, and
            // is shown with hyphens added, after the 至 prefix.
            SimpleDateFormat inputDateSdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat outputDateSdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = inputDateSdf.parse(user.getDriver_limit());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                driver_limit_time_tv.setText("至" + outputDateSdf.format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
                driver_limit_time_tv.setText("至" + user.getDriver_limit());
            }
            car_model_tv.setText(user.getDriving_model());
            car_num_tv.setText(user.getDriving_number());
            car_type_tv.setText(user.getDriving_type());
            owner_type_tv.setText(user.getDriving_ower());
        }else if(type == 1) {
            EnployerUser user = (EnployerUser) application.getCurrentUser();
            num = user.getId_card_number();
            name = user.getName();
            // Employer accounts have no license or vehicle data, so that whole section is hidden.
            driverInfoLayout.setVisibility(View.GONE);
        }
        nameTv.setText(name);
        numTv.setText(num);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1000 is applied; it replaces the shown text without
        // reloading the stored user.
        if(resultCode == RESULT_OK && requestCode == 1000){
            String name = data.getStringExtra("name");
            String num = data.getStringExtra("num");
            nameTv.setText(name);
            numTv.setText(num);
        }
    }
}
