/*
 * One district row holding an id and a name, both read-only. The numbering relation to its city's
 * id is not checked by this class, and toString shows both fields.
 */
package com.ralnelor.cheche.android.model;

/**
 * 区县，地区库中的一行。
 * id 为服务器的地区 id（在所属城市 id 之后 100 以内）。
 */
public class County {
    private int id;
    private String name;

    @Override
    public String toString() {
        return "County{" +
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
