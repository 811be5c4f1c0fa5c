/*
 * Collects a feedback text of up to 100 characters and posts it to the server. onCreate binds the
 * views in findview and then attaches listeners in setlistener, and this order is required because
 * the listeners use the bound fields. The submit button rejects empty text; otherwise
 * doSubmitfeedBack POSTs the content, plus the stored phone if there is one, and shows a loading
 * dialog until a reply arrives. A reply with code 200 closes the screen. Touches outside the
 * focused text field hide the soft keyboard.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    private Button btn;
    private EditText mContent;
    private TextView mHasNum;
    /**
     * Never changed in this class, so the counter always shows just the text length.
     */
    private int mNum = 0;
    private ProcessLoading processLoading;
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findview(); // 自定义函数：种类寻找控件
        setlistener(); // 自定义函数：设置监听事件
    }

    private void findview() {
        processLoading = new ProcessLoading(this, "  " + "提交中" + "...");
        btn = (Button) findViewById(R.id.btn_feedback_evaluate);
        View titleLayout = this.findViewById(R.id.include_feedback_title);

        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("意见反馈");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        mContent = (EditText)findViewById(R.id.et_feedback_opinion);
        mHasNum = (TextView)findViewById(R.id.tv_feedback_num);
    }

    private void setlistener() {
        // The counter starts at 0 before any text is typed.
        mHasNum.setText(String.valueOf(mNum));
        mContent.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged so afterTextChanged can check its length.
            private CharSequence mTemp;
            private int mSelectionStart;
            private int mSelectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mTemp = charSequence;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If the text is over the limit, this briefly shows that length; the nested call
                // triggered by setText below then shows the trimmed length.
                int number = mNum + editable.length();
                mHasNum.setText(String.valueOf(number));

                mSelectionStart = mContent.getSelectionStart();
                mSelectionEnd = mContent.getSelectionEnd();
                // Over 100 characters, the character just before the cursor is removed. For
                // example, typing a 101st character at the end gives selection 101..101 and
                // delete(100, 101). The cursor is then set back to the saved end.
                if (mTemp.length() > 100) {
                    editable.delete(mSelectionStart - 1, mSelectionEnd);
                    int tempSelection = mSelectionEnd;
                    mContent.setText(editable);
                    mContent.setSelection(tempSelection);
                }
            }
        });

        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected; text made only of spaces is still sent.
                if (mContent.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(),
                            "意见不能为空哦！", Toast.LENGTH_SHORT).show();
                            else
                doSubmitfeedBack(mContent.getText().toString());
            }
        });
    }

    /**
     * The body looks like {"content":"...","mobile":"..."}, and mobile is left out when no phone
     * is stored. The loading dialog is shown before the request and dismissed by either listener.
     */
    private void doSubmitfeedBack(String msg) {
        processLoading.show();
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "feedbacks").buildUpon();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("content", msg);
            if (!Constants.UserPhone.equals("")) {
                jsonObject.put("mobile", Constants.UserPhone);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest activityRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        processLoading.dismiss();
                        try {
                            // Only code 200 thanks the user and closes the screen; any other code
                            // just removes the dialog and keeps the text. A missing "code" is
                            // caught below.
                            if (response.getInt("code") == 200) {
                                Toast.makeText(getApplicationContext(),
                                        "感谢您宝贵的建议！", Toast.LENGTH_SHORT).show();
                                FeedbackActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            // On a network or HTTP error the dialog closes and the typed text stays, so the user
            // can retry.
            @Override
            public void onErrorResponse(VolleyError error) {
                processLoading.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The User-Agent header is only overridden when an agent string exists; otherwise
                // Volley's default headers are used.
                if (!Constants.Agent.equals("")) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                    return headers;
                } else
                    return super.getHeaders();
            }
        };

        // This tag lets onDestroy cancel the request.
        activityRequest.setTag("feedback");
        AppRequestQueue.getInstance()
                .getRequestQueue().add(activityRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("feedback");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("feedback");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "feedback");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering a reply to this activity after it is
        // destroyed.
        AppRequestQueue.getInstance()
                .getRequestQueue().cancelAll("feedback");

    }
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev) {
        // Only a finger-down event checks the keyboard, and that event is still passed on normally
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. For example, a field at (20, 300) sized 600×80 spans y from 300 to 380, so a
     * touch at y = 390 hides the keyboard. Touches exactly on an edge also count as outside,
     * because the comparisons are strict.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
