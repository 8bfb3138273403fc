/*
 * Logs a user in by mobile number with two POSTs to the same quick-login endpoint. Step 1 asks for
 * an SMS code and keeps the returned session. Step 2 sends that session, the typed code and the
 * role held by LoginActivity. The session field carries state from the first call to the second,
 * and login sends whatever it holds, null if step 1 never succeeded. On success the token and
 * audit fields are saved and the user is routed by audit state and role, while a 60-second
 * countdown blocks re-requesting the code.
 */
package com.torvera.truck.mobile.biz.auth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.biz.auth.fragment.driver.ComplateDriverProflieAct;
import com.torvera.truck.mobile.biz.auth.fragment.enployer.ComplateEnployerProflieAct;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.LoginInfoRep;
import com.torvera.truck.mobile.net.response.SessionRep;
import com.torvera.truck.mobile.util.SPUtil;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

/**
 * 手机号登录: 一键登录不可用时, 输入手机号和短信验证码, 以选的身份登录
 */
public class InputMobileFragment extends BaseFragment {

    /**
     * Set only by a successful step-1 reply; each later successful request replaces it.
     */
    private String session = null;
    CountDownTimer countDownTimer;
    TextView button;
    EditText mobileEt;
    EditText codeEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_mobile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileEt = (EditText) view.findViewById(R.id.mobile_et);
        codeEt = (EditText) view.findViewById(R.id.code_et);
        button = (TextView) view.findViewById(R.id.count_time_tv);
        button.setText("获取验证码");
        // Runs 60 s in 1 s ticks. It is started only after the server accepts the code request, so
        // a failed send leaves the button clickable.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                button.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors: 59400 ms left shows 59s. Under 1000 ms the value is 0,
                // and the button is restored instead of showing 重新获取0s.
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

        // Sends whatever is typed, with no local check of the number; the server's reply decides.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(mobileEt.getText().toString());
            }
        });

        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void sendCode(String mobile) {
        bar.show();
        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        // Step 1 requests the SMS code; the session in its reply is what step 2 in login must send
        // back.
        params.put("step", 1);
        BaseNet.POST("/api/v1/quick/login", SessionRep.class, params, new DataCallBack<SessionRep>() {
            @Override
            public void onSuccess(SessionRep baseResponse) {
                bar.dismiss();
                // Code 0 means the SMS was sent. Any other code shows the server's msg and leaves
                // the countdown idle.
                if (baseResponse.code == 0) {
                    Toasty.success(getActivity(), "短信已成功发送", Toast.LENGTH_SHORT, true).show();
                    session = baseResponse.getData().getSession();
                    countDownTimer.start();
                } else {
                    Toasty.error(getActivity(), baseResponse.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                // The dialog is not cancelable, so it is dismissed here before the base callback
                // handles the failure; otherwise it would stay up.
                super.onError(error);
            }
        });
    }

    private void login() {
        bar.show();
        HttpParams params = new HttpParams();
        params.put("mobile", mobileEt.getText().toString());
        params.put("step", 2);
        params.put("session", session);
        params.put("code", codeEt.getText().toString());
        // Casts the host to LoginActivity, so this fragment works only inside it. The role is
        // whatever ChooseRoleFragment set, or 0 if nothing was set.
        params.put("type", ((LoginActivity) getActivity()).getType());
        BaseNet.POST("/api/v1/quick/login", LoginInfoRep.class, params, new DataCallBack<LoginInfoRep>() {
            @Override
            public void onSuccess(LoginInfoRep rep) {
                bar.dismiss();
                if (rep.code == 0) {
                    // 同 ChooseRoleFragment.login: 保存登录信息, 已提交或已通过认证进首页, 否则去完善资料
                    SPUtil.save("token", rep.data.getToken());
                    SPUtil.save("type", rep.data.getType());
                    SPUtil.save("audited", rep.data.getAudited());
                    SPUtil.save("audit_state", rep.data.getAudit_state());
                    // Both the saved preferences and BaseNet's token are set, so the screens
                    // opened next start with the new token.
                    BaseNet.setTOKEN(rep.data.getToken());

                    int audit_state = rep.data.getAudit_state();
                    Intent intent = new Intent();
                    intent.putExtra("type", rep.data.getType());
                    // audit_state 1 or 2 goes to MainActivity whatever the role. Otherwise type 1
                    // goes to the employer profile and type 2 to the driver profile. For example,
                    // type 2 with audit_state 0 opens ComplateDriverProflieAct.
                    if (audit_state == 1 || audit_state == 2) {
                        intent.setClass(getActivity(), MainActivity.class);
                    } else if (rep.data.getType() == 1) {
                        intent.setClass(getActivity(), ComplateEnployerProflieAct.class);
                    } else if (rep.data.getType() == 2) {
                        intent.setClass(getActivity(), ComplateDriverProflieAct.class);
                    }
                    startActivity(intent);
                    // Finishing the host removes the login screens, so back does not return to
                    // them.
                    getActivity().finish();
                } else {
                    Toasty.error(getActivity(), rep.msg, Toast.LENGTH_SHORT, true).show();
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
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown together with the view, so onTick no longer updates a TextView that
        // has left the screen.
        countDownTimer.cancel();
    }
}
