/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImage), a small working
 * replacement: it picks an image through the system (the chooser over ACTION_GET_CONTENT
 * image/*, or the camera) and crops it in CropImageActivity, which writes the crop to a JPEG file
 * in the cache dir and returns its Uri (read back with getActivityResult).
 * CropImageActivity must be declared in the manifest.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CropImage {

    /** 选图结果的 requestCode */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    /** 裁剪结果的 requestCode */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_MULTI_TOUCH = "CROP_IMAGE_EXTRA_MULTI_TOUCH";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * source 为 "Camera" 时拍照，否则经系统选择器从相册等处选一张图片。应用声明了相机权限却未获授权时，
     * 系统不允许拍照（会抛 SecurityException），此时也改用选择器。
     * 结果以 PICK_IMAGE_CHOOSER_REQUEST_CODE 回到 activity 的 onActivityResult。
     */
    public static void startPickImageActivity(Activity activity, String source) {
        Intent intent;
        if ("Camera".equals(source) && (Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            intent = Intent.createChooser(pick, "选择图片");
        }
        activity.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * 选图结果的 Uri。相册等返回的是 data 的 Uri；相机不带输出位置时只返回缩略图 Bitmap，
     * 这里把它存成缓存目录里的文件再给出文件 Uri。都没有时为 null。
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getData() != null) {
            return data.getData();
        }
        Object thumb = data.getExtras() != null ? data.getExtras().get("data") : null;
        if (thumb instanceof Bitmap) {
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } finally {
                    out.close();
                }
                return Uri.fromFile(file);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * API 23 起，读取权限未授予且该 Uri 不授权就打不开时为 true。
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < 23 || uri == null) {
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                in.close();
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * 裁剪界面的返回结果，data 为空时（例如裁剪被取消）为 null。
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT);
        return new ActivityResult(uri);
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private boolean multiTouchEnabled;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            this.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        /**
         * 打开裁剪界面，结果以 CROP_IMAGE_ACTIVITY_REQUEST_CODE 回到 activity。
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_MULTI_TOUCH, multiTouchEnabled);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** 裁剪后图片文件的 Uri */
        public Uri getUri() {
            return uri;
        }
    }
}
