/*
 * Lets the user pick or shoot a photo for each of two document slots, crop it and upload both in
 * one multipart POST. Tapping either document button records the slot in styleCode and shows the
 * chooser overlay. The chooser starts the crop library's picker, and onActivityResult sends the
 * picked uri to cropping, asking for the read permission first when it is needed. The cropped
 * result reaches setPhotoResult, which stores a file path for that slot. Save uploads only once
 * both paths are set, and a reply whose JSON code is 200 opens UploadResultActivity.
 */
package com.ralnelor.cheche.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.FileUtils;
import com.ralnelor.cheche.android.util.ImageUtils;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageActivity extends Activity {
	private Button btnDriving, btnSave, btnVehicle;
	private ImageView imgDriving, imgVehicle;
	private TextView tvChoose, tvTakePhoto, tvCancel, tvMessage;
	private Activity mActivity;
	private LinearLayout llayoutUpload;
	private RelativeLayout rlayoutUpload;
	/**
	 * Slot the next cropped image fills: 1 for the vehicle image, 2 for the driving image. It
	 * stays 0 until either button is tapped, and while it is 0 setPhotoResult stores nothing.
	 */
	private int styleCode = 0;
	/**
	 * An empty string means the slot has no image yet; both the save check and the green save
	 * background test for it.
	 */
	private String pathDriving = "", pathVehicle = "";
	/**
	 * Guards doUpLoadByBinary so that a second tap on save while a request is in flight sends
	 * nothing; the success and failure callbacks both clear it.
	 */
	private boolean isUploading = false;
	/**
	 * Picked uri held while the read permission request is pending; onRequestPermissionsResult
	 * crops it and then clears it.
	 */
	private Uri mCropImageUri;
	private boolean isPermissionAsked = false;
	private ProcessLoading processLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadimage);
		mActivity = this;
		// findView must run before setListener, because the listeners attach to the views it looks
		// up.
		findView();
		setListener();
	}

	private void findView() {
		// The dialog starts with its uploading title, and onLoading later replaces that title with
		// the percentage.
		processLoading = new ProcessLoading(this, "正在上传...");
		btnSave = (Button) findViewById(R.id.btn_uploaddocuments_save);
		btnVehicle = (Button) findViewById(R.id.btn_uploaddocuments_vehicle);
		btnDriving = (Button) findViewById(R.id.btn_uploaddocuments_driving);
		tvTakePhoto = (TextView) findViewById(R.id.tv_uploaddocuments_takephoto);
		tvChoose = (TextView) findViewById(R.id.tv_uploaddocuments_choose);
		tvCancel = (TextView) findViewById(R.id.tv_uploaddocuments_cancel);
		tvMessage = (TextView) findViewById(R.id.tv_uploaddocuments_message);
		SpannableString spannableString = new SpannableString(
				"请将证件的正面置于框内，确保信息拍摄清楚，尝试对齐边缘。");
		// Characters 9 and 10, the two that name the frame (the span end 11 is exclusive), are
		// drawn in the given color.
		spannableString.setSpan(new ForegroundColorSpan(Color
				.parseColor("#48ba63")), 9, 11, spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvMessage.setText(spannableString);
		imgVehicle = (ImageView) findViewById(R.id.img_uploaddocuments_vehicle);
		imgDriving = (ImageView) findViewById(R.id.img_uploaddocuments_driving);
		rlayoutUpload = (RelativeLayout) findViewById(R.id.rlayout_uploaddocuments_upload);
		llayoutUpload = (LinearLayout) findViewById(R.id.llayout_uploaddocuments_upload);
		View titleLayout = findViewById(R.id.include_uploaddocuments_title);
		TextView tvcommonbarTitle = (TextView) titleLayout
				.findViewById(R.id.tv_titlecommon);
		tvcommonbarTitle.setText("上传证件照");
		ImageView imgLeft = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void setListener() {
		btnVehicle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slot 1 feeds pathVehicle and imgVehicle in setPhotoResult, and slot 2 feeds
				// pathDriving and imgDriving.
				styleCode = 1;
				rlayoutUpload.setVisibility(View.VISIBLE);
			}
		});
		btnDriving.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				styleCode = 2;
				rlayoutUpload.setVisibility(View.VISIBLE);
			}
		});
		// Tapping this layout hides the overlay without choosing anything and leaves styleCode as
		// it was.
		llayoutUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rlayoutUpload.setVisibility(View.GONE);
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both slots must hold a path; otherwise only a toast is shown and nothing is
				// sent.
				if (pathDriving.equals("") || pathVehicle.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择图片",
							Toast.LENGTH_SHORT).show();
				} else {
					// pathDriving is the first argument, so it is sent as ownerIdentityImg, and
					// pathVehicle is sent as driverImg.
					doUpLoadByBinary(pathDriving, pathVehicle);

				}
			}
		});
		tvChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker result comes back to onActivityResult under
				// CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE. The overlay can hide at once because
				// styleCode already remembers the slot.
				CropImage.startPickImageActivity(mActivity, "Gallery");
				rlayoutUpload.setVisibility(View.GONE);
			}
		});
		tvTakePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CropImage.startPickImageActivity(mActivity, "Camera");
				rlayoutUpload.setVisibility(View.GONE);

			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rlayoutUpload.setVisibility(View.GONE);
			}
		});
	}

	// 上传二进制图片
	private void doUpLoadByBinary(String path1, String path2) {
	    if (!isUploading) {
            isUploading = true;
            processLoading.show();
            RequestParams params = new RequestParams();
            // The User-Agent header is set only when a non-empty agent is configured.
            if (!Constants.Agent.equals("")) {
                params.setHeader("User-Agent", Constants.Agent);
            }
            // Each path is sent as a file part, so the files must still exist when the request
            // runs.
            params.addBodyParameter("ownerIdentityImg", new File(path1));
            params.addBodyParameter("driverImg", new File(path2));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    Constants.RootApiUrl + "user/upload/binaryimage",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            // Only upload progress updates the title, and a report with current at
                            // 0 is skipped. Float division avoids an integer result of 0: 512 of
                            // 2048 bytes gives 512/2048*100 = 25, shown as 当前进度25%.
                            if (isUploading) {
                                if (current == 0) {
                                    return;
                                } else {
                                    int percent = (int) ((float) current / (float) total * 100);
                                    processLoading.setTitle("当前进度" + percent + "%");
                                }
                            }
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The flag is cleared and the dialog dismissed before parsing, so a
                            // bad or non-200 reply leaves the screen ready for another tap. Only
                            // code 200 opens the result screen and closes this one.
                            isUploading = false;
                            processLoading.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), UploadResultActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // No message is shown on failure; with the flag cleared, tapping save
                            // again retries.
                            isUploading = false;
                            processLoading.dismiss();
                        }
                    });
        }
	}

	/**
	 * Style 1 opens the system gallery with request code 0. Style 2 deletes any earlier capture
	 * file for the current slot and starts the camera with request code 1. The camera writes the
	 * full image to getFile(styleCode) only when external storage is mounted.
	 */
	private void getPhoto(int style) {
		// 图库
		if (style == 1) {
			Intent picture = new Intent(
					android.content.Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, 0);
		} else if (style == 2) {
			try {
				File f = this.getFile(styleCode);
				if (f.exists()) {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(this.getFile(styleCode)));
			}
			startActivityForResult(intentFromCapture, 1);
		}
	}

	/**
	 * Saves the bitmap at quality 100 to a fixed file per slot, so each new image replaces the
	 * last. The vehicle slot shows the bitmap directly, and the driving slot loads the saved file
	 * through ImageLoader. An IOException is only printed, and the path stays set.
	 */
	private void setPhotoResult(Bitmap photo) {
		if (styleCode == 1) {
			pathVehicle = Constants.sdPath + "vehiclefinal.jpg";
			try {
				ImageUtils.saveImageToSD(getApplicationContext(), pathVehicle,
						photo, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
			imgVehicle.setImageBitmap(photo);
		} else if (styleCode == 2) {
			pathDriving = Constants.sdPath + "drivingfinal.jpg";
			try {
				ImageUtils.saveImageToSD(getApplicationContext(), pathDriving,
						photo, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage("file://" + pathDriving,
					imgDriving, Constants.optionsImageLoaderNoCash);
		}
		// The green background is applied once both slots are filled and is never reset here.
		if ((!pathVehicle.equals("")) && (!pathDriving.equals(""))) {
			btnSave.setBackgroundResource(R.drawable.btn_green_shape);
		}
	}

	private void setPhotoResult(Uri uri) {
		imgVehicle.setScaleType(ScaleType.FIT_CENTER);
		imgDriving.setScaleType(ScaleType.FIT_CENTER);
		if (styleCode == 1) {
			pathVehicle = FileUtils.getImageAbsolutePath(
					getApplicationContext(), uri);
			ImageLoader.getInstance().displayImage("file://" + pathVehicle,
					imgVehicle, Constants.optionsImageLoaderNoCash);
			// 更改按钮显示的文字
			btnVehicle.setText("修改行驶证");
		} else if (styleCode == 2) {
			pathDriving = FileUtils.getImageAbsolutePath(
					getApplicationContext(), uri);
			ImageLoader.getInstance().displayImage("file://" + pathDriving,
					imgDriving, Constants.optionsImageLoaderNoCash);
			btnDriving.setText("修改驾驶证");
		}
		if ((!pathVehicle.equals("")) && (!pathDriving.equals(""))) {
			btnSave.setBackgroundResource(R.drawable.btn_green_shape);
		}
	}

	/**
	 * Returns a fixed capture file per slot; any style other than 1 or 2 gives null.
	 */
	private File getFile(int style) {
		File f = null;
		if (style == 1) {
			f = new File(Constants.sdPath, "vehicle.jpg");
		} else if (style == 2) {
			f = new File(Constants.sdPath, "driving.jpg");
		}
		return f;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 上传base64图片
	private void doUpLoadByBase64() {
		RequestParams params = new RequestParams();
		if (!Constants.Agent.equals("")) {
			params.setHeader("User-Agent", Constants.Agent);
		}
		params.addBodyParameter(
				"ownerIdentityImg",
				bitmapToBase64(ImageLoader
						.getInstance()
						.loadImageSync(
								"file:///storage/sdcard0/DCIM/100MEDIA/yy.png")));
		params.addBodyParameter(
				"driverImg",
				bitmapToBase64(ImageLoader
						.getInstance()
						.loadImageSync(
								"file:///storage/sdcard0/DCIM/100MEDIA/uu.png")));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.RootApiUrl + "user/upload/image", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if (code == 200) {
						Toast.makeText(getApplicationContext(),
								responseInfo.result, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapBytes = baos.toByteArray();
		// Base64.DEFAULT breaks the output into lines, so the string contains line terminators.
		return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes the chooser overlay and consumes the event. With the overlay hidden,
		// it finishes the activity and still passes the event to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (rlayoutUpload.getVisibility() == View.VISIBLE) {
				rlayoutUpload.setVisibility(View.GONE);
				return true;
			}
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	    // The camera permission is asked for once per screen, so a denial is not asked again on the
	    // resume that follows the dialog. It uses request code 1, and the read permission uses 0.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionAsked) {
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.CAMERA) !=
	                PackageManager.PERMISSION_GRANTED) {
	            isPermissionAsked = true;
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
	            //不具有权限
	            //需要进行权限的申请
	        }
	    }
		// The page start here pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("uploadimage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("uploadimage");
		MobclickAgent.onPause(this);
		// The event is counted on every pause, not only when the activity closes.
		MobclickAgent.onEvent(getApplicationContext(), "uploadimage");
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	@SuppressLint("NewApi")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked uri goes to cropping, either at once or after the read permission is
		// granted.
		if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri imageUri = CropImage.getPickImageResultUri(this, data);

				// For API >= 23 we need to check specifically that we have
				// permissions to read external storage.
				if (CropImage.isReadExternalStoragePermissionsRequired(this,
						imageUri)) {
					// request permissions and handle the result in
					// onRequestPermissionsResult()
					mCropImageUri = imageUri;
					requestPermissions(
							new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
							0);
				} else {
					// no permissions required or already granted, can start
					// crop image activity
					startCropImageActivity(imageUri);
				}
			}
		}

		// Only RESULT_OK passes the cropped uri on to setPhotoResult.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			// The result is read before the result code is checked, and only RESULT_OK uses it.
			CropImage.ActivityResult result = CropImage
					.getActivityResult(data);

			if (resultCode == Activity.RESULT_OK) {
				setPhotoResult(result.getUri());
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Only the read permission (request code 0) starts the crop of the pending uri, once.
		if (requestCode == 0 && mCropImageUri != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCropImageActivity(mCropImageUri);
			// Cleared so a later permission result cannot crop the same uri again.
			mCropImageUri = null;
		}
	}

	/**
	 * Starts cropping with guidelines shown and multitouch enabled. Its result returns to
	 * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private void startCropImageActivity(Uri imageUri) {
		CropImage.activity(imageUri)
				.setGuidelines(CropImageView.Guidelines.ON)
				.setMultiTouchEnabled(true).start(this);
	}
}
