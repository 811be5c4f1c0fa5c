/*
 * Tests the city flow from a fake last-known network location to a home screen that follows the
 * chosen city. The location manager and the geocoder are primed so that home first lands on
 * Guangzhou with no offers. The city button then opens SelectCityActivity for a result; a search
 * by initials narrows the list to Beijing and a click picks it. The result is passed back to home
 * with receiveResult, and home must switch its city, plate prefix and offers.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.android.model.OpenArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * Job 2: home starts on the located city; home's city button -> SelectCityActivity -> search and
 * pick a city -> home follows it.
 */
@RunWith(AppTestRunner.class)
public class SelectCityActivityTest {

    @Test
    public void choosingCityChangesHome() {
        // 手机有一个在广州的最近定位
        CheCheApplication app = (CheCheApplication) RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        // The provider is enabled and given a fix at 23.13, 113.26, so a last-known network
        // position exists.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address guangzhou = new Address(Locale.CHINA);
        guangzhou.setLocality("广州市");
        // The geocoder is a private field of the app's location service, read by reflection so its
        // shadow returns the Guangzhou address.
        Geocoder geocoder = ReflectionHelpers.getField(app.locationService, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(guangzhou));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView cityName = (TextView) main.findViewById(R.id.tv_topic_cityname);
        final ListView offers = (ListView) main.findViewById(R.id.lv_topic_events);
        // 首页换成定位的城市，活动也是该城市的（广州没有活动，北京的不留下）
        Wait.until("home on the located city with its offers", () -> cityName.getText().toString().equals("广州市专区")
                && offers.getAdapter() != null && offers.getAdapter().getCount() == 0);
        // A further second of main-looper time lets a late offer list arrive, so the empty count
        // below is not a passing moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, offers.getAdapter().getCount());
        assertEquals("粤", ((TextView) main.findViewById(R.id.tv_topic_cityplateno)).getText().toString());

        main.findViewById(R.id.tv_topic_citychoice).performClick();
        // Home starts the picker for a result; the same intent is reused to build the picker and
        // to match the result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), started.intent.getComponent().getClassName());

        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, started.intent).setup().get();
        final ListView cities = (ListView) select.findViewById(R.id.country_lvcountry);
        Wait.until("area list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);

        // 按简拼搜索，列表只剩北京市（热门城市头部仍占第一行）
        ((EditText) select.findViewById(R.id.filter_edit)).setText("bj");
        // The filter is checked right after setText with no wait, so it must apply at once.
        assertEquals(1, cities.getHeaderViewsCount());
        assertEquals(cities.getHeaderViewsCount() + 1, cities.getAdapter().getCount());
        // The first data row follows the single header, at position 1.
        int position = cities.getHeaderViewsCount();
        assertEquals("北京市", ((OpenArea) cities.getAdapter().getItem(position)).getName());
        cities.performItemClick(null, position, cities.getAdapter().getItemId(position));

        ShadowActivity selectShadow = shadowOf(select);
        // The picker ends with result code 2.
        assertEquals(2, selectShadow.getResultCode());
        Intent result = selectShadow.getResultIntent();
        // The picker was built apart from home, so its result is handed to home here.
        shadowOf(main).receiveResult(started.intent, selectShadow.getResultCode(), result);

        // 首页换成北京：城市、车牌简称，活动按新城市重新获取
        Wait.until("home offers for the new city", () -> offers.getAdapter().getCount() == 1);
        assertEquals("北京市专区", cityName.getText().toString());
        assertEquals("京", ((TextView) main.findViewById(R.id.tv_topic_cityplateno)).getText().toString());
    }
}
