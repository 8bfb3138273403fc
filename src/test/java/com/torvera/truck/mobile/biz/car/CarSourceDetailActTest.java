/*
 * Exercises the car-source detail screen through the main-screen helpers. The first test opens it
 * from a push broadcast that carries only an id, so the screen fetches the source from the info
 * endpoint; it then checks the text, the two-page media pager and a failed fetch. The second test
 * opens list rows as logged-in user 2 and checks which bars each viewer gets, then closes and
 * deletes an owned source. Each reply is set with answer before the tap or broadcast that makes
 * its request, and sent and form read back what was posted.
 */
package com.torvera.truck.mobile.biz.car;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.biz.MainScreenCase;

import cn.jzvd.JzvdStd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CarSourceDetailActTest extends MainScreenCase {

    @Test
    public void openedByCidItShowsTheSourceWithItsPicturesAndVideo() {
        MainActivity main = startMain();
        // The regex }$ matches only the final brace of the car JSON, so replaceAll swaps it for
        // media, which begins with a comma and closes the object again; the source gains an images
        // array of one photo and one video, hence the 1/2 counter.
        String media = ",\"images\":[{\"type\":16,\"surl\":\"http://127.0.0.1:9/s.jpg\",\"ourl\":\"http://127.0.0.1:9/o.jpg\"},"
                + "{\"type\":50,\"ourl\":\"http://127.0.0.1:9/v.mp4\"}]}";
        answer("/api/v2/car/src/info/5", "{\"code\":0,\"data\":" + car(5, "0201", false, false).replaceAll("}$", media) + "}");
        // The action and the extras act and cid are what turn this broadcast into the detail
        // screen; settle runs pending work before the started screen is picked up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("on_push_message_action").putExtra("act", "OpenCarSrc").putExtra("cid", "5"));
        settle();
        CarSourceDetailAct detail = follow(main, CarSourceDetailAct.class);
        await(() -> !shown(detail, "车5").isEmpty());
        text(detail, "型0201");
        text(detail, "购车时间: 2019年05月20日");
        text(detail, "服务范围: 澜州市");
        text(detail, "1/2");
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The first page's first child is the photo; tapping it shows an image viewer in a dialog,
        // matched by its simple class name.
        tap(((ViewGroup) pager.getChildAt(0)).getChildAt(0));
        assertEquals("ImageViewerPopup", ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
        dialog().dismiss();
        // Moving to the second page updates the counter to 2/2, and that page holds a JzvdStd
        // video player.
        pager.setCurrentItem(1);
        settle();
        text(detail, "2/2");
        assertTrue(((ViewGroup) pager.getChildAt(1)).getChildAt(0) instanceof JzvdStd);

        // A non-zero code with a msg shows the msg as a toast, and bottom_layout1 stays GONE for
        // the unloaded source.
        answer("/api/v2/car/src/info/6", "{\"code\":404,\"msg\":\"车源已删除\"}");
        CarSourceDetailAct gone = open(CarSourceDetailAct.class, new Intent().putExtra("cid", "6"));
        await(() -> "车源已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, gone.findViewById(R.id.bottom_layout1).getVisibility());
    }

    @Test
    public void onlyItsOwnerMayCloseOrDeleteItAndOthersMayNotCallAClosedOne() throws Exception {
        // With user 2 logged in, the flags passed to car make source 1 show the busy notice and
        // source 2 show the owner bar, as the assertions below expect.
        login(2);
        MainActivity main = startMain(car(1, "0101", true, false), car(2, "0101", false, true));
        tap(row(text(main, "车1  2辆")));
        CarSourceDetailAct other = follow(main, CarSourceDetailAct.class);
        assertEquals(View.GONE, other.findViewById(R.id.bottom_layout2).getVisibility());
        text(other, "车主忙碌中，暂不接受联系");
        assertEquals(View.GONE, other.findViewById(R.id.option_layout1).getVisibility());

        tap(row(text(main, "车2  2辆")));
        CarSourceDetailAct mine = follow(main, CarSourceDetailAct.class);
        assertEquals(View.GONE, mine.findViewById(R.id.bottom_layout1).getVisibility());
        answer("/api/v2/user/close/carsrc", "{\"code\":0}");
        // Reading the list request here and again after the toggle expects the list to be
        // requested once more after the close succeeds.
        sent(LIST);
        tap(text(mine, "切换为忙碌状态"));
        // The close posts the id with closed=true, and the button then offers the other state.
        assertEquals("id=2&closed=true", form(sent("/api/v2/user/close/carsrc")));
        await(() -> !shown(mine, "切换为接单状态").isEmpty());
        sent(LIST);

        answer("/api/v2/user/delete/carsrc", "{\"code\":0}");
        tap(mine.findViewById(R.id.del_tv));
        // Delete asks for confirmation first; only the positive button posts the id, after which
        // the screen finishes and the list is requested again.
        tap(dialog(), BUTTON_POSITIVE);
        assertEquals("id=2", form(sent("/api/v2/user/delete/carsrc")));
        await(mine::isFinishing);
        sent(LIST);
    }
}
