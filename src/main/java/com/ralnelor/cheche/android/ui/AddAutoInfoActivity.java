/*
 * Lets the user add a vehicle's details or edit an existing vehicle, then sends them to the
 * server. onCreate reads the plate number, owner, identity, open area, edit id and buy flag from
 * the intent, and findViews builds the views and the date dialog. It then fetches any stored
 * vehicle record and fills the form from it before wiring the listeners. The fetched record lives
 * in userAuto, which isAutoInfoEffect compares typed values against and edits in place before
 * addAuto posts or puts it. The open area's supplement info decides whether the model and
 * enrollment-date rows show, and that visibility decides which fields are required and how the
 * save button is tinted.
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.Uri.Builder;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Area;
import com.ralnelor.cheche.android.model.Auto;
import com.ralnelor.cheche.android.model.AutoType;
import com.ralnelor.cheche.android.model.OpenArea;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.CheckoutUtils;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.JsonParser;
import com.ralnelor.cheche.android.view.AutoInfoDialog;
import com.ralnelor.cheche.android.view.ProcessLoading;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAutoInfoActivity extends Activity {
	/**
	 * Pattern shared by the date dialog's output and the parse in isAutoInfoEffect, so a picked
	 * date always parses back.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private DatePickerDialog dialog;
	/**
	 * Today's date when findViews runs, used only as the date dialog's starting selection; the
	 * month is zero-based, as Calendar gives it.
	 */
	private int year, monthOfYear, DayOfMonth;
	/**
	 * Values passed in by the caller; plateNumber and userName are written onto the saved vehicle,
	 * and a non-empty Identify hides the identity row and is used instead of anything typed there.
	 */
	private String plateNumber, userName, Identify;
	private EditText etIdentify, etEngineNo, etAutoVin, etAutoModel, etData;
	private Button btnSave;
	private RelativeLayout rlayoutModel, rlayoutData;
	private TextView tvFillExample;
	/**
	 * Vehicle record loaded from the server, or created empty at save time; fields the form does
	 * not show, such as area, are kept when it is sent back.
	 */
	private Auto userAuto;
	protected ProcessLoading processLoading;
	protected AutoInfoDialog autoInfoDialog;
	private OpenArea openArea;
	/**
	 * When true, a successful save sets Constants.isFromBuy and just finishes instead of opening
	 * the vehicle list.
	 */
	private boolean isFromBuy = false;
	/**
	 * Zero means a new vehicle: the title reads add and the save is a POST. Any other value
	 * switches the title to edit and the save to a PUT with this id.
	 */
	private long autoId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addautoinfo);
		Intent intent = getIntent();
		plateNumber = intent.getStringExtra("plateNumber");
		userName = intent.getStringExtra("userName");
		Identify = intent.getStringExtra("indentfy");
		// Read before findViews, because findViews reads openArea's supplement info.
		openArea = (OpenArea) intent.getSerializableExtra("openArea");
		isFromBuy = getIntent().getBooleanExtra("isfromBuy", false);
		autoId = intent.getLongExtra("autoId", 0);
		findViews();

		// With no stored phone, the vehicle is looked up by plate and owner. Otherwise the
		// signed-in user's vehicles are searched by plate, and that search falls back to the
		// plate-and-owner lookup when it finds nothing.
		if (Constants.UserPhone.equals("")) {
			getAutosLicense(plateNumber, userName);
		} else {
			getUserAutos(plateNumber);
		}
		// Must run after findViews, which creates dialog; the divider color is set by reflection
		// only on releases before N.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
    		setDatePickerDividerColor(dialog);
    	}
		setListener();
	}

	private void findViews() {
		View titleLayout = findViewById(R.id.include_addautoinfo_title);
		TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("添加车辆");
		if(0 != autoId) {
			tvTitle.setText("修改车辆");
		}
		ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		autoInfoDialog = new AutoInfoDialog(this);
		processLoading = new ProcessLoading(this, "车辆信息...");
		btnSave = (Button) findViewById(R.id.btn_addautoinfo_next);
		tvFillExample = (TextView) findViewById(R.id.tv_addautoinfo_fillexample);
		etIdentify = (EditText) findViewById(R.id.et_addautoinfo_identify);
		etEngineNo = (EditText) findViewById(R.id.et_addautoinfo_engineno);
		etAutoVin = (EditText) findViewById(R.id.et_addautoinfo_vin);
		etAutoModel = (EditText) findViewById(R.id.et_addautoinfo_model);
		etData = (EditText) findViewById(R.id.et_addautoinfo_data);

		LinearLayout ll_indentfy = (LinearLayout) findViewById(R.id.ll_indentfy);
		// An identity that came in the intent is used as it is, so its input row is hidden.
		if (Identify != null && !Identify.isEmpty()) {
			ll_indentfy.setVisibility(View.GONE);
		}


		rlayoutModel = (RelativeLayout) findViewById(R.id.rlayout_addautoinfo_model);
		rlayoutData = (RelativeLayout) findViewById(R.id.rlayout_addautoinfo_data);

		// Each supplement entry whose field path names the vehicle type code or the enroll date
		// reveals the matching row. Rows never named keep their layout visibility, and that
		// visibility is what makes the field required on save.
		if (openArea.getSupplementInfo() != null) {
			for (int i = 0; i < openArea.getSupplementInfo().size(); i++) {
				if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.autoType.code")) {
					rlayoutModel.setVisibility(View.VISIBLE);
				}
				if (openArea.getSupplementInfo().get(i).getFieldPath().equals("auto.enrollDate")) {
					rlayoutData.setVisibility(View.VISIBLE);
				}
			}
		}


		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		DayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		dialog = new DatePickerDialog(AddAutoInfoActivity.this,R.style.DatePicker_Dialog, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The month arrives zero-based, so one is added, and month and day are zero-padded
				// to match format; monthOfYear 2 and dayOfMonth 5 give an ending of -03-05.
				etData.setText(year + "-" + ((monthOfYear + 1) <10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + ((dayOfMonth <10 ? "0"+dayOfMonth : dayOfMonth)));
			}
		}, year, monthOfYear, DayOfMonth);

	}

	/**
     * 修改DatePickerDialog时间选择轮子颜色
     */
    private void setDatePickerDividerColor(DatePickerDialog datePicker) {
        // Assumes spinner mode: the picker's first child is a layout whose first child holds one
        // NumberPicker per column. Each picker's private mSelectionDivider field is replaced with
        // a solid color drawable.
        LinearLayout llFirst = (LinearLayout) datePicker.getDatePicker().getChildAt(0);

        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                // The field loop stops at the first match, and a reflection error is only printed,
                // leaving that column's default divider.
                if (pf.getName().equals("mSelectionDivider")) {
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
                    break;
                }
            }
        }
    }
	
	private void setListener() {

		tvFillExample.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				autoInfoDialog.show();
			}
		});

		etData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();

				// 修改dialog的横线颜色
				int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog.findViewById(divierId);
				if (divider != null) {
					divider.setBackgroundColor(Color.parseColor("#48ba63"));
				}


			}
		});

		// Every editable field re-tints the save button on each change; the date field gets its
		// own watcher with the same effect.
		etIdentify.addTextChangedListener(textWatcher);
		etEngineNo.addTextChangedListener(textWatcher);
		etAutoVin.addTextChangedListener(textWatcher);
		etAutoModel.addTextChangedListener(textWatcher);
		etData.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				checkContinueBtn();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button stays clickable whatever its tint; all required-field checks happen
				// here at save time.
				isAutoInfoEffect();
				
			}
		});
	}
	
	/**
	 * Validates the form in display order, stopping with a toast at the first problem, and copies
	 * accepted values into userAuto. Engine number and VIN are checked by CheckoutUtils only when
	 * they differ from the loaded record, so unchanged stored values are kept without a recheck.
	 * The model code is uppercased, and the date must parse and not be after today. The area is
	 * taken from openArea only when the record has none. addAuto is called only when every check
	 * passes.
	 */
	private void isAutoInfoEffect() {
		
		// No record was loaded, so a blank one is filled from the form.
		if(userAuto == null) {
			userAuto =  new Auto();
		}
		if(Identify != null && !Identify.equals("")) {
			userAuto.setIdentity(Identify);
		} else if(!etIdentify.getText().toString().equals("")) {
			// No identity was passed, so its row is shown and the typed one is used.
			userAuto.setIdentity(etIdentify.getText().toString());
		}
		if(etEngineNo.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "发动机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if(!etEngineNo.getText().toString().equals(userAuto.getEngineNo())) {
				if(!CheckoutUtils.validateEngineNo(etEngineNo.getText().toString())) {
					Toast.makeText(getApplicationContext(), "发动机号不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				userAuto.setEngineNo(etEngineNo.getText().toString());
				
			}
			if(etAutoVin.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "车辆识别码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if(!etAutoVin.getText().toString().equals(userAuto.getVinNo())) {
					if(!CheckoutUtils.validateVinNo(etAutoVin.getText().toString())) {
						 Toast.makeText(getApplicationContext(), "车辆识别码不正确", Toast.LENGTH_SHORT).show();
						 return;
					}
					userAuto.setVinNo(etAutoVin.getText().toString());
					
				}
				if(rlayoutModel.getVisibility() == View.VISIBLE) {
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
				if(rlayoutData.getVisibility() == View.VISIBLE) {

					Date d1 = null;
					try {
						// An empty field also fails to parse and leaves d1 null, but the empty
						// check below runs first and gives its own message.
						d1 = format.parse(etData.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date d2 = null;
					try {
						// Formatting and reparsing today drops the time, so d2 is today's
						// midnight. A date equal to today parses to the same instant and passes,
						// while tomorrow is later and is rejected.
						d2 = format.parse(format.format(Calendar.getInstance().getTime()));
					} catch (ParseException e) {
						e.printStackTrace();
					}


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

				// An area already on a loaded record is kept; only a missing one is built from the
				// open area.
				if(userAuto.getArea() == null) {
					userAuto.setArea(new Area(openArea.getId(), openArea.getName(), openArea.getShortCode()));
				}
				userAuto.setLicensePlateNo(plateNumber);
				userAuto.setOwner(userName);
				addAuto();
			}
		}
	}
	
	/**
	 * Copies each non-empty value of userAuto into its field. setText fires the text watchers, so
	 * the save button tint updates too. An exception is caught and printed, leaving the later
	 * fields unfilled.
	 */
	private void setAutoInfoView () {
		try {
			if(userAuto.getIdentity() != null && !userAuto.getIdentity().equals("")) {
				etIdentify.setText(userAuto.getIdentity());
			}
			
			if(userAuto.getEngineNo() != null && !userAuto.getEngineNo().equals("")) {
				etEngineNo.setText(userAuto.getEngineNo());
			}
			if(userAuto.getVinNo() != null && !userAuto.getVinNo().equals("")) {
				etAutoVin.setText(userAuto.getVinNo());
			}
			if(userAuto.getEnrollDate() != null && !userAuto.getEnrollDate().equals("")) {
				etData.setText(userAuto.getEnrollDate());
			}

			if (userAuto.getAutoType() != null && userAuto.getAutoType().getCode() != null && !userAuto.getAutoType().getCode().equals("")) {
				etAutoModel.setText(userAuto.getAutoType().getCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by the identity, engine, VIN and model fields.
	 */
	TextWatcher  textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkContinueBtn();
		}
	};
	
	/**
	 * Only changes the save button's background, never its enabled state. With engine number and
	 * VIN both filled, the button turns green when each shown row among model and date is filled
	 * or that row is GONE. It turns grey when the model row is visible but empty and the date row
	 * is filled or GONE. In other mixes, such as a visible empty date row, the background is left
	 * as it was. An empty engine number or VIN turns it grey.
	 */
	private void checkContinueBtn() {
		if (!etEngineNo.getText().toString().equals("") && !etAutoVin.getText().toString().equals("")) {
			if ((rlayoutModel.getVisibility() == View.VISIBLE && !etAutoModel.getText().toString().equals("")) ) { //都为真
				if(rlayoutData.getVisibility() == View.VISIBLE && !etData.getText().toString().equals("")) {
					btnSave.setBackgroundResource(R.drawable.btn_green_shape);
				} else if(rlayoutData.getVisibility() == View.GONE) {
					btnSave.setBackgroundResource(R.drawable.btn_green_shape);
				}
			} else if(rlayoutModel.getVisibility() == View.GONE) {
				if(rlayoutData.getVisibility() == View.VISIBLE && !etData.getText().toString().equals("")) {
					btnSave.setBackgroundResource(R.drawable.btn_green_shape);
				} else if(rlayoutData.getVisibility() == View.GONE) {
					btnSave.setBackgroundResource(R.drawable.btn_green_shape);
				}
			} else if(rlayoutModel.getVisibility() == View.VISIBLE) {
				if(etAutoModel.getText().toString().equals("")) {
					if(rlayoutData.getVisibility() == View.VISIBLE && !etData.getText().toString().equals("")) {
						btnSave.setBackgroundResource(R.drawable.btn_grey_shape);
					} else if(rlayoutData.getVisibility() == View.GONE) {
						btnSave.setBackgroundResource(R.drawable.btn_grey_shape);
					}
				}
			} 
		} else {
			btnSave.setBackgroundResource(R.drawable.btn_grey_shape);
		}
	}

	// 车辆信息查询
	private void getUserAutos(String licensePlateNo) {
		// Looks up the current user's vehicle with this plate. A 200 response with a parsable
		// record fills the form, while a null parse falls back to getAutosLicense. Other codes,
		// errors and exceptions only dismiss the loader.
		processLoading.show();
		Builder builder = Uri.parse(Constants.RootApiUrl + "users/current/autos").buildUpon();
		// 车牌号
		builder.appendQueryParameter("licensePlateNo", licensePlateNo);
		
		JsonObjectRequest autoInfoRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if(jsonObject.getInt("code") == 200) {
						userAuto = JsonParser.parserAuto(jsonObject.getString("data"));
						if(userAuto == null) {
							getAutosLicense(plateNumber, userName);
						} else {
							setAutoInfoView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				processLoading.dismiss();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				processLoading.dismiss();

			}
	    }) {
        	@Override
		    public Map<String,String> getHeaders() throws AuthFailureError {
	    		// When Constants.Agent is set, the request carries only this User-Agent header
	    		// instead of Volley's defaults; otherwise the default headers are used unchanged.
	    		Map<String,String> headers = null;
				if(!Constants.Agent.equals("")) {
					headers = new HashMap<String,String>();
					headers.put("User-Agent", Constants.Agent);
				} else {
					headers = super.getHeaders();
				}
				return headers;
            }
        };
	
		// The shared tag lets onDestroy cancel this and the other pending requests, so no callback
		// touches the form after the activity is gone.
		autoInfoRequest.setTag("addautoinfo");
		AppRequestQueue.getInstance().getRequestQueue().add(autoInfoRequest);
	}

	// 通过车牌号查询车辆信息
	private void getAutosLicense(String licensePlateNo, String owner) {
		// Queries by plate and owner name. Unlike getUserAutos, data must be a JSON object, and
		// whatever it parses to is shown with no further fallback.
		processLoading.show();
		Builder builder = Uri.parse(Constants.RootApiUrl + "autos/license").buildUpon();
		// 车牌号
		builder.appendQueryParameter("licensePlateNo", licensePlateNo);
		builder.appendQueryParameter("owner", owner);
		JsonObjectRequest activityRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if(jsonObject.getInt("code") == 200) {
						userAuto = JsonParser.parserAuto(jsonObject.getJSONObject("data").toString());
						setAutoInfoView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processLoading.dismiss();

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				processLoading.dismiss();
			}
	    }) {
         	@Override
		    public Map<String,String> getHeaders() throws AuthFailureError {
	    		Map<String,String> headers = null;
				// Same header rule as in getUserAutos.
				if(!Constants.Agent.equals("")) {
					headers = new HashMap<String,String>();
					headers.put("User-Agent", Constants.Agent);
				} else {
					headers = super.getHeaders();
				}
				return headers;
            }
        };
		activityRequest.setTag("addautoinfo");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	/**
	 * Sends userAuto, serialized by Gson, as the JSON body; the id is set to autoId for an update
	 * and cleared to null for a new vehicle.
	 */
	private void addAuto() {
		Builder builder = Uri.parse(Constants.RootApiUrl + "autos").buildUpon();
		int method = Method.POST;
		JSONObject jsonObject = null;
		try {
			if (0 != autoId) {
				userAuto.setId(autoId);
				method = Method.PUT;
			}else {
				userAuto.setId(null);
			}
			// If the Gson output cannot be read as JSON, the error is printed and the request is
			// sent with a null body.
			jsonObject = new JSONObject(new Gson().toJson(userAuto));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonObjectRequest activityRequest = new JsonObjectRequest(method, builder.toString(), jsonObject, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// On success, the buy flow returns to its caller. Otherwise MyAutoActivity is
					// started with CLEAR_TOP, so if it is already in the task, the activities
					// above it, this one included, are closed.
					if (jsonObject.getInt("code") == 200) {
						if (isFromBuy){
							Constants.isFromBuy = true;
							finish();
						}else{
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),MyAutoActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else {
						// A non-200 code shows the server's message, while a network error is
						// ignored and the user can press save again.
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> headers = null;
				if(!Constants.Agent.equals("")) {
					headers = new HashMap<String,String>();
					headers.put("User-Agent", Constants.Agent);
				} else {
					headers = super.getHeaders();
				}
				return headers;
			}
		};
		activityRequest.setTag("addautoinfo");
		AppRequestQueue.getInstance().getRequestQueue().add(activityRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppRequestQueue.getInstance().getRequestQueue().cancelAll("addautoinfo");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired under the same name around the time the screen is shown,
		// and each pause also records one event.
		MobclickAgent.onPageStart("addautoinfo");
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("addautoinfo");
		MobclickAgent.onPause(this);
		MobclickAgent.onEvent(getApplicationContext(), "addautoinfo");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, the keyboard is hidden when the focused view is a text field and the
		// touch lands outside it. The event is then dispatched normally, so the touched view still
		// receives it.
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
	 * Tests the touch against the focused field's rectangle in window coordinates with strict
	 * bounds, so an edge counts as outside: a field at left 20 and width 300 has right 320, and a
	 * touch at x 320 returns true. A null or non-EditText view returns false, leaving the keyboard
	 * alone.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
