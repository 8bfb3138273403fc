/*
 * First step of changing the account's mobile number, in which the user proves control of the
 * current number. Tapping the countdown label sends step 1 for the current user's mobile and, on
 * code 0, keeps the returned session; the label then counts down from 60 seconds. The next button
 * needs a four-character code and a held session, then sends step 2 with the mobile, session and
 * code. On code 0 it adds UpdateMobileStep2Fragment into content_layout on the back stack and
 * passes the session as its "session" argument.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.SessionRep;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

public class UpdateMobileStep1Fragment extends BaseFragment {

    /**
     * Stays null until a step-1 send succeeds; updateMobileStep2 refuses to go on without it.
     */
    private String session = null;
    CountDownTimer countDownTimer;
    TextView button;
    EditText codeEt;
    String mobile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_mobile_step1_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once when the view is created, and used by both the send and the check requests.
        mobile = application.getCurrentUser().getMobile();

        button = (TextView) view.findViewById(R.id.count_time_tv);
        button.setText("获取验证码");
        // Counts down 60000 ms with a tick every 1000 ms. onTick keeps the label disabled while
        // seconds remain, and onFinish restores the label and clickability.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                button.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 59,600 ms shows "59s", and a final tick
                // under 1000 ms gives 0, which resets the label early.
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

        TextView mobileTv = (TextView) view.findViewById(R.id.hint_mobile_tv);
        mobileTv.setText("验证码将发送到您的手机 " + mobile);

        codeEt = (EditText) view.findViewById(R.id.code1_et);
        codeEt.requestFocus();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(mobile);
            }
        });

        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a code of exactly four characters gets through: "123" and "12345" both show
                // the error.
                if (codeEt.getText().toString().length() == 4) {
                    updateMobileStep2();
                } else {
                    Toasty.error(getActivity(), "请输入正确的验证码").show();
                }
            }
        });
    }

    void updateMobileStep2() {
        // A null session means no send has succeeded yet. It shows the same message as an empty
        // code, because the server check needs the session.
        if (session == null) {
            Toasty.error(getActivity(), "请输入验证码").show();
            return;
        }
        String code = codeEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toasty.error(getActivity(), "请输入验证码").show();
            return;
        }
        check(code);
    }

    private void sendCode(String mobile) {
        button.setClickable(false);
        // onFinish is called directly to reset the label before restarting. It does not cancel a
        // running countdown, so cancel() does, before start() begins a new one.
        countDownTimer.onFinish();
        countDownTimer.cancel();
        countDownTimer.start();

        // The bar is dismissed on both the success and the error callback.
        bar.show();

        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        // Step 1 sends only the current mobile; the session for the later steps comes back in the
        // response data.
        params.put("step", 1);
        BaseNet.POST("/api/v2/user/update/mobile", SessionRep.class, params, new DataCallBack<SessionRep>() {
            @Override
            public void onSuccess(SessionRep baseResponse) {
                bar.dismiss();
                // The screen went while waiting: nothing is left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (baseResponse.code == 0) {
                    Toasty.success(getActivity(), "短信已成功发送", Toast.LENGTH_SHORT, true).show();
                    session = baseResponse.getData().getSession();
                } else if (baseResponse.code == 101) {
                    Toasty.error(getActivity(), "验证码获取频繁，请稍后再试", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(getActivity(), baseResponse.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    private void check(String code) {
        bar.show();

        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        // Step 2 returns the session from step 1 together with the typed code.
        params.put("step", 2);
        params.put("session", session);
        params.put("code", code);
        BaseNet.POST("/api/v2/user/update/mobile", SessionRep.class, params, new DataCallBack<SessionRep>() {
            @Override
            public void onSuccess(SessionRep baseResponse) {
                bar.dismiss();
                // The screen went while waiting: nothing is left to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                if (baseResponse.code == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("session", session);
                    UpdateMobileStep2Fragment updateMobileStep2Fragment = new UpdateMobileStep2Fragment();
                    updateMobileStep2Fragment.setArguments(bundle);
                    // add rather than replace keeps this fragment underneath, so back returns to
                    // it from step two.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_layout, updateMobileStep2Fragment).addToBackStack(null).commit();
                } else {
                    Toasty.error(getActivity(), baseResponse.msg, Toast.LENGTH_SHORT, true).show();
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
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            // Resets the label and clickability when the fragment stops. The timer itself is not
            // cancelled and may tick again until the fragment is destroyed.
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops further ticks once the fragment is gone, since onStop only resets
            // the label.
            countDownTimer.cancel();
        }
    }
}
