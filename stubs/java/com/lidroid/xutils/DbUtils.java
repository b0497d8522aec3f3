// Stand-in for xUtils 2's DbUtils: the app's SQLite cache, handed on to the served xUtils 3 DbManager
// (x.getDb(DaoConfig)); entities carry xUtils 3 @Table/@Column annotations.
package com.lidroid.xutils;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.xutils.DbManager;
import org.xutils.x;

import java.util.List;

public class DbUtils {
    private final DbManager db;

    private DbUtils(DbManager db) {
        this.db = db;
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Opens (or creates) the database dbName; when its stored version differs from dbVersion the listener runs first. */
    public static DbUtils create(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
        DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName(dbName).setDbVersion(dbVersion);
        if (listener != null) {
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    listener.onUpgrade(new DbUtils(db), oldVersion, newVersion);
                }
            });
        }
        return new DbUtils(x.getDb(config));
    }

    /** Every row of the entity's table, or null when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        try {
            return db.findAll(entityType);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        try {
            org.xutils.db.Selector<?> query = db.selector(selector.getEntityType());
            if (selector.getWhere() != null) {
                query.where(selector.getWhere());
            }
            return (List<T>) query.findAll();
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            db.saveOrUpdate(entities);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            db.save(entities);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            db.delete(entityType, whereBuilder.toX());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(entityType);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.dropTable(entityType);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            return db.getTable(entityType).tableIsExist();
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            db.execNonQuery(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }
}
