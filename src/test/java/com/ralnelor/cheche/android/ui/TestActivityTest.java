/*
 * Checks that the "所有地区" row on TestActivity copies the server's province, city and county tree
 * into the local "area.db". The test reads the same areas endpoint itself, collects each level's
 * ids into sorted sets, clicks the row, and compares those sets with what DbUtils finds in the
 * three tables. A second click, made after an extra province has been saved, checks that a sync
 * replaces the tables instead of adding to them.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.City;
import com.ralnelor.cheche.android.model.County;
import com.ralnelor.cheche.android.model.Provincial;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Job 23: the test screen's "所有地区" row syncs the server's area tree into the area db. */
@RunWith(AppTestRunner.class)
public class TestActivityTest {

    private static Set<Integer> ids(List<?> rows) {
        Set<Integer> ids = new TreeSet<Integer>();
        for (Object row : rows) {
            // Rows are mapped to ids by type, and anything that is neither Provincial nor City is
            // cast to County. The TreeSet drops duplicates, so the comparison is between sets of
            // distinct ids.
            ids.add(row instanceof Provincial ? ((Provincial) row).getId()
                    : row instanceof City ? ((City) row).getId() : ((County) row).getId());
        }
        return ids;
    }

    private static int count(DbUtils db, Class<?> table) {
        try {
            // Any exception from DbUtils is rethrown as an AssertionError, which lets this helper
            // be called from the wait condition without declaring exceptions.
            return db.findAll(Selector.from(table)).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void allAreasRowFillsAreaDb() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView list = (ListView) test.findViewById(R.id.lv_test);
        // The row sits five places after any list headers, and the same position is clicked later.
        assertEquals("所有地区", list.getAdapter().getItem(list.getHeaderViewsCount() + 5));

        // 服务器的地区树：省、市、区县的 id
        InputStream in = new URL(Constants.RootApiUrl + "areas/?versionMillis=0").openStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reading stops once read returns zero or less, and -1 marks the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // In the response, data.areaList holds provinces, each province's children are cities, and
        // each city's children are counties.
        JSONArray tree = new JSONObject(body.toString("UTF-8")).getJSONObject("data").getJSONArray("areaList");
        Set<Integer> provinces = new TreeSet<Integer>();
        Set<Integer> cities = new TreeSet<Integer>();
        Set<Integer> counties = new TreeSet<Integer>();
        for (int i = 0; i < tree.length(); i++) {
            provinces.add(tree.getJSONObject(i).getInt("id"));
            JSONArray c = tree.getJSONObject(i).getJSONArray("children");
            for (int j = 0; j < c.length(); j++) {
                cities.add(c.getJSONObject(j).getInt("id"));
                JSONArray d = c.getJSONObject(j).getJSONArray("children");
                for (int k = 0; k < d.length(); k++) {
                    counties.add(d.getJSONObject(k).getInt("id"));
                }
            }
        }

        // Opens the database file by the same name the row writes to.
        DbUtils db = DbUtils.create(test, "area.db");
        list.performItemClick(null, list.getHeaderViewsCount() + 5, 5);
        // The wait ends once the county table holds as many rows as the server sent, and then all
        // three id sets must match exactly.
        Wait.until("areas saved", () -> count(db, County.class) == counties.size());
        assertEquals(provinces, ids(db.findAll(Selector.from(Provincial.class))));
        assertEquals(cities, ids(db.findAll(Selector.from(City.class))));
        assertEquals(counties, ids(db.findAll(Selector.from(County.class))));

        // 再同步一次：先清空旧数据（包括服务器已没有的地区），再存入
        db.saveAll(JsonParser.parserProvincial("[{\"id\":990000,\"name\":\"旧省份\"}]"));
        list.performItemClick(null, list.getHeaderViewsCount() + 5, 5);
        Wait.until("areas synced again", () -> count(db, Provincial.class) == provinces.size());
        assertEquals(provinces, ids(db.findAll(Selector.from(Provincial.class))));
        assertEquals(cities.size(), count(db, City.class));
        assertEquals(counties.size(), count(db, County.class));
        // Closes only this test's own handle to the database.
        db.close();
    }
}
