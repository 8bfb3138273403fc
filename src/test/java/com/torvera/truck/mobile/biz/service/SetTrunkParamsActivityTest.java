/*
 * Tests SetTrunkParamsActivity, which builds navigation parameters from eight truck fields, shows
 * them through AmapNaviPage and saves the car. The shown parameters are read back from the page's
 * shownParams field, and each test starts with it cleared and the submit path answering success.
 * One test types the fields with start and end from the intent. The other fills them from a car
 * picked in CartListActivity and checks the route has no start or end.
 */
package com.torvera.truck.mobile.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.model.AMapCarInfo;
import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Location;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetTrunkParamsActivityTest extends ApiTestCase {

    /**
     * One saved car whose fields, in the order carOf reads them, join to
     * 京A12345,1,2,18,10,2.5,3.2,9.6.
     */
    static final String CARS = "{\"code\":0,\"data\":{\"items\":[{\"id\":7,\"number\":\"京A12345\",\"type\":\"1\",\"axles\":\"2\","
            + "\"mass\":\"18\",\"load\":\"10\",\"width\":\"2.5\",\"height\":\"3.2\",\"length\":\"9.6\"}]}}";

    @Before
    public void clearRoute() {
        // shownParams stays on the page singleton between tests, so it is reset to null for
        // assertNull to prove nothing was shown.
        AmapNaviPage.getInstance().shownParams = null;
        answer("/api/v2/user/submit/car/info", "{\"code\":0}");
    }

    static String[] carOf(AmapNaviParams params) {
        AMapCarInfo c = params.getCarInfo();
        // Same order as the input ids and the saved form: number, type, axles, mass, load, width,
        // height, length.
        return new String[]{c.getCarNumber(), c.getCarType(), c.getVehicleAxis(), c.getVehicleWeight(), c.getVehicleLoad(),
                c.getVehicleWidth(), c.getVehicleHeight(), c.getVehicleLength()};
    }

    @Test
    public void typedTruckFromAnOrderIsRoutedToItsPlaceAndSaved() throws Exception {
        // lat and lng give the start, while the Location gives the end with its own coordinates
        // 30.6 and 114.4.
        Intent intent = new Intent().putExtra("lat", 30.5).putExtra("lng", 114.3)
                .putExtra("location", new Location("武汉港", 30.6, 114.4));
        Activity activity = Robolectric.buildActivity(SetTrunkParamsActivity.class, intent).setup().get();

        activity.findViewById(R.id.navi_btn).performClick();
        // With the plate empty the tap only toasts, and no route is shown.
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        assertNull(AmapNaviPage.getInstance().shownParams);

        int[] ids = {R.id.number_et, R.id.type_et, R.id.axles_et, R.id.mass_et, R.id.load_et, R.id.width_et, R.id.height_et, R.id.length_et};
        String[] typed = {"鄂B54321", "1", "3", "25", "15", "2.5", "3.5", "12"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(typed[i]);
        }
        activity.findViewById(R.id.navi_btn).performClick();

        AmapNaviParams params = AmapNaviPage.getInstance().shownParams;
        assertEquals(String.join(",", typed), String.join(",", carOf(params)));
        assertEquals("武汉港", params.getEnd().getName());
        assertEquals(114.4, params.getEnd().getCoordinate().longitude, 0);
        // The start latitude comes from the lat extra, 30.5, not from the location's 30.6.
        assertEquals(30.5, params.getStart().getCoordinate().latitude, 0);
        RecordedRequest saved = next("/api/v2/user/submit/car/info");
        // The saved form uses the same eight fields, with the plate percent-encoded as UTF-8.
        assertEquals("number=%E9%84%82B54321&type=1&axles=3&mass=25&load=15&width=2.5&height=3.5&length=12",
                saved.getBody().readUtf8());
    }

    @Test
    public void truckPickedFromTheSavedListIsRoutedWithoutAPlace() throws Exception {
        answer("/api/v2/user/list/car/info", CARS);
        SetTrunkParamsActivity activity = Robolectric.buildActivity(SetTrunkParamsActivity.class).setup().get();
        activity.findViewById(R.id.pick_car_btn).performClick();
        // The pick button starts CartListActivity, and this intent is reused to build the list
        // screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartListActivity.class.getName(), started.getComponent().getClassName());

        CartListActivity list = Robolectric.buildActivity(CartListActivity.class, started).setup().get();
        await(() -> list.adapter.getItemCount() == 1);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 480, 800);
        list.recyclerView.getChildAt(0).performClick();
        assertEquals(true, list.isFinishing());
        // The list's result code and intent are handed back to the first screen through its shadow
        // so it can fill the fields.
        shadowOf(activity).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        activity.findViewById(R.id.navi_btn).performClick();
        AmapNaviParams params = AmapNaviPage.getInstance().shownParams;
        assertEquals("京A12345,1,2,18,10,2.5,3.2,9.6", String.join(",", carOf(params)));
        // Without lat, lng or location extras, the route has neither start nor end.
        assertNull(params.getStart());
        assertNull(params.getEnd());
    }
}
