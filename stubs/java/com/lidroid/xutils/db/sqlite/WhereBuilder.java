// Stands in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: a WHERE condition built
// from (column, operator, value) terms joined by AND/OR. Values are kept apart as bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().add("", column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return add(" AND ", column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return add(" OR ", column, op, value);
	}

	private WhereBuilder add(String join, String column, String op, Object value) {
		// Values become ? bind arguments; xUtils 2 writes them into the text and turns null into
		// IS NULL.
		sql.append(join).append(column).append(' ').append(op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
		return this;
	}

	/** 条件文字，值为 ? */
	public String toString() {
		return sql.toString();
	}

	/** 按 ? 的顺序给出的值 */
	public Object[] getArgs() {
		return args.toArray();
	}
}
