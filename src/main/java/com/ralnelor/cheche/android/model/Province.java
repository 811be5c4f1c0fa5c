package com.ralnelor.cheche.android.model;

/**
 * 省份。只有未使用的 JsonParser.parserProvince 用到，没有读取的字段。
 */
public class Province {
}
