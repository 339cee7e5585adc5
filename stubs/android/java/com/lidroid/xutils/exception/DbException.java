/* Stand-in for xUtils 2's DbException, written for this app: thrown by DbUtils when an SQLite operation or entity reflection fails. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
