/*
 * Checks that the greenDAO car-type and area tables keep each row's nested subs list through save
 * and load. It also checks that deleting all rows and then saving a new list in one transaction
 * leaves only the new list.
 */
package com.torvera.truck.mobile.greendao;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.bean.CarType;
import com.torvera.truck.mobile.net.base.Convert;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car-type and area tables, filled as MainActivity fills them: all rows deleted, then the new list saved. */
@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {

    @Test
    public void carTypeTreeReadsBackWholeAndANewListReplacesIt() {
        // The DAO comes from the application's static session, which each Robolectric test gets
        // new.
        CarTypeDao dao = TruckApplication.getmDaoSession().getCarTypeDao();
        // Two top-level rows: the first has two subs, and its second sub has a sub of its own, so
        // two levels of nesting are read back.
        save(dao, "[{code:'01',name:'货运车',subs:[{code:'01',name:'全部货运车'},"
                + "{code:'0101',name:'自卸车',subs:[{code:'010101',name:'轻型自卸车'}]}]},{code:'02',name:'工程车'}]");
        List<CarType> back = dao.loadAll();
        assertEquals(2, back.size());
        CarType dump = back.get(0).getSubs().get(1);
        assertEquals("0101", dump.getCode());
        assertEquals("轻型自卸车", dump.getSubs().get(0).getName());
        // A row saved with no subs reads back as an empty list, not null.
        assertEquals(0, back.get(1).getSubs().size());

        save(dao, "[{code:'02',name:'工程车',subs:[{code:'0201',name:'挖掘机'}]}]");
        back = dao.loadAll();
        // Only the new row is left: deleteAll removed both earlier rows, including the one with
        // code '02' that appears again.
        assertEquals(1, back.size());
        assertEquals("挖掘机", back.get(0).getSubs().get(0).getName());
    }

    @Test
    public void areaListReadsBackWholeAndANewListReplacesIt() {
        AddrDao dao = TruckApplication.getmDaoSession().getAddrDao();
        save(dao, "[{code:'32',name:'江北省',subs:[{code:'32',name:'全省'},{code:'3201',name:'南川'}]}]");
        List<Addr> back = dao.loadAll();
        assertEquals(1, back.size());
        assertEquals("南川", back.get(0).getSubs().get(1).getName());

        save(dao, "[{code:'33',name:'江南省',subs:[{code:'3301',name:'东临'}]},{code:'34',name:'海东省'}]");
        back = dao.loadAll();
        assertEquals(2, back.size());
        // The test expects loadAll to return the rows in the order they were saved.
        assertEquals("3301", back.get(0).getSubs().get(0).getCode());
    }

    private static void save(CarTypeDao dao, String json) {
        List<CarType> list = Convert.fromJson(json, new TypeToken<List<CarType>>() {}.getType());
        // Deleting first is what makes the second save a replacement; without it, rows missing
        // from the new list would stay in the table.
        dao.deleteAll();
        dao.saveInTx(list);
    }

    private static void save(AddrDao dao, String json) {
        List<Addr> list = Convert.fromJson(json, new TypeToken<List<Addr>>() {}.getType());
        dao.deleteAll();
        dao.saveInTx(list);
    }
}
