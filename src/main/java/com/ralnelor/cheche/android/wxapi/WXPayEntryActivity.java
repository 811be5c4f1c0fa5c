/*
 * Shows the result screen after a WeChat payment and then lets the user supply the photos the
 * order still needs for review. onCreate binds the views and passes the launching intent to the
 * WeChat API, so onResp can set the title or close the screen on a failed payment. It then fetches
 * the order's photo groups with Volley, using the static PayActivity.orderId. The response fills
 * mPic and mImagesBeen, which setPicView shows through GroupImgAdapter: one row per group, and
 * each row holds a MyGvAdapter grid of image slots. Tapping a slot stores its id in styleCode and
 * opens the picker, and the cropped result reaches GroupImgAdapter.setUri, which writes the local
 * file into every slot with that id. The upload button checks that all required slots have a file,
 * sends them as multipart with xUtils, then clears the local paths and fetches again.
 */
package com.ralnelor.cheche.android.wxapi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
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
import com.ralnelor.cheche.android.ui.MainActivity;
import com.ralnelor.cheche.android.ui.PayActivity;
import com.ralnelor.cheche.android.ui.TabOrder;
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWXAPIEventHandler lets api.handleIntent deliver the payment outcome to onResp; the
 * fields below are UI state shared by the listeners, the adapters and the upload code.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "微信Pay";
    private IWXAPI api;
    private Button btnCheckOrders;
    private Button btnTopic;
    private TextView tvResult;
    private TextView tvTitle;
    private LinearLayout layoutResult;
    private ImageView imgResult;
    private boolean isSuccess;
    private ProcessLoading processLoading;
    private TextView tvTakePhoto;
    private TextView tvChoose;
    private TextView tvCancel;
    private RelativeLayout rlayoutUpload;
    private Button btn_upload_img;
    private LinearLayout ll_scrollview;
    private ImageView iv_edit_upload;
    private RelativeLayout rlModify;
    private TextView tv_edit_takephoto;
    private TextView tv_edit_cancel;
    private ImageView iv_uploaddocuments_upload;
    private TextView tv_Audit;
    private TextView tv_Audit_about;
    private LinearLayout mllayout_up;
    private LinearLayout ll_fgtop;
    private Activity mActivity;
    private ArrayList<GroupImagesBean> mPic;
    private GroupImgAdapter mGroupImg;
    private MyListView tabpic_lv;
    private LinearLayout rl_Audit_status;
    private ImageView iv_Audit_status;
    private ScrollView sv_fg_tabpic;
    /**
     * onNewIntent reads this flag; when it is still false, it creates the API and binds views and
     * listeners itself.
     */
    private boolean isStartSafe = false; //标识是否已在 onCreate 中完成初始化
    /**
     * Id of the image slot the user tapped last; setUri writes the cropped picture into every
     * image whose id equals it. It starts at 0 until a slot is tapped.
     */
    private int styleCode = 0;
    /**
     * Parsed image data from the last successful fetch; its status chooses which panel setPicView
     * shows. It starts as an empty instance so it is never null.
     */
    private OrderUploadImg.DataBean mImagesBeen = new OrderUploadImg.DataBean();
    /**
     * Number of slot fills since the last clear; the upload button requires it to be above 0.
     * setUri adds one for each matching slot on every crop, so picking the same slot twice counts
     * 2. clearImgUrl resets it to 0.
     */
    private int allPic = 0;
    /**
     * onRequestPermissionsResult reads this to resume cropping once the read permission is
     * granted.
     */
    private Uri mCropImageUri; //等待读取权限的图片uri


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_pay_result);
        mActivity = this;
        mPic = new ArrayList<GroupImagesBean>();
        findView();// 支付结果回调要写标题和结果文字，先绑定控件
        try {
            // The WeChat SDK parses the payment result from the intent and calls back onResp,
            // which writes to tvTitle. Exceptions are printed and swallowed, so the photo section
            // still loads if this step fails.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same static order id is used again for the upload and for the refetch after it.
        getOrderPicView(PayActivity.orderId);
        setListener();
        // Set only after views and listeners exist, so a later onNewIntent does not bind them a
        // second time.
        isStartSafe = true;
    }

    /**
     * Sends a GET to RootApiUrl + "orders/{no}/images"; order "A1" becomes ".../orders/A1/images".
     * State changes only on code 200 with data that parses; a network error shows a toast.
     */
    private void getOrderPicView(String mOrderNo) { //请求图片
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders/" + mOrderNo + "/images").buildUpon();
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET,
                builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        L.e("请求订单需上传的照片", response.toString());
                        try {
                            // Any code other than 200 leaves the current list and panels as they
                            // are, with no message.
                            if (response.getInt("code") == 200) {


                                OrderUploadImg.DataBean mUpLoadImg = JsonParser.parserOrderUpload(response.getJSONObject("data").toString());

                                // A null parse result is ignored, so the earlier mPic and panel
                                // stay on screen.
                                if (mUpLoadImg != null) {
                                    mImagesBeen = mUpLoadImg;
                                    // mPic is replaced by the server's list, so any local picks
                                    // made before this fetch are dropped.
                                    mPic = mUpLoadImg.groupImages;
                                    setPicView();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "需上传的照片获取失败，可在“我的订单”中上传", Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends a custom User-Agent only when Constants.Agent is non-empty; otherwise
                // Volley's default headers are used.
                if (!Constants.Agent.equals("")) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", Constants.Agent);
                    return headers;
                }
                return super.getHeaders();
            }
        };
        // The tag lets this request be cancelled through the shared queue by name.
        activityRequest.setTag("getOrderPicView");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    /**
     * Shows the photo area, builds a new list adapter, then uses the order status to choose the
     * panel. Status 0 shows the upload prompt, 1 shows under review, 2 shows approved, and 3 shows
     * failed. Any other value leaves the panels as they were.
     */
    private void setPicView() {

        ll_scrollview.setVisibility(View.VISIBLE);
        if (mPic != null) {
            // The adapter reads the mPic field directly, so changes made by setUri appear after
            // notifyDataSetChanged.
            mGroupImg = new GroupImgAdapter(this);
            tabpic_lv.setAdapter(mGroupImg);
        }
        if (mImagesBeen.status == 0) { //待上传
            ll_fgtop.setVisibility(View.VISIBLE);
        } else if (mImagesBeen.status == 1) { //审核中
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable(getResources().getDrawable(R.mipmap.audit_doing));
            tv_Audit.setText("审核中...");
            tv_Audit_about.setText("请耐心等待，若有问题客服会与您联系！");
        } else if (mImagesBeen.status == 2) { //审核成功
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable(getResources().getDrawable(R.mipmap.audit_success));
            tv_Audit.setText("审核成功...");
            tv_Audit_about.setText("审核成功，我们会为您尽快出单！");
            // Only the approved status hides the upload button; under review and failed keep it
            // visible.
            btn_upload_img.setVisibility(View.GONE);
        } else if (mImagesBeen.status == 3) { //表示审核失败
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable(getResources().getDrawable(R.mipmap.audit_failure));
            tv_Audit.setText("审核失败...");
            tv_Audit_about.setText("审核未通过照片，请您请及时上传，以使我们为您尽快出单！");
        }

    }

    /**
     * 上传已选择且未审核通过的图片
     */
    private void doUpLoad(String mOrderNo) {

        // The dialog shows before the request is sent; onSuccess and onFailure both dismiss it.
        processLoading.show();
        RequestParams params = new RequestParams();
        if (!Constants.Agent.equals("")) {
            params.setHeader("User-Agent", Constants.Agent);
        }
        params.addBodyParameter("orderNo", mOrderNo);
        params.addBodyParameter("businessType", "2");

        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                // Approved images are skipped. Images with a null imgUrl have no new pick since
                // the last clear, so they send no part.
                if (mPic.get(i).images.get(j).status != 2) { //status 为成功的状态，未编辑过的图片id不上传
                    if (mPic.get(i).images.get(j).imgUrl != null) {
                        params.addBodyParameter(String.valueOf(mPic.get(i).images.get(j).id), new File(mPic.get(i).images.get(j).imgUrl));
                    }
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
                                // Float division avoids integer truncation to 0; 512 of 2048 bytes
                                // gives 25%. The check for current 0 skips the first callback.
                                int progress = (int) ((float) current / (float) total * 100);
                                processLoading.setTitle("当前进度" + progress + "%");
                            }
                        }
                        L.e("picTotal", FileUtils.covertStorage(total) + "");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Dismissed before parsing, so the dialog closes even when the body is not
                        // valid JSON.
                        processLoading.dismiss();
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // On 200 the local paths are cleared and the list is fetched again, so
                            // server statuses replace local ones. Any other code keeps the picks
                            // so the user can retry.
                            if (object.getInt("code") == 200) {
                                L.e("订单需上传的照片", "上传成功");
                                Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                                clearImgUrl();
                                getOrderPicView(PayActivity.orderId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        L.e("订单需上传的照片", msg);
                        // The picks stay in mPic after a failure, so pressing upload again resends
                        // the same files.
                        Toast.makeText(getApplicationContext(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
                        processLoading.dismiss();
                    }
                });

    }

    /**
     * Nulls every local path so the next upload sends nothing until new picks are made. It also
     * resets the counter and sets the button to the light colour that setUri uses when required
     * slots are missing.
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
     * Binds every view used later and creates the upload dialog; setListener and setPicView depend
     * on these fields being set first.
     */
    @SuppressLint("CutPasteId")
    private void findView() {


        // The title views belong to an included layout, so they are looked up inside it rather
        // than in the activity.
        View titleLayout = findViewById(R.id.include_underwritingf_title);
        tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("支付成功");

        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen, while the hardware back key (see
                // onKeyDown) opens MainActivity.
                finish();
            }
        });


        imgResult = (ImageView) findViewById(R.id.img_underwriting_icon);
        btnCheckOrders = (Button) findViewById(R.id.btn_underwriting_checkorder);
        btnTopic = (Button) findViewById(R.id.btn_underwriting_backtopic);
        tvResult = (TextView) findViewById(R.id.tv_underwriting_result);  //支付成功展示

        layoutResult = (LinearLayout) findViewById(R.id.llayout_underwriting_showmessages);
        processLoading = new ProcessLoading(this, "正在上传...");


        sv_fg_tabpic = (ScrollView) findViewById(R.id.sv_fg_tabpic);
        tabpic_lv = (MyListView) findViewById(R.id.tabpic_lv);

        ll_scrollview = (LinearLayout) findViewById(R.id.ll_scrollview);
        iv_edit_upload = (ImageView) findViewById(R.id.iv_edit_upload);
        rlayoutUpload = (RelativeLayout) findViewById(R.id.rlayout_uploaddocuments_upload);
        rlModify = (RelativeLayout) findViewById(R.id.rlayout_edit_upload);

        iv_uploaddocuments_upload = (ImageView) findViewById(R.id.iv_uploaddocuments_upload); //上传样例
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv_uploaddocuments_upload.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Keeps the sample image at a 686:860 ratio over the screen width minus 40px. A 1080px
        // screen gives 1040*860/686 = 1303px in integer arithmetic.
        param.height = (mWm.getDefaultDisplay().getWidth() - 40) * 860 / 686;
        iv_uploaddocuments_upload.setLayoutParams(param);

        tv_Audit = (TextView) findViewById(R.id.tv_Audit);
        tv_Audit_about = (TextView) findViewById(R.id.tv_Audit_about);
        mllayout_up = (LinearLayout) findViewById(R.id.llayout_uploaddocuments_upload);
        ll_fgtop = (LinearLayout) findViewById(R.id.ll_fgtop);
        rl_Audit_status = (LinearLayout) findViewById(R.id.rl_Audit_status);
        iv_Audit_status = (ImageView) findViewById(R.id.iv_Audit_status);


        tvTakePhoto = (TextView) findViewById(R.id.tv_uploaddocuments_takephoto);  //底部icon 拍照
        tvChoose = (TextView) findViewById(R.id.tv_uploaddocuments_choose);   //底部icon 选择照片
        tvCancel = (TextView) findViewById(R.id.tv_uploaddocuments_cancel);
        tv_edit_takephoto = (TextView) findViewById(R.id.tv_edit_takephoto);
        tv_edit_cancel = (TextView) findViewById(R.id.tv_edit_cancel);


        // The upload button is bound to a view whose id names another screen's buy button.
        btn_upload_img = (Button) findViewById(R.id.btn_buyautoins_buy);
    }


    /**
     * Wires all fixed click handlers; it must run after findView because it dereferences the bound
     * views.
     */
    private void setListener() {


        btnCheckOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the orders tab for reload before opening MainActivity with "tab" = 3, then
                // logs an analytics event with the install channel.
                TabOrder.isNeedRefresh = true;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.putExtra("tab", 3);
                startActivity(intent);
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "zhifuchenggong-chakandingdan", extra);
            }
        });

        btnTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity in the task, with "TAG" = 1,
                // instead of stacking a new one above this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TAG", 1);
                startActivity(intent);

                Map<String, String> extra = new HashMap<String, String>();
                extra.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "zhifuchenggong-fanhuishouye", extra);
            }
        });

        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser result comes back through onActivityResult. styleCode already holds
                // the slot id chosen when the slot was tapped, so the picked image goes to that
                // slot.
                CropImage.startPickImageActivity(mActivity, "Gallery");
                rlayoutUpload.setVisibility(View.GONE);
            }
        });

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage.startPickImageActivity(mActivity, "Camera");
                rlayoutUpload.setVisibility(View.GONE);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the picker panel; styleCode keeps the last tapped id.
                rlayoutUpload.setVisibility(View.GONE);
            }
        });

        tv_edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlModify.setVisibility(View.GONE);
            }
        });
        btn_upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uploads only when every required slot has a file and at least one pick was made
                // since the last clear. The analytics event below is logged on every press,
                // whatever the outcome.
                if (checkNesNember() && (allPic > 0)) {
                    doUpLoad(PayActivity.orderId);
                }  else {
                    Toast.makeText(getApplicationContext(), "请检查并完整上传所需的资料", Toast.LENGTH_SHORT).show();
                }

                Map<String, String> extra = new HashMap<String, String>();
                extra.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "zhifuchenggong-tijiaoshenhe", extra);
            }
        });

    }

    /**
     * Returns false if any image with status 0 or 3 has no local path (null or empty); status 1
     * and 2 images need none. An empty mPic returns true. For example, [status 2 without a path,
     * status 3 with a path] gives true, while [status 0 without a path] gives false.
     */
    private boolean checkNesNember() {
        boolean flag = true;
        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                if ((mPic.get(i).images.get(j).status == 0 || mPic.get(i).images.get(j).status == 3) && (mPic.get(i).images.get(j).imgUrl == null || mPic.get(i).images.get(j).imgUrl.equals(""))) {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * Runs when an existing instance receives a new intent. If onCreate did not finish
     * initializing, it creates the API and binds views and listeners first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!isStartSafe) {
            try {
                api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                api.handleIntent(getIntent(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            findView();
            setListener();
        }


        // setIntent comes before handleIntent, so later getIntent calls return this new payment
        // result and not the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat to the app are ignored; only payment responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is the SDK's success code. Any other code, including a user cancel, closes
        // this screen without a message.
        if (String.valueOf(resp.errCode).equals("0")) {
            isSuccess = true;
            tvTitle.setText("支付成功");
            // The special-order flag is read once and then reset, so the next payment does not see
            // it.
            if (Constants.isSpecialOrder) {
                Constants.isSpecialOrder = false;
                tvResult.setText("支付成功");
                tvTitle.setText("支付成功");
            }
        } else {
            isSuccess = false;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity with CLEAR_TOP and returns true, which consumes the key
        // so the default finish does not run. Other keys keep their default handling.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so the analytics time on this
        // page is counted.
        MobclickAgent.onPageStart("WXPayEntryActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXPayEntryActivity");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "WXPayEntryActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles two steps in turn: the chooser result (which may first need a storage permission)
     * starts the cropper, and the crop result goes to the list adapter.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // 需要读取外部存储权限时先申请，结果在 onRequestPermissionsResult() 中处理
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                // Request code 0 is not checked in onRequestPermissionsResult, which relies on
                // mCropImageUri instead.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                startCropImageActivity(imageUri);
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // mGroupImg is assigned in setPicView, so this step needs the image list to have
                // loaded; the cropped file's Uri is passed on.
                mGroupImg.setUri(result.getUri());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cropping resumes only if a URI is waiting and the first permission was granted; a denial
        // does nothing.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    /**
     * Opens the cropper with guidelines and multi-touch; its result returns with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * List adapter over the groups in mPic; each row holds a grid adapter over that group's images
     * list, so the rows share their data with mPic.
     */
    class GroupImgAdapter extends BaseAdapter {


        private Context mContext;
        private MyGvAdapter mGvAdapter;

        public GroupImgAdapter(Context context) {
            this.mContext = context;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            LvHolder holder;
            if (convertView == null) {
                holder = new LvHolder();
                // Inflating with a null parent means the row's root layout parameters from XML are
                // not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_tabpic_lv, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_group1);
                holder.gv = (MyGridView) convertView.findViewById(R.id.fg_gridView1);
                convertView.setTag(holder);
            } else {
                holder = (LvHolder) convertView.getTag();
            }


            // The row title is the group title followed by its description, or just the title when
            // the description is null; title "Car" and desc "(front)" give "Car(front)".
            holder.tv.setText(mPic.get(position).title + (mPic.get(position).desc != null ? mPic.get(position).desc : ""));
            // A new grid adapter is built on every getView, so the mGvAdapter field holds only the
            // one built last. The row position is used only for logging.
            mGvAdapter = new MyGvAdapter(mContext, mPic.get(position).images, position);
            holder.gv.setAdapter(mGvAdapter);

            return convertView;
        }

        /**
         * Searches every group for images whose id equals styleCode. It stores the Uri string in
         * url for display and the resolved file path in imgUrl for upload. It then colours the
         * upload button dark green if all required slots are filled, or light green if not. A null
         * uri changes nothing.
         */
        public void setUri(Uri uri) {

            if (uri != null) {
                for (int i = 0; i < mPic.size(); i++) {
                    for (int j = 0; j < mPic.get(i).images.size(); j++) {
                        if (mPic.get(i).images.get(j).id == styleCode) {
                            mPic.get(i).images.get(j).url = uri.toString();
                            mPic.get(i).images.get(j).imgUrl = FileUtils.getImageAbsolutePath(getApplicationContext(), uri);
                            // A failed slot becomes pending, so the failure overlay hides and
                            // checkNesNember still requires a file for it.
                            if (mPic.get(i).images.get(j).status == 3) {
                                mPic.get(i).images.get(j).status = 0;
                            }

                            allPic++;
                            GroupImgAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
                if (checkNesNember()) {

                    btn_upload_img.setBackgroundColor(Color.parseColor("#48ba63"));

                } else {
                    btn_upload_img.setBackgroundColor(Color.parseColor("#a2dbaf"));
                }

            }
        }


    }

    /**
     * Caches a list row's title and grid views on the row through setTag, so recycled rows skip
     * the lookups.
     */
    class LvHolder {
        MyGridView gv;
        TextView tv;
    }

    /**
     * Grid adapter over one group's images; mList is the same list object as in mPic, so picks
     * stored by setUri appear here.
     */
    public class MyGvAdapter extends BaseAdapter {
        private Context mContext;
        private List<GroupImagesBean.ImagesBean> mList;
        /**
         * The holder is a field that each getView call overwrites; the click listeners below read
         * mList and position instead of the holder.
         */
        GvHolder holder;
        private int mPosition;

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
            // Every item reports id 0.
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
            // A slot with a url loads it with no caching; otherwise a green add icon is shown. The
            // icon uses the two-argument getDrawable, which needs API 21, so on older versions the
            // slot keeps its current image.
            if (mList.get(position).url != null && !mList.get(position).url.equals("")) {
                ImageLoader.getInstance().displayImage(mList.get(position).url, holder.iv, Constants.optionsImageLoaderNoCash);

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_green, null));
                }
            }
            holder.tv.setText(mList.get(position).name);
            // The failure overlay shows only for a failed slot that has no new local picture yet.
            holder.rl.setVisibility(mList.get(position).status == 3 && mList.get(position).imgUrl == null ? View.VISIBLE : View.GONE);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("position", mPosition + "-----");
                    // A filled slot opens a preview. Approved slots get no retake option, while
                    // other slots show the sample and a retake button that targets this slot. An
                    // empty slot shows its sample and opens the picker panel at once.
                    if (mList.get(position).url != null && !mList.get(position).url.equals("")) {
                        if (mList.get(position).status == 2) { //审核通过的不允许上传

                            ImageLoader.getInstance().displayImage(mList.get(position).url, iv_edit_upload, Constants.optionsImageLoaderNoCash);
                            tv_edit_takephoto.setVisibility(View.GONE);
                            rlModify.setVisibility(View.VISIBLE);

                        } else {
                            ImageLoader.getInstance().displayImage(mList.get(position).url, iv_edit_upload, Constants.optionsImageLoaderNoCash);
                            if (mList.get(position).sampleUrl != null) {
                                iv_uploaddocuments_upload.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(mList.get(position).sampleUrl, iv_uploaddocuments_upload, Constants.optionsImageLoader);
                            } else {
                                iv_uploaddocuments_upload.setVisibility(View.GONE);
                            }
                            tv_edit_takephoto.setVisibility(View.VISIBLE);
                            rlModify.setVisibility(View.VISIBLE);
                            // The retake handler is replaced on each tap, so it always targets the
                            // slot tapped last.
                            tv_edit_takephoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rlModify.setVisibility(View.GONE);
                                    styleCode = mList.get(position).id;
                                    rlayoutUpload.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    } else {
                        if (mList.get(position).sampleUrl != null) {
                            iv_uploaddocuments_upload.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(mList.get(position).sampleUrl, iv_uploaddocuments_upload, Constants.optionsImageLoader);
                        } else {
                            iv_uploaddocuments_upload.setVisibility(View.GONE);
                        }
                        // The empty slot's id is stored before the picker panel appears, so the
                        // crop result is written into this slot.
                        styleCode = mList.get(position).id;
                        rlayoutUpload.setVisibility(View.VISIBLE);


                    }
                }
            });
            return convertView;
        }


    }

    /**
     * Caches a grid cell's image, name and failure overlay views on the cell through setTag.
     */
    class GvHolder {

        ImageView iv;
        TextView tv;
        RelativeLayout rl;
    }


}
