// Stand-in for xUtils 2's WhereBuilder: a condition such as ("fromIndex", "=", id), kept as an xUtils 3 WhereBuilder.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final org.xutils.db.sqlite.WhereBuilder where;

    private WhereBuilder(org.xutils.db.sqlite.WhereBuilder where) {
        this.where = where;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(org.xutils.db.sqlite.WhereBuilder.b(columnName, op, value));
    }

    public org.xutils.db.sqlite.WhereBuilder toX() {
        return where;
    }
}
