/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.ImageObject): the image of a
 * post. Nothing is sent from here, so the image is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
