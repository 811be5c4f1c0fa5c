/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImageView): the view of
 * CropImageActivity. It shows the image fitted to the view with a crop window over it; the
 * window is moved by dragging inside it and resized by dragging its edges or corners, or, when
 * multi-touch is on, spanned between two fingers. Guidelines.ON draws the rule-of-thirds lines.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Extends View and paints the image, the dimming and the frame itself, while the library's
 * CropImageView is a FrameLayout that holds an ImageView and a separate crop overlay view.
 */
public class CropImageView extends View {

    /**
     * Only OFF and ON exist here, and the view starts at OFF; the library also has ON_TOUCH, which
     * shows the guidelines only while the crop window is being touched and is its default.
     */
    public enum Guidelines {
        OFF, ON
    }

    private static final int MOVE = 16;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;

    private Bitmap bitmap;
    /** 裁剪框，图片像素坐标 */
    private final RectF crop = new RectF();
    private Guidelines guidelines = Guidelines.OFF;
    private boolean multiTouchEnabled;

    // 图片在视图中的缩放和偏移
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    private int dragMode;
    private float lastX;
    private float lastY;

    private final float touchSlop;
    private final float minSize;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This is the only constructor, so the view cannot be inflated from a layout file; the library
     * also offers the (Context, AttributeSet) constructor for that.
     */
    public CropImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 40 * density;
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(density);
    }

    /**
     * 设置图片，裁剪框初始为图片四周各留 10%。
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float padX = bitmap.getWidth() * 0.1f;
        float padY = bitmap.getHeight() * 0.1f;
        crop.set(padX, padY, bitmap.getWidth() - padX, bitmap.getHeight() - padY);
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    /**
     * 当前裁剪框（图片像素坐标），至少 1x1 且在图片内。
     */
    public Rect getCropRect() {
        // With no bitmap set, this throws a NullPointerException, whereas the library's
        // getCropRect returns null.
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(bitmap.getWidth(), Math.max(left + 1, Math.round(crop.right)));
        int bottom = Math.min(bitmap.getHeight(), Math.max(top + 1, Math.round(crop.bottom)));
        return new Rect(left, top, right, bottom);
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        layoutImage();
        RectF image = new RectF(offsetX, offsetY,
                offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);

        float l = offsetX + crop.left * scale;
        float t = offsetY + crop.top * scale;
        float r = offsetX + crop.right * scale;
        float b = offsetY + crop.bottom * scale;
        // 裁剪框外变暗
        canvas.drawRect(image.left, image.top, image.right, t, dimPaint);
        canvas.drawRect(image.left, b, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, t, l, b, dimPaint);
        canvas.drawRect(r, t, image.right, b, dimPaint);
        if (guidelines == Guidelines.ON) {
            float w = (r - l) / 3;
            float h = (b - t) / 3;
            canvas.drawLine(l + w, t, l + w, b, guidePaint);
            canvas.drawLine(l + 2 * w, t, l + 2 * w, b, guidePaint);
            canvas.drawLine(l, t + h, r, t + h, guidePaint);
            canvas.drawLine(l, t + 2 * h, r, t + 2 * h, guidePaint);
        }
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        layoutImage();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = findDragMode(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (multiTouchEnabled && event.getPointerCount() >= 2) {
                    spanBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    dragMode = 0;
                } else if (dragMode != 0) {
                    drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * 按下点靠近哪条边（角即两条边）就拖那条边；在框内则整体移动；否则不动。
     */
    private int findDragMode(float x, float y) {
        float l = offsetX + crop.left * scale;
        float t = offsetY + crop.top * scale;
        float r = offsetX + crop.right * scale;
        float b = offsetY + crop.bottom * scale;
        boolean inX = x > l - touchSlop && x < r + touchSlop;
        boolean inY = y > t - touchSlop && y < b + touchSlop;
        int mode = 0;
        if (inY && Math.abs(x - l) < touchSlop) {
            mode |= LEFT;
        } else if (inY && Math.abs(x - r) < touchSlop) {
            mode |= RIGHT;
        }
        if (inX && Math.abs(y - t) < touchSlop) {
            mode |= TOP;
        } else if (inX && Math.abs(y - b) < touchSlop) {
            mode |= BOTTOM;
        }
        if (mode == 0 && x > l && x < r && y > t && y < b) {
            mode = MOVE;
        }
        return mode;
    }

    private void drag(float dx, float dy) {
        float min = minSize / scale;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (dragMode == MOVE) {
            dx = Math.max(-crop.left, Math.min(dx, width - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, height - crop.bottom));
            crop.offset(dx, dy);
            return;
        }
        if ((dragMode & LEFT) != 0) {
            crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
        }
        if ((dragMode & RIGHT) != 0) {
            crop.right = Math.min(width, Math.max(crop.right + dx, crop.left + min));
        }
        if ((dragMode & TOP) != 0) {
            crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
        }
        if ((dragMode & BOTTOM) != 0) {
            crop.bottom = Math.min(height, Math.max(crop.bottom + dy, crop.top + min));
        }
    }

    /**
     * 双指时裁剪框为两指围成的矩形（换算到图片坐标，限制在图片内，不小于最小尺寸）。
     */
    private void spanBetween(float x0, float y0, float x1, float y1) {
        float min = Math.min(minSize / scale, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        float left = clamp((Math.min(x0, x1) - offsetX) / scale, bitmap.getWidth());
        float right = clamp((Math.max(x0, x1) - offsetX) / scale, bitmap.getWidth());
        float top = clamp((Math.min(y0, y1) - offsetY) / scale, bitmap.getHeight());
        float bottom = clamp((Math.max(y0, y1) - offsetY) / scale, bitmap.getHeight());
        if (right - left < min) {
            left = Math.max(0, Math.min(left, bitmap.getWidth() - min));
            right = left + min;
        }
        if (bottom - top < min) {
            top = Math.max(0, Math.min(top, bitmap.getHeight() - min));
            bottom = top + min;
        }
        crop.set(left, top, right, bottom);
    }

    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }
}
