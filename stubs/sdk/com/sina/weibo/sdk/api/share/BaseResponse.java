/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.share.BaseResponse): the answer
 * to a share, errCode 0 success, 1 cancelled, 2 failed (errMsg tells why).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
