/*
 * Tests of LoginActivity: choosing a role, the two-step code login on /api/v1/quick/login, and how
 * the answer picks the next screen. Step 1 sends the mobile and gets a session; step 2 sends that
 * session, the code and the role, and the answer's token, type and audit_state are stored. Without
 * a usable carrier network, and under a shadow whose environment check returns null, the
 * mobile-number fragment is shown. Server errors show their message as a toast and leave nothing
 * stored.
 */
package com.torvera.truck.mobile.biz.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.auth.fragment.InputMobileFragment;
import com.torvera.truck.mobile.biz.auth.fragment.driver.ComplateDriverProflieAct;
import com.torvera.truck.mobile.biz.auth.fragment.enployer.ComplateEnployerProflieAct;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.model.InitResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ApiTestCase {

    private LoginActivity activity;

    @Before
    public void open() {
        // The phone-state permission is granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps a role; without a carrier network the mobile-number login comes up. */
    private void chooseRole(int viewId) {
        activity.findViewById(viewId).performClick();
        // Choosing a role must lead to the mobile-number fragment; await fails if it never
        // appears.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InputMobileFragment);
    }

    private String sendCode(String mobile) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.mobile_et)).setText(mobile);
        activity.findViewById(R.id.count_time_tv).performClick();
        // Returns the raw, undecoded form body of the next quick-login request, for example
        // "mobile=13800000001&step=1".
        return next("/api/v1/quick/login").getBody().readUtf8();
    }

    private String logIn(String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.code_et)).setText(code);
        activity.findViewById(R.id.login_btn).performClick();
        return next("/api/v1/quick/login").getBody().readUtf8();
    }

    @Test
    public void driverLogsInByCodeAndCompletesProfile() throws Exception {
        // Queued in order: session s1 answers step 1 and the token answers step 2.
        answer("/api/v1/quick/login", "{\"code\":0,\"data\":{\"session\":\"s1\"}}");
        answer("/api/v1/quick/login", "{\"code\":0,\"data\":{\"token\":\"t9\",\"type\":2,\"audited\":0,\"audit_state\":0}}");
        chooseRole(R.id.is_driver_view);
        assertEquals(2, activity.getType());

        assertEquals("mobile=13800000001&step=1", sendCode("13800000001"));
        TextView countdown = activity.findViewById(R.id.count_time_tv);
        await(() -> countdown.getText().toString().startsWith("重新获取"));
        // After a code is sent, the button counts down and cannot be tapped.
        assertTrue(!countdown.isClickable());

        // The session s1 from step 1 is sent back along with the role type 2.
        assertEquals("mobile=13800000001&step=2&session=s1&code=1234&type=2", logIn("1234"));
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplateDriverProflieAct.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals("t9", SPUtil.getString("token"));
        assertEquals("t9", BaseNet.getTOKEN());
        // The stored type and audit_state come from the step-2 answer.
        assertEquals(2, SPUtil.getInt("type"));
        assertEquals(0, SPUtil.getInt("audit_state"));
    }

    @Test
    public void auditStateAndTypePickTheNextScreen() throws Exception {
        // {audit_state, type, screen}: submitted or passed go to the main screen, else the type's profile
        Object[][] cases = {{1, 2, MainActivity.class}, {2, 1, MainActivity.class},
                {0, 1, ComplateEnployerProflieAct.class}, {3, 2, ComplateDriverProflieAct.class}};
        for (Object[] c : cases) {
            // Every answer is queued up front; each round's login consumes the next one in order.
            answer("/api/v1/quick/login", "{\"code\":0,\"data\":{\"token\":\"t\",\"type\":" + c[1] + ",\"audit_state\":" + c[0] + "}}");
        }
        for (Object[] c : cases) {
            // A new LoginActivity is built each round, so each check reads that round's started
            // intent.
            open();
            chooseRole(R.id.is_enployer_view);
            assertEquals(1, activity.getType());
            // No code was sent, so step 2 goes without a session.
            logIn("1234");
            await(activity::isFinishing);
            assertEquals(((Class<?>) c[2]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The sign-in SDK as on a phone whose environment check gives no result. */
    @Implements(PhoneNumberAuthHelper.class)
    public static class NoEnvironmentResult {
        @Implementation
        protected InitResult checkAuthEnvEnable() {
            return null;
        }
    }

    @Test
    @Config(shadows = NoEnvironmentResult.class, instrumentedPackages = "com.mobile.auth.gatewayauth")
    public void aFailedOneClickLoginWithNoEnvironmentResultFallsBackToMobileEntry() {
        // The check is that chooseRole still reaches the mobile-number fragment.
        chooseRole(R.id.is_enployer_view);
    }

    @Test
    public void codeLoginErrorsShowTheServersMessage() throws Exception {
        // Three answers in order: a rate limit for sending the code, then two refused logins.
        answer("/api/v1/quick/login", "{\"code\":101,\"msg\":\"验证码获取频繁，请稍后再试\"}");
        answer("/api/v1/quick/login", "{\"code\":400,\"msg\":\"请先获取验证码\"}");
        answer("/api/v1/quick/login", "{\"code\":400,\"msg\":\"验证码错误\"}");
        chooseRole(R.id.is_driver_view);
        sendCode("13800000001");
        await(() -> "验证码获取频繁，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused send, the button keeps its initial label and no countdown starts.
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.count_time_tv)).getText().toString());

        String body = logIn("");
        // Step 1 failed, so no session field is sent and the empty code goes as "code=".
        assertEquals("mobile=13800000001&step=2&code=&type=2", body);
        await(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));

        logIn("9999");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No token is stored and no screen starts after a refused login.
        assertEquals("", SPUtil.getString("token"));
    }
}
