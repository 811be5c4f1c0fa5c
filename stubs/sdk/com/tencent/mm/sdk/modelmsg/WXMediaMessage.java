/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the message a
 * share request carries (title, description, thumbnail bytes and one media object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** 消息携带的内容：文字、图片或网页 */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
