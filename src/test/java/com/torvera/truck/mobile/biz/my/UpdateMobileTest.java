/*
 * Walks the mobile-change screen, whose steps are fragments swapped into content_layout. Step one
 * texts a code to the current mobile and checks it; step two texts a code to a new number and
 * confirms it. Every step posts to the same path, so answers queues replies for that path in order
 * and each test reads the sent forms back with next. The session s1 returned by the first send is
 * carried into every later request.
 */
package com.torvera.truck.mobile.biz.my;

import static com.torvera.truck.mobile.biz.my.AccountScreensTest.login;
import static com.torvera.truck.mobile.biz.my.AccountScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.BaseUser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UpdateMobileTest extends ApiTestCase {

    /**
     * All four steps share this path and tell themselves apart by their step field.
     */
    static final String PATH = "/api/v2/user/update/mobile";
    BaseUser user;
    AppCompatActivity a;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    ActivityController<UpdateMobileActivity> screen;

    @Before
    public void open() {
        user = login(2, "{\"type\":2,\"mobile\":\"13800000001\",\"picture\":{\"surl\":\"\"}}");
        screen = Robolectric.buildActivity(UpdateMobileActivity.class).setup();
        a = screen.get();
    }

    Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Types into the shown step's view, taps one of its views, and waits for the answer's toast. */
    void tap(int id, String toast, Object... typed) {
        // typed alternates a view id and its text, so its length must be even; each pair is set on
        // the current step's view before the tap.
        for (int i = 0; i < typed.length; i += 2) {
            ((TextView) shown().getView().findViewById((Integer) typed[i])).setText((String) typed[i + 1]);
        }
        // Resetting first means an older toast cannot end the wait; the wait also ends if the
        // activity finishes, and the assertion then fails unless the toast still matches.
        ShadowToast.reset();
        shown().getView().findViewById(id).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()) || a.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The answers to the steps' requests, in turn. */
    void answers(String... codes) {
        // Each code becomes one answer whose msg is m plus the code, so code 400 toasts m400, and
        // every answer carries session s1.
        for (String code : codes) answer(PATH, "{\"code\":" + code + ",\"msg\":\"m" + code + "\",\"data\":{\"session\":\"s1\"}}");
    }

    void toStep2() throws Exception {
        // Sending the first code uses one queued answer and checking 1234 uses the next; step 1's
        // form has only mobile and step, and step 2 adds the session and the code.
        tap(R.id.count_time_tv, "短信已成功发送");
        ((TextView) shown().getView().findViewById(R.id.code1_et)).setText("1234");
        shown().getView().findViewById(R.id.next_btn).performClick();
        await(() -> shown() instanceof UpdateMobileStep2Fragment);
        assertEquals("mobile=13800000001&step=1", next(PATH).getBody().readUtf8());
        assertEquals("mobile=13800000001&step=2&session=s1&code=1234", next(PATH).getBody().readUtf8());
    }

    @Test
    public void mobileChangesInFourStepsAndTheProfileFollows() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(shown() instanceof UpdateMobileStep1Fragment);
        assertEquals("验证码将发送到您的手机 13800000001", ((TextView) shown().getView().findViewById(R.id.hint_mobile_tv)).getText());
        // Four zero answers: the two step-one requests, then step three's send and step four's
        // confirm.
        answers("0", "0", "0", "0");
        toStep2();
        tap(R.id.count_time_tv, "短信已成功发送", R.id.mobile_tv, "13900000002");
        // Step three sends the new mobile with the session; step four sends only the step, the
        // session and the code.
        assertEquals("mobile=13900000002&session=s1&step=3", next(PATH).getBody().readUtf8());
        tap(R.id.next_btn, "修改成功", R.id.code_tv, "5678");
        assertEquals("step=4&session=s1&code=5678", next(PATH).getBody().readUtf8());
        assertTrue(a.isFinishing());
        // Both the logged-in user object and a profile opened before the change show the new
        // number.
        assertEquals("13900000002", user.getMobile());
        assertEquals("13900000002", text(profile, R.id.mobile_tv));
    }

    @Test
    public void stepOneRefusesABadCodeAnEarlyCheckAndATooSoonSend() throws Exception {
        // A 3-digit code is refused locally, and a 4-digit code is still refused while no session
        // exists.
        tap(R.id.next_btn, "请输入正确的验证码", R.id.code1_et, "123");
        tap(R.id.next_btn, "请输入验证码", R.id.code1_et, "1234");
        answers("101", "0", "400");
        tap(R.id.count_time_tv, "验证码获取频繁，请稍后再试");
        // No session came with the 101, so there is still nothing to check against.
        tap(R.id.next_btn, "请输入验证码");
        // Only the 101 send reached the server; both local refusals sent nothing.
        assertEquals(1, server.getRequestCount());

        tap(R.id.count_time_tv, "短信已成功发送");
        // A 400 from the check toasts the server's msg and keeps step one on screen.
        tap(R.id.next_btn, "m400");
        assertTrue(shown() instanceof UpdateMobileStep1Fragment);
    }

    @Test
    public void answersComingAfterTheScreenWentAreDropped() throws Exception {
        answers("0");
        tap(R.id.count_time_tv, "短信已成功发送");
        ((TextView) shown().getView().findViewById(R.id.code1_et)).setText("1234");
        // The check is sent, the activity is destroyed, and the success answer must then be
        // handled with nothing thrown.
        List<Throwable> thrown = answeredAfterLeaving(() -> shown().getView().findViewById(R.id.next_btn).performClick(),
                () -> screen.pause().stop().destroy(), "{\"code\":0,\"data\":{\"session\":\"s1\"}}");
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void aChangeConfirmedAfterBackingOutOfStepTwoStillReachesTheUser() throws Exception {
        answers("0", "0", "0");
        toStep2();
        tap(R.id.count_time_tv, "短信已成功发送", R.id.mobile_tv, "13900000002");
        ((TextView) shown().getView().findViewById(R.id.code_tv)).setText("5678");
        // Backing out returns to step one while the confirm is pending; the late success must
        // still set the user's mobile.
        List<Throwable> thrown = answeredAfterLeaving(() -> shown().getView().findViewById(R.id.next_btn).performClick(),
                a::onBackPressed, "{\"code\":0}");
        assertEquals("[]", thrown.toString());
        assertTrue(shown() instanceof UpdateMobileStep1Fragment);
        assertEquals("13900000002", user.getMobile());
    }

    @Test
    public void stepTwoRefusesAnEmptyNumberOrCodeATooSoonSendAndAWrongCode() throws Exception {
        answers("0", "0", "101", "400");
        toStep2();
        // With an empty number, neither sending a code nor confirming is tried.
        tap(R.id.count_time_tv, "请填写手机号");
        tap(R.id.next_btn, "请填写手机号", R.id.code_tv, "5678");
        // With a number but an empty code, the confirm is refused locally.
        tap(R.id.next_btn, "请填写验证码", R.id.mobile_tv, "13900000002", R.id.code_tv, "");
        tap(R.id.count_time_tv, "验证码获取频繁，请稍后再试");
        tap(R.id.next_btn, "m400", R.id.code_tv, "5678");
        // Four requests in all: the two of step one, the 101 send and the 400 confirm; the old
        // mobile stays.
        assertEquals(4, server.getRequestCount());
        assertFalse(a.isFinishing());
        assertEquals("13800000001", user.getMobile());
    }
}
