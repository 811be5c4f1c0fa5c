/*
 * Coupon type with a display name, a numeric category and that category's display name. All are
 * read-only, and category reads 0 when unset.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 优惠券类型。
 */
public class CouponType implements Serializable {
    private String name;
    private int category;//类别
    private String categoryName;

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
