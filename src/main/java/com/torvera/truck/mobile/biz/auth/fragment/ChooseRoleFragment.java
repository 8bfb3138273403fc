/*
 * Lets the user pick role 1 (is_enployer_view) or role 2 (is_driver_view) and then tries one-click
 * phone-number login through PhoneNumberAuthHelper. If that path is not possible, it falls back to
 * InputMobileFragment. A tap stores the type on LoginActivity, checks or requests permissions and
 * then calls nextInit. The helper reports back through this fragment's TokenResultListener
 * methods. A good token is kept in aliToken and posted with the type to the quick-login endpoint.
 * The response is saved to preferences and decides whether the user goes to MainActivity or to the
 * profile-completion activity for the returned type.
 */
package com.torvera.truck.mobile.biz.auth.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.biz.auth.fragment.driver.ComplateDriverProflieAct;
import com.torvera.truck.mobile.biz.auth.fragment.enployer.ComplateEnployerProflieAct;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.LoginInfoRep;
import com.torvera.truck.mobile.util.SPUtil;
import com.lzy.okgo.model.HttpParams;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tbruyelle.rxpermissions2.RxPermissions;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

public class ChooseRoleFragment extends BaseFragment implements TokenResultListener {
//进行前置认证，然后再进行token认证，把token送到服务器进行登陆

    private PhoneNumberAuthHelper mAlicomAuthHelper;
    /**
     * Set only when a token result carries code "8000"; login() sends this value to the server.
     */
    private String aliToken="";
    private TokenResultListener mTokenListener;
    private InitResult mAutCheckResult;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Inflated with no parent, so layout params declared on the XML root are not applied.
        return View.inflate(getContext(),R.layout.choose_role_layout,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.is_driver_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity)getActivity()).setType(2);
                initAliAuth();
            }
        });
        view.findViewById(R.id.is_enployer_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity)getActivity()).setType(1);
                initAliAuth();
            }
        });

    }
    private void initAliAuth(){
        // The progress bar shown here is dismissed on each exit path: permission denial, the input
        // fallback, or either token callback.
        bar.show();
        mTokenListener = this;
        // Passing this fragment as the listener is what routes token results into onTokenSuccess
        // and onTokenFailed below.
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(getActivity(), mTokenListener);
        mAlicomAuthHelper.setDebugMode(true);

        // Only READ_PHONE_STATE is checked. When it is missing, both it and WRITE_EXTERNAL_STORAGE
        // are requested, and RxPermissions emits true only if every requested permission is
        // granted.
        if (
                ActivityCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {

            new RxPermissions(this).request(android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if(granted){
                        nextInit(true);
                    }else{
                        bar.dismiss();
                        Toasty.error(getContext(),"请允许相关权限，以便提供更好的服务").show();

                    }

                }
            });

            // Returns here so that nextInit runs only from the permission callback, after the user
            // has answered.
            return;

        }else{
            nextInit(true);
        }


    }

    private void nextInit(boolean is_check) {
        //检查环境是否支持
        mAutCheckResult = mAlicomAuthHelper.checkAuthEnvEnable();
        // A null check result or 4G-capable environment tries one-click login; is_check false
        // (after a failed token or switch-account tap) forces the mobile-input fallback, even
        // with a null check result.
        if ((mAutCheckResult == null || mAutCheckResult.isCan4GAuth()) && is_check) {
            // Configures the one-click login page before any token is requested: agreement link,
            // logo, and the privacy box pre-checked with its checkbox hidden.
            mAlicomAuthHelper.setAuthUIConfig(
                    new AuthUIConfig.Builder()
                            .setAppPrivacyOne("用户服务协议", "http://www.truck-service.example/up.htm")
                            .setLogoImgPath("ic_launcher")
                            .setPrivacyState(true)
                            .setCheckboxHidden(true)
                            .create()
            );

            // Adds a tap handler for the auth page's "switch_acc_tv" view: it closes the auth page
            // and calls nextInit(false), which always leads to the mobile-input fragment.
            mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv", new AuthRegisterViewConfig.Builder()
                    .setCustomInterface(new CustomInterface() {
                        @Override
                        public void onClick(Context context) {
                            mAlicomAuthHelper.quitAuthActivity();
                            nextInit(false);
                        }
                    }).build());

            // preLogin is started and getLoginToken is called right after it without waiting; the
            // login outcome arrives only through this fragment's listener methods.
            mAlicomAuthHelper.preLogin(5, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(final String s) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                @Override
                public void onTokenFailed(String s, String s1) {
                }
            });
            mAlicomAuthHelper.getLoginToken(5000);

        } else {
            bar.dismiss();
            // The input fragment is added over R.id.content and onto the back stack, so Back
            // returns to the role choice. commitAllowingStateLoss lets this run from async
            // callbacks even after the activity state was saved.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content,new InputMobileFragment()).addToBackStack(null).commitAllowingStateLoss();
        }
    }
    @Override
    public void onTokenSuccess(final String ret) {
        //获取token成功
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.dismiss();
                TokenRet tokenRet = JSON.parseObject(ret,TokenRet.class);
                if(tokenRet!=null){
                    // Only code "8000" continues: the token is stored, the auth page is closed and
                    // login() is called. Any other code just dismisses the bar and leaves the user
                    // on this screen.
                    if(tokenRet.getCode().equals("8000")){
                        aliToken = tokenRet.getToken();
                        mAlicomAuthHelper.quitAuthActivity();
                        login();
                        Log.i("ali_auth","成功");

                    }
                }

            }
        });

    }

    @Override
    public void onTokenFailed(final String ret) {
        //失败
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.dismiss();
                TokenRet tokenRet = JSON.parseObject(ret,TokenRet.class);
                Log.i("ali_auth","失败:" + ret);
                mAlicomAuthHelper.quitAuthActivity();
                // A null parse or any code other than "-72931" falls back to mobile input. With
                // "-72931" the auth page is closed and the user stays on the role screen.
                if(tokenRet==null || !tokenRet.getCode().equals("-72931")){
                    nextInit(false);
                }
            }
        });

    }

    private void login(){
        bar.show();

        LoginActivity act =(LoginActivity) getActivity();
        HttpParams params = new HttpParams();
        params.put("token",aliToken);
        // The type sent is the role set on LoginActivity by the button tap, not a value from
        // preferences.
        params.put("type",act.getType());

        BaseNet.POST("/api/v1/quick/login", LoginInfoRep.class, params, new DataCallBack<LoginInfoRep>() {
            @Override
            public void onSuccess(LoginInfoRep rep) {
                bar.dismiss();
                // A code of 0 means success; any other code shows the server's msg as an error
                // toast.
                if(rep.code==0){

                    //登录成功
                    SPUtil.save("token",rep.data.getToken());
                    SPUtil.save("type",rep.data.getType());
                    SPUtil.save("audited",rep.data.getAudited());
                    SPUtil.save("audit_state",rep.data.getAudit_state());
                    BaseNet.setTOKEN(rep.data.getToken());
                    //进入认证页

                    int audit_state =  rep.data.getAudit_state();
                    Intent intent = new Intent();
                    intent.putExtra("type",rep.data.getType());
                    // audit_state 1 or 2 goes straight to MainActivity. Other states go to profile
                    // completion by returned type: for example, audit_state 0 with type 2 opens
                    // ComplateDriverProflieAct. The type extra is carried either way.
                    if(audit_state==1 || audit_state==2 ){
                        intent.setClass(getActivity(), MainActivity.class);
                        startActivity(intent);
                        // Finishing the host means Back from the next screen does not return to
                        // login.
                        getActivity().finish();
                    }else{
                        if(rep.data.getType()==1){
                            intent.setClass(getActivity(), ComplateEnployerProflieAct.class);

                        }else if (rep.data.getType()==2){
                            intent.setClass(getActivity(), ComplateDriverProflieAct.class);

                        }
                        startActivity(intent);
                        getActivity().finish();

                    }
                }else{
                    Toasty.error(getActivity(), rep.msg).show();
                }

            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();

                // Dismisses the bar first, then leaves error reporting to the default DataCallBack
                // handling.
                super.onError(error);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper exists only after a role was tapped, hence the null check before releasing
        // it.
        if(mAlicomAuthHelper!=null){
            mAlicomAuthHelper.onDestroy();
        }
    }
}
