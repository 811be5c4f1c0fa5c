/*
 * Draws a centred row of dots, one per page, with the current page in green and the rest in grey.
 * setTotalPage requests a new layout because the width depends on the count, while setCurrentPage
 * only redraws. Dot size and spacing are converted from dp once, in the constructor.
 */
package com.ralnelor.cheche.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralnelor.cheche.android.R;

/**
 * 轮播图下方的页码圆点：共 totalPage 个，当前页为绿色，其余为灰色，居中排列
 */
public class PagerIndicatorView extends View {

    private int totalPage = 0;
    private int currentPage = 0;
    private float radius;
    private float gap;
    private Paint paint;

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3dp and gap 8dp. On a screen with density 3 these are 9px and 24px.
        radius = 3 * density;
        gap = 8 * density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        // The count changes the measured width, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * The gallery may go round past the last page, so the page is taken modulo the total.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 4 pages at density 1 give 4*6 + 3*8 = 48px plus the horizontal padding.
        // Zero pages give the padding alone.
        int width = (int) (totalPage * 2 * radius + Math.max(totalPage - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec is EXACTLY or a smaller
        // AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalPage <= 0) {
            return;
        }
        float dotsWidth = totalPage * 2 * radius + (totalPage - 1) * gap;
        // x starts at the first dot's centre. The row is centred on the whole view width, so
        // horizontal padding only affects the measured size.
        float x = (getWidth() - dotsWidth) / 2 + radius;
        // Vertically, the dots are centred inside the padded area.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // For example, currentPage 7 with 5 pages highlights the dot at index 2.
        int current = currentPage % totalPage;
        for (int i = 0; i < totalPage; i++) {
            paint.setColor(getResources().getColor(i == current ? R.color.green : R.color.grey));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
