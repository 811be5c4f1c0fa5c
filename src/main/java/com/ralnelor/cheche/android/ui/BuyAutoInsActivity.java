/*
 * Collects a car's plate, owner name and ID number for an auto insurance purchase, can log the
 * user in by SMS code, then looks the car up on the server and opens either the quote form or a
 * screen for missing vehicle details. onCreate fills the form from intent extras and the shared
 * state in Constants (openArea, cacheAuto, marketing, UserPhone, Agent) and starts background
 * Volley requests for the banner, the area's required supplement fields and the areas allowed for
 * a marketing code. The next button validates input, then chains doLogin, getUserAutos,
 * getAutosLicense when no saved car is found, and gotoNext, where checkAutoElements compares the
 * car against the area's supplement info to pick the destination. Response callbacks write fields
 * such as userAuto, banner, openArea and listCodeArea that later steps and onActivityResult read.
 * Every request is tagged "buyautoins" so onDestroy can cancel whatever is still pending.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.CheCheApplication;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Area;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.Banner;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.model.SupplementInfo;
import com.ralnelor.cheche.android.util.AllCapTransformationMethod;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.ralnelor.cheche.android.view.CarTransferDialog;
import com.ralnelor.cheche.android.view.MarketingTipDialog;
import com.ralnelor.cheche.android.view.PopImgDialog;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in instance fields that the Volley callbacks update; Volley delivers responses
 * on the main thread, so these fields and the views are only touched from that thread.
 */
public class BuyAutoInsActivity extends Activity {
    private ImageView imgBanner;//顶部图片
    private Button btnBuy;//下一步按钮
    private Button btnAppointment;//拍照录单按钮
    private Button btnPhone;//客服电话按钮
    private Button btnSendCode;//获取验证码按钮
    private EditText etAutoNo;
    private EditText etName;
    private EditText etIdentify;
    private EditText etPhone;
    private EditText etValidationCode;
    private TextView tvArea;
    private CheckBox cb_guohuche;

    /**
     * Starts as an empty OpenArea and is replaced by the "areas" intent extra, the default from
     * setDefaultArea, or the SelectCityActivity result; its id is the area key in every request
     * and in each plate-prefill comparison.
     */
    private OpenArea openArea = new OpenArea();
    /**
     * Car record from the last successful lookup; null until one returns. gotoNext and
     * checkAutoElements dereference it, and onActivityResult prefers it over Constants.cacheAuto
     * when refilling the form.
     */
    private Auto userAuto;
    private LinearLayout ll_guohucar, ll_transfer;


    private ProcessLoading processLoading;
    /**
     * True from a valid send-code tap until the countdown finishes, so repeated taps during those
     * 30 seconds send nothing.
     */
    private boolean isTicking;
    /**
     * Last banner parsed by getTopBanner; while null, taps on the banner image do nothing.
     */
    private Banner banner = null;
    /**
     * Taken from the intent and forwarded unchanged to CustomAutoInsFormActivity.
     */
    private String TAG;
    /**
     * Holds the plate from the intent at first; after onCreate it is the plate text last accepted,
     * which the owner-name focus listener compares against to detect a plate edit.
     */
    private String plateno = null;
    /**
     * Both values come from the intent but are overridden in onCreate by Constants.marketing when
     * it has them; getTopBanner sends them as query parameters and gotoNext forwards them.
     */
    private String marketingCode = null;
    private String companyId = null;
    /**
     * Mirrors the transfer checkbox; while true, checkAutoElements returns false so the flow goes
     * to AutoElementsActivity.
     */
    private boolean isTransfer = false;

    /**
     * Areas where the marketing code applies, appended by getAreaByCode; onActivityResult treats a
     * chosen area as allowed only if its id is in this list.
     */
    private List<OpenArea> listCodeArea = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setListener, because every listener is attached to a view that
        // findViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyautoins);
        findViews();
        setListener();
        setAgent();

        Intent intent = getIntent();
        plateno = intent.getStringExtra("plateNo");
        marketingCode = intent.getStringExtra("code");
        companyId = intent.getStringExtra("companyId");
        L.e("plateno", plateno + "}}}}}}}}}}");
        TAG = intent.getStringExtra("TAG");
        // With no area extra the default area is written into the empty OpenArea created at field
        // initialisation.
        OpenArea areas = (OpenArea) intent.getSerializableExtra("areas");
        if (areas != null) openArea = areas;
        else {
            setDefaultArea();
        }

        tvArea.setText(openArea.getShortCode());
        // Publishes the active area in Constants so other screens see the same choice.
        Constants.openArea = openArea;
        // A plate from the intent wins and is uppercased; otherwise a cached car is used only when
        // its area id equals the current one, with the area short code stripped, e.g. a cached
        // "京A12345" with short code "京" shows "A12345".
        if (plateno != null && !plateno.equals("")) {
            etAutoNo.setText(plateno.toUpperCase());
        } else if (Constants.cacheAuto != null) {
            if (Constants.cacheAuto.getArea() != null) {
                if (openArea.getId() == Constants.cacheAuto.getArea().getId()) {
                    etAutoNo.setText(Constants.cacheAuto.getLicensePlateNo().replaceAll(openArea.getShortCode(), ""));
                }
            }
        }
        // Because plateno now equals the shown text, the first focus on the owner-name field keeps
        // any prefilled name and ID rather than clearing them.
        plateno = etAutoNo.getText().toString();//车主姓名获得焦点时与显示的车牌比较（已转大写，或来自cacheAuto）

        // A prefilled plate triggers an owner/ID lookup with the area prefix; that lookup itself
        // does nothing unless both Constants.Agent and Constants.UserPhone are set.
        if (etAutoNo.getText().toString() != null && !etAutoNo.getText().toString().equals("")) {
            getUserAutosByLicensePlateNo(openArea.getShortCode() + etAutoNo.getText().toString());
        }
        // Loads the marketing code's allowed areas now so onActivityResult can check a later city
        // change against listCodeArea.
        if (Constants.marketing != null && Constants.marketing.getCode() != null && !Constants.marketing.getCode().equals("")) {
            getAreaByCode(Constants.marketing.getCode());
        }
        // An area that already carries supplement info is checked at once; otherwise the fetch
        // calls checkTransferCar when its response arrives.
        if ((openArea.getSupplementInfo() != null)) checkTransferCar();
        else {
            getAreaSupplementInfo("" + openArea.getId());
        }

        // Marketing values override the intent extras; this runs before getTopBanner so the banner
        // query uses the final marketingCode and companyId.
        if (Constants.marketing != null && Constants.marketing.getCode() != null && !"".equals(Constants.marketing.getCode()))
            marketingCode = Constants.marketing.getCode();

        if (Constants.marketing != null && Constants.marketing.getInsuranceCompanyId() != null && !"".equals(Constants.marketing.getInsuranceCompanyId())) {
            companyId = Constants.marketing.getInsuranceCompanyId();
        }

        getTopBanner();
    }

    /**
     * Default area used when no area extra is passed; its short code becomes the prefix in tvArea
     * that is prepended to the plate for validation and lookups.
     */
    private void setDefaultArea() {
        openArea.setId(110000);
        openArea.setPinyin("beijing");
        openArea.setName("北京市");
        openArea.setSimplePinyin("bj");
        openArea.setShortCode("京");
    }


    private void setAgent() {
        // Only a user with no phone and no agent string gets one derived from the device; every
        // request here sends it as the User-Agent header.
        if (Constants.UserPhone.equals("") && Constants.Agent.equals(""))
            Constants.Agent = DeviceUuidUtils.getAgent(getApplicationContext());
    }

    /**
     * Looks up all views once; the single ProcessLoading created here is shown and dismissed by
     * each request that needs a spinner, and the title bar's back arrow simply finishes the
     * activity.
     */
    private void findViews() {

        View titleLayout = findViewById(R.id.include_buyautoins_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("基本信息");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        imgBanner = (ImageView) findViewById(R.id.img_buyautoins_banner);
        processLoading = new ProcessLoading(this, "加载中...");
        btnBuy = (Button) findViewById(R.id.btn_buyautoins_buy);
        btnAppointment = (Button) findViewById(R.id.btn_buyautoins_appointment);
        btnPhone = (Button) findViewById(R.id.btn_buyautoins_phone);
        btnSendCode = (Button) findViewById(R.id.btn_buyautoins_sendcode);
        etAutoNo = (EditText) findViewById(R.id.et_buy_licenseplateno);
        etName = (EditText) findViewById(R.id.et_buyautoins_owner);
        etIdentify = (EditText) findViewById(R.id.et_buyautoins_identify);
        etPhone = (EditText) findViewById(R.id.et_buyautoins_phone);
        etValidationCode = (EditText) findViewById(R.id.et_buyautoins_validationcode);
        tvArea = (TextView) findViewById(R.id.tv_buyautoins_area);
        cb_guohuche = (CheckBox) findViewById(R.id.cb_guohuche);
        ll_guohucar = (LinearLayout) findViewById(R.id.ll_guohucar);
        ll_transfer = (LinearLayout) findViewById(R.id.ll_transfer);

    }

    private void setListener() {
        // A transformation changes only what the plate field displays, while getText still returns
        // the typed characters, which is why the submit paths call toUpperCase themselves.
        etAutoNo.setTransformationMethod(new AllCapTransformationMethod());
        // The plate, name and ID watchers each rerun checkOut after every edit, so the button
        // colour tracks whether all three fields are filled.
        etAutoNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                checkOut();
            }
        });

        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                checkOut();
            }
        });
        // On focus, an unchanged plate refreshes owner and ID from the server when logged in and
        // the prefixed plate validates; a changed or empty plate instead clears name and ID, which
        // belonged to the old plate.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    if (!etAutoNo.getText().toString().equals("") && etAutoNo.getText().toString().equals(plateno)) {
                        if (!Constants.UserPhone.equals("") && CheckoutUtils.validateLicenseNo(tvArea.getText().toString() + etAutoNo.getText().toString()))
                            getUserAutosByLicensePlateNo(tvArea.getText().toString() + etAutoNo.getText().toString());
                    } else {
                        etName.setText("");
                        etIdentify.setText("");
                        plateno = etAutoNo.getText().toString();//只在车牌改过后清空一次，之后填的车主和身份证不再清掉
                    }
                }

            }
        });
        // Leaving the plate field looks up the owner data once the user is logged in and area
        // prefix plus plate pass validation.
        etAutoNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {

                if (!hasFocus) {
                    if (!Constants.UserPhone.equals("") && CheckoutUtils.validateLicenseNo(tvArea.getText().toString() + etAutoNo.getText().toString())) {
                        getUserAutosByLicensePlateNo(tvArea.getText().toString() + etAutoNo.getText().toString());
                    }
                }

            }
        });

        etIdentify.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                checkOut();
            }
        });
        // A "POP" banner opens an image dialog sized to 80% of the screen, e.g. 864×1536 on a
        // 1080×1920 display; a "LINK" banner opens EventActivity with its title and URL; any other
        // action does nothing.
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null && banner.getAction().equals("POP")) {
                    PopImgDialog dialog = new PopImgDialog(BuyAutoInsActivity.this);
                    dialog.show();
                    dialog.setImg(banner.getPopImg());
                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                    android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                    p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
                    p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
                    dialog.getWindow().setAttributes(p);     //设置生效
                } else if (banner != null && banner.getAction().equals("LINK")) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), EventActivity.class);
                    intent.putExtra("title", banner.getTitle());
                    intent.putExtra("event", banner.getLinkUrl());
                    startActivity(intent);
                }

            }

        });


        // Checks run in order ID number, plate, owner name, then either phone and code (not logged
        // in) or a direct vehicle lookup; the first failing check shows a toast and nothing is
        // sent.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加事件，用来统计
                String result;
                // IDCardValidate yields the string "true" when the number is accepted and an error
                // message otherwise; an exception is treated as a bad format.
                try {
                    result = CheckoutUtils.IDCardValidate(etIdentify.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "身份证格式不正确";
                }
                // A value containing "*****" with length 15 or 18 skips validation, so a masked ID
                // number put in the field is accepted as it stands.
                if (etIdentify.getText().toString().contains("*****") && (etIdentify.getText().toString().length() == 15 || etIdentify.getText().toString().length() == 18))
                    result = "true";
                if (!result.equals("true")) {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                } else {
                    if (!CheckoutUtils.validateLicenseNo(tvArea.getText().toString() + etAutoNo.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "请检查车牌号格式", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!CheckoutUtils.validateName(etName.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "车主姓名不正确", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (Constants.UserPhone.equals("")) {
                            // Accepts 11 digits starting with 1 and a second digit from 3 to 8,
                            // e.g. "13812345678" passes and "12812345678" fails.
                            if (!etPhone.getText().toString().matches("1[3-8][0-9]{9,9}")) {
                                Toast.makeText(getApplicationContext(), "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                            } else if (!etValidationCode.getText().toString().matches("[0-9]{6,6}")) {
                                Toast.makeText(getApplicationContext(), "请输入正确的验证码格式", Toast.LENGTH_SHORT).show();
                            } else {
                                doLogin(etPhone.getText().toString(), etValidationCode.getText().toString());
                            }

                        } else getUserAutos((tvArea.getText().toString() + etAutoNo.getText().toString()).toUpperCase(), etName.getText().toString());
                    }
                    // The analytics event is logged whenever the ID check passes, whether or not
                    // the later checks fail, except an invalid name, which returns before reaching
                    // it.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Android-Channel", CheCheApplication.channel);
                    MobclickAgent.onEvent(getApplicationContext(), "jibenxinxi-xiayibu", map);
                }
            }
        });
        // Without a logged-in phone the user goes to LoginActivity with prePage "uploadimg";
        // otherwise straight to UploadImageActivity.
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加事件，用来统计
                Intent intent = new Intent();
                if (Constants.UserPhone.equals("")) {
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("prePage", "uploadimg");
                } else intent.setClass(getApplicationContext(), UploadImageActivity.class);
                startActivity(intent);
                Map<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "jibenxinxi-paizhao", map);
            }
        });
        // The dialog's right button opens the dialer with the service number filled in;
        // ACTION_DIAL does not place the call by itself.
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建拨打电话的对话框
                final CallServiceDialog dialog = new CallServiceDialog(BuyAutoInsActivity.this);
                dialog.show();
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + Constants.ServicePhoneNum));
                        startActivity(intent);
                    }
                });

                Map<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "jibenxinxi-dianhua", map);
            }
        });

        // Opens the city picker with request code 1, passing the marketing insurance company id
        // when there is one; onActivityResult reacts to result code 2 and does not look at the
        // request code.
        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SelectCityActivity.class);

                if (Constants.marketing != null && Constants.marketing.getInsuranceCompanyId() != null && !Constants.marketing.getInsuranceCompanyId().equals("")) {
                    String ComId = Constants.marketing.getInsuranceCompanyId();
                    intent.putExtra("companyId", ComId);
                }
                startActivityForResult(intent, 1);
                Map<String, String> map = new HashMap<String, String>();
                map.put("Android-Channel", CheCheApplication.channel);
                MobclickAgent.onEvent(getApplicationContext(), "jibenxinxi-chengshi", map);
            }
        });

        // isTicking is set before the request is queued, so a second tap cannot send another code
        // until the timer's onFinish clears it.
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTicking) {
                    if (etPhone.getText().toString().matches("1[3-8][0-9]{9,9}")) {
                        isTicking = true;
                        getValidationCode(etPhone.getText().toString());
                        timer.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Shows the transfer-car explanation dialog; its right-button callback is empty, so it
        // does nothing here.
        ll_guohucar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CarTransferDialog ctd = new CarTransferDialog(BuyAutoInsActivity.this);
                ctd.show();
                ctd.setOnDialogClickRight(new CarTransferDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });
        // isTransfer follows the checkbox even while the transfer row is hidden; gotoNext checks
        // the row's visibility separately before passing the flag on.
        cb_guohuche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isTransfer = b;
            }
        });

    }

    private void checkTransferCar() {
        ll_transfer.setVisibility(View.GONE);//换城市后先隐藏，只有需要过户日期的地区才显示
        if (openArea.getSupplementInfo() == null || openArea.getSupplementInfo().size() <= 0) {
            ll_transfer.setVisibility(View.GONE);
        } else

            for (int i = 0; i < openArea.getSupplementInfo().size(); i++) {
                if ((openArea.getSupplementInfo().get(i)).getFieldPath().equals("auto.autoType.supplementInfo.transferDate")) {
                    ll_transfer.setVisibility(View.VISIBLE);
                }
            }

    }

    /**
     * GETs autos/supplementInfo with the area id as cityCode; on code 200 an empty or missing list
     * is stored as null, then checkTransferCar updates the row. Other codes and network errors
     * leave openArea untouched.
     */
    private void getAreaSupplementInfo(String cityCode) {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "autos/supplementInfo").buildUpon();
        builder.appendQueryParameter("cityCode", cityCode);
        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                List<SupplementInfo> list = JsonParser.parserSupplementInfo(response.getJSONArray("data").toString());
                                if (list != null && list.size() > 0) {
                                    openArea.setSupplementInfo(list);
                                } else openArea.setSupplementInfo(null);
                                checkTransferCar();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Sends Constants.Agent as User-Agent when it is set and otherwise Volley's default
            // headers; every request here uses the same rule.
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
        // The shared tag lets onDestroy cancel this request together with all the others.
        activityRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(activityRequest);
    }


    /**
     * Only the button's background changes between grey and green; the button stays clickable and
     * the real validation happens in its click handler.
     */
    private void checkOut() {
        if (etAutoNo.getText().toString().equals("") || etName.getText().toString().equals("") || etIdentify.getText().toString().equals("")) {
            btnBuy.setBackgroundResource(R.drawable.btn_grey_shape);
        } else btnBuy.setBackgroundResource(R.drawable.btn_green_shape);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 comes from the city picker and is expected to carry the chosen OpenArea
        // under "area".
        if (resultCode == 2) {
            openArea = (OpenArea) data.getSerializableExtra("area");
            Constants.openArea = openArea;
            tvArea.setText(openArea.getShortCode());
            if ((openArea.getSupplementInfo() != null)) checkTransferCar();
            else {
                getAreaSupplementInfo("" + openArea.getId());
            }
            // A car from a lookup takes priority over the cached car: if its area id matches the
            // new area the plate (prefix removed), name and ID are filled, otherwise all three are
            // cleared; with neither car the fields keep their text.
            if (userAuto != null) {
                if (userAuto.getArea() != null && (openArea.getId() == userAuto.getArea().getId())) {
                    // replace is literal, so "京A12345" with short code "京" becomes "A12345".
                    etAutoNo.setText(userAuto.getLicensePlateNo().replace(openArea.getShortCode(), ""));
                    etName.setText(userAuto.getOwner());
                    etIdentify.setText(userAuto.getIdentity());
                } else {
                    etAutoNo.setText("");
                    etName.setText("");
                    etIdentify.setText("");
                }
            } else if (Constants.cacheAuto != null) {
                if (Constants.cacheAuto.getArea() != null && openArea.getId() == Constants.cacheAuto.getArea().getId()) {
                    etAutoNo.setText(Constants.cacheAuto.getLicensePlateNo().replace(openArea.getShortCode(), ""));
                    etName.setText(Constants.cacheAuto.getOwner());
                    etIdentify.setText(Constants.cacheAuto.getIdentity());
                } else {
                    etAutoNo.setText("");
                    etName.setText("");
                    etIdentify.setText("");
                }
            }
            // The banner is requested again because its query includes the new area id.
            getTopBanner();
            // The new area counts as included only if its id appears in listCodeArea, so an empty
            // list, for instance while getAreaByCode has not answered, counts as not included.
            if (Constants.marketing != null) {
                boolean isInclude = false;
                if (listCodeArea != null && listCodeArea.size() > 0) {
                    for (int i = 0; i < listCodeArea.size(); i++) {
                        if (listCodeArea.get(i).getId() == openArea.getId()) isInclude = true;
                    }
                }
                // With an insurance company id, an excluded area shows a tip dialog whose confirm
                // closes this screen; without one, an excluded area clears the marketing code and
                // an included one restores marketingCode.
                if (Constants.marketing.getInsuranceCompanyId() != null && !Constants.marketing.getInsuranceCompanyId().equals("")) {
                    if (!isInclude) {
                        MarketingTipDialog dialog = new MarketingTipDialog(this);
                        dialog.show();
                        dialog.setOnDialogConfirm(new MarketingTipDialog.OnDialogConfirm() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                } else {
                    if (!isInclude) {
                        Constants.marketing.setCode(null);
                    } else if (marketingCode != null && !marketingCode.equals("")) {
                        Constants.marketing.setCode(marketingCode);

                    }
                }
            }

        }
    }

    /**
     * GETs users/current/autos for the plate; on code 200 a saved car goes straight to gotoNext,
     * while no car falls back to getAutosLicense with the owner name. Other codes only dismiss the
     * spinner.
     */
    private void getUserAutos(final String licensePlateNo, final String userName) {
        processLoading.show();
        processLoading.setTitle("车辆信息...");
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/current/autos").buildUpon();
        builder.appendQueryParameter("licensePlateNo", licensePlateNo);
        JsonObjectRequest autoInfoRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so the spinner closes even if parsing throws;
                        // getAutosLicense shows it again for its own request.
                        processLoading.dismiss();
                        try {
                            if (response.getInt("code") == 200) {
                                userAuto = JsonParser.parserAuto(response.getString("data"));
                                if (userAuto == null) {
                                    getAutosLicense(licensePlateNo, userName);
                                } else {
                                    gotoNext();
                                }


                            }
                        } catch (Exception e) {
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
        autoInfoRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(autoInfoRequest);
    }

    /**
     * Runs only when both Constants.Agent and Constants.UserPhone are set; it fills name and ID
     * from the saved car and stores it in userAuto, but does not move to the next screen.
     */
    private void getUserAutosByLicensePlateNo(final String licensePlateNo) {
        if (!Constants.Agent.equals("") && !Constants.UserPhone.equals("")) {
            processLoading.show();
            processLoading.setTitle("车辆信息...");
            Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/current/autos").buildUpon();
            builder.appendQueryParameter("licensePlateNo", licensePlateNo);
            JsonObjectRequest autoInfoRequest = new JsonObjectRequest(
                    Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            processLoading.dismiss();
                            try {
                                if (response.getInt("code") == 200) {
                                    userAuto = JsonParser.parserAuto(response.getString("data"));
                                    etName.setText(userAuto.getOwner());
                                    etIdentify.setText(userAuto.getIdentity());
                                }
                            } catch (Exception e) {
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
            autoInfoRequest.setTag("buyautoins");
            AppRequestQueue.getInstance().getRequestQueue()
                    .add(autoInfoRequest);
        }
    }

    /**
     * GETs autos/license with plate and owner; on code 200 the data object becomes userAuto and
     * the flow continues in gotoNext. Only JSONException is caught here.
     */
    private void getAutosLicense(final String licensePlateNo, String owner) {
        processLoading.show();
        processLoading.setTitle("车辆信息...");

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "autos/license").buildUpon();
        builder.appendQueryParameter("licensePlateNo", licensePlateNo);
        builder.appendQueryParameter("owner", owner);
        JsonObjectRequest activityRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        processLoading.dismiss();
                        try {
                            if (response.getInt("code") == 200) {
                                userAuto = JsonParser.parserAuto(response.getJSONObject("data").toString());
                                gotoNext();

                            }
                        } catch (JSONException e) {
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
        activityRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(activityRequest);
    }

    /**
     * Constants.userAuto and userAuto refer to the same object, so filling a missing identity from
     * the ID field also changes userAuto. A complete record goes to CustomAutoInsFormActivity with
     * TAG, code and companyId; an incomplete one goes to AutoElementsActivity.
     */
    private void gotoNext() {
        if (checkAutoElements()) {

            Constants.userAuto = userAuto;
            if (Constants.userAuto.getIdentity() == null)
                Constants.userAuto.setIdentity(etIdentify.getText().toString());
            // Only the complete-record branch supplies an area built from openArea's id, name and
            // short code when the record has none.
            if (Constants.userAuto.getArea() == null)
                Constants.userAuto.setArea(new Area(openArea.getId(), openArea.getName(), openArea.getShortCode()));
            Intent intent = new Intent();
            intent.putExtra("TAG", TAG);
            intent.putExtra("code", marketingCode);
            intent.putExtra("companyId", companyId);
            intent.setClass(getApplicationContext(), CustomAutoInsFormActivity.class);
            startActivity(intent);
        } else {
            Constants.userAuto = userAuto;
            if (Constants.userAuto.getIdentity() == null)
                Constants.userAuto.setIdentity(etIdentify.getText().toString());
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("openArea", openArea);
            intent.putExtras(mBundle);
            // The transfer flag is sent only when the transfer row is visible and the box is
            // ticked.
            if (ll_transfer.getVisibility() == View.VISIBLE && cb_guohuche.isChecked())
                intent.putExtra("isTransfer", true);
            intent.setClass(getApplicationContext(), AutoElementsActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Returns false when engine number or VIN is missing or transfer is chosen; then each
     * supplement entry's field path demands its value. Example: an entry "auto.enrollDate" and a
     * car with no enroll date gives false; null supplement info skips that loop and gives true.
     */
    private boolean checkAutoElements() {
        if (userAuto.getEngineNo() == null || userAuto.getVinNo() == null || isTransfer) return false;
        if (openArea.getSupplementInfo() == null) return true;
        else {
            for (int i = 0; i < openArea.getSupplementInfo().size(); i++) {
                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.code")) {
                    if (userAuto.getAutoType() == null) return false;
                    else if (userAuto.getAutoType().getCode() == null) return false;
                }
                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.enrollDate")) {
                    if (userAuto.getEnrollDate() == null) return false;
                }
                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.supplementInfo.transferDate")) {
                    if (userAuto.getAutoType() == null || userAuto.getAutoType().getSupplementInfo() == null || userAuto.getAutoType().getSupplementInfo().getTransferDate() == null)
                        return false;
                }
            }

        }

        return true;

    }

    //倒计时实现
    private CountDownTimer timer = new CountDownTimer(30000, 1000) {
        // Counts 30 seconds in 1-second steps; the label shows whole seconds left, e.g. 29999 ms /
        // 1000 = 29, and onFinish clears isTicking so the button works again.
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

    /**
     * GETs users/sendValidationCodeForLogin for the phone; the response and error callbacks do
     * nothing, so the countdown runs whatever the outcome.
     */
    private void getValidationCode(String phone) {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/sendValidationCodeForLogin").buildUpon();
        builder.appendQueryParameter("mobile", phone);

        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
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
        objRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(objRequest);

    }

    /**
     * GETs users/login; code 40002 shows the server's message, code 200 saves phone and device
     * UUID in the "userCheChe" preferences, sets Constants.UserPhone and starts the vehicle lookup
     * with the current field values.
     */
    private void doLogin(final String phone, String validationCode) {
        processLoading.show();
        processLoading.setTitle("登录中...");
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/login").buildUpon();
        builder.appendQueryParameter("mobile", phone);
        builder.appendQueryParameter("validationCode", validationCode);


        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getInt("code") == 40002) {
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if (response.getInt("code") == 200) {
                                SharedPreferences mySharedPreferences = getSharedPreferences("userCheChe",
                                        Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                editor.putString("phone", phone);
                                editor.putString("device", DeviceUuidUtils.getUuid());
                                // apply writes the preferences asynchronously; Constants.UserPhone
                                // is set in memory right after so the next lookup already counts
                                // as logged in.
                                editor.apply();
                                Constants.UserPhone = phone;
                                getUserAutos((tvArea.getText().toString() + etAutoNo.getText().toString()).toUpperCase(), etName.getText().toString());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        processLoading.dismiss();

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
        loginRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(loginRequest);


    }

    /**
     * areaId is always sent; marketingCode and companyId only when non-empty. On code 200 the
     * banner is stored and its image URL loaded, with the built-in banner drawable shown while
     * loading, for an empty URL and on failure.
     */
    private void getTopBanner() {
        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "module/basebanner").buildUpon();
        if (marketingCode != null && !marketingCode.equals(""))
            builder.appendQueryParameter("marketingCode", marketingCode);
        if (companyId != null && !companyId.equals(""))
            builder.appendQueryParameter("companyId", companyId);
        builder.appendQueryParameter("areaId", openArea.getId() + "");
        JsonObjectRequest bannerRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // The image is cached in memory and on disk; errors from this
                                // request are ignored, leaving the image view as it was.
                                banner = JsonParser.parserBanner(response.getJSONObject("data").toString());
                                DisplayImageOptions optionsImageLoader = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.base_info_banner) // 设置图片在下载期间显示的图片
                                        .showImageForEmptyUri(R.drawable.base_info_banner)// 设置图片Uri为空或是错误的时候显示的图片
                                        .showImageOnFail(R.drawable.base_info_banner) // 设置图片加载/解码过程中错误时候显示的图片
                                        .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                                        .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                                        .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                                        .build();
                                ImageLoader.getInstance().displayImage(response.getJSONObject("data").getString("banner"), imgBanner, optionsImageLoader);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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
        bannerRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(bannerRequest);
    }

    /**
     * GETs marketings/<code>/area with the code put into the path as given; on code 200 the
     * returned areas are appended to listCodeArea.
     */
    private void getAreaByCode(String code) {

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "marketings/" + code + "/area").buildUpon();

        JsonObjectRequest bannerRequest = new JsonObjectRequest(
                Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                listCodeArea.addAll(JsonParser.parserOpenArea(response.getJSONArray("data").toString()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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
        bannerRequest.setTag("buyautoins");
        AppRequestQueue.getInstance().getRequestQueue()
                .add(bannerRequest);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The login block with phone and code fields is hidden once a phone is known, e.g. on
     * returning after doLogin succeeded.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("buyautoins");
        MobclickAgent.onResume(this);
        if (!Constants.UserPhone.equals(""))
            ((LinearLayout) findViewById(R.id.llayout_buyautoins_login)).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Besides ending the page, each pause also counts one "buyautoins" event.
        super.onPause();
        MobclickAgent.onPageEnd("buyautoins");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "buyautoins");
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending responses from reaching callbacks that would update this
        // finished screen's views.
        super.onDestroy();
        AppRequestQueue.getInstance().getRequestQueue().cancelAll("buyautoins");
    }

    /**
     * On ACTION_DOWN a touch outside the focused EditText hides the soft keyboard before normal
     * dispatch; other actions go to the window first and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * Uses the field's window position and size against the touch point. Example: a field at (40,
     * 300) sized 600×100 keeps the keyboard for a touch at (100, 350) and hides it for (100, 450);
     * touches on the edge count as outside, and a null or non-EditText focus returns false.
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
            //点击如果在输入框内则不隐藏
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

}
