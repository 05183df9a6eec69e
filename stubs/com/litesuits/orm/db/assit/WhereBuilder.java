// Stand-in for litesuits ORM (com.litesuits.orm), not served by the registry: a WHERE clause with
// its bound values.
package com.litesuits.orm.db.assit;

public class WhereBuilder {
    String where;
    Object[] whereArgs;

    public static WhereBuilder create() {
        return new WhereBuilder();
    }

    public WhereBuilder where(String where, Object[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    String[] args() {
        return QueryBuilder.toStrings(whereArgs);
    }
}
