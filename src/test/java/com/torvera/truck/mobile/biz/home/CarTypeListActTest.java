/*
 * Tests the two-level car-type picker against a stored type tree. fillTable runs before each test
 * and writes TYPES, two roots whose subs each begin with an entry repeating the parent's own code.
 * open starts the picker with a type extra that selects a root: 1 lists the children of 01 and 2
 * lists those of 02, in both cases without the repeating entry. A child with real children fills
 * the second list, and a tap there finishes with that type. A child without children, or whose
 * only child repeats its code, is returned at once.
 */
package com.torvera.truck.mobile.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.CarType;
import com.torvera.truck.mobile.greendao.CarTypeDao;
import com.torvera.truck.mobile.net.base.Convert;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The car-type picker over the local tree: two levels under the root its type names. */
@RunWith(RobolectricTestRunner.class)
public class CarTypeListActTest {

    /**
     * Every node with subs starts them with an entry carrying its own code, as 0101 under 0101.
     * The tests expect the picker to hide that entry, so 0103, whose only sub is such an entry,
     * acts as childless; 0204 has no subs field at all.
     */
    static final String TYPES = "[{code:'01',name:'货运车',subs:[{code:'01',name:'全部货运车'},"
            + "{code:'0101',name:'自卸车',subs:[{code:'0101',name:'全部自卸车'},{code:'010101',name:'轻型自卸车'}]},"
            + "{code:'0103',name:'厢式货车',subs:[{code:'0103',name:'全部厢式货车'}]}]},"
            + "{code:'02',name:'工程车',subs:[{code:'02',name:'全部工程车'},"
            + "{code:'0201',name:'挖掘机',subs:[{code:'0201',name:'全部挖掘机'},{code:'020101',name:'小型挖掘机'}]},"
            + "{code:'0204',name:'压路机'}]}]";

    /**
     * Other test classes call this on a new instance to load the same tree before opening the
     * pickers or popups that read it.
     */
    @Before
    public void fillTable() {
        CarTypeDao dao = TruckApplication.getmDaoSession().getCarTypeDao();
        dao.deleteAll();
        dao.saveInTx(Convert.<List<CarType>>fromJson(TYPES, new TypeToken<List<CarType>>() {}.getType()));
    }

    /**
     * The extra must be on the intent before setup runs the lifecycle, which takes the activity to
     * resumed and visible.
     */
    static CarTypeListAct open(int type) {
        return Robolectric.buildActivity(CarTypeListAct.class,
                new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), CarTypeListAct.class)
                        .putExtra("type", type)).setup().visible().get();
    }

    /**
     * Idles first so the list is laid out, then joins the name_tv texts of its children with
     * commas; an empty list gives the empty string.
     */
    static String names(Activity act, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = act.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return String.join(",", names);
    }

    /**
     * Same idle, click, idle pattern as the area picker's tap, but on the list given by id.
     */
    static void tap(Activity act, int id, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) act.findViewById(id)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A picked type must finish the activity with RESULT_OK and carry the CarType parcelable under
     * type.
     */
    static CarType result(Activity act) {
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent().getParcelableExtra("type");
    }

    @Test
    public void aLevelOneTypeWithChildrenOpensLevelTwoWhoseTypeIsReturned() {
        CarTypeListAct act = open(1);
        assertEquals("自卸车,厢式货车", names(act, R.id.one_rv));
        tap(act, R.id.one_rv, 0);
        // Only the real child is listed, and the screen stays open until it is tapped.
        assertEquals("轻型自卸车", names(act, R.id.two_rv));
        assertTrue(!act.isFinishing());
        tap(act, R.id.two_rv, 0);
        assertEquals("010101", result(act).getCode());
    }

    @Test
    public void aLevelOneTypeWithoutChildrenIsReturnedAtOnce() {
        CarTypeListAct act = open(2);
        assertEquals("挖掘机,压路机", names(act, R.id.one_rv));
        // Position 1 is 压路机, which has no subs, so the tap returns it.
        tap(act, R.id.one_rv, 1);
        assertEquals("压路机", result(act).getName());
    }

    @Test
    public void aLevelOneTypeWhoseOnlyChildIsItsOwnEntryIsReturnedAtOnce() {
        CarTypeListAct act = open(1);
        tap(act, R.id.one_rv, 1);
        // The second list stays empty because 0103's only sub repeats its code, and the type
        // itself is returned.
        assertEquals("", names(act, R.id.two_rv));
        assertEquals("0103", result(act).getCode());
    }
}
