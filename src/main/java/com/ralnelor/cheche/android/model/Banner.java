/*
 * Holds four read-only strings. title goes with either action, and nothing here checks that action
 * is one of the two values.
 */
package com.ralnelor.cheche.android.model;

/**
 * 基本信息页横幅。action 为 "POP" 时弹出 popImg，为 "LINK" 时打开 linkUrl。
 */
public class Banner {
    private String action;
    private String popImg;
    private String title;
    private String linkUrl;

    public String getAction() {
        return action;
    }

    public String getPopImg() {
        return popImg;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
