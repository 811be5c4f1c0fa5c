/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelpay.PayReq): the pay order the app
 * fills from its server's answer and hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
