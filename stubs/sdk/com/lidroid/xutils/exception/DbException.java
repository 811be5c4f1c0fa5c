/*
 * Stand-in for xUtils (com.lidroid.xutils.exception.DbException): a DbUtils operation failed.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
