/*
 * Tests the photo step that follows payment. OrderFixture logs in and places an order, and the
 * result screen or the order-detail screen then loads that order's required photo groups from
 * StandInServer. pickAll fills every photo cell by driving the chooser and CropImageActivity
 * through the shadow: it feeds the pick result back, builds the cropper from the next requested
 * intent, clicks "确定" and hands the crop result back. A single button then uploads everything, and
 * the outcome is checked through StandInServer.uploadedFiles. Two more cases cover a failing
 * photo-list request and an upload that finishes after its screen has been destroyed.
 */
package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.standin.StandInServer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Job 11: after payment the order's required photos are listed; each is picked from the gallery,
 * cropped and uploaded, and the server then has them under review.
 */
@RunWith(AppTestRunner.class)
public class UnderwritingResultActivityTest {

    @Test
    public void photosPickedCroppedAndUploadedReachTheServer() throws Exception {
        String mobile = "13710001003";
        OrderFixture.logIn(mobile);
        String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");
        Uri photo = Uri.fromFile(photo());

        Intent start = new Intent(RuntimeEnvironment.getApplication(), UnderwritingResultActivity.class);
        // With payresultflag set to 1, the screen is expected to show "支付成功".
        start.putExtra("payresultflag", 1);
        start.putExtra("orderId", orderNo);
        UnderwritingResultActivity result = Robolectric.buildActivity(UnderwritingResultActivity.class, start).setup().get();
        assertEquals("支付成功", text(result, R.id.tv_underwriting_result));
        ListView groups = (ListView) result.findViewById(R.id.tabpic_lv);
        // The groups load asynchronously and the adapter may still be null, so it is checked
        // before the count.
        Wait.until("photos listed", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_fgtop).getVisibility());

        int photos = pickAll(result, groups, photo);
        // At least four cells are expected across all the groups.
        assertTrue(photos >= 4);

        result.findViewById(R.id.btn_buyautoins_buy).performClick();
        // After the upload the screen reloads its list, and the audit label changing to "审核中..."
        // marks the end of that round trip.
        Wait.until("uploaded and listed again", () -> "审核中...".equals(text(result, R.id.tv_Audit)));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<String> uploaded = StandInServer.get().uploadedFiles(mobile);
        // Each filled cell must produce exactly one uploaded file, and the first is checked to sit
        // under the order number as a path prefix.
        assertEquals(photos, uploaded.size());
        assertTrue(uploaded.get(0).startsWith(orderNo + "/"));
    }

    @Test
    public void photoListFailureIsTold() throws Exception {
        OrderFixture.logIn("13710001113");
        String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");
        // Makes the next request for this order's images fail, so the screen's first load of its
        // photo list hits the error path.
        StandInServer.get().failNext("orders/" + orderNo + "/images");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), UnderwritingResultActivity.class);
        start.putExtra("payresultflag", 1);
        start.putExtra("orderId", orderNo);
        Robolectric.buildActivity(UnderwritingResultActivity.class, start).setup();
        Wait.until("failure told", () -> "需上传的照片获取失败，可在“我的订单”中上传".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A small gallery picture. */
    private static File photo() throws Exception {
        // Paints every pixel of a 120 by 90 image in one solid colour and writes it as a PNG temp
        // file that is deleted when the JVM exits.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, 0x48ba63);
            }
        }
        File file = File.createTempFile("gallery", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void uploadEndingAfterTheOrderDetailIsLeftIsStillReported() throws Exception {
        String mobile = "13710001004";
        OrderFixture.logIn(mobile);
        String orderNo = OrderFixture.placeOrder().getString("purchaseOrderNo");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class);
        // The activityTAG extra names UnderwritingResultActivity.
        start.putExtra("activityTAG", "UnderwritingResultActivity");
        start.putExtra("orderNo", orderNo);
        ActivityController<MyOrderDetailActivity> detail = Robolectric.buildActivity(MyOrderDetailActivity.class, start).setup();
        ListView groups = (ListView) detail.get().findViewById(R.id.tabpic_lv);
        Wait.until("photos listed", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        int photos = pickAll(detail.get(), groups, Uri.fromFile(photo()));

        // 上传中离开订单详情：上传照常完成，仍提示上传成功
        detail.get().findViewById(R.id.btn_buyautoins_buy).performClick();
        // Pause, stop and destroy run straight after the click, so the upload and its callbacks
        // finish after the screen is gone.
        detail.pause().stop().destroy();
        Wait.until("uploaded", () -> StandInServer.get().uploadedFiles(mobile).size() == photos);
        Wait.until("upload reported", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // 上传后重新取照片列表，它的回答到来时界面已不在
        long settled = System.currentTimeMillis() + 1000;
        // Waits about one second of wall-clock time, which gives that reply time to reach the
        // destroyed screen before the test ends.
        Wait.until("photo list answered", () -> System.currentTimeMillis() > settled);
    }

    /** Picks and crops the gallery picture into every photo cell listed in groups; returns how many. */
    private static int pickAll(Activity screen, ListView groups, Uri photo) {
        ShadowActivity shadow = shadowOf(screen);
        int photos = 0;
        for (int g = 0; g < groups.getAdapter().getCount(); g++) {
            // Rows and cells are built with getView and a null convertView, detached from the
            // screen. The visibility assertion after each click confirms the click still opened
            // the upload panel on the screen.
            GridView cells = (GridView) groups.getAdapter().getView(g, null, groups).findViewById(R.id.fg_gridView1);
            for (int c = 0; c < cells.getAdapter().getCount(); c++) {
                cells.getAdapter().getView(c, null, cells).findViewById(R.id.iv_gvitem).performClick();
                assertEquals(View.VISIBLE, screen.findViewById(R.id.rlayout_uploaddocuments_upload).getVisibility());
                screen.findViewById(R.id.tv_uploaddocuments_choose).performClick();

                // The choose button must start a pick for result with CropImage's chooser request
                // code. The test answers it with RESULT_OK and the photo URI as data.
                ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
                assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
                shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

                // Handling the pick must then start the cropper with the crop request code. The
                // test builds the cropper from that intent, clicks "确定" and passes the cropper's
                // result back.
                ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
                assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
                CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
                button(cropper.getWindow().getDecorView(), "确定").performClick();
                shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
                // 每次裁剪存成不同的文件
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                photos++;
            }
        }
        return photos;
    }

    /** The button with the text under view (the cropper's "确定"). */
    static Button button(View view, String text) {
        // Searches the view tree depth first and returns the first Button whose text matches
        // exactly. It returns null if there is none, so the caller's performClick then throws.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
