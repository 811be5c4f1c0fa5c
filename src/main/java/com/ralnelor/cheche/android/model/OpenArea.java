/*
 * Represents one open city. The no-argument constructor and setters allow the fields to be filled
 * one by one. The three-argument constructor sets only id, name and shortCode, which leaves
 * pinyin, simplePinyin and supplementInfo null and popularArea false.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 开通的城市（可报价地区）。popularArea 标记热门城市；
 * supplementInfo 为该地区要求补充的车辆信息，可为 null。
 */
public class OpenArea implements Serializable {
    private int id;
    private String name;
    private String shortCode;//车牌简称，如“京”
    private String pinyin;
    private String simplePinyin;
    /**
     * There is no setter for this flag. Objects built with either constructor keep it false unless
     * deserialization fills it.
     */
    private boolean popularArea;//热门城市
    /**
     * getSupplementInfo returns the stored list itself, not a copy, so callers share it with this
     * object.
     */
    private List<SupplementInfo> supplementInfo;

    public OpenArea() {
    }

    public OpenArea(int id, String name, String shortCode) {
        this.id = id;
        this.name = name;
        this.shortCode = shortCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSimplePinyin() {
        return simplePinyin;
    }

    public void setSimplePinyin(String simplePinyin) {
        this.simplePinyin = simplePinyin;
    }

    public boolean isPopularArea() {
        return popularArea;
    }

    public List<SupplementInfo> getSupplementInfo() {
        return supplementInfo;
    }

    public void setSupplementInfo(List<SupplementInfo> supplementInfo) {
        this.supplementInfo = supplementInfo;
    }
}
