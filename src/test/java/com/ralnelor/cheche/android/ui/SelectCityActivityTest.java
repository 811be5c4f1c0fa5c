package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.OpenArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 2: home's city button -> SelectCityActivity -> search and pick a city -> home follows it. */
@RunWith(AppTestRunner.class)
public class SelectCityActivityTest {

    @Test
    public void choosingCityChangesHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView cityName = (TextView) main.findViewById(R.id.tv_topic_cityname);
        final ListView offers = (ListView) main.findViewById(R.id.lv_topic_events);
        Wait.until("home offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() == 1);
        assertEquals("北京市专区", cityName.getText().toString());

        main.findViewById(R.id.tv_topic_citychoice).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), started.intent.getComponent().getClassName());

        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, started.intent).setup().get();
        final ListView cities = (ListView) select.findViewById(R.id.country_lvcountry);
        Wait.until("area list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);

        // 按简拼搜索，列表只剩杭州市（热门城市头部仍占第一行）
        ((EditText) select.findViewById(R.id.filter_edit)).setText("hz");
        assertEquals(1, cities.getHeaderViewsCount());
        assertEquals(cities.getHeaderViewsCount() + 1, cities.getAdapter().getCount());
        int position = cities.getHeaderViewsCount();
        assertEquals("杭州市", ((OpenArea) cities.getAdapter().getItem(position)).getName());
        cities.performItemClick(null, position, cities.getAdapter().getItemId(position));

        ShadowActivity selectShadow = shadowOf(select);
        assertEquals(2, selectShadow.getResultCode());
        Intent result = selectShadow.getResultIntent();
        shadowOf(main).receiveResult(started.intent, selectShadow.getResultCode(), result);

        // 首页换成杭州：城市、车牌简称，活动按新城市重新获取（杭州没有活动）
        Wait.until("home offers for the new city", () -> offers.getAdapter().getCount() == 0);
        assertEquals("杭州市专区", cityName.getText().toString());
        assertEquals("浙", ((TextView) main.findViewById(R.id.tv_topic_cityplateno)).getText().toString());
    }
}
