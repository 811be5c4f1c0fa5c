/*
 * Shows the user's saved addresses in a paged list backed by a remote API, with swipe-to-delete,
 * and lets the user set a default address, edit one, delete one or add a new one. getAddress
 * fetches pages of ten rows into listAddress, which AdressAdapter renders, and page and total
 * decide whether onLoadMore asks for another page. Deleting and setting a default both reset page
 * to 0, clear the list and fetch again from the first page, instead of changing the list in place.
 * The static isNeedReload flag lets other code ask for the same full reload on the next onResume.
 * On creation the activity also copies a bundled area database out of the raw resources whenever
 * it cannot open that file.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Address;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.PullToRefreshSwipeMenuListView;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenu;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuCreator;
import com.ralnelor.cheche.android.view.swipemenulistview.SwipeMenuItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own load-more listener, so the list view calls onRefresh and onLoadMore on
 * it.
 */
public class MyAddressActivity extends Activity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private PullToRefreshSwipeMenuListView mListView;
    private AdressAdapter mAdapter;
    /**
     * Shared by the adapter and every network callback, it holds all loaded pages in the order
     * they arrived, which is why each reload clears it before asking for page 0 again.
     */
    private List<Address> listAddress=new ArrayList<>();
    private LinearLayout layoutNone;
    private RelativeLayout rlayoutAdd;
    private Button btnAdd;
    private Handler mHandler;
    /**
     * Set in getAddress and cleared in both of its callbacks, it stops onLoadMore from sending a
     * second page request while one is still pending.
     */
    private boolean isLoading=false;
    /**
     * Zero-based index of the next page to request, sent as the "page" query value; it only
     * advances when a response brings at least one row.
     */
    private int page=0;
    /**
     * The totalElements value from the last successful response; onLoadMore compares page*10
     * against it.
     */
    private int total=0;
    /**
     * Blocks repeated taps while a set-default request is pending; both callbacks of that request
     * clear it.
     */
    private boolean isSettingDefault=false;
    /**
     * Public and static so that other code can set it; onResume reads it and resets it.
     */
    public static boolean isNeedReload =false;
    private TextView tvNone;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaddress);
        findViews();
        setListener();
        getArea();
        getAddress();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("myaddress");
        // The flag is cleared before reloading, so one request causes one reload. Starting again
        // from page 0 on an empty list keeps pages from being appended twice.
        if(MyAddressActivity.isNeedReload){
            MyAddressActivity.isNeedReload=false;
            page=0;
            listAddress.clear();
            getAddress();
        }
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_myaddress_title);
        TextView tv_title=(TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tv_title.setText("我的地址");
        ImageView imgBack=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutNone=(LinearLayout) findViewById(R.id.llayout_sendaddress_showmessage);
        rlayoutAdd=(RelativeLayout) findViewById(R.id.rlayout_sendaddress_add);
        btnAdd=(Button) findViewById(R.id.btn_sendaddress_add);
        tvNone=(TextView)findViewById(R.id.tv_myaddress_none);
        tvNone.setTypeface(Constants.iconfont);
        mListView=(PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sendaddress_address);
        mAdapter=new AdressAdapter();
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off here, so the list only loads more rows at its bottom.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        // Gives every row a single swipe item at index 0, which onMenuItemClick treats as delete;
        // its 90 dp width goes through dp2px.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 37)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

    }

    /**
     * Requests one page of ten rows. On code 200 it appends data.content to the list and advances
     * page. Example: with 23 addresses, pages 0, 1 and 2 return 10, 10 and 3 rows. After that page
     * is 3, 3*10 = 30 is not below 23, and onLoadMore stops asking.
     */
    private void getAddress(){
        isLoading=true;
        Uri.Builder builder= Uri.parse(Constants.RootApiUrl + "users/address").buildUpon();
        builder.appendQueryParameter("page",page+"");
        builder.appendQueryParameter("size","10");
        JsonObjectRequest activityRequest=new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    if(response.getInt("code")==200){
                        List<Address> listCash= JsonParser.parserAddress(response.getJSONObject("data").getJSONArray("content").toString());
                        // A null or empty page leaves page unchanged, so the next load-more asks
                        // for the same page again.
                        if(listCash!=null&&listCash.size()>0){
                            listAddress.addAll(listCash);
                            page++;
                        }
                        // The list is only made visible once it has rows; otherwise the
                        // empty-state layout is shown.
                        if(listAddress.size()>0){
                            mListView.setVisibility(View.VISIBLE);
                            layoutNone.setVisibility(View.GONE);
                        }else{
                            layoutNone.setVisibility(View.VISIBLE);
                        }
                        // Read after the rows are appended. If "data" or "totalElements" is
                        // missing, the JSONException skips the adapter refresh, but the flags
                        // below are still reset.
                        total=response.getJSONObject("data").getInt("totalElements");
                        mAdapter.notifyDataSetChanged();
                    }
                }catch (JSONException e){e.printStackTrace();}

                // Runs whether or not the code was 200 and whether or not parsing failed, so every
                // response clears the loading flag and the footer.
                isLoading=false;
                mListView.stopLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading=false;
                mListView.stopLoadMore();
            }
        }){
            // When Constants.Agent is not empty, the request carries only a User-Agent header in a
            // new map; otherwise it keeps Volley's default headers.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if(!Constants.Agent.equals("")){
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent",Constants.Agent);
                }else{
                    headers=super.getHeaders();
                }
                return headers;
            }
        };
        // The tag lets onDestroy cancel every pending request from this screen in a single
        // cancelAll call.
        activityRequest.setTag("myaddress");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    /**
     * Sends a DELETE with a JSON body built by string concatenation, with the id unquoted: an id
     * of "42" gives {"id":42}. On code 200 it reloads the whole list from page 0 instead of
     * removing the row in place.
     */
    private void deleteAddress(String id, final int position){
        RequestParams params = new RequestParams();
        params.setContentType("application/json");
        String param="{\"id\":"+id+"}";
        try{
            params.setBodyEntity(new StringEntity(param,"UTF-8"));
        }catch (UnsupportedEncodingException e){e.printStackTrace();}
        if(!Constants.Agent.equals("")){
            params.setHeader("User-Agent", Constants.Agent);
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.DELETE,
                Constants.RootApiUrl + "users/address",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try{
                            // Any exception here, including a missing "code", is caught and
                            // printed, and the list stays as it was.
                            JSONObject object=new JSONObject(responseInfo.result);
                            if(object.getInt("code")==200){
                                page=0;
                                listAddress.clear();
                                getAddress();
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }


                });
    }

    /**
     * Posts the full address to the add-or-update endpoint with its id and defaultAddress set to
     * true. The city pair and the district pair are each sent, name and code together, only when
     * the name is not empty. On success the list reloads from page 0, so every row's default mark
     * shows the server's state.
     */
    private void setDefaultAddress(Address editAddress){
        // A tap while a set-default request is pending is ignored without any message.
        if(!isSettingDefault){
            isSettingDefault=true;
            Uri.Builder builder= Uri.parse(Constants.RootApiUrl + "users/addressAddOrUpdates").buildUpon();
            JSONObject jsonObject=new JSONObject();
            try{
                jsonObject.put("id",editAddress.getId());
                jsonObject.put("name",editAddress.getName());
                jsonObject.put("mobile",editAddress.getMobile());
                jsonObject.put("provinceName",editAddress.getProvinceName());
                jsonObject.put("province",editAddress.getProvince());
                jsonObject.put("defaultAddress",true);
                if(!(editAddress.getCityName()==null||editAddress.getCityName().equals(""))){
                    jsonObject.put("cityName",editAddress.getCityName());
                    jsonObject.put("city",editAddress.getCity());
                }
                if(!(editAddress.getDistrictName()==null||editAddress.getDistrictName().equals(""))){
                    jsonObject.put("districtName",editAddress.getDistrictName());
                    jsonObject.put("district",editAddress.getDistrict());
                }
                jsonObject.put("street",editAddress.getStreet());
            }catch (JSONException e){e.printStackTrace();}
            JsonObjectRequest activityRequest=new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        if(response.getInt("code")==200){
                            // Cleared because this code already performs the reload, so onResume
                            // will not fetch again.
                            MyAddressActivity.isNeedReload=false;
                            page=0;
                            listAddress.clear();
                            getAddress();
                        }
                    }catch (JSONException e){e.printStackTrace();}
                    // Placed after the try/catch, so a malformed response cannot leave the guard
                    // stuck at true.
                    isSettingDefault=false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isSettingDefault=false;

                }
            }){
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers;
                    if(!Constants.Agent.equals("")){
                        headers = new HashMap<String, String>();
                        headers.put("User-Agent",Constants.Agent);
                    }else{
                        headers=super.getHeaders();
                    }
                    return headers;
                }
            };
            activityRequest.setTag("myaddress");
            AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
        }
    }

    private void setListener(){
        // The add row and the add button both open NewAddressActivity with no extras, while the
        // edit button passes "editaddress".
        rlayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyAddressActivity.this, NewAddressActivity.class);
                startActivity(intent);
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyAddressActivity.this, NewAddressActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the menu creator adds, the delete item; the code looks
                // up the id of the row at position in listAddress.
                switch (index) {
                    case 0:
                        deleteAddress(""+listAddress.get(position).getId(),position);
                        break;

                }
            }
        });
        mListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                return false;
            }
        });
    }

    private void onLoad() {

    }
    @Override
    public void onRefresh() {
        // Posts an empty runnable after two seconds; findViews turns pull-to-refresh off.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Waits two seconds on the main-thread handler, then asks for the next page only if more
        // rows remain and no request is pending; otherwise it stops the footer at once. Example:
        // total 10 after the first page gives page 1, and 10 < 10 is false, so it stops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(page*10< total&&!isLoading){
                    getAddress();
                }else{
                    mListView.stopLoadMore();
                }
            }
        }, 2000);
    }

    /**
     * Tests for the area database by opening it. If the open throws SQLiteException, it copies
     * R.raw.area byte for byte to that path; a file that opens is left as it is.
     */
    private void getArea(){
        // The directory from getDatabasePath plus a slash, so dbFileName ends up as the same path
        // that getDatabasePath("area.db") returns.
        String DATABASE_PATH=getDatabasePath("area.db").getParent()+"/";
        String dbName="area.db";
        String dbFileName = DATABASE_PATH + dbName;
        SQLiteDatabase checkDB=null;
        boolean dbExist = false;
        try {
            checkDB = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (checkDB != null) {
                dbExist = true;
            }
        } catch (SQLiteException e) {

        } finally {
            // Closes the handle only when the open succeeded, since checkDB stays null after an
            // exception.
            if (dbExist) {
                checkDB.close();
            }
        }
        if (!dbExist) {
            File file = new File(DATABASE_PATH);
            // mkdir creates only the last missing directory level.
            if (!file.exists()) {
                file.mkdir();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(dbFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 通过raw资源文件夹获得读取数据库数据的输入流对象
            InputStream fis = getApplicationContext().getResources().openRawResource(R.raw.area);
            // Copies in 8 KB chunks until read returns -1 at the end of the resource; the > 0 test
            // also ends the loop on a zero-length read.
            byte[] buffer = new byte[8192];
            int count = 0;

            // 开始复制数据库文件
            try {
                while ((count = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fis.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics, dropping any
     * fraction. Example: 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page before pausing the session, the reverse of the order in onResume, and logs
        // a "myaddress" event on every pause.
        MobclickAgent.onPageEnd("myaddress");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "myaddress");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels the Volley requests tagged "myaddress", so their callbacks do not touch the list
        // after the screen is gone.
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("myaddress");
    }


    /**
     * Reads the outer listAddress directly, so any change to it shows after notifyDataSetChanged.
     * Each row's item id is its position.
     */
    class AdressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAddress.size();
        }

        @Override
        public Address getItem(int position) {
            return listAddress.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * Reuses recycled rows through the ViewHolder stored in their tag. Text, icons and click
         * listeners are set again on every call, because a recycled row still holds the previous
         * row's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                convertView=View.inflate(getApplicationContext(), R.layout.item_myaddress, null);
                viewholder=new ViewHolder(convertView);
            }else{
                viewholder = (ViewHolder) convertView.getTag();
            }
            Address address = getItem(position);
            viewholder.tv_name.setText(listAddress.get(position).getName());
            viewholder.tv_phone.setText(listAddress.get(position).getMobile());
            // The choose icon is hidden on every row of this screen.
            viewholder.imgChoose.setVisibility(View.INVISIBLE);
            // Joins each non-null part and adds four spaces after each one, including the last.
            // Example: province, city and street present with district null gives "P    C    S
            // ". Empty strings still add their four spaces.
            String province="";
            if(listAddress.get(position).getProvinceName()!=null){
                province+=listAddress.get(position).getProvinceName()+"    ";
            }
            if(listAddress.get(position).getCityName()!=null){
                province+=listAddress.get(position).getCityName()+"    ";
            }
            if(listAddress.get(position).getDistrictName()!=null){
                province+=listAddress.get(position).getDistrictName()+"    ";
            }
            if(listAddress.get(position).getStreet()!=null){
                province+=listAddress.get(position).getStreet()+"    ";
            }
            viewholder.tv_province.setText(province);
            // Both drawables are loaded on every call and given explicit 32x32 px bounds, which
            // setCompoundDrawables needs because it does not take intrinsic bounds.
            Drawable drawableSelect=ResourcesCompat.getDrawable(getResources(), R.drawable.default_select, null);
            drawableSelect.setBounds(0, 0, 32, 32);
            Drawable drawableUnselect=ResourcesCompat.getDrawable(getResources(), R.drawable.default_unselect, null);
            drawableUnselect.setBounds(0, 0, 32, 32);
            if(listAddress.get(position).isDefaultAddress()){
                viewholder.tvDefault.setCompoundDrawables(drawableSelect, null, null, null);
            }else{
                viewholder.tvDefault.setCompoundDrawables(drawableUnselect, null, null, null);
            }
            // Each listener captures this call's final position, and rebinding on every getView
            // keeps a recycled row pointing at its current address.
            viewholder.tvDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listAddress.get(position).isDefaultAddress()){
                        Toast.makeText(getApplicationContext(),"此地址已经是默认地址了",Toast.LENGTH_SHORT).show();
                    }else{
                        setDefaultAddress(listAddress.get(position));
                    }
                }
            });

            viewholder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), NewAddressActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the address to NewAddressActivity under the key "editaddress", cast
                    // to Serializable for the bundle.
                    bundle.putSerializable("editaddress", (Serializable) listAddress.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddress(""+listAddress.get(position).getId(),position);
                }
            });
            return convertView;
        }
        /**
         * Looks up the row's child views once and stores itself as the row's tag, which getView
         * reads back when the row is recycled.
         */
        class ViewHolder {

            TextView tv_name;
            TextView tv_phone;
            TextView tv_province;
            TextView tvDefault;
            ImageView imgChoose;
            Button btnEdit;
            Button btnDelete;
            public ViewHolder(View view){
                tv_name = (TextView)view.findViewById(R.id.tv_myaddress_name);
                tv_phone = (TextView)view.findViewById(R.id.tv_myaddress_phone);
                tv_province = (TextView)view.findViewById(R.id.tv_myaddress_province);
                tvDefault=(TextView)view.findViewById(R.id.tv_item_myaddress_default);
                imgChoose=(ImageView) view.findViewById(R.id.img_myaddress_choose);
                btnEdit=(Button) view.findViewById(R.id.btn_item_myaddress_edit);
                btnDelete=(Button) view.findViewById(R.id.btn_item_myaddress_delete);
                view.setTag(this);
            }
        }
    }


}
