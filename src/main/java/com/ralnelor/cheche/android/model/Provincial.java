/*
 * A read-only id and name pair. Unlike most models here it is not Serializable, so it cannot be
 * passed as a Serializable extra.
 */
package com.ralnelor.cheche.android.model;

/**
 * 省份，地区库中的一行，id 为服务器的地区 id。
 */
public class Provincial {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
