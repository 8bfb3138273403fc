/*
 * Exercises the My tab of the main screen and the screens it leads to: the header and contact row
 * when logged out, the message list and detail, the driver's own car sources, and settings down to
 * logout. myTab taps the navigation item and returns the MyFragment view. follow and started take
 * the next started activity of a given class from a screen. answer queues a server reply whose
 * request is later checked with sent and form.
 */
package com.torvera.truck.mobile.biz.my;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.MainScreenCase;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.biz.car.CarSourceDetailAct;
import com.torvera.truck.mobile.biz.setting.SettingActivity;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyTabTest extends MainScreenCase {

    /**
     * Tapping the navigation item shows the tab; the returned view belongs to the MyFragment now
     * in main.
     */
    private View myTab(MainActivity main) {
        tap(main.findViewById(R.id.navigation_my));
        return fragmentView(main, MyFragment.class);
    }

    @Test
    public void theHeaderLeadsToLoginUntilAPullShowsTheLoggedInMobile() throws Exception {
        MainActivity main = startMain();
        View my = myTab(main);
        // Logged out, the message row is hidden and the header leads to login.
        assertEquals(View.GONE, my.findViewById(R.id.msg_list_layout).getVisibility());
        tap(my.findViewById(R.id.user_info_tv));
        started(main, LoginActivity.class);
        tap(my.findViewById(R.id.connect_us_layout));
        assertEquals("tel:0000-5550100", shadowOf(main).getNextStartedActivity().getDataString());

        // After login the tab is refreshed by a pull, and the header must then show the logged-in
        // mobile and the history row.
        login(1);
        ((SmartRefreshLayout) my.findViewById(R.id.refresh_layout)).autoRefresh();
        await(() -> "13900000001".equals(text(my, R.id.user_info_tv)));
        assertEquals(View.VISIBLE, my.findViewById(R.id.history_list_layout).getVisibility());
    }

    @Test
    public void messagesAreMarkedReadAndOpenWhatTheirActNames() throws Exception {
        login(2);
        MainActivity main = startMain();
        tap(myTab(main).findViewById(R.id.msg_list_layout));
        // Message 1 is unread, and its args, a JSON string inside the JSON, name act CloseCarSrc
        // with cid 5; message 2 is read and names OpenUser.
        String list = "{\"code\":0,\"data\":{\"items\":[{\"id\":1,\"title\":\"车源已关闭\",\"body\":\"b\",\"time\":\"t\","
                + "\"args\":\"{\\\"act\\\":\\\"CloseCarSrc\\\",\\\"cid\\\":\\\"5\\\"}\",\"readed\":false},"
                + "{\"id\":2,\"title\":\"资料审核通过\",\"args\":\"{\\\"act\\\":\\\"OpenUser\\\"}\",\"readed\":true}]}}";
        answer("/api/v2/user/list/message/0/10000", list);
        MsgListActivity msgs = follow(main, MsgListActivity.class);
        await(() -> !shown(msgs, "车源已关闭").isEmpty());
        RecyclerView rows = msgs.findViewById(R.id.recycler_view);
        // The icon follows readed: row 0 is unread and row 1 read, checked through the resource
        // each drawable was created from.
        assertEquals(R.mipmap.msg_item_unread_icon, icon(rows, 0));
        assertEquals(R.mipmap.msg_item_read_icon, icon(rows, 1));

        answer("/api/v2/user/set/message/state", "{\"code\":0}");
        // Mark all read, once confirmed, sends id=0; the two list requests taken after it are the
        // first load's and a reload's.
        tap(text(msgs, "全部已读"));
        tap(dialog(), BUTTON_POSITIVE);
        assertEquals("id=0", form(sent("/api/v2/user/set/message/state")));
        sent("/api/v2/user/list/message/0/10000");
        sent("/api/v2/user/list/message/0/10000");

        // Opening an unread message marks it read with its own id and reloads the list, and its 查看
        // button opens the car source named by cid.
        tap(row(text(msgs, "车源已关闭")));
        MsgDetailActivity detail = follow(msgs, MsgDetailActivity.class);
        assertEquals("id=1", form(sent("/api/v2/user/set/message/state")));
        sent("/api/v2/user/list/message/0/10000");
        tap(text(detail, "查看"));
        assertEquals("5", started(detail, CarSourceDetailAct.class).getStringExtra("cid"));

        // An OpenUser message shows no ok button in its detail.
        tap(row(text(msgs, "资料审核通过")));
        assertEquals(View.GONE, follow(msgs, MsgDetailActivity.class).findViewById(R.id.ok_btn).getVisibility());

        // A detail opened by mid alone fetches message 3 by id; for DeleteCarSrc it offers 申诉,
        // which after confirmation dials the service number.
        answer("/api/v2/user/message/info/3", "{\"code\":0,\"data\":{\"id\":3,\"title\":\"车源已删除\",\"args\":\"{\\\"act\\\":\\\"DeleteCarSrc\\\"}\"}}");
        MsgDetailActivity byId = open(MsgDetailActivity.class, new Intent().putExtra("mid", "3"));
        await(() -> !shown(byId, "申诉").isEmpty());
        tap(text(byId, "申诉"));
        tap(dialog(), BUTTON_POSITIVE);
        assertEquals("tel:0000-5550100", shadowOf(byId).getNextStartedActivity().getDataString());
    }

    /**
     * Reads the laid-out child at position, so that row must be on screen; the resource id is
     * taken from the shadow of its drawable.
     */
    private static int icon(RecyclerView rows, int position) {
        ImageView img = rows.getChildAt(position).findViewById(R.id.msg_item_img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myCarSourcesAreSwitchedAndDeletedFromTheirRows() throws Exception {
        login(2);
        MainActivity main = startMain();
        tap(myTab(main).findViewById(R.id.history_list_layout));
        // Two car sources come back; the list must show one free line and one busy line and no
        // call button, as these are the driver's own sources.
        answer("/api/v2/user/list/mycar/source", items(car(1, "0101", false, true), car(2, "0201", true, true)));
        MyCarSourceListAct mine = follow(main, MyCarSourceListAct.class);
        // The list is asked for in one page of up to 1000 starting at 0.
        assertEquals("start=0&limit=1000", form(sent("/api/v2/user/list/mycar/source")));
        await(() -> !shown(mine, "当前空闲中，接受联系").isEmpty());
        text(mine, "当前忙碌中，暂不接受联系");
        assertTrue(shown(mine, "电话联系").isEmpty());

        answer("/api/v2/user/close/carsrc", "{\"code\":0}");
        SwitchCompat open = row(text(mine, "车1  2辆")).findViewById(R.id.car_switch);
        // The switch is set pressed before the tap, as a touch would leave it; the close request
        // must carry id 1 and closed=true, and the free line must vanish.
        open.setPressed(true);
        tap(open);
        assertEquals("id=1&closed=true", form(sent("/api/v2/user/close/carsrc")));
        await(() -> shown(mine, "当前空闲中，接受联系").isEmpty());

        answer("/api/v2/user/delete/carsrc", "{\"code\":0}");
        // Deleting asks for confirmation, then sends the id and drops the row.
        tap(row(text(mine, "车2  2辆")).findViewById(R.id.del_tv));
        tap(dialog(), BUTTON_POSITIVE);
        assertEquals("id=2", form(sent("/api/v2/user/delete/carsrc")));
        await(() -> shown(mine, "车2  2辆").isEmpty());
    }

    @Test
    public void settingsLeadToTheAccountScreensAndLogOut() {
        login(2);
        MainActivity main = startMain();
        TruckApplication app = (TruckApplication) RuntimeEnvironment.getApplication();
        // Waits until the main screen has a current user, so the logout below has a user to clear.
        await(() -> app.getCurrentUser() != null);
        View my = myTab(main);
        tap(my.findViewById(R.id.setting_layout));
        SettingActivity setting = follow(main, SettingActivity.class);
        tap(text(setting, "个人资料"));
        started(setting, ProfileActivity.class);
        tap(text(setting, "身份信息"));
        started(setting, UserInfoActivity.class);
        tap(text(setting, "修改头像"));
        started(setting, UpdateAvatarAct.class);
        tap(text(setting, "更换手机号"));
        started(setting, UpdateMobileActivity.class);

        // After confirmation, logout finishes settings and clears the token in BaseNet and
        // preferences and the current user, and the My tab header returns to its logged-out text.
        tap(text(setting, "退出登录"));
        tap(dialog(), BUTTON_POSITIVE);
        assertTrue(setting.isFinishing());
        assertNull(BaseNet.getTOKEN());
        assertEquals("", SPUtil.getString("token"));
        assertNull(app.getCurrentUser());
        assertEquals("未登录,点击登录", text(my, R.id.user_info_tv));
    }
}
