/*
 * Runs a two-step SMS login. The send-code button validates the phone number, sends a GET to
 * users/sendValidationCodeForLogin and starts a 30-second countdown that blocks resends. The login
 * button validates the phone and a six-digit code, then calls users/login. On code 200 the phone
 * and a device id are saved to the userCheChe preferences, the phone goes into
 * Constants.UserPhone, and gotoPrePage leaves the page. Both requests carry the tag "login" so
 * onDestroy can cancel them, and both send Constants.Agent as the User-Agent once it is set.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：手机号 + 短信验证码登录，登录后按 prePage 跳转，否则返回上一页
 */
public class LoginActivity extends Activity {
    private EditText etPhone;
    private EditText etValidationCode;
    private Button btnSendCode;//获取验证码按钮
    private Button btnLogin;//登录按钮
    private ProcessLoading processLoading;
    /**
     * True from a send until the countdown finishes. While it is true, the send button ignores
     * taps, so at most one code request is made per 30 seconds.
     */
    private boolean isTicking;
    private String prePage;//登录后要去的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prePage = getIntent().getStringExtra("prePage");
        findViews();
        setListener();
        setAgent();
    }

    /**
     * Only when no user is logged in and no agent exists yet is one computed through
     * DeviceUuidUtils. Otherwise the existing Constants.Agent is kept, and later requests reuse
     * it.
     */
    private void setAgent() {
        if (Constants.UserPhone.equals("") && Constants.Agent.equals(""))
            Constants.Agent = DeviceUuidUtils.getAgent(getApplicationContext());
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_login_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("登录");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Created once here and reused by every doLogin call.
        processLoading = new ProcessLoading(this, "登录中...");
        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etValidationCode = (EditText) findViewById(R.id.et_login_validationcode);
        btnSendCode = (Button) findViewById(R.id.btn_login_sendcode);
        btnLogin = (Button) findViewById(R.id.btn_login_login);
    }

    private void setListener() {
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTicking) {
                    String phone = etPhone.getText().toString();
                    // Empty input is checked first so the user gets a specific message before
                    // CheckoutUtils.isMobile checks the format.
                    if (phone.equals("")) {
                        Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!CheckoutUtils.isMobile(phone)) {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag is set and the timer started without waiting for the server
                        // reply, so a failed request still blocks a resend for 30 seconds.
                        isTicking = true;
                        getValidationCode(phone);
                        timer.start();
                    }
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (phone.equals("")) {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!CheckoutUtils.isMobile(phone)) {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                } else if (!etValidationCode.getText().toString().matches("[0-9]{6,6}")) {
                    Toast.makeText(getApplicationContext(), "请输入正确的验证码格式", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin(phone, etValidationCode.getText().toString());
                }
            }
        });
    }

    //倒计时实现
    private CountDownTimer timer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            //重新给Button设置文字
            isTicking = false;
            btnSendCode.setText("再次发送");
        }
    };

    private void getValidationCode(String phone) {
        // The phone is passed as a query parameter, and appendQueryParameter encodes it.
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/sendValidationCodeForLogin").buildUpon();
        builder.appendQueryParameter("mobile", phone);

        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    // The response is not read, so neither success nor a server error code is
                    // shown to the user.
                    @Override
                    public void onResponse(JSONObject obj) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
            }
        }) {
            // Sends Constants.Agent as the User-Agent when it is set. With an empty agent the
            // request falls back to Volley's default headers from super.getHeaders().
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = null;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                } else headers = super.getHeaders();
                return headers;
            }
        };
        objRequest.setTag("login");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(objRequest);
    }

    private void doLogin(final String phone, String validationCode) {
        // The dialog is shown before the request and dismissed in both the success and the error
        // listener.
        processLoading.show();
        processLoading.setTitle("登录中...");
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/login").buildUpon();
        builder.appendQueryParameter("mobile", phone);
        builder.appendQueryParameter("validationCode", validationCode);

        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        processLoading.dismiss();
                        try {
                            // 40002 is the only code whose message is shown. Any code other than
                            // 40002 or 200 just closes the dialog and leaves the user on the page.
                            if (response.getInt("code") == 40002) {
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if (response.getInt("code") == 200) {
                                // Persists the login in private preferences: the phone and a
                                // device uuid derived from Constants.Agent. apply() writes in the
                                // background.
                                SharedPreferences mySharedPreferences = getSharedPreferences("userCheChe",
                                        Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                editor.putString("phone", phone);
                                editor.putString("device", DeviceUuidUtils.getUuid(Constants.Agent));
                                editor.apply();
                                // Setting UserPhone also makes setAgent skip creating a new agent
                                // on later visits to this page.
                                Constants.UserPhone = phone;
                                gotoPrePage();
                            }
                        } catch (JSONException e) {
                            // A response without an int code field ends here, with the dialog
                            // already dismissed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                processLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = null;
                if (!Constants.Agent.equals("")) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", Constants.Agent);
                } else headers = super.getHeaders();
                return headers;
            }
        };
        loginRequest.setTag("login");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(loginRequest);
    }

    /**
     * 登录成功后：prePage 为 "uploadimg" 时去拍照录单页面，其余情况回到打开登录的页面
     */
    private void gotoPrePage() {
        // The constant is written first in equals, so a null prePage (no extra passed) simply
        // falls through to finishing.
        if ("uploadimg".equals(prePage)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), UploadImageActivity.class);
            startActivity(intent);
        }
        // finish runs in both cases, so the login page does not stay in the back stack after a
        // successful login.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("login");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("login");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick from writing to the button of a destroyed activity.
        // cancelAll with the shared tag drops pending send-code and login requests so their
        // listeners do not run.
        timer.cancel();
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("login");
    }
}
