/*
 * A single-field holder; url stays null when the parsed JSON lacks it.
 */
package com.milevia.tyt.bean;

/**
 * H5上传图片的地址：{"url":"..."}
 */
public class PhotoUrlBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
