/*
 * Glass coverage option with an id, a name and a description, all set in the constructor.
 * description appears only in toString and has no getter. Serializable lets it pass between
 * screens.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 玻璃险类型：1 国产，2 进口。
 */
public class GlassType implements Serializable {
    private int id;
    private String name;
    private String description;

    public GlassType(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public String toString() {
        return "GlassType{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", description='" + description + '\'' +
            '}';
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
