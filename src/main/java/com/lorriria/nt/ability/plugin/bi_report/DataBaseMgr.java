/*
 * Lazily created, process-wide access point to a LiteOrm database file named StorageBIData.db,
 * wrapping insert, query, delete and update for any annotated entity class. getInstance builds the
 * single instance from the application context, and the constructor opens the database. If opening
 * throws, the ORM stays null, so every method becomes a no-op or returns null. The where-based
 * methods build an equality condition on one column with bound arguments.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import android.content.Context;
import android.util.Log;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class DataBaseMgr {
    private LiteOrm liteOrm;
    public static volatile DataBaseMgr mDataBaseMgr;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and using the application context keeps the singleton from holding an activity.
     */
    public static DataBaseMgr getInstance(Context context) {//1、静态工厂方法
        if (mDataBaseMgr == null) {
            synchronized (DataBaseMgr.class) {
                if (mDataBaseMgr == null) {
                    mDataBaseMgr = new DataBaseMgr(context.getApplicationContext());
                }
            }
        }
        return mDataBaseMgr;
    }

    public DataBaseMgr(Context context) {
        try {
            liteOrm = LiteOrm.newSingleInstance(context, "StorageBIData.db");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Failures are caught and logged, so callers cannot tell a failed insert from a successful
     * one.
     */
    public <T> void insert(T data) {
        try {
            if (liteOrm != null) {
                liteOrm.insert(data);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            Log.e("DataBaseMgr", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Unlike insert, this does not catch, so ORM exceptions reach the caller.
     */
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
     * Builds the clause field + "=?" with value as the bound arguments; for example, field
     * "event_key" with {"login"} selects rows whose event_key equals login.
     */
    public <T> List<T> getQueryByWhere(Class<T> cla, String field, String[] value) {
        if (liteOrm != null) {
            return liteOrm.<T>query(new QueryBuilder<T>(cla).where(field + "=?", value));
        }
        return null;
    }

    public <T> List<T> getQueryByWhereLength(Class<T> cla, String field, String[] value, int start, int length) {
        if (liteOrm != null) {
            return liteOrm.<T>query(new QueryBuilder<T>(cla).where(field + "=?", value).limit(start, length));
        }
        return null;
    }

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


    /**
     * Uses the Replace conflict rule, while updateALL uses the ORM's default.
     */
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
