package com.ralnelor.cheche.android.model;

/**
 * 地区。只有未使用的 JsonParser.parserAreas 用到，没有读取的字段。
 */
public class Areas {
}
