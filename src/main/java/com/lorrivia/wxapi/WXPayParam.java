package com.lorrivia.wxapi;

/**
 * WeChat pay order as the page passes it, field for field into PayReq.
 */
public class WXPayParam {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
