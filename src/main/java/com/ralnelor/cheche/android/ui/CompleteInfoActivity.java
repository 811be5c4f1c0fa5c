/*
 * Shows a form of extra vehicle and policy fields that a quote needs, and writes the values the
 * user enters into the shared Constants.userAuto object. The list of QuoteSupplementInfo entries
 * passed in the intent decides which rows are shown: each entry's field type and field path pick
 * one row, and the entry fills that row with a starting value. One DatePickerDialog serves all
 * three date fields, and dataTags records which field it should write back to. Pressing next
 * checks the visible rows in a fixed order and stops at the first bad value. When every visible
 * row passes, the screen returns result code 4 and finishes.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.adapter.SpinnerCompleteAdapter;
import com.ralnelor.cheche.android.model.AutoType;
import com.ralnelor.cheche.android.model.AutoTypeSupplementInfo;
import com.ralnelor.cheche.android.model.QuoteSupplementInfo;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CompleteInfoActivity  extends Activity{

    private EditText etLicenseplateno;  //车牌号
    private TextView tvLicenseplateno;
    private EditText etOwner ;  //车主姓名
    private TextView tvOwner ;
    private EditText etIdentify   ;  //车主身份证号
    private TextView tvHintIdentify ;
    private EditText etinsuredIdNo   ;  //去年被保人身份证
    private TextView tvinsuredIdNo ;
    private EditText etEngineNo  ;  //发动机号
    private TextView tvHintEngineNo;
    private EditText etAutoVin ;  //车辆识别代号
    private TextView tvHintAutoVin;
    private EditText etAutoModel ;  //车辆型号
    private TextView tvHintAutoModel;
    private EditText etData ;
    private TextView tvHintData;
    private EditText etData1 ;
    private TextView tvHintData1;
    private EditText etData2 ;
    private TextView tvHintData2;
    private EditText etTypeCode ;
    private TextView tvHintTypeCode  ;
    private EditText etSeats ;  //车辆座位数
    private TextView tvHintSeats;
    private Spinner spProvince ;
    private LinearLayout lLayoutSpinner ; //省份Spinner
    private LinearLayout rLayoutLicenseplateno ; //车牌号
    private LinearLayout rLayoutOwner ; //车主姓名
    private LinearLayout rLayoutIdentify ; //车主身份证号
    private LinearLayout rLayoutinsuredIdNo ; //去年被保险人身份证
    private LinearLayout rLayoutEngineNo ;  //发动机号
    private LinearLayout rLayoutAutoVin ;  //车辆识别代号
    private LinearLayout rLayoutAutoModel ; //车辆型号
    private LinearLayout rLayoutData ;  //车辆注册日期
    private LinearLayout rLayoutData1 ;  //交强险保单日期
    private LinearLayout rLayoutData2 ;  //商业险保单日期
    private LinearLayout rLayoutTypeCode ; //品牌型号
    private LinearLayout rLayoutSeats ;    //座位数
    private Button btnNext;
    /**
     * Selects which date field the shared picker writes to: 1 for etData, 2 for etData1, 3 for
     * etData2. It stays -1 until one of those fields is clicked, and the picker callback ignores
     * any other value.
     */
    private int dataTags = -1;
    /**
     * These hold tomorrow's date, set in findViews. The month is Calendar's zero-based index, so
     * March is 2. They are used as the picker's start date and as the unpadded default date text.
     */
    private int year ,year2;
    private int monthOfYear ,month2;
    private int DayOfMonth,DayOfMonth2;
    /**
     * These record the last date picked for etData (suffix 0), etData1 (suffix 1) and etData2
     * (suffix 2), with one-based months, as the picker callback stores them.
     */
    private int year0,year1;
    private int month0,month1;
    private int DayOfMonth0,DayOfMonth1;
    /**
     * A single dialog shared by the three date fields. It is created in findViews, so any code
     * that touches it must run after findViews.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * The supplement entries from the intent, or null if none were sent. The list index of the
     * single-selection entry is stored on the spinner row's tag, so doCompleteAutoInfo can find
     * that entry again.
     */
    private List<QuoteSupplementInfo> listInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completeinfo);

        // The extra is cast without a check. If it is missing, listInfo is null and setView shows
        // no rows.
        listInfo = (List<QuoteSupplementInfo>) getIntent().getSerializableExtra("supplementinfo");
        findViews();
        // The divider is recolored only below Android N. This call must come after findViews,
        // because it reads the dialog that findViews creates.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            setDatePickerDividerColor(datePickerDialog);
        }
        setView();
        setListener();
    }

    /**
     * Binds every row, input and label view, connects the back arrow to finish(), works out
     * tomorrow's date, and builds the shared date picker from it.
     */
    private void findViews(){
        View titleLayout = findViewById(R.id.include_completeinfo_title);
        ((TextView)titleLayout.findViewById(R.id.tv_titlecommon)).setText("补充信息");
        ImageView imgBack = (ImageView)titleLayout.findViewById(R.id.img_titlecommon_back);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rLayoutLicenseplateno = (LinearLayout)findViewById(R.id.rlayout_autoinfo_licenseplateno);
        rLayoutOwner = (LinearLayout)findViewById(R.id.rlayout_autoinfo_owner);
        rLayoutIdentify = (LinearLayout)findViewById(R.id.rlayout_autoinfo_identify);
        rLayoutEngineNo = (LinearLayout)findViewById(R.id.rlayout_autoinfo_engineno);
        rLayoutAutoVin = (LinearLayout)findViewById(R.id.rlayout_autoinfo_vin);
        rLayoutAutoModel = (LinearLayout)findViewById(R.id.rlayout_autoinfo_model);
        rLayoutData = (LinearLayout)findViewById(R.id.rlayout_autoinfo_data) ;
        rLayoutData1 = (LinearLayout)findViewById(R.id.rlayout_autoinfo_data1) ;
        rLayoutData2 = (LinearLayout)findViewById(R.id.rlayout_autoinfo_data2) ;
        rLayoutTypeCode = (LinearLayout)findViewById(R.id.rlayout_autoinfo_typecode);
        rLayoutSeats = (LinearLayout)findViewById(R.id.rlayout_completeinfo_seats);
        rLayoutinsuredIdNo = (LinearLayout)findViewById(R.id.rlayout_autoinfo_insuredIdNo);
        lLayoutSpinner = (LinearLayout)findViewById(R.id.llayout_completeinfo_spinner);

        etLicenseplateno = (EditText)findViewById(R.id.et_autoinfo_licenseplateno);
        etOwner = (EditText)findViewById(R.id.et_autoinfo_owner);
        etIdentify = (EditText)findViewById(R.id.et_autoinfo_identify);
        etEngineNo = (EditText)findViewById(R.id.et_autoinfo_engineno);
        etAutoVin = (EditText)findViewById(R.id.et_autoinfo_vin);
        etAutoModel = (EditText)findViewById(R.id.et_autoinfo_model);
        etData = (EditText)findViewById(R.id.et_autoinfo_data);
        etData1 = (EditText)findViewById(R.id.et_autoinfo_data1);
        etData2 = (EditText)findViewById(R.id.et_autoinfo_data2);
        etTypeCode = (EditText)findViewById(R.id.et_autoinfo_typecode);
        etSeats = (EditText)findViewById(R.id.et_completeinfo_seats);
        etinsuredIdNo = (EditText)findViewById(R.id.et_autoinfo_insuredIdNo);
        tvLicenseplateno= (TextView)findViewById(R.id.tv_autoinfo_licenseplateno);
        tvOwner= (TextView)findViewById(R.id.tv_autoinfo_owner);
        tvHintIdentify = (TextView)findViewById(R.id.tv_autoinfo_identify);
        tvHintEngineNo = (TextView)findViewById(R.id.tv_autoinfo_engineno);
        tvHintAutoVin = (TextView)findViewById(R.id.tv_autoinfo_vin);
        tvHintAutoModel = (TextView)findViewById(R.id.tv_autoinfo_model);
        tvHintData = (TextView)findViewById(R.id.tv_autoinfo_data);
        tvHintData1 = (TextView)findViewById(R.id.tv_autoinfo_data1);
        tvHintData2 = (TextView)findViewById(R.id.tv_autoinfo_data2);
        tvHintTypeCode = (TextView)findViewById(R.id.tv_autoinfo_typecode);
        tvHintSeats = (TextView)findViewById(R.id.tv_completeinfo_seats);
        tvinsuredIdNo=(TextView) findViewById(R.id.tv_autoinfo_insuredIdNo);
        spProvince = (Spinner)findViewById(R.id.sp_completeinfo);

        btnNext = (Button)findViewById(R.id.btn_completeinfo_next);

        // Adding one day through Calendar rolls the month and year over correctly. For example,
        // the last day of a month becomes the 1st of the next month.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);

        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        DayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(CompleteInfoActivity.this,
                R.style.DatePicker_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int years, int monthOfYears,
                                          int dayOfMonths) {
                        // 在TextView上显示日期
                        if (dataTags == 1){
                            // The callback turns the picker's zero-based month into a one-based
                            // month and pads the month and day to two digits. For example, year Y,
                            // month index 2 and day 5 become "Y-03-05".
                            etData.setText(years + "-" + ((monthOfYears +1) < 10 ? "0" + (monthOfYears +1) : (monthOfYears +1) ) + "-" +
                                    (dayOfMonths < 10 ? "0" + dayOfMonths : dayOfMonths));
                            year0 = years ;
                            month0 = (monthOfYears + 1) ;
                            DayOfMonth0 = dayOfMonths ;
                        }else if(dataTags == 2){
                            etData1.setText(years + "-" + ((monthOfYears + 1) < 10 ? "0" + (monthOfYears +1) : (monthOfYears +1) ) + "-" +
                                    (dayOfMonths < 10 ? "0" + dayOfMonths : dayOfMonths));
                            year1 = years ;
                            month1 = (monthOfYears + 1) ;
                            DayOfMonth1 = dayOfMonths ;
                        }else if(dataTags == 3){
                            etData2.setText(years + "-" + ((monthOfYears +1) < 10 ? "0" + (monthOfYears +1) : (monthOfYears +1) ) + "-" +
                                    (dayOfMonths < 10 ? "0" + dayOfMonths : dayOfMonths));
                            year2 = years ;
                            month2 = (monthOfYears + 1) ;
                            DayOfMonth2 = dayOfMonths ;
                        }
                    }
                }
                , year, monthOfYear, DayOfMonth);

    }

    /**
     * Walks the entries in order and passes each one with its index. Rows stay in whatever
     * visibility the layout gives them until an entry matches them.
     */
    private void setView(){
        if(listInfo != null){
            for(int i = 0; i < listInfo.size(); i++){
                showView(listInfo.get(i), i);
            }
        }
    }

    /**
     * Uses the entry's field type first and its field path second to choose one row, make it
     * visible, and give it a starting value. An entry whose type or path matches no case changes
     * nothing. Both getFieldType and getFieldPath are dereferenced without a null check.
     */
    private void showView(QuoteSupplementInfo info, int position){
        if(info.getFieldType().equals("text")){
            if(info.getFieldPath().equals("auto.licensePlateNo")){
                rLayoutLicenseplateno.setVisibility(View.VISIBLE);
                // The original value is copied into the field as it is, with no null or empty
                // check, unlike the seats and date rows below.
                etLicenseplateno.setText(info.getOriginalValue());
                tvLicenseplateno.setVisibility(View.VISIBLE);
            }

            if(info.getFieldPath().equals("auto.owner")){
                rLayoutOwner.setVisibility(View.VISIBLE);
                etOwner.setText(info.getOriginalValue());
                tvOwner.setVisibility(View.VISIBLE);
            }

            if(info.getFieldPath().equals("auto.identity")){
                rLayoutIdentify.setVisibility(View.VISIBLE);
                etIdentify.setText(info.getOriginalValue());
                tvHintIdentify.setVisibility(View.VISIBLE);
            }
            if(info.getFieldPath().equals("auto.insuredIdNo")){
                rLayoutinsuredIdNo.setVisibility(View.VISIBLE);
                etinsuredIdNo.setText(info.getOriginalValue());
                tvinsuredIdNo.setVisibility(View.VISIBLE);
            }

            if(info.getFieldPath().equals("auto.vinNo")){
                rLayoutAutoVin.setVisibility(View.VISIBLE);
                etAutoVin.setText(info.getOriginalValue());
                tvHintAutoVin.setVisibility(View.VISIBLE);
            }

            if(info.getFieldPath().equals("auto.engineNo")){
                rLayoutEngineNo.setVisibility(View.VISIBLE);
                etEngineNo.setText(info.getOriginalValue());
                tvHintEngineNo.setVisibility(View.VISIBLE);
            }

            if(info.getFieldPath().equals("auto.autoType.code")){
                rLayoutTypeCode.setVisibility(View.VISIBLE);
                etTypeCode.setText(info.getOriginalValue());
                tvHintTypeCode.setVisibility(View.VISIBLE);
            }
        }

        if(info.getFieldType().equals("integer")){
            if(info.getFieldPath().equals("auto.autoType.seats")){
                rLayoutSeats.setVisibility(View.VISIBLE);
                // The seats row always becomes visible, but its value and label are filled in only
                // when the original value is non-null and non-empty.
                if((info.getOriginalValue() != null) && (!info.getOriginalValue().equals("")))
                {
                etSeats.setText(info.getOriginalValue());
                tvHintSeats.setVisibility(View.VISIBLE);
                }
            }
        }

        if(info.getFieldType().equals("date")){
            // The registration date is chosen in this order: the entry's original value, then the
            // date already on Constants.userAuto, then today's date. Constants.userAuto must be
            // non-null here.
            if(info.getFieldPath().equals("auto.enrollDate")){
                rLayoutData.setVisibility(View.VISIBLE);
                if((info.getOriginalValue() != null ) &&  ! info.getOriginalValue().equals("")){
                    etData.setText(info.getOriginalValue());
                }else{
                    if(Constants.userAuto.getEnrollDate() != null && !Constants.userAuto.getEnrollDate().equals("")){
                        etData.setText(Constants.userAuto.getEnrollDate());
                    }else{
                        // This default is today's date, not zero-padded, for example "yyyy-3-5",
                        // a different shape from the padded picker text.
                        etData.setText(new SimpleDateFormat("yyyy-M-d").format(new Date()));
                    }
                }
                tvHintData.setVisibility(View.VISIBLE);
            }

            // The compulsory start date falls back along the chain autoType, then supplementInfo,
            // then compulsoryStartDate. If any link is null or empty, the field gets tomorrow's
            // date.
            if(info.getFieldPath().equals("auto.autoType.supplementInfo.compulsoryStartDate")){
                rLayoutData1.setVisibility(View.VISIBLE);
                if((info.getOriginalValue() != null ) &&  ! info.getOriginalValue().equals("")){
                    etData1.setText(info.getOriginalValue());
                }else{
                    if(Constants.userAuto.getAutoType() != null) {
                        if (Constants.userAuto.getAutoType().getSupplementInfo() != null) {
                            if (Constants.userAuto.getAutoType().getSupplementInfo().getCompulsoryStartDate() != null && !Constants.userAuto.getAutoType().getSupplementInfo().getCompulsoryStartDate().equals("")) {
                                etData1.setText(Constants.userAuto.getAutoType().getSupplementInfo().getCompulsoryStartDate());
                            } else {
                                // This text is not zero-padded. Month index 2 and day 5 produce
                                // "Y-3-5", which differs from the padded "Y-03-05" that the picker
                                // writes.
                                etData1.setText(year + "-" + (monthOfYear + 1) + "-" + DayOfMonth);
                            }
                        } else {
                            etData1.setText(year + "-" + (monthOfYear + 1) + "-" + DayOfMonth);
                        }
                    }else{
                        etData1.setText(year + "-" + (monthOfYear + 1) + "-" + DayOfMonth);
                    }
                }
                tvHintData1.setVisibility(View.VISIBLE);
            }

            // This mirrors the compulsory date above, but reads commercialStartDate for the
            // commercial start date.
            if(info.getFieldPath().equals("auto.autoType.supplementInfo.commercialStartDate")){
                rLayoutData2.setVisibility(View.VISIBLE);
                if((info.getOriginalValue() != null ) &&  ! info.getOriginalValue().equals("")){
                    etData2.setText(info.getOriginalValue());
                }else{
                    if(Constants.userAuto.getAutoType() != null) {
                        if (Constants.userAuto.getAutoType().getSupplementInfo() != null) {
                            if (Constants.userAuto.getAutoType().getSupplementInfo().getCommercialStartDate() != null && !Constants.userAuto.getAutoType().getSupplementInfo().getCommercialStartDate().equals("")) {
                                etData2.setText(Constants.userAuto.getAutoType().getSupplementInfo().getCommercialStartDate());
                            } else {
                                etData2.setText(year + "-" + (monthOfYear + 1) + "-" + DayOfMonth);
                            }
                        } else {
                            etData2.setText(year + "-" + (monthOfYear + 1) + "-" + DayOfMonth);
                        }
                    }else{
                        etData2.setText(year + "-" + (monthOfYear + 1) + "-" + DayOfMonth);
                    }
                }
                tvHintData2.setVisibility(View.VISIBLE);
            }
        }

        // There is only one spinner and one tag. If several single-selection entries are sent, the
        // last one processed sets both the options and the stored index.
        if(info.getFieldType().equals("single-selection")){
            lLayoutSpinner.setVisibility(View.VISIBLE);
            lLayoutSpinner.setTag(position);
            // The adapter is built from the entry's option list. doCompleteAutoInfo later reads
            // the selected item at the same index from that list.
            spProvince.setAdapter(new SpinnerCompleteAdapter(getApplicationContext(), info.getOptions()));
        }

    }

    /**
     * Uses reflection to recolor the selection divider of each NumberPicker inside the dialog's
     * DatePicker. It expects the picker's first child to be a LinearLayout whose first child is a
     * LinearLayout holding only NumberPickers, and each cast depends on that layout.
     */
    private void setDatePickerDividerColor(DatePickerDialog datePicker) {
        // Divider changing:

        // 获取 DatePicker 的第一层布局
        LinearLayout llFirst = (LinearLayout) datePicker.getDatePicker().getChildAt(0);

        // 获取 mSpinners
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        // Each child is one column of the date (year, month or day), and each column gets the same
        // divider drawable.
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // The private field is found by scanning the declared fields of NumberPicker for the
            // name mSelectionDivider. If no field has that name, that column is left unchanged.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    // setAccessible(true) is needed because the field is private. Without it, set
                    // would throw IllegalAccessException, which would only be printed.
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(Color.parseColor("#48ba63")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops scanning once the matching field is handled, because a class declares
                    // a field name only once.
                    break;
                }
            }
        }
    }

    /**
     * Attaches the click handlers for the three date fields and the next button. Each date handler
     * follows the same steps and differs only in the dataTags value it sets.
     */
    private void setListener(){
        etData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dataTags must be set before the dialog can report a date, because the callback
                // reads it to choose the target field.
                dataTags = 1 ;
                datePickerDialog.show();
                // The dialog is moved to the day before the stored tomorrow date, with the same
                // year and month, every time it opens. The user's last pick is not kept.
                datePickerDialog.updateDate(year,monthOfYear,DayOfMonth - 1);
                // Looks up the platform title divider by resource name and recolors it where the
                // shown dialog has one.
                int divierId = datePickerDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = datePickerDialog.findViewById(divierId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.parseColor("#48ba63"));
                }
            }
        });

        // Opens the shared picker for the compulsory-policy date with dataTags 2, and recolors the
        // title divider the same way.
        etData1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTags = 2 ;
                datePickerDialog.show();
                datePickerDialog.updateDate(year,monthOfYear,DayOfMonth - 1);
                int divierId = datePickerDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = datePickerDialog.findViewById(divierId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.parseColor("#48ba63"));
                }
            }
        });

        // Opens the shared picker for the commercial-policy date with dataTags 3.
        etData2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTags = 3 ;
                datePickerDialog.show();
                datePickerDialog.updateDate(year,monthOfYear,DayOfMonth - 1);
                int divierId = datePickerDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = datePickerDialog.findViewById(divierId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.parseColor("#48ba63"));
                }
            }
        });

        // Validation and saving both happen in doCompleteAutoInfo. Its early returns keep the
        // screen open.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCompleteAutoInfo();
            }
        });
    }

    /**
     * Maps each input's view id to its label view and hint text, then hands them to
     * setEditTextViewStates. Ids not listed fall to the default branch and do nothing.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()){
                case R.id.et_autoinfo_licenseplateno: //车牌号
                    setEditTextViewStates(etLicenseplateno , tvLicenseplateno , hasFocus , "车牌号");
                    break;
                case R.id.et_autoinfo_owner:
                    setEditTextViewStates(etOwner , tvOwner , hasFocus , "车主姓名");
                    break;
                case R.id.et_autoinfo_identify:
                    setEditTextViewStates(etIdentify , tvHintIdentify , hasFocus , "车主身份证号");
                    break;
                case R.id.et_autoinfo_insuredIdNo: //去年被保险人
                    setEditTextViewStates(etinsuredIdNo , tvinsuredIdNo , hasFocus , "去年被保人身份证");
                    break;
                case R.id.et_autoinfo_engineno:
                    setEditTextViewStates(etEngineNo , tvHintEngineNo , hasFocus , "发动机号");
                    break;
                case R.id.et_autoinfo_vin:
                    setEditTextViewStates(etAutoVin , tvHintAutoVin , hasFocus , "车辆识别代号");
                    break;
                case R.id.et_autoinfo_model:
                    setEditTextViewStates(etAutoModel , tvHintAutoModel , hasFocus , "车辆型号");
                    break;
                case R.id.et_autoinfo_data:
                    setEditTextViewStates(etData , tvHintData , hasFocus , "车辆注册日期");
                    break;
                case R.id.et_autoinfo_typecode:
                    setEditTextViewStates(etTypeCode , tvHintTypeCode , hasFocus , "品牌型号");
                    break;
                case R.id.et_autoinfo_data1:
                    setEditTextViewStates(etData1 , tvHintData1 , hasFocus , "交强险保单生效日期");
                    break;
                case R.id.et_autoinfo_data2:
                    setEditTextViewStates(etData2 , tvHintData2 , hasFocus , "商业险保单生效日期");
                    break;
                case R.id.et_completeinfo_seats:
                    setEditTextViewStates(etSeats , tvHintSeats , hasFocus , "车辆座位数");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks each visible row in a fixed order. On the first failure it shows a toast and returns,
     * with no result and the screen still open. Rows checked before the failing one have already
     * been written to Constants.userAuto, so a failed attempt can leave some fields updated.
     * Hidden rows are skipped and left unchanged.
     */
    private void doCompleteAutoInfo(){
        if(rLayoutLicenseplateno.getVisibility() == View.VISIBLE){
            // The blank check removes only ASCII spaces. A value of tabs or full-width spaces
            // therefore passes on to the validator.
            if(etLicenseplateno.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else if(!CheckoutUtils.validateLicenseNo(etLicenseplateno.getText().toString())){
                Toast.makeText(getApplication(), "车牌号有误", Toast.LENGTH_SHORT).show();
                return;
            }else{
                Constants.userAuto.setLicensePlateNo(etLicenseplateno.getText().toString());
            }
        }
        if(rLayoutOwner.getVisibility() == View.VISIBLE){
            if(etOwner.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "车主姓名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else if(!CheckoutUtils.validateName(etOwner.getText().toString())){
                Toast.makeText(getApplication(), "车主姓名有误", Toast.LENGTH_SHORT).show();
                return;
            }else{
                Constants.userAuto.setOwner(etOwner.getText().toString());
            }
        }
        if(rLayoutIdentify.getVisibility() == View.VISIBLE){
            if(etIdentify.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "车主身份证号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else if(!CheckoutUtils.IDCardValidate(etIdentify.getText().toString()).equals("true")){
                Toast.makeText(getApplication(), CheckoutUtils.IDCardValidate(etIdentify.getText().toString()), Toast.LENGTH_SHORT).show();
                return;
            }else{
                Constants.userAuto.setIdentity(etIdentify.getText().toString());
            }
        }
        // The previous insured person's ID is handled like the owner's ID: first a blank check,
        // then IDCardValidate, whose message becomes the toast.
        if(rLayoutinsuredIdNo.getVisibility() == View.VISIBLE){
            if(etinsuredIdNo.getText().toString().replaceAll(" ","").equals("")){
                Toast.makeText(getApplication(),"去年被保人不能为空",Toast.LENGTH_SHORT).show();
                return;
            }else if(!CheckoutUtils.IDCardValidate(etinsuredIdNo.getText().toString()).equals("true")){
                Toast.makeText(getApplication(),CheckoutUtils.IDCardValidate(etinsuredIdNo.getText().toString()),Toast.LENGTH_SHORT).show();
                return;
            }else{
                Constants.userAuto.setInsuredIdNo(etinsuredIdNo.getText().toString());
            }
        }
        if(rLayoutEngineNo.getVisibility() == View.VISIBLE){
            if(etEngineNo.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "发动机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else if(!CheckoutUtils.validateEngineNo(etEngineNo.getText().toString())){
                Toast.makeText(getApplication(), "发动机号有误！", Toast.LENGTH_SHORT).show();
                return;
            }else{
                Constants.userAuto.setEngineNo(etEngineNo.getText().toString());
            }
        }
        // The VIN is checked only for being blank, and no format rule is applied before it is
        // stored.
        if(rLayoutAutoVin.getVisibility() == View.VISIBLE){
            if(etAutoVin.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "车辆识别代号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else {
                Constants.userAuto.setVinNo(etAutoVin.getText().toString());
            }
        }
        if(rLayoutTypeCode.getVisibility() == View.VISIBLE){
            if(etTypeCode.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "品牌型号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else{
                // An AutoType is created only when none exists. An existing AutoType keeps its
                // other values, such as seats and supplement info.
                if(Constants.userAuto.getAutoType() != null){
                    Constants.userAuto.getAutoType().setCode(etTypeCode.getText().toString());
                }else{
                    AutoType autoType = new AutoType();
                    autoType.setCode(etTypeCode.getText().toString());
                    Constants.userAuto.setAutoType(autoType);
                }
            }
        }
        if(rLayoutSeats.getVisibility() == View.VISIBLE){
            if(etSeats.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "车辆座位数不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else {
                long seats;
                try {
                    // Any text that Long.parseLong rejects is reported as a bad format. For
                    // example, "5" becomes 5, while "5.0" or "五" shows the format toast.
                    seats = Long.parseLong(etSeats.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplication(), "车辆座位数格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Constants.userAuto.getAutoType() != null) {
                    Constants.userAuto.getAutoType().setSeats(seats);
                } else {
                    AutoType autoType = new AutoType();
                    autoType.setSeats(seats);
                    Constants.userAuto.setAutoType(autoType);
                }
            }
        }
        if(rLayoutData.getVisibility() == View.VISIBLE){
            if(etData.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "车辆初登日期不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else {
                // The date text is stored as it appears. Depending on where it came from, it may
                // be padded or unpadded, and it may be today or tomorrow.
                Constants.userAuto.setEnrollDate(etData.getText().toString());
            }
        }
        if(rLayoutData1.getVisibility() == View.VISIBLE){
            if(etData1.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "交强险保单生效日期不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else {
                // The nested objects are created only where they are missing, so a commercial date
                // already stored under the same supplement info is kept.
                if(Constants.userAuto.getAutoType() != null){
                    if(Constants.userAuto.getAutoType().getSupplementInfo() != null){
                        Constants.userAuto.getAutoType().getSupplementInfo().setCompulsoryStartDate(etData1.getText().toString());
                    }
                    else{
                        AutoTypeSupplementInfo autoTypeSupplementInfo = new AutoTypeSupplementInfo();
                        autoTypeSupplementInfo.setCompulsoryStartDate(etData1.getText().toString());
                        Constants.userAuto.getAutoType().setSupplementInfo(autoTypeSupplementInfo);
                    }
                }else{
                    AutoTypeSupplementInfo autoTypeSupplementInfo = new AutoTypeSupplementInfo();
                    autoTypeSupplementInfo.setCompulsoryStartDate(etData1.getText().toString());
                    AutoType autoType = new AutoType();
                    autoType.setSupplementInfo(autoTypeSupplementInfo);
                    Constants.userAuto.setAutoType(autoType);
                }
            }
        }
        if(rLayoutData2.getVisibility() == View.VISIBLE){
            if(etData2.getText().toString().replaceAll(" ", "").equals("")){
                Toast.makeText(getApplication(), "商业险保单生效日期不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else {
                // This is the same build-or-update chain as for the compulsory date, but it sets
                // commercialStartDate.
                if(Constants.userAuto.getAutoType() != null){
                    if(Constants.userAuto.getAutoType().getSupplementInfo() != null){
                        Constants.userAuto.getAutoType().getSupplementInfo().setCommercialStartDate(etData2.getText().toString());
                    }
                    else{
                        AutoTypeSupplementInfo autoTypeSupplementInfo = new AutoTypeSupplementInfo();
                        autoTypeSupplementInfo.setCommercialStartDate(etData2.getText().toString());
                        Constants.userAuto.getAutoType().setSupplementInfo(autoTypeSupplementInfo);
                    }
                }else{
                    AutoTypeSupplementInfo autoTypeSupplementInfo = new AutoTypeSupplementInfo();
                    autoTypeSupplementInfo.setCommercialStartDate(etData2.getText().toString());
                    AutoType autoType = new AutoType();
                    autoType.setSupplementInfo(autoTypeSupplementInfo);
                    Constants.userAuto.setAutoType(autoType);
                }
            }
        }
        if(lLayoutSpinner.getVisibility() == View.VISIBLE){
            // The tag was set in showView, so it always holds the list index of the
            // single-selection entry whose options fill the spinner.
            int po = (Integer) lLayoutSpinner.getTag();
            // An option with empty text writes nothing. Otherwise the option's value, not its
            // text, is stored, and the entry's field path decides whether it goes to autoModel or
            // to the type code.
            if(!listInfo.get(po).getOptions().get(spProvince.getSelectedItemPosition()).getText().equals("")){
                if(listInfo.get(po).getFieldPath().equals("auto.autoType.supplementInfo.autoModel")){
                    if(Constants.userAuto.getAutoType() != null){
                        if(Constants.userAuto.getAutoType().getSupplementInfo() != null){
                            Constants.userAuto.getAutoType().getSupplementInfo().setAutoModel(listInfo.get(po).getOptions().get(spProvince.getSelectedItemPosition()).getValue());
                        }else{
                            // When the supplement info is missing, it is created through its
                            // constructor that takes the model value.
                            Constants.userAuto.getAutoType().setSupplementInfo(new AutoTypeSupplementInfo(listInfo.get(po).getOptions().get(spProvince.getSelectedItemPosition()).getValue()));
                        }
                    }else{
                        AutoType autoType = new AutoType();
                        autoType.setSupplementInfo(new AutoTypeSupplementInfo(listInfo.get(po).getOptions().get(spProvince.getSelectedItemPosition()).getValue()));
                        Constants.userAuto.setAutoType(autoType);
                    }
                }
                // Stores the chosen value as the AutoType's code. An earlier type-code text row
                // may have set the same code, and this value replaces it.
                if(listInfo.get(po).getFieldPath().equals("auto.autoType.supplementInfo.autoCode")){
                    if(Constants.userAuto.getAutoType() != null){
                        Constants.userAuto.getAutoType().setCode(listInfo.get(po).getOptions().get(spProvince.getSelectedItemPosition()).getValue());
                    }else{
                        AutoType autoType = new AutoType();
                        autoType.setCode(listInfo.get(po).getOptions().get(spProvince.getSelectedItemPosition()).getValue());
                        Constants.userAuto.setAutoType(autoType);
                    }
                }
            }
        }
        // The caller can detect success from result code 4 together with the extra complete=done.
        Intent mIntent = new Intent();
        mIntent.putExtra("complete","done");
        setResult(4, mIntent);
        finish();
    }

    //根据edittxt焦点获得数值并设置控件的显示隐藏状态
    private void setEditTextViewStates(EditText et , TextView tv , boolean hasFocus , String hint){
        // While the field has focus and is empty, the hint is cleared and the label shown. When
        // focus leaves an empty field, the hint returns and the label is hidden. Any non-empty
        // field keeps its label visible, whether or not it has focus.
        if(hasFocus && et.getText().toString().equals("")){
            et.setHint("");
            tv.setVisibility(View.VISIBLE);
        }else if(!hasFocus && et.getText().toString().equals("")){
            et.setHint(hint);
            tv.setVisibility(View.GONE);
        }else if(!et.getText().toString().equals("")){
            tv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts the analytics page timer for "completeinfo". onPause must end the timer with the same
     * name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("completeinfo");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("completeinfo");
        MobclickAgent.onPause(this);
        // This counts one "completeinfo" event every time the screen pauses, not just once per
        // visit.
        MobclickAgent.onEvent(getApplicationContext(), "completeinfo");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down, the soft keyboard is hidden if the touch lands outside the focused
        // EditText. The event is then passed on as usual, so the tapped view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the window token of the view that had focus.
                // isShouldHideInput returns true only when that view is a non-null EditText.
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
     * Reports whether a touch falls outside the given view's rectangle in window coordinates. It
     * returns false when the view is null or is not an EditText.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        boolean hideInput = false ;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // The bounds come from the view's window position plus its size. For example, left 40
            // and width 200 give right 240.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // 点击的是输入框区域时保留点击EditText的事件，否则隐藏软键盘
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // Because the inequalities are strict, a touch exactly on an edge counts as
                // outside. For example, x equal to 240 with right 240 hides the keyboard.
                hideInput = true;
            }
        }
        return hideInput;
    }
}
