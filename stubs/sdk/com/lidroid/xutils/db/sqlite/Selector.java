/*
 * Stand-in for xUtils (com.lidroid.xutils.db.sqlite.Selector): a SELECT over the table of one
 * entity class (table name = the class's simple name), with an optional WhereBuilder and ORDER BY.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Collections;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector orderBy(String columnName) {
        this.orderBy = columnName;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getSql() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(entityType.getSimpleName()).append('"');
        if (whereBuilder != null) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    /** WHERE 中各个 ? 的值，按顺序；没有 WHERE 时为空 */
    public List<Object> getArgs() {
        if (whereBuilder == null) {
            return Collections.emptyList();
        }
        return whereBuilder.getArgs();
    }
}
