/*
 * Tests the service-area picker against a locally stored area table. fillTable writes one province
 * whose subs are a whole-province entry followed by seven cities. The tests build the activity and
 * tap rows of its second list, then read the title, the toasts and the result intent. The first
 * test checks that confirming with nothing picked is refused, that a sixth pick is refused, and
 * that the five kept picks come back as the first five cities. The second checks the picker over
 * an empty table.
 */
package com.torvera.truck.mobile.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.greendao.AddrDao;
import com.torvera.truck.mobile.net.base.Convert;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The service-area picker over the local areas: up to five, at least one. */
@RunWith(RobolectricTestRunner.class)
public class AddrActTest {

    /**
     * Codes come out as 880000 for the province and its whole-province entry, and 880100 to 880700
     * for the cities: for i = 0 the appended code is 880 + 1 + 00 = 880100. deleteAll first makes
     * every call start from the same table.
     */
    static void fillTable() {
        StringBuilder subs = new StringBuilder("{code:'880000',name:'全省'}");
        String[] names = {"澜州市", "青岚市", "白溪市", "石湾市", "东陵市", "云塘市", "南浦市"};
        for (int i = 0; i < names.length; i++) {
            subs.append(",{code:'880").append(i + 1).append("00',name:'").append(names[i]).append("'}");
        }
        AddrDao dao = TruckApplication.getmDaoSession().getAddrDao();
        dao.deleteAll();
        dao.saveInTx(Convert.<List<Addr>>fromJson("[{code:'880000',name:'江北省',subs:[" + subs + "]}]",
                new TypeToken<List<Addr>>() {}.getType()));
    }

    /**
     * position indexes laid-out children, not adapter positions. The first idle lets the list lay
     * out before the click, and the second runs the click's posted work before the caller asserts.
     */
    static void tap(Activity act, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) act.findViewById(R.id.recycler2_view)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noneIsRefusedAndASixthIsRefused() {
        fillTable();
        AddrAct act = Robolectric.buildActivity(AddrAct.class).setup().visible().get();
        assertEquals("江北省(最多可选择5个)", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        // Confirming with no pick shows a toast and keeps the screen open.
        act.getRightTv().performClick();
        assertEquals("请选择服务区域", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        // Six taps on six different rows: the sixth is refused with a toast, so five picks remain.
        for (int i = 0; i < 6; i++) {
            tap(act, i);
        }
        assertEquals("最多可选择5个", ShadowToast.getTextOfLatestToast());
        act.getRightTv().performClick();
        List<String> picked = new ArrayList<>();
        // The result intent carries the picks as Addr parcelables under addrList, in the order
        // shown.
        for (Addr addr : shadowOf(act).getResultIntent().<Addr>getParcelableArrayListExtra("addrList")) {
            picked.add(addr.getName());
        }
        assertEquals("[澜州市, 青岚市, 白溪市, 石湾市, 东陵市]", picked.toString());
    }

    @Test
    public void anEmptyTableBeforeTheAreasLoadGivesAnEmptyPicker() {
        // With no rows the title has no province name before the limit text, and the list has no
        // items.
        TruckApplication.getmDaoSession().getAddrDao().deleteAll();
        AddrAct act = Robolectric.buildActivity(AddrAct.class).setup().visible().get();
        assertEquals("(最多可选择5个)", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(0, ((RecyclerView) act.findViewById(R.id.recycler2_view)).getAdapter().getItemCount());
    }
}
