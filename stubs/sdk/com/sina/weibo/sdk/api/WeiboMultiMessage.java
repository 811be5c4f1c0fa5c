/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): one post
 * made of a text and an optional image.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
