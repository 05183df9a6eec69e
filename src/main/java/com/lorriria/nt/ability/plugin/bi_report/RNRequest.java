/*
 * Lazily created, process-wide wrapper around a LiteOrm database file named RNBIData.db; the
 * bi_report adapter keeps its type 2 queue there as RNRequestBean rows. It mirrors the game-report
 * store method for method but opens its own file, so the two queues never share tables. If opening
 * fails, the ORM field stays null and each call does nothing or returns null.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import android.content.Context;
import android.util.Log;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class RNRequest {
    private LiteOrm liteOrm;
    public static volatile RNRequest mInstance;

    /**
     * The context is taken only on the first call; contexts passed to later calls are ignored.
     */
    public static RNRequest getInstance(Context context) {//1、静态工厂方法
        if (mInstance == null) {
            synchronized (RNRequest.class) {
                if (mInstance == null) {
                    mInstance = new RNRequest(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public RNRequest(Context context) {
        try {
            liteOrm = LiteOrm.newSingleInstance(context, "RNBIData.db");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Catches Exception and Error alike, prints and logs them, and returns normally.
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

    /**
     * Not wrapped in a try, so ORM failures surface to the caller.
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
     * Matches one column by equality with bound arguments; for example, field "_step" with
     * {"done"} returns rows whose _step is done.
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
     * Replace conflict rule: a row clashing on a unique key overwrites the existing one instead of
     * failing.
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
