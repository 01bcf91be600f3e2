// Stands in for xUtils 2's com.lidroid.xutils.exception.DbException: the checked exception that
// every DbUtils call throws when SQLite or the bean mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	/**
	 * Only this constructor; xUtils 2 also takes messages.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
