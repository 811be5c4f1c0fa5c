/*
 * Hosts three tab fragments in one container and switches between them with show and hide through
 * selectTab, which also records currentTab and colors the tab labels. onCreate restores the saved
 * tab, then handleIntent applies the intent extras; the same handler runs again from onNewIntent.
 * A requested order list is held in orderTab until onResume passes it to TabOrder. The activity
 * also starts the application's location service and forwards both the located city and the
 * city-selection result to the home tab.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.baidu.LocationService;
import com.ralnelor.cheche.android.model.OpenArea;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：底部三个标签，首页（TabTopic）、订单（TabOrder）、我的（TabMy）。
 * 调用方传来的参数：int "tab" 打开订单标签并选中对应的订单列表（1 待付款，2 已付款，3 所有订单），
 * int "TAG" = 1 回到首页，String "action" = "order" 打开订单标签。
 * 启动模式为 singleTask，已存在时由 onNewIntent 处理新的参数。
 */
public class MainActivity extends FragmentActivity {

    private static final int TAB_TOPIC = 0;
    private static final int TAB_ORDER = 1;
    private static final int TAB_MY = 2;
    /**
     * These tags are also the lookup keys in findViews, so their order must match TAB_TOPIC,
     * TAB_ORDER and TAB_MY.
     */
    private static final String[] TAGS = {"topic", "order", "my"};

    private TabTopic tabTopic;
    private Fragment[] fragments;
    private TextView[] tvTabs;
    /**
     * -1 means no tab is shown yet, so the first selectTab call never takes the early return.
     */
    private int currentTab = -1;
    /**
     * 待选中的订单列表，订单标签的界面建好后（onResume）再选中，0 表示没有
     */
    private int orderTab = 0;

    private LocationService locationService;
    private LocationService.OnCityListener cityListener = new LocationService.OnCityListener() {
        @Override
        public void onReceiveCity(String city) {
            // 定位到的城市交给首页，首页在开通城市中找到它时作为默认城市
            tabTopic.setLocation(city);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();
        int tab = TAB_TOPIC;
        if (savedInstanceState != null) {
            // After the activity is recreated, the saved index is used; for example, a saved 2
            // reopens the 我的 tab.
            tab = savedInstanceState.getInt("currentTab", TAB_TOPIC);
        }
        selectTab(tab);
        // Intent extras are applied after the restored tab, so they override it.
        handleIntent(getIntent());

        //开始定位
        locationService = ((CheCheApplication) getApplication()).locationService;
        // Registered and started here, then unregistered and stopped in onDestroy.
        locationService.registerListener(cityListener);
        locationService.start();
    }

    private void findViews() {
        // 界面重建时沿用系统恢复的标签页
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the tab fragments itself. Reusing them by
        // tag avoids adding a second copy of each tab.
        tabTopic = (TabTopic) fm.findFragmentByTag(TAGS[TAB_TOPIC]);
        if (tabTopic == null) {
            tabTopic = new TabTopic();
        }
        Fragment tabOrder = fm.findFragmentByTag(TAGS[TAB_ORDER]);
        if (tabOrder == null) {
            tabOrder = new TabOrder();
        }
        Fragment tabMy = fm.findFragmentByTag(TAGS[TAB_MY]);
        if (tabMy == null) {
            tabMy = new TabMy();
        }
        fragments = new Fragment[]{tabTopic, tabOrder, tabMy};

        tvTabs = new TextView[]{
                (TextView) findViewById(R.id.tv_main_topic),
                (TextView) findViewById(R.id.tv_main_order),
                (TextView) findViewById(R.id.tv_main_my)};
        for (int i = 0; i < tvTabs.length; i++) {
            // Copied to a final local so each anonymous listener captures its own index.
            final int index = i;
            tvTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
    }

    /**
     * 切换标签：第一次打开时添加，之后显示/隐藏。
     * 各标签页按 setUserVisibleHint 判断自己是否可见（首页据此补取数据，我的据此刷新登录信息）。
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                fragments[i].setUserVisibleHint(true);
                if (fragments[i].isAdded()) {
                    ft.show(fragments[i]);
                } else {
                    ft.add(R.id.flayout_main_content, fragments[i], TAGS[i]);
                }
            } else if (fragments[i].isAdded()) {
                fragments[i].setUserVisibleHint(false);
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
        // Applies the transaction at once so isAdded() is correct on the next call. For example,
        // in onCreate, selectTab(0) followed by handleIntent's selectTab(1) must see the home tab
        // as added in order to hide it.
        fm.executePendingTransactions();
        currentTab = index;

        for (int i = 0; i < tvTabs.length; i++) {
            tvTabs[i].setTextColor(getResources().getColor(i == index ? R.color.green : R.color.text_light));
        }
    }

    private void handleIntent(Intent intent) {
        // A non-zero tab takes priority over action, which takes priority over TAG. For example,
        // tab=2 stores orderTab=2 and opens the order tab, and onResume then selects the paid
        // list.
        int tab = intent.getIntExtra("tab", 0);
        if (tab != 0) {
            orderTab = tab;
            selectTab(TAB_ORDER);
        } else if ("order".equals(intent.getStringExtra("action"))) {
            selectTab(TAB_ORDER);
        } else if (intent.getIntExtra("TAG", 0) == 1) {
            selectTab(TAB_TOPIC);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls return this newest one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 首页的城市选择（SelectCityActivity 返回 2，"area" 为选中的城市）在这里交给首页。
     * support Fragment 发出的请求码带有标签页的序号，所以只看返回码。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with any other code, or with no data, is ignored.
        if (resultCode == 2 && data != null) {
            tabTopic.doneSelectCity((OpenArea) data.getSerializableExtra("area"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // TabOrder.setBtnSelector is called statically, not through the fragment instance.
        // orderTab is reset to 0 so a later resume does not reselect the list.
        if (orderTab != 0) {
            TabOrder.setBtnSelector(orderTab);
            orderTab = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that recreation reopens the same tab instead of the home tab.
        outState.putInt("currentTab", currentTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and start made in onCreate.
        locationService.unregisterListener(cityListener);
        locationService.stop();
    }
}
