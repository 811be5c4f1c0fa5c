package com.ralnelor.cheche.android.model;

/**
 * 热门活动。只有未使用的 JsonParser.parserHotEvents 用到，没有读取的字段。
 */
public class HotEvent {
}
