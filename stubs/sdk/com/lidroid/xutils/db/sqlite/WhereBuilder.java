/*
 * Stand-in for xUtils (com.lidroid.xutils.db.sqlite.WhereBuilder): a WHERE clause made of
 * "column op value" terms joined by AND. Values become SQL parameters, never SQL text.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    private void append(String conjunction, String columnName, String op, Object value) {
        if (conjunction != null) {
            sql.append(' ').append(conjunction).append(' ');
        }
        sql.append('"').append(columnName).append("\" ").append(op.trim()).append(" ?");
        args.add(value);
    }

    /** 形如 "id" > ? AND "id" < ? */
    public String getSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
