/*
 * Wraps only a channel id, set once in the constructor. It is Serializable so it can travel inside
 * other serialized objects.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 订单渠道，id 为 6 时上门收款。
 */
public class Channel implements Serializable {
    private long id;

    public Channel(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
