/*
 * Lazily created, process-wide wrapper around a LiteOrm database file named ConfigBIData.db, which
 * the bi_report adapter uses to queue game reports as ConfigRequestBean rows. getInstance builds
 * one shared instance from the application context. If opening the database throws, the ORM stays
 * null and every method silently does nothing or returns null. Only insert and delete catch their
 * own failures; the others let ORM exceptions propagate.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import android.content.Context;
import android.util.Log;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class DataBaseRequest {
    private LiteOrm liteOrm;
    public static volatile DataBaseRequest mInstance;

    /**
     * The volatile field plus the second null check inside the lock ensure at most one instance is
     * built even when several threads race on the first call.
     */
    public static DataBaseRequest getInstance(Context context) {//1、静态工厂方法
        if (mInstance == null) {
            synchronized (DataBaseRequest.class) {
                if (mInstance == null) {
                    mInstance = new DataBaseRequest(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public DataBaseRequest(Context context) {
        try {
            liteOrm = LiteOrm.newSingleInstance(context, "ConfigBIData.db");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Errors are printed, logged under the class name, then swallowed; the adapter's save reports
     * success regardless.
     */
    public <T> void insert(T data) {
        try {
            if (liteOrm != null) {
                liteOrm.insert(data);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            Log.e("DataBaseRequest", String.valueOf(e.getMessage()));
        }

    }

    public <T> void insertAll(List<T> datas) {
        if (liteOrm != null) {
            liteOrm.insert(datas);
        }
    }

    public <T> List<T> getQueryAll(Class<T> cla) {
        if (liteOrm != null) {
            return liteOrm.query(cla);
        }
        return null;
    }

    /**
     * Builds field + "=?" with value bound in order; for example, field "package_name" with
     * {"a.b"} matches rows whose package_name is a.b.
     */
    public <T> List<T> getQueryByWhere(Class<T> cla, String field, String[] value) {
        if (liteOrm != null) {
            return liteOrm.<T>query(new QueryBuilder<T>(cla).where(field + "=?", value));
        }
        return null;
    }

    /**
     * limit(start, length) pages the matches; for example, start 0 and length 10 return at most
     * ten matching rows from offset 0.
     */
    public <T> List<T> getQueryByWhereLength(Class<T> cla, String field, String[] value, int start, int length) {
        if (liteOrm != null) {
            return liteOrm.<T>query(new QueryBuilder<T>(cla).where(field + "=?", value).limit(start, length));
        }
        return null;
    }

    /**
     * Used by the adapter's get to drop a report after handing it out; failures are printed and
     * swallowed, so the row may stay queued.
     */
    public <T> void delete(T data) {
        try {
            if (liteOrm != null) {
                liteOrm.delete(data);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }


    }

    public <T> void deleteWhere(Class<T> cla, String field, String[] value) {
        if (liteOrm != null) {
            liteOrm.delete(cla, WhereBuilder.create().where(field + "=?", value));
        }
    }

    public <T> void deleteAll(Class<T> cla) {
        if (liteOrm != null) {
            liteOrm.deleteAll(cla);
        }
    }


    public <T> void update(T data) {
        if (liteOrm != null) {
            liteOrm.update(data, ConflictAlgorithm.Replace);
        }
    }

    public <T> void updateALL(List<T> datas) {
        if (liteOrm != null) {
            liteOrm.update(datas);
        }
    }
}
