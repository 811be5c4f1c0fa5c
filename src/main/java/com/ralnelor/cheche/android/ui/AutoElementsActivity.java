/*
 * Collects the vehicle's engine number and VIN, plus a model code, a registration date and a
 * transfer date when the open area's supplement list asks for them, and writes them into the
 * shared Constants.userAuto. onCreate reads the intent extras, then findViews builds the views,
 * the row visibility and both date dialogs, which must exist before the divider recolouring and
 * setListener use them; setAutoInfoView then pre-fills the fields from userAuto. Text watchers
 * call checkContinueBtn to recolour the next button, and a click on it runs isAutoInfoEffect. That
 * method validates the fields in order, stops at the first failure with a toast, and on success
 * either returns result code 5 to the caller or opens the insurance form screen.
 */
package com.ralnelor.cheche.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Area;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.AutoType;
import com.ralnelor.cheche.android.model.AutoTypeSupplementInfo;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.view.AutoInfoDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 车辆信息补充页面
 */
public class AutoElementsActivity extends Activity {
    private ImageView imgBack;
    private EditText etEngineNo, etAutoVin, etAutoModel;
    private EditText etData;
    private EditText etTransfer;
    private LinearLayout rlayoutData, rlayoutModel, rlayoutGuoHu;
    private DatePickerDialog dialog, dialogTransfer;
    private Button btnNext;
    private TextView tvTakePhoto;
    /**
     * Comes from the "openArea" intent extra. Its supplement info decides which optional rows are
     * shown, and it supplies the area when userAuto has none. findViews calls getSupplementInfo on
     * it directly, so it must not be null.
     */
    private OpenArea openArea;
    private AutoInfoDialog autoInfoDialog;
    /**
     * Taken from Constants.userAuto in onCreate. Validated values are set on this object as each
     * check passes, and it is assigned back to Constants.userAuto only after every check succeeds.
     */
    private Auto userAuto;
    private TextView tvFillExample;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * When true, a successful submit finishes this screen with result code 5 instead of opening
     * the insurance form.
     */
    private boolean isFromQuote = false;
    /**
     * Controls the transfer-date row: it starts visible only when this is true.
     */
    private boolean isTransfer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoelements);

        Intent intent = getIntent();
        openArea = (OpenArea) intent.getSerializableExtra("openArea");
        isFromQuote = intent.getBooleanExtra("isFromQuote", false);
        isTransfer = intent.getBooleanExtra("isTransfer", false);
        userAuto = Constants.userAuto;


        findViews();
        // The reflective divider recolouring runs only below Android N. It comes after findViews
        // because both dialogs are created there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setDatePickerDividerColor(dialog);
            setDatePickerDividerColor(dialogTransfer);
        }
        setListener();
        // Runs after setListener, so any text it sets fires the watchers and checkContinueBtn sets
        // the button's starting colour. If nothing is pre-filled, no watcher fires and the button
        // keeps its layout background.
        setAutoInfoView();
    }

    /**
     * 初始化View
     */
    private void findViews() {
        View titleLayout = findViewById(R.id.include_autoelements_title);
        TextView tvTitlecommon = (TextView) titleLayout
                .findViewById(R.id.tv_titlecommon);
        tvTitlecommon.setText("补充信息");
        imgBack = (ImageView) titleLayout
                .findViewById(R.id.img_titlecommon_back);
        // 为imageview添加监听事件
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autoInfoDialog = new AutoInfoDialog(this);

        btnNext = (Button) findViewById(R.id.btn_autoelements_next);
        tvFillExample = (TextView) findViewById(R.id.tv_autoelements_fillexample);
        etEngineNo = (EditText) findViewById(R.id.et_autoelements_engineno);
        etAutoVin = (EditText) findViewById(R.id.et_autoelements_vin);
        etAutoModel = (EditText) findViewById(R.id.et_autoelements_model);
        etData = (EditText) findViewById(R.id.et_autoelements_data);
        etTransfer = (EditText) findViewById(R.id.et_autoelements_guohu);
        tvTakePhoto = (TextView) findViewById(R.id.tv_autoelements_takePhotos);
        rlayoutModel = (LinearLayout) findViewById(R.id.rlayout_autoelements_model);
        rlayoutData = (LinearLayout) findViewById(R.id.rlayout_autoelements_data);
        rlayoutGuoHu = (LinearLayout) findViewById(R.id.rlayout_autoelements_guohu);
        // The transfer row follows isTransfer here. The supplement-info loop below can only make
        // it visible again when isTransfer is already true.
        rlayoutGuoHu.setVisibility(isTransfer ? View.VISIBLE : View.GONE);


        // The model and date rows become visible only when their field path appears in the list;
        // otherwise they keep their visibility from the layout. Duplicate entries just set VISIBLE
        // again.
        if (openArea.getSupplementInfo() != null) {
            for (int i = 0; i < openArea.getSupplementInfo().size(); i++) {
                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.code")) {
                    rlayoutModel.setVisibility(View.VISIBLE);
                }
                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.enrollDate")) {
                    rlayoutData.setVisibility(View.VISIBLE);
                }
                if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.supplementInfo.transferDate") && isTransfer) {
                    rlayoutGuoHu.setVisibility(View.VISIBLE);
                }
            }
        }

        // Both dialogs open on today's date. Calendar.MONTH is zero-based, which is the same
        // convention DatePickerDialog uses for its month argument.
        Calendar calendar = Calendar.getInstance();
        int year_c = calendar.get(Calendar.YEAR);
        int monthOfYear_c = calendar.get(Calendar.MONTH);
        int dayOfMonth_c = calendar.get(Calendar.DATE);
        dialog = new DatePickerDialog(this, R.style.DatePicker_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // Builds a yyyy-MM-dd string so that format can parse it later. The month
                        // is zero-based, so 1 is added, and month and day are zero-padded:
                        // monthOfYear 8 and dayOfMonth 7 give "-09-07".
                        etData.setText(year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));

                    }
                }, year_c, monthOfYear_c, dayOfMonth_c);

        dialogTransfer = new DatePickerDialog(this, R.style.DatePicker_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // Same zero-padded year-month-day formatting as the registration date,
                        // written into the transfer field.
                        etTransfer.setText(year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));

                    }
                }, year_c, monthOfYear_c, dayOfMonth_c);
    }

    /**
     * 设置日期分割线颜色
     */
    private void setDatePickerDividerColor(DatePickerDialog datePicker) {
        // Divider changing:

        // 获取 DatePicker 的第一层布局
        LinearLayout llFirst = (LinearLayout) datePicker.getDatePicker()
                .getChildAt(0);

        // 获取 mSpinners，其子View为 NumberPicker
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        // Assumes the DatePicker's first child, and that child's first child, are LinearLayouts
        // whose children are all NumberPickers. A different layout makes the casts throw.
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // Finds the private field mSelectionDivider by name and stops after the first match.
            // If no such field exists, the picker is left unchanged.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        // Replaces the divider with a flat drawable of the colour string. If this
                        // fails, the exception is only printed and that picker keeps its default
                        // divider.
                        pf.set(picker, new ColorDrawable(Color
                                .parseColor("#48ba63")));
                    } catch (IllegalArgumentException | Resources.NotFoundException
                            | IllegalAccessException e) {

                        e.printStackTrace();
                    }
                    break;
                }
            }

        }
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        tvFillExample.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialog that shows where these vehicle details can be found.
                autoInfoDialog.show();
            }
        });
        //设置日期按钮监听事件，利用内部类
        etData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // The title divider is looked up after show(), once the dialog window holds its
                // views. It uses the same colour string as the picker dividers. A dialog theme
                // without a title divider has no such view, so it is recoloured only when found.
                int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(divierId);
                if (divider != null)
                    divider.setBackgroundColor(Color.parseColor("#48ba63"));
            }
        });

        etTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTransfer.show();
                // Same title-divider lookup and recolouring as the registration-date handler,
                // applied here to the transfer dialog.
                int divierId = dialogTransfer.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialogTransfer.findViewById(divierId);
                if (divider != null)
                    divider.setBackgroundColor(Color.parseColor("#48ba63"));
            }
        });

        // Engine number, VIN and model share the single textWatcher field. The two date fields get
        // their own watchers below, and all of them end in checkContinueBtn.
        etEngineNo.addTextChangedListener(textWatcher);
        etAutoVin.addTextChangedListener(textWatcher);
        etAutoModel.addTextChangedListener(textWatcher);

        etData.addTextChangedListener(new TextWatcher() {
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
                checkContinueBtn();
            }
        });
        etTransfer.addTextChangedListener(new TextWatcher() {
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
                checkContinueBtn();
            }
        });

        // The button is never disabled here; checkContinueBtn only changes its background. Every
        // press runs the full validation.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断补充信息是否有效
                isAutoInfoEffect();

            }
        });

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty Constants.UserPhone sends the user to LoginActivity with prePage set to
                // "uploadimg"; otherwise the upload screen opens directly. UserPhone must not be
                // null for equals to work.
                if (Constants.UserPhone.equals("")) {

                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("prePage", "uploadimg");
                } else {

                    intent.setClass(getApplicationContext(), UploadImageActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 判断补充信息是否有效
     */
    private void isAutoInfoEffect() {
        // Checks run in a fixed order: engine number, VIN, then the model, registration date and
        // transfer date, each only when its row is visible. A failure shows a toast and returns,
        // but values that passed earlier have already been written to userAuto.
        if (etEngineNo.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "发动机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // CheckoutUtils validation runs only when the text differs from the stored value, so
            // an unchanged stored engine number is accepted without being re-checked.
            if (!etEngineNo.getText().toString().equals(userAuto.getEngineNo())) {
                if (!CheckoutUtils.validateEngineNo(etEngineNo.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "发动机号不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    userAuto.setEngineNo(etEngineNo.getText().toString());
                }
            }
            if (etAutoVin.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "车辆识别码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // The VIN follows the same rule: it is validated only when it differs from
                // userAuto's current value, and stored only if valid.
                if (!etAutoVin.getText().toString().equals(userAuto.getVinNo())) {
                    if (!CheckoutUtils.validateVinNo(etAutoVin.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "车辆识别码不正确", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        userAuto.setVinNo(etAutoVin.getText().toString());
                    }
                }
                // The model code is upper-cased before it is stored, so "abc123" becomes "ABC123".
                // An AutoType is created when userAuto has none.
                if (rlayoutModel.getVisibility() == View.VISIBLE) {
                    if (etAutoModel.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "车辆型号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (userAuto.getAutoType() == null) {
                            AutoType autoType = new AutoType();
                            autoType.setCode(etAutoModel.getText().toString().toUpperCase());
                            userAuto.setAutoType(autoType);
                        } else {
                            userAuto.getAutoType().setCode(etAutoModel.getText().toString().toUpperCase());
                        }
                    }
                }
                // Today's date is formatted and parsed back, which sets it to midnight. A
                // registration date equal to today therefore passes the check, while tomorrow's
                // date is greater and is rejected.
                if (rlayoutData.getVisibility() == View.VISIBLE) {
                    Date d1 = null;
                    try {
                        d1 = format.parse(etData.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date d2 = null;
                    try {
                        d2 = format.parse(format.format(Calendar.getInstance().getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The empty check comes before the null check. An empty field also fails to
                    // parse and leaves d1 null, but it gets the "cannot be empty" message instead.
                    if (etData.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "车辆注册日期不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (d1 == null) {
                        // A date the server sent in another form than year-month-day does not parse here.
                        Toast.makeText(getApplicationContext(), "车辆注册日期不正确", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (d1.getTime() > d2.getTime()) {
                        Toast.makeText(getApplicationContext(), "车辆注册日期不能大于当前日期", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        userAuto.setEnrollDate(etData.getText().toString());
                    }
                }
                // The transfer date uses the same parse and compare against today's midnight. On
                // success it is stored in AutoType's supplement info, and any missing AutoType or
                // supplement-info object is created first.
                if (rlayoutGuoHu.getVisibility() == View.VISIBLE) {
                    Date d1 = null;
                    try {
                        d1 = format.parse(etTransfer.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date d2 = null;
                    try {
                        d2 = format.parse(format.format(Calendar.getInstance().getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (etTransfer.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "车辆过户日期不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (d1.getTime() > d2.getTime()) {
                        Toast.makeText(getApplicationContext(), "车辆过户日期不能大于当前日期", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (userAuto.getAutoType() == null) {
                            AutoType autoType = new AutoType();
                            AutoTypeSupplementInfo supplementInfo = new AutoTypeSupplementInfo();
                            supplementInfo.setTransferDate(etTransfer.getText().toString());
                            autoType.setSupplementInfo(supplementInfo);
                            userAuto.setAutoType(autoType);
                        } else {
                            if (userAuto.getAutoType().getSupplementInfo() == null) {
                                AutoTypeSupplementInfo supplementInfo = new AutoTypeSupplementInfo();
                                userAuto.getAutoType().setSupplementInfo(supplementInfo);
                                userAuto.getAutoType().getSupplementInfo().setTransferDate(etTransfer.getText().toString());
                            } else {
                                userAuto.getAutoType().getSupplementInfo().setTransferDate(etTransfer.getText().toString());
                            }
                        }

                    }
                }

                // The area is built from openArea only when userAuto has none, so an existing area
                // is kept unchanged.
                if (userAuto.getArea() == null) {
                    Area area = new Area(openArea.getId(), openArea.getName(), openArea.getShortCode());
                    userAuto.setArea(area);

                }
                Constants.userAuto = userAuto;
                if (isFromQuote) {
                    Intent mIntent = new Intent();
                    // Result code 5 with an empty intent tells the quoting caller that the details
                    // were saved to Constants.userAuto.
                    setResult(5, mIntent);
                    finish();
                } else {

                    // This screen is not finished here, so it stays on the back stack behind the
                    // form.
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CustomAutoInsFormActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 配置车辆补全信息
     */
    private void setAutoInfoView() {
        // Only non-null, non-empty values are copied into the fields, and the transfer date is
        // never pre-filled. An exception stops the pre-fill where it happens and is only printed.
        try {
            if (userAuto.getEngineNo() != null && !userAuto.getEngineNo().equals("")) {
                etEngineNo.setText(userAuto.getEngineNo());
            }
            if (userAuto.getVinNo() != null && !userAuto.getVinNo().equals("")) {
                etAutoVin.setText(userAuto.getVinNo());
            }
            if (userAuto.getEnrollDate() != null && !userAuto.getEnrollDate().equals("")) {
                etData.setText(userAuto.getEnrollDate());
            }
            if (userAuto.getAutoType() != null) {
                if (userAuto.getAutoType().getCode() != null && !userAuto.getAutoType().getCode().equals("")) {
                    etAutoModel.setText(userAuto.getAutoType().getCode());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created by the field initializer before onCreate runs, so it already exists when setListener
     * attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkContinueBtn();
        }
    };

    /**
     * 配置下一步按钮状态
     */
    private void checkContinueBtn() {
        // Grey whenever the engine number or the VIN is empty. Otherwise the colour depends on the
        // visibility and text of the model, date and transfer rows, checked in that nesting. For
        // example, a visible model row with text and a hidden date row gives green.
        if (etEngineNo.getText().toString().equals("") || etAutoVin.getText().toString().equals("")) {
            btnNext.setBackgroundResource(R.drawable.btn_grey_shape);
            return;
        } else {
            if (rlayoutModel.getVisibility() == View.VISIBLE && !etAutoModel.getText().toString().equals("")) {
                if (rlayoutData.getVisibility() == View.VISIBLE && !etData.getText().toString().equals("")) {
                    if (rlayoutGuoHu.getVisibility() == View.VISIBLE && !etTransfer.getText().toString().equals("")) {
                        btnNext.setBackgroundResource(R.drawable.btn_green_shape);
                    } else if (rlayoutGuoHu.getVisibility() == View.GONE) {
                        btnNext.setBackgroundResource(R.drawable.btn_green_shape);
                    }
                } else if (rlayoutData.getVisibility() == View.GONE) {
                    btnNext.setBackgroundResource(R.drawable.btn_green_shape);
                }
            } else if (rlayoutModel.getVisibility() == View.GONE) {
                if (rlayoutData.getVisibility() == View.VISIBLE && !etData.getText().toString().equals("")) {
                    btnNext.setBackgroundResource(R.drawable.btn_green_shape);
                } else if (rlayoutData.getVisibility() == View.GONE) {
                    btnNext.setBackgroundResource(R.drawable.btn_green_shape);
                }
            } else if (rlayoutModel.getVisibility() == View.VISIBLE && etAutoModel.getText().toString().equals("")) {
                if (rlayoutData.getVisibility() == View.VISIBLE && !etData.getText().toString().equals("")) {
                    btnNext.setBackgroundResource(R.drawable.btn_grey_shape);
                } else if (rlayoutData.getVisibility() == View.GONE) {
                    btnNext.setBackgroundResource(R.drawable.btn_grey_shape);
                }
            } else if (rlayoutGuoHu.getVisibility() == View.VISIBLE && etTransfer.getText().toString().equals("")) {
                btnNext.setBackgroundResource(R.drawable.btn_grey_shape);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under the name "autoelements". The call is paired with onPageEnd in
        // onPause, so the same name must be used in both places.
        MobclickAgent.onPageStart("autoelements"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("autoelements");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // On a press, the keyboard is hidden first when the touch falls outside the focused
        // EditText, and then the event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns false for a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {

            // For all other actions, the window handles the event first and the activity's
            // onTouchEvent runs only if the window did not consume it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {

                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /*是否应该隐藏输入窗口的判断*/
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch lies outside its bounds in
        // window coordinates. With no focus, or focus on another kind of view, the keyboard is
        // left alone.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For a
            // field at left 40, top 200, width 300 and height 50, the inside area is 40 < x < 340
            // and 200 < y < 250.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                // 点击位置如果是EditText的区域，忽略它，不收起键盘。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


}
