/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXImageObject): an image to
 * share. Nothing is sent from here, so the image is not kept.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public WXImageObject(Bitmap bitmap) {
    }
}
