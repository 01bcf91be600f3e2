// Stands in for xUtils 2's com.lidroid.xutils.DbUtils: stores beans in an Android SQLite database.
// Table = the bean's simple class name unless @Table(name=...) gives one. Columns = the bean's
// fields, static and transient ones skipped: int/long/boolean INTEGER, float/double REAL, String
// TEXT (fields of other types are not stored). A field `id` is the primary key: written as given
// when non-zero, assigned by SQLite when 0 (and written back into the bean). Tables are created on
// first use. Every failure inside a call comes out as DbException.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private final SQLiteDatabase database;
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开（或新建）应用数据库目录下的 dbName */
	public static DbUtils create(Context context, String dbName) {
		// Each call opens a new instance, whereas xUtils keeps one DbUtils per database and hands
		// that back on later create calls.
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/** true: 每次写操作放在一个事务里 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public static String getTableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		return table != null ? table.name() : entityType.getSimpleName();
	}

	/** 列名 -> 字段（父类字段在前） */
	public static Map<String, Field> getColumns(Class<?> entityType) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		if (entityType.getSuperclass() != null)
			columns.putAll(getColumns(entityType.getSuperclass()));
		for (Field f : entityType.getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0
					&& getColumnType(f) != null) {
				f.setAccessible(true);
				columns.put(f.getName(), f);
			}
		}
		return columns;
	}

	/** 列的 SQLite 类型，不能存的字段为 null */
	public static String getColumnType(Field f) {
		Class<?> t = f.getType();
		if (t == int.class || t == long.class || t == boolean.class || t == Integer.class
				|| t == Long.class || t == Boolean.class)
			return "INTEGER";
		if (t == float.class || t == double.class || t == Float.class || t == Double.class)
			return "REAL";
		return t == String.class ? "TEXT" : null;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(entityType)).append(" (");
		String sep = "";
		for (Field f : getColumns(entityType).values()) {
			sql.append(sep).append(f.getName()).append(' ').append(getColumnType(f));
			if (f.getName().equals("id"))
				sql.append(" PRIMARY KEY");
			sep = ", ";
		}
		execNonQuery(sql.append(')').toString());
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** 调用者负责关闭游标 */
	public Cursor execQuery(String sql) throws DbException {
		try {
			return database.rawQuery(sql, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		// A missing table is created and an empty list is returned, whereas xUtils returns null
		// from findAll while the entity's table does not exist.
		createTableIfNotExist(selector.getEntityType());
		WhereBuilder where = selector.getWhere();
		String sql = "SELECT * FROM " + getTableName(selector.getEntityType())
				+ (where == null ? "" : " WHERE " + where) + selector.getTail();
		@SuppressWarnings("unchecked")
		Class<T> entityType = (Class<T>) selector.getEntityType();
		return query(entityType, sql, where == null ? new Object[0] : where.getArgs());
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> List<T> findAll(Class<T> entityType, WhereBuilder where) throws DbException {
		createTableIfNotExist(entityType);
		return query(entityType, "SELECT * FROM " + getTableName(entityType) + " WHERE " + where,
				where.getArgs());
	}

	/** 执行 sql，结果列按名字填进 entityType 的同名字段 */
	public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
		return query(entityType, sql, new Object[0]);
	}

	private <T> List<T> query(Class<T> entityType, String sql, Object[] args) throws DbException {
		String[] bind = new String[args.length];
		for (int i = 0; i < args.length; i++)
			bind[i] = String.valueOf(args[i]);
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, bind);
			Map<String, Field> columns = getColumns(entityType);
			while (cursor.moveToNext()) {
				T entity = entityType.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field f = columns.get(cursor.getColumnName(i));
					if (f != null && !cursor.isNull(i))
						f.set(entity, readColumn(cursor, i, f.getType()));
				}
				list.add(entity);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	private static Object readColumn(Cursor cursor, int i, Class<?> t) {
		if (t == int.class || t == Integer.class)
			return cursor.getInt(i);
		if (t == long.class || t == Long.class)
			return cursor.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return cursor.getInt(i) != 0;
		if (t == float.class || t == Float.class)
			return cursor.getFloat(i);
		if (t == double.class || t == Double.class)
			return cursor.getDouble(i);
		return cursor.getString(i);
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		createTableIfNotExist(entityType);
		beginTransaction();
		try {
			database.execSQL("DELETE FROM " + getTableName(entityType) + " WHERE " + where,
					where.getArgs());
			setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	public void save(Object entity) throws DbException {
		saveAll(Collections.singletonList(entity), false);
	}

	public void saveAll(List<?> entities) throws DbException {
		saveAll(entities, false);
	}

	/** id 为 0 时新增，否则按 id 替换 */
	public void saveOrUpdate(Object entity) throws DbException {
		saveAll(Collections.singletonList(entity), true);
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		saveAll(entities, true);
	}

	private void saveAll(List<?> entities, boolean replace) throws DbException {
		beginTransaction();
		try {
			for (Object entity : entities)
				insert(entity, replace);
			setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	private void insert(Object entity, boolean replace) throws DbException, IllegalAccessException {
		Class<?> entityType = entity.getClass();
		createTableIfNotExist(entityType);
		ContentValues values = new ContentValues();
		Field idField = null;
		for (Field f : getColumns(entityType).values()) {
			Object v = f.get(entity);
			String name = f.getName();
			if (name.equals("id")) {
				idField = f;
				if (v == null || (v instanceof Number && ((Number) v).longValue() == 0))
					continue; // 由 SQLite 分配
			}
			if (v == null)
				values.putNull(name);
			else if (v instanceof Boolean)
				values.put(name, (Boolean) v ? 1 : 0);
			else if (v instanceof Double || v instanceof Float)
				values.put(name, ((Number) v).doubleValue());
			else if (v instanceof Number)
				values.put(name, ((Number) v).longValue());
			else
				values.put(name, (String) v);
		}
		long rowId = database.insertWithOnConflict(getTableName(entityType), null, values,
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
		// Here every insert path writes the new row id back, plain save included; xUtils's save
		// leaves the bean's id as it was, and saveBindingId is the call that writes it.
		if (idField != null && !values.containsKey("id")) {
			if (idField.getType() == long.class || idField.getType() == Long.class)
				idField.set(entity, rowId);
			else if (idField.getType() != String.class)
				idField.set(entity, (int) rowId);
		}
	}

	private void beginTransaction() {
		if (allowTransaction)
			database.beginTransaction();
	}

	private void setTransactionSuccessful() {
		if (allowTransaction)
			database.setTransactionSuccessful();
	}

	private void endTransaction() {
		if (allowTransaction)
			database.endTransaction();
	}
}
