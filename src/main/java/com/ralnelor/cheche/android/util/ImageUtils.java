/*
 * Saves bitmaps as JPEG files and captures the current window as a bitmap. saveImageToSD creates
 * the parent directory, writes and closes the file, and only then asks the media scanner to index
 * it. takeScreenShot draws the decor view into a bitmap and crops off the band above the visible
 * display frame.
 */
package com.ralnelor.cheche.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 把图片以 JPEG 保存到 filePath（目录不存在时先创建），并通知媒体库
     *
     * @param quality 压缩质量 0~100
     */
    public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // A failed mkdirs is reported here, before FileOutputStream can fail on the missing
        // directory.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("创建目录失败：" + dir);
        }
        // The stream is closed even if compress throws. Scanning runs only after a successful
        // close, so the scanner sees the finished file.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
        MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * 当前界面截图（不含状态栏）
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out. Before layout its width and height are 0, and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // 去掉状态栏
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height in window
        // coordinates.
        int statusBarHeight = frame.top;
        // A top of zero, or one not inside the bitmap, returns the uncropped capture. This also
        // keeps createBitmap from getting a non-positive height.
        if (statusBarHeight <= 0 || statusBarHeight >= bitmap.getHeight()) {
            return bitmap;
        }
        // For example, a 1920-pixel-high capture with top 72 becomes a 1848-pixel-high bitmap
        // starting at row 72.
        return Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
    }
}
