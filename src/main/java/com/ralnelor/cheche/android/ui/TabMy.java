/*
 * Builds the "My" tab: a header showing login state, rows that open account screens, sharing to
 * WeChat and Weibo, a service-call dialog and logout. Most account rows check Constants.UserPhone
 * and open LoginActivity when it is empty. The header is redrawn by setUserInfoView, which runs
 * only once views are bound (isViewblinding) and the tab is visible (isViewVisible), since the
 * pager's visibility hint can arrive before onActivityCreated. Logout sends a request and, on any
 * successful reply, wipes the stored session, the car cache and the order tab, then redraws the
 * header.
 */
package com.ralnelor.cheche.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.util.ShareUtils;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.ralnelor.cheche.android.view.LogoutDialog;
import com.ralnelor.cheche.android.view.ShareDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TabMy extends Fragment implements IWeiboHandler.Response {

    private View rootView;
    private ImageView imgMyIcon;
    private Button btnLogout;
    private TextView tvUser, tvAuto, tvAddress, tvCoupon;
    private LinearLayout
            llayoutAuto, llayoutCoupon,llayoutaddress,llayoutfeekback,llayoutabout,llayouttelephone,llayoutShare, llayoutquestion, llayoutreinsurance, llayout_event_myorder, llayoutPolicy;
    /**
     * Set from the pager's visibility hint; setUserInfoView and onResume read it.
     */
    private boolean isViewVisible;
    /**
     * True once findViews has run, so setUserInfoView does not touch null widgets.
     */
    private boolean isViewblinding;
    /**
     * Guards one-time setup because the cached root view survives view re-creation.
     */
    private boolean isFirst = true;
    /**
     * Taken from the app-wide singleton when the fragment is constructed; logout requests go here
     * and onDestroy cancels them.
     */
    private RequestQueue mQueue = AppRequestQueue.getInstance().getRequestQueue();
    private IWXAPI wxapi;
    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Share APIs are registered and listeners attached only on the first activity creation;
        // later passes reuse the same widgets.
        if (isFirst) {
            //分享微信
            wxapi = WXAPIFactory.createWXAPI(getContext(), null);
            // Registers this app with the WeChat API under the given id so the share helpers can
            // send messages.
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            //分享新浪
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();

            findViews();
            isViewblinding = true;
            setListener();
            isFirst = false;
        }
    }

    private void findViews() {
        imgMyIcon = (ImageView) getView().findViewById(R.id.img_my_icon);
        tvUser = (TextView) getView().findViewById(R.id.tv_my_login);
        llayoutAuto = (LinearLayout) getView().findViewById(R.id.llayout_my_car);
        llayoutCoupon = (LinearLayout) getView().findViewById(R.id.llayout_my_coupons);
        llayoutaddress = (LinearLayout) getView().findViewById(R.id.llayout_my_address);
        llayoutfeekback = (LinearLayout) getView().findViewById(R.id.llayout_my_feedback);
        llayoutquestion = (LinearLayout) getView().findViewById(R.id.llayout_my_question);
        llayoutabout = (LinearLayout) getView().findViewById(R.id.llayout_my_about);
        llayouttelephone = (LinearLayout) getView().findViewById(R.id.llayout_my_headset);
        llayoutShare = (LinearLayout) getView().findViewById(R.id.llayout_my_share);
        llayoutreinsurance = (LinearLayout) getView().findViewById(R.id.llayout_my_reinsurance);
        llayout_event_myorder = (LinearLayout) getView().findViewById(R.id.llayout_event_myorder);
        llayoutPolicy = (LinearLayout) getView().findViewById(R.id.llayout_my_policy);

        tvAuto = (TextView) getView().findViewById(R.id.tv_my_car);
        tvAddress = (TextView) getView().findViewById(R.id.tv_my_address);
        tvCoupon = (TextView) getView().findViewById(R.id.tv_my_coupons);

        tvAuto.setTypeface(Constants.iconfont);
        tvAddress.setTypeface(Constants.iconfont);
        tvCoupon.setTypeface(Constants.iconfont);

        btnLogout = (Button) getView().findViewById(R.id.btn_my_logout);
    }

    private void setListener() {
        // The car, coupon, address, policy and order rows all send a logged-out user to
        // LoginActivity instead of their screen.
        llayoutAuto.setOnClickListener(new View.OnClickListener() {//点击进入爱车信息管理
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), MyAutoActivity.class);
                // The branch sets the final target class, replacing the one set just above.
                if (Constants.UserPhone.equals("")) {
                    in.setClass(getContext(), LoginActivity.class);
                } else {
                    in.setClass(getContext(), MyAutoActivity.class);
                }
                startActivity(in);
                // Clears the shared Constants.marketing value after the car screen is launched.
                Constants.marketing = null;
            }
        });

        llayoutCoupon.setOnClickListener(new View.OnClickListener() {//点击进入我的电子券管理页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), MyCouponActivity.class);
                if (Constants.UserPhone.equals("")) {
                    in.setClass(getContext(), LoginActivity.class);
                } else {
                    in.setClass(getContext(), MyCouponActivity.class);
                }
                startActivity(in);
            }
        });

        llayoutaddress.setOnClickListener(new View.OnClickListener() {//点击进入我的地址管理页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), MyAddressActivity.class);
                if (Constants.UserPhone.equals("")) {
                    in.setClass(getContext(), LoginActivity.class);
                } else {
                    in.setClass(getContext(), MyAddressActivity.class);
                }
                startActivity(in);
            }
        });

        llayoutPolicy.setOnClickListener(new View.OnClickListener() {//点击进入电子保单页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                if (Constants.UserPhone.equals("")) {
                    in.setClass(getContext(), LoginActivity.class);
                } else {
                    in.setClass(getContext(), PolicyListActivity.class);
                }
                startActivity(in);
            }
        });

        // Each share dialog button picks a channel: left sends to a WeChat friend, middle to the
        // WeChat timeline, right to Sina Weibo through the activity.
        llayoutShare.setOnClickListener(new View.OnClickListener() {//分享
            @Override
            public void onClick(View v) {
                ShareDialog dialog = new ShareDialog(getContext());
                dialog.show();
                dialog.setOnDialogClickLeft(new ShareDialog.OnDialogClickLeft() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareTextToWxFriends(wxapi);

                    }
                });
                dialog.setOnDialogClickMiddle(new ShareDialog.OnDialogClickMiddle() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareTextToWxTimeLine(wxapi);

                    }
                });
                dialog.setOnDialogClickRight(new ShareDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.shareTextToSina(getActivity(), mWeiboShareAPI);

                    }
                });
            }
        });

        // Feedback, renewal, about and question rows open without a login check.
        llayoutfeekback.setOnClickListener(new View.OnClickListener() {//点击进入反馈页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), FeedbackActivity.class);
                startActivity(in);

            }
        });

        llayoutreinsurance.setOnClickListener(new View.OnClickListener() {//点击进入车险续保页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), ReinsuranceActivity.class);
                startActivity(in);
            }
        });

        llayoutabout.setOnClickListener(new View.OnClickListener() {//点击进入关于页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), AboutActivity.class);
                startActivity(in);
            }
        });

        llayoutquestion.setOnClickListener(new View.OnClickListener() {//点击进入问题页面
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getContext(), QuestionActivity.class);
                startActivity(in);
            }
        });
        llayouttelephone.setOnClickListener(new View.OnClickListener() {//点击拨打电话
            @Override
            public void onClick(View v) {
                CallServiceDialog dialog = new CallServiceDialog(getContext());
                dialog.show();
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // ACTION_DIAL only opens the dialer with the service number filled in; the
                        // user still places the call.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + Constants.ServicePhoneNum));
                        startActivity(intent);
                    }
                });
            }
        });

        tvUser.setOnClickListener(new View.OnClickListener() {//点击进入登录页面
            @Override
            public void onClick(View v) {
                // The name and icon act as a login shortcut only while logged out; when logged in,
                // tapping them does nothing.
                if (Constants.UserPhone.equals("")) {
                    Intent in = new Intent();
                    in.setClass(getContext(), LoginActivity.class);
                    startActivity(in);
                }
            }
        });
        imgMyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.UserPhone.equals("")) {
                    Intent in = new Intent();
                    in.setClass(getContext(), LoginActivity.class);
                    startActivity(in);
                }
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {//点击登出
            @Override
            public void onClick(View v) {
                // The logout dialog is offered only to a logged-in user, and the request is sent
                // only after the right-hand button confirms.
                if (!Constants.UserPhone.equals("")) {
                    LogoutDialog dialog = new LogoutDialog(getContext());
                    dialog.setOnDialogClickRight(new LogoutDialog.OnDialogClickRight() {
                        @Override
                        public void onClick(View v) {
                            doUserLogout();
                        }
                    });
                    dialog.show();
                }
            }
        });
        llayout_event_myorder.setOnClickListener(new View.OnClickListener() {
            //点击进入我的订单页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (Constants.UserPhone.equals("")) {
                    intent.setClass(getContext(), LoginActivity.class);
                } else {
                    intent.setClass(getContext(), MyAppointmentActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Sends GET RootApiUrl + "users/logout" with the current agent as User-Agent, read when the
     * request is sent and so before the agent is cleared.
     */
    private void doUserLogout() {// 注销

        Uri.Builder builder = Uri.parse(Constants.RootApiUrl + "users/logout").buildUpon();

        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // Any successful reply logs out locally without reading the body; a failed
                        // request leaves the phone, agent and stored preferences untouched.
                        Constants.UserPhone = "";
                        Constants.Agent = "";
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("userCheChe", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Empties the whole "userCheChe" preferences file, not just the login
                        // keys.
                        editor.clear().apply();
                        Toast.makeText(getContext(), "注销成功", Toast.LENGTH_SHORT).show();

                        // Runs before the car cache is cleared; it redraws the header only if the
                        // tab is bound and visible.
                        setUserInfoView();
                        //清除车牌号缓存
                        SharedPreferences sp = getContext().getSharedPreferences("cachAuto", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.clear().apply();
                        Constants.cacheAuto = null;
                        TabOrder.clear();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", Constants.Agent);
                return headers;
            }
        };

        objRequest.setTag("logout");
        mQueue.add(objRequest);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Redraws the header each time the pager reports this tab visible, so a login made
        // elsewhere shows up on return.
        if (getUserVisibleHint()) {
            isViewVisible = true;

            setUserInfoView();

        } else {
            isViewVisible = false;
        }
    }

    private void setUserInfoView() {


        // Either flag false means the widgets are missing or the tab is hidden; the header then
        // waits for the next visibility change or onResume.
        if (isViewblinding && isViewVisible) {
            if (Constants.UserPhone.equals("")) {
                imgMyIcon.setBackgroundResource(R.drawable.iconfont_yonghu);
                tvUser.setText("注册/登录");
                btnLogout.setVisibility(View.GONE);
            } else {
                imgMyIcon.setBackgroundResource(R.drawable.icon_user_login);
                // Masks the middle of the phone, keeping the first three and the characters at
                // indexes 7 to 10: "13812345678" becomes "138****5678"; a value shorter than 11
                // characters makes substring throw.
                tvUser.setText(Constants.UserPhone.substring(0, 3) + "****" + Constants.UserPhone.substring(7, 11));
                btnLogout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("TabMy");
        // Coming back from LoginActivity or logout resumes this fragment, so a visible tab
        // refreshes its header here.
        if (isViewVisible) {
            setUserInfoView();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabMy");
    }

    @Override
    public void onDestroyView() {
        // The cached root view is detached from its old parent so onCreateView can hand it to a
        // new container.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A logout still pending when the screen goes is dropped; its reply needs the context.
        mQueue.cancelAll("logout");
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Weibo share result codes: 0 is success, 1 is cancel, 2 is failure with the SDK's
        // message; any other code shows no toast.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getContext(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getContext(),
                        "分享失败" + "Error Message: " + baseResponse.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
