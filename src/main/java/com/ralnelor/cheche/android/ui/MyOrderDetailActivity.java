/*
 * Hosts an order's detail in a tabbed pager whose pages are fed by TabOrderDetail and TabPic.
 * onCreate reads the order and routing extras from the launching intent, hands the order and its
 * number to both tab classes, then setAdapter picks the starting tab and whether the tab bar and
 * paging are shown. A picture goes from the image chooser result, through an optional storage
 * permission request, to a crop screen whose result URI is passed to TabPic. The camera permission
 * is requested at most once per instance on resume, and the back button returns to MainActivity
 * with the tab it was given.
 */
package com.ralnelor.cheche.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.OrderDetailAdapter;
import com.ralnelor.cheche.android.model.UserOrder;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.view.MyViewPager;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

public class MyOrderDetailActivity extends AppCompatActivity
{
    /**
     * Order passed as a serializable extra. The default branch of onCreate reads its purchase
     * order number, so the order must be present unless activityTAG names one of the two screens
     * checked there.
     */
    private UserOrder userOrder = null;

    protected ProcessLoading processLoading;

    private MyViewPager viewPager;//页卡内容
    private TabLayout tabLayout;
    private OrderDetailAdapter adapter;

    private String orderNo;

    private String TAG;

    /**
     * Read from the "position" extra. When true, the screen opens on the tab at index 1 with
     * paging turned off.
     */
    private boolean needUploadPic;

    /**
     * Picked image kept while the storage-read permission is pending, so
     * onRequestPermissionsResult can crop it once the permission is granted.
     */
    private Uri mCropImageUri;


    /**
     * Decides whether the tab bar stays visible when the screen opens on the first tab.
     * activityTAG can override the intent value.
     */
    private boolean showTab;

    /**
     * Passed back to MainActivity as its "tab" extra when the back button is pressed.
     */
    private int tabIndex;

    private boolean cameraAsked;// 本界面已申请过相机权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_detail);

        findView();

        Intent intent = getIntent();
        userOrder = (UserOrder) intent.getSerializableExtra("orderdetail");
        orderNo = intent.getStringExtra("orderNo");//order_no
        TAG = intent.getStringExtra("activityTAG");//携带 activityTag
        needUploadPic = intent.getBooleanExtra("position", false);
        showTab = intent.getBooleanExtra("ShowImageTab", false);
        tabIndex = intent.getIntExtra("TabIndex", 0);

        // The caller's tag decides where the order number comes from. The two named screens send
        // it as the orderNo extra, with tabs hidden after PayActivity and shown after
        // UnderwritingResultActivity. For any other caller the number comes from the order itself,
        // and a null number is passed on as an empty string.
        if (TAG != null && TAG.equals("PayActivity")) {
            showTab = false;
            TabOrderDetail.setdata(userOrder, orderNo, TAG);
            TabPic.setdata(orderNo);
        } else if (TAG != null && TAG.equals("UnderwritingResultActivity")) {
            showTab = true;
            TabOrderDetail.setdata(userOrder, orderNo, TAG);
            TabPic.setdata(orderNo);
        } else {
            TabOrderDetail.setdata(userOrder, userOrder.getPurchaseOrder().getOrderNo() != null ? userOrder.getPurchaseOrder().getOrderNo() : "", TAG);
            TabPic.setdata(userOrder.getPurchaseOrder().getOrderNo() != null ? userOrder.getPurchaseOrder().getOrderNo() : "");
        }

        // Both tab classes already hold their data when setAdapter builds the pages.
        setAdapter();
    }

    private void setAdapter() {
        adapter = new OrderDetailAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // In upload mode index 1 is selected and paging is turned off. Otherwise index 0 is
        // selected, and when showTab is false the tab bar is hidden and paging is turned on.
        if (needUploadPic) {
            tabLayout.getTabAt(1).select();
            viewPager.setScroll(false);
        } else {
            tabLayout.getTabAt(0).select();
            if (!showTab) {
                tabLayout.setVisibility(View.GONE);

                viewPager.setScroll(true);
            }
        }
    }

    private void findView() {
        View titleLayout = findViewById(R.id.include_myorderdetail_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        ImageView back = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        tvTitle.setText("订单详情");

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts MainActivity instead of only finishing, carrying tabIndex as the
                // "tab" extra.
                Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                mIntent.putExtra("tab", tabIndex);
                startActivity(mIntent);
                MyOrderDetailActivity.this.finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera permission is requested once per screen: closing its dialog resumes the
        // screen, and asking again here would bring a denied dialog straight back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cameraAsked) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                cameraAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }


        MobclickAgent.onPageStart("myorderdetail");
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        //友盟
        MobclickAgent.onPageEnd("myorderdetail");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "myorderdetail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppRequestQueue.getInstance().getRequestQueue().cancelAll("myorderdetail");
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == AppCompatActivity.RESULT_OK) {
            // Resolves the chooser result to the URI of the picked image.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }


        // Only RESULT_OK hands the cropped URI to the picture tab.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == AppCompatActivity.RESULT_OK) {
                TabPic.setUri(result.getUri());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only when a picked image is waiting and the first result is a grant. On a denial
        // nothing is cropped and mCropImageUri stays set.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Opens the crop screen with guidelines and multi-touch on. Its result returns to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }
}
