/*
 * Holds a parsed page-switch request. There is no setter, so values come only from
 * deserialisation, and missing keys leave params or its fields null.
 */
package com.milevia.tyt.bean;

/**
 * H5切换页面的参数：{"params":{"url":"...","urlType":"local"}}
 */
public class ChangeWebUrlBean {

    private Params params;

    public Params getParams() {
        return params;
    }

    public static class Params {
        // local为H5包内的页面，其他为网络地址
        private String url;
        private String urlType;

        public String getUrl() {
            return url;
        }

        public String getUrlType() {
            return urlType;
        }
    }
}
