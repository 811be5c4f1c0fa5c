/*
 * One city row holding an int id and a name, both read-only. toString shows both, and an unset id
 * reads 0.
 */
package com.ralnelor.cheche.android.model;

/**
 * 城市，地区库中的一行。
 * id 为服务器的地区 id（在所属省份 id 之后 10000 以内）。
 */
public class City {
    private int id;
    private String name;

    @Override
    public String toString() {
        return "City{" +
            "id=" + id +
            ", name='" + name + '\'' +
            '}';
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
