/*
 * Tests the document-photo screen through a denied camera permission, the empty-save toast, two
 * picked and cropped photos, the upload to StandInServer and the result screen. photo() writes a
 * real PNG into the activity's cache directory. pickAndCrop drives one document button through the
 * chooser and CropImageActivity by feeding each requested result back through the shadow. Both
 * slots must be filled before saving, and the uploaded names are checked in pick order.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.standin.StandInServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 上传证件照：选行驶证、驾驶证照片并裁剪 → 提交 → 照片到了服务器，转到上传结果页。
 */
@RunWith(AppTestRunner.class)
public class UploadImageActivityTest {

    private final StandInServer server = StandInServer.get();

    /** 相册里的一张照片（真正的 PNG 文件）。 */
    private static Uri photo(Activity a, String name) throws Exception {
        File file = new File(a.getCacheDir(), name);
        // The image is left unpainted, so it is all black, and it only has to be a readable PNG
        // for the cropper.
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** 点某个证件的按钮 → 从相册选 → 选中 photo → 在裁剪页点“确定”。 */
    private static void pickAndCrop(UploadImageActivity a, int buttonId, Uri photo) {
        a.findViewById(buttonId).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlayout_uploaddocuments_upload).getVisibility());
        a.findViewById(R.id.tv_uploaddocuments_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The pick must go through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        ShadowActivity.IntentForResult toCrop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        UnderwritingResultActivityTest.button(crop.getWindow().getDecorView(), "确定").performClick();
        // The cropper must finish with RESULT_OK before its result is handed to the upload screen.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(a).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void licencePhotosReachTheServer() throws Exception {
        String mobile = "13900001501";
        OrderFixture.logIn(mobile);
        ActivityController<UploadImageActivity> controller = Robolectric.buildActivity(UploadImageActivity.class).setup();
        UploadImageActivity a = controller.get();
        // 拒绝一次相机权限：回到本页时不再申请
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // After the pause and resume, the last recorded request is still the very same object, so
        // resuming did not ask again.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        // 两张都选好之前不上传
        a.findViewById(R.id.btn_uploaddocuments_save).performClick();
        // With neither photo chosen, saving only shows the "请选择图片" toast.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        pickAndCrop(a, R.id.btn_uploaddocuments_vehicle, photo(a, "vehicle.png"));
        // Once a slot is filled, its button changes to a "修改" label.
        assertEquals("修改行驶证", ((Button) a.findViewById(R.id.btn_uploaddocuments_vehicle)).getText().toString());
        pickAndCrop(a, R.id.btn_uploaddocuments_driving, photo(a, "driving.png"));
        assertEquals("修改驾驶证", ((Button) a.findViewById(R.id.btn_uploaddocuments_driving)).getText().toString());

        a.findViewById(R.id.btn_uploaddocuments_save).performClick();
        // The screen finishes once the server has answered the upload, and its last start must be
        // the result screen.
        Wait.until("upload answered", a::isFinishing);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(a.isFinishing());

        List<String> files = server.uploadedFiles(mobile);
        assertEquals(2, files.size());
        // Each upload is named by its form field plus a "cropped_" file prefix, in the order the
        // photos were picked. The list itself is the failure message.
        assertTrue(files.toString(), files.get(0).startsWith("ownerIdentityImg:cropped_"));
        assertTrue(files.toString(), files.get(1).startsWith("driverImg:cropped_"));

        UploadResultActivity done = Robolectric.buildActivity(UploadResultActivity.class, result).setup().get();
        assertEquals("上传成功", ((TextView) done.findViewById(R.id.include_uploadresult_title)
                .findViewById(R.id.tv_titlecommon)).getText().toString());
        // The finish button must close the result screen.
        done.findViewById(R.id.btn_uploadresult_finish).performClick();
        assertTrue(done.isFinishing());
    }
}
