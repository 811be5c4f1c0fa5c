/*
 * Collects a licence plate (an area short code shown in tvArea plus the typed remainder), an owner
 * name and an ID number, either for a new vehicle or, when an "editauto" extra arrives, prefilled
 * from an existing Auto. onCreate seeds openArea with a default area, then findViews must run
 * before setListener and setEditAutoView, because both use the view fields it assigns. Text
 * watchers recolour the submit button, the area label opens SelectCityActivity, and
 * onActivityResult swaps in the picked area. On submit the fields are checked in order and, if all
 * pass, are forwarded with openArea and an optional autoId to AddAutoInfoActivity.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.DeviceUuidUtils;
import com.ralnelor.cheche.android.util.L;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.umeng.analytics.MobclickAgent;

/**
 * [新增车辆信息页面]<br/>
 */
public class NewautoActivity extends Activity {

    private EditText etAutoNo;
    private EditText etName;
    private EditText etId;
    private TextView tvArea;
    private TextView tvTitle;
    private Button btnBuy;
    private ProcessLoading processLoading;
    /**
     * Area sent to AddAutoInfoActivity; it holds the default values until an edited auto or a city
     * picked in SelectCityActivity replaces them.
     */
    private OpenArea openArea = new OpenArea();//编辑页面使用


    /**
     * Read from the "isfromBuy" extra; when true it is passed on and this activity finishes after
     * starting the next one.
     */
    private boolean isFromBuy = false;//非新增车辆页面进入
    /**
     * 0 means a new vehicle; any other value is the edited Auto's id and is sent as "autoId".
     */
    private long autoId = 0;//编辑的车辆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newauto);
        // Runs before the intent is read, so an "editauto" extra can overwrite the default area.
        setDefaultArea();
        setAgent();
        findViews();
        setListener();
        Intent intent = this.getIntent();
        isFromBuy = intent.getBooleanExtra("isfromBuy", false);
        Auto editAuto = (Auto) intent.getSerializableExtra("editauto");
        if (editAuto != null) {
            setEditAutoView(editAuto);
        }
    }

    private void setAgent() {
        // Agent is filled from the device only when both the phone and the agent are empty
        // strings, so an existing agent is never replaced.
        if (Constants.UserPhone.equals("") && Constants.Agent.equals("")) {
            Constants.Agent = DeviceUuidUtils.getAgent(getApplicationContext());
        }
    }

    private void setDefaultArea() {
        openArea.setId(110000);
        openArea.setPinyin("beijing");
        openArea.setName("北京市");
        openArea.setSimplePinyin("bj");
        openArea.setShortCode("京");
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_newauto_title);
        tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("新增车辆");
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        processLoading = new ProcessLoading(this, "获取地区...");
        btnBuy = (Button) findViewById(R.id.btn_newauto_buy);
        etAutoNo = (EditText) findViewById(R.id.et_newauto_licenseplateno);
        etName = (EditText) findViewById(R.id.et_newauto_owner);
        etId = (EditText) findViewById(R.id.et_newauto_id);
        tvArea = (TextView) findViewById(R.id.tv_newauto_area);
    }

    /**
     * Puts the short code in tvArea and strips it from the plate for etAutoNo, so a plate
     * "京A12345" with short code "京" shows "京" and "A12345"; it also retitles the page and sets
     * autoId so that submit carries it.
     */
    private void setEditAutoView(Auto editAuto) {
        L.e("编辑车辆",editAuto.toString());
        tvArea.setText(editAuto.getArea().getShortCode());
        // replaceAll removes every occurrence of the short code, not only the leading one.
        etAutoNo.setText(editAuto.getLicensePlateNo().replaceAll(editAuto.getArea().getShortCode(), ""));
        etName.setText(editAuto.getOwner());
        etId.setText(editAuto.getIdentity());
        openArea.setId(editAuto.getArea().getId());
        openArea.setName(editAuto.getArea().getName());
        // The auto's area has only id, name and short code, so the Beijing pinyin and
        // simplePinyin from setDefaultArea are cleared, not kept for another city.
        openArea.setShortCode(editAuto.getArea().getShortCode());
        openArea.setPinyin(null);
        openArea.setSimplePinyin(null);
        tvTitle.setText("修改车辆");
        autoId = editAuto.getId();
    }


    private void setListener() {
        // Each of the three watchers calls checkOut after every change, so the button colour
        // tracks whether all fields are filled.
        etAutoNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOut();
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOut();
            }
        });
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOut();
            }
        });

        // The button colour is only visual; every click runs the checks, stopping at the first
        // failure: plate (prefix plus typed text), then name, then ID.
        btnBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = "";

                if (!CheckoutUtils.validateLicenseNo(tvArea.getText().toString()+(etAutoNo.getText().toString()))) {
                    Toast.makeText(getApplicationContext(), "请检查车牌号格式", Toast.LENGTH_SHORT)
                            .show();
                } else if (!CheckoutUtils.validateName(etName.getText()
                        .toString())) {
                    Toast.makeText(getApplicationContext(), "车主姓名不正确",
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // IDCardValidate returns "true" on success and otherwise a message that is
                        // shown as the toast; an exception becomes a fixed format message.
                        result = CheckoutUtils.IDCardValidate(etId.getText()
                                .toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "身份证格式不正确";
                    }
                    // An ID containing five asterisks with length 15 or 18 is accepted whatever
                    // the validator returned, so a masked 18-character value passes.
                    if(etId.getText().toString().contains("*****") && (etId.getText().toString().length() == 15 || etId.getText().toString().length() == 18)){
                        result = "true";
                    }
                    if (!result.equals("true")) {
                        Toast.makeText(getApplicationContext(), result,
                                Toast.LENGTH_SHORT)
                                .show();

                    } else {

                        Intent intent = new Intent();
                        // Uppercasing is applied after concatenation, so "京" plus "a12345" is sent
                        // as "京A12345".
                        intent.putExtra("plateNumber",(tvArea.getText().toString()+ etAutoNo.getText().toString()).toUpperCase());
                        intent.putExtra("userName", etName.getText().toString());
                        intent.putExtra("indentfy", etId.getText().toString());
                        if(isFromBuy){
                            intent.putExtra("isfromBuy",true);
                        }
                        // autoId is added only when editing, so a receiver can tell a new vehicle
                        // by its absence.
                        if(0L != autoId){
                            intent.putExtra("autoId", autoId);
                        }
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("openArea", openArea);
                        intent.putExtras(mBundle);
                        intent.setClass(getApplicationContext(), AddAutoInfoActivity.class);
                        NewautoActivity.this.startActivity(intent);
                        // Finishing here means Back from AddAutoInfoActivity skips this page;
                        // otherwise this page stays on the stack.
                        if (isFromBuy) {
                            NewautoActivity.this.finish();
                        }
                    }
                }
            }
        });

        tvArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SelectCityActivity.class);
                // Request code 1 is not checked in onActivityResult, which looks only at the
                // result code.
                startActivityForResult(intent, 1);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 counts as a pick; any other result, such as a cancelled picker
        // returning 0, keeps the current area and prefix.
        if (resultCode == 2) {
            // The whole OpenArea object is replaced, so its pinyin fields come from the picker
            // rather than the default or edit values.
            openArea = (OpenArea) data.getSerializableExtra("area");
            tvArea.setText(openArea.getShortCode());
        }
    }

    private void checkOut() {
        // Grey when any of the three fields is empty, green otherwise; only the background
        // changes, and the button stays clickable.
        if (etAutoNo.getText().toString().equals("")
                || etName.getText().toString().equals("")
                || etId.getText().toString().equals("")) {
            btnBuy.setBackgroundResource(R.drawable.btn_grey_shape);
        } else {
            btnBuy.setBackgroundResource(R.drawable.btn_green_shape);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause under the same page name "newauto", so time on this page is measured
        // from resume to pause.
        MobclickAgent.onPageStart("newauto"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("newauto");
        MobclickAgent.onPause(this);
        // An event named "newauto" is recorded on every pause, not only when the page is left for
        // good.
        MobclickAgent.onEvent(getApplicationContext(), "newauto");


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard; it is hidden when the touch falls outside the
        // focused EditText, and the event is still dispatched normally.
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
     * Returns true only when an EditText has focus and the touch lies outside its window bounds;
     * the comparisons are strict, so an EditText at (40, 300) sized 600 by 120 keeps the keyboard
     * for x in (40, 640) and y in (300, 420), while a tap at y = 420 hides it.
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
        // No focus, or focus on a view that is not an EditText, never hides the keyboard.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
