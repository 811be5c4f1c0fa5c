/*
 * Stand-in for the Sina Weibo share SDK
 * (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest): the share request handed to
 * IWeiboShareAPI.sendRequest.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
