/*
 * Holds the parsed upload response: a code string and a nested data object whose only field is the
 * stored image path.
 */
package com.milevia.tyt.home.bean;

/**
 * 上传图片的返回：{"code":"200","data":{"imagePath":"..."}}
 */
public class ImagePathBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String imagePath;

        public String getImagePath() {
            return imagePath;
        }
    }
}
