/*
 * Integer codes for five local notification actions (update, create, add, clear, delete), kept as
 * distinct package-private constants 1 through 5.
 */
package com.ralnelor.cheche.android.umeng;

class Constants {
	public static final int UPDATE_LOCAL_NOTIFICATION = 1; // 测试本地高级通知之更新通知
	public static final int CREATE_LOCAL_NOTIFICATION = 2; // 测试本地高级通知之显示最新的消息
	public static final int ADD_LOCAL_NOTIFICATION = 3; // 测试本地高级通知之添加一条消息
	public static final int CLEAR_LOCAL_NOTIFICATION = 4; // 测试本地高级通知之清空所有消息
	public static final int DELETE_LOCAL_NOTIFICATION = 5; // 测试本地高级通知之删除一条消息
}
