/*
 * Tests of ComplateEnployerProflieAct for a shipper: uploading the ID card photos and typing the
 * name and number, then adding company papers and submitting the audit. They also cover
 * resubmitting after a refusal, uploads answered after the screen is gone, the checks made before
 * and by the server, and the service, quit and logout dialogs. Before each test the activity is
 * opened with type 1 and five upload answers are queued, which later picks consume in order.
 */
package com.torvera.truck.mobile.biz.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.auth.fragment.enployer.AddCompanyInfoStep1Fragment;
import com.torvera.truck.mobile.biz.auth.fragment.enployer.ComplateEnployerProflieAct;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class EnployerProfileTest extends ProfileTestCase {

    @Before
    public void open() {
        SPUtil.save("type", 1);
        // The type extra 1 matches the stored shipper type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplateEnployerProflieAct.class).putExtra("type", 1);
        activity = Robolectric.buildActivity(ComplateEnployerProflieAct.class, intent).setup().get();
        // Consumed in order by the picks: avatar m1, ID front m2, ID back m3, then company photos
        // p1 and p2.
        answer("/api/v1/user/upload/image", uploaded("m1", "{}"));
        // The front's answer has an ext with name and num fields, which goes with the ID card info
        // rows becoming visible.
        answer("/api/v1/user/upload/image", uploaded("m2", "{\"name\":\"\",\"num\":\"\"}"));
        answer("/api/v1/user/upload/image", uploaded("m3", "{}"));
        answer("/api/v1/user/upload/image", uploaded("p1", "{}"));
        answer("/api/v1/user/upload/image", uploaded("p2", "{}"));
    }

    private void fillIdCard() throws Exception {
        // pick returns the upload's "type" form field: 1 for the avatar, 2 for the ID front, 3 for
        // the ID back.
        assertEquals("1", pick(R.id.enployer_avatar_img));
        assertEquals("2", pick(R.id.idcart_front_img));
        assertEquals(View.VISIBLE, view(R.id.id_card_info_group).getVisibility());
        assertEquals("3", pick(R.id.idcart_background_img));
        type(R.id.name_item_layout, "李四");
        type(R.id.id_num_item_layout, "110101198001011234");
        view(R.id.next_btn).performClick();
        idle();
        // Passing the ID step swaps the content to the first company-info fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AddCompanyInfoStep1Fragment);
    }

    @Test
    public void shipperSubmitsIdCardWithCompanyPapersThenReachesMain() throws Exception {
        fillIdCard();
        // The R.id.view tap leads to the fragment that holds image1 and image2; idle waits for its
        // progress dialog.
        view(R.id.view).performClick();
        idle();
        // Both company photos upload with type 8, taking answers p1 then p2.
        assertEquals("8", pick(R.id.image1_img));
        assertEquals("8", pick(R.id.image2_img));
        // Closing image1 drops p1, so the submitted images are m1, m2, m3 and only p2, named
        // "公司资料2" with type 16.
        view(R.id.image1_close_img).performClick();
        assertEquals(View.GONE, view(R.id.image1_close_img).getVisibility());

        answer("/api/v1/user/audit/info", "{\"code\":0}");
        view(R.id.complate_btn).performClick();
        // next() consumes the request and form() URL-decodes the body, so the JSON can be compared
        // as text.
        String body = form(next("/api/v1/user/audit/info").getBody().readUtf8());
        assertEquals("json={\"name\":\"李四\",\"type\":1,\"id_card_number\":\"110101198001011234\",\"images\":["
                + "{\"md5\":\"m1\",\"name\":\"用户头像\",\"type\":1},{\"md5\":\"m2\",\"name\":\"身份证正面\",\"type\":2},"
                + "{\"md5\":\"m3\",\"name\":\"身份证背面\",\"type\":3},{\"md5\":\"p2\",\"name\":\"公司资料2\",\"type\":16}]}&type=1", body);
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful submit stores audit_state 1 before the main screen opens.
        assertEquals(1, SPUtil.getInt("audit_state"));
    }

    @Test
    public void papersSubmittedAgainAfterARefusalGoOnce() throws Exception {
        fillIdCard();
        view(R.id.view).performClick();
        idle();
        assertEquals("8", pick(R.id.image1_img));
        // The first submit is refused with 400 and the second succeeds; next() consumes the
        // refused request so the second read gets the retry.
        answer("/api/v1/user/audit/info", "{\"code\":400,\"msg\":\"请稍后再试\"}");
        answer("/api/v1/user/audit/info", "{\"code\":0}");
        view(R.id.complate_btn).performClick();
        awaitToast("请稍后再试");
        next("/api/v1/user/audit/info");
        view(R.id.complate_btn).performClick();
        String body = form(next("/api/v1/user/audit/info").getBody().readUtf8());
        // Splitting on "公司资料1" gives one more piece than there are occurrences, so 1 means the
        // retry sent that photo once; the body is the failure message.
        assertEquals(body, 1, body.split("公司资料1").length - 1);
        await(activity::isFinishing);
    }

    @Test
    public void anUploadAnsweredAfterTheScreenWentIsDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplateEnployerProflieAct.class).putExtra("type", 1);
        // A fresh screen is used for each of the three ID photos.
        for (int image : new int[]{R.id.enployer_avatar_img, R.id.idcart_front_img, R.id.idcart_background_img}) {
            ActivityController<ComplateEnployerProflieAct> screen = Robolectric.buildActivity(ComplateEnployerProflieAct.class, intent).setup();
            activity = screen.get();
            // Starts the upload, destroys the screen, then delivers the answer; the collected
            // throwables must be empty.
            List<Throwable> thrown = answeredAfterLeaving(() -> choose(image), () -> screen.pause().stop().destroy(),
                    uploaded("m2", "{\"name\":\"\",\"num\":\"\"}"));
            assertEquals("[]", thrown.toString());
        }
    }

    @Test
    public void refusalsBeforeAndFromTheServerThenStepOneSubmits() throws Exception {
        assertEquals("1", pick(R.id.enployer_avatar_img));
        assertEquals("2", pick(R.id.idcart_front_img));
        // The checks run in order: missing ID back, then name, then ID number, each shown as a
        // toast before any request.
        view(R.id.next_btn).performClick();
        awaitToast("请先上传身份证反面");
        assertEquals("3", pick(R.id.idcart_background_img));
        view(R.id.next_btn).performClick();
        awaitToast("请填写正确的姓名");
        type(R.id.name_item_layout, "李四");
        view(R.id.next_btn).performClick();
        awaitToast("请填写正确的身份证号");
        type(R.id.id_num_item_layout, "110101198001011234");
        view(R.id.next_btn).performClick();
        idle();

        view(R.id.view).performClick();
        idle();
        view(R.id.complate_btn).performClick();
        // With no company photo, submitting is refused on the device.
        awaitToast("请至少上传一张公司资料");
        // Pops one fragment so the complate button found next is on the fragment now on top.
        activity.getSupportFragmentManager().popBackStackImmediate();

        answer("/api/v1/user/audit/info", "{\"code\":400,\"msg\":\"请上传身份证背面\"}");
        answer("/api/v1/user/audit/info", "{\"code\":0}");
        view(R.id.complate_btn).performClick();
        awaitToast("请上传身份证背面");
        // A server refusal shows its message and leaves the screen open; the second answer then
        // lets it finish.
        assertFalse(activity.isFinishing());
        view(R.id.complate_btn).performClick();
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Set by onUser while this test is registered on EventBus.
     */
    UserEvent event;

    @Subscribe
    public void onUser(UserEvent e) {
        event = e;
    }

    @Test
    public void serviceCallQuitAndLogout() {
        activity.findViewById(R.id.service_call_tv).performClick();
        tapDialogButton(POSITIVE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-0000000", dial.getDataString());

        activity.findViewById(R.id.close_img).performClick();
        // The neutral button of the close dialog only finishes the screen.
        tapDialogButton(NEUTRAL);
        assertTrue(activity.isFinishing());

        // Registered only around the logout tap, so event holds the event that tap posts.
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.close_img).performClick();
        tapDialogButton(NEGATIVE);
        EventBus.getDefault().unregister(this);
        assertTrue(event.isLogout());
        assertEquals("", SPUtil.getString("token"));
        assertNull(BaseNet.getTOKEN());
        // Logout clears the token but keeps the privacy agreement.
        assertTrue(SPUtil.getBoolean("is_agree_service"));
    }
}
