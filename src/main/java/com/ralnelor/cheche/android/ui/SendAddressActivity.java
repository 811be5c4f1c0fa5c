/*
 * Lets the user pick a delivery address from a list fetched from the users/address API. onCreate
 * binds the views, attaches the click handlers and starts the first load. Each successful response
 * refills listAddress, which AddressAdapter renders and the item-click handler indexes by
 * position, so the list and the adapter must stay in step. The add row or button opens
 * NewAddressActivity, and any return from it triggers another load. Requests carry the tag
 * "sendaddress" and are cancelled when the activity is destroyed.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择配送地址：列出用户的地址，点选一个后以结果码 1 返回，Serializable "deliveryAddress" 为所选地址
 * （SubmitOrderActivity 按结果码取）。可经 NewAddressActivity 新增地址，回来后重新加载列表。
 */
public class SendAddressActivity extends Activity {

    /**
     * Request code for NewAddressActivity; onActivityResult matches on it to know the address list
     * may have changed.
     */
    private static final int REQUEST_NEW_ADDRESS = 1;

    private ListView lvAddress;
    private AddressAdapter mAdapter;
    /**
     * Single list shared by the adapter and the click handler; it is cleared and refilled in
     * place, never replaced, so the adapter keeps reading the same object.
     */
    private List<Address> listAddress = new ArrayList<>();
    /**
     * Empty-state panel, shown only when the last successful load left no addresses.
     */
    private LinearLayout layoutNone;
    private RelativeLayout rlayoutAdd;
    private Button btnAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendaddress);
        findViews();
        setListener();
        getAddress();
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_sendaddress_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("选择配送地址");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutNone = (LinearLayout) findViewById(R.id.llayout_sendaddress_showmessage);
        rlayoutAdd = (RelativeLayout) findViewById(R.id.rlayout_sendaddress_add);
        btnAdd = (Button) findViewById(R.id.btn_sendaddress_add);
        lvAddress = (ListView) findViewById(R.id.lv_sendaddress_address);
        // The adapter is attached before any data arrives, so the list starts empty until
        // getAddress responds.
        mAdapter = new AddressAdapter();
        lvAddress.setAdapter(mAdapter);
    }

    private void setListener() {
        // One listener serves both the add row and its button, so either tap opens the same
        // NewAddressActivity request.
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SendAddressActivity.this, NewAddressActivity.class);
                startActivityForResult(intent, REQUEST_NEW_ADDRESS);
            }
        };
        rlayoutAdd.setOnClickListener(addListener);
        btnAdd.setOnClickListener(addListener);

        // 点选地址即返回
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes listAddress directly; this holds because the adapter's getCount
                // and getItem use the same list and the ListView has no header rows.
                intent.putExtra("deliveryAddress", listAddress.get(position));
                // The literal 1 is what marks a chosen address for the caller; leaving through the
                // title back icon finishes without setting a result, so the caller then sees
                // RESULT_CANCELED.
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * 获取用户的地址，默认地址在最前
     */
    private void getAddress() {
        // Asks for page 0 with size 50 in a single request, and no further page is ever requested,
        // so only this first page is listed.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/address").buildUpon();
        builder.appendQueryParameter("page", "0");
        builder.appendQueryParameter("size", "50");
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a body code of 200 updates the list; any other code leaves the current
                    // rows and empty-state panel untouched.
                    if (response.getInt("code") == 200) {
                        List<Address> listCash = JsonParser.parserAddress(response.getJSONObject("data").getJSONArray("content").toString());
                        // Clearing first means a reload after adding an address replaces rather
                        // than appends, and a null parse result leaves an empty list, which shows
                        // the empty-state panel.
                        listAddress.clear();
                        if (listCash != null) {
                            listAddress.addAll(listCash);
                        }
                        layoutNone.setVisibility(listAddress.size() > 0 ? View.GONE : View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A missing code, data or content field lands here and leaves the previous
                    // contents on screen.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // With a non-empty Constants.Agent the request sends only a User-Agent header built
            // from it; otherwise Volley's default headers are used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // The tag ties this request to cancelAll in onDestroy, so a response arriving after the
        // screen closes is dropped instead of touching its views.
        activityRequest.setTag("sendaddress");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新增地址页保存后直接关闭，不带结果，所以回来就重新加载
        if (requestCode == REQUEST_NEW_ADDRESS) {
            getAddress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("sendaddress");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("sendaddress");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("sendaddress");
    }

    /**
     * Renders listAddress rows with the item_myaddress layout, which also has edit and delete
     * buttons that this screen hides.
     */
    class AddressAdapter extends BaseAdapter {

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
            // Row ids are just positions, so they change when a reload reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // New rows are inflated once and get a ViewHolder stored in their tag; recycled rows
            // take the holder back from the tag, which is why the holder's constructor calls
            // setTag.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_myaddress, null);
                viewholder = new ViewHolder(convertView);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            Address address = getItem(position);
            viewholder.tvName.setText(address.getName());
            viewholder.tvPhone.setText(address.getMobile());
            // Joins province, city and district, each followed by four spaces, then the street,
            // skipping null parts; for example province P, null city, district D and street S give
            // "P    D    S".
            String area = "";
            if (address.getProvinceName() != null) {
                area += address.getProvinceName() + "    ";
            }
            if (address.getCityName() != null) {
                area += address.getCityName() + "    ";
            }
            if (address.getDistrictName() != null) {
                area += address.getDistrictName() + "    ";
            }
            if (address.getStreet() != null) {
                area += address.getStreet();
            }
            viewholder.tvProvince.setText(area);
            // 只用来选择：默认地址带勾和“默认地址”，不显示编辑、删除
            viewholder.imgChoose.setVisibility(address.isDefaultAddress() ? View.VISIBLE : View.INVISIBLE);
            viewholder.tvDefault.setVisibility(address.isDefaultAddress() ? View.VISIBLE : View.INVISIBLE);
            // Set on each bind as well, since holders are reused and the buttons must never appear
            // on this screen.
            viewholder.btnEdit.setVisibility(View.GONE);
            viewholder.btnDelete.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvPhone;
            TextView tvProvince;
            TextView tvDefault;
            ImageView imgChoose;
            Button btnEdit;
            Button btnDelete;

            public ViewHolder(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_myaddress_name);
                tvPhone = (TextView) view.findViewById(R.id.tv_myaddress_phone);
                tvProvince = (TextView) view.findViewById(R.id.tv_myaddress_province);
                tvDefault = (TextView) view.findViewById(R.id.tv_item_myaddress_default);
                imgChoose = (ImageView) view.findViewById(R.id.img_myaddress_choose);
                btnEdit = (Button) view.findViewById(R.id.btn_item_myaddress_edit);
                btnDelete = (Button) view.findViewById(R.id.btn_item_myaddress_delete);
                // Stored on the row view so getView can retrieve it when the row is recycled.
                view.setTag(this);
            }
        }
    }
}
