/*
 * Tests the find-car list on the main screen through the MainScreenCase helpers. startMain is
 * given the sources the list shows, tap and text act on views by their text, and sent and form
 * read back the requests made to the list or counter endpoint. The tests cover the area and type
 * filters that add addrs and cartype to the list query, a refresh that replaces a row with a
 * source lacking fields, and the type popup's columns. They also cover publishing and calling as
 * logged-out or logged-in users, and how the counter reply decides whether a call is dialled.
 */
package com.torvera.truck.mobile.biz.home;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.MainScreenCase;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.biz.car.CarSourceDetailAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindCarFragmentTest extends MainScreenCase {

    @Test
    public void theFiltersNarrowTheListAndTheRefreshButtonReloadsIt() throws Exception {
        MainActivity main = startMain(car(1, "0101", false, false));
        // Every list request carries start=0 and limit=1000; with no filter these are its only
        // fields, on first load and on refresh alike.
        assertEquals("start=0&limit=1000", form(sent(LIST)));
        tap(main.findViewById(R.id.refresh_img));
        assertEquals("start=0&limit=1000", form(sent(LIST)));

        tap(main.findViewById(R.id.select_area_layout));
        tap(text(main, "澜州市"));
        // Picking a city adds addrs=8801 to the query and shows the city in the area bar; the
        // popup closes, so its whole-province entry leaves the screen.
        assertEquals("addrs=8801&start=0&limit=1000", form(sent(LIST)));
        assertEquals("澜州市", text(main.findViewById(android.R.id.content), R.id.current_area_tv));
        assertTrue(shown(main, "全省").isEmpty());

        tap(main.findViewById(R.id.select_model_layout));
        // Picking the root and then its all-of-type entry puts cartype=01 in the query alongside
        // the earlier area, and the popup closes.
        tap(text(main, "货运车"));
        tap(text(main, "全部货运类"));
        assertEquals("cartype=01&addrs=8801&start=0&limit=1000", form(sent(LIST)));
        assertEquals("货运自卸车", text(main.findViewById(android.R.id.content), R.id.current_car_type_tv));
        assertTrue(shown(main, "自卸车").isEmpty());
    }

    @Test
    public void aRowRefreshedToASourceWithoutDateOrAreasShowsNeither() throws Exception {
        // The list first shows source 1 with its years of use and its area. After the refresh,
        // source 2, whose JSON lost both the date and the area through replace, takes the row, and
        // both text views are empty instead of keeping source 1's values.
        answer(LIST, items(car(1, "0201", false, false)));
        MainActivity main = startMain(car(2, "0201", false, false).replace("\"cardate\":\"2019年05月20日\",", "")
                .replace("{\"code\":\"8801\",\"name\":\"澜州市\"}", ""));
        // The years shown are the current year minus the purchase year.
        text(main, "该车已使用" + (java.time.Year.now().getValue() - 2019) + "年");
        text(main, "服务范围: 澜州市");
        tap(main.findViewById(R.id.refresh_img));
        await(() -> !shown(main, "车2  2辆").isEmpty());
        View row = row(text(main, "车2  2辆"));
        assertEquals("", text(row, R.id.weight_tv));
        assertEquals("", text(row, R.id.addr_tv));
    }

    @Test
    public void aNewTopTypeEmptiesTheThirdColumnAndNoStoredAreasGiveAnEmptyPopup() {
        MainActivity main = startMain();
        // The stored type tree is replaced before the popup opens, so its columns follow that
        // tree.
        new CarTypeListActTest().fillTable();
        tap(main.findViewById(R.id.select_model_layout));
        tap(text(main, "货运车"));
        tap(text(main, "自卸车"));
        text(main, "轻型自卸车");
        // Tapping another root clears the third column, so the earlier grandchild is gone.
        tap(text(main, "工程车"));
        assertTrue(shown(main, "轻型自卸车").isEmpty());
        tap(text(main, "挖掘机"));
        tap(text(main, "小型挖掘机"));
        assertEquals("小型挖掘机", text(main.findViewById(android.R.id.content), R.id.current_car_type_tv));

        // With the area table emptied, two taps on the area bar leave its label at the default
        // text.
        TruckApplication.getmDaoSession().getAddrDao().deleteAll();
        tap(main.findViewById(R.id.select_area_layout));
        tap(main.findViewById(R.id.select_area_layout));
        assertEquals("服务区域", text(main.findViewById(android.R.id.content), R.id.current_area_tv));
    }

    @Test
    public void publishingAsksALoggedOutUserToLogInFirst() {
        MainActivity main = startMain();
        // Logged out, publish starts the login screen; after login the same tap starts the publish
        // chooser.
        tap(main.findViewById(R.id.publish_tv));
        started(main, LoginActivity.class);
        login(2);
        tap(main.findViewById(R.id.publish_tv));
        started(main, PublishAlertAct.class);
    }

    @Test
    public void aRowOpensItsDetailAndItsCallIsCountedThenDialled() throws Exception {
        login(2);
        MainActivity main = startMain(car(1, "0101", false, false));
        tap(row(text(main, "车1  2辆")));
        // A row tap starts the detail screen with the row's CarSource parcelable under car.
        CarSource car = started(main, CarSourceDetailAct.class).getParcelableExtra("car");
        assertEquals(1, car.getId());

        // Confirming a call posts srcid to the counter endpoint first; only after its reply does a
        // dial intent start, and the row then shows four contacts.
        answer("/api/v2/update/counter", "{\"code\":0,\"msg\":\"ok\"}");
        tap(text(main, "电话联系"));
        tap(text(main, "拨打"));
        assertEquals("srcid=1", form(sent("/api/v2/update/counter")));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        text(main, "已被4人联系");
    }

    @Test
    public void aClosedOrDeletedSourceIsNotDialledAndCallingNeedsALogin() throws Exception {
        // Source 2 is closed, so its row shows the busy notice in place of a call button, leaving
        // one call button on screen.
        MainActivity main = startMain(car(1, "0101", false, false), car(2, "0201", true, false));
        text(main, "车主忙碌中，暂不接受联系");
        assertEquals(1, shown(main, "电话联系").size());
        // Logged out, confirming the call starts login instead of posting anything.
        tap(text(main, "电话联系"));
        tap(text(main, "拨打"));
        started(main, LoginActivity.class);

        login(2);
        // Both replies have code 0; msg closed or deleted each gives a toast instead of a dial.
        // The first retry taps 拨打 again without reopening the call dialog, and the count stays at
        // three.
        answer("/api/v2/update/counter", "{\"code\":0,\"msg\":\"closed\"}");
        answer("/api/v2/update/counter", "{\"code\":0,\"msg\":\"deleted\"}");
        tap(text(main, "拨打"));
        await(() -> "车源已关闭".equals(ShadowToast.getTextOfLatestToast()));
        tap(text(main, "电话联系"));
        tap(text(main, "拨打"));
        await(() -> "车源已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        text(main, "已被3人联系");
    }
}
