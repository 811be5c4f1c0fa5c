/*
 * Stand-in for xUtils (com.lidroid.xutils.exception.HttpException): why an HttpUtils request
 * failed (an I/O error, or an HTTP status that is not 2xx).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
