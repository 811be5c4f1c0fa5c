/*
 * Lets the user pick a city from a server-loaded list and returns it to the caller as a
 * Serializable "area" extra with result code 2. onCreate reads an optional companyId and a
 * "getLocation" area from the intent, binds views, then fetches either that company's areas or the
 * full area list with Volley. On a 200 response the areas are sorted by pinyin, a header with hot
 * cities and the located city is added, the adapter is built, and only then are listeners
 * attached. Typing filters by name or pinyin, the side bar jumps to a letter's first row, and
 * onDestroy cancels pending requests tagged "selectcity".
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.HotAreaAdapter;
import com.ralnelor.cheche.android.adapter.SortLvAdapter;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CharacterParser;
import com.ralnelor.cheche.android.util.CnToSpell;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.util.PinyinComparator;
import com.ralnelor.cheche.android.view.MyGridView;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.sortlistview.ClearEditText;
import com.ralnelor.cheche.android.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity {

    private ListView lvSort;
    private ProcessLoading processLoading;

    private SortLvAdapter adapterSort;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * 右侧字母索引栏
     */
    private SideBar sideBar;
    /**
     * Passed to SideBar through setTextView in findViews.
     */
    private TextView dialog;

    /**
     * 展示给用户的地址列表
     */
    private List<OpenArea> listOpenArea = new ArrayList<OpenArea>();

    /**
     * Cities shown in the header grid, taken from the loaded areas; when it stays empty,
     * initHeader adds no header.
     */
    private List<OpenArea> listHot = new ArrayList<OpenArea>();

    /**
     * When this is null or empty, the full area list is loaded instead of one company's areas.
     */
    private String companyId = "";
    /**
     * Stays null until initHeader inflates the header; checkET returns early while it is null.
     */
    private View headerView;

    /**
     * Area taken from the "getLocation" extra; when present, it is shown in the header and can be
     * picked directly.
     */
    private OpenArea mCity;

    private ClearEditText mClearEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sortlistview);

        companyId = this.getIntent().getStringExtra("companyId");

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // getSerializable gives null when the extra is missing, which leaves mCity null and
            // the location row hidden.
            mCity = (OpenArea) b.getSerializable("getLocation");
        }

        findViews();
        // Both branches fill listOpenArea asynchronously; until a 200 response arrives, the list
        // is empty and no adapter or listeners exist.
        if (companyId != null && !companyId.equals("")) {
            getAreasByCompanyId();
        } else {
            getAreasList();
        }
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_sortlv_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("城市选择");

        //设置返回按钮点击事件
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectCityActivity.this.finish();
            }
        });

        processLoading = new ProcessLoading(this, "获取地区...");

        lvSort = (ListView) findViewById(R.id.country_lvcountry);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);

        sideBar.setTextView(dialog);

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    private void setAdapter() {
        // The hint shows the full count; for example, 37 loaded areas give 搜索城市（共37个）.
        mClearEditText.setHint("搜索城市（共" + listOpenArea.size() + "个）");
        adapterSort = new SortLvAdapter(this, listOpenArea);
        lvSort.setAdapter(adapterSort);
    }

    /**
     * 设置各种监听
     */
    private void setListener() {
        //设置点击事件
        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The parent's adapter is used rather than adapterSort because, once a header is
            // added, the list wraps its adapter and positions count the header row.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                doSelectArea((OpenArea) parent.getAdapter().getItem(position));

            }
        });

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // With a header present, position 0 is the hot-city header, so "#" scrolls to the
                // very top.
                if (!s.equals("#")) {
                    //该字母首次出现的位置
                    for (int ii = 0; ii < adapterSort.getCount(); ii++) {
                        // Compares the uppercased first letter of the pinyin with the touched
                        // letter; for example, pinyin "beijing" matches "B".
                        if (((OpenArea) adapterSort.getItem(ii)).getPinyin().substring(0, 1).toUpperCase().equals(s)) {
                            // Searches the list the adapter shows (filtered while searching) and
                            // steps over the hot-city header row when there is one.
                            lvSort.setSelection(ii + lvSort.getHeaderViewsCount());
                            break;
                        }
                    }
                } else {
                    // 滚动到第一个
                    if (listOpenArea.size() > 0) {
                        lvSort.setSelection(0);
                    }
                }
            }
        });

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Filtering runs on every edit, before afterTextChanged decides whether the header
            // shows.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkET();
            }
        });
    }

    /**
     * 输入框为空时显示热门城市头部，否则以负的 paddingTop 隐藏
     */
    private void checkET() {
        // No hot cities were loaded, so there is no header to show or hide.
        if (this.headerView == null) {
            return;
        }
        if (this.mClearEditText.getText().toString().trim().equals("")) {
            headerView.setVisibility(View.VISIBLE);

            this.headerView.setPadding(0, 0, 0, 0);
        } else {
            headerView.setVisibility(View.GONE);

            // The header is pulled up by its own measured height; for example, a 300 px tall
            // header gets a top padding of -300.
            this.headerView.setPadding(0, -this.headerView.getHeight(), 0, 0);

        }
    }

    private void doSelectArea(OpenArea openArea) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("area", openArea);
        mIntent.putExtras(mBundle);
        // The caller receives result code 2 with the area under key "area"; finishing right away
        // hands control back to it.
        this.setResult(2, mIntent);
        finish();
    }

    /**
     * 地址列表
     */
    private void getAreasList() {
        //显示加载提示
        processLoading.show();

        String url = Constants.RootApiUrl + "areas/list";

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("versionMillis", "0");

        JsonObjectRequest qutesRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e("222222222", response.toString());

                        try {
                            // Only code 200 fills the list; any other code or a JSONException
                            // leaves it empty, and the loading dialog is dismissed either way.
                            if (response.getInt("code") == 200) {
                                JSONObject object = response.getJSONObject("data");
                                // This endpoint nests the list string under data.areaList, whereas
                                // the company endpoint puts it directly under data.
                                String data = object.getString("areaList");

                                List<OpenArea> listCach = JsonParser.parserOpenArea(data);
                                listOpenArea.addAll(listCach);

                                for (OpenArea openArea : listOpenArea) {
                                    // On this path, hot cities come from each area's popular flag;
                                    // the company path uses fixed ids instead.
                                    if (openArea.isPopularArea()) {
                                        listHot.add(openArea);
                                    }
                                }

                                // The list is sorted before the adapter is built, and initHeader
                                // runs before setAdapter so the header is added before the list
                                // gets its adapter. setListener runs last because its handlers use
                                // adapterSort.
                                Collections.sort(listOpenArea, pinyinComparator);
                                initHeader();
                                setAdapter();
                                setListener();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        processLoading.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        processLoading.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;

                // With an agent string set, only User-Agent is sent; otherwise Volley's default
                // headers are used.
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }

                return headers;
            }
        };

        // The tag lets onDestroy cancel this request if the screen closes first.
        qutesRequest.setTag("selectcity");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);

    }

    private void getAreasByCompanyId() {
        //显示加载提示
        processLoading.show();

        // companyId is placed in the path as it is, with no encoding.
        String url = Constants.RootApiUrl + "companies/" + companyId + "/areas";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        JsonObjectRequest qutesRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                String data = response.getString("data");

                                List<OpenArea> listCach = JsonParser.parserOpenArea(data);
                                listOpenArea.addAll(listCach);
                                for (int i = 0; i < listOpenArea.size(); i++) {
                                    // Company areas get their pinyin computed from the name here,
                                    // since sorting, the side bar and filtering all read
                                    // getPinyin.
                                    listOpenArea.get(i).setPinyin(CnToSpell.converterToSpell(listOpenArea.get(i).getName()));
                                    // On this path, hot cities are the areas whose id equals one
                                    // of five fixed values.
                                    if (listOpenArea.get(i).getId() == 110000
                                            || listOpenArea.get(i).getId() == 310000
                                            || listOpenArea.get(i).getId() == 440100
                                            || listOpenArea.get(i).getId() == 440300
                                            || listOpenArea.get(i).getId() == 500000
                                            ) {
                                        listHot.add(listOpenArea.get(i));
                                    }
                                }
                                Collections.sort(listOpenArea, pinyinComparator);
                                initHeader();
                                setAdapter();
                                setListener();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        processLoading.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        processLoading.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;

                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }

                return headers;
            }
        };

        qutesRequest.setTag("selectcity");
        AppRequestQueue.getInstance().getRequestQueue().add(qutesRequest);

    }

    private void initHeader() {
        // With no hot cities, no header is added, so list positions start at the first area.
        if (listHot == null || listHot.size() <= 0) {
            return;
        }

        headerView = getLayoutInflater().inflate(R.layout.header_selectarea, null);

        MyGridView gvArea = (MyGridView) headerView.findViewById(R.id.gv_header_selectarea);

        LinearLayout location = (LinearLayout)headerView.findViewById(R.id.ll_location);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_city);

        if(mCity != null && !mCity.equals("")){
            location.setVisibility(View.VISIBLE);
            tv.setText(mCity.getName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelectArea(mCity);
                }
            });
        }else{
            location.setVisibility(View.GONE);
        }

        gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
        HotAreaAdapter adapter = new HotAreaAdapter(getApplicationContext(), listHot);
        gvArea.setAdapter(adapter);
        gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Grid positions index listHot directly because the grid's adapter was built from
                // that same list.
                doSelectArea(listHot.get(position));
            }
        });

        // The header is wrapped so that checkET can hide headerView itself while the list keeps
        // the wrapper as its header row.
        LinearLayout footerParent = new LinearLayout(getApplicationContext());
        footerParent.addView(headerView);

        // Not selectable: a tap on the header row itself has no area to return.
        lvSort.addHeaderView(footerParent, null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //防止界面结束队列中的请求未完成，继续发起请求导致的崩溃
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("selectcity");
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // For an empty filter, the full list itself is passed on, so the sort below works in place
        // on listOpenArea; otherwise a new list of matches is built.
        List<OpenArea> filterDateList = new ArrayList<OpenArea>();

        if (TextUtils.isEmpty(filterStr)) {

            filterDateList = listOpenArea;

        } else {

            filterDateList.clear();

            for (OpenArea sortModel : listOpenArea) {
                String name = sortModel.getName();
                // An area matches if its name contains the text, or if its full or simple pinyin
                // starts with it, ignoring case. Company areas may lack the simple pinyin.
                if (name.contains(filterStr)
                        || sortModel.getPinyin().toLowerCase().startsWith(filterStr.toLowerCase())
                        || (sortModel.getSimplePinyin() != null && sortModel.getSimplePinyin().toLowerCase().startsWith(filterStr.toLowerCase()))) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter now shows only these rows, so side-bar jumps search the filtered list; for
        // example, typing "sh" leaves areas whose pinyin starts with sh or whose name contains
        // "sh".
        adapterSort.updateListView(filterDateList);
    }
}
