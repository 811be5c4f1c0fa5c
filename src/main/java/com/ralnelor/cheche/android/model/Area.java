/*
 * Fixed after construction, since all three fields are set in the constructor and only getters
 * exist. It is Serializable so it can travel between screens, and toString lists all three fields.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 车辆所在地区。
 */
public class Area implements Serializable {
    private int id;
    private String name;
    private String shortCode;//车牌简称

    public Area(int id, String name, String shortCode) {
        this.id = id;
        this.name = name;
        this.shortCode = shortCode;
    }

    @Override
    public String toString() {
        return "Area{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", shortCode='" + shortCode + '\'' +
            '}';
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortCode() {
        return shortCode;
    }
}
