// Stand-in for litesuits ORM (com.litesuits.orm), not served by the registry: a query on one stored
// class with an optional WHERE clause (values bound) and LIMIT.
package com.litesuits.orm.db.assit;

/**
 * Holds one WHERE clause with its values turned to strings, nulls kept; limit(start, length) gives
 * the text "start,length" passed to SQLite.
 */
public class QueryBuilder<T> {
    final Class<T> cla;
    final WhereBuilder whereBuilder = new WhereBuilder();
    String limit;

    public QueryBuilder(Class<T> cla) {
        this.cla = cla;
    }

    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        whereBuilder.where(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        this.limit = start + "," + length;
        return this;
    }

    public Class<T> getQueryClass() {
        return cla;
    }

    public String getWhere() {
        return whereBuilder.where;
    }

    public String[] getWhereArgs() {
        return whereBuilder.args();
    }

    public String getLimit() {
        return limit;
    }

    public static String getWhere(WhereBuilder builder) {
        return builder.where;
    }

    public static String[] getWhereArgs(WhereBuilder builder) {
        return builder.args();
    }

    static String[] toStrings(Object[] values) {
        if (values == null) {
            return null;
        }
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        return out;
    }
}
