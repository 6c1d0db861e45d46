/*
 * Public fields only, no logic; every value, timestamp included, is a String.
 */
package cn.norlerio.ennenergy.model;

/**
 * WeChat prepay order built by buildUnifiedOrder.
 */
public class PayItem {
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
