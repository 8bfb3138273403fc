/*
 * Runs one deposit payment through WeChat Pay. pay() reads a whole amount, asks the app server to
 * create a WeChat payment order and hands the signed result to the WeChat SDK. The outcome comes
 * back later as a PayResultEvent to onPayResult, which on success calls getOrder to confirm with
 * the server before swapping in PaySuccessFragment or PayErrorFragment. The amount field is shared
 * by all three steps so later screens can show the figure the user typed, and every result screen
 * replaces this fragment in the activity's content container.
 */
package com.torvera.truck.mobile.biz.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.PayResult;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.PayResultRep;
import com.torvera.truck.mobile.util.event.PayResultEvent;
import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.Subscribe;

public class PayFragment extends BaseFragment implements View.OnClickListener {
    private EditText mPayNumberEt;
    private Button mPayBtn;
    PayActivity payActivity;
    /**
     * Holds whole units as typed, not the hundredths sent to the server, and stays 0 until pay()
     * parses input.
     */
    int amount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast means this fragment must be hosted by PayActivity, or it throws
        // ClassCastException.
        payActivity = (PayActivity) getActivity();
        mPayNumberEt = (EditText) view.findViewById(R.id.pay_number_et);
        mPayBtn = (Button) view.findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(this);
        // The API object is created once the view exists, and pay() uses it to send the request to
        // WeChat.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        if (v == mPayBtn) {
            pay();
        }
    }

    private void pay() {
        String text = mPayNumberEt.getText().toString();
        // Empty input and anything that is not a whole number, such as "12.5" or "abc", both end
        // with the same toast and no request.
        if (TextUtils.isEmpty(text)) {
            Toasty.error(payActivity, "请输入正确的金额").show();
        } else {
            try {
                amount = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                Toasty.error(payActivity, "请输入正确的金额").show();
                return;
            }
            HttpParams params = new HttpParams();
            params.put("orderid", payActivity.order.getId());
            // The server takes hundredths, so 50 typed becomes 5000.
            params.put("amount", amount * 100);
            params.put("why", "支付保证金");
            String path = "/api/v1/user/wx/payment/order";
            BaseNet.POST(path, PayResultRep.class, params, new DataCallBack<PayResultRep>() {
                @Override
                public void onSuccess(PayResultRep data) {
                    bar.dismiss();
                    // On code 0 the server's WeChat fields are copied unchanged into a PayReq;
                    // timeStamp is turned into a String because PayReq holds it as text.
                    if (data.code == 0) {
                        PayResult.WxPayBean wx_pay = data.getData().getWx_pay();
                        PayReq request = new PayReq();
                        request.appId = wx_pay.getAppid();
                        request.partnerId = wx_pay.getPartnerid();
                        request.prepayId = wx_pay.getPrepayid();
                        request.nonceStr = wx_pay.getNoncestr();
                        request.timeStamp = wx_pay.getTimestamp() + "";
                        request.packageValue = wx_pay.getPackageX();
                        request.sign = wx_pay.getSign();
                        request.extData = "app data"; // optional

                        // sendReq only hands the request to WeChat; the user's result does not
                        // return here but arrives later as a PayResultEvent in onPayResult.
                        api.sendReq(request);
                    } else if (data.getCode() == 104) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorType", -2);
                        bundle.putString("amount", amount + "");
                        PayErrorFragment failFragment = new PayErrorFragment();
                        failFragment.setArguments(bundle);
                        payActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content, failFragment).commit();
                    } else {
                        // Any other code shows the code and message and leaves the user on this
                        // screen to try again.
                        Toasty.error(getActivity(), data.code + " " + data.msg).show();
                    }
                }

                @Override
                public void onError(Error e) {
                    bar.dismiss();
                    super.onError(e);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dismiss runs on every pause, such as when another app comes to the front.
        bar.dismiss();
    }

    /**
     * Asks the server whether the order is paid, once WeChat has reported success. Code 0 opens
     * PaySuccessFragment with the typed amount and the order id, codes 104 and 106 open
     * PayErrorFragment, and any other code only shows a toast.
     */
    private void getOrder() {
        String path = "/api/v1/user/wx/payment/" + payActivity.order.getId();
        BaseNet.GET(path, BaseResponse.class, new HttpParams(), new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data.getCode() == 0) {
                    PaySuccessFragment fragment = new PaySuccessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", amount + "");
                    bundle.putLong("order_id", payActivity.order.getId());
                    fragment.setArguments(bundle);
                    payActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
                } else if (data.getCode() == 104 || data.getCode() == 106) {
                    Bundle bundle = new Bundle();

                    // Code 106 maps to the contact-support kind (-2) and 104 to the retry kind
                    // (-1).
                    bundle.putInt("errorType", data.getCode() == 106 ? -2 : -1);
                    bundle.putString("amount", amount + "");
                    PayErrorFragment fragment = new PayErrorFragment();
                    fragment.setArguments(bundle);
                    payActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
                } else {
                    Toasty.error(getActivity(), data.code + " " + data.msg).show();
                }
            }

            @Override
            public void onError(Error e) {
                bar.dismiss();
                super.onError(e);
            }
        });
    }

    /**
     * This and the next four lifecycle overrides only call super and log under the pay_fragment
     * tag.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("pay_fragment", "onresume");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("pay_fragment", "onHiddenChanged");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("pay_fragment", "onAttach");

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("pay_fragment", "onStart");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("pay_fragment", "onDetach");

    }

    private IWXAPI api;

    @Subscribe
    public void onPayResult(PayResultEvent event) {
        Log.e("pay_fragment", event.getErrCode() + "");
        bar.dismiss();
        // An errCode of 0 does not show success directly; getOrder checks with the server first.
        // Any other code shows the retry error screen with the typed amount.
        if (event.getErrCode() == 0) {
            getOrder();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("errorType", -1);
            bundle.putString("amount", amount + "");
            PayErrorFragment failFragment = new PayErrorFragment();
            failFragment.setArguments(bundle);
            payActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content, failFragment).commit();
        }
    }
}
