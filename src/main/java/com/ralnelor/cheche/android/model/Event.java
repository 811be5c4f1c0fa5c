package com.ralnelor.cheche.android.model;

/**
 * 首页活动。只有未使用的 JsonParser.parserEvents 用到，没有读取的字段。
 */
public class Event {
}
