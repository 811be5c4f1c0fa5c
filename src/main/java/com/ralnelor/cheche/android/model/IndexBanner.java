package com.ralnelor.cheche.android.model;

/**
 * 首页横幅。只有未使用的 JsonParser.parserIndexBanner 用到，没有读取的字段。
 */
public class IndexBanner {
}
