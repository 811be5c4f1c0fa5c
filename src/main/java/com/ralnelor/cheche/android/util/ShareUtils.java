/*
 * Builds share requests for WeChat and Weibo from text, bitmaps or web page details, and sends
 * them through API objects the caller passes in. Each public WeChat method only chooses a scene
 * and delegates to one of three private builders. These fill a WXMediaMessage and hand it to
 * sendToWx, which wraps it in a request with a typed transaction id. The Weibo methods fill a
 * WeiboMultiMessage and hand it to sendToSina. Bitmaps for WeChat thumbnails all pass through
 * getThumbData. Nothing is kept between calls.
 */
package com.ralnelor.cheche.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * 分享工具类：把文字、图片、网页交给微信（好友/朋友圈）和微博的分享接口。
 * 调用方先用 registerApp 注册好 wxapi 和 weiboShareAPI。
 */
public class ShareUtils {

    // 缩略图边长，微信要求缩略图不超过 32K
    private static final int THUMB_SIZE = 120;

    private ShareUtils() {
    }

    /**
     * 分享的文字：推荐语加上网站地址（RootWebUrl）
     */
    private static String getShareText() {
        // The wording is fixed and only the site address is appended. The text shares for both
        // WeChat and Weibo use it.
        return "买车险，多家保险公司一起报价，价格一目了然。推荐给你：" + Constants.RootWebUrl;
    }

    /**
     * 文字分享给微信好友
     */
    public static void shareTextToWxFriends(IWXAPI wxapi) {
        // WXSceneSession sends to a chat; WXSceneTimeline, used by the TimeLine variants, posts to
        // Moments.
        shareTextToWx(wxapi, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 文字分享到微信朋友圈
     */
    public static void shareTextToWxTimeLine(IWXAPI wxapi) {
        shareTextToWx(wxapi, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 图片分享给微信好友
     */
    public static void shareImgToWxFriends(IWXAPI wxapi, Bitmap bitmap) {
        shareImgToWx(wxapi, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 图片分享到微信朋友圈
     */
    public static void shareImgToWxTimeLine(IWXAPI wxapi, Bitmap bitmap) {
        shareImgToWx(wxapi, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 网页分享给微信好友，imgData 为网页给出的图片，用作缩略图
     */
    public static void shareURLToWxFriends(IWXAPI wxapi, String title, String description, byte[] imgData, String url) {
        // imgData may be null or empty, in which case the page is shared without a thumbnail.
        shareURLToWx(wxapi, title, description, imgData, url, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 网页分享到微信朋友圈
     */
    public static void shareURLToWxTimeLine(IWXAPI wxapi, String title, String description, byte[] imgData, String url) {
        shareURLToWx(wxapi, title, description, imgData, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 文字分享到微博
     */
    public static void shareTextToSina(Activity activity, IWeiboShareAPI weiboShareAPI) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A Weibo text share carries the same recommendation text as the WeChat one.
        weiboMessage.textObject = getTextObject(getShareText());
        sendToSina(activity, weiboShareAPI, weiboMessage);
    }

    /**
     * 当前界面截图分享到微博
     */
    public static void shareImgToSina(Activity activity, IWeiboShareAPI weiboShareAPI) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObject(getShareText());
        ImageObject imageObject = new ImageObject();
        // The screenshot is taken at call time from the activity itself, so the screen to share
        // must already be drawn.
        imageObject.setImageObject(ImageUtils.takeScreenShot(activity));
        weiboMessage.imageObject = imageObject;
        sendToSina(activity, weiboShareAPI, weiboMessage);
    }

    /**
     * 网页分享到微博：标题、描述和链接作为一条微博文字
     */
    public static void shareURLToSina(Activity activity, IWeiboShareAPI weiboShareAPI, String title, String description, String url) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The fields are joined with single spaces: title T, description D and url U give "T D U".
        weiboMessage.textObject = getTextObject(title + " " + description + " " + url);
        sendToSina(activity, weiboShareAPI, weiboMessage);
    }

    private static void shareTextToWx(IWXAPI wxapi, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = getShareText();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The description repeats the text.
        msg.description = textObject.text;

        sendToWx(wxapi, "text", msg, scene);
    }

    private static void shareImgToWx(IWXAPI wxapi, Bitmap bitmap, int scene) {
        // The full bitmap goes into the image object, and a 120x120 JPEG of it goes into
        // thumbData.
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.thumbData = getThumbData(bitmap);

        sendToWx(wxapi, "img", msg, scene);
    }

    private static void shareURLToWx(IWXAPI wxapi, String title, String description, byte[] imgData, String url, int scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpageObject;
        msg.title = title;
        msg.description = description;
        // A thumbnail is attached only when the bytes decode to a bitmap. Null, empty or
        // undecodable data sends the page without one.
        if (imgData != null && imgData.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            if (bitmap != null) {
                msg.thumbData = getThumbData(bitmap);
            }
        }

        sendToWx(wxapi, "webpage", msg, scene);
    }

    private static void sendToWx(IWXAPI wxapi, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction 用于在回调中区分是哪一次请求
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxapi.sendReq(req);
    }

    private static TextObject getTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private static void sendToSina(Activity activity, IWeiboShareAPI weiboShareAPI, WeiboMultiMessage weiboMessage) {
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Weibo transactions carry only the time, with no type prefix.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The activity is passed along so the SDK can start its share screen from it.
        weiboShareAPI.sendRequest(activity, request);
    }

    /**
     * 缩放成缩略图并压缩为 JPEG 字节
     */
    private static byte[] getThumbData(Bitmap bitmap) {
        // Both sides are scaled to 120 regardless of aspect ratio, so a non-square image is
        // stretched. JPEG quality 80 keeps the bytes small.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, output);
        return output.toByteArray();
    }
}
