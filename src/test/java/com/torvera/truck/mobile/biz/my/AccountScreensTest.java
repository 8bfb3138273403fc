/*
 * Checks the account screens (profile, identity, avatar upload and the web page), each built fresh
 * by Robolectric after a login by the static login helper. That helper stores the token and the
 * type, then puts a user parsed from the given JSON on the application. text joins the texts of
 * several views with a bar, so one assertion covers a whole screen. UpdateMobileTest imports both
 * helpers statically.
 */
package com.torvera.truck.mobile.biz.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.BaseUser;
import com.torvera.truck.mobile.bean.DriverUser;
import com.torvera.truck.mobile.biz.WebActivity;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends ApiTestCase {

    /** Logs in a user read from the server's JSON, as the app keeps it. */
    static BaseUser login(int type, String json) {
        // The token goes both to preferences and to BaseNet, so stored state and requests agree;
        // the type goes only to preferences.
        SPUtil.save("token", "t1");
        BaseNet.setTOKEN("t1");
        SPUtil.save("type", type);
        BaseUser user = new Gson().fromJson(json, BaseUser.class);
        ((TruckApplication) RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // A bar goes before every text but the first, so two ids give "first|second" and one id
        // gives its text alone.
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return b.toString();
    }

    @Test
    public void profileShowsTheCompanyLineForEachGroupState() {
        login(1, "{\"type\":1,\"mobile\":\"13800000001\",\"company\":\"Acme\",\"picture\":{\"surl\":\"\"}}");
        // Indexed by group_state: states 0 and 2 show the company name, and state 1 shows the
        // under-review line instead.
        String[] lines = {"Acme", "审核中", "Acme"};
        for (int state = 0; state < 3; state++) {
            SPUtil.save("group_state", state);
            // A new activity is built after each save, so each assertion sees the group state
            // saved just before it.
            Activity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            assertEquals("13800000001|" + lines[state], text(a, R.id.mobile_tv, R.id.status_tv));
        }

        // The driver JSON has no company, so the company block is hidden and only the mobile is
        // checked.
        login(2, "{\"type\":2,\"mobile\":\"13800000002\",\"picture\":{\"surl\":\"\"}}");
        Activity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.company_info_layout).getVisibility());
        assertEquals("13800000002", text(a, R.id.mobile_tv));
    }

    @Test
    public void identityScreenShowsADriversLicencesOrAShippersCard() {
        login(2, "{\"type\":2,\"name\":\"Li\",\"driver_number\":\"D1\",\"driver_type\":\"A2\",\"driver_limit\":"
                + "\"20250131\",\"driving_model\":\"M\",\"driving_number\":\"N\",\"driving_type\":\"T\",\"driving_ower\":\"O\"}");
        Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A yyyyMMdd expiry is shown after the 至 prefix with dashes between year, month and day.
        assertEquals("Li|D1|A2|至2025-01-31|M|N|T|O", text(a, R.id.name_tv, R.id.id_num_tv, R.id.driver_type_tv,
                R.id.driver_limit_time_tv, R.id.car_model_tv, R.id.car_num_tv, R.id.car_type_tv, R.id.owner_type_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.driver_info_layout).getVisibility());
        // An expiry not written as yyyyMMdd is shown as it came.
        ((DriverUser) ((TruckApplication) a.getApplication()).getCurrentUser()).setDriver_limit("长期");
        a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("至长期", text(a, R.id.driver_limit_time_tv));

        login(1, "{\"type\":1,\"name\":\"Wang\",\"id_card_number\":\"110101199001011234\"}");
        a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("Wang|110101199001011234", text(a, R.id.name_tv, R.id.id_num_tv));
        assertEquals(View.GONE, a.findViewById(R.id.driver_info_layout).getVisibility());
    }

    @Test
    public void avatarIsPickedUploadedAndSubmittedForReview() throws Exception {
        login(2, "{\"type\":2}");
        Activity a = Robolectric.buildActivity(UpdateAvatarAct.class).setup().get();
        // Tapping next with no photo chosen only toasts and sends nothing.
        a.findViewById(R.id.next_btn).performClick();
        assertEquals("请选择本人头像", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.user_avatar_img).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        File photo = File.createTempFile("face", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        ArrayList<AlbumFile> result = new ArrayList<>();
        result.add(picked);
        // Calling the album's static result callback with one file hands the screen the picked
        // photo, as the picker would.
        AlbumActivity.sResult.onAction(result);

        // The first upload answer fails with code 5, the second succeeds with md5 m1, and
        // audit/face is expected to receive that md5.
        answer("/api/v2/user/upload/image", "{\"code\":5,\"error\":\"too big\"}");
        answer("/api/v2/user/upload/image", "{\"code\":0,\"md5\":\"m1\",\"o_url\":\"http://h/files/m1\"}");
        answer("/api/v2/user/audit/face", "{\"code\":0}");
        a.findViewById(R.id.next_btn).performClick();
        // The error toast joins the code and the error with " , ", and the screen stays open for a
        // retry.
        await(() -> "5 , too big".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.next_btn).performClick();
        await(a::isFinishing);
        // The failed first upload is taken off, so the second request's multipart body can be
        // checked for type 1 and the picked file's name.
        next("/api/v2/user/upload/image");
        String upload = next("/api/v2/user/upload/image").getBody().readUtf8();
        assertTrue(upload.contains("name=\"type\"\r\nContent-Length: 1\r\n\r\n1\r\n"));
        assertTrue(upload.contains("name=\"image\"; filename=\"" + photo.getName() + "\""));
        assertEquals("image=m1", next("/api/v2/user/audit/face").getBody().readUtf8());
        assertEquals("审核已提交", ShadowToast.getTextOfLatestToast());
        // A successful submit leaves face_state 1 in preferences.
        assertEquals(1, SPUtil.getInt("face_state"));
    }

    @Test
    public void webPageShowsItsUrlUnderItsTitle() {
        // The title and url extras drive the bar title and the page the WebView loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "隐私政策").putExtra("url", "http://www.app.example/pp.htm");
        Activity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("隐私政策", text(a, R.id.bar_title_tv));
        assertEquals("http://www.app.example/pp.htm", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
