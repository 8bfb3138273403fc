/*
 * Tests PayActivity for order 7, opened with the parsed Order, against the prepay and check
 * endpoints. A pay tap posts the typed yuan to PREPAY. WeChat's reply is simulated by starting
 * WXPayEntryActivity with a PayResp bundle, or by posting a PayResultEvent directly. The activity
 * then queries CHECK and swaps the fragment in R.id.content for the success, error or input
 * fragment depending on the answer.
 */
package com.torvera.truck.mobile.biz.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.order.OrderTestCase;
import com.torvera.truck.mobile.util.event.PayResultEvent;
import com.torvera.truck.mobile.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The deposit, paid from the shipper's order screen through WeChat. */
public class PayTest extends OrderTestCase {
    static final String PREPAY = "/api/v1/user/wx/payment/order";
    static final String CHECK = "/api/v1/user/wx/payment/7";

    private PayActivity open() {
        // Reusing order(1) makes the order id 7, which is why CHECK ends in 7.
        Intent intent = new Intent().putExtra("order", item(order(1, "")));
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static Fragment shown(PayActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void pay(PayActivity a, String yuan) {
        ((EditText) a.findViewById(R.id.pay_number_et)).setText(yuan);
        tap(a.findViewById(R.id.pay_btn));
    }

    /** WeChat's answer to the payment, as WeChat starts the app's entry with it. */
    private static Intent weChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // toBundle writes errCode and the other response fields into the extras the entry activity
        // parses.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent().putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    @Test
    public void paysTheDepositInWholeYuanAndShowsTheServersYes() throws Exception {
        PayActivity a = open();
        reply(PREPAY, "{\"code\":0,\"data\":{\"wx_pay\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"wx2\","
                + "\"noncestr\":\"n\",\"timestamp\":1700000000,\"package\":\"Sign=WXPay\",\"sign\":\"S\"}}}");
        reply(CHECK, OK);
        pay(a, "200");
        // 200 yuan is sent as amount=20000, that is times 100, with the reason URL-encoded.
        assertEquals("orderid=7&amount=20000&why=" + URLEncoder.encode("支付保证金", "UTF-8"), form(take(PREPAY)));

        // errCode 0 makes the entry activity finish at once and leads to the CHECK request, whose
        // OK answer shows PaySuccessFragment.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, weChat(0)).setup().get();
        assertTrue(entry.isFinishing());
        take(CHECK);
        await(() -> shown(a) instanceof PaySuccessFragment);
        assertEquals("200", text(a, R.id.pay_number_tv));
        assertEquals("订单号: 7", text(a, R.id.order_id_tv));
        tap(a.findViewById(R.id.complate_btn));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachAnswerShowsItsFragment() throws Exception {
        PayActivity a = open();
        reply(PREPAY, "{\"code\":108,\"msg\":\"不能支付\"}");
        pay(a, "50");
        take(PREPAY);
        // A refused prepay shows a toast of code and message joined by a single space.
        await(() -> "108 不能支付".equals(ShadowToast.getTextOfLatestToast()));

        // errCode -2 shows the error fragment with the typed 50 as "¥ 50", and its retry button
        // returns to the input fragment.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat(-2)).setup();
        await(() -> shown(a) instanceof PayErrorFragment);
        assertEquals("¥ 50", text(a, R.id.amount_tv));
        tap(a.findViewById(R.id.retry_btn));
        await(() -> shown(a) instanceof PayFragment);

        reply(CHECK, "{\"code\":104,\"msg\":\"未支付\"}");
        // Posting the event skips the entry activity; a CHECK answer of 104 gives the error
        // fragment with a retry button.
        EventBus.getDefault().post(new PayResultEvent(0));
        take(CHECK);
        await(() -> shown(a) instanceof PayErrorFragment);
        assertEquals("重新支付", text(a, R.id.retry_btn));
        tap(a.findViewById(R.id.retry_btn));
        await(() -> shown(a) instanceof PayFragment);

        // Code 106 on CHECK shows a reason text, and giving up, after confirming, dials a fixed
        // number.
        reply(CHECK, "{\"code\":106,\"msg\":\"司机已取消报名\"}");
        EventBus.getDefault().post(new PayResultEvent(0));
        take(CHECK);
        await(() -> shown(a) instanceof PayErrorFragment);
        assertEquals("司机在您支付时取消了报名", text(a, R.id.reason_tv));
        tap(a.findViewById(R.id.giveup_btn));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:0000-0000000", started(a).getDataString());

        PayActivity b = open();
        // Code 104 on PREPAY, unlike on CHECK, shows an error fragment whose button closes the
        // activity, with the hint quoting ¥80 without a space.
        reply(PREPAY, "{\"code\":104,\"msg\":\"司机已取消报名\"}");
        pay(b, "80");
        take(PREPAY);
        await(() -> shown(b) instanceof PayErrorFragment);
        assertEquals("好的", text(b, R.id.retry_btn));
        assertTrue(text(b, R.id.hint_tv).contains("¥80"));
        tap(b.findViewById(R.id.retry_btn));
        assertTrue(b.isFinishing());
    }
}
