/*
 * An empty outer class whose only member is the empty nested DataBean.
 */
package com.ralnelor.cheche.android.model;

/**
 * 更新信息。JsonParser.parserUpdate 直接解析其中的 DataBean，没有读取的字段。
 */
public class UpdateInfo {

    public static class DataBean {
    }
}
