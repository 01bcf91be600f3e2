/*
 * Opens a named xUtils database and lets the caller's listener create or extend its tables before
 * the SQLite version is stamped. createTable can be called from that listener for each bean class.
 * It creates a missing table, then compares the table's live column names with the bean's mapped
 * fields and adds each missing column with its mapped type.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.db;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * 打开数据库并建表/升级：没有的表新建，旧表缺少的列补上，不删表也不删数据
 * （scorm_sync 里有未同步的学习记录，download_course 记着已下载的文件）。
 */
public class XutilsDbUpdateHelper {

    public interface XutilsCreateTabListener {
        void createTab(DbUtils db) throws Exception;
    }

    /**
     * 打开应用数据库目录下的 dbName，每次打开都执行 listener 建表/补列，再记下版本号
     */
    public static DbUtils build(Context context, String dbName, int version,
            XutilsCreateTabListener listener) throws Exception {
        DbUtils db = DbUtils.create(context, dbName);
        listener.createTab(db);
        // The version is written only after the listener returns, so an exception in createTab
        // leaves it unchanged.
        db.getDatabase().setVersion(version);
        return db;
    }

    /**
     * 表不存在就建表；已存在就加上 bean 里有而表里没有的列
     */
    public static void createTable(DbUtils db, Class<?> cls) throws DbException {
        db.createTableIfNotExist(cls);
        String table = DbUtils.getTableName(cls);
        // LIMIT 0 returns no rows but the cursor still reports the column names, so the existing
        // columns are read without scanning any data.
        Cursor cursor = db.execQuery("SELECT * FROM " + table + " LIMIT 0");
        List<String> have = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        for (Field f : DbUtils.getColumns(cls).values()) {
            if (!have.contains(f.getName()))
                db.execNonQuery("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " "
                        + DbUtils.getColumnType(f));
        }
    }
}
