// Stands in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: a SELECT * on one bean's table
// with conditions, one ORDER BY and a LIMIT. A second where() adds its condition with AND.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private int limit;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * xUtils 2 replaces any earlier condition here; this stub joins it with AND.
	 */
	public Selector where(String column, String op, Object value) {
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		where = where == null ? WhereBuilder.b(column, op, value) : where.and(column, op, value);
		return this;
	}

	public Selector or(String column, String op, Object value) {
		where = where == null ? WhereBuilder.b(column, op, value) : where.or(column, op, value);
		return this;
	}

	public Selector orderBy(String column) {
		return orderBy(column, false);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = column + (desc ? " DESC" : " ASC");
		return this;
	}

	/** n <= 0: 不限 */
	public Selector limit(int n) {
		limit = n;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	/** WHERE 之后的 ORDER BY / LIMIT 部分 */
	public String getTail() {
		return (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit > 0 ? " LIMIT " + limit : "");
	}
}
