/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.TextObject): the text of a post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
