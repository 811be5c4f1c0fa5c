/*
 * A read-only display item made of three strings. With getters only, any value absent from the
 * data stays null.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 首页资源的一项：图片、标题和内容。
 */
public class TopicInfoDetail implements Serializable {
    private String iconUrl;
    private String title;
    private String content;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
