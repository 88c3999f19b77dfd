/*
 * Holds a payment request parsed from JSON. The type field chooses which group of fields matters,
 * either the WeChat group or the Alipay order string, and redirect_url goes with both.
 */
package com.milevia.tyt.bean;

import com.google.gson.annotations.SerializedName;

/**
 * H5发起支付的参数：{"payInfo":{"type":"wechat"或"alipay",...}}
 */
public class PayInfoBean {

    private PayBean payInfo;

    public PayBean getPayInfo() {
        return payInfo;
    }

    public static class PayBean {
        private String type;
        // 微信支付
        private String appid;
        /**
         * These snake_case names are the JSON keys themselves, so renaming a field without adding
         * SerializedName stops it from being filled.
         */
        private String mch_id;
        private String prepay_id;
        /**
         * package is a Java keyword, so the JSON key is mapped onto packageName here; changing the
         * annotation value stops this field from being filled.
         */
        @SerializedName("package")
        private String packageName;
        private String nonce_str;
        private String timeStamp;
        private String sign;
        // 支付宝支付
        private String alipay_order_string;
        // 支付完成后跳转的地址
        private String redirect_url;

        public String getType() {
            return type;
        }

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public String getAlipay_order_string() {
            return alipay_order_string;
        }

        public String getRedirect_url() {
            return redirect_url;
        }
    }
}
