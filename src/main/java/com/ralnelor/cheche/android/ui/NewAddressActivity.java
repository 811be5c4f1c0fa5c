/*
 * Screen for adding or editing a delivery address, built from three cascading spinners (province,
 * city, county) backed by a bundled SQLite area database, and submitted to the server as JSON
 * through Volley. onCreate first copies the area database out of the raw resources when it is
 * missing, then opens it, fills the province spinner and wires listeners. Choosing a province
 * queries its cities, and choosing a city queries its counties, so the lists fill in that order.
 * When an address is passed in for editing, the spinners are preselected by matching names, and a
 * successful save flags the address list for reload.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.CityAdapter;
import com.ralnelor.cheche.android.adapter.CountyAdapter;
import com.ralnelor.cheche.android.adapter.ProvinceAdapter;
import com.ralnelor.cheche.android.model.Address;
import com.ralnelor.cheche.android.model.City;
import com.ralnelor.cheche.android.model.County;
import com.ralnelor.cheche.android.model.Provincial;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the three area lists and the edit state in fields shared by the spinner listeners and
 * addAddress, so the lists must reflect the current selections when the save button is pressed.
 */
public class NewAddressActivity extends Activity{

    private ImageView imgSecondDropDown;
    private ImageView imgDropDown;
    private Spinner spProvince;
    private Spinner spCity;
    private Spinner spCounty;
    private EditText etPhone;
    private EditText etName;
    private EditText etStreet;
    private TextView tvTitle;
    private TextView tvHint;
    /**
     * Backing list of the province adapter; it is filled in place so the adapter keeps seeing the
     * same list object.
     */
    private List<Provincial> listProvince = new ArrayList<>();
    private ProvinceAdapter adapterProvince;
    private List<City> listCity = new ArrayList<City>();
    private List<County> listCounty = new ArrayList<County>();
    private Context context;
    /**
     * Uses the app-wide Volley queue from the singleton rather than creating a queue per screen.
     */
    private RequestQueue mQueue = AppRequestQueue.getInstance().getRequestQueue();
    private Button btnAdd;
    private Address editAddress;
    /**
     * Set only by setAddressView; the city and county listeners use it to decide whether to
     * preselect values from editAddress.
     */
    private boolean isEditable = false;
    private DbUtils dbPLace;
    /**
     * Static, so the last selected province index is shared across every instance of this
     * activity.
     */
    private static int provincePosition = 0;
    private ProcessLoading processLoading;

    /**
     * The order of calls matters: getArea must place area.db on disk before findView opens it,
     * setAdapter needs the spinners found, and setAddressView needs the province list already
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newaddress);
        getArea();
        findView();
        setAdapter();
        setListener();
        editAddress = (Address)getIntent().getSerializableExtra("editaddress");
        if(editAddress != null){
            setAddressView();
        }
    }

    /**
     * Besides binding views, this creates the loading dialog and opens the area database, which
     * later queries depend on.
     */
    private void findView(){
        processLoading = new ProcessLoading(this, "请求地区...");
        dbPLace = DbUtils.create(this, "area.db");
        View titleLayout = findViewById(R.id.include_newaddress_title);
        tvTitle = (TextView)titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("新增派送地址");
        ImageView imgBack = (ImageView)titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAdd = (Button)findViewById(R.id.btn_newaddress_add);
        etPhone = (EditText)findViewById(R.id.et_newaddress_telephone);
        etName = (EditText)findViewById(R.id.et_newaddress_name);
        etStreet = (EditText)findViewById(R.id.et_newaddress_area);
        tvHint = (TextView)findViewById(R.id.tv_newaddress_hint);
        imgDropDown = (ImageView)findViewById(R.id.img_newaddress_dropdown);
        imgSecondDropDown = (ImageView)findViewById(R.id.img_newaddress_seconddropdown);
        spCity = (Spinner)findViewById(R.id.spin_city);
        spCounty = (Spinner)findViewById(R.id.spin_county);
        spProvince = (Spinner)findViewById(R.id.spin_province);
    }

    /**
     * Preselects the province whose name matches the address; if provinceName is null, the address
     * keeps its top level in cityName, so cityName is matched instead. The loop does not break, so
     * the last matching index is the one that stays selected.
     */
    private void setAddressView(){
        isEditable = true;
        tvTitle.setText("修改地址");
        etPhone.setText(editAddress.getMobile());
        etName.setText(editAddress.getName());
        etStreet.setText(editAddress.getStreet());
        for(int i = 0; i<listProvince.size(); i++){
            if(listProvince.get(i).getName().equals(editAddress.getProvinceName() == null ? editAddress.getCityName() : editAddress.getProvinceName())){
                spProvince.setSelection(i);
            }
        }
    }

    /**
     * Loads every stored province; a database failure is only logged and leaves the spinner empty.
     * When at least 30 provinces load, index 29 is selected as the default, which an edited
     * address later overrides.
     */
    private void setAdapter(){
        try{
            List<Provincial> list = dbPLace.findAll(Selector.from(Provincial.class));
            listProvince.addAll(list);
        }catch (Exception e) {
            e.printStackTrace();
        }
        adapterProvince = new ProvinceAdapter(getApplicationContext(), listProvince);
        spProvince.setAdapter(adapterProvince);
        if (listProvince.size() > 29) {
            spProvince.setSelection(29);
        }
    }

    /**
     * Save validation checks the name first, then the phone, then the street, and shows only the
     * first failing message. Spaces are removed before the emptiness checks, so a name of only
     * spaces counts as empty. The phone emptiness check uses the raw text without stripping
     * spaces.
     */
    private void setListener(){
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!etName.getText().toString().replaceAll(" ", "").equals("") && CheckoutUtils.validateName(etName.getText().toString())) {
                    if (!etPhone.getText().toString().equals("") && CheckoutUtils.isMobile(etPhone.getText().toString())) {
                        if (!etStreet.getText().toString().replaceAll(" ", "").equals("")) {
                            addAddress();
                        } else {
                            Toast.makeText(getApplicationContext(), "详细地址不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(etPhone.getText().toString().equals("")){
                            Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                        }else if(!CheckoutUtils.isMobile(etPhone.getText().toString())){
                            Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if(etName.getText().toString().replaceAll(" ", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "联系人不能为空", Toast.LENGTH_SHORT).show();
                    }else if(!CheckoutUtils.validateName(etName.getText().toString())){
                        Toast.makeText(getApplicationContext(), "请输入正确的联系人姓名", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Records the index in the shared static field.
                provincePosition = position;
                // Both child lists are cleared so counties from the previous province cannot
                // survive into a new city list. A fresh CityAdapter is then built over the
                // refilled list.
                listCity.clear();
                listCounty.clear();
                searchCity(listProvince.get(position).getId());
                spCity.setAdapter(new CityAdapter(getApplicationContext(), listCity));
                // In edit mode the city is matched against cityName, or against districtName when
                // provinceName is null, because those addresses store their fields one level
                // higher.
                if (isEditable) {
                    //设置市对应的行政区
                    for (int j = 0; j < listCity.size(); j++) {
                        if (listCity.get(j).getName().equals(editAddress.getProvinceName() == null ? editAddress.getDistrictName() : editAddress.getCityName())) {
                            spCity.setSelection(j);
                        }
                    }
                }
                // Four province names show the city spinner but hide the county spinner, three
                // names hide both, and every other name shows both. Only visibility changes here,
                // and the lists are still filled.
                String provinceName = listProvince.get(position).getName();
                if("北京市".equals(provinceName)||"上海市".equals(provinceName)||"天津市".equals(provinceName)||"重庆市".equals(provinceName)){
                    spCity.setVisibility(View.VISIBLE);
                    imgSecondDropDown.setVisibility(View.VISIBLE);
                    spCounty.setVisibility(View.INVISIBLE);
                    imgDropDown.setVisibility(View.INVISIBLE);
                }else if("澳门特别行政区".equals(provinceName)||"香港特别行政区".equals(provinceName)||"台湾省".equals(provinceName)){
                    spCounty.setVisibility(View.INVISIBLE);
                    imgDropDown.setVisibility(View.INVISIBLE);
                    spCity.setVisibility(View.INVISIBLE);
                    imgSecondDropDown.setVisibility(View.INVISIBLE);
                }else{
                    spCounty.setVisibility(View.VISIBLE);
                    imgDropDown.setVisibility(View.VISIBLE);
                    spCity.setVisibility(View.VISIBLE);
                    imgSecondDropDown.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            //根据市Id查询县
                listCounty.clear();
                // Rebuilds the county adapter for the chosen city. Preselection in edit mode runs
                // only when the address has a provinceName, since otherwise districtName holds the
                // city level. It stops at the first name match.
                searchCounty(listCity.get(position).getId());
                spCounty.setAdapter(new CountyAdapter(getApplicationContext(), listCounty));
                //设置县的默认选项
                if (isEditable && editAddress.getProvinceName() != null) {
                    for (int k = 0; k < listCounty.size(); k++) {
                        if (listCounty.get(k).getName().equals(editAddress.getDistrictName())) {
                            spCounty.setSelection(k);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Builds the request body from the current spinner positions and the text fields with spaces
     * removed. The id is sent only when editing an existing address. City and district fields are
     * added only when their lists hold data, so a province without cities sends just province and
     * street.
     */
    private void addAddress(){
        Uri.Builder builderUri = Uri.parse(Constants.RootApiUrl + "users/addressAddOrUpdates").buildUpon();
        JSONObject jsonBody = new JSONObject();
        try {
            if (editAddress != null) {
                jsonBody.put("id", editAddress.getId());
            }
            jsonBody.put("name", etName.getText().toString().replaceAll(" ", ""));
            jsonBody.put("mobile", etPhone.getText().toString().replaceAll(" ", ""));
            jsonBody.put("provinceName", listProvince.get(spProvince.getSelectedItemPosition()).getName());
            jsonBody.put("province", listProvince.get(spProvince.getSelectedItemPosition()).getId());
            //如果城区的数据不为空添加
            if (listCity != null && listCity.size() > 0) {
                jsonBody.put("cityName", listCity.get(spCity.getSelectedItemPosition()).getName());
                jsonBody.put("city", listCity.get(spCity.getSelectedItemPosition()).getId());
            }
            //如果行政区县的数据不为空添加
            if (listCounty != null && listCounty.size() > 0) {
                jsonBody.put("districtName", listCounty.get(spCounty.getSelectedItemPosition()).getName());
                jsonBody.put("district", listCounty.get(spCounty.getSelectedItemPosition()).getId());
            }
            jsonBody.put("street", etStreet.getText().toString().replaceAll(" ", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a response with code 200, it marks MyAddressActivity for reload and closes the
        // screen. Any other code, a JSON error or a network error leaves the screen open and shows
        // no message.
        JsonObjectRequest loginTokenRequest = new JsonObjectRequest(Request.Method.POST, builderUri.toString(), jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {
                                MyAddressActivity.isNeedReload = true;
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            //重写getHeaders() 设置头信息
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // When Constants.Agent is non-empty, the default Volley headers are replaced by a
                // map holding only the custom User-Agent; otherwise the defaults are used.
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
        // The tag lets requests from this screen be cancelled as a group with
        // RequestQueue.cancelAll.
        loginTokenRequest.setTag("myaddress");
        // Add the request to the RequestQueue.
        mQueue.add(loginTokenRequest);
    }

    /**
     * Cities are found by id range: every id strictly greater than the province id and less than
     * it plus 10000. For province id 100000, that covers 100001 through 109999. Results are
     * appended to listCity, so callers clear it first, and errors are only logged.
     */
    private void searchCity(int provinId){
        try{
           List<City> list = dbPLace.findAll(Selector.from(City.class).where(WhereBuilder.b("id", ">", provinId).and("id", " < ", provinId + 10000)));
            if (list != null) {
                listCity.addAll(list);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counties use a narrower range, from the city id plus 1 up to the city id plus 99. For city
     * id 100100, that covers 100101 through 100199, ordered by id. Results are appended to
     * listCounty.
     */
    private void searchCounty(int cityId){
        try{
            List<County> list = dbPLace.findAll(Selector.from(County.class).where(WhereBuilder.b("id", ">", cityId).and("id", " < ", cityId + 100)).orderBy("id"));
            if (list != null) {
                listCounty.addAll(list);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests area data newer than the given version and shows the loading dialog while it waits.
     */
    private void getAreasAlias(String version){
        processLoading.show();
        Uri.Builder builderUri = Uri.parse(Constants.RootApiUrl + "areas/").buildUpon();
        builderUri.appendQueryParameter("versionMillis", version);
        JsonObjectRequest loginTokenRequest = new JsonObjectRequest(Request.Method.GET, builderUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // A literal "[]" area list means nothing new. The stored provinces are
                            // then appended to listProvince and the adapter is notified.
                            if (code == 200) {
                                //如果服务器有新数据，就要重新保存
                                String jsonString = response.getJSONObject("data").getString("areaList");
                                //返回的数据为空
                                if(jsonString.equals("[]")){
                                    try{
                                        List<Provincial> list = dbPLace.findAll(Selector.from(Provincial.class));
                                            listProvince.addAll(list);
                                        adapterProvince.notifyDataSetChanged();
                                    }catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                //删除原有数据
                                if(dbPLace.tableIsExist(Provincial.class)) {
                                    dbPLace.deleteAll(Provincial.class);
                                }
                                if(dbPLace.tableIsExist(City.class)) {
                                    dbPLace.deleteAll(City.class);
                                }
                                if(dbPLace.tableIsExist(County.class)) {
                                    dbPLace.deleteAll(County.class);
                                }
                                //将新数据保存
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("areaList");
                                //Save Provincial
                                List<Provincial> listOne = JsonParser.parserProvincial(jsonArray.toString());
                                // The in-memory province list is replaced only after the provinces
                                // save.
                                try{
                                    dbPLace.saveAll(listOne);
                                    listProvince.clear();
                                    listProvince.addAll(listOne);
                                }catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //Save City
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray jsonArrayChild           = jsonArray.getJSONObject(i).getJSONArray("children");
                                    try {
                                        dbPLace.saveAll(JsonParser.parserCity(jsonArrayChild.toString()));
                                    }catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    //Save if exist County
                                    for (int j = 0; j < jsonArrayChild.length(); j++) {
                                        try {
                                            dbPLace.saveAll(JsonParser.parserCounty(jsonArrayChild.getJSONObject(j).getJSONArray("children").toString()));
                                        }catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        processLoading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processLoading.dismiss();
            }
        }) {
            //重写getHeaders() 设置头信息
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
        loginTokenRequest.setTag("areasAlias");
        // Add the request to the RequestQueue.
        mQueue.add(loginTokenRequest);
    }

    /**
     * Tests for the database by trying to open it; an SQLiteException means it is absent and
     * leaves dbExist false. In that case the bundled R.raw.area resource is copied byte for byte
     * into the database path in 8192-byte chunks. An existing file is never overwritten, so later
     * updates come only through getAreasAlias.
     */
    public void getArea(){
        String DATABASE_PATH = getDatabasePath("area.db").getParent() + "/";
        String DATABASE_NAME = "area.db";
        boolean dbExist = false;
        // 数据库是否存在
        String databaseFilename = DATABASE_PATH + DATABASE_NAME;
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(databaseFilename, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (checkDB != null) {
                dbExist = true;
                checkDB.close();
            }
        } catch (SQLiteException e) {
        }

        if (!dbExist) {
            // 创建目录
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so this relies on its parent
                // already existing.
                dir.mkdir();
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(databaseFilename);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            // 得到资源

            InputStream is = this.getApplicationContext().getResources()
                    .openRawResource(R.raw.area);
            // 写入到空的数据库文件
            byte[] buffer = new byte[8192];
            int count = 0;
            try {
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                    os.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies the same raw resource into the app's files directory, not the database directory, and
     * only when no file exists there yet. Any exception is swallowed silently.
     */
    public void copyDatabaseFromSdCard() {
        try{
            String databaseFilename = this.getApplicationContext().getFileStreamPath("area.db").getPath();
            if(!new File(databaseFilename).exists()){
                InputStream databaseInput = this.getApplicationContext().getResources().openRawResource(R.raw.area);
                FileOutputStream databaseOutput = new FileOutputStream(databaseFilename);
                byte[] buffer = new byte[8192];
                int readnum = 0;
                while ((readnum = databaseInput.read(buffer)) > 0) {
                    databaseOutput.write(buffer, 0, readnum);
                }
                databaseOutput.close();
                databaseInput.close();
            }else {
                return;
            }

        }catch(Exception e){
        }
    }

    /**
     * On ACTION_DOWN, this hides the soft keyboard when the touch falls outside the focused
     * EditText, then uses the normal dispatch. Other actions go to the window first and fall back
     * to onTouchEvent when no view consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//强制隐藏
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with the view's bounds in window coordinates. The checks are
     * strict, so a touch exactly on an edge counts as outside and hides the keyboard. For a view
     * at left 10 with width 100, x values 11 through 109 keep the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Starts Umeng page tracking for this screen. It pairs with the onPageEnd call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("newaddress");
        MobclickAgent.onResume(this);
    }

    /**
     * Besides ending page tracking, this records a "newaddress" event on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("newaddress");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "newaddress");
    }

    /**
     * Closes the area database opened in findView, once the activity no longer needs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbPLace.close();
    }
}
