/*
 * Shared constants: a mutable array of five float weights and three Baidu map coordinate-type
 * names.
 */
package com.ralnelor.cheche.android.baidu;

//工具类
class Utils {
	// 权重
	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };

	// 百度的经纬度坐标系
	public static final String CoorType_BD09LL = "bd09ll";
	public static final String CoorType_GCJ02 = "gcj02";
	public static final String CoorType_BD09MC = "bd09";
}
