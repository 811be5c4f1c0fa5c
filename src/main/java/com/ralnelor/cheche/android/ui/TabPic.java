/*
 * Shows the photos an order still needs and uploads the ones the user picks. getOrderPicView
 * fetches the order's photo groups, stores them in mPic and the overall review status, and setView
 * binds them to a list whose rows each hold a grid of photo slots. Tapping a slot records its id
 * in styleCode and opens a pick or preview sheet; the chosen image comes back through the static
 * setUri, which fills that slot's paths. The upload button posts every non-approved slot that has
 * a local file, then clears the picks and reloads. setdata must run before the activity is
 * created, and setUri needs a completed load.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.GroupImagesBean;
import com.ralnelor.cheche.android.model.OrderUploadImg;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.FileUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.MyGridView;
import com.ralnelor.cheche.android.view.MyListView;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPic extends Fragment {

    private Button btn_index, btn_upload_img;
    private View rootView;
    private ScrollView sv_fg_tabpic;
    private LinearLayout rl_Audit_status;

    private ImageView iv_Audit_status, iv_edit_upload, iv_uploaddocuments_upload;

    private LinearLayout ll_fgtop, ll_scrollview;
    private TextView tvTakePhoto, tvChoose, tvCancel, tv_Audit, tv_Audit_about,
            tv_edit_takephoto, tv_edit_cancel;
    private RelativeLayout rlayoutUpload, rlModify;
    private MyListView tabpic_lv;
    /**
     * Id of the slot waiting for a picked image, set when a slot or its retake button is tapped
     * and matched against item ids in GroupImgAdapter.setUri.
     */
    private int styleCode = 0;
    /**
     * Whole server answer for the order; only its status is read here, by setView, to choose the
     * review banner.
     */
    private OrderUploadImg.DataBean mImagesBeen = new OrderUploadImg.DataBean();
    /**
     * Photo groups shared by both adapters, the upload loop and the completeness check; replaced
     * wholesale on each successful load.
     */
    private ArrayList<GroupImagesBean> mPic = new ArrayList<>();
    /**
     * Static so the static setUri can reach it; it holds a context, hence the lint suppression.
     * Each setView call replaces it with a fresh adapter.
     */
    @SuppressLint("StaticFieldLeak")
    private static GroupImgAdapter mGroupImg;
    /**
     * Order number shared by loading and uploading, written only through setdata.
     */
    private static String mOrderNo;
    private LinearLayout mllayout_up;
    /**
     * Number of images picked since the last successful upload; counts repeat picks of the same
     * slot, so it is a pick count, not a slot count. Upload requires it above zero.
     */
    private int allPic = 0;
    private ProcessLoading processLoading;

    /**
     * Keeps the first inflated view and returns it again if the view is recreated, so the fields
     * found on it stay valid.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabpic, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, since both the load callback and the listeners use the views
        // it looks up.
        findViews();
        getOrderPicView(mOrderNo);
        setListener();
    }

    private void findViews() {
        processLoading = new ProcessLoading(getContext(), "正在上传...");
        sv_fg_tabpic = (ScrollView) rootView.findViewById(R.id.sv_fg_tabpic);
        tabpic_lv = (MyListView) rootView.findViewById(R.id.tabpic_lv);
        ll_scrollview = (LinearLayout) rootView.findViewById(R.id.ll_scrollview);
        iv_edit_upload = (ImageView) rootView.findViewById(R.id.iv_edit_upload);
        rlayoutUpload = (RelativeLayout) rootView.findViewById(R.id.rlayout_uploaddocuments_upload);
        rlModify = (RelativeLayout) rootView.findViewById(R.id.rlayout_edit_upload);
        iv_uploaddocuments_upload = (ImageView) rootView.findViewById(R.id.iv_uploaddocuments_upload);
        // Sizes the upload sheet's sample image to the screen. Its height is (screen width − 40) ×
        // 860 / 686 in integer math; for a width of 1080 that is 1040 × 860 / 686 = 1303 pixels.
        // Multiplying before dividing keeps the precision.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv_uploaddocuments_upload.getLayoutParams();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        param.height = (mWm.getDefaultDisplay().getWidth() - 40) * 860 / 686;
        iv_uploaddocuments_upload.setLayoutParams(param);
        tv_Audit = (TextView) rootView.findViewById(R.id.tv_Audit);
        tv_Audit_about = (TextView) rootView.findViewById(R.id.tv_Audit_about);
        mllayout_up = (LinearLayout) rootView.findViewById(R.id.llayout_uploaddocuments_upload);
        ll_fgtop = (LinearLayout) rootView.findViewById(R.id.ll_fgtop);
        rl_Audit_status = (LinearLayout) rootView.findViewById(R.id.rl_Audit_status);
        iv_Audit_status = (ImageView) rootView.findViewById(R.id.iv_Audit_status);
        tvTakePhoto = (TextView) rootView.findViewById(R.id.tv_uploaddocuments_takephoto);
        tvChoose = (TextView) rootView.findViewById(R.id.tv_uploaddocuments_choose);
        tvCancel = (TextView) rootView.findViewById(R.id.tv_uploaddocuments_cancel);
        tv_edit_takephoto = (TextView) rootView.findViewById(R.id.tv_edit_takephoto);
        tv_edit_cancel = (TextView) rootView.findViewById(R.id.tv_edit_cancel);
        btn_index = (Button) rootView.findViewById(R.id.btn_index);
        btn_upload_img = (Button) rootView.findViewById(R.id.btn_buyautoins_buy);
    }

    /**
     * Rebuilds the list adapter from mPic and shows the banner for the order status. Status 0
     * shows the top block; 1, 2 and 3 hide it and show the review block with their own icon and
     * text. Any other value leaves every view as it was.
     */
    private void setView() {
        if (mPic != null) {
            // 加载图片列表
            mGroupImg = new GroupImgAdapter(getContext());
            tabpic_lv.setAdapter(mGroupImg);
        }
        if (mImagesBeen.status == 0) {
            //初始状态
            ll_fgtop.setVisibility(View.VISIBLE);
        } else if (mImagesBeen.status == 1) {
            //审核中
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.audit_doing));
            tv_Audit.setText("审核中...");
            tv_Audit_about.setText("请耐心等待，若有问题客服会与您联系！");
        } else if (mImagesBeen.status == 2) {
            //审核通过
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.audit_success));
            tv_Audit.setText("审核成功...");
            tv_Audit_about.setText("审核成功，我们会为您尽快出单！");
            // Only the approved state hides the upload button. States 1 and 3 leave it as it was.
            btn_upload_img.setVisibility(View.GONE);
        } else if (mImagesBeen.status == 3) {
            //审核失败
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.audit_failure));
            tv_Audit.setText("审核失败...");
            tv_Audit_about.setText("审核未通过照片，请您请及时上传，以使我们为您尽快出单！");
        }
    }

    /**
     * Loads the order's photo groups with a Volley GET. For order "A1" the URL is RootApiUrl +
     * "orders/A1/images". The answer reaches the screen only through setView.
     */
    private void getOrderPicView(final String mOrderNo) {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders/" + mOrderNo + "/images").buildUpon();
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject mJsonObject) {
                        L.e("请求订单需上传的照片", mJsonObject.toString());
                        try {
                            int code = mJsonObject.getInt("code");
                            // Any code other than 200, or a null parse result, leaves the current
                            // list and status views unchanged. So does an answer that arrives after
                            // the fragment has left its activity, when it has no context for its views.
                            if (code == 200) {
                                OrderUploadImg.DataBean uploadImg = JsonParser.parserOrderUpload(mJsonObject.getJSONObject("data").toString());
                                if (uploadImg != null && isAdded()) {
                                    mImagesBeen = uploadImg;
                                    mPic = uploadImg.groupImages;
                                    setView();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(CheCheApplication.getContext(), "需上传的照片获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // A non-empty Agent makes User-Agent the only header. Otherwise Volley's default
            // headers are used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map headers;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // The tag lets the queue cancel this request by name.
        activityRequest.setTag("getOrderPicView");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    /**
     * Uploads the picked photos as one multipart POST through xUtils and shows the progress dialog
     * until a callback dismisses it.
     */
    private void doUpLoad(final String mOrderNo) {
        processLoading.show();
        RequestParams params = new RequestParams();
        if (!Constants.Agent.equals("")) {
            params.setHeader("User-Agent", Constants.Agent);
        }
        params.addBodyParameter("orderNo", mOrderNo);
        params.addBodyParameter("businessType", "2");
        // Adds one file part for each slot that is not approved (status 2) and has a local path.
        // The part is named by the slot id, so slot 17 with path /sdcard/a.jpg is sent as part
        // "17". Slots without a new pick send nothing.
        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                if (mPic.get(i).images.get(j).status != 2
                        && mPic.get(i).images.get(j).imgUrl != null) {
                    params.addBodyParameter(String.valueOf(mPic.get(i).images.get(j).id), new File(mPic.get(i).images.get(j).imgUrl));
                }
            }
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Constants.RootApiUrl + "user/upload/binaryimage/common",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        processLoading.setTitle("开始上传！");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            if (current != 0) {
                                // The float cast keeps the division from truncating to 0: 512000
                                // of 2048000 bytes gives 0.25 × 100 = 25%. A current value of 0 is
                                // skipped.
                                int progress = (int) ((float) current / total * 100);
                                processLoading.setTitle("当前进度" + progress + "%");
                            }
                        }
                        L.e("picTotal", FileUtils.covertStorage(total) + "");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is dismissed before parsing, so a non-200 code or bad JSON
                        // ends with no message at all.
                        processLoading.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                L.e("订单需上传的照片", "上传成功");
                                // The upload may end after the screen is left, so the toast takes
                                // the application's context.
                                Toast.makeText(CheCheApplication.getContext(), "上传成功", Toast.LENGTH_SHORT).show();
                                // Clears the local picks before reloading, so the next upload
                                // needs new picks and does not resend these files.
                                clearImgUrl();
                                getOrderPicView(mOrderNo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        L.e("订单需上传的照片", msg);
                        Toast.makeText(CheCheApplication.getContext(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
                        processLoading.dismiss();
                    }
                }
        );
    }

    /**
     * Drops every local file path but keeps the display urls, zeroes the pick count and turns the
     * button back to the pale colour. The button's click check still decides whether an upload
     * runs.
     */
    private void clearImgUrl() {
        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                mPic.get(i).images.get(j).imgUrl = null;
            }
        }
        allPic = 0;
        btn_upload_img.setBackgroundColor(Color.parseColor("#a2dbaf"));
    }

    /**
     * Wires the pick sheet, the preview sheet, upload and home. Gallery and camera start the
     * picker with the host activity and then hide the sheet. The picked image is fed back through
     * setUri.
     */
    private void setListener() {
        // 选择相册
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage.startPickImageActivity(getActivity(), "Gallery");
                rlayoutUpload.setVisibility(View.GONE);
            }
        });
        // 拍照
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage.startPickImageActivity(getActivity(), "Camera");
                rlayoutUpload.setVisibility(View.GONE);
            }
        });
        // 取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlayoutUpload.setVisibility(View.GONE);
            }
        });
        // 重新修改照片，不用拍照，取消按钮
        tv_edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlModify.setVisibility(View.GONE);
            }
        });
        // 上传按钮
        btn_upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //批量上传照片，所需照片齐全且至少新选了一张时才上传
                if (checkNesNember() && allPic > 0) {
                    doUpLoad(mOrderNo);
                } else {
                    Toast.makeText(getContext(), "请检查并完整上传所需的资料", Toast.LENGTH_SHORT).show();
                }
                // The analytics event is sent on every click, whether or not an upload started.
                HashMap<String, String> map = new HashMap<>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getContext(), "dingdan-tijiaoshenhe", map);
            }
        });
        // 回到首页
        btn_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP closes the activities above an existing MainActivity; the TAG extra 1
                // goes with it.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TAG", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true when every slot with status 0 or 3 has a non-empty local path. Status 1 and 2
     * slots are not required, and an empty mPic gives true. For example, a group with a status-0
     * slot that has been picked and an approved slot passes.
     */
    private boolean checkNesNember() {
        boolean allFilled = true; //当前一步完成设置为 true
        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                if (mPic.get(i).images.get(j).status == 0 || mPic.get(i).images.get(j).status == 3) {
                    //未上传或审核失败的照片需要上传
                    if (mPic.get(i).images.get(j).imgUrl == null || mPic.get(i).images.get(j).imgUrl.equals("")) {
                        //只要还有必须上传的，而且未被选择，点击立刻显示Toast，否则立刻启动上传
                        allFilled = false;
                    }
                }
            }
        }
        return allFilled;
    }


    /**
     * Must be called before the fragment's activity is created, since onActivityCreated loads with
     * this value right away.
     */
    public static void setdata(String orderNo) {
        mOrderNo = orderNo;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Forwards a picked image to the current list adapter. It relies on a load having already
     * created mGroupImg, and ignores a null uri.
     */
    public static void setUri(Uri uri) {
        if (uri != null) {
            mGroupImg.setUri(uri);
            L.e(" mGroupImg.setUri(uri)", uri.toString());
        }
    }

    /**
     * 适配器
     */
    class GroupImgAdapter extends BaseAdapter {
        /**
         * Outer list adapter: one row per photo group, each row with a title and a grid of that
         * group's slots.
         */
        private Context mContext;
        /**
         * Holds only the grid adapter built by the latest getView call.
         */
        private MyGvAdapter mGvAdapter;

        public GroupImgAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mPic.size();
        }

        @Override
        public Object getItem(int position) {
            return mPic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LvHolder holder;
            if (convertView == null) {
                holder = new LvHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_tabpic_lv, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_group1);
                holder.gv = (MyGridView) convertView.findViewById(R.id.fg_gridView1);
                convertView.setTag(holder);
            } else {
                holder = (LvHolder) convertView.getTag();
            }
            // A missing desc adds nothing after the title, so "null" is never shown.
            holder.tv.setText(mPic.get(position).title + (mPic.get(position).desc != null ? mPic.get(position).desc : ""));
            // A new grid adapter is built on every bind, so a recycled row always shows the slots
            // of its current group.
            mGvAdapter = new MyGvAdapter(mContext, mPic.get(position).images, position);
            holder.gv.setAdapter(mGvAdapter);
            return convertView;
        }

        /**
         * Stores the picked image on the slot whose id equals styleCode. url shows the image in
         * the grid and imgUrl is the file path that doUpLoad sends. A failed slot (status 3) is
         * reset to 0, which hides its failure overlay. Then the button colour is set from
         * checkNesNember.
         */
        public void setUri(Uri uri) {
            if (uri != null) {
                for (int i = 0; i < mPic.size(); i++) {
                    for (int j = 0; j < mPic.get(i).images.size(); j++) {
                        if (mPic.get(i).images.get(j).id == styleCode) {
                            mPic.get(i).images.get(j).url = uri.toString();
                            mPic.get(i).images.get(j).imgUrl = FileUtils.getImageAbsolutePath(getContext(), uri);
                            if(mPic.get(i).images.get(j).status == 3){
                                mPic.get(i).images.get(j).status = 0;
                            }
                            // Counts once for each matching slot, so two slots sharing an id add
                            // 2.
                            allPic++;
                            notifyDataSetChanged();
                        }
                    }
                }
                // Only the colour changes here; the click handler checks completeness again before
                // uploading.
                if (checkNesNember()) {
                    btn_upload_img.setBackgroundColor(Color.parseColor("#48ba63"));
                } else {
                    btn_upload_img.setBackgroundColor(Color.parseColor("#a2dbaf"));
                }
            }
        }
    }

    /**
     * lv Holder
     */
    class LvHolder {
        /**
         * Cached views of one list row, kept as the row's tag.
         */
        MyGridView gv;
        TextView tv;
    }

    /**
     * gv Holder
     */
    class GvHolder {
        ImageView iv;
        TextView tv;
        RelativeLayout rl;
    }

    /**
     * gv适配器
     */
    public class MyGvAdapter extends BaseAdapter {
        /**
         * Grid adapter for one group's slots; mList is that group's image list itself, so changes
         * made through it show in mPic.
         */
        private Context mContext;
        private List<GroupImagesBean.ImagesBean> mList;
        private int mPosition;
        /**
         * One shared holder field, reassigned on every getView call; click handlers read mList by
         * position, not the holder.
         */
        GvHolder holder;

        public MyGvAdapter(Context context, ArrayList<GroupImagesBean.ImagesBean> audit, int position) {
            this.mContext = context;
            this.mList = audit;
            this.mPosition = position;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0; nothing here reads the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new GvHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_pic_gv, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_gvitem);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_gvitem);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_audit_bg);
                convertView.setTag(holder);
            } else {
                holder = (GvHolder) convertView.getTag();
            }
            // An empty slot gets the add placeholder; a slot with a url loads it through
            // ImageLoader.
            if (mList.get(position).url == null || mList.get(position).url.equals("")) {
                // 只在21以上设置占位图
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The two-argument getDrawable exists only from API 21, so the placeholder is
                    // set only there.
                    holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_green, null));
                }
            } else {
                ImageLoader.getInstance().displayImage(mList.get(position).url, holder.iv, Constants.optionsImageLoaderNoCash);
            }
            holder.tv.setText(mList.get(position).name);
            // The failure overlay shows only for a failed slot that has no new local pick.
            holder.rl.setVisibility(mList.get(position).status == 3 && mList.get(position).imgUrl == null ?
                    View.VISIBLE : View.GONE);
            // An empty slot opens the pick sheet. An approved slot opens a preview with no retake.
            // Other filled slots open a preview with a retake button.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("position", mPosition + "-----");
                    if (mList.get(position).url == null || mList.get(position).url.equals("")) {
                        if (mList.get(position).sampleUrl != null) {
                            iv_uploaddocuments_upload.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(mList.get(position).sampleUrl, iv_uploaddocuments_upload, Constants.optionsImageLoader);
                        } else {
                            iv_uploaddocuments_upload.setVisibility(View.GONE);
                        }
                        // Records which slot the next picked image belongs to; setUri matches on
                        // this id.
                        styleCode = mList.get(position).id;
                        rlayoutUpload.setVisibility(View.VISIBLE);
                    } else {
                        if (mList.get(position).status == 2) {
                            //审核成功,只可以查看照片，不可修改，并能看清楚照片是哪一个部分的
                            ImageLoader.getInstance().displayImage(mList.get(position).url, iv_edit_upload, Constants.optionsImageLoaderNoCash);
                            tv_edit_takephoto.setVisibility(View.GONE);
                            rlModify.setVisibility(View.VISIBLE);
                        } else {
                            //正在审核中/审核失败,可以查看照片，可修改
                            ImageLoader.getInstance().displayImage(mList.get(position).url, iv_edit_upload, Constants.optionsImageLoaderNoCash);
                            if (mList.get(position).sampleUrl != null) {
                                iv_uploaddocuments_upload.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(mList.get(position).sampleUrl, iv_uploaddocuments_upload, Constants.optionsImageLoader);
                            } else {
                                iv_uploaddocuments_upload.setVisibility(View.GONE);
                            }
                            tv_edit_takephoto.setVisibility(View.VISIBLE);
                            rlModify.setVisibility(View.VISIBLE);
                            // The retake listener is set again on every tap, so it always acts on
                            // the slot tapped last.
                            tv_edit_takephoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rlModify.setVisibility(View.GONE);
                                    styleCode = mList.get(position).id;
                                    rlayoutUpload.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            });
            return convertView;
        }
    }

}
