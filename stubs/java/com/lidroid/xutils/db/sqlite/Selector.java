// Stand-in for xUtils 2's Selector: names the entity class and the condition of a query that DbUtils.findAll runs.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private org.xutils.db.sqlite.WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = org.xutils.db.sqlite.WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition, or null for every row. */
    public org.xutils.db.sqlite.WhereBuilder getWhere() {
        return where;
    }
}
