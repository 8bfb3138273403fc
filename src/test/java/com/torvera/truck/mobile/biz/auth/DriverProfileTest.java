package com.torvera.truck.mobile.biz.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.WebActivity;
import com.torvera.truck.mobile.biz.auth.fragment.driver.ComplateDriverAuthFragment;
import com.torvera.truck.mobile.biz.auth.fragment.driver.ComplateDriverProflieAct;
import com.torvera.truck.mobile.biz.auth.fragment.driver.DriverCardInfoFragment;
import com.torvera.truck.mobile.biz.auth.fragment.driver.DriverLicenseInfoFragment;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.widget.DriverInfoItemTvView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Driver profile flow: licence step, then vehicle step, then submit and completion.
 */
public class DriverProfileTest extends ProfileTestCase {

    @Before
    public void open() {
        // Type 2 (driver) is set both in prefs and in the intent.
        SPUtil.save("type", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplateDriverProflieAct.class).putExtra("type", 2);
        activity = Robolectric.buildActivity(ComplateDriverProflieAct.class, intent).setup().get();
    }

    private void chooseFromList(int rowId, int index) {
        // The tapped child index picks the value. Index 4 gives "B2" on the licence step and index
        // 1 gives "中型货车" on the vehicle step.
        view(rowId).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.item_layout)).getChildAt(index).performClick();
    }

    private void chooseDate(int rowId) {
        view(rowId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2030, 0, 15 is submitted as "2030-01-15".
        dialog.updateDate(2030, 0, 15);
        tapDialogButton(POSITIVE);
    }

    private String value(int rowId) {
        return ((DriverInfoItemTvView) view(rowId)).getValue();
    }

    /** The six uploads in turn, each card's recognised fields empty as the stand-in gives them. */
    private void answerUploads() {
        // Answers go out in queue order, one per pick. Avatar, licence front and back, then the
        // two vehicle-licence sides and the truck front get m1 and m4 to m8.
        answer("/api/v1/user/upload/image", uploaded("m1", "{}"));
        // Empty recognised fields leave the rows blank, so the tests type each one in.
        answer("/api/v1/user/upload/image", uploaded("m4", "{\"name\":\"\",\"num\":\"\",\"vehicle_type\":\"\",\"start_date\":\"\",\"end_date\":\"\"}"));
        answer("/api/v1/user/upload/image", uploaded("m5", "{}"));
        answer("/api/v1/user/upload/image", uploaded("m6", "{\"owner\":\"\",\"model\":\"\",\"vehicle_type\":\"\",\"plate_num\":\"\",\"issue_date\":\"\"}"));
        answer("/api/v1/user/upload/image", uploaded("m7", "{\"approved_load\":\"\"}"));
        answer("/api/v1/user/upload/image", uploaded("m8", "{}"));
    }

    /** The licence step with its photos and rows filled, ready for "next". */
    private void fillLicence() throws Exception {
        assertEquals("1", pick(R.id.driver_avatar_img));
        assertEquals("4", pick(R.id.dl_front_img));
        // The name row appears only once the licence front is uploaded.
        assertEquals(View.VISIBLE, view(R.id.name_item_layout).getVisibility());
        assertEquals("5", pick(R.id.dl_background_img));
        type(R.id.name_item_layout, "张三");
        type(R.id.num_item_layout, "110101199001011234");
        chooseFromList(R.id.type_item_layout, 4);
        assertEquals("B2", value(R.id.type_item_layout));
        chooseDate(R.id.time_item_layout);
        view(R.id.next_btn).performClick();
        // Idle so the fragment transaction to the vehicle step commits.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DriverCardInfoFragment);
    }

    @Test
    public void driverSubmitsLicencesAndTruckThenReachesMain() throws Exception {
        answerUploads();
        fillLicence();
        assertEquals("6", pick(R.id.dl_front_img));
        assertEquals("7", pick(R.id.dl_background_img));
        assertEquals("8", pick(R.id.car_front_img));
        type(R.id.onwer_item_layout, "张三");
        type(R.id.modle_item_layout, "解放J6");
        type(R.id.num_item_layout, "京A12345");
        type(R.id.load_layout, "10");
        chooseFromList(R.id.type_item_layout, 1);
        chooseDate(R.id.time_item_layout);

        answer("/api/v1/user/audit/info", "{\"code\":0}");
        view(R.id.next_btn).performClick();
        String body = form(next("/api/v1/user/audit/info").getBody().readUtf8());
        // The form ends with the type that matches the intent.
        assertTrue(body, body.endsWith("&type=2"));
        // Only pieces are checked, so this test does not pin the order of the JSON fields.
        for (String part : new String[]{"\"name\":\"张三\"", "\"driver_number\":\"110101199001011234\"",
                "\"driver_type\":\"B2\"", "\"driver_limit\":\"2030-01-15\"", "\"driving_ower\":\"张三\"",
                "\"driving_model\":\"解放J6\"", "\"driving_number\":\"京A12345\"", "\"driving_type\":\"中型货车\"",
                "\"driving_limit\":\"2030-01-15\"", "\"driving_load\":\"10\"", "{\"md5\":\"m1\",\"name\":\"用户头像\",\"type\":1}",
                "\"m4\"", "\"m5\"", "\"m6\"", "\"m7\"", "{\"md5\":\"m8\",\"name\":\"车辆正脸照\",\"type\":8}"}) {
            assertTrue(part, body.contains(part));
        }
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ComplateDriverAuthFragment);
        // The completion step hides the close button.
        assertEquals(View.GONE, activity.findViewById(R.id.close_img).getVisibility());

        view(R.id.complate_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Completion stores audit state 1 before going to the main screen.
        assertEquals(1, SPUtil.getInt("audit_state"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPhotosAndRowsAreRefusedBeforeSubmit() throws Exception {
        answerUploads();
        // With nothing uploaded, the avatar is refused first. That refusal uses none of the queued
        // upload answers.
        view(R.id.next_btn).performClick();
        awaitToast("请上传本人头像");
        fillLicence();

        view(R.id.next_btn).performClick();
        awaitToast("请先上传行驶证主页");
        // Photos are refused in order: vehicle licence front and back, then the truck front.
        pick(R.id.dl_front_img);
        pick(R.id.dl_background_img);
        view(R.id.next_btn).performClick();
        awaitToast("请先上传货车正面照");
        pick(R.id.car_front_img);
        // the recognised rows come back empty: each must be typed in
        view(R.id.next_btn).performClick();
        awaitToast("请填写所有人");
        type(R.id.onwer_item_layout, "张三");
        type(R.id.modle_item_layout, "解放J6");
        type(R.id.num_item_layout, "京A12345");
        view(R.id.next_btn).performClick();
        // The date is checked after the typed rows.
        awaitToast("请填写有效期限");
        // Refused submits send nothing, so only the six uploads reached the server.
        assertEquals("the six uploads only", 6, server.getRequestCount());

        // back from the vehicle step shows the licence step as it was left
        activity.findViewById(R.id.close_img).performClick();
        // Idle so the back navigation commits before the row is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("B2", value(R.id.type_item_layout));
    }

    @Test
    public void anUnreadableLicenceExpiryIsLeftForTheDriverToPick() throws Exception {
        answerUploads();
        pick(R.id.driver_avatar_img);
        pick(R.id.dl_front_img);
        pick(R.id.dl_background_img);
        type(R.id.name_item_layout, "张三");
        type(R.id.num_item_layout, "110101199001011234");
        // An empty recognised end_date leaves the expiry row empty. It is not given a default.
        assertEquals("", value(R.id.time_item_layout));
        view(R.id.next_btn).performClick();
        // The missing expiry is refused, and the screen stays on the licence step.
        awaitToast("请填写准驾期限");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DriverLicenseInfoFragment);
    }

    @Test
    public void agreementAndSwitchToShipper() throws Exception {
        SPUtil.save("is_agree_service", false);
        // Reopened so the reset flag takes effect and the agreement dialog shows.
        open();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Link index 1 opens the privacy page URL asserted below.
        links[1].onClick(text);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app.example/pp.htm", web.getStringExtra("url"));
        tapDialogButton(POSITIVE);
        assertTrue(SPUtil.getBoolean("is_agree_service"));

        answer("/api/v1/user/change/type", "{\"code\":0,\"data\":{\"type\":1,\"audited\":0,\"audit_state\":0}}");
        activity.onBackPressed();
        // Back on the driver profile offers a switch to the shipper version.
        assertEquals("切换到货主版", ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(POSITIVE).getText());
        tapDialogButton(POSITIVE);
        // This body is read raw, without form decoding.
        assertEquals("type=1", next("/api/v1/user/change/type").getBody().readUtf8());
        // The switch answer arrives asynchronously, so wait for the screen to finish.
        await(activity::isFinishing);
        assertEquals(1, SPUtil.getInt("type"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted main screen is told that the type changed.
        assertTrue(restart.getBooleanExtra("isChange", false));
    }
}
