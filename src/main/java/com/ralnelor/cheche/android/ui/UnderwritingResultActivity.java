/*
 * Shows the result screen after an insurance payment or order submission, chosen by the integer
 * "payresultflag" extra, and for success outcomes collects the photos the order still needs.
 * onCreate reads the flag and order id, prepares WeChat and Weibo sharing, then binds views, fills
 * them and wires listeners, in that order. On success it fetches the order's image groups over
 * Volley into mImagesBeen and mPic, which both nested adapters read directly. Tapping a grid cell
 * stores that image's id in styleCode; the picker and cropper then run, and onActivityResult hands
 * the cropped Uri to GroupImgAdapter.setUri, which records the local file on the matching image.
 * The submit button posts every pending local file as one multipart request and then refetches the
 * groups.
 */
package com.ralnelor.cheche.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.FileUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.util.ShareUtils;
import com.ralnelor.cheche.android.view.MyGridView;
import com.ralnelor.cheche.android.view.MyListView;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.ralnelor.cheche.android.view.ShareDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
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
 * 支付结果展示
 */
public class UnderwritingResultActivity extends AppCompatActivity {

    private ImageView imgForward;//分享
    private TextView tvTitle;//标题
    private ImageView imgResult;//图片标志
    private TextView tvResult;//文字
    private Button btnCheckOrders;//查看订单
    private Button btnBackTopic;//返回投保
    private LinearLayout layoutResult;

    /**
     * Outcome code from the launching intent. setView treats 1 and 3 as paid, 0 and 100 as
     * underwriting failure and 6 as submitted, and fills nothing for any other value.
     */
    private int flag = 0;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private IWXAPI wxapi;


    private Button btn_upload_img;
    private LinearLayout ll_scrollview;//底部图片展示区域
    private LinearLayout ll_fgtop;//图片序号LinerLayout
    private MyListView tabpic_lv;//listview
    private RelativeLayout rlayoutUpload; //直接拍照
    private RelativeLayout rlModify;//修改图片
    private TextView tvTakePhoto;
    private TextView tvChoose;
    private TextView tvCancel;
    private TextView tv_edit_takephoto;//重新拍摄
    private TextView tv_edit_cancel;//重拍取消
    private Uri mCropImageUri;
    private Activity mActivity;
    private ScrollView sv_fg_tabpic;
    private ProcessLoading processLoading;
    private ImageView iv_edit_upload;
    private ImageView iv_uploaddocuments_upload;
    private TextView tv_Audit;
    private LinearLayout mllayout_up;
    private GroupImgAdapter mGroupImg;
    /**
     * Id of the image slot the user last chose to fill. setUri writes the cropped image into every
     * image whose id equals it, so it has to be set before the picker opens.
     */
    private int styleCode = 0;
    /**
     * Image requirements as last parsed; its status drives setPicView, where 1, 2 and 3 show the
     * in-review, approved and rejected texts.
     */
    private OrderUploadImg.DataBean mImagesBeen=new OrderUploadImg.DataBean();
    /**
     * Groups of required images shared by both adapters, the upload and the completeness check.
     * Each successful fetch replaces the reference rather than editing the old list.
     */
    private ArrayList<GroupImagesBean> mPic = new ArrayList<>();
    private LinearLayout rl_Audit_status;
    private ImageView iv_Audit_status;
    private TextView tv_Audit_about;
    /**
     * Count of crops applied since the last successful upload. setUri adds one per matching image,
     * clearImgUrl resets it to 0, and the submit button needs it above 0.
     */
    private int allPic = 0;
    /**
     * Order number used both in the images URL path and as the upload's orderNo field.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underwriting);
        Intent intent = this.getIntent();
        // A missing extra defaults to 0, which setView shows as an underwriting failure.
        flag = intent.getIntExtra("payresultflag", 0);
        orderId = intent.getStringExtra("orderId");
        mActivity = this;

        // Both share clients are kept in fields because the share dialog's callbacks use them long
        // after onCreate returns.
        wxapi = WXAPIFactory.createWXAPI(this, null);
        wxapi.registerApp("YOUR_WX_APP_ID");


        // 1. 初始化微博的分享SDK
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // 2. 注册第三方应用到微博
        mWeiboShareAPI.registerApp();


        // findView must run first, since setView and setListener dereference the views it binds.
        findView();
        setView();
        setListener();
    }

    /**
     * Binds every view once and sizes the sample image; it sets up only the back arrow's listener
     * itself.
     */
    @SuppressLint("CutPasteId")
    private void findView() {
        View titleLayout = findViewById(R.id.include_underwritingf_title);
        tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
        imgForward.setImageResource(R.drawable.icon_share);
        // The back arrow and the hardware back key both return to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the task, the activities above
        // it, this one included, are finished.
        ImageView imgBack =((ImageView)titleLayout.findViewById(R.id.img_titlecommon_back));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        imgResult = (ImageView) findViewById(R.id.img_underwriting_icon);
        btnCheckOrders = (Button) findViewById(R.id.btn_underwriting_checkorder);
        btnBackTopic = (Button) findViewById(R.id.btn_underwriting_backtopic);
        tvResult = (TextView) findViewById(R.id.tv_underwriting_result);
        layoutResult = (LinearLayout) findViewById(R.id.llayout_underwriting_showmessages);

        // One progress dialog is created here and reused by every upload.
        processLoading = new ProcessLoading(this, "正在上传...");
        //底部控件
        sv_fg_tabpic = (ScrollView) findViewById(R.id.sv_fg_tabpic);
        tabpic_lv = (MyListView) findViewById(R.id.tabpic_lv);
        ll_scrollview = (LinearLayout) findViewById(R.id.ll_scrollview);
        //修改---------------------------------------------------------------
        iv_edit_upload = (ImageView) findViewById(R.id.iv_edit_upload);
        rlayoutUpload = (RelativeLayout) findViewById(R.id.rlayout_uploaddocuments_upload);
        rlModify = (RelativeLayout) findViewById(R.id.rlayout_edit_upload);
        iv_uploaddocuments_upload = (ImageView) findViewById(R.id.iv_uploaddocuments_upload);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv_uploaddocuments_upload.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Gives the sample image a 686:860 aspect ratio across the display width less 40 px. For a
        // 1080 px wide display: (1080 - 40) * 860 / 686 = 894400 / 686, truncated to 1303.
        // Multiplying before dividing keeps integer precision.
        param.height = (mWm.getDefaultDisplay().getWidth() - 40) * 860 / 686;
        iv_uploaddocuments_upload.setLayoutParams(param);
        tv_Audit = (TextView) findViewById(R.id.tv_Audit);
        tv_Audit_about = (TextView) findViewById(R.id.tv_Audit_about);

        //直接拍照-----------------------------------------------------------------
        mllayout_up = (LinearLayout) findViewById(R.id.llayout_uploaddocuments_upload);
        ll_fgtop = (LinearLayout) findViewById(R.id.ll_fgtop);

        rl_Audit_status = (LinearLayout) findViewById(R.id.rl_Audit_status);
        iv_Audit_status = (ImageView) findViewById(R.id.iv_Audit_status);
        tvTakePhoto = (TextView) findViewById(R.id.tv_uploaddocuments_takephoto);
        tvChoose = (TextView) findViewById(R.id.tv_uploaddocuments_choose);
        tvCancel = (TextView) findViewById(R.id.tv_uploaddocuments_cancel);

        tv_edit_takephoto = (TextView) findViewById(R.id.tv_edit_takephoto);
        tv_edit_cancel = (TextView) findViewById(R.id.tv_edit_cancel);
        // The submit-for-review button is bound from the id btn_buyautoins_buy.
        btn_upload_img = (Button) findViewById(R.id.btn_buyautoins_buy);
    }

    private void setView() {
        // Only the paid (1, 3) and submitted (6) outcomes fetch image requirements and show the
        // share icon; the failure outcomes show the message block instead.
        if (flag == 1 || flag == 3) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.underwriting_success, imgResult, Constants.optionsImageLoader);
            // On a paid result the shared static special-channel flag is reset to false.
            if (Constants.isSpecialOrder) {
                // 是否是特惠通道
                Constants.isSpecialOrder = false;
            }
            tvResult.setText("支付成功");
            tvTitle.setText("支付成功");

            layoutResult.setVisibility(View.GONE);
            // 展示图片
            getOrderPicView(orderId);
            doShare();
        } else if (flag == 0) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.underwriting_failed, imgResult, Constants.optionsImageLoader);

            tvResult.setText("因保险公司承保政策原因，核保失败。\n车车客服将与您及时联系。");
            tvTitle.setText("核保失败");
            layoutResult.setVisibility(View.VISIBLE);
        } else if (flag == 100) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.underwriting_failed, imgResult, Constants.optionsImageLoader);

            tvResult.setText("因保险公司承保政策原因，核保失败。\n车车客服将与您及时联系。");
            tvTitle.setText("核保失败");
            layoutResult.setVisibility(View.VISIBLE);
        } else if (flag == 6) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.underwriting_success, imgResult, Constants.optionsImageLoader);

            tvResult.setText("订单已保存,可在“我的”-“我的订单”中查看");
            tvTitle.setText("提交成功");

            layoutResult.setVisibility(View.GONE);
            // 展示图片
            getOrderPicView(orderId);
            doShare();
        }
    }

    /**
     * Requests GET RootApiUrl + "orders/{id}/images" on the shared Volley queue. The listener runs
     * on the main thread, so it may update views directly through setPicView.
     */
    private void getOrderPicView(String mOrderNo) {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "orders/" + mOrderNo + "/images").buildUpon();
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e("请求订单需上传的照片", response.toString());
                        try {
                            // State changes only for code 200 with data the parser accepts. Any
                            // other code, or a null parse, leaves the earlier groups and views as
                            // they were, with no message.
                            if (response.getInt("code") == 200) {
                                OrderUploadImg.DataBean uploadImg = JsonParser.parserOrderUpload(response.getJSONObject("data")
                                        .toString());
                                if (uploadImg != null) {
                                    mImagesBeen = uploadImg;
                                    // mPic aliases the bean's own groupImages list, so edits made
                                    // through mPic also change mImagesBeen.
                                    mPic = mImagesBeen.groupImages;
                                    setPicView();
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
                        // Only a transport or HTTP failure reaches here; a non-200 code in a
                        // successful body does not.
                        Toast.makeText(getApplicationContext(), "需上传的照片获取失败，可在“我的订单”中上传", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {  //重写Map头部信息
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // When Constants.Agent is non-empty, the request sends a map holding only that
                // User-Agent in place of the default headers; otherwise it keeps Volley's
                // defaults.
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                } else {
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // The tag lets the shared queue cancel this request by name.
        activityRequest.setTag("getOrderPicView");
        AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
    }

    private void setPicView() {
        // Reveals the photo area. A fresh adapter is built on each call, so a refetch after upload
        // rebuilds every row; a null mPic leaves the previous adapter in place.
        ll_scrollview.setVisibility(View.VISIBLE);
        if (mPic != null) {
            mGroupImg = new GroupImgAdapter(this);
            tabpic_lv.setAdapter(mGroupImg);
        }
        //设置状态装载信息
        if (mImagesBeen.status == 0) {
            // Status 0 shows the numbered step header; statuses 1 to 3 hide it and show the audit
            // panel. Only status 2 also hides the submit button, because nothing is left to
            // upload.
            ll_fgtop.setVisibility(View.VISIBLE);
        } else if (mImagesBeen.status == 1) {
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable((getResources().getDrawable(R.mipmap.audit_doing)));
            tv_Audit.setText("审核中...");
            tv_Audit_about.setText("请耐心等待，若有问题客服会与您联系！");
        } else if (mImagesBeen.status == 2) {
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable((getResources().getDrawable(R.mipmap.audit_success)));
            tv_Audit.setText("审核成功...");
            tv_Audit_about.setText("审核成功，我们会为您尽快出单！");
            btn_upload_img.setVisibility(View.GONE);
        } else if (mImagesBeen.status == 3) {
            ll_fgtop.setVisibility(View.GONE);
            rl_Audit_status.setVisibility(View.VISIBLE);
            iv_Audit_status.setImageDrawable((getResources().getDrawable(R.mipmap.audit_failure)));
            tv_Audit.setText("审核失败...");
            tv_Audit_about.setText("审核未通过照片，请您请及时上传，以使我们为您尽快出单！");
        }

    }

    /**
     * Shows the dialog, then builds one multipart POST from every image that has a local path. The
     * xUtils callbacks drive the dialog text and, on success, reset local state and refetch.
     */
    private void doUpLoad(String mOrderNo) {
        processLoading.show();
        RequestParams params = new RequestParams();//实例化上传参数的类
        if (!Constants.Agent.equals("")) {
            params.setHeader("User-Agent", Constants.Agent);
        }
        params.addBodyParameter("orderNo", mOrderNo);//上传订单号
        // Form fields sent with every upload: the order number and a fixed businessType of "2".
        params.addBodyParameter("businessType", "2");
        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                // Each image whose status is not 2 and that has a local path becomes a file part
                // named by its id. For example, images 11 (status 3, path set) and 12 (status 2)
                // give one part, "11".
                if (mPic.get(i).images.get(j).status != 2 && mPic.get(i).images.get(j).imgUrl != null)
                    params.addBodyParameter(String.valueOf(mPic.get(i).images.get(j).id), new File(mPic.get(i).images.get(j).imgUrl));
            }
        }


        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, Constants.RootApiUrl + "user/upload/binaryimage/common", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                processLoading.setTitle("开始上传！");
            }

            @Override
            public void onLoading(long total, final long current, boolean isUploading) {
                if (isUploading) {
                    if (current != 0) {
                        // Progress percent uses float division, so 512 KB sent of 2 MB gives 0.25
                        // * 100 = 25. Updates where current is 0 are skipped.
                        final int progress = (int) (((float) current / total) * 100);
                        processLoading.setTitle("当前进度" + progress + "%");
                    }
                }


                L.e("picTotal", FileUtils.covertStorage(total) + "");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON or the code is not 200.
                processLoading.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A non-200 code just closes the dialog with no message, and local paths stay
                    // set so the user can submit again.
                    if (jsonObject.getInt("code") == 200) {
                        L.e("订单需上传的照片", "上传成功");

                        Toast.makeText(UnderwritingResultActivity.this.getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();

                        //更改本地数据
                        clearImgUrl();
                        // Local paths are cleared before the refetch so files already sent are not
                        // attached to a later upload if the fetch fails or returns no data.
                        getOrderPicView(orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                L.e("订单需上传的照片", msg);

                Toast.makeText(UnderwritingResultActivity.this.getApplicationContext(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
                processLoading.dismiss();
            }
        });
    }


    /**
     * Drops every local file path, resets the crop counter and repaints the submit button in the
     * same light green setUri uses for an incomplete set.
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

    //分享
    private void doShare() {
        // Called only from the success branches of setView, so the share icon appears only for
        // those outcomes. The dialog's left, middle and right choices share to WeChat friends,
        // WeChat timeline and Weibo.
        imgForward.setVisibility(View.VISIBLE);
        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareDialog dialog = new ShareDialog(UnderwritingResultActivity.this);
                dialog.show();
                dialog.setOnDialogClickLeft(new ShareDialog.OnDialogClickLeft() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareTextToWxFriends(wxapi);
                    }
                });
                dialog.setOnDialogClickMiddle(new ShareDialog.OnDialogClickMiddle() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareTextToWxTimeLine(wxapi);
                    }
                });
                dialog.setOnDialogClickRight(new ShareDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareTextToSina(UnderwritingResultActivity.this, mWeiboShareAPI);
                    }
                });
            }
        });
    }

    private void setListener() {
        btnCheckOrders.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Marks the order tab for reload before opening MainActivity on tab extra 3.
                // Unlike the other exits, this intent sets no clear-top flag.
                TabOrder.isNeedRefresh = true;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.putExtra("tab", 3);
                startActivity(intent);

                // Each button click also sends an analytics event tagged with the app's channel.
                HashMap<String, String> map = new HashMap<>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "zhifuchenggong-chakandingdan", map);
            }
        });
        btnBackTopic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TAG", 1);
                startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "zhifuchenggong-fanhuishouye", map);
            }
        });


        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices open the image chooser and hide the sheet. The chooser result
                // arrives in onActivityResult, which starts the cropper; styleCode was already set
                // by the grid tap that opened this sheet.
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
                // Cancelling only hides the sheet; styleCode keeps the last chosen id.
                rlayoutUpload.setVisibility(View.GONE);
            }
        });


        tv_edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the preview panel opened from a grid cell without changing any image.
                rlModify.setVisibility(View.GONE);
            }
        });

        btn_upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload needs every required slot filled and at least one crop since the last
                // upload. If every image is status 1 or 2, the check passes but allPic is 0, so
                // the toast is shown.
                if (checkNesNember() && allPic > 0) {
                    doUpLoad(orderId);
                } else {
                    Toast.makeText(UnderwritingResultActivity.this.getApplicationContext(), "请检查并完整上传所需的资料", Toast.LENGTH_SHORT).show();
                }

                // The event is logged on every tap, whether or not the upload started.
                HashMap<String, String> map = new HashMap<>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "zhifuchenggong-tijiaoshenhe", map);
            }
        });
    }

    /**
     * Only images in status 0 or 3 must have a non-empty local path; status 1 and 2 images are not
     * checked. An empty mPic returns true. For example, one status-3 image with a null imgUrl
     * makes the result false.
     */
    private boolean checkNesNember() {
        boolean complete = true;
        for (int i = 0; i < mPic.size(); i++) {
            for (int j = 0; j < mPic.get(i).images.size(); j++) {
                if (mPic.get(i).images.get(j).status == 0 || mPic.get(i).images.get(j).status == 3) {
                    if (mPic.get(i).images.get(j).imgUrl == null || mPic.get(i).images.get(j).imgUrl.equals("")) {
                        complete = false;
                    }
                }

            }
        }
        return complete;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 拦截按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to MainActivity with clear-top instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause, so time spent on
        // this screen is measured.
        MobclickAgent.onPageStart("underwritingresult");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("underwritingresult");
        MobclickAgent.onPause(this);
        // A plain event is also counted every time the screen loses focus.
        MobclickAgent.onEvent(getApplicationContext(), "underwritingresult");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful chooser result is either cropped at once or parked in mCropImageUri while
        // storage permission is requested. onRequestPermissionsResult then resumes from that
        // field.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // requestPermissions is an API 23 call, which is why the method suppresses NewApi;
                // the library check above gates the call.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }


        }
        // Cropper result. Only RESULT_OK is applied, and a cancelled crop leaves the slot
        // unchanged. mGroupImg exists here because the cropper can only be reached from a grid
        // built by setPicView.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                mGroupImg.setUri(result.getUri());
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code is accepted, and only the first grant result is checked, which matches
        // the single permission requested.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Opens the cropper with guidelines and multi-touch enabled; its result returns through
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE in onActivityResult.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(this);
    }

    /**
     * Cached views for one group row: its title and its image grid.
     */
    class LvHolder {
        TextView tv;
        MyGridView gv;
    }

    /**
     * Cached views for one grid cell: its image, its label and the rejected overlay.
     */
    class GvHolder {
        ImageView iv;
        TextView tv;
        RelativeLayout rl;
    }


    /**
     * Outer list adapter with one row per group in mPic. Each row shows the group title and a grid
     * over that group's images, and setUri applies a finished crop to the shared data.
     */
    class GroupImgAdapter extends BaseAdapter {
        private Context mContext;

        public GroupImgAdapter(Context context) {
            mContext = context;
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
            // desc is appended with no separator, and a null desc leaves only the title.
            holder.tv.setText(mPic.get(position).title + (mPic.get(position).desc != null ? mPic.get(position).desc : ""));
            // A new grid adapter is built on each bind. It holds the row's images list by
            // reference, so setUri's edits appear once notifyDataSetChanged rebinds the rows.
            mGvAdapter = new MyGvAdapter(mContext, mPic.get(position).images, position);
            holder.gv.setAdapter(mGvAdapter);
            return convertView;
        }

        private MyGvAdapter mGvAdapter;

        /**
         * Scans every image in every group for the id in styleCode. url gets the Uri string for
         * display, and imgUrl gets the resolved file path for upload.
         */
        public void setUri(Uri uri) {
            if (uri != null) {
                for (int i = 0; i < mPic.size(); i++) {
                    for (int j = 0; j < mPic.get(i).images.size(); j++) {
                        if (mPic.get(i).images.get(j).id == styleCode) {
                            mPic.get(i).images.get(j).url = uri.toString();
                            mPic.get(i).images.get(j).imgUrl = FileUtils.getImageAbsolutePath(getApplicationContext(), uri);
                            // A rejected image that gets a new crop returns to status 0, so
                            // checkNesNember requires it again and the grid hides its rejected
                            // overlay.
                            if (mPic.get(i).images.get(j).status == 3) {
                                mPic.get(i).images.get(j).status = 0;
                            }
                            // Counted once per matching image, so picking the same slot twice adds
                            // 2.
                            allPic++;
                            notifyDataSetChanged();
                        }

                    }
                }
                // The button turns dark green once every required slot has a file, and stays light
                // green otherwise.
                if (checkNesNember()) {
                    btn_upload_img.setBackgroundColor(Color.parseColor("#48ba63"));
                } else {
                    btn_upload_img.setBackgroundColor(Color.parseColor("#a2dbaf"));
                }

            }
        }

    }


    /**
     * Grid adapter over one group's images. Its cell clicks open the preview panel or the picker
     * sheet and set styleCode; mPosition, the group row index, is only logged.
     */
    public class MyGvAdapter extends BaseAdapter {
        private List<GroupImagesBean.ImagesBean> mList;
        private Context mContext;
        private int mPosition;

        public MyGvAdapter(Context context, ArrayList<GroupImagesBean.ImagesBean> audit, int mPosition) {
            this.mContext = context;
            mList = audit;
            this.mPosition = mPosition;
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
            return 0;
        }

        /**
         * One holder field is shared across calls, and each getView reassigns it before use.
         */
        GvHolder holder;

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
            // Images with a url load without caching, so a re-cropped slot shows its new picture.
            // Without a url, the add icon is set only on Lollipop and later.
            if (mList.get(position).url != null && !mList.get(position).url.equals("")) {
                ImageLoader.getInstance().displayImage(mList.get(position).url, holder.iv, Constants.optionsImageLoaderNoCash);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_green, null));
                }
            }

            holder.tv.setText(mList.get(position).name);
            // The rejected overlay shows only while the image is status 3 and no replacement file
            // has been picked.
            holder.rl.setVisibility(mList.get(position).status == 3 && mList.get(position).imgUrl == null ? View.VISIBLE : View.GONE);

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("position", mPosition + "-----");
                    // Approved images (status 2) open the preview without the retake option. Other
                    // images that already have a picture open the preview with their sample and a
                    // retake button.
                    if (mList.get(position).url != null && !mList.get(position).url.equals("")) { //有图片
                        if (mList.get(position).status == 2) {             //审核无需修改的
                            ImageLoader.getInstance().displayImage(mList.get(position).url, iv_edit_upload, Constants.optionsImageLoaderNoCash);
                            tv_edit_takephoto.setVisibility(View.GONE);
                            rlModify.setVisibility(View.VISIBLE);
                        } else {      //审核的都是可以修改的
                            ImageLoader.getInstance().displayImage(mList.get(position).url, iv_edit_upload, Constants.optionsImageLoaderNoCash);

                            if (mList.get(position).sampleUrl != null) {
                                iv_uploaddocuments_upload.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(mList.get(position).sampleUrl, iv_uploaddocuments_upload, Constants.optionsImageLoader);
                            } else {
                                iv_uploaddocuments_upload.setVisibility(View.GONE);
                            }

                            tv_edit_takephoto.setVisibility(View.VISIBLE);
                            rlModify.setVisibility(View.VISIBLE);
                            tv_edit_takephoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rlModify.setVisibility(View.GONE);
                                    // Retake sets styleCode only when tapped, so the slot chosen
                                    // is the one whose preview is showing.
                                    styleCode = mList.get(position).id;
                                    rlayoutUpload.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {                  //无照片的
                        if (mList.get(position).sampleUrl != null) {
                            iv_uploaddocuments_upload.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(mList.get(position).sampleUrl, iv_uploaddocuments_upload, Constants.optionsImageLoader);
                        } else {
                            iv_uploaddocuments_upload.setVisibility(View.GONE);
                        }
                        // An image with no picture yet skips the preview and opens the picker
                        // sheet directly for this id.
                        styleCode = mList.get(position).id;
                        rlayoutUpload.setVisibility(View.VISIBLE);
                    }
                }
            });

            return convertView;
        }
    }
}
