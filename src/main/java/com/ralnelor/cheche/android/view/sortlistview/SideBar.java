/*
 * Draws 27 index letters stacked in equal slots and maps a touch's Y to a slot. dispatchTouchEvent
 * keeps choose as the touched slot and, only when the slot changes, calls the listener and updates
 * the optional dialog text. onDraw highlights choose. Release or cancel clears the choice, the
 * shading and the dialog.
 */
package com.ralnelor.cheche.android.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;

/**
 * 列表右侧的字母索引条：按住或滑过某个字母时回调该字母，并在中间的提示框里显示它
 */
public class SideBar extends View {

    // "#" 在最上面，对应列表顶部
    private static String[] b = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is touched.
     */
    private int choose = -1;// 选中的字母
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    /**
     * 触摸的字母改变时回调
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置显示当前字母的提示框
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Example: a height of 540 gives 20 px slots.
        float singleHeight = (float) getHeight() / b.length;
        // Text is 80% of a slot, capped at 14sp; 20 px slots give 16 px unless the cap is lower.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? getResources().getColor(R.color.green) : getResources().getColor(R.color.text_light));
            paint.setFakeBoldText(i == choose);
            float xPos = width / 2f - paint.measureText(b[i]) / 2f;
            // Subtracting the average of descent and ascent (ascent is negative) from the slot
            // center places the baseline so the glyphs sit centered in the slot.
            float yPos = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(b[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5, the letter E.
        final int c = (int) (event.getY() / getHeight() * b.length);// 触摸位置对应的字母下标

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            // Down and move shade the bar and select the touched letter.
            default:
                setBackgroundColor(0x22000000);
                // The bounds check drops positions outside the 27 slots, such as a drag below the
                // bar, and an unchanged index skips repeated callbacks.
                if (choose != c && c >= 0 && c < b.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(b[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the bar receiving the rest of the gesture.
        return true;
    }
}
