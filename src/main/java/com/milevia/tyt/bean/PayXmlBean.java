/*
 * A plain mutable holder: a parser fills the four strings through the setters, and each getter
 * returns null until its setter has run.
 */
package com.milevia.tyt.bean;

/**
 * 微信统一下单返回的xml中调起支付所需的字段
 */
public class PayXmlBean {

    private String sub_appid;
    private String sub_mch_id;
    private String nonce_str;
    /**
     * The value is stored as given; this class does no check for null or empty.
     */
    private String prepay_id;

    public String getSub_appid() {
        return sub_appid;
    }

    public void setSub_appid(String sub_appid) {
        this.sub_appid = sub_appid;
    }

    public String getSub_mch_id() {
        return sub_mch_id;
    }

    public void setSub_mch_id(String sub_mch_id) {
        this.sub_mch_id = sub_mch_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }
}
