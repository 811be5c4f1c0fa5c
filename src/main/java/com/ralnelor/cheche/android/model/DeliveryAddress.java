package com.ralnelor.cheche.android.model;

/**
 * 送货地址。
 * 只有未使用的 JsonParser.parserDeliveryAddress 用到，没有读取的字段。
 */
public class DeliveryAddress {
}
