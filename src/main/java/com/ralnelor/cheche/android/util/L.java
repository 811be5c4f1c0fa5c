/*
 * Routes log output through android.util.Log behind the isDebug switch, with one set of methods
 * using the fixed tag and another taking the caller's tag. doChangeIp works with the private
 * "serverid" preferences file: one branch reads the saved server choice back into a number, the
 * other reads the app's version name for a dialog title and, behind a server-address check, offers
 * a single-choice dialog whose pick stores the choice and wipes the saved login. The class is
 * static-only.
 */
package com.ralnelor.cheche.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.cheche.android.CheCheApplication;

/**
 * log 统一管理类
 */
public class L {

    /**
     * Throwing here also blocks instantiation through reflection, which a private constructor
     * alone would not stop.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    /**
     * Every log method and doChangeIp read this flag at call time. Setting it to false silences
     * all logging and skips the server switch entirely.
     */
    public static boolean isDebug = true;// 是否需要打印log
    /**
     * Tag for the one-argument methods; filtering logcat on this string shows only their output.
     */
    private static final String TAG = "checheLog";

    // 下面四个是默认tag的函数
    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    // 下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }
    /**
     * isFromLogo picks the branch: true reads the saved server id, false reads the version and may
     * offer the switch dialog.
     */
    public static void doChangeIp(final Context mContext, boolean isFromLogo) {
        if (isDebug) {
            int serverid = -1;
            if (isFromLogo) {
                // The same file and key are written in the dialog below.
                SharedPreferences mServerId = mContext.getSharedPreferences("serverid",
                        Context.MODE_PRIVATE);
                // A missing key yields the empty default, which, like any value other than "0",
                // "1" or "2", falls through to serverid -1.
                String id = mServerId.getString("serverid", "");
                switch (id) {
                    case "0":
                        serverid = 0;
                        break;
                    case "1":
                        serverid = 1;
                        break;
                    case "2":
                        serverid = 2;
                        break;

                    default:
                        serverid = -1;
                }
                switch (serverid) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;

                    default:
                }
            } else {
                try {
                    // If the package name is not found, NameNotFoundException is caught below and
                    // only printed, so no dialog is built.
                    PackageInfo packageInfo = CheCheApplication.getContext()
                            .getPackageManager()
                            .getPackageInfo(CheCheApplication.getContext().getPackageName(), 0);
                    String mVersionName = packageInfo.versionName;
                    String mTitle = "当前App为" + mVersionName + "测试版---";
                    if (!"http://www.cheche.example:80/v1.3/".startsWith("http://www.cheche.example")) {
                        if ("http://www.cheche.example:80/v1.3/".startsWith("http://203.0.113.10:80")) {
                            mTitle = mTitle + "当前连接为：二云   ";
                        } else if ("http://www.cheche.example:80/v1.3/".startsWith("http://203.0.113.11")) {
                            mTitle = mTitle + "当前连接为：三云   ";
                        } else if ("http://www.cheche.example:80/v1.3/".startsWith("http://203.0.113.12")) {
                            mTitle = mTitle + "当前连接为：四云   ";
                        }
                        mTitle = mTitle + "点击选择后会清空用户登录信息，以确保重启后用户数据正确性，选择完毕，请重启App";
                        TextView mTextTitle = new TextView(mContext);
                        mTextTitle.setText(mTitle);
                        final String items[] = {"二云", "三云", "四云"};
                        // Passing -1 as the checked item leaves nothing selected when the dialog
                        // opens; the cancel button closes it without writing anything.
                        new AlertDialog.Builder(mContext).setCustomTitle(mTextTitle).setSingleChoiceItems(items, -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences mServerId = mContext.getSharedPreferences("serverid",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mServerId.edit();
                                        // which is the 0-based index into items, so the first
                                        // entry is stored as "0", the same string form the
                                        // isFromLogo branch parses back.
                                        editor.putString("serverid", String.valueOf(which));
                                        // apply writes to disk asynchronously, but the in-memory
                                        // preferences change at once, so a later read in this
                                        // process sees the new id.
                                        editor.apply();
                                        // 清空登录用户数据
                                        Constants.UserPhone = "";
                                        Constants.Agent = "";
                                        // Clearing the whole userCheChe file rather than single
                                        // keys removes every saved login value, so the app starts
                                        // logged out after the restart the toast asks for.
                                        SharedPreferences mUserTokens = mContext.getSharedPreferences("userCheChe", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor token = mUserTokens.edit();
                                        token.clear().apply();
                                        Toast.makeText(mContext, "切换成功，请重启app，需要重新登录", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
