/*
 * Second step of changing the mobile number. It uses the session handed over by step one to send a
 * code to a new number and then confirm it. Tapping the countdown label sends step 3 with the
 * typed number and the session, and on code 0 that number is kept in sentMobile. The next button
 * needs both fields filled and sends step 4 with the session and code. On code 0 it stores
 * sentMobile on the current user, posts a UserEvent that ProfileActivity's onUserEvent answers,
 * and finishes the host activity.
 */
package com.torvera.truck.mobile.biz.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;

public class UpdateMobileStep2Fragment extends BaseFragment {

    private EditText mMobileTv, mCodeTv;
    private Button mNextBtn;
    private TextView button;
    String session;
    // The number the last code was sent to: step 4 changes the account to it, whatever the field
    // holds by then.
    String sentMobile;
    CountDownTimer countDownTimer;

    private void assignViews(View view) {
        mMobileTv = (EditText) view.findViewById(R.id.mobile_tv);
        mCodeTv = (EditText) view.findViewById(R.id.code_tv);
        button = (TextView) view.findViewById(R.id.count_time_tv);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_mobile_step2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must hold the session; UpdateMobileStep1Fragment sets them before adding this
        // fragment.
        session = getArguments().getString("session");

        assignViews(view);

        button.setText("获取验证码");
        // Same 60 s countdown as step one: ticks of 1000 ms disable the label until seconds run
        // out.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                button.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long second = (millisUntilFinished / 1000);
                if (second != 0) {
                    button.setText("重新获取" + second + "s");
                    button.setClickable(false);
                } else {
                    button.setText("获取验证码");
                    button.setClickable(true);
                }
            }
        };

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = mMobileTv.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toasty.error(getActivity(), "请填写手机号").show();
                    return;
                }
                sendCode(mobile);
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String code = mCodeTv.getText().toString();
                String mobile = mMobileTv.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toasty.error(getActivity(), "请填写手机号").show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toasty.error(getActivity(), "请填写验证码").show();
                    return;
                }
                // Passes sentMobile, not the typed field, and sentMobile stays null until a step-3
                // send succeeds. The emptiness check on the field only gates the tap.
                check(code, sentMobile);
            }
        });
    }

    private void check(String code, final String mobile) {
        // Confirming also restarts the countdown, so the send label stays disabled for 60 s after
        // each attempt.
        button.setClickable(false);
        countDownTimer.onFinish();
        countDownTimer.cancel();
        countDownTimer.start();
        HttpParams params = new HttpParams();
        // Step 4 carries only the session and code; the number is not sent again.
        params.put("step", 4);
        params.put("session", session);
        params.put("code", code);
        BaseNet.POST("/api/v2/user/update/mobile", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Told through the app, as this step may have been left while waiting.
                if (baseResponse.code == 0) {
                    Toasty.success(application, "修改成功", Toast.LENGTH_SHORT, true).show();

                    // subscribers read the stored user, so update it before notifying them
                    application.getCurrentUser().setMobile(mobile);
                    UserEvent userEvent = new UserEvent();
                    EventBus.getDefault().post(userEvent);
                    // getActivity is null once the fragment has been detached, and then there is
                    // no host left to finish.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Toasty.error(application, baseResponse.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                // No progress bar is shown in this step, so errors go straight to the base
                // handling.
                super.onError(error);
            }
        });
    }

    private void sendCode(String mobile) {
        button.setClickable(false);
        countDownTimer.onFinish();
        countDownTimer.cancel();
        countDownTimer.start();
        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        params.put("session", session);
        // Step 3 pairs the new number with the session that step one returned.
        params.put("step", 3);
        BaseNet.POST("/api/v2/user/update/mobile", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // The screen went while waiting: nothing is left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (baseResponse.code == 0) {
                    // Set only on code 0, so a failed send to a different number keeps the earlier
                    // sentMobile.
                    sentMobile = mobile;
                    Toasty.success(getActivity(), "短信已成功发送", Toast.LENGTH_SHORT, true).show();
                } else if (baseResponse.code == 101) {
                    Toasty.error(getActivity(), "验证码获取频繁，请稍后再试", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(getActivity(), baseResponse.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                super.onError(error);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            // Only resets the button state. The timer is cancelled when the fragment is destroyed.
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
