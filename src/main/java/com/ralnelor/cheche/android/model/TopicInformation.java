/*
 * Holds the content lists for a topic page, one list of TopicInfoDetail per category: home top
 * images, company introduction, company activities, FAQ and promotions. It is a plain serializable
 * holder with paired getters and setters, and any list stays null until its setter is called.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * Field names are upper case and the accessor names repeat them as they stand.
 */
public class TopicInformation implements Serializable{

    /**
     * 首页图片
     */
    private List<TopicInfoDetail> HOMETOPIMAGE;

    /**
     * 公司介绍
     */
    private List<TopicInfoDetail> CO;

    /**
     * 公司活动
     */
    private List<TopicInfoDetail> COMPANY;

    /**
     * 常见问题
     */
    private List<TopicInfoDetail> FAQ;

    /**
     * 推荐广告
     */
    private List<TopicInfoDetail> PROMOTION;

    @Override
    public String toString() {
        return "TopicInformation{" +
            "CO=" + CO +
            ", COMPANY=" + COMPANY +
            ", FAQ=" + FAQ +
            ", PROMOTION=" + PROMOTION +
            '}';
    }

    public List<TopicInfoDetail> getHOMETOPIMAGE() {
        return HOMETOPIMAGE;
    }

    public void setHOMETOPIMAGE(List<TopicInfoDetail> HOMETOPIMAGE) {
        this.HOMETOPIMAGE = HOMETOPIMAGE;
    }

    public List<TopicInfoDetail> getCO() {
        return CO;
    }

    public void setCO(List<TopicInfoDetail> CO) {
        this.CO = CO;
    }

    public List<TopicInfoDetail> getCOMPANY() {
        return COMPANY;
    }

    public void setCOMPANY(List<TopicInfoDetail> COMPANY) {
        this.COMPANY = COMPANY;
    }

    public List<TopicInfoDetail> getFAQ() {
        return FAQ;
    }

    public void setFAQ(List<TopicInfoDetail> FAQ) {
        this.FAQ = FAQ;
    }

    public List<TopicInfoDetail> getPROMOTION() {
        return PROMOTION;
    }

    public void setPROMOTION(List<TopicInfoDetail> PROMOTION) {
        this.PROMOTION = PROMOTION;
    }
}
