/*
 * Robolectric tests that drive MainActivity through the MainScreenCase helpers: the privacy
 * agreement on first start, what a start requests and stores, tab and shortcut navigation,
 * rebuilding from saved state, push broadcasts, location reports and a session the server ends.
 * Each test first sets stored preferences and queues MockWebServer answers, then starts the
 * screen. It then checks started intents, recorded requests, stored values and the views that are
 * shown.
 */
package com.torvera.truck.mobile.biz;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.biz.car.CarSourceDetailAct;
import com.torvera.truck.mobile.biz.my.MsgDetailActivity;
import com.torvera.truck.mobile.biz.my.MyFragment;
import com.torvera.truck.mobile.biz.service.CartListActivity;
import com.torvera.truck.mobile.biz.service.SetTrunkParamsActivity;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends MainScreenCase {

    /**
     * The Robolectric application, cast so tests can read the current user and location and can
     * send broadcasts that the main screen receives.
     */
    private final TruckApplication app = (TruckApplication) RuntimeEnvironment.getApplication();

    @Test
    public void firstStartAsksForAgreementThatIsKeptWhileRefusalCloses() {
        // With no stored agreement, startMain brings up the privacy dialog that this test works
        // with.
        SPUtil.save("is_agree_service", false);
        MainActivity main = startMain();
        Dialog privacy = dialog();
        // Among the clickable spans in the dialog text, the one at index 1 must open the privacy
        // policy page.
        TextView terms = privacy.findViewById(R.id.textView);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[1].onClick(terms);
        // getNextStartedActivity consumes the intent, so this reads the page the span just
        // started.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("title"));
        // Accepting stores the flag, so the next start shows no dialog.
        tap(privacy, BUTTON_POSITIVE);
        assertTrue(SPUtil.getBoolean("is_agree_service"));
        startMain();
        assertNull(dialog());

        // The flag is reset so the refusal path gets its own fresh dialog; the negative button
        // must finish the activity.
        SPUtil.save("is_agree_service", false);
        MainActivity refused = startMain();
        tap(dialog(), BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void startLoadsUserTablesListAndPushIdAndTabsLeadOn() throws Exception {
        // Driver login: token "tk" and type 2 are stored, and the user-info answer is queued.
        login(2);
        SPUtil.save("deviceId", "dev-1");
        // Two car rows, so startMain waits until the list adapter holds exactly 2 items.
        MainActivity main = startMain(car(1, "0101", false, false), car(2, "0201", false, false));
        // sent() takes the first unseen request to this path, so requests that arrived earlier to
        // other paths do not break the match.
        assertEquals("tk", sent("/api/v2/user/info").getHeader("X-Access-Token"));
        assertEquals("pushid=dev-1", form(sent("/api/v2/user/set/pushid")));
        // Waits for the user to load before checking the tables filled from the car-type and
        // address answers queued in agreedBefore.
        await(() -> app.getCurrentUser() != null);
        // The queued car-type answer has two top-level entries, "01" and "02", so the table holds
        // 2.
        assertEquals(2, TruckApplication.getmDaoSession().getCarTypeDao().loadAll().size());
        // In the queued address answer the first province's subs are "全省" then "澜州市", so index 1
        // is the city.
        assertEquals("澜州市", TruckApplication.getmDaoSession().getAddrDao().loadAll().get(0).getSubs().get(1).getName());
        // Row text for car(1, ...): carmodel "车1" and carnum 2 give "车1  2辆"; text() throws if no
        // shown view matches exactly.
        text(main, "车1  2辆");

        tap(main.findViewById(R.id.navigation_my));
        View my = fragmentView(main, MyFragment.class);
        assertTrue(my.isShown());
        // The number comes from the user-info answer queued by login.
        assertEquals("13900000001", text(my, R.id.user_info_tv));
        tap(main.findViewById(R.id.navigation_dashboard));
        // Back on the dashboard, the my-tab view is hidden and the car list is visible again.
        assertTrue(!my.isShown() && main.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        tap(text(main, "货车导航"));
        follow(main, SetTrunkParamsActivity.class);
        tap(text(main, "已保存车辆"));
        follow(main, CartListActivity.class);
    }

    @Test
    public void aMainScreenRecreatedFromItsSavedStateKeepsOneSetOfTabs() {
        // Built directly rather than through open(), so it is not in the teardown list and is
        // closed by hand at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        MainActivity main = controller.recreate().get();
        settle();
        // Counts fragments placed in the tab container; after a recreate, exactly 3 means the
        // restored tabs were not added a second time.
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs += f.getId() == R.id.container ? 1 : 0;
        }
        assertEquals(3, tabs);
        tap(main.findViewById(R.id.navigation_my));
        assertTrue(fragmentView(main, MyFragment.class).isShown());
        assertTrue(!main.findViewById(R.id.recycler_view).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void pushMessageOpensTheCarSourceOrTheMessageItNames() {
        MainActivity main = startMain();
        // CloseCarSrc names a car source by cid; DeleteCarSrc and OpenUser name a message by mid.
        push("CloseCarSrc", "7", null);
        assertEquals("7", follow(main, CarSourceDetailAct.class).getIntent().getStringExtra("cid"));
        push("DeleteCarSrc", null, "3");
        assertEquals("3", follow(main, MsgDetailActivity.class).getIntent().getStringExtra("mid"));
        push("OpenUser", null, "4");
        assertEquals("4", follow(main, MsgDetailActivity.class).getIntent().getStringExtra("mid"));
    }

    private void push(String act, String cid, String mid) {
        // A null cid or mid is still put as an extra; settle then lets the receiver run and start
        // its screen.
        app.sendBroadcast(new Intent("on_push_message_action").putExtra("act", act).putExtra("cid", cid).putExtra("mid", mid));
        settle();
    }

    @Test
    public void aDriversPositionIsReportedOnceLocationStarts() throws Exception {
        login(2);
        MainActivity main = startMain();
        // Under Robolectric the started client answers an error fix of its own, which is kept.
        for (int i = 0; i < 200 && app.currentLocation == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(12, app.currentLocation.getErrorCode());
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        main.onLocationChanged(fix);
        // The decoded form of the report for the fix above: "lat=30.5&lng=114.25".
        assertEquals("lat=30.5&lng=114.25", form(sent("/api/v2/user/update/loc")));

        // With type 1 stored, the update is not expected to be sent: sent() returns the oldest
        // unseen request, so a shipper report of 30.5 would fail the check that follows.
        SPUtil.save("type", 1);
        main.onLocationChanged(fix);
        SPUtil.save("type", 2);
        fix.setLatitude(31);
        main.onLocationChanged(fix);
        // The latitude was set as the integer 31 but is a double, so it is sent as "31.0".
        assertEquals("lat=31.0&lng=114.25", form(sent("/api/v2/user/update/loc")));
    }

    @Test
    public void sessionEndedByTheServerLogsOutUnderTheRoleDialog() {
        SPUtil.save("token", "old");
        BaseNet.setTOKEN("old");
        // Code 1002 on user info is the session-ended answer this test expects to be handled.
        answer("/api/v2/user/info", "{\"code\":1002,\"msg\":\"登录已失效\"}");
        MainActivity main = startMain();
        // The token is cleared asynchronously, so the test waits for it before checking the stored
        // values.
        await(() -> BaseNet.getTOKEN() == null);
        assertEquals("", SPUtil.getString("token"));
        assertNull(app.getCurrentUser());
        assertEquals("登录已失效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The my tab falls back to its logged-out prompt once the current user is gone.
        assertEquals("未登录,点击登录", text(fragmentView(main, MyFragment.class), R.id.user_info_tv));
    }
}
