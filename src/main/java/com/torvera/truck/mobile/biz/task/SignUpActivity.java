/*
 * Shows the signed-in driver's profile with a remarks box and signs the driver up for the task
 * passed in the "task" intent extra. onCreate reads the task before anything else, because both
 * requests use its req_id. getTaskInfo GETs the request's info, but the response is used only for
 * its code. On code 0, update() fills the views from the application's current user. The sign-up
 * POSTs reqid and remarks. On success it posts an OrderStateEvent and closes the screen; codes 103
 * and 101 get their own messages.
 */
package com.torvera.truck.mobile.biz.task;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.DriverUser;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.TaskRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.OrderStateEvent;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;

public class SignUpActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout mDriverInfoLayout;
    private ImageView mAvatarImg;
    private TextView mNameTv;
    private FrameLayout mCartModelLayout;
    private TextView mCarModelTv;
    private FrameLayout mCarNumLayout;
    private TextView mCarNumTv;
    private FrameLayout mCarTypeLayout;
    private TextView mCarTypeTv;
    private FrameLayout mCarWeightLayout;
    private TextView mCarWeightTv;
    private FrameLayout mDriverTypeLayout;
    private TextView mDriverTypeTv;
    private FrameLayout mDriverLimitTimeLayout;
    private TextView mDriverLimitTimeTv;
    private FrameLayout mOwnerTypeLayout;
    private TextView mOwnerTypeTv;
    private ImageView mCarFrontImg;
    private EditText mRemarkEt;
    private Button mSignUpBtn;


    /**
     * Set once in onCreate from the intent; must be non-null because both network calls read its
     * req_id.
     */
    private Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setTitle("我的信息");
        task= getIntent().getParcelableExtra("task");
        init();
        // Runs after init() so that update(), called from the response, finds its views already
        // bound.
        getTaskInfo();

    }

    private void init()
    {
        mDriverInfoLayout = (LinearLayout) findViewById(R.id.driver_info_layout);
        mAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mCartModelLayout = (FrameLayout) findViewById(R.id.cart_model_layout);
        mCarModelTv = (TextView) findViewById(R.id.car_model_tv);
        mCarNumLayout = (FrameLayout) findViewById(R.id.car_num_layout);
        mCarNumTv = (TextView) findViewById(R.id.car_num_tv);
        mCarTypeLayout = (FrameLayout) findViewById(R.id.car_type_layout);
        mCarTypeTv = (TextView) findViewById(R.id.car_type_tv);
        mCarWeightLayout = (FrameLayout) findViewById(R.id.car_weight_layout);
        mCarWeightTv = (TextView) findViewById(R.id.car_weight_tv);
        mDriverTypeLayout = (FrameLayout) findViewById(R.id.driver_type_layout);
        mDriverTypeTv = (TextView) findViewById(R.id.driver_type_tv);
        mDriverLimitTimeLayout = (FrameLayout) findViewById(R.id.driver_limit_time_layout);
        mDriverLimitTimeTv = (TextView) findViewById(R.id.driver_limit_time_tv);
        mOwnerTypeLayout = (FrameLayout) findViewById(R.id.owner_type_layout);
        mOwnerTypeTv = (TextView) findViewById(R.id.owner_type_tv);
        mCarFrontImg = (ImageView) findViewById(R.id.car_front_img);
        mRemarkEt = (EditText) findViewById(R.id.remark_et);
        mSignUpBtn=(Button)findViewById(R.id.sign_up_btn);
        mSignUpBtn.setOnClickListener(this);
    }

    /**
     * Takes every value from the application's current user, which is cast to DriverUser, so this
     * screen expects a driver account to be signed in. Load is shown with a "kg" suffix. The
     * avatar is circle-cropped and the car photo gets 30-pixel rounded corners.
     */
    private void update(){
        DriverUser driverUser=(DriverUser) application.getCurrentUser();
        mCarWeightTv.setText(driverUser.getDriving_load()+"kg");
        Glide.with(activity).load(driverUser.getPicture().getSurl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mAvatarImg);
        Glide.with(activity).load(driverUser.getImage_car().getOurl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .into(mCarFrontImg);
        mNameTv.setText(driverUser.getName());
        mCarModelTv.setText(driverUser.getDriving_model());
        mCarNumTv.setText(driverUser.getDriving_number());
        mCarTypeTv.setText(driverUser.getDriving_type());
        mDriverTypeTv.setText(driverUser.getDriver_type());
        mOwnerTypeTv.setText(driverUser.getDriving_ower());
        mDriverLimitTimeTv.setText(driverUser.getDriver_limit());
    }

    /**
     * The request info only gates the display: code 0 fills the profile, while any other code just
     * hides the bar and leaves the views as laid out.
     */
    public void getTaskInfo(){
        bar.show();
        HttpParams params=new HttpParams();
        BaseNet.GET("/api/v1/user/request/info/"+task.getReq_id(), BaseResponse.class, params, new DataCallBack<BaseResponse>()
        {
            @Override
            public void onSuccess(BaseResponse response)
            {
                bar.dismiss();
                if(response.code==0){
                    update();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Compares by identity because the sign-up button is the only view given this listener.
        if(v==mSignUpBtn){
            siginUp();
        }

    }

    /**
     * Sends the remark text as typed, so an empty remark is still posted.
     */
    private void siginUp()
    {
        String remarks=mRemarkEt.getText().toString();
        HttpParams params=new HttpParams();
        params.put("reqid",task.getReq_id());
        params.put("remarks",remarks);
        bar.show();
        BaseNet.POST("/api/v1/user/join/request", TaskRep.class, params, new DataCallBack<TaskRep>()
        {
            @Override
            public void onSuccess(TaskRep rep)
            {
                bar.dismiss();
                // Code 0 shows a toast, posts an OrderStateEvent for any subscriber and closes the
                // screen. 103 and 101 show their own error messages. Any other code only hides the
                // progress bar.
                if (rep.code == 0)
                {
                    bar.dismiss();
                    Toasty.success(activity, "报名成功").show();
                    OrderStateEvent event = new OrderStateEvent();
                    EventBus.getDefault().post(event);
                    finish();
                }else if(rep.getCode()==103){
                    Toasty.error(activity, "不能报名自己创建的需求").show();
                }else if(rep.getCode()==101){
                    Toasty.error(activity, "资料认证通过前，不能报名").show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error)
            {
                bar.dismiss();
                super.onError(error);
            }
        });
    }
}
